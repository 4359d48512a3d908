package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 更新已有新宝宝说的Response数据类
 *
 */
public class UpdateInformationNewFlagResponseData extends JSONResponseData {

}
