/*
 * Holds a QQ login reply with session id, user id, profile data and baby id, next to the inherited
 * code and message.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description QQ帐号登录的Response数据类
 *
 */
public class LoginByQQResponseData extends JSONResponseData {
	/**
	 * This reply carries a username, which LoginResponseData lacks, and it has no mobile or status
	 * field.
	 */
	private String username;
	private String sid;
	private String userid;
	/**
	 * Unlike LoginResponseData, albumEncryption and firstLogin are strings here, so code reading
	 * them compares text instead of testing a boolean.
	 */
	private String albumEncryption;
	private String photo;
	private String email;
	private String firstLogin;
	private String babyid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAlbumEncryption() {
		return albumEncryption;
	}

	public void setAlbumEncryption(String albumEncryption) {
		this.albumEncryption = albumEncryption;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(String firstLogin) {
		this.firstLogin = firstLogin;
	}

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}
}
