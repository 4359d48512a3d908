/*
 * Caches a user's login data (session id, profile, baby id, photo quality) as a row of LoginInfo
 * keyed by userid.
 */
package com.elrimex.BabyAlbum.database.entity;

/**
 * 登录信息缓存(LoginInfo表)。 Field names are the column names of table LoginInfo, since DatabaseHelper maps them by
 * reflection.
 */
public class LoginInfoEntity extends Entity {
	private String userid;
	private String username;
	private String password;
	private String sid;
	/**
	 * avater, mail and encrypt hold what LoginResponseData calls photo, email and albumEncryption;
	 * encrypt is a String where that reply has a boolean, so a copy must convert it.
	 */
	private String avater;
	private String mail;
	private String mobile;
	private String encrypt;
	/**
	 * An int like LoginResponseData.status, and 0 on a fresh entity.
	 */
	private int status;
	private String babyid;
	/**
	 * The same int as SetPhotoQualityRequestData.quality, and it reads 0 until set.
	 */
	private int quality;

	public LoginInfoEntity() {
		// Names userid as the key column, and the string must match the field name.
		super("LoginInfo", new String[] { "userid" });
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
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

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
