/*
 * Request data that only sets its endpoint path, "/advise/UpdateMybabyVersion", in the
 * JSONRequestData base and adds no fields.
 */
package com.elrimex.BabyAlbum.communication.data;

public class UpdateVersionRequestData extends JSONRequestData{
	public UpdateVersionRequestData(String type) {
		super("/advise/UpdateMybabyVersion") ;
	}
}
