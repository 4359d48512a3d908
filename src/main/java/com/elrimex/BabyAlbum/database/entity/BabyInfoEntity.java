/*
 * Caches one baby's profile as a row of BabyInfo keyed by babyid, with two int totals beside the
 * text columns.
 */
package com.elrimex.BabyAlbum.database.entity;

/**
 * 宝宝信息缓存(BabyInfo表)。 Field names are the column names of table BabyInfo, since DatabaseHelper maps them by
 * reflection.
 */
public class BabyInfoEntity extends Entity {
	private String babyid;
	private String nickname;
	private String birthday;
	private String gender;
	/**
	 * Named height and weight here but birthheight and birthweight in UpdateBabyInfoRequestData,
	 * so copying between the two must map the names by hand.
	 */
	private String height;
	private String weight;
	private String province;
	private String city;
	/**
	 * A string, whereas UpdateBabyInfoRequestData carries the photo as a File.
	 */
	private String photourl;
	/**
	 * The ints read 0 on a fresh entity, while unset String fields read null.
	 */
	private int photototal;
	private int blesstotal;

	public BabyInfoEntity() {
		// Passes the table name and the key column list; the key name must match the babyid field
		// exactly, since columns come from field names.
		super("BabyInfo", new String[] { "babyid" });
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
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

	public int getPhotototal() {
		return photototal;
	}

	public void setPhotototal(int photototal) {
		this.photototal = photototal;
	}

	public int getBlesstotal() {
		return blesstotal;
	}

	public void setBlesstotal(int blesstotal) {
		this.blesstotal = blesstotal;
	}
}
