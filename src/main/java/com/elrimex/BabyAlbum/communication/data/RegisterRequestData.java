/*
 * Carries username, password, email and an int registflg for the register request;
 * LoginRequestData has the same fields except email.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 用户注册的Request数据类
 *
 */
public class RegisterRequestData extends JSONRequestData {
	private String username;
	private String password;
	private String email;
	/**
	 * Reads 0 until set, as in LoginRequestData.
	 */
	private int registflg;

	/**
	 * Fixes the path /user/register.
	 */
	public RegisterRequestData() {
		super("/user/register");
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getRegistflg() {
		return registflg;
	}

	public void setRegistflg(int registflg) {
		this.registflg = registflg;
	}
}
