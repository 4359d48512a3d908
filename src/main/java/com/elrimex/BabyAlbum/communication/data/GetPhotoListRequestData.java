/*
 * Request holder for a paged photo list keyed by user id and an int photo type, fixed by its
 * constructor to /photo/getPhotoList.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客查看相片列表
 */
public class GetPhotoListRequestData extends JSONRequestData {
	
	private String userid;
	/**
	 * Photo type is a plain int with no named values defined here, and it is 0 unless set.
	 */
	private int phototype;
	private int pageoffset;
	/**
	 * Page size defaults to 0 here, unlike the 16 in GetAttenPhotosRequestData.
	 */
	private int hitperpage;
	
	public GetPhotoListRequestData() {
		super("/photo/getPhotoList");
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
