/*
 * Gathers a baby's profile for the edit request: ids, nickname, gender, birthday, place, birth
 * height and weight as strings, and an optional photo file.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.io.File;

/**
 * @Description 编辑宝宝信息的Request数据类(无babyid时新建宝宝)
 *
 */
public class UpdateBabyInfoRequestData extends JSONRequestData {
	private String userid;
	private String babyid;
	private String nickname;
	private String gender;
	/**
	 * A plain string, so this class enforces no date format.
	 */
	private String birthday;
	private String province;
	private String city;
	/**
	 * Height and weight are strings, so this class checks no unit or number; BabyInfoEntity names
	 * the same values height and weight.
	 */
	private String birthheight;
	private String birthweight;
	/**
	 * The only non-string field, a java.io.File, whereas BabyInfoEntity keeps photourl as a
	 * string.
	 */
	private File photo;

	public UpdateBabyInfoRequestData() {
		// Fixes the path /baby/updateBabyInfo, and every field starts null.
		super("/baby/updateBabyInfo");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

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

	public File getPhoto() {
		return photo;
	}

	public void setPhoto(File photo) {
		this.photo = photo;
	}
}
