/*
 * Carries a user id, a subject and an opinion text for the "/feedback/feedBack" request path set
 * in the constructor.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 意见反馈的Request数据类
 *
 */
public class GetFeedBackRequestData extends JSONRequestData {
	private String userid;
	private String subject;
	/**
	 * subject and opinion are stored as given, with no length or empty check here.
	 */
	private String opinion;

	public GetFeedBackRequestData() {
		super("/feedback/feedBack");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}
}
