/*
 * Shared names and codes: the preference file and keys used by AppSetting, and Intent extra and
 * action names. It also holds integer codes for registration sources, calling screens, mobile
 * binding states, list operations, photo sources, photo quality and API selectors. As interface
 * fields, all of them are implicitly public static final.
 */
package com.elrimex.BabyAlbum.common;

public interface Constant {

	//数据库名
	public static final String DB_NAME = "mybaby.db";
	
    // 设定
    public static final String PREFS_NAME = "PrefsFile";
	/**
	 * Keys inside PREFS_NAME. Renaming any of them leaves values saved earlier unread, so
	 * AppSetting falls back to empty credentials and first-login true.
	 */
	public static final String KEY_USERNAME = "USERNAME";
	public static final String KEY_PASSWORD = "PASSWORD";
	public static final String ISFIRSTLOGIN = "firstlogin";
	public static final String ISFIRSTLOGINDETAIL = "firstlogindetail";
    
    // 通知事件
    public final static String INTENT_UPDATE = "INTENT_UPDATE";
    public final static String SELECT_MENU = "SELECT_MENU";

	// 图片地址URL
	public static final String PHOTOURL = "photoUrl";
	// 照片ID
	public static final String PHOTOID = "photoid";
	// 标签图层数据
	public static final String PHOTODETAIL_DATA = "photodetailData";
	
	public static final int REGIST_FLAG_19LOU = 1;
	public static final int REGIST_FLAG_QQ = 2;    // QQ注册
	public static final int REGIST_FLAG_SINA = 3;
	
	//用户id
	public static final String USERID = "userid";
	public static final String OTHERS_USERNAME = "othersusername";
	public static final String OTHERS_USERID = "othersuserid";
	
	//Activity来源标示
	public static final String ACTIVITYFLG = "fromFlg";
	/**
	 * Values carried under the ACTIVITYFLG extra to identify the calling screen.
	 */
	public static final int ACTIVITYFLG_BLESS = 1;
	public static final int ACTIVITYFLG_NOTICE = 2;
	
	//用户帐号绑定常量定义		
	public static final int MOBILE_BIND_STATUS_NO = 0; //未绑定
	public static final int MOBILE_BIND_STATUS_YES = 1; //已绑定
	public static final int MOBILE_BIND_STATUS_UNVERIFY = 2; //已绑定未验证
	
	//照片和祝福说说显示操作常量
	public static final int OPERATION_DELETEPHOTO = 1;
	public static final int OPERATION_DELETEBLESS = 2;
	public static final int OPERATION_DELETEREPLY = 3;
	public static final int OPERATION_INSERTBLESS = 4;
	public static final int OPERATION_INSERTREPLY = 5;
	
	//添加图片方式
	public static final int FROM_CAMERA = 1;  // 来自摄像头
	public static final int FROM_SYSTEM_ALBUM = 2;
	
	/**
	 * AUTO is 0, the default of an int field, so an unset AppSetting.photoQuality reads as
	 * automatic.
	 */
	public static final int PHOTO_QUALITY_AUTO = 0;
	public static final int PHOTO_QUALITY_HIGH = 1;
	public static final int PHOTO_QUALITY_MIDDLE = 2;
	public static final int PHOTO_QUALITY_LOW = 3;
	
	/**
	 * Four distinct codes, so a single int can select one of the listed APIs.
	 */
	public static final int API_ATTENTIONPHOTOS=1;//首页-关注照片API标识码
	public static final int API_SQUARELIST=2;//首页-广场API标识码
	public static final int API_PHOTOLIST=3;//我的照片墙API标识码
	public static final int API_OTHERS=4;//他人的家API标识码
	
	public static final String BLESS = "blessRequest";//request
	public static final String REPLYBLESS = "replyBlessRequest";//reply request
	
}
