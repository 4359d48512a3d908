/*
 * Response holder for one int counter, which reads 0 until setNewcount stores a value.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 获取祝福提示新数目
 */
public class GetBlessNewCountResponseData extends JSONResponseData {

	private int newcount;

	public GetBlessNewCountResponseData() {
	}
	
	public int getNewcount() {
		return newcount;
	}

	public void setNewcount(int newcount) {
		this.newcount = newcount;
	}

}
