/*
 * Request holder for a paged list keyed by user id, fixed by its constructor to /user/getFansList.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客获取粉丝(其他亲情账号关注的用户或其他亲情账号)列表
 */
public class GetFansListRequestData extends JSONRequestData {
		
	private String userid;
	private int pageoffset;
	/**
	 * Page offset and page size both start at 0 and are stored exactly as set, with no range
	 * check.
	 */
	private int hitperpage;

	public GetFansListRequestData() {
		super("/user/getFansList");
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
