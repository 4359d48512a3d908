/*
 * Holds the today-notice reply: a list of notice entries plus a total count, where each entry is
 * an inner object with id, date, baby-day and content strings.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 宝宝说界面Response数据类
 *
 */
public class GetTodayNoticeResponseData extends JSONResponseData {

	/**
	 * Starts as an empty list, so a read before any set returns an empty list rather than null;
	 * setNoticeresult(null) would undo that.
	 */
	private List<NoticeResultResponseData> noticeresult = new ArrayList<NoticeResultResponseData>();
	/**
	 * Kept apart from the list, and nothing here checks that it equals the list size.
	 */
	private int total;

	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<NoticeResultResponseData> getNoticeresult() {
		return noticeresult;
	}
	public void setNoticeresult(List<NoticeResultResponseData> noticeresult) {
		this.noticeresult = noticeresult;
	}

	/**
	 * This is a non-static inner class, so each entry needs an enclosing
	 * GetTodayNoticeResponseData instance to be created.
	 */
	public class NoticeResultResponseData implements IResponseData{
		private String noticeid; //note id
		private String noticedate; //note creat date
		private String babydays; //baby day
		private String content; //note content

		public String getNoticeid() {
			return noticeid;
		}
		public void setNoticeid(String noticeid) {
			this.noticeid = noticeid;
		}
		public String getNoticedate() {
			return noticedate;
		}
		public void setNoticedate(String noticedate) {
			this.noticedate = noticedate;
		}
		public String getBabydays() {
			return babydays;
		}
		public void setBabydays(String babydays) {
			this.babydays = babydays;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
	}
}
