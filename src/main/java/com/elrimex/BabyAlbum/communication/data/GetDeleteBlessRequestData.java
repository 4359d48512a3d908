/*
 * Carries a user id and a blessid for the "/notice/deleteBless" request path fixed in the
 * constructor. Both stay null until set.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 删除收到的祝福的Request数据类
 *
 */
public class GetDeleteBlessRequestData extends JSONRequestData {
	private String userid;
	private String blessid;

	public GetDeleteBlessRequestData() {
		super("/notice/deleteBless");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getBlessid() {
		return blessid;
	}

	public void setBlessid(String blessid) {
		this.blessid = blessid;
	}
}
