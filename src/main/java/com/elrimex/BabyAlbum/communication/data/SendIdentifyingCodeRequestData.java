/*
 * Names the user and the mobile number that the verification code should go to.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 短消息验证码发送的Request数据类
 *
 */
public class SendIdentifyingCodeRequestData extends JSONRequestData {
	private String userid;
	private String mobile;

	/**
	 * Fixes the path /user/sendIdentifyingCode; IdentifyMobileCodeRequestData carries the same two
	 * fields plus the code.
	 */
	public SendIdentifyingCodeRequestData() {
		super("/user/sendIdentifyingCode");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
