/*
 * Request holder for a paged list keyed by user id, fixed by its constructor to /feedback/getList.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 获取意见反馈列表
 */
public class GetListRequestData extends JSONRequestData {

	private String userid;
	private int pageoffset;
	/**
	 * Page offset and page size start at 0, and neither setter rejects negative values.
	 */
	private int hitperpage;

	public GetListRequestData() {
		super("/feedback/getList");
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
