/*
 * Response holder for a total count and a list of notice entries, each an inner
 * NoticeResultResponseData holding id, date, baby-days and content strings.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝相册签到时提示的日程数据
 */
public class GetEventsNoticeResponseData extends JSONResponseData {

	/**
	 * Total is set on its own and is never derived from the list size, so the two values can
	 * differ.
	 */
	private int total;
	
	private List<NoticeResultResponseData> noticeresult;
	
	/**
	 * Starting with an empty list keeps getNoticeresult non-null unless setNoticeresult passes
	 * null.
	 */
	public GetEventsNoticeResponseData() {
		noticeresult = new ArrayList<NoticeResultResponseData>();
	}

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
	 * Inner non-static class, so each entry needs an enclosing response object, and babydays is
	 * held as a string, not a number.
	 */
	public class NoticeResultResponseData implements IResponseData {
		
		private String noticeid;
		private String noticedate;
		private String babydays;
		private String content;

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
