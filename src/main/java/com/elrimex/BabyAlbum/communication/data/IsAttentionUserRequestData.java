/*
 * Asks, for one user, about several other users at once in a single request.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看是否关注用户的Request数据类(attentUids以逗号分隔)
 *
 */
public class IsAttentionUserRequestData extends JSONRequestData {
	private String userid;
	/**
	 * One string holds all the ids: for example "12,34" asks about two users, since no list type
	 * is used.
	 */
	private String attentUids;

	public IsAttentionUserRequestData() {
		super("/user/isAttentionUser");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAttentUids() {
		return attentUids;
	}

	public void setAttentUids(String attentUids) {
		this.attentUids = attentUids;
	}
}
