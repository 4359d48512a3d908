/*
 * Carries a user id, a photo id and the blessing text for the "/photo/blessPhoto" request path set
 * in the constructor.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 祝福照片的Request数据类
 *
 */
public class GetBlessPhotoRequestData extends JSONRequestData {
	private String userid;
	private String photoid;
	/**
	 * blessdesc is stored exactly as given, with no length or empty-text check here.
	 */
	private String blessdesc;

	public GetBlessPhotoRequestData() {
		super("/photo/blessPhoto");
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

	public String getBlessdesc() {
		return blessdesc;
	}

	public void setBlessdesc(String blessdesc) {
		this.blessdesc = blessdesc;
	}
}
