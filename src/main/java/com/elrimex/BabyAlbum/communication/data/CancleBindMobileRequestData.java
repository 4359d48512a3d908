/*
 * Carries only the user id for the "/user/cancleBindMobile" request path, which the constructor
 * fixes.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 取消手机绑定的Request数据类
 *
 */
public class CancleBindMobileRequestData extends JSONRequestData {
	private String userid;

	public CancleBindMobileRequestData() {
		super("/user/cancleBindMobile");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
