/*
 * Request holder for a single photo id, fixed by its constructor to the path
 * /photo/getPhotoDetail.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客查看相册详情
 */
public class GetPhotoDetailRequestData extends JSONRequestData {

	private String photoid;

	public GetPhotoDetailRequestData() {
		super("/photo/getPhotoDetail");
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

}
