/*
 * Response holder for one int like count, which reads 0 until setLikenum stores a value.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客喜欢照片
 * (1) likenum 目前该相片赞数
 */
public class GetLikePhotoResponseData extends JSONResponseData {

	private int likenum;

	public GetLikePhotoResponseData() {
	}
	
	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}

	public int getLikenum() {
		return likenum;
	}

}
