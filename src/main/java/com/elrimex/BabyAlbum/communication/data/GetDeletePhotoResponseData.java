package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 删除照片的Response数据类
 *
 */
public class GetDeletePhotoResponseData extends JSONResponseData {

}
