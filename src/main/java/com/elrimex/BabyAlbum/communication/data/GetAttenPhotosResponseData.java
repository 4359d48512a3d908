/*
 * Response holder for one page of photo results plus four int counters: bless count, count on this
 * page, page offset and total. The constructor starts the result list empty, and
 * setSearchresultResponseData can replace it.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 游客查看我关注用户的照片列表（显示模式）
 * (1) Pageoffset 页别
 * (2) Count 本页返回记录数
 * (3) Total 总记录数
 * (4) Blessnum 相册祝福数
 * (5) Searchresult 搜索结果条目
 */
public class GetAttenPhotosResponseData extends JSONResponseData {

	/**
	 * Entries are MySearchresultResponseData, and the getter hands back the stored list itself
	 * rather than a copy.
	 */
	private List<MySearchresultResponseData> searchresult;
	private int blessnum;
	private int count;
	private int pageoffset;
	private int total;

	public GetAttenPhotosResponseData() {
		searchresult = new ArrayList<MySearchresultResponseData>();
	}

	public int getBlessnum() {
		return blessnum;
	}

	public void setBlessnum(int blessnum) {
		this.blessnum = blessnum;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setPageoffset(int pageoffset) {
		this.pageoffset = pageoffset;
	}

	public int getPageoffset() {
		return pageoffset;
	}

	/**
	 * Writes the same count field as setCount, so whichever of the two runs last decides the value
	 * getCount returns.
	 */
	public void setCiunt(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	public void setSearchresultResponseData(List<MySearchresultResponseData> searchresult) {
		this.searchresult = searchresult;
	}

	public List<MySearchresultResponseData> getSearchresultResponseData() {
		return searchresult;
	}

}
