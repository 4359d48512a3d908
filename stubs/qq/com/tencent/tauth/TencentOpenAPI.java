// Stand-in for the QQ sign-in SDK (not the real SDK): no QQ server is reached. The access token
// that TAuthView hands out names the QQ account, and the open id is derived from it.
package com.tencent.tauth;

import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

public class TencentOpenAPI {
	static final String TOKEN_PREFIX = "qq-token-";

	/**
	 * Answers on a new thread without a Looper, as the app's callback prepares one itself.
	 */
	public static void openid(final String accessToken, final Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String account = accountOf(accessToken);
				if (account == null) {
					callback.onFail(-1, "invalid access token");
				} else {
					callback.onSuccess(new OpenId(Integer.toHexString(account.hashCode()).toUpperCase() + account.length()));
				}
			}
		}).start();
	}

	public static void userInfo(String accessToken, String appId, String openId, Callback callback) {
		String account = accountOf(accessToken);
		if (account == null) {
			callback.onFail(-1, "invalid access token");
		} else {
			callback.onSuccess(new UserInfo(account, ""));
		}
	}

	private static String accountOf(String accessToken) {
		if (accessToken == null || !accessToken.startsWith(TOKEN_PREFIX) || accessToken.length() == TOKEN_PREFIX.length()) {
			return null;
		}
		return accessToken.substring(TOKEN_PREFIX.length());
	}
}
