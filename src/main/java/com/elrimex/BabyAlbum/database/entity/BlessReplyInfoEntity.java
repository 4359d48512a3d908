/*
 * Row type for the BlessReplyInfo table, mapped to columns by field name through DatabaseHelper's
 * reflection in both directions. The constructor passes blessid and replyid as keys, so update and
 * delete target one reply of one blessing. The accessors only read and assign.
 */
package com.elrimex.BabyAlbum.database.entity;

public class BlessReplyInfoEntity extends Entity{
	private String blessid;//祝福的blessid
	private String replyid;//回复id
	private String replyblessdesc;//回复者的祝福内容
	private String userid;//回复者的用户id
	private String username;//回复者的用户名
	private String replyuid;//第二个回复者的用户id
	private String replyusername;//第二个回复者的用户名
	private String blessdate;//祝福时间
	/**
	 * getInt reads a NULL column as 0.
	 */
	private int isnew;//是否是新的需要下载的 0不是 1新的  
	
	/**
	 * DatabaseHelper's newInstance uses this no-arg constructor.
	 */
	public BlessReplyInfoEntity() {
		// Example: blessid b1 and replyid r2 give " blessid='b1' AND replyid='r2'" as the WHERE
		// clause.
		super("BlessReplyInfo", new String[] { "blessid","replyid"}) ;
	}
	
	public String getBlessid() {
		return blessid;
	}
	public void setBlessid(String blessid) {
		this.blessid = blessid;
	}
	public String getReplyid() {
		return replyid;
	}
	public void setReplyid(String replyid) {
		this.replyid = replyid;
	}
	public String getReplyblessdesc() {
		return replyblessdesc;
	}
	public void setReplyblessdesc(String replyblessdesc) {
		this.replyblessdesc = replyblessdesc;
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
	public String getReplyuid() {
		return replyuid;
	}
	public void setReplyuid(String replyuid) {
		this.replyuid = replyuid;
	}
	public String getReplyusername() {
		return replyusername;
	}
	public void setReplyusername(String replyusername) {
		this.replyusername = replyusername;
	}
	public String getBlessdate() {
		return blessdate;
	}
	public void setBlessdate(String blessdate) {
		this.blessdate = blessdate;
	}
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
}
