/*
 * Request holder for a paged list keyed by user id, fixed by its constructor to
 * /user/getAttentionList.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客查看我关注的用户列表
 */
public class GetAttentionListRequestData extends JSONRequestData {

	private String userid;
	private int pageoffset;
	/**
	 * Unlike the 16 in GetAttenPhotosRequestData, this page size has no default and stays 0 until
	 * set.
	 */
	private int hitperpage;

	public GetAttentionListRequestData() {
		super("/user/getAttentionList");
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getPageoffset() {
		return pageoffset;
	}

	public void setPageoffset(int pageoffset) {
		this.pageoffset = pageoffset;
	}

	public int getHitperpage() {
		return hitperpage;
	}

	public void setHitperpage(int hitperpage) {
		this.hitperpage = hitperpage;
	}

}
