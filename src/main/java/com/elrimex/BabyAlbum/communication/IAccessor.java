/*
 * Contract shared by the accessors: access turns a request object into a response object, and stop
 * asks an access in progress to give up.
 */
package com.elrimex.BabyAlbum.communication;

import com.elrimex.BabyAlbum.communication.data.IRequestData;
import com.elrimex.BabyAlbum.communication.data.IResponseData;

public interface IAccessor {
	/**
	 * 中止メソッド
	 * 
	 */
	public abstract void stop();

	/**
	 * アクセスメソッド
	 * 
	 * @param requestData
	 *            リクエストデータオブジェクト
	 * @return レスポンスデータオブジェクト
	 */
	public abstract IResponseData access(IRequestData requestData);
}
