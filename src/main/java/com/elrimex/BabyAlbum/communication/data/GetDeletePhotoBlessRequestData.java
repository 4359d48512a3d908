/*
 * Carries a user id and a blessid for the "/photo/deletePhotoBless" request path. It has the same
 * two fields as the deleteBless request and differs only in the path given to the superclass.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 删除照片的祝福或回复的Request数据类
 *
 */
public class GetDeletePhotoBlessRequestData extends JSONRequestData {
	private String userid;
	private String blessid;

	public GetDeletePhotoBlessRequestData() {
		super("/photo/deletePhotoBless");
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
