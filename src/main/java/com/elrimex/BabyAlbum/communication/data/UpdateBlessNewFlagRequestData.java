/*
 * Request carrying the current user id to "/photo/updateBlessNewFlag"; the base class derives the
 * request type "updateBlessNewFlag" from this class name.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 更新已有新的祝福的的Rquest数据类
 *
 */
public class UpdateBlessNewFlagRequestData extends JSONRequestData {

	private String userid;//当前用户id

	public UpdateBlessNewFlagRequestData(){
		  super("/photo/updateBlessNewFlag");
	  }

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}


}
