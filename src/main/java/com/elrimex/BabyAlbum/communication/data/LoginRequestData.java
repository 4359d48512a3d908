/*
 * Carries username, password and an int registflg for the plain login request.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 用户登录的Request数据类
 *
 */
public class LoginRequestData extends JSONRequestData {
	private String username;
	private String password;
	/**
	 * An int, so it reads 0 until setRegistflg is called.
	 */
	private int registflg;

	/**
	 * Fixes the path /user/login.
	 */
	public LoginRequestData() {
		super("/user/login");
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

	public int getRegistflg() {
		return registflg;
	}

	public void setRegistflg(int registflg) {
		this.registflg = registflg;
	}
}
