/*
 * Response holder that adds no fields; all its state is inherited from JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 隐藏相册加密模式
 */
public class GetEncryptAlbumResponseData extends JSONResponseData {

	public GetEncryptAlbumResponseData() {
	}

}
