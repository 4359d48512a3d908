/*
 * Bean for one photo's detail reply that implements IResponseData directly rather than extending
 * JSONResponseData; every field is an independent value with plain accessors.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看照片详细界面的Response数据类
 *
 */
public class PhotodetailResponseData implements IResponseData {
	/**
	 * This class has photourl, difftime and avatar, which PhotoDetailParameterData lacks, and has
	 * no updatedate, userphotourl or uploadflg; String fields stay null until their setter runs.
	 */
	private String photoid;//照片id
	private String photourl;//大图URL
	private String smallphotourl; //小图URL
	private String shootdate;//拍摄日期
	private String diffdate;//跟当前日期生日差
	private String diffdate2;//跟生日差
	private String shootdatefull;//拍摄日期时间全路径
	private String createdate;//创建日期
	/**
	 * difftime is a separate string from diffdate and diffdate2, and nothing here computes it.
	 */
	private String difftime;//日志创建时间间隔
	private String shootplace;//拍摄地点
	private String desc;//照片说明
	/**
	 * The counts are plain ints that start at 0, with no bounds check on set.
	 */
	private int blessnum;//祝福数
	private String babyname;
	private String userid;
	private String username;
	/**
	 * Width and height use the names photowidth and photoheight, unlike photoswidth and
	 * photosheight in MySearchresultResponseData and PhotoDetailParameterData, so copying by name
	 * between them would not pair these fields.
	 */
	private int photowidth;
	private int photoheight;
	private int likenum;//喜欢数
	private int viewnum;//查看数
	/**
	 * A plain int that this class gives no meaning to; it is 0 until set.
	 */
	private int source;//查看照片来源
	private String avatar; //用户头像路径

	/**
	 * Each accessor below reads or writes one field, with no checks or conversion.
	 */
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getPhotoid() {
		return photoid;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}
	public String getPhotourl() {
		return photourl;
	}
	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}
	public String getSmallphotourl() {
		return smallphotourl;
	}
	public void setSmallphotourl(String smallphotourl) {
		this.smallphotourl = smallphotourl;
	}
	public String getShootdate() {
		return shootdate;
	}
	public void setShootdate(String shootdate) {
		this.shootdate = shootdate;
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
	public String getDifftime() {
		return difftime;
	}
	public void setDifftime(String difftime) {
		this.difftime = difftime;
	}
	public int getPhotowidth() {
		return photowidth;
	}
	public void setPhotowidth(int photowidth) {
		this.photowidth = photowidth;
	}
	public int getPhotoheight() {
		return photoheight;
	}
	public void setPhotoheight(int photoheight) {
		this.photoheight = photoheight;
	}
	public int getLikenum() {
		return likenum;
	}
	public void setLikenum(int likenum) {
		this.likenum = likenum;
	}
	public int getViewnum() {
		return viewnum;
	}
	public void setViewnum(int viewnum) {
		this.viewnum = viewnum;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
}
