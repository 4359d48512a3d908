/*
 * Holds the values for a photo-update call. The constructor fixes the endpoint path
 * "/photo/updatePhoto" in the JSONRequestData base, and callers fill the five string fields
 * through plain setters.
 */
package com.elrimex.BabyAlbum.communication.data;

public class UpdatePhotoRequestData extends JSONRequestData{
	public UpdatePhotoRequestData() {
		super("/photo/updatePhoto") ;
	}
	
	/**
	 * All five fields start as null until set, and nothing in this class checks or formats them.
	 */
	private String userid ;
	private String photoid ;
	private String shoottime ;
	private String shootplace ;
	private String desc ;
	
	public String getUserid() {
		return userid ;
	}
	public void setUserid(String userid) {
		this.userid = userid ;
	}
	public String getPhotoid() {
		return photoid ;
	}
	public void setPhotoid(String photoid) {
		this.photoid = photoid ;
	}
	public String getShoottime() {
		return shoottime ;
	}
	public void setShoottime(String shoottime) {
		this.shoottime = shoottime ;
	}
	public String getShootplace() {
		return shootplace ;
	}
	public void setShootplace(String shootplace) {
		this.shootplace = shootplace ;
	}
	public String getDesc() {
		return desc ;
	}
	public void setDesc(String desc) {
		this.desc = desc ;
	}
}
