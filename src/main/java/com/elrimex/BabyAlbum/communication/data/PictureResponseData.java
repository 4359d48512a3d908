/*
 * Holds the file path of a downloaded picture; the path starts as an empty string, not null.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 图片下载Response数据类
 *
 */
public class PictureResponseData implements IResponseData {
	//下载图片存储路径
	private String pictureFilePath = "";

	/**
	 * @param pictureFilePath 下载的图片存储路径
	 */
	public void setPictureFilePath(String pictureFilePath){
		// Stores the argument as given, so passing null replaces the empty default.
		this.pictureFilePath = pictureFilePath;
	}
	
	/**
	 * @return 下载的图片存储路径
	 */
	public String getPictureFilePath(){
		return this.pictureFilePath;
	}
}
