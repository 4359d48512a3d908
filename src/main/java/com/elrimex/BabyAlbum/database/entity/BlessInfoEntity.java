/*
 * Row type for the BlessInfo table. DatabaseHelper maps its fields to columns of the same name by
 * reflection when reading rows and writes all of them on insert and update. The constructor names
 * blessid and photo_id as the key fields, and the accessors only read and assign.
 */
package com.elrimex.BabyAlbum.database.entity;

public class BlessInfoEntity extends Entity{
	private String photo_id ;
    private String userid ;//祝福人的用户id 
    private String username ;//祝福人的用户名 
    private String avater ;//祝福人的头像
    private String blesstime ;//祝福时间
    private String desc ;//祝福内容 
    private String blessid ;//祝福id(祝福记录唯一码) 
    private int replynum ;//回复数
    private String replyblessdesc ;//回复的祝福内容
    /**
     * Read with getInt, so a NULL column reads as 0, the same as not new.
     */
    private int isnew ;//是否是新的需要下载的 0不是 1新的    
    private int blessType ;// 0为收到祝福，1为收到相册,2为收到相册评论，3为收到传递消息
    /**
     * Not a key; id and difftime are still written as columns like every other field.
     */
    private String id ; 
    private String difftime ;
    
	public BlessInfoEntity() {
	    // Rows are matched on blessid and photo_id together, e.g. " blessid='b1' AND
	    // photo_id='p1'". Queries on BlessInfo produce this class because its name is the table
	    // name plus "Entity".
	    super("BlessInfo", new String[] { "blessid","photo_id"}) ;
	}
	public String getPhoto_id() {
		return photo_id;
	}
	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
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
	public String getAvater() {
		return avater;
	}
	public void setAvater(String avater) {
		this.avater = avater;
	}
	public String getBlesstime() {
		return blesstime;
	}
	public void setBlesstime(String blesstime) {
		this.blesstime = blesstime;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setBlessid(String blessid) {
		this.blessid = blessid;
	}
	public String getBlessid() {
		return blessid;
	}
	public int getReplynum() {
		return replynum;
	}
	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}
	public String getReplyblessdesc() {
		return replyblessdesc;
	}
	public void setReplyblessdesc(String replyblessdesc) {
		this.replyblessdesc = replyblessdesc;
	}
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	public int getBlessType() {
		return blessType;
	}
	public void setBlessType(int blessType) {
		this.blessType = blessType;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setDifftime(String difftime) {
		this.difftime = difftime;
	}
	public String getDifftime() {
		return difftime;
	}	
}
