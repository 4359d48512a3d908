/*
 * Holds the photo and user ids for the request that counts one view of a photo.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 浏览照片(浏览数加一)的Request数据类
 *
 */
public class GetViewPhotoRequestData extends JSONRequestData {
	private String photoid;
	private String userid;

	/**
	 * Passes this request's server path up to JSONRequestData, and the path is fixed per class.
	 */
	public GetViewPhotoRequestData() {
		super("/photo/viewPhoto");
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
