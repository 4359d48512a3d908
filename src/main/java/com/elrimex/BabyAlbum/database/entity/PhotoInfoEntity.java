/*
 * Caches one photo as a row of PhotoInfo keyed by photo_id: its baby and uploading user, two file
 * names, text and date strings, int counters and sizes, and a source and upload flag.
 */
package com.elrimex.BabyAlbum.database.entity;

/**
 * 我的照片缓存(PhotoInfo表)，uploadflg 1:已上传 0:仅本地。 Field names are the column names of table PhotoInfo, since DatabaseHelper maps them by
 * reflection.
 */
public class PhotoInfoEntity extends Entity {
	/**
	 * Some fields use underscores (photo_id, photo_name, size_width) and others do not; each
	 * spelling is a column name and must stay as written.
	 */
	private String photo_id;
	private String babyid;
	private String babyname;
	private String userid;
	private String username;
	private String userphotourl;
	/**
	 * photo_name and small_photo_name are separate strings, and nothing here derives one from the
	 * other.
	 */
	private String photo_name;
	private String small_photo_name;
	private String desc;
	private String shootplace;
	private String shootdatefull;
	/**
	 * createdate, updatedate and diffdate2 are plain strings that nothing here parses or compares.
	 */
	private String createdate;
	private String updatedate;
	private String diffdate2;
	/**
	 * The counters are plain ints with no bounds check, and a fresh entity reads 0 for each.
	 */
	private int viewnum;
	private int likenum;
	private int blessnum;
	/**
	 * size_width and size_height read 0 until set, so a caller dividing one by the other must
	 * expect 0.
	 */
	private int size_width;
	private int size_height;
	/**
	 * An int whose values this class does not define, and it reads 0 until set.
	 */
	private int source;
	/**
	 * A fresh entity reads 0 here, so under the class note a row saved without setUploadflg counts
	 * as local only.
	 */
	private int uploadflg;

	public PhotoInfoEntity() {
		// Names photo_id as the key column, matching the underscored field exactly.
		super("PhotoInfo", new String[] { "photo_id" });
	}

	public String getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(String photo_id) {
		this.photo_id = photo_id;
	}

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	public String getBabyname() {
		return babyname;
	}

	public void setBabyname(String babyname) {
		this.babyname = babyname;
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

	public String getUserphotourl() {
		return userphotourl;
	}

	public void setUserphotourl(String userphotourl) {
		this.userphotourl = userphotourl;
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

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public String getDiffdate2() {
		return diffdate2;
	}

	public void setDiffdate2(String diffdate2) {
		this.diffdate2 = diffdate2;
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

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public int getUploadflg() {
		return uploadflg;
	}

	public void setUploadflg(int uploadflg) {
		this.uploadflg = uploadflg;
	}
}
