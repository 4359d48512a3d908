package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 设置照片存储质量的Response数据类
 *
 */
public class SetPhotoQualityResponseData extends JSONResponseData {

}
