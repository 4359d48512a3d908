/*
 * Base for JSON request objects: each subclass passes its API path, and the constructor derives a
 * request type from the subclass name. The session id is read from BaseActivity once, when the
 * object is created, so later changes to it do not reach an existing request.
 */
package com.elrimex.BabyAlbum.communication.data;

import com.elrimex.BabyAlbum.activity.BaseActivity;

/**
 * @Description Request数据Base类(JSON格式)
 *
 * 所有的Request数据类均需实现该接口以利于框架自动将数据转化为JSON格式并发送到联网服务器
 *
 */
public class JSONRequestData implements IRequestData{
	//请求API
	private String requestApi = "";

	//请求Type
	private String requestType = "";

	//登陆sid
	private String sid = BaseActivity.mSessionId;

	/**
	 * 默认构造函数
	 *
	 * JSON格式的Request数据json字段名称的规则为把RequestData类名去掉结部"RequestData"字符之后，将首字母转换为小写字母
	 *
	 */
	public JSONRequestData(String requestApi){
		//设置通信API名称
		this.requestApi = requestApi;

		//把类名去掉结部"RequestData"字符之后，将首字母转换为小写字母
		String className = this.getClass().getSimpleName().replace("RequestData", "");
		// Example: GetTodayNoticeRequestData becomes GetTodayNotice, then its leading G is
		// lowercased, giving getTodayNotice.
		this.requestType = className.replaceFirst(className.substring(0, 1), className.substring(0, 1).toLowerCase());
	}

	/**
	 * @return 请求API
	 */
	public String getRequestApi() {
		return requestApi;
	}

	/**
	 * @return 请求Type
	 */
	public String getRequestType() {
		return requestType;
	}

	/**
	 * @return 登陆sid
	 */
	public String getSid() {
		return sid;
	}
}
