/*
 * Response holder for a list of friend entries, each an inner FriendsInfoResponseData holding id,
 * name and photo URL strings.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 19楼好友列表
 * (1) ID 好友ID户籍号
 * (2) Friendname 19楼昵称
 * (3) photourl 好友的头像URL地址
 */
public class Get19LouFriendsResponseData extends JSONResponseData {

	private List<FriendsInfoResponseData> friendinfo;

	/**
	 * Starting with an empty list keeps getFriendsinfo non-null until setFriendsinfo stores
	 * something else, null included.
	 */
	public Get19LouFriendsResponseData() {
		friendinfo = new ArrayList<FriendsInfoResponseData>();
	}

	public List<FriendsInfoResponseData> getFriendsinfo() {
		return friendinfo;
	}

	public void setFriendsinfo(List<FriendsInfoResponseData> friendinfo) {
		this.friendinfo = friendinfo;
	}

	/**
	 * Inner non-static class, so each entry can only be created through an enclosing
	 * Get19LouFriendsResponseData instance.
	 */
	public class FriendsInfoResponseData implements IResponseData {

		private String friendID;
		private String friendname;
		private String photourl;

		public String getFriendID() {
			return friendID;
		}

		public void setFriendID(String friendID) {
			this.friendID = friendID;
		}

		public String getFriendname() {
			return friendname;
		}

		public void setFriendname(String friendname) {
			this.friendname = friendname;
		}

		public String getphotourl() {
			return photourl;
		}

		public void setphotourl(String photourl) {
			this.photourl = photourl;
		}
	}

}
