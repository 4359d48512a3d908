/*
 * Base for reply objects, so each response subclass inherits the result code and server message
 * kept here.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description Response数据Base类(JSON格式)
 *
 * 所有的JSON Response数据类均继承该类，code与message由JSONUtil按字段名填入
 *
 */
public class JSONResponseData implements IResponseData {
	// 结果代码(1:成功)
	private long code;

	// 服务器消息
	private String message = "";

	/**
	 * A fresh object has code 0, not the success value 1, and an empty message rather than null.
	 */
	public JSONResponseData() {
	}

	public long getCode() {
		return code;
	}

	public void setCode(long code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
