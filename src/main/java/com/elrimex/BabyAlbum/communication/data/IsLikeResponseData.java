/*
 * Response carrying the islike flag as an int, which is 0 until set.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看是否喜欢的Response数据类
 *
 */
public class IsLikeResponseData extends JSONResponseData {
		private int islike;

	public void setIslike(int islike) {
		this.islike = islike;
	}

	public int getIslike() {
		return islike;
	}
}
