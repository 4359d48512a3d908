/*
 * Carries a user id and an encrypt setting for the "/user/encryptAlbum" request path fixed in the
 * constructor.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 隐藏相册设定的Request数据类
 *
 */
public class GetEncryptAlbumRequestData extends JSONRequestData {
	private String userid;
	/**
	 * encrypt is a String, not a boolean, so this class accepts any text for it.
	 */
	private String encrypt;

	public GetEncryptAlbumRequestData() {
		super("/user/encryptAlbum");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}
}
