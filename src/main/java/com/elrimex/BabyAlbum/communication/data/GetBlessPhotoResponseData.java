/*
 * Response holder carrying one int bless count, which reads 0 until setBlessnum is called.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客祝福相片模式
 * (1) Blessnum 目前该相片祝福数
 */
public class GetBlessPhotoResponseData extends JSONResponseData {

	private int blessnum;

	public GetBlessPhotoResponseData() {
	}

	public void setBlessnum(int blessnum) {
		this.blessnum = blessnum;
	}

	public int getBlessnum() {
		return blessnum;
	}

}
