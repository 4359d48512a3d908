/*
 * Carries the user id for the today-notice call; the base constructor derives the request type
 * "getTodayNotice" from this class name.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 取得今日宝宝说界面的Request数据类
 *
 */
public class GetTodayNoticeRequestData extends JSONRequestData{
	private String userid;

	public GetTodayNoticeRequestData(){
		super("baby/getTodayNotice");
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
