/*
 * Names the inviting user and, in one string, the friends to invite.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 邀请19楼好友的Request数据类(friends以逗号分隔)
 *
 */
public class SendInvitationRequestData extends JSONRequestData {
	private String userid;
	/**
	 * Several ids share one string: for example "7,8,9" invites three friends.
	 */
	private String friends;

	public SendInvitationRequestData() {
		super("/user/sendInvitation");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getFriends() {
		return friends;
	}

	public void setFriends(String friends) {
		this.friends = friends;
	}
}
