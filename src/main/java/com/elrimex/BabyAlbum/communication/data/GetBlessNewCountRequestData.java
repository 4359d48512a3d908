/*
 * Request holder for a single user id, fixed by its constructor to the path string
 * notice/getBlessNewCount.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 获取祝福提示新数目
 */
public class GetBlessNewCountRequestData extends JSONRequestData {

	private String userid;

	public GetBlessNewCountRequestData() {
		super("notice/getBlessNewCount");
	}
	
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
