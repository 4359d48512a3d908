/*
 * Process-wide configuration in static fields: request endpoints, picture extensions, storage
 * paths, page sizes, stored and preview pixel sizes, and screen metrics. The non-final fields
 * start empty or zero and must be assigned at runtime before use. For example, ImageLoader builds
 * file paths from PICTURE_PATH.
 */
package com.elrimex.BabyAlbum.common;

import android.graphics.Bitmap;

public class Setting {
	//服务器API地址
	public static String REQUEST_URL="https://mapi.example";
	
	public static final String TEST_REQUEST_URL="http://172.16.19.100:8080/FleaMarketApiService/";
	
	public static final String PICTURE_EXTENSION=".jpg";
	
	public static final String PICTURE_TEMP_EXTENSION=".tmp";
	
	public static String PICTURE_TEMP = "";
	
	//图片存储路径
	public static String PICTURE_PATH = "";
	
	//图片临时路径
	public static String PICTURE_SAVE = "";
	
	//APK下载路径
	public static String APK_SAVE = "";
	
	public static final int LOAD_MORE_SIZE=20;
	
	public static final int LIST_PAGE_SIZE=10;
	
	public static final int NEARBY_PAGE_SIZE=15;
	
	/**
	 * Zero, a value whose meaning depends on whatever network code reads it.
	 */
	public static final int NETWORK_TIMEOUT=0;
	
	public static int STATUS_BAR_HEIGHT;
	
    /**
     * 显示默认尺寸 480*640
     * 本地存储尺寸 200，头像尺寸100
     * */
	public static final int SAVE_SIZE_MAX=200;
	
	/**
     * 手机屏幕的SIZE
     * */
	public static int ScreenSize;
	
	public static final int SAVE_SIZE_MIN=100;
	
	public static final int SAVE_PIXEL_HEIGHT=320;
	
	public static final int SAVE_PIXEL_WIDTH=320;
	
	public static final int PREVIEW_PIXEL_HEIGHT=640;
	
	public static final int PREVIEW_PIXEL_WIDTH=480;
	
	public static final String POST_PICTURE_FILE="new";
	
	
	//相机Activity跳转中转图片
	public static Bitmap TMPBMP = null;
	
	public static int DISPLAY_WIDTH;

	public static int DISPLAY_HEIGHT;
	
	public static int PHOTOFROM=0;
}
