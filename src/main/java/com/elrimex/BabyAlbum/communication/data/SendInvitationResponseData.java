package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 发送邀请的Response数据类
 *
 */
public class SendInvitationResponseData extends JSONResponseData {

}
