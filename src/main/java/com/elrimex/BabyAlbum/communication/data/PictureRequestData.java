package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 图片下载Request数据类
 *
 */
public class PictureRequestData implements IRequestData {
	
	//指定的URL
	private String pictureUrl = "";
	
	/**
	 * @param pictureUrl 指定的URL
	 */
	public void setPictureUrl(String pictureUrl){
		// The field starts as an empty string. A null passed here is stored as is.
		this.pictureUrl = pictureUrl;
	}
	
	/**
	 * @return 指定的URL
	 */
	public String getPictureUrl(){
		return this.pictureUrl;
	}
}
