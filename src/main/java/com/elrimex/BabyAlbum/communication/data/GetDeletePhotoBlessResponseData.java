/*
 * Response holder with one int bless count, which reads 0 until setBlessnum stores a value.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客删除某个相片的恭喜
 */
public class GetDeletePhotoBlessResponseData extends JSONResponseData {

	private int blessnum;

	public GetDeletePhotoBlessResponseData() {
	}

	public void setBlessnum(int blessnum) {
		this.blessnum = blessnum;
	}

	public int getBlessnum() {
		return blessnum;
	}
}
