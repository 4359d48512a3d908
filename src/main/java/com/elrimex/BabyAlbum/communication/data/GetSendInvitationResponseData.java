/*
 * Response holder with no fields of its own; all its state is inherited from JSONResponseData.
 */
package com.elrimex.BabyAlbum.communication.data;

/**
 * 发送邀请
 */
public class GetSendInvitationResponseData extends JSONResponseData {

	public GetSendInvitationResponseData() {
	}

}
