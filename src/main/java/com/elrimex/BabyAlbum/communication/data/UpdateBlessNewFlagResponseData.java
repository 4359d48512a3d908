package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 更新已有新的祝福的Response数据类
 *
 */
public class UpdateBlessNewFlagResponseData extends JSONResponseData {

}
