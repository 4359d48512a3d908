/*
 * Response holder with no fields of its own; everything it holds comes from JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 删除亲情账号
 */
public class DeleteFamilyUserResponseData extends JSONResponseData {

	public DeleteFamilyUserResponseData() {
		super();
	}
}
