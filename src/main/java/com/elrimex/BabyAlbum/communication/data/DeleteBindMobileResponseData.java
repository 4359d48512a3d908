/*
 * Response holder that adds no fields; all its state lives in JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 取消B屏绑定
 */
public class DeleteBindMobileResponseData extends JSONResponseData {

	public DeleteBindMobileResponseData() {
		super();
	}
}
