/*
 * Caches one notice per row of NoticeInfo keyed by messageId: its type and date, two int flags,
 * the user behind it, and photo and baby details.
 */
package com.elrimex.BabyAlbum.database.entity;

/**
 * 提醒缓存(NoticeInfo表)，messageType 1:邀请好友加入 2:新粉丝 3:喜欢 4:上榜。 Field names are the column names of table NoticeInfo, since DatabaseHelper maps them by
 * reflection.
 */
public class NoticeInfoEntity extends Entity {
	private String messageId;
	/**
	 * Kept as an int, so a fresh entity reads 0, which is none of the listed types 1 to 4.
	 */
	private int messageType;
	/**
	 * A plain string, and nothing in this class parses it as a date.
	 */
	private String messageDate;
	/**
	 * isNew and isFollowed are ints, not booleans; this class gives their values no meaning, and
	 * both read 0 on a fresh entity.
	 */
	private int isNew;
	private int isFollowed;
	private String userid;
	private String username;
	private String userAvatar;
	private String photoUrl;
	private String photoId;
	private String babyName;
	/**
	 * A string here, as gender is in BabyInfoEntity.
	 */
	private String babySex;
	private String friendFrom;

	public NoticeInfoEntity() {
		// Names messageId as the key column, and the string must match the field name exactly.
		super("NoticeInfo", new String[] { "messageId" });
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessageDate() {
		return messageDate;
	}

	public void setMessageDate(String messageDate) {
		this.messageDate = messageDate;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(int isFollowed) {
		this.isFollowed = isFollowed;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getBabySex() {
		return babySex;
	}

	public void setBabySex(String babySex) {
		this.babySex = babySex;
	}

	public String getFriendFrom() {
		return friendFrom;
	}

	public void setFriendFrom(String friendFrom) {
		this.friendFrom = friendFrom;
	}
}
