// Stand-in for the QQ sign-in SDK (not the real SDK): only what LoginActivity calls.
package com.tencent.tauth.http;

/**
 * Result of a TencentOpenAPI call.
 */
public interface Callback {
	void onSuccess(Object result);

	void onFail(int code, String message);
}
