/*
 * Response holder that adds no fields; all its state comes from JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客删除恭喜某条祝福
 */

public class GetDeleteBlessResponseData extends JSONResponseData {

	public GetDeleteBlessResponseData() {
	}

}
