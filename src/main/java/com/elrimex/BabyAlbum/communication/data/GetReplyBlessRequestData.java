/*
 * Request holder for a reply to a bless entry, fixed by its constructor to /photo/replyBless. It
 * carries user, photo, bless and reply-user ids plus two text fields.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 游客回复某条相片的祝福
 */
public class GetReplyBlessRequestData extends JSONRequestData {

	private String userid;
	private String photoid;
	private String blessid;
	/**
	 * The reply-user id is kept apart from userid, and both are null until set.
	 */
	private String replyuid;
	private String replyblessdesc;
	/**
	 * replyblessdesc and blessdesc are each set on their own, and nothing here fills one from the
	 * other.
	 */
	private String blessdesc;

	public GetReplyBlessRequestData() {
		super("/photo/replyBless");
	}

	public String getBlessdesc() {
		return blessdesc;
	}

	public void setBlessdesc(String blessdesc) {
		this.blessdesc = blessdesc;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPhotoid() {
		return photoid;
	}

	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}

	public String getBlessid() {
		return blessid;
	}

	public void setBlessid(String blessid) {
		this.blessid = blessid;
	}

	public String getReplyuid() {
		return replyuid;
	}

	public void setReplyuid(String replyuid) {
		this.replyuid = replyuid;
	}
	
	public String getReplyblessdesc() {
		return replyblessdesc;
	}

	public void setReplyblessdesc(String replyblessdesc) {
		this.replyblessdesc = replyblessdesc;
	}
	
}
