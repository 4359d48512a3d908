/*
 * Holds a list of phone-book contacts that starts as an empty ArrayList in the constructor. Each
 * entry is an inner PhonebookResponseData with six string fields and an int status.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 通讯录好友的Response数据类
 *
 */
public class GetPhoneBookResponseData extends JSONResponseData {
	private List<PhonebookResponseData> phonebook;

	public GetPhoneBookResponseData() {
		phonebook = new ArrayList<PhonebookResponseData>();
	}

	/**
	 * Returns the stored list itself, so changes made through it change this object.
	 */
	public List<PhonebookResponseData> getPhonebook() {
		return phonebook;
	}

	public void setPhonebook(List<PhonebookResponseData> phonebook) {
		this.phonebook = phonebook;
	}

	/**
	 * 通讯录联系人
	 */
	public class PhonebookResponseData implements IResponseData {
		/**
		 * Non-static inner class, so entries need an enclosing GetPhoneBookResponseData instance
		 * to be created.
		 */
		private String name;
		private String mobile;
		private String username;
		private String babyname;
		private String gender;
		/**
		 * status is an int that reads 0 when never set, and no codes for it are defined here.
		 */
		private int status;
		/**
		 * userid stays null unless set and is separate from the contact's name and mobile.
		 */
		private String userid;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getBabyname() {
			return babyname;
		}

		public void setBabyname(String babyname) {
			this.babyname = babyname;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}
	}
}
