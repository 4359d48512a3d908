/*
 * Request for the today-notice HTML call; the base constructor sets the API path and derives the
 * request type "getTodayNoticeHtml" from the class name.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 取得今日宝宝说Html界面的Request数据类
 *
 */
public class GetTodayNoticeHtmlRequestData extends JSONRequestData{
	private String userid;

	public GetTodayNoticeHtmlRequestData(){
		super("baby/getTodayNoticeHtml");
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
