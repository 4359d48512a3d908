/*
 * Request holder for a paged list keyed by a photo id and a user id, fixed by its constructor to
 * /photo/getBlessListByPhoto.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客查看相片祝福列表
 */
public class GetBlessListByPhotoRequestData extends JSONRequestData {
	
	/**
	 * The photo id is stored exactly as given and is null if never set.
	 */
	private String photoid;
	private int pageoffset;
	/**
	 * Page offset and page size both default to 0, and neither setter checks for negative values.
	 */
	private int hitperpage;
	private String userid;

	public GetBlessListByPhotoRequestData() {
		super("/photo/getBlessListByPhoto");
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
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

	public void setUserid(String userid) {
		this.userid = userid;
	}
	
	public String getUserid(){
		return userid;
	}
}
