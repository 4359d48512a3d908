/*
 * Request holder for a paged list keyed by user id, fixed by its constructor to
 * /notice/getInformationList.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 获取新闻信息列表
 */
public class GetInformationListRequestData extends JSONRequestData {

	private String userid;
	private int pageoffset;
	/**
	 * Both paging ints default to 0 and are kept exactly as set, with no bounds check or default
	 * page size.
	 */
	private int hitperpage;

	public GetInformationListRequestData() {
		super("/notice/getInformationList");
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
