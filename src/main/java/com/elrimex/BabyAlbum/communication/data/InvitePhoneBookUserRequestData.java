/*
 * Names the inviting user and the mobile number of the phone-book contact to invite.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 邀请通讯录好友的Request数据类
 *
 */
public class InvitePhoneBookUserRequestData extends JSONRequestData {
	private String userid;
	private String mobile;

	/**
	 * Each instance targets /user/invitePhoneBookUser, and both fields stay null until set.
	 */
	public InvitePhoneBookUserRequestData() {
		super("/user/invitePhoneBookUser");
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
