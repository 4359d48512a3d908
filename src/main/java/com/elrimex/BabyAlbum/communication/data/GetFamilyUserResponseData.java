/*
 * Holds the list of family accounts. The list starts as an empty ArrayList in the constructor, so
 * a fresh object returns an empty list, and each entry is an inner FamilyUsersResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 家庭帐号列表的Response数据类
 *
 */
public class GetFamilyUserResponseData extends JSONResponseData {
	private List<FamilyUsersResponseData> familyuser;

	public GetFamilyUserResponseData() {
		familyuser = new ArrayList<FamilyUsersResponseData>();
	}

	/**
	 * The accessor names end in FamilyUserData while the field is familyuser. Both accessors
	 * return or store the list reference itself.
	 */
	public List<FamilyUsersResponseData> getFamilyUserData() {
		return familyuser;
	}

	public void setFamilyUserData(List<FamilyUsersResponseData> familyuser) {
		this.familyuser = familyuser;
	}

	/**
	 * 家庭帐号(isowner 1:创建者)
	 */
	public class FamilyUsersResponseData implements IResponseData {
		private String userid;
		private String username;
		private String avatar;
		/**
		 * isowner reads 0 when unset, so an entry does not match the creator code in the class
		 * comment unless that code is set.
		 */
		private int isowner;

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

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public int getIsowner() {
			return isowner;
		}

		public void setIsowner(int isowner) {
			this.isowner = isowner;
		}
	}
}
