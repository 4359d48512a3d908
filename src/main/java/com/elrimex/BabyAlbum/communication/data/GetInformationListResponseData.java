/*
 * Holds one page of notices. searchresult starts as an empty ArrayList in the constructor, count,
 * pageoffset and total are ints that default to 0, and each entry is an inner
 * SearchresultResponseData. getSearchresult returns the stored list, not a copy, so edits through
 * it change this object.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 提醒列表的Response数据类
 *
 */
public class GetInformationListResponseData extends JSONResponseData {
	private List<SearchresultResponseData> searchresult;
	/**
	 * The paging values are set independently. Nothing here ties count to the list size or
	 * pageoffset to total.
	 */
	private int count;
	private int pageoffset;
	private int total;

	public GetInformationListResponseData() {
		searchresult = new ArrayList<SearchresultResponseData>();
	}

	public List<SearchresultResponseData> getSearchresult() {
		return searchresult;
	}

	public void setSearchresult(List<SearchresultResponseData> searchresult) {
		this.searchresult = searchresult;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPageoffset() {
		return pageoffset;
	}

	public void setPageoffset(int pageoffset) {
		this.pageoffset = pageoffset;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * 提醒(type 1:邀请好友加入 2:新粉丝 3:喜欢照片 4:照片上榜)
	 */
	public class SearchresultResponseData implements IResponseData {
		/**
		 * Non-static inner class, so creating an entry needs an enclosing
		 * GetInformationListResponseData instance.
		 */
		private String id;
		/**
		 * type reads 0 when never set, which is none of the codes in the class comment. A 0
		 * therefore marks an entry whose type was not filled.
		 */
		private int type;
		private String userid;
		private String username;
		private String userphotourl;
		private String babyname;
		private String babygender;
		private String date;
		private String source;
		/**
		 * isnew is an int flag that also reads 0 when unset.
		 */
		private int isnew;
		/**
		 * photoid and smallphotourl stay null unless set, and nothing here requires them for any
		 * type code.
		 */
		private String photoid;
		private String smallphotourl;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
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

		public String getBabyname() {
			return babyname;
		}

		public void setBabyname(String babyname) {
			this.babyname = babyname;
		}

		public String getBabygender() {
			return babygender;
		}

		public void setBabygender(String babygender) {
			this.babygender = babygender;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}

		public int getIsnew() {
			return isnew;
		}

		public void setIsnew(int isnew) {
			this.isnew = isnew;
		}

		public String getPhotoid() {
			return photoid;
		}

		public void setPhotoid(String photoid) {
			this.photoid = photoid;
		}

		public String getSmallphotourl() {
			return smallphotourl;
		}

		public void setSmallphotourl(String smallphotourl) {
			this.smallphotourl = smallphotourl;
		}
	}
}
