/*
 * Request holder for a single user id, fixed by its constructor to the path
 * /user/deleteBindMobile.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 取消B屏绑定
 */
public class DeleteBindMobileRequestData extends JSONRequestData {

	private String userid;

	public DeleteBindMobileRequestData() {
		super("/user/deleteBindMobile");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
