/*
 * Row type for the AttenPhotoInfo table, filled and written by DatabaseHelper through reflection.
 * Each private field name serves as a column name, both when rows are read into fields and when
 * all fields are written as ContentValues, so renaming a field changes its column. The constructor
 * hands Entity the table name and the key fields photo_id and dataflg. The accessors only read and
 * assign.
 */
package com.elrimex.BabyAlbum.database.entity;

public class AttenPhotoInfoEntity extends Entity{
	/**
	 * Every field here, rowindex included, is written on insert and update, so the table needs a
	 * column of the same name for each.
	 */
	private String userid;
    private String photo_id;
    private String photo_name;
    private String small_photo_name;
    private String desc;
    private String shootplace;
    private String shootdatefull;
    /**
     * Int fields are read with Cursor.getInt, so a NULL column gives 0, and a column missing from
     * the query leaves the default 0.
     */
    private int viewnum;
    private int likenum;
    private int blessnum;    
    /**
     * String fields stay null when the query does not return that column.
     */
    private String updatedate;
    private String owner_userid;
    private String owner_username;
    private String owner_avater;
    private String babyname;
    private String diffdate;
    private String diffdate2;
    private int size_width;
    private int size_height;
    private String createdate;
    private int source;//1:关注的相册，2:热门图片的相册，3:最新图片的相册
    /**
     * Part of the key: update and delete match photo_id and dataflg together, so rows with the
     * same photo_id but another dataflg are left alone.
     */
    private int dataflg;
    /**
     * rowindex is an ordinary column, not a key, so update and delete never match on it.
     */
    private int rowindex;
    /**
     * DatabaseHelper's newInstance uses this no-arg constructor to build one object per row.
     */
    public AttenPhotoInfoEntity() {
        // Example: photo_id 12 and dataflg 1 give the WHERE clause " photo_id='12' AND
        // dataflg='1'".
        super("AttenPhotoInfo", new String[] { "photo_id","dataflg"}) ;
    }
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getPhoto_id() {
		return photo_id;
	}
	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}
	public String getPhoto_name() {
		return photo_name;
	}
	public void setPhoto_name(String photo_name) {
		this.photo_name = photo_name;
	}
	public String getSmall_photo_name() {
		return small_photo_name;
	}
	public void setSmall_photo_name(String small_photo_name) {
		this.small_photo_name = small_photo_name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getShootplace() {
		return shootplace;
	}
	public void setShootplace(String shootplace) {
		this.shootplace = shootplace;
	}
	public String getShootdatefull() {
		return shootdatefull;
	}
	public void setShootdatefull(String shootdatefull) {
		this.shootdatefull = shootdatefull;
	}
	public int getViewnum() {
		return viewnum;
	}
	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}
	public int getLikenum() {
		return likenum;
	}
	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}
	public int getBlessnum() {
		return blessnum;
	}
	public void setBlessnum(int blessnum) {
		this.blessnum = blessnum;
	}
	public int getSize_width() {
		return size_width;
	}
	public void setSize_width(int size_width) {
		this.size_width = size_width;
	}
	public int getSize_height() {
		return size_height;
	}
	public void setSize_height(int size_height) {
		this.size_height = size_height;
	}
	public String getUpdatedate() {
		return updatedate;
	}
	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}
	public String getOwner_userid() {
		return owner_userid;
	}
	public void setOwner_userid(String owner_userid) {
		this.owner_userid = owner_userid;
	}
	public String getOwner_username() {
		return owner_username;
	}
	public void setOwner_username(String owner_username) {
		this.owner_username = owner_username;
	}
	public String getOwner_avater() {
		return owner_avater;
	}
	public void setOwner_avater(String owner_avater) {
		this.owner_avater = owner_avater;
	}
	public void setDataflg(int dataflg) {
		this.dataflg = dataflg;
	}
	public int getDataflg() {
		return dataflg;
	}
	public String getBabyname() {
		return babyname;
	}
	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}
	public String getDiffdate() {
		return diffdate;
	}
	public void setDiffdate(String diffdate) {
		this.diffdate = diffdate;
	}
	public String getDiffdate2() {
		return diffdate2;
	}
	public void setDiffdate2(String diffdate2) {
		this.diffdate2 = diffdate2;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public void setRowindex(int rowindex) {
		this.rowindex = rowindex;
	}
	public int getRowindex() {
		return rowindex;
	}
}
