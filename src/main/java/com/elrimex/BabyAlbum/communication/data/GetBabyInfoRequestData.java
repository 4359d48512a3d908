/*
 * Carries a user id and a baby id for the "/baby/getBabyInfo" request path, which the constructor
 * passes to the superclass.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 获取宝宝信息的Request数据类
 *
 */
public class GetBabyInfoRequestData extends JSONRequestData {
	private String userid;
	private String babyid;

	public GetBabyInfoRequestData() {
		super("/baby/getBabyInfo");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}
}
