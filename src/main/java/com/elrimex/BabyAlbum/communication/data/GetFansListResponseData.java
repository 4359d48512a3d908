/*
 * Wraps a list of fans. The constructor starts searchresult as an empty ArrayList, and each entry
 * is an inner FansListResultResponseData with the same five string fields as the followed-user
 * entries.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 粉丝列表的Response数据类
 *
 */
public class GetFansListResponseData extends JSONResponseData {
	private List<FansListResultResponseData> searchresult;

	public GetFansListResponseData() {
		searchresult = new ArrayList<FansListResultResponseData>();
	}

	/**
	 * Returns the stored list itself, so adding to it changes this object.
	 */
	public List<FansListResultResponseData> getSearchresult() {
		return searchresult;
	}

	public void setSearchresult(List<FansListResultResponseData> searchresult) {
		this.searchresult = searchresult;
	}

	/**
	 * 粉丝
	 */
	public class FansListResultResponseData implements IResponseData {
		/**
		 * Non-static inner class, so an entry is created through an enclosing instance, e.g.
		 * outer.new FansListResultResponseData().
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
