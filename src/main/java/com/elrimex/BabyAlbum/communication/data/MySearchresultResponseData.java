/*
 * Plain bean for one search-result photo that implements IResponseData directly; its fields match
 * PhotoDetailParameterData except that it has no apiType or pageoffset.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 搜索界面的Response数据类
 *
 */
public class MySearchresultResponseData implements IResponseData {
	/**
	 * String fields stay null until set; int fields start at 0, except uploadflg.
	 */
	private String photoid;
	private String userid;
	private String username;
	private String userphotourl;
	private String shootdate;
	/**
	 * shootdatefull is kept beside shootdate as a separate string, and nothing here derives one
	 * from the other.
	 */
	private String shootdatefull;
	/**
	 * diffdate and diffdate2 are independent strings, and no link between them is enforced.
	 */
	private String diffdate;
	private String diffdate2;
	private String shootplace;
	private String desc;
	/**
	 * blessnum, viewnum and likenum are plain ints with no bounds check, so any value that is set
	 * is kept.
	 */
	private int blessnum;
	private String smallphotourl;
	private String bigphotourl;
	private String updatedate;
	/**
	 * The names photoswidth and photosheight match PhotoDetailParameterData but not
	 * PhotodetailResponseData, which uses photowidth and photoheight.
	 */
	private int photoswidth;
	private int photosheight;
	/**
	 * source is a plain int, and this class assigns no meaning to its values.
	 */
	private int source;
	private int viewnum;
	private int likenum;
	private String babyname;
	private String createdate;
	/**
	 * Defaults to 1, whereas PhotoDetailParameterData.uploadflg defaults to 0, so a copy that
	 * skips this field ends with a different value.
	 */
	private int uploadflg =1;
	/**
	 * The getters and setters below only read and write the matching field, with no validation or
	 * conversion.
	 */
	public int getPhotoswidth() {
		return photoswidth;
	}
	public void setPhotoswidth(int photoswidth) {
		this.photoswidth = photoswidth;
	}
	public int getPhotosheight() {
		return photosheight;
	}
	public void setPhotosheight(int photosheight) {
		this.photosheight = photosheight;
	}
	public String getPhotoid() {
		return photoid;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid;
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
	public String getShootdate() {
		return shootdate;
	}
	public void setShootdate(String shootdate) {
		this.shootdate = shootdate;
	}
	public String getShootdatefull() {
		return shootdatefull;
	}
	public void setShootdatefull(String shootdatefull) {
		this.shootdatefull = shootdatefull;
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
	public String getShootplace() {
		return shootplace;
	}
	public void setShootplace(String shootplace) {
		this.shootplace = shootplace;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getBlessnum() {
		return blessnum;
	}
	public void setBlessnum(int blessnum) {
		this.blessnum = blessnum;
	}
	public String getSmallphotourl() {
		return smallphotourl;
	}
	public void setSmallphotourl(String smallphotourl) {
		this.smallphotourl = smallphotourl;
	}
	public String getBigphotourl() {
		return bigphotourl;
	}
	public void setBigphotourl(String bigphotourl) {
		this.bigphotourl = bigphotourl;
	}
	public String getUpdatedate() {
		return updatedate;
	}
	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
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
	public String getBabyname() {
		return babyname;
	}
	public void setBabyname(String babyname) {
		this.babyname = babyname;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	/**
	 * Returns 1 for an object whose setter was never called.
	 */
	public int getUploadflg() {
		return uploadflg;
	}
	public void setUploadflg(int uploadflg) {
		this.uploadflg = uploadflg;
	}
}
