/*
 * Passes one photo's display data between Android components as a Parcelable. writeToParcel writes
 * every field in a fixed order, and CREATOR reads them back in that same order into a fresh
 * object, so the two sequences must stay aligned. The field set matches MySearchresultResponseData
 * plus apiType and pageoffset.
 */
package com.elrimex.BabyAlbum.communication.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 照片列表传递过来的参数类
 *
 */
public class PhotoDetailParameterData implements Parcelable {
	/**
	 * All 24 fields go through the parcel; a newly added field is lost on the receiving side
	 * unless it is added to both writeToParcel and createFromParcel.
	 */
	private String photoid;
	private String userid;
	private String username;
	private String userphotourl;
	private String shootdate;
	private String shootdatefull;
	private String diffdate;
	private String diffdate2;
	private String shootplace;
	private String desc;
	private int blessnum;
	private String smallphotourl;
	private String bigphotourl;
	private String updatedate;
	private int photoswidth;
	private int photosheight;
	private int source;
	private int viewnum;
	private int likenum;
	private String babyname;
	private String createdate;
	/**
	 * Defaults to 0 here, unlike the 1 in MySearchresultResponseData; after a parcel round trip it
	 * carries whatever value was written.
	 */
	private int uploadflg;
	private int apiType; //用于区分查看的是哪一个关键字
	private int pageoffset; //用于区分每一个api的页码

	/**
	 * The accessors only read or write the matching field and do no checks, so values reach the
	 * parcel exactly as they were set.
	 */
	public String getPhotoid() {
		return photoid;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid;
	}
	public void setPageoffset(int pageoffset) {
		this.pageoffset = pageoffset;
	}
	public int getPageoffset() {
		return pageoffset;
	}
	public void setApiType(int apiType) {
		this.apiType = apiType;
	}
	public int getApiType() {
		return apiType;
	}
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
	public int getUploadflg() {
		return uploadflg;
	}
	public void setUploadflg(int uploadflg) {
		this.uploadflg = uploadflg;
	}

	//Parcelable实现区域start
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor; only strings and ints are written.
		return 0;
	}

	/**
	 * The write order is not the declaration order: apiType and pageoffset follow photoid, and
	 * shootdatefull comes last. Parcel values carry no names, so createFromParcel must read the
	 * same types in the same sequence or every later field shifts.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, so unset string fields arrive as null.
		dest.writeString(photoid);
		// If these two ints swapped places only here, the reader would put pageoffset into apiType
		// and apiType into pageoffset with no error, since both are ints.
		dest.writeInt(apiType);
		dest.writeInt(pageoffset);
		dest.writeInt(photoswidth);
		dest.writeInt(photosheight);
		dest.writeString(userid);
		dest.writeString(username);
		dest.writeString(userphotourl);
		dest.writeString(shootdate);
		dest.writeString(diffdate);
		dest.writeString(diffdate2);
		dest.writeString(shootplace);
		dest.writeString(desc);
		dest.writeInt(blessnum);
		dest.writeString(smallphotourl);
		dest.writeString(bigphotourl);
		dest.writeString(updatedate);
		dest.writeInt(source);
		dest.writeInt(viewnum);
		dest.writeInt(likenum);
		dest.writeString(babyname);
		dest.writeString(createdate);
		dest.writeInt(uploadflg);
		// Written last, after uploadflg, although it is declared sixth; the reader also takes it
		// last.
		dest.writeString(shootdatefull);
	}

	/**
	 * Android finds this public static field named CREATOR and uses it to rebuild objects of this
	 * class from a parcel.
	 */
	public final static Parcelable.Creator<PhotoDetailParameterData> CREATOR = new Parcelable.Creator<PhotoDetailParameterData>() {
		// 使用这个自定义的CREATOR从序列化中重新获取对象
		public PhotoDetailParameterData createFromParcel(Parcel in) {
			// Uses the implicit no-argument constructor and sets fields directly, since an
			// anonymous class inside the outer class can reach its private fields.
			PhotoDetailParameterData parameter = new PhotoDetailParameterData();
			// Each read must mirror the write at the same position in writeToParcel, by type and
			// by order.
			parameter.photoid = in.readString();
			parameter.apiType = in.readInt();
			parameter.pageoffset = in.readInt();
			parameter.photoswidth = in.readInt();
			parameter.photosheight = in.readInt();
			parameter.userid = in.readString();
			parameter.username = in.readString();
			parameter.userphotourl = in.readString();
			parameter.shootdate = in.readString();
			parameter.diffdate = in.readString();
			parameter.diffdate2 = in.readString();
			parameter.shootplace = in.readString();
			parameter.desc = in.readString();
			parameter.blessnum = in.readInt();
			parameter.smallphotourl = in.readString();
			parameter.bigphotourl = in.readString();
			parameter.updatedate = in.readString();
			parameter.source = in.readInt();
			parameter.viewnum = in.readInt();
			parameter.likenum = in.readInt();
			parameter.babyname = in.readString();
			parameter.createdate = in.readString();
			parameter.uploadflg = in.readInt();
			// Read last to match the final writeString in writeToParcel.
			parameter.shootdatefull = in.readString();
			return parameter;
		}

		// Returns an array of nulls of the given size for the framework to fill.
		public PhotoDetailParameterData[] newArray(int size) {
			return new PhotoDetailParameterData[size];
		}
	};
	//Parcelable实现区域end

}
