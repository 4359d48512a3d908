/*
 * Holds a mobile number and an int status. status reads 0 when never set, which matches the first
 * state in the class comment.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 用户手机绑定状态的Response数据类(status 0:未绑定 1:未验证 2:已验证)
 *
 */
public class GetUserMobileBindResponseData extends JSONResponseData {
	private int status;
	private String mobile;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
