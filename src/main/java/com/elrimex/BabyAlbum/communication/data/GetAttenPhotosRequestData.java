/*
 * Request holder for a paged photo list keyed by user id and an int photo type, fixed by its
 * constructor to /photo/getAttenPhotos.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客查看我关注用户的照片列表（显示模式）
 */
public class GetAttenPhotosRequestData extends JSONRequestData {

	private String userid;
	private int phototype;
	/**
	 * Page offset stays 0 if never set, and no setter checks for negative values.
	 */
	private int pageoffset;
	/**
	 * Page size starts at 16 here, while every other list request shown leaves its page size at 0
	 * until a setter runs.
	 */
	private int hitperpage = 16; // default 16

	public GetAttenPhotosRequestData() {
		super("/photo/getAttenPhotos");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getPhototype() {
		return phototype;
	}

	public void setPhototype(int phototype) {
		this.phototype = phototype;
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
