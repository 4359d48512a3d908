/*
 * Holds the reply list for one blessing. The constructor starts blessresult as an empty ArrayList,
 * and each entry is an inner BlessresultResponseData of ten string fields. Unlike the other
 * blessing lists it has no count, pageoffset or total, so it carries no paging data.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 祝福的回复列表的Response数据类
 *
 */
public class GetBlessRepliesByBlessidResponseData extends JSONResponseData {
	private List<BlessresultResponseData> blessresult;

	public GetBlessRepliesByBlessidResponseData() {
		blessresult = new ArrayList<BlessresultResponseData>();
	}

	/**
	 * Returns the live list rather than a copy, and a null passed to setBlessresult comes straight
	 * back out.
	 */
	public List<BlessresultResponseData> getBlessresult() {
		return blessresult;
	}

	public void setBlessresult(List<BlessresultResponseData> blessresult) {
		this.blessresult = blessresult;
	}

	/**
	 * 祝福的回复
	 */
	public class BlessresultResponseData implements IResponseData {
		/**
		 * Non-static inner class that needs an enclosing GetBlessRepliesByBlessidResponseData to
		 * be created. Its simple name matches the entry classes in other response types.
		 */
		private String id;
		private String blessid;
		private String photoid;
		private String userid;
		private String username;
		/**
		 * replyuid and replyusername form a second user pair alongside userid and username. No
		 * code here links the two pairs.
		 */
		private String replyuid;
		private String replyusername;
		private String replyblessdesc;
		private String blessdate;
		/**
		 * difftime is kept as given beside blessdate, and nothing here computes one from the
		 * other.
		 */
		private String difftime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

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

		public String getReplyuid() {
			return replyuid;
		}

		public void setReplyuid(String replyuid) {
			this.replyuid = replyuid;
		}

		public String getReplyusername() {
			return replyusername;
		}

		public void setReplyusername(String replyusername) {
			this.replyusername = replyusername;
		}

		public String getReplyblessdesc() {
			return replyblessdesc;
		}

		public void setReplyblessdesc(String replyblessdesc) {
			this.replyblessdesc = replyblessdesc;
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
	}
}
