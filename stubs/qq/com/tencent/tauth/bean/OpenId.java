// Stand-in for the QQ sign-in SDK (not the real SDK): only what LoginActivity calls.
package com.tencent.tauth.bean;

public class OpenId {
	private final String openId;

	public OpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
