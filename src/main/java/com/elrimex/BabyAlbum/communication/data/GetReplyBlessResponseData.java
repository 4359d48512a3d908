/*
 * Response holder that adds no fields; all its state lives in JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客回复某条相片的祝福
 */
public class GetReplyBlessResponseData extends JSONResponseData {

	public GetReplyBlessResponseData() {
	}
}
