/*
 * Response holder with no fields of its own; all its state lives in JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客删除某条新闻
 */
public class GetDeleteInformationResponseData extends JSONResponseData {

	public GetDeleteInformationResponseData() {
	}

}
