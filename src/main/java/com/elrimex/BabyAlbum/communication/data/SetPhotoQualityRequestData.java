/*
 * Sends one user's photo quality setting as an int.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 设置照片质量的Request数据类
 *
 */
public class SetPhotoQualityRequestData extends JSONRequestData {
	private String userid;
	/**
	 * An int that reads 0 until set; LoginInfoEntity caches an int of the same name.
	 */
	private int quality;

	public SetPhotoQualityRequestData() {
		super("/user/setPhotoQuality");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}
}
