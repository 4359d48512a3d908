/*
 * Request holder for a paged list narrowed by user id, photo id and bless id, fixed by its
 * constructor to /photo/getBlessRepliesByBlessid.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客查询某条祝福的所有回复列表
 */
public class GetBlessRepliesByBlessidRequestData extends JSONRequestData {

	private String userid;
	private String photoid;
	/**
	 * The bless id is a string like the other two ids, and all three stay null until their setters
	 * run.
	 */
	private String blessid;
	private int pageoffset;
	/**
	 * Page offset and page size both start at 0, with no default page size set here.
	 */
	private int hitperpage;

	public GetBlessRepliesByBlessidRequestData() {
		super("/photo/getBlessRepliesByBlessid");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

	public String getBlessid() {
		return blessid;
	}

	public void setBlessid(String blessid) {
		this.blessid = blessid;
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
