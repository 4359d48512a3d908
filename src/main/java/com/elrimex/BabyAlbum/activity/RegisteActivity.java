/*
 * Registers a new account and then logs in with it. validate checks the form on the main thread
 * and reports only the first problem. If the form passes, RegisteTask sends the register request
 * and then the login request in the background, behind a progress dialog that cannot be cancelled.
 * On success it saves the login details in the database and the app settings, sets the shared
 * session and user ids, and opens the baby info screen. A failure in either request only closes
 * the dialog and leaves the form as it was.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.LoginRequestData;
import com.elrimex.BabyAlbum.communication.data.LoginResponseData;
import com.elrimex.BabyAlbum.communication.data.RegisterRequestData;
import com.elrimex.BabyAlbum.database.entity.LoginInfoEntity;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

/**
 * 注册新帐号：注册成功后以该帐号登录，进入宝宝资料的填写
 */
public class RegisteActivity extends BaseActivity {
	private EditText edit_username;
	private EditText edit_password;
	private EditText edit_password_confirm;
	private EditText edit_mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registe_layout);
		mTitleText.setText(R.string.registe);
		mTitleRightButton.setVisibility(View.GONE);
		edit_username = (EditText) findViewById(R.id.user_name_edit);
		edit_password = (EditText) findViewById(R.id.password_register_edit);
		edit_password_confirm = (EditText) findViewById(R.id.password_confirm_edit);
		edit_mail = (EditText) findViewById(R.id.mail_address_edit);
		// One listener serves both the title back button and the register button, which are told
		// apart by view id.
		MyOnClickListener listener = new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				if (v.getId() == R.id.title_left_btn) {
					finish();
				} else if (validate()) {
					new RegisteTask().execute();
				}
			}
		};
		mTitleLeftButton.setOnClickListener(listener);
		findViewById(R.id.registe_btn).setOnClickListener(listener);
	}

	/**
	 * 依次检查帐号、密码、确认密码、邮箱，只提示第一个错误
	 */
	private boolean validate() {
		// 0 means no error; any error is one of the string resource ids below, and it is shown as
		// a short toast.
		int error = 0;
		if (edit_username.getText().length() == 0) {
			error = R.string.err_account_miss;
		} else if (edit_password.getText().length() == 0) {
			error = R.string.err_password_miss;
		} else if (!edit_password_confirm.getText().toString().equals(edit_password.getText().toString())) {
			error = R.string.err_password_different;
		} else if (edit_mail.getText().length() == 0) {
			error = R.string.err_mail_miss;
		}
		if (error != 0) {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		}
		return error == 0;
	}

	private class RegisteTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;
		/**
		 * Read when the task is constructed on the main thread, before execute, so these values
		 * are fixed when the background work starts.
		 */
		private final String username = edit_username.getText().toString();
		private final String password = edit_password.getText().toString();

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(RegisteActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(RegisteActivity.this);
			RegisterRequestData registerRequestData = new RegisterRequestData();
			registerRequestData.setUsername(username);
			registerRequestData.setPassword(password);
			registerRequestData.setEmail(edit_mail.getText().toString());
			registerRequestData.setRegistflg(1);
			// A null response counts as a failed registration, and no login is attempted.
			if (accessor.access(registerRequestData) == null) {
				return false;
			}
			// 注册成功后登录，并保存登录信息
			LoginRequestData loginRequestData = new LoginRequestData();
			loginRequestData.setUsername(username);
			loginRequestData.setPassword(password);
			loginRequestData.setRegistflg(1);
			LoginResponseData login = accessor.access(loginRequestData);
			if (login == null) {
				return false;
			}
			LoginInfoEntity loginInfoEntity = new LoginInfoEntity();
			loginInfoEntity.setUserid(login.getUserid());
			loginInfoEntity.setUsername(username);
			loginInfoEntity.setPassword(password);
			loginInfoEntity.setSid(login.getSid());
			loginInfoEntity.setAvater(login.getPhoto());
			loginInfoEntity.setMail(login.getEmail());
			loginInfoEntity.setMobile(login.getMobile());
			loginInfoEntity.setStatus(login.getStatus());
			// Saved in the database as the text YES or NO. The settings store the opposite flag:
			// the album is public when encryption is off.
			loginInfoEntity.setEncrypt(login.isAlbumEncryption() ? "YES" : "NO");
			mApplication.mDatabaseHelper.insert(loginInfoEntity);
			mApplication.mAppSetting.setLoginInfo(username, password);
			mApplication.mAppSetting.setAlbumIsPublic(!login.isAlbumEncryption());
			mApplication.mAppSetting.setAvater(login.getPhoto());
			mApplication.mAppSetting.setMail(login.getEmail());
			mApplication.mAppSetting.setMobile(login.getMobile());
			mApplication.mAppSetting.setStatus(login.getStatus());
			// These become the shared ids that later screens read, and mBabyId is reset to null
			// for the new account.
			mSessionId = login.getSid();
			mUserId = login.getUserid();
			mBabyId = null;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			// Only success moves on. On failure the dialog is dismissed and the screen stays open
			// for another try.
			if (result) {
				startActivity(new Intent(RegisteActivity.this, PerfectBabyInfoActivity.class));
				finish();
			}
		}
	}
}
