/*
 * Carries a user id, a mobile number and the code the user typed, so the server can check that
 * code against the number.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 短消息验证码验证的Request数据类
 *
 */
public class IdentifyMobileCodeRequestData extends JSONRequestData {
	private String userid;
	private String mobile;
	private String code;

	/**
	 * Binds the fixed path /user/identifyMobileCode, and the three fields start null until set.
	 */
	public IdentifyMobileCodeRequestData() {
		super("/user/identifyMobileCode");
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
