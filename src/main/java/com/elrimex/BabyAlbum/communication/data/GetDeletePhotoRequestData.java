/*
 * Carries a photo id and a user id for the "/photo/deletePhoto" request path set in the
 * constructor. Neither field is checked for null here.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 删除照片的Request数据类
 *
 */
public class GetDeletePhotoRequestData extends JSONRequestData {
	private String photoid;
	private String userid;

	public GetDeletePhotoRequestData() {
		super("/photo/deletePhoto");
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
