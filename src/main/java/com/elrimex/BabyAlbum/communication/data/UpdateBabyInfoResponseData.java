/*
 * Response to editing baby info, carrying back a babyid string that is null until set.
 */
package com.elrimex.BabyAlbum.communication.data;

/*
 * 编辑宝宝信息Response类
 *
 */
public class UpdateBabyInfoResponseData extends JSONResponseData {
	private String babyid;
	public String getBabyid() {
		return babyid;
	}
	public void setBabyid(String babyid) {
		this.babyid = babyid;
	}
}
