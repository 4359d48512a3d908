/*
 * Gathers a user's email, mobile number and an optional photo file for the edit-user request.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.io.File;

/**
 * @Description 编辑用户信息的Request数据类
 *
 */
public class UpdateUserInfoRequestData extends JSONRequestData {
	private String userid;
	private String email;
	private String mobile;
	/**
	 * A java.io.File rather than a string, as in UpdateBabyInfoRequestData.
	 */
	private File photo;

	public UpdateUserInfoRequestData() {
		// Fixes the path /user/updateUserInfo.
		super("/user/updateUserInfo");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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

	public File getPhoto() {
		return photo;
	}

	public void setPhoto(File photo) {
		this.photo = photo;
	}
}
