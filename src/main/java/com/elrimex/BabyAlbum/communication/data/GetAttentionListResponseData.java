/*
 * Wraps a list of followed users. The constructor starts searchresult as an empty ArrayList, and
 * each entry is an inner AttentionListResultResponseData with five string fields.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 关注用户列表的Response数据类
 *
 */
public class GetAttentionListResponseData extends JSONResponseData {
	private List<AttentionListResultResponseData> searchresult;

	/**
	 * Because the list starts empty, a fresh object returns a non-null list. It becomes null only
	 * if null is passed to the setter.
	 */
	public GetAttentionListResponseData() {
		searchresult = new ArrayList<AttentionListResultResponseData>();
	}

	/**
	 * Returns the stored list itself, not a copy, so adding to it changes this object.
	 */
	public List<AttentionListResultResponseData> getSearchresult() {
		return searchresult;
	}

	public void setSearchresult(List<AttentionListResultResponseData> searchresult) {
		this.searchresult = searchresult;
	}

	/**
	 * 关注的用户
	 */
	public class AttentionListResultResponseData implements IResponseData {
		/**
		 * The inner class is not static, so an entry can only be created through an enclosing
		 * instance, e.g. outer.new AttentionListResultResponseData().
		 */
		private String userid;
		private String username;
		private String babyname;
		private String gender;
		private String avatar;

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

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
}
