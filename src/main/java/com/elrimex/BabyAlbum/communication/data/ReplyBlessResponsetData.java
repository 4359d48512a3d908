package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 回复祝福的Response数据类
 *
 */
public class ReplyBlessResponsetData extends JSONResponseData {

}
