/*
 * Request for replying to a blessing on a photo, carrying the user, photo, blessing and
 * reply-target ids plus the reply text.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看回复祝福的Request数据
 *
 */
public class ReplyBlessRequestData extends JSONRequestData {
	  /**
	   * All five fields stay null until set, and this class requires none of them.
	   */
	  private String userid;//用户id
	  private String photoid;//照片id
	  private String blessid;//祝福id
	  private String replyuid;//被回复对方id
	  private String replyblessdesc;//回复内容

	  /**
	   * Sends to "/photo/replyBless"; the base constructor strips RequestData from
	   * ReplyBlessRequestData and lowercases the R, giving the request type "replyBless".
	   */
	  public ReplyBlessRequestData(){
		  super("/photo/replyBless");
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
