/*
 * Request carrying the current user id to "/notice/updateInformationNewFlag"; the base class
 * derives the request type "updateInformationNewFlag" from this class name.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看已有新宝宝说Rquest的数据类
 *
 */
public class UpdateInformationNewFlagRequestData extends JSONRequestData {

	private String userid;//当前用户id

	public UpdateInformationNewFlagRequestData(){
		  super("/notice/updateInformationNewFlag");
	  }

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}


}
