package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 用户注册的Response数据类
 *
 */
public class RegisterResponseData extends JSONResponseData {

}
