/*
 * Carries the data for the "/photo/lssuePhoto" request path: a user id, a shoot time, a shoot
 * place and a description as strings, plus the photo as a java.io.File.
 */
package com.elrimex.BabyAlbum.communication.data;

import java.io.File;

/**
 * @Description 发布照片的Request数据类
 *
 */
public class GetLssuePhotoRequestData extends JSONRequestData {
	private String userid;
	private String shoottime;
	private String shootplace;
	private String desc;
	/**
	 * photo holds only a File reference. Nothing here checks that the file exists or reads its
	 * bytes.
	 */
	private File photo;

	public GetLssuePhotoRequestData() {
		super("/photo/lssuePhoto");
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getShoottime() {
		return shoottime;
	}

	public void setShoottime(String shoottime) {
		this.shoottime = shoottime;
	}

	public String getShootplace() {
		return shootplace;
	}

	public void setShootplace(String shootplace) {
		this.shootplace = shootplace;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public File getPhoto() {
		return photo;
	}

	public void setPhoto(File photo) {
		this.photo = photo;
	}
}
