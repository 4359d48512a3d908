/*
 * Response holder for one page of photo results plus bless count, page count, page offset and
 * total. It has the same fields as GetAttenPhotosResponseData, but its list accessors are named
 * getSearchresult and setSearchresult.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 游客查看相片列表
 * (1) Pageoffset 页别
 * (2) Count 本页返回记录数
 * (3) Total 总记录数
 * (4) Blessnum 相册祝福数
 * (5) Searchresult 搜索结果条目
 */
public class GetPhotoListResponseData extends JSONResponseData {

	private List<MySearchresultResponseData> searchresult;
	private int blessnum;
	/**
	 * Count covers this page and total covers all pages, and neither is checked against the list
	 * size.
	 */
	private int count;
	private int pageoffset;
	private int total;

	/**
	 * An empty list from the start keeps getSearchresult non-null unless a setter stores null.
	 */
	public GetPhotoListResponseData() {
		searchresult = new ArrayList<MySearchresultResponseData>();
	}

	public int getPageoffset() {
		return pageoffset;
	}

	public void setPageoffset(int pageoffset) {
		this.pageoffset = pageoffset;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getBlessnum() {
		return blessnum;
	}

	public void setBlessnum(int blessnum) {
		this.blessnum = blessnum;
	}

	public List<MySearchresultResponseData> getSearchresult() {
		return searchresult;
	}

	public void setSearchresult(List<MySearchresultResponseData> searchresult) {
		this.searchresult = searchresult;
	}

}
