package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看邀请联系人界面的Response数据类
 *
 */
public class InvitePhoneBookUserResponseData extends JSONResponseData {
}
