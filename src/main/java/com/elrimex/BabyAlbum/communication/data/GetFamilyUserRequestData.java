/*
 * Request holder for a single user id, fixed by its constructor to the path /user/getFamilyUser.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 亲情账号查询
 */
public class GetFamilyUserRequestData extends JSONRequestData {  
	private String userid;
	
	public GetFamilyUserRequestData() {
		super("/user/getFamilyUser");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
