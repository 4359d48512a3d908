/*
 * Acts as the splash screen: it shows a toast naming the active network, then after one second
 * tries to restore the saved login on a timer thread. That thread looks up the cached login row
 * for the stored username and password. It refreshes the row from the server when a network is up
 * or no row exists, then copies the row into the app settings and the session fields inherited
 * from BaseActivity. It finally opens the menu, the guide on first launch, or the login screen.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoResponseData;
import com.elrimex.BabyAlbum.communication.data.LoginRequestData;
import com.elrimex.BabyAlbum.communication.data.LoginResponseData;
import com.elrimex.BabyAlbum.database.entity.LoginInfoEntity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.loading_layout, BaseActivity.TitleStyle.None);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = CommonUtil.getNetworkState(cm, ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		// Mobile is checked first, so when both mobile and Wi-Fi are up only the mobile toast is
		// shown.
		if ((mobile.equals(NetworkInfo.State.CONNECTED) || mobile.equals(NetworkInfo.State.CONNECTING))) {
			Toast.makeText(this, R.string.mobi_state, Toast.LENGTH_SHORT).show();
		}else if (wifi.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTING)){
			Toast.makeText(this, R.string.wift_state, Toast.LENGTH_SHORT).show();
		}
		
		Timer timer = new Timer();
		// One-shot timer: LoadTask runs once, 1000 ms later, on the Timer's own background thread,
		// which is why it can make blocking network and database calls.
		timer.schedule(new LoadTask(), 1000);
	}

	private class LoadTask extends TimerTask {
		
		@Override
		public void run() {
			String username = mApplication.mAppSetting.getUsername();
			String password = mApplication.mAppSetting.getPassword();
			Boolean isLogin = false;
			
			// With no stored username nothing is looked up and isLogin stays false, so control
			// falls through to the guide or login screen.
			if(username != null && username.length() > 0) {
				LoginInfoEntity loginInfoEntity = null;
				
				// The cached row is matched on username and password; only the first match is
				// used, and an empty list leaves loginInfoEntity null.
				List<LoginInfoEntity> loginInfoList = mApplication.mDatabaseHelper.select(R.string.select_login_info, new String[] { username, password });
				
	    		if(loginInfoList.size() > 0) {
	    			loginInfoEntity = loginInfoList.get(0);
	    		}
	    		
				ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo.State mobile = CommonUtil.getNetworkState(cm, ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

				// Goes to the server when any network is connected or connecting, or when there is
				// no cached row; e.g. both networks DISCONNECTED with a cached row skips the
				// request and the cached row is used unchanged.
				if ((mobile.equals(NetworkInfo.State.CONNECTED) || mobile.equals(NetworkInfo.State.CONNECTING) || wifi.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTING)) || loginInfoEntity == null) {
					LoginRequestData loginRequestData = new LoginRequestData();
					loginRequestData.setUsername(username);
					loginRequestData.setPassword(password);
					loginRequestData.setRegistflg(1);
					
		    		JSONAccessor jsonAccessor = new JSONAccessor(LoadingActivity.this);
		    		LoginResponseData loginResponseData = jsonAccessor.access(loginRequestData);
		    		// A null response leaves loginInfoEntity as the cached row, or null if there
		    		// was none, which keeps isLogin false.
		    		if(loginResponseData != null) {
		    			GetBabyInfoRequestData getBabyInfoRequestData = new GetBabyInfoRequestData();
		    			getBabyInfoRequestData.setUserid(loginResponseData.getUserid());
		    			GetBabyInfoResponseData getBabyInfoResponseData = jsonAccessor.access(getBabyInfoRequestData);
		    			
		    			boolean insert = false;
		    			// A new row is inserted only when nothing was cached; otherwise the same
		    			// row object is overwritten and updated.
		    			if(loginInfoEntity == null) {
		    				loginInfoEntity = new LoginInfoEntity();
		    				insert = true;
		    			}
		    			loginInfoEntity.setAvater(loginResponseData.getPhoto());
		    			loginInfoEntity.setEncrypt(loginResponseData.isAlbumEncryption() ? "YES" : "NO");
		    			loginInfoEntity.setMail(loginResponseData.getEmail());
		    			loginInfoEntity.setPassword(password);
		    			loginInfoEntity.setUserid(loginResponseData.getUserid());
		    			loginInfoEntity.setSid(loginResponseData.getSid());
		    			loginInfoEntity.setUsername(username);
		    			loginInfoEntity.setMobile(loginResponseData.getMobile());
		    			loginInfoEntity.setStatus(loginResponseData.getStatus());
		    			// The baby id is only replaced when the baby-info request returns data, so
		    			// an existing row keeps its previous baby id otherwise.
		    			if(getBabyInfoResponseData != null) {
		    				loginInfoEntity.setBabyid(getBabyInfoResponseData.getBabyinfo().getBabyid());
		    			}
		    			if(insert) {
		    				mApplication.mDatabaseHelper.insert(loginInfoEntity);
		    			} else {
		    				mApplication.mDatabaseHelper.update(loginInfoEntity);
		    			}
		    		}
		    	}
				
				//设置缓存
				if(loginInfoEntity != null) {
		    		mApplication.mAppSetting.setLoginInfo(loginInfoEntity.getUsername(), loginInfoEntity.getPassword());
		    		mSessionId = loginInfoEntity.getSid();
		    		mUserId = loginInfoEntity.getUserid();
		    		mBabyId = loginInfoEntity.getBabyid();
		    		// A stored encrypt value of "YES", in any case, makes the album non-public;
		    		// any other value, including null, makes it public.
		    		mApplication.mAppSetting.setAlbumIsPublic(!"YES".equalsIgnoreCase(loginInfoEntity.getEncrypt()));
		    		// Photo quality is never set from the server here, so it comes only from what
		    		// the row already held.
		    		mApplication.mAppSetting.setPhotoQuality(loginInfoEntity.getQuality());
		    		mApplication.mAppSetting.setAvater(loginInfoEntity.getAvater());
		    		mApplication.mAppSetting.setMail(loginInfoEntity.getMail());
		    		mApplication.mAppSetting.setMobile(loginInfoEntity.getMobile());
		    		mApplication.mAppSetting.setStatus(loginInfoEntity.getStatus());
		    		
		    		isLogin = true;
		    	}
	    	}
		
	    	Intent intent = new Intent();
	    	if(isLogin) {
	    		intent.setClass(LoadingActivity.this, MenuActivity.class);
	    	} else {
	    		if(mApplication.mAppSetting.isFirstLogin()) {	//第一次进入
	    			intent.setClass(LoadingActivity.this, GuideActivity.class);
	    			// The flag is cleared so the guide opens only on the first launch without a
	    			// saved login.
	    			mApplication.mAppSetting.setFirstLogin(false);
	    		} else {
	    			intent.setClass(LoadingActivity.this, LoginActivity.class);
	    		}
	    	}
	    	intent.putExtra(Constant.SELECT_MENU, 0);
	    	startActivity(intent);
	    	// Finishing removes the splash from the back stack so Back from the next screen does
	    	// not return here.
	    	finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		switch (kCode) {
		// The back key returns false without reaching the base class handler, so the default back
		// handling does not run during the delay.
		case KeyEvent.KEYCODE_BACK:
			return false;
		default:
			return super.onKeyDown(kCode, kEvent);
		}
	}
	
}
