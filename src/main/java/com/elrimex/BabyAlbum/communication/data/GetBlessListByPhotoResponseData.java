/*
 * Holds one page of blessings on a photo. blessresult starts as an empty ArrayList in the
 * constructor, while count, pageoffset and total are ints that read 0 until set. Each entry is an
 * inner BlessresultResponseData. The getter hands back the stored list itself, so edits made
 * through it change this object.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 照片的祝福列表的Response数据类
 *
 */
public class GetBlessListByPhotoResponseData extends JSONResponseData {
	private List<BlessresultResponseData> blessresult;
	/**
	 * count, pageoffset and total are independent fields. Nothing here keeps count equal to
	 * blessresult.size() or checks pageoffset against total.
	 */
	private int count;
	private int pageoffset;
	private int total;

	public GetBlessListByPhotoResponseData() {
		blessresult = new ArrayList<BlessresultResponseData>();
	}

	public List<BlessresultResponseData> getBlessresult() {
		return blessresult;
	}

	public void setBlessresult(List<BlessresultResponseData> blessresult) {
		this.blessresult = blessresult;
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
	 * 照片的祝福
	 */
	public class BlessresultResponseData implements IResponseData {
		/**
		 * Non-static inner class, so creating an entry needs an enclosing
		 * GetBlessListByPhotoResponseData. Its simple name matches the entry classes of other
		 * response types, so code using more than one refers to them through their outer classes.
		 */
		private String blessid;
		private String photoid;
		private String userid;
		private String username;
		private String avatar;
		private String blessdate;
		private String difftime;
		private String blessdesc;
		/**
		 * replyblessnum reads 0 when never set, so an unset count cannot be told apart from a real
		 * 0.
		 */
		private int replyblessnum;

		public String getBlessid() {
			return blessid;
		}

		public void setBlessid(String blessid) {
			this.blessid = blessid;
		}

		public String getPhotoid() {
			return photoid;
		}

		public void setPhotoid(String photoid) {
			this.photoid = photoid;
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

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getBlessdate() {
			return blessdate;
		}

		public void setBlessdate(String blessdate) {
			this.blessdate = blessdate;
		}

		public String getDifftime() {
			return difftime;
		}

		public void setDifftime(String difftime) {
			this.difftime = difftime;
		}

		public String getBlessdesc() {
			return blessdesc;
		}

		public void setBlessdesc(String blessdesc) {
			this.blessdesc = blessdesc;
		}

		public int getReplyblessnum() {
			return replyblessnum;
		}

		public void setReplyblessnum(int replyblessnum) {
			this.replyblessnum = replyblessnum;
		}
	}
}
