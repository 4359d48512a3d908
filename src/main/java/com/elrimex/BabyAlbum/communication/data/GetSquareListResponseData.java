/*
 * Holds one page of results. searchresult starts as an empty list of MySearchresultResponseData,
 * and pageoffset and total are ints that default to 0. Unlike the other paged responses, there is
 * no count field.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 广场照片列表的Response数据类
 *
 */
public class GetSquareListResponseData extends JSONResponseData {
	private List<MySearchresultResponseData> searchresult;
	private int pageoffset;
	private int total;

	public GetSquareListResponseData() {
		searchresult = new ArrayList<MySearchresultResponseData>();
	}

	/**
	 * The accessors are named SearchresultResponseData rather than after the field, and they
	 * return or store the list itself.
	 */
	public List<MySearchresultResponseData> getSearchresultResponseData() {
		return searchresult;
	}

	public void setSearchresultResponseData(List<MySearchresultResponseData> searchresult) {
		this.searchresult = searchresult;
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
}
