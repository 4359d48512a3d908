/*
 * Base for the network accessors: it holds the context, a main-looper handler for UI work posted
 * from worker threads, and a stop flag that stop() raises and subclasses poll inside access to
 * give up early.
 */
package com.elrimex.BabyAlbum.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elrimex.BabyAlbum.communication.data.IRequestData;
import com.elrimex.BabyAlbum.communication.data.IResponseData;

/**
 * 接続クラスの親クラス。
 * 
 */
public abstract class Accessor implements IAccessor{

	// 中止フラグ
	protected boolean mStoped = false;

	// ハンドラ
	protected Handler mHandler = null;

	// コンテキスト
	protected Context mContext = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            　コンテキスト
	 */
	public Accessor(Context context) {
		mContext = context;
		// Bound to the main looper so that posted runnables run on the UI thread, whatever thread
		// calls access.
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void stop() {
		mStoped = true;
	}


	/**
	 * アクセスメソッド
	 * 
	 * @param requestData
	 *            リクエストデータオブジェクト
	 * @return レスポンスデータオブジェクト
	 */
	@Override
	public abstract IResponseData access(IRequestData requestData);
}
