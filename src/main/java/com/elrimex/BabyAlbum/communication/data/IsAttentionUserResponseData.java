/*
 * Response holding attentUids as one string; this class neither splits nor parses it.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * @Description 查看是否关注用户的Response数据类
 *
 */
public class IsAttentionUserResponseData extends JSONResponseData {
	private String attentUids;

	public String getAttentUids() {
		return attentUids;
	}

	public void setAttentUids(String attentUids) {
		this.attentUids = attentUids;
	}

}
