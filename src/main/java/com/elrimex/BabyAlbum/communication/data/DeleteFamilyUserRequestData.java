/*
 * Carries three ids for the "/user/deleteFamilyUser" request path fixed in the constructor. All
 * three start null until set.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 删除家庭帐号的Request数据类
 *
 */
public class DeleteFamilyUserRequestData extends JSONRequestData {
	private String userid;
	private String babyid;
	/**
	 * familyuserid is a separate field from userid, so setting one never fills the other.
	 */
	private String familyuserid;

	public DeleteFamilyUserRequestData() {
		super("/user/deleteFamilyUser");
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

	public String getFamilyuserid() {
		return familyuserid;
	}

	public void setFamilyuserid(String familyuserid) {
		this.familyuserid = familyuserid;
	}
}
