/*
 * Carries a photo id and a user id for the "/photo/likePhoto" request path, which the constructor
 * passes to the superclass.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 喜欢照片的Request数据类
 *
 */
public class GetLikePhotoRequestData extends JSONRequestData {
	private String photoid;
	private String userid;

	public GetLikePhotoRequestData() {
		super("/photo/likePhoto");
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
