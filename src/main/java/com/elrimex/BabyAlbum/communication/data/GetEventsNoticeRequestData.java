/*
 * Request holder for a single user id, fixed by its constructor to the path string
 * baby/getEventsNotice.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 宝宝日程记录数据
 */
public class GetEventsNoticeRequestData extends JSONRequestData {

	private String userid;
	
	public GetEventsNoticeRequestData() {
		super("baby/getEventsNotice");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
