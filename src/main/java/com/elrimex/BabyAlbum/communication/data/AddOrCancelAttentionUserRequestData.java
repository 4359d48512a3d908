/*
 * Request holder carrying a user id, a target user id and an int operate code, fixed by its
 * constructor to the path /user/attentionUser.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客关注用户
 */
public class AddOrCancelAttentionUserRequestData extends JSONRequestData {

	private String userid;
	private String attentUid;
	/**
	 * Starts at 1 unless setOperate changes it, and the setter stores any int without a check.
	 */
	private int operate = 1;
	

	public AddOrCancelAttentionUserRequestData() {
		super("/user/attentionUser");
	}


	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getOperate() {
		return operate;
	}

	public void setOperate(int operate) {
		this.operate = operate;
	}

	public String getAttentUid() {
		return attentUid;
	}

	public void setAttentUid(String attentUid) {
		this.attentUid = attentUid;
	}

}
