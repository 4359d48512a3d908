package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 短消息验证码验证的Response数据类
 *
 */
public class IdentifyMobileCodeResponseData extends JSONResponseData {

}
