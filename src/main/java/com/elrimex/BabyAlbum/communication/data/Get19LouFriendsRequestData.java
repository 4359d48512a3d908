/*
 * Request holder for a single user id, fixed by its constructor to the path /user/get19LouFriends.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 19楼好友列表
 */

public class Get19LouFriendsRequestData extends JSONRequestData {

	private String userid;
	
	public Get19LouFriendsRequestData() {
		super("/user/get19LouFriends");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
