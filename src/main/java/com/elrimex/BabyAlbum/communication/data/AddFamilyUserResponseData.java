/*
 * Response holder that adds no fields; all of its state comes from JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 亲情账号添加
 */
public class AddFamilyUserResponseData extends JSONResponseData {

	public AddFamilyUserResponseData() {
		super();
	}
}
