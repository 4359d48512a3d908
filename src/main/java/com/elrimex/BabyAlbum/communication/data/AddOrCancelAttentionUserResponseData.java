/*
 * Response holder with no fields of its own; everything it carries lives in JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 关注或取消关注用户
 */
public class AddOrCancelAttentionUserResponseData extends JSONResponseData {

	public AddOrCancelAttentionUserResponseData() {
		super();
	}
}
