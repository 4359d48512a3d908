/*
 * Carries a user id and an id for the "/notice/deleteInformation" request path, which the
 * constructor passes to the superclass.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 删除提醒的Request数据类
 *
 */
public class GetDeleteInformationRequestData extends JSONRequestData {
	private String userid;
	private String id;

	public GetDeleteInformationRequestData() {
		super("/notice/deleteInformation");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
