package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看更新相册界面的Response数据类
 *
 */
public class GetUpdatePhotoResponseData extends JSONResponseData {
}
