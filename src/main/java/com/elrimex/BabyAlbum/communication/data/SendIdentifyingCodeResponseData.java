package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 短消息验证码发送的Response数据类
 *
 */
public class SendIdentifyingCodeResponseData extends JSONResponseData{

}
