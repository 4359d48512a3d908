/*
 * Holds a normal login reply with session id, user id, contact data, an int status, the baby id
 * and two flags, next to the inherited code and message.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 用户登录的Response数据类
 *
 */
public class LoginResponseData extends JSONResponseData {
	private String userid;
	private String sid;
	private String photo;
	private String email;
	/**
	 * mobile has no counterpart in LoginByQQResponseData.
	 */
	private String mobile;
	/**
	 * An int that reads 0 when never set; this class gives its values no meaning.
	 */
	private int status;
	private String babyid;
	/**
	 * These are booleans here, while LoginByQQResponseData keeps the same two values as strings;
	 * both read false when never set.
	 */
	private boolean albumEncryption;
	private boolean firstLogin;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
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

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	public boolean isAlbumEncryption() {
		return albumEncryption;
	}

	public void setAlbumEncryption(boolean albumEncryption) {
		this.albumEncryption = albumEncryption;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}
}
