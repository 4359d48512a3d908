/*
 * Holds a list of feedback messages that starts as an empty ArrayList in the constructor. Each
 * entry is an inner SearchResult with an int type and four string fields.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 意见反馈列表的Response数据类
 *
 */
public class GetListResponseData extends JSONResponseData {
	private List<SearchResult> searchresult;

	public GetListResponseData() {
		searchresult = new ArrayList<SearchResult>();
	}

	/**
	 * Returns the live list, and a null given to setSearchresult is returned as is.
	 */
	public List<SearchResult> getSearchresult() {
		return searchresult;
	}

	public void setSearchresult(List<SearchResult> searchresult) {
		this.searchresult = searchresult;
	}

	/**
	 * 反馈(type 0:用户 1:客服回复)
	 */
	public class SearchResult implements IResponseData {
		/**
		 * Non-static inner class, so entries are created through an enclosing GetListResponseData.
		 * type defaults to 0, the first code in the class comment, when never set.
		 */
		private int type;
		private String username;
		private String userphotourl;
		private String createdate;
		private String opinion;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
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

		public String getCreatedate() {
			return createdate;
		}

		public void setCreatedate(String createdate) {
			this.createdate = createdate;
		}

		public String getOpinion() {
			return opinion;
		}

		public void setOpinion(String opinion) {
			this.opinion = opinion;
		}
	}
}
