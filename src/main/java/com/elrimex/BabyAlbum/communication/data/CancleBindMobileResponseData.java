/*
 * Response holder with no fields of its own; all its state is inherited from JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 取消手机绑定
 */
public class CancleBindMobileResponseData extends JSONResponseData {

	public CancleBindMobileResponseData() {
		super();
	}

}
