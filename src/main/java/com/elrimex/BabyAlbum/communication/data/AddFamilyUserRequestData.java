/*
 * Carries the data for adding a family account: the constructor hands the fixed path
 * "/user/addFamilyUser" to the superclass, and userid, username and password stay null until set.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 添加家庭帐号的Request数据类
 *
 */
public class AddFamilyUserRequestData extends JSONRequestData {
	private String userid;
	private String username;
	private String password;

	/**
	 * Takes no arguments, so every instance uses the same path.
	 */
	public AddFamilyUserRequestData() {
		super("/user/addFamilyUser");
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
}
