/*
 * Response holder for a single BabyinfoResponseData, which stays null because the constructor
 * leaves it unset, until setBabyinfo stores one.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 获取宝宝信息
 * 详情，详见BabyinfoResponseData内方法描述
 */
public class GetBabyInfoResponseData extends JSONResponseData {

	private BabyinfoResponseData babyinfo;

	public GetBabyInfoResponseData() {
	}

	public void setBabyinfo(BabyinfoResponseData babyinfo) {
		this.babyinfo = babyinfo;
	}

	public BabyinfoResponseData getBabyinfo() {
		return babyinfo;
	}

}
