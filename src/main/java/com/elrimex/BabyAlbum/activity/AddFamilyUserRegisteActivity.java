/*
 * Registers a new account and then links it as a family user of the signed-in user. validate
 * checks, in order, name, password, matching confirmation and mail, and only the first failure is
 * shown as a toast. RegisteTask sends the registration request and, only if it returns a response,
 * an add-family request with the same name and password under mUserId. When both give a response
 * the screen ends with RESULT_OK, which AddFamilyUserActivity passes on by finishing too.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.AddFamilyUserRequestData;
import com.elrimex.BabyAlbum.communication.data.AddFamilyUserResponseData;
import com.elrimex.BabyAlbum.communication.data.RegisterRequestData;
import com.elrimex.BabyAlbum.communication.data.RegisterResponseData;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

/**
 * 注册页面
 */
public class AddFamilyUserRegisteActivity extends BaseActivity {
	private EditText edit_username;
	private EditText edit_password;
	private Button btn_registe;
	private EditText edit_password_confirm;
	private EditText edit_mail;
	private MyOnClickListener mOnClickListener;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.registe_layout);
		mTitleText.setText(R.string.registe);
		// Hidden because registering is started by the form's own button, and only the back button
		// is wired to the listener.
		mTitleRightButton.setVisibility(View.GONE);
		findViewById();
		initListener();
		setListener();
	}

	private void findViewById() {
		edit_username = (EditText) findViewById(R.id.user_name_edit);
		edit_password = (EditText) findViewById(R.id.password_register_edit);
		edit_password_confirm = (EditText) findViewById(R.id.password_confirm_edit);
		edit_mail = (EditText) findViewById(R.id.mail_address_edit);
		btn_registe = (Button) findViewById(R.id.registe_btn);

	}

	private void initListener() {
		mOnClickListener = new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				switch (v.getId()) {
				case R.id.registe_btn:
					if (validate()) {
						RegisteTask task = new RegisteTask();
						task.execute();
					}
					break;
				case R.id.title_left_btn:
					AddFamilyUserRegisteActivity.this.finish();
					break;
				default:
					break;
				}
			}
		};
	}

	private void setListener() {
		mTitleLeftButton.setOnClickListener(mOnClickListener);
		btn_registe.setOnClickListener(mOnClickListener);
	}

	/**
	 * The confirmation must match the password exactly, so a trailing space or a blank
	 * confirmation fails it.
	 */
	private boolean validate() {
		boolean flag = false;
		if (edit_username.getText().length() == 0) {
			Toast.makeText(AddFamilyUserRegisteActivity.this, R.string.err_account_miss,
					Toast.LENGTH_SHORT).show();
		} else if (edit_password.getText().length() == 0) {
			Toast.makeText(AddFamilyUserRegisteActivity.this, R.string.err_password_miss,
					Toast.LENGTH_SHORT).show();
		} else if (!edit_password_confirm.getText().toString()
				.equals(edit_password.getText().toString())) {
			Toast.makeText(AddFamilyUserRegisteActivity.this, R.string.err_password_different,
					Toast.LENGTH_SHORT).show();
		} else if (edit_mail.getText().length() == 0) {
			Toast.makeText(AddFamilyUserRegisteActivity.this, R.string.err_mail_miss,
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	private class RegisteTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(AddFamilyUserRegisteActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(AddFamilyUserRegisteActivity.this);
			RegisterRequestData requestData = new RegisterRequestData();
			requestData.setUsername(edit_username.getText().toString());
			requestData.setPassword(edit_password.getText().toString());
			requestData.setEmail(edit_mail.getText().toString());
			// The registration uses the same flag as the family-login request in
			// AddFamilyUserActivity.
			requestData.setRegistflg(Constant.REGIST_FLAG_19LOU);
			RegisterResponseData registerResponseData = (RegisterResponseData) accessor
					.access(requestData);
			// 注册成功后再添加为家庭用户
			if (registerResponseData != null) {
				AddFamilyUserRequestData addFamilyUserRequestData = new AddFamilyUserRequestData();
				addFamilyUserRequestData.setUserid(mUserId);
				addFamilyUserRequestData.setPassword(edit_password.getText()
						.toString());
				addFamilyUserRequestData.setUsername(edit_username.getText()
						.toString());
				AddFamilyUserResponseData addFamilyUserResponseData = (AddFamilyUserResponseData) accessor
						.access(addFamilyUserRequestData);
				// The result depends only on whether the add-family response is null.
				if (addFamilyUserResponseData != null) {
					return true;
				}else{
					return false;
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the dialog is dismissed and the form stays as typed, with no message.
			if (result) {
				setResult(RESULT_OK);
				finish();
			}
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
