/*
 * Offers two ways to log in: username and password through LoginTask, and QQ authorization through
 * TAuthView, whose result comes back as a broadcast to mAuthReceiver. The password path checks the
 * cached login row, asks the server when online or when nothing is cached, and otherwise builds
 * the response from the cached row. Either path writes the row to the database, fills the app
 * settings and the inherited session fields, and then opens PerfectBabyInfoActivity or
 * MenuActivity. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrimex.BabyAlbum.BabyAlbumApplication;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.LoginByQQRequestData;
import com.elrimex.BabyAlbum.communication.data.LoginByQQResponseData;
import com.elrimex.BabyAlbum.communication.data.LoginRequestData;
import com.elrimex.BabyAlbum.communication.data.LoginResponseData;
import com.elrimex.BabyAlbum.database.entity.LoginInfoEntity;
import com.elrimex.BabyAlbum.view.MyOnClickListener;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.tencent.tauth.http.Callback;

import java.util.List;

public class LoginActivity extends BaseActivity {
	
	private EditText mAccountText;
	private EditText mPasswordText;
	private Button mRegistButton;
	private Button loginButton;
	private RelativeLayout qq;
	
	/**
	 * App id passed to the QQ user-info request in mAuthReceiver.
	 */
	public String mAppid = BabyAlbumApplication.QQ_APP_ID;
	/**
	 * Set by the user-info callback and read when the QQ login request is built, so they hold
	 * whatever that callback has stored by then, null before it.
	 */
	private String avatar;
	private String nickname;

	private MyOnClickListener mOnClickListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.login_layout);
		mTitleText.setText(R.string.login);
		mTitleLeftButton.setVisibility(View.GONE);
		mTitleRightButton.setVisibility(View.GONE);
		
		findViews();
		initListener();
		// Must follow initListener, since setListener hands the buttons the mOnClickListener field
		// that initListener creates.
		setListener();
		// Registration here pairs with the unregisterReceiver call in onDestroy.
		registerIntentReceiver();
		
	}
	private void setListener()
	{
		loginButton.setOnClickListener(mOnClickListener);
		mRegistButton.setOnClickListener(mOnClickListener);
		qq.setOnClickListener(mOnClickListener);
	}
	private void initListener()
	{
		mOnClickListener = new MyOnClickListener() {
			
			@Override
			public void doOnClick(View view) {
				switch (view.getId()) {
				case R.id.btn_login:
					// The task starts only when validate finds both fields non-empty.
					if(validate()) {
				    	new LoginTask().execute();
				    }
					break;
				case R.id.btn_regist:
					Intent it = new Intent(LoginActivity.this, RegisteActivity.class);
					LoginActivity.this.startActivity(it);
					break;
				case R.id.qq_login_layout:
					Intent serverIntent = new Intent();
					// Starts the authorization view; its result arrives later through the
					// com.tencent.auth.BROWSER broadcast rather than as an activity result.
					serverIntent.setClass(LoginActivity.this, TAuthView.class);
					serverIntent.putExtra("client_id", BabyAlbumApplication.QQ_APP_ID);
					serverIntent.putExtra("target", "_self");
					serverIntent.putExtra("scope",BabyAlbumApplication.QQ_SCOPE);
					LoginActivity.this.startActivity(serverIntent);
					break;
				default:
					break;
				}
			}
		};
		
	}
	
    private void findViews() {
    	mAccountText = (EditText)findViewById(R.id.login_account);
    	mPasswordText = (EditText)findViewById(R.id.login_password);
    	mRegistButton = (Button)findViewById(R.id.btn_regist);
    	qq = (RelativeLayout)findViewById(R.id.qq_login_layout);
    	loginButton = (Button)findViewById(R.id.btn_login);
    }
	
	// tool methods
    private boolean validate() {
    	// Checks the account first, then the password, focusing the first empty field; it returns
    	// true only when both have at least one character.
    	if(mAccountText.getText().length() == 0) {
    		Toast.makeText(this, R.string.err_account_miss, Toast.LENGTH_SHORT).show();
    		mAccountText.requestFocus();
    	} else if(mPasswordText.getText().length() == 0) {
    		Toast.makeText(this, R.string.err_password_miss, Toast.LENGTH_SHORT).show();
    		mPasswordText.requestFocus();
    	} else {
    		return true;
    	}
    	return false;
    }
    
	/**
	 * Runs the password login off the UI thread and hands the response, or null on failure, to
	 * onPostExecute.
	 */
	private class LoginTask extends AsyncTask<Void, Void, LoginResponseData> {
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(LoginActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.logining));
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		
	    @Override
	    protected LoginResponseData doInBackground(Void... params) {
	    	LoginInfoEntity loginInfoEntity = null;
	    	// The cached row is keyed on the typed account and password; the first match is used,
	    	// and none leaves the entity null.
	    	List<LoginInfoEntity> loginInfoList = mApplication.mDatabaseHelper.select(R.string.select_login_info, new String[] { mAccountText.getText().toString(), mPasswordText.getText().toString() });
    		if(loginInfoList.size() > 0) {
    			loginInfoEntity = loginInfoList.get(0);
    		}
    		LoginResponseData loginResponseData = null;
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo.State mobile = CommonUtil.getNetworkState(cm, ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			// Same rule as the splash screen: any network connected or connecting, or no cached
			// row, sends the request to the server; offline with a cached row takes the else
			// branch.
			if ((mobile.equals(NetworkInfo.State.CONNECTED) || mobile.equals(NetworkInfo.State.CONNECTING) || wifi.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTING)) || loginInfoEntity == null) {
		    	LoginRequestData loginRequestData = new LoginRequestData();
		    	loginRequestData.setUsername(mAccountText.getText().toString());
		    	loginRequestData.setPassword(mPasswordText.getText().toString());
		    	loginRequestData.setRegistflg(1);
		    	
		    	JSONAccessor jsonAccessor = new JSONAccessor(LoginActivity.this);
		    	loginResponseData = jsonAccessor.access(loginRequestData);
		    	if(loginResponseData != null) {
		    		boolean insert = false;
		    		if(loginInfoEntity == null) {
		    			loginInfoEntity = new LoginInfoEntity();
		    			insert = true;
		    		}
		    		loginInfoEntity.setAvater(loginResponseData.getPhoto());
		    		loginInfoEntity.setEncrypt(loginResponseData.isAlbumEncryption() ? "YES" : "NO");
		    		loginInfoEntity.setMail(loginResponseData.getEmail());
		    		loginInfoEntity.setPassword(mPasswordText.getText().toString());
		    		loginInfoEntity.setUserid(loginResponseData.getUserid());
		    		loginInfoEntity.setSid(loginResponseData.getSid());
		    		loginInfoEntity.setUsername(mAccountText.getText().toString());
		    		loginInfoEntity.setMobile(loginResponseData.getMobile());
		    		loginInfoEntity.setStatus(loginResponseData.getStatus());
		    		// The baby id comes straight from the login response; no separate baby-info
		    		// request is made here.
		    		loginInfoEntity.setBabyid(loginResponseData.getBabyid());
		    		if(insert) {
		    			mApplication.mDatabaseHelper.insert(loginInfoEntity);
		    		} else {
		    			mApplication.mDatabaseHelper.update(loginInfoEntity);
		    		}
		    	}
	    	} else {
	    		// offline: build the response from the locally stored login info
	    		loginResponseData = new LoginResponseData();
	    		// Stored "YES", in any case, maps back to album encryption true; firstLogin is
	    		// forced false so the offline path always opens the menu.
	    		loginResponseData.setAlbumEncryption("YES".equalsIgnoreCase(loginInfoEntity.getEncrypt()));
	    		loginResponseData.setEmail(loginInfoEntity.getMail());
	    		loginResponseData.setFirstLogin(false);
	    		loginResponseData.setSid(loginInfoEntity.getSid());
	    		loginResponseData.setPhoto(loginInfoEntity.getAvater());
	    		loginResponseData.setUserid(loginInfoEntity.getUserid());
	    		loginResponseData.setMobile(loginInfoEntity.getMobile());
	    		loginResponseData.setStatus(loginInfoEntity.getStatus());
	    	}
	    	//设置缓存
	    	if(loginInfoEntity != null) {
	    		// The entity is null only when the server returned nothing and no row was cached;
	    		// then nothing is cached and null is returned.
	    		mApplication.mAppSetting.setLoginInfo(loginInfoEntity.getUsername(), loginInfoEntity.getPassword());
	    		mSessionId = loginInfoEntity.getSid();
	    		mUserId = loginInfoEntity.getUserid();
	    		mBabyId = loginInfoEntity.getBabyid();
	    		mApplication.mAppSetting.setAlbumIsPublic(!"YES".equalsIgnoreCase(loginInfoEntity.getEncrypt()));
	    		mApplication.mAppSetting.setPhotoQuality(loginInfoEntity.getQuality());
	    		mApplication.mAppSetting.setAvater(loginInfoEntity.getAvater());
	    		mApplication.mAppSetting.setMail(loginInfoEntity.getMail());
	    		mApplication.mAppSetting.setMobile(loginInfoEntity.getMobile());
	    		mApplication.mAppSetting.setStatus(loginInfoEntity.getStatus());
	    	}
	    	return loginResponseData;
	    }
	    
	    @Override
	    protected void onPostExecute(LoginResponseData result) {
	    	// On a null result the user stays on this screen; the dialog is dismissed in both
	    	// cases.
	    	if(result != null) {
	    		// A first login opens PerfectBabyInfoActivity without SELECT_MENU; otherwise
	    		// MenuActivity opens with SELECT_MENU 0.
	    		Intent intent = new Intent(LoginActivity.this, result.isFirstLogin() ? PerfectBabyInfoActivity.class : MenuActivity.class);
		    	if(!result.isFirstLogin()) {
		    		intent.putExtra(Constant.SELECT_MENU, 0);
		    	}
		    	startActivity(intent);
		    	finish();
	    	}
	    	mProgressDialog.dismiss();
	    	mProgressDialog = null;
	    }
	 }
	
	/**
	 * Handles the authorization result broadcast: with a token it requests the open id and user
	 * info, and with an error it shows a toast.
	 */
	private BroadcastReceiver mAuthReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			final String access_token = bundle.getString("access_token");
			final String error_ret = bundle.getString("error"); //返回码
			final String error_des = bundle.getString("error_description");//返回信息

			if (access_token != null) {
				
				Callback mCallback = new Callback() {

					@Override
					public void onSuccess(Object arg0) {
						

						// The callback runs off the main thread, and ProgressDialog.show needs a
						// Looper on the calling thread, so one is prepared first.
						Looper.prepare();
						
						OpenId openId = (OpenId) arg0;
						mApplication.mOpenId = openId.getOpenId(); 
						ProgressDialog proDialog = ProgressDialog.show(LoginActivity.this, getText(R.string.app_name),getText(R.string.dialog_logining));
						
						LoginByQQRequestData loginByQQRequestData = new LoginByQQRequestData();
						loginByQQRequestData.setOpenid(mApplication.mOpenId);
						loginByQQRequestData.setAccessToken(access_token);
						loginByQQRequestData.setAvatar(avatar);
						loginByQQRequestData.setQqnickname(nickname);
			    		JSONAccessor jsonAccessor = new JSONAccessor(LoginActivity.this);
			    		LoginByQQResponseData loginByQQResponseData = jsonAccessor.access(loginByQQRequestData);
			
						if (loginByQQResponseData != null) {
							
							// Only code 1 counts as success; any other code saves nothing and
							// leaves the user on this screen after the dialog closes.
							if (loginByQQResponseData.getCode() == 1L) {
								// The session id is stored in place of the password, both in the
								// settings and in the row, so the row is later found by username
								// plus sid.
								mApplication.mAppSetting.setLoginInfo(loginByQQResponseData.getUsername(), loginByQQResponseData.getSid());
								mSessionId = loginByQQResponseData.getSid();
								mUserId = loginByQQResponseData.getUserid();
								mApplication.mAppSetting.setAlbumIsPublic(!"YES".equalsIgnoreCase(loginByQQResponseData.getAlbumEncryption()));
								mApplication.mAppSetting.setAvater(loginByQQResponseData.getPhoto());
								mApplication.mAppSetting.setMail(loginByQQResponseData.getEmail());
								String firstLogin = loginByQQResponseData.getFirstLogin();
								
								LoginInfoEntity loginInfoEntity = new LoginInfoEntity();
								boolean insert = true;
						    	List<LoginInfoEntity> loginInfoList = mApplication.mDatabaseHelper.select(R.string.select_login_info, new String[] { loginByQQResponseData.getUsername(), loginByQQResponseData.getSid() });
					    		if(loginInfoList.size() > 0) {
					    			insert = false;
					    			loginInfoEntity = loginInfoList.get(0);
					    		}
					    		loginInfoEntity.setAvater(loginByQQResponseData.getPhoto());
					    		loginInfoEntity.setEncrypt("YES".equalsIgnoreCase(loginByQQResponseData.getAlbumEncryption()) ? "YES" : "NO");
					    		loginInfoEntity.setMail(loginByQQResponseData.getEmail());
					    		loginInfoEntity.setPassword(loginByQQResponseData.getSid());
					    		loginInfoEntity.setUserid(loginByQQResponseData.getUserid());
					    		loginInfoEntity.setSid(loginByQQResponseData.getSid());
					    		loginInfoEntity.setUsername(loginByQQResponseData.getUsername());
					    		// The mobile number is cleared and the status is fixed at 1 for QQ
					    		// logins.
					    		loginInfoEntity.setMobile("");
					    		mApplication.mAppSetting.setMobile(loginInfoEntity.getMobile());
					    		loginInfoEntity.setStatus(1);
						    		if(insert) {
						    			mApplication.mDatabaseHelper.insert(loginInfoEntity);
						    		} else {
						    			mApplication.mDatabaseHelper.update(loginInfoEntity);
						    		}	
						    	// The first-login flag arrives as a string and is treated as true
						    	// only when it equals "true" exactly.
						    	if ("true".equals(firstLogin)) {
						    		Intent intent2 = new Intent(LoginActivity.this, PerfectBabyInfoActivity.class);
							    	intent2.putExtra(Constant.SELECT_MENU, 0);
							    	startActivity(intent2);
						    	} else {
						    		// mBabyId is set only on the returning-user path; the
						    		// first-login path leaves it unchanged.
						    		mBabyId = loginByQQResponseData.getBabyid();
						    		Intent in = new Intent(LoginActivity.this, MenuActivity.class);
								    startActivity(in);
						    	}
						    	finish();
							}
						}
						
						proDialog.dismiss();
						// the loop handles what is queued, then ends, so the callback's thread ends too
						Looper.myLooper().quitSafely();
						Looper.loop();
					}

					@Override
					public void onFail(int arg0, String arg1) {
					}
					
				};
				// The open id request starts first; userInfo below is passed mApplication.mOpenId
				// as it stands when that line runs.
				TencentOpenAPI.openid(access_token, mCallback);//获取openId值
				TencentOpenAPI.userInfo(access_token, mAppid,mApplication.mOpenId,new Callback(){

					@Override
					public void onSuccess(Object obj) {
						avatar = ((UserInfo) obj).getIcon_100();
						nickname = ((UserInfo) obj).getNickName();
					}

					@Override
					public void onFail(int i, String s) {
					}});
				
			}
			// The error is checked after the token branch, and its toast shows the returned error
			// code and description.
			if (error_ret != null) {
				Toast.makeText(context, "获取access token失败\n"
						+ "错误码: " + error_ret + "\n"
						+ "错误信息: " + error_des, Toast.LENGTH_SHORT).show();
				return;
			}
		}

	};
	private void registerIntentReceiver() {
		IntentFilter authFilter = new IntentFilter();
		// This action must match the broadcast sent by the authorization view, or mAuthReceiver
		// never fires.
		authFilter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(mAuthReceiver, authFilter);// 授权

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, so it does not outlive the activity.
		unregisterReceiver(mAuthReceiver);
	}
	
}
