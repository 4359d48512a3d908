/*
 * Response holder for two URL strings, one for a small photo and one for a big photo.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客加亮相片成功
 * (1) Smallphotourl 加亮成功后小图地址
 * (2) Bigphotourl 加亮成功后的大图地址
 */
public class GetLssuePhotoResponseData extends JSONResponseData {

	private String smallphotourl;
	/**
	 * Both URLs stay null until their setters run, and each is set independently of the other.
	 */
	private String bigphotourl;

	public GetLssuePhotoResponseData() {
	}

	public String getSmallphotourl() {
		return smallphotourl;
	}

	public void setSmallphotourl(String smallphotourl) {
		this.smallphotourl = smallphotourl;
	}

	public String getBigphotourl() {
		return bigphotourl;
	}

	public void setBigphotourl(String bigphotourl) {
		this.bigphotourl = bigphotourl;
	}

}
