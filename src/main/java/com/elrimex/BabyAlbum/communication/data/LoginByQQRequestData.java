/*
 * Carries the QQ account's openid and access token together with its avatar and nickname for the
 * QQ login request.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description QQ帐号登录的Request数据类
 *
 */
public class LoginByQQRequestData extends JSONRequestData {
	private String openid;
	private String accessToken;
	private String avatar;
	/**
	 * The QQ nickname is kept apart from the username field that the other login classes use.
	 */
	private String qqnickname;

	/**
	 * Fixes the path /user/loginByQQ, and unset fields stay null.
	 */
	public LoginByQQRequestData() {
		super("/user/loginByQQ");
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getQqnickname() {
		return qqnickname;
	}

	public void setQqnickname(String qqnickname) {
		this.qqnickname = qqnickname;
	}
}
