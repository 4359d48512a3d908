/*
 * Keeps the signed-in user's credentials and two first-login flags in a private SharedPreferences
 * file. The constructor loads them, and each setter for them writes the change back at once
 * through commit. The other fields (album visibility, photo quality, avatar, mail, mobile, status)
 * live only in memory and are lost with the instance.
 */
package com.elrimex.BabyAlbum.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSetting {
	// 用户名
	private String username;
	// 密码
	private String password;
	// 首次登陆
	private boolean isFirstLogin;

	//是否是第一次登陆个人信息
	private boolean isFirstLoginDetail;
	
	private Context mContext;
	/**
	 * Starts true. Unlike the credential fields, it is never read from or saved to preferences.
	 */
	private boolean albumIsPublic = true;  // 照片墙是否对外公开
    /**
     * Zero until set, which equals Constant.PHOTO_QUALITY_AUTO.
     */
    private int photoQuality;  // 上传/下载照片质量
    
    private String avater;
    private String mail;
    private String mobile;
    private int status;
    
    
	public AppSetting(Context context) {

		// 认证信息设定
    	mContext = context;
		SharedPreferences settings = context.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		username = settings.getString(Constant.KEY_USERNAME, "");
		password = settings.getString(Constant.KEY_PASSWORD, "");
		// Must come after the mContext assignment, because the setter reopens the preferences
		// through mContext. It also writes the loaded value straight back, and a key never written
		// defaults to true, so a fresh install counts as a first login.
		setFirstLogin(settings.getBoolean(Constant.ISFIRSTLOGIN, true));
		
		setFirstLoginDetail(settings.getBoolean(Constant.ISFIRSTLOGINDETAIL, true));
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}
	public boolean isFirstLoginDetail() {
		return isFirstLoginDetail;
	}

	/**
	 * @return 用户名
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * 用户认证信息
	 * @param username
	 * @param password
	 */
	public void setLoginInfo(String username, String password) {
		// The fields change before the write. commit saves synchronously on the calling thread and
		// its boolean result is not checked, so the in-memory values update either way.
		this.username = username;
		this.password = password;

		// 保存信息
		SharedPreferences settings = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(Constant.KEY_USERNAME, username);
		editor.putString(Constant.KEY_PASSWORD, password);
		editor.commit();
	}

	/**
	 * 首次登陆
	 */
	public void setFirstLogin(Boolean flg) {
		isFirstLogin = flg;

		// 保存信息
		SharedPreferences settings = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Constant.ISFIRSTLOGIN, flg);
		editor.commit();
	}

	//是否是第一次登陆个人信息
	public void setFirstLoginDetail(Boolean flg) {
		isFirstLoginDetail = flg;

		// 保存信息
		SharedPreferences settings = mContext.getSharedPreferences(Constant.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Constant.ISFIRSTLOGINDETAIL, flg);
		editor.commit();
		
	}

	/**
	 * @return 密码
	 */
	public String getPassword() {
		return password;
	}

	public boolean isAlbumIsPublic() {
		return albumIsPublic;
	}
	
	public void setAlbumIsPublic(boolean albumIsPublic) {
		this.albumIsPublic = albumIsPublic;
	}

	public int getPhotoQuality() {
		return photoQuality;
	}

	public void setPhotoQuality(int photoQuality) {
		this.photoQuality = photoQuality;
	}

	public String getAvater() {
		return avater;
	}

	public void setAvater(String avater) {
		this.avater = avater;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		// Null is stored as an empty string, so after this setter has run getMobile never returns
		// null; before any call the field is still null.
		if (mobile == null)
			this.mobile = "";
		else
			this.mobile = mobile;
	}

	public Context getmContext() {
		return mContext;
	}

	/**
	 * Replacing the Context changes which Context the login and flag setters use to reach the
	 * preferences file.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
	
	
}
