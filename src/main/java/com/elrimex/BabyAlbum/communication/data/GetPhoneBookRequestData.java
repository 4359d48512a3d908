/*
 * Request holder for a paged list keyed by user id, fixed by its constructor to
 * /user/getPhoneBook.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客获取电话簿列表
 */
public class GetPhoneBookRequestData extends JSONRequestData {

	private String userid;
	private int pageoffset;
	/**
	 * Page offset and page size default to 0 and are stored exactly as set, with no range check.
	 */
	private int hitperpage;

	public GetPhoneBookRequestData() {
		super("/user/getPhoneBook");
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
