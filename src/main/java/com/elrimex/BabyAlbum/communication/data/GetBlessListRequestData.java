/*
 * Request holder for a paged list keyed by user id, fixed by its constructor to
 * /notice/getBlessList.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客查看祝福列表
 */
public class GetBlessListRequestData extends JSONRequestData {
	
	private String userid;
	private int pageoffset;
	/**
	 * Both paging ints start at 0 and are kept exactly as set, with no bounds check.
	 */
	private int hitperpage;

	public GetBlessListRequestData() {
		super("/notice/getBlessList");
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
