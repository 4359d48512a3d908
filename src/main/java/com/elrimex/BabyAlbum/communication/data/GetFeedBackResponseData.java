/*
 * Response holder with no fields of its own; all its state comes from JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 客户端意见反馈
 */
public class GetFeedBackResponseData extends JSONResponseData {

	public GetFeedBackResponseData() {
	}
}
