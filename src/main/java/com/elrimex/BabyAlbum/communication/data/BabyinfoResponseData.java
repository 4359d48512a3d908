/*
 * Holds one baby's profile. Every field, including birthday, height and weight, is a String kept
 * with no parsing or validation, and each is read and written only through its matching getter and
 * setter.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 宝宝信息
 *
 */
public class BabyinfoResponseData implements IResponseData {
	private String babyid;
	private String nickname;
	private String gender;
	private String birthday;
	private String province;
	private String city;
	private String photourl;
	/**
	 * Birth height and weight stay as text, so any numeric or unit conversion is left to the
	 * caller.
	 */
	private String birthheight;
	private String birthweight;
	/**
	 * datediff is stored exactly as set. Nothing here derives it from birthday, so the two can
	 * disagree if only one is updated.
	 */
	private String datediff;

	public String getBabyid() {
		return babyid;
	}

	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getBirthheight() {
		return birthheight;
	}

	public void setBirthheight(String birthheight) {
		this.birthheight = birthheight;
	}

	public String getBirthweight() {
		return birthweight;
	}

	public void setBirthweight(String birthweight) {
		this.birthweight = birthweight;
	}

	public String getDatediff() {
		return datediff;
	}

	public void setDatediff(String datediff) {
		this.datediff = datediff;
	}
}
