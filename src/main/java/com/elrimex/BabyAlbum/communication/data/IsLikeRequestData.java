/*
 * Pairs a photo id with a user id to ask whether that user likes that photo.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看是否喜欢照片的Request数据类
 *
 */
public class IsLikeRequestData extends JSONRequestData {
	private String photoid;
	private String userid;

	/**
	 * Fixes the path /photo/isLike for every instance.
	 */
	public IsLikeRequestData() {
		super("/photo/isLike");
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
