/*
 * Sends a request object as a multipart HTTP POST and turns the JSON reply into the matching
 * response object. The main access overload checks connectivity, builds the URL from
 * Setting.REQUEST_URL and the request's API name, posts each non-null declared field, reads the
 * body, creates the response class named after the request class and fills it through JSONUtil.
 * Server messages and error notices appear as toasts through the base class's main-looper handler.
 * The typed and callback overloads all lead to access(IRequestData, boolean), and stop() raises
 * the shared flag and aborts the POST kept in mHttpPost.
 */
package com.elrimex.BabyAlbum.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.JSONUtil;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.data.IRequestData;
import com.elrimex.BabyAlbum.communication.data.IResponseData;
import com.elrimex.BabyAlbum.communication.data.JSONRequestData;
import com.elrimex.BabyAlbum.communication.data.JSONResponseData;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Field;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class JSONAccessor extends Accessor {

	// フィルターコード
	public final static long[] mFilterCode = { 0x1, 0x101008 };

	// リクエストハンドラ
	private HttpPost mHttpPost = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            　コンテキスト
	 */
	public JSONAccessor(Context context) {
		super(context);
	}

	@Override
	public IResponseData access(IRequestData requestData) {
		// Success messages stay hidden: with false, a response with code 1 shows no toast.
		return access(requestData, false);
	}
	
	/**
	 * The same call for a concrete request class, typed by the response the caller assigns it to.
	 */
	@SuppressWarnings("unchecked")
	public <T extends IResponseData> T access(JSONRequestData requestData) {
		// The cast is unchecked, so if T differs from the real response class, the
		// ClassCastException appears where the caller assigns the result.
		return (T) access((IRequestData) requestData, false);
	}

	@SuppressWarnings("unchecked")
	public <T extends IResponseData> T access(JSONRequestData requestData, boolean showSuccessMessage) {
		return (T) access((IRequestData) requestData, showSuccessMessage);
	}

	/**
	 * Receives on the main thread the response of a call made in the background (null when the
	 * call failed).
	 */
	public interface Callback<T extends IResponseData> {
		void onResponse(T response);
	}

	public <T extends IResponseData> void access(JSONRequestData requestData, Callback<T> callback) {
		access(requestData, false, callback);
	}

	/**
	 * The same call off the main thread, where Android refuses network access; its response goes
	 * to the callback on the main thread.
	 */
	public <T extends IResponseData> void access(final JSONRequestData requestData, final boolean showSuccessMessage,
			final Callback<T> callback) {
		// doInBackground runs the blocking call on a worker thread and onPostExecute hands its
		// result to the callback on the main thread; AsyncTask expects execute() to be called from
		// the main thread.
		new AsyncTask<Void, Void, T>() {
			@Override
			protected T doInBackground(Void... params) {
				return access(requestData, showSuccessMessage);
			}

			@Override
			protected void onPostExecute(T response) {
				callback.onResponse(response);
			}
		}.execute();
	}

	public IResponseData access(IRequestData requestData, boolean showSuccessMessage) {

		// JSONリクエストデータに変換
		JSONRequestData jsonRequestData = (JSONRequestData) requestData;
		// JSONレスポンスデータ
		JSONResponseData jsonResponseData = null;

		// Declared outside the try so the finally block can close whichever streams were opened.
		BufferedInputStream bis = null;
		ByteArrayOutputStream baos = null;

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

				// When neither mobile nor Wi-Fi is connected or connecting, this exception goes to
				// the catch block, which shows the network error toast.
				throw new SocketException();
			}
			// Cleared so that stop() never aborts a POST left over from an earlier call.
			mHttpPost = null;
			if(jsonRequestData.getRequestApi().length() > 0  ){
				// For example, an API name "upload" posts to Setting.REQUEST_URL + "/upload".
				mHttpPost = new HttpPost(Setting.REQUEST_URL + "/" + jsonRequestData.getRequestApi());
			}
			// ヘッダーを設定する。
			mHttpPost.addHeader("User-Agent",
					"CS_Android_Client/2.0 (Android 2.1; ja)");
			
			// リクエストデータの非nullフィールドを全てパートとして送信する。
			MultipartEntity reqEntity = new MultipartEntity();
			// sid is added by hand because getDeclaredFields below returns only the fields
			// declared on the concrete request class, not inherited ones.
			reqEntity.addPart("sid", new StringBody(jsonRequestData.getSid(), Charset.forName("UTF-8")));
			Field[] fields = jsonRequestData.getClass().getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				// Null fields are left out of the form. A field typed File becomes a file part,
				// and any other field becomes its String.valueOf text in UTF-8; for example, an
				// int field count = 3 gives a part "count" with the text "3".
				if(field.get(jsonRequestData)!= null){
					String fieldType = field.getType().getSimpleName();
					if("File".equals(fieldType))
						reqEntity.addPart(field.getName(), new FileBody((File)field.get(jsonRequestData)));
					else
						reqEntity.addPart(field.getName(), new StringBody(String.valueOf(field.get(jsonRequestData)), Charset.forName("UTF-8")));
				}
			}
			
			mHttpPost.setEntity(reqEntity);
			DefaultHttpClient client = new DefaultHttpClient();
			// A timeout of 0 means the client waits without limit for the connection and for data.
			client.getParams().setIntParameter("http.connection.timeout", 0);//连接超时
			client.getParams().setIntParameter("http.socket.timeout", 0);//请求超时
			HttpResponse res= client.execute(mHttpPost);
			// If stop() was called while execute was running, the reply is dropped.
			if (mStoped) {
				return null;
			}
			// Any status other than 200 is treated like a lost connection and gets the network
			// error toast.
			if (res.getStatusLine().getStatusCode() != 200) {
				throw new SocketException();
			}

			bis = new BufferedInputStream(res.getEntity().getContent());
			baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];

			int size;
			// Reading ends at the end of the stream or as soon as stop() is called; the mStoped
			// checks that follow keep a partial body from being parsed.
			while ((size = bis.read(buffer, 0, buffer.length)) != -1 && !mStoped) {
				baos.write(buffer, 0, size);
			}
			// toString() decodes the bytes with the platform default charset.
			String jsonString = baos.toString();

			long time1 = System.currentTimeMillis();
			Log.d("Fish", "start");

			// リクエストデータのクラス名から対応するレスポンスデータを生成する。
			jsonResponseData = (JSONResponseData) Class.forName(
					requestData.getClass().getName().replace("RequestData", "ResponseData"))
					.newInstance();

			// The response created just above is named after the request class: for example,
			// FooRequestData maps to FooResponseData in the same package, built through its no-arg
			// constructor; a missing class reaches the catch block as a system error.
			if (mStoped)
				return null;

			JSONObject jsonObj = new JSONObject(jsonString);
			JSONUtil.parseJSONObject(jsonObj, jsonResponseData);
			long time2 = System.currentTimeMillis();
			Log.d("Fish", "analyzejson" + (time2 - time1));
			if (mStoped)
				return null;
			

			// The toast is skipped only for a success (code 1) when success messages were not
			// asked for, and an empty message shows nothing. Posting through mHandler puts the
			// Toast on the main thread even when access runs on a worker.
			if(showSuccessMessage == false && jsonResponseData.getCode() ==1){//成功状态不提示
			}else{
				final String message = jsonResponseData.getMessage();
				if (message.length() > 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, message,Toast.LENGTH_SHORT).show();
						}
					});
				}
			}

			// フィルターコードに一致しない場合は自動停止
			if (Arrays.binarySearch(mFilterCode, jsonResponseData.getCode()) < 0) {
				// Codes not in mFilterCode end here with null. binarySearch needs mFilterCode
				// sorted ascending, as { 0x1, 0x101008 } is: code 1 is found at index 0 and the
				// response is returned, while any other code gives a negative index.
				return null;
			}

		} catch (final Exception e) {
			// a response that failed to arrive or to parse is no response
			jsonResponseData = null;
			final int messageResId;
			// InterruptedIOException also covers socket timeouts, so those and the
			// SocketExceptions thrown above give err_network; failures in parsing, reflection or
			// casting give err_system.
			if (e instanceof SocketException
					|| e instanceof InterruptedIOException) {
				messageResId = R.string.err_network;
			} else {
				messageResId = R.string.err_system;
			}
			mHandler.post(new Runnable(){

				@Override
				public void run() {				
					Toast.makeText(mContext, messageResId, Toast.LENGTH_SHORT).show();
				}
				
			});
			e.printStackTrace();

		} finally {
			// 入力ストリームが閉じていなかったら、閉じる。
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 出力ストリームが閉じていなかったら、閉じる。
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// mStoped is never reset in this class, so once stop() is called this accessor hands out
		// no more responses, and new requests need a new instance.
		return mStoped ? null : jsonResponseData;
	}

	/**
	 * 中止メソッド
	 * 
	 */
	@Override
	public void stop() {
		super.stop();
		// Aborting makes a POST that is blocked in execute or in a read end with an exception,
		// which the catch block in access handles.
		if (mHttpPost != null) {
			mHttpPost.abort();
		}
	}
}
