/*
 * Downloads a picture by URL into a local cache folder and returns its file path. ImageUtil
 * derives the cached name from the URL, and a file that already exists is returned at once without
 * using the network. Otherwise the bytes go to a .tmp file under Setting.PICTURE_TEMP and are
 * renamed to the cached name only after a complete download that was not stopped. Failures are
 * printed and give null, with no toast.
 */
package com.elrimex.BabyAlbum.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.ImageUtil;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.data.IRequestData;
import com.elrimex.BabyAlbum.communication.data.IResponseData;
import com.elrimex.BabyAlbum.communication.data.PictureRequestData;
import com.elrimex.BabyAlbum.communication.data.PictureResponseData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

public class PictureAccessor extends Accessor {

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            　コンテキスト
	 */
	public PictureAccessor(Context context) {
		super(context);
	}

	@Override
	public IResponseData access(IRequestData requestData) {

		// 画像リクエストデータに変換
		PictureRequestData pictureRequestData = (PictureRequestData) requestData;
		// 画像レスポンスデータ
		PictureResponseData pictureResponseData = null;

		// 画像の保存ファイル
		File pictureFile = new File(Setting.PICTURE_PATH,
				ImageUtil.getImageFullNameByUrl(pictureRequestData.getPictureUrl()));
		// mkdirs creates the cache and temp folders on first use, before anything is written into
		// them.
		pictureFile.getParentFile().mkdirs();

		// 保存一時ファイル
		File pictureTempFile = new File(Setting.PICTURE_TEMP,
				ImageUtil.getImageNameByUrl(pictureRequestData.getPictureUrl()) + ".tmp");
		pictureTempFile.getParentFile().mkdirs();
		
		// 画像ファイルが存在している場合
		if (pictureFile.exists()) {
			// A cache hit skips the connectivity check and the download, though the final return
			// still gives null if stop() was called.
			pictureResponseData = new PictureResponseData();
			pictureResponseData.setPictureFilePath(pictureFile.getPath());
		}
		// 画像ファイルが存在していない場合
		else {
			
			// HTTP接続
			URLConnection urlCon = null;
			// 入力ストリーム
			BufferedInputStream bis = null;
			// 出力ストリーム
			BufferedOutputStream bos = null;

			try {

				// ネットワーク接続を確認する。
				ConnectivityManager connectivityManager = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				// 移動体ネットワーク接続状況
				NetworkInfo.State mobileState = CommonUtil.getNetworkState(connectivityManager, ConnectivityManager.TYPE_MOBILE);

				// WiFiネットワーク接続状況
				NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
						ConnectivityManager.TYPE_WIFI).getState();

				// ネットワーク接続が存在していない場合
				if (!mobileState.equals(NetworkInfo.State.CONNECTED)
						&& !mobileState.equals(NetworkInfo.State.CONNECTING)
						&& !wifiState.equals(NetworkInfo.State.CONNECTED)
						&& !wifiState.equals(NetworkInfo.State.CONNECTING)) {

					// This is the same connectivity test as in JSONAccessor; the exception is
					// caught below, and the call returns null.
					throw new SocketException();
				}

				// The zero connect and read timeouts below mean the connection waits without
				// limit.
				URL url = new URL(pictureRequestData.getPictureUrl());

				// 接続初期化
				urlCon = url.openConnection();

				// タイムアウトを設定する。
				urlCon.setConnectTimeout(0);

				// 読込タイムアウトを設定する。
				urlCon.setReadTimeout(0);

				// 接続する。
				urlCon.connect();

				// 入力ストリームを取得する。
				bis = new BufferedInputStream(urlCon.getInputStream());

				// ファイルを生成する。
				pictureTempFile.createNewFile();

				// 出力ストリームを取得する。
				bos = new BufferedOutputStream(new FileOutputStream(
						pictureTempFile));

				// バッファ
				byte[] buffer = new byte[1024];
				// 読み込んだバイト数
				int size;
				// ファイルを保存する。
				while ((size = bis.read(buffer, 0, buffer.length)) != -1 && !mStoped) {
					bos.write(buffer, 0, size);
				}

				// The loop above ends at the end of the stream or when stop() is called. The
				// stream is closed here and bos set to null so the finally block does not close it
				// a second time.
				bos.flush();
				bos.close();
				bos=null;

				// 中断された場合何もしない
				if (mStoped)
					return null;

				// ファイル名変更
				pictureTempFile.renameTo(pictureFile);

				// Writing to the temp file and renaming it afterwards keeps a partial file from
				// ever carrying the cached name, so the existence check above finds only finished
				// pictures; a stopped download leaves its .tmp file behind.
				pictureResponseData = new PictureResponseData();
				pictureResponseData.setPictureFilePath(pictureFile.getPath());

			} catch (Exception e) {

				// Any failure, such as a malformed URL or an I/O error, leaves pictureResponseData
				// null.
				e.printStackTrace();
			} finally {
				// 出力ストリームが閉じていなかったら、閉じる。
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 入力ストリームが閉じていなかったら、閉じる。
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// A stop() that arrives after the download has finished still turns the result into null.
		return mStoped ? null : pictureResponseData;
	}
}
