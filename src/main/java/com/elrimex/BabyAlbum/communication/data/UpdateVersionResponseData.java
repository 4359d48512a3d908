/*
 * Holds the version-check reply: a version string, an update message and an update URL, beside the
 * inherited code and message.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 版本更新的Response数据类
 *
 */
public class UpdateVersionResponseData extends JSONResponseData {
	private String version;
	private String updateMsg;
	private String updateUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateMsg() {
		return updateMsg;
	}

	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
}
