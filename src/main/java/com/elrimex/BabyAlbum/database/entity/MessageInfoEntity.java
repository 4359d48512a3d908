/*
 * A second row type for the BlessInfo table, with photo and reply fields beyond those of
 * BlessInfoEntity. DatabaseHelper writes every field as a column of the same name on insert and
 * update. Because select picks the class from the table name, queries on BlessInfo yield
 * BlessInfoEntity, so select never returns this class. The accessors only read and assign.
 */
package com.elrimex.BabyAlbum.database.entity;

public class MessageInfoEntity extends Entity{
	/**
	 * Insert and update write all of these fields, the response_ ones included, so BlessInfo needs
	 * a column for each name.
	 */
	private String photo_id ;//相片id
    private String userid ;//用户id
    private String photo_url;//相片地址
    private int photo_width;//相片宽度
    private int photo_height;//相片高度
    private String username ;//用户名
    private String avater ;//头像大图
    private String blesstime ;//时间
    private String desc ;//用户回复内容
    private String blessid ;//祝福的唯一ID
    private int isNew ;//未读或已读
    private int replynum ;//回复数
    private String originalTime ;//原本的时间
    
    //对应的回复
    private String response_userid ;//用户id
    private String response_username ;//用户名
    private String response_avater ;//头像大图
    private String response_time ;//时间
    private String response_desc ;//回复内容
    
	/**
	 * Has the no-arg constructor that DatabaseHelper's reflection expects of entity classes.
	 */
	public MessageInfoEntity() {
	    // Only blessid is the key, so update and delete through this class touch every BlessInfo
	    // row with that blessid, whatever its photo_id, e.g. " blessid='b1'".
	    super("BlessInfo", new String[] { "blessid"}) ;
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
	public int getIsNew() {
		return isNew;
	}
	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}
	public String getOriginalTime() {
		return originalTime;
	}
	public void setOriginalTime(String originalTime) {
		this.originalTime = originalTime;
	}
	public int getPhoto_height() {
		return photo_height;
	}
	public void setPhoto_height(int photo_height) {
		this.photo_height = photo_height;
	}
	public int getPhoto_width() {
		return photo_width;
	}
	public void setPhoto_width(int photo_width) {
		this.photo_width = photo_width;
	}
	public String getPhoto_url() {
		return photo_url;
	}
	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}
	public String getResponse_avater() {
		return response_avater;
	}
	public void setResponse_avater(String response_avater) {
		this.response_avater = response_avater;
	}
	public String getResponse_desc() {
		return response_desc;
	}
	public void setResponse_desc(String response_desc) {
		this.response_desc = response_desc;
	}
	public String getResponse_time() {
		return response_time;
	}
	public void setResponse_time(String response_time) {
		this.response_time = response_time;
	}
	public String getResponse_userid() {
		return response_userid;
	}
	public void setResponse_userid(String response_userid) {
		this.response_userid = response_userid;
	}
	public String getResponse_username() {
		return response_username;
	}
	public void setResponse_username(String response_username) {
		this.response_username = response_username;
	}    
}
