/*
 * Carries the user id whose bound mobiles are requested; the base class sends it to
 * "/user/getUserMobileBind" and derives the request type "getUserMobileBind".
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 根据当前登陆用户ID取得当前登陆用户的所有绑定手机
 *
 */
public class GetUserMobileBindRequestData extends JSONRequestData {
	private String userid;

	public GetUserMobileBindRequestData(){
		  super("/user/getUserMobileBind");
	  }

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
