/*
 * Response carrying a single view count, which reads 0 until setViewnum is called.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看照片界面的Response数据类
 *
 */
public class GetViewPhotoResponseData extends JSONResponseData {
	private int viewnum;
	public void setViewnum(int viewnum) {
	this.viewnum = viewnum;
}

public int getViewnum() {
	return viewnum;
}

}
