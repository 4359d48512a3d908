/*
 * Holds one row of MyBlessInfo data as plain fields. The constructor hands the superclass the name
 * MyBlessInfo and the key column names blessid and photo_id. Every other member is a getter or
 * setter that stores or returns its field unchanged. Nothing is validated or derived, so callers
 * fill in whichever fields they need and read them back later.
 */
package com.elrimex.BabyAlbum.database.entity;

/**
 * 我的祝福 表实体
 * blessid 主键
 * photo_id 主键
 *
 */
public class MyBlessInfoEntity extends Entity {
    
	/**
	 * Forms, together with blessid, the pair of key column names that the constructor passes to
	 * the superclass.
	 */
	private String photo_id ;
	private String userid;
	private String username;
	private String avater;
	private String myuserid;
	private String photourl;
	private String blesstime;
    private String desc;
    private String blessid;
    /**
     * Declared as an int, so an unset count reads as 0 rather than null; isnew and blessType below
     * behave the same way.
     */
    private int replynum;
    private String replyblessdesc;
    private int isnew;
    private int blessType;
    private String id;
    private String difftime;
    
	public MyBlessInfoEntity() {
		// The array holds exactly two names, blessid first and photo_id second; the trailing comma
		// adds no third element.
		super("MyBlessInfo",
                new String[] {"blessid",
                        "photo_id",});
	}

	/**
	 * 是否是新祝福
	 * @return
	 */
	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	/**
	 * 我的祝福
	 * @return
	 */
	public int getBlessType() {
		return blessType;
	}

	public void setBlessType(int blessType) {
		this.blessType = blessType;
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

	/**
     * @功能 设置祝福id
     * @param blessid 祝福id
     */
	public void setBlessid(String blessid) {
		this.blessid = blessid;
	}
	/**
     * @功能 获取祝福id
     * @return 返回祝福id
     */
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Kept as a String supplied by the caller; the entity never computes it from blesstime or any
	 * other field.
	 */
	public void setDifftime(String difftime) {
		this.difftime = difftime;
	}

	public String getDifftime() {
		return difftime;
	}

	/**
     * 设置成员变量　myuserid  
     * @param myuserid the myuserid to set
     */
	public void setMyuserid(String myuserid) {
		this.myuserid = myuserid;
	}

	/**
     * 获取成员变量　myuserid 
     * @return myuserid
     */
	public String getMyuserid() {
		return myuserid;
	}

	/**
     * 设置成员变量　photourl  
     * @param photourl the photourl to set
     */
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	/**
     * 获取成员变量　photourl  
     * @return photourl
     */
	public String getPhotourl() {
		return photourl;
	}

	
}
