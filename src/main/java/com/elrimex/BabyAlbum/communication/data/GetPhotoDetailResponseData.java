/*
 * Response holder for one PhotodetailResponseData. The constructor fills it with a fresh instance,
 * so getPhotodetail stays non-null until setPhotoDetail replaces it.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客查看相册详情
 * Photodetail 相片详情
 */
public class GetPhotoDetailResponseData extends JSONResponseData {

	private PhotodetailResponseData photodetail;

	public GetPhotoDetailResponseData() {
		photodetail = new PhotodetailResponseData();

	}

	public PhotodetailResponseData getPhotodetail() {
		return photodetail;
	}

	public void setPhotoDetail(PhotodetailResponseData photodetail) {
		this.photodetail = photodetail;
	}
}
