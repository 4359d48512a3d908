/*
 * Request holder with only paging fields, page offset and page size, fixed by its constructor to
 * /photo/getSquareList. Unlike every other list request here, it carries no user id.
 */
package com.elrimex.BabyAlbum.communication.data;

public class GetSquareListRequestData extends JSONRequestData {
	
	private int pageoffset;
	private int hitperpage;

	public GetSquareListRequestData() {
		super("/photo/getSquareList");
	}

	public void setPageoffset(int pageoffset) {
		this.pageoffset = pageoffset;
	}

	public int getPageoffset() {
		return pageoffset;
	}

	public void setHitperpage(int hitperpage) {
		this.hitperpage = hitperpage;
	}

	public int getHitperpage() {
		return hitperpage;
	}

}
