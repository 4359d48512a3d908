/*
 * Adds an existing account as a family-sharing user of the signed-in user, reusing the login
 * layout for the name and password fields. One listener dispatches by view id: the Add button
 * validates both fields, then AddTask logs in with them and, only if that gives a response, sends
 * the add-family request under mUserId. The register button opens AddFamilyUserRegisteActivity,
 * and any RESULT_OK coming back from it closes this screen with RESULT_OK too.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.elrimex.BabyAlbum.communication.data.LoginRequestData;
import com.elrimex.BabyAlbum.communication.data.LoginResponseData;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

/**
 * 添加家庭共享用户
 */
public class AddFamilyUserActivity extends BaseActivity {
	private Button registerBtn;
	private MyOnClickListener myOnClickListener;
	private EditText username;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		mTitleText.setText(R.string.accounts_add);
		mTitleRightButton.setText(R.string.add);
		mTitleLeftButton.setText(R.string.back);
		findViews();
		// INVISIBLE hides the register button but keeps its space in the layout.
		registerBtn.setVisibility(View.INVISIBLE);
		initClickListener();
		setClickListener();
	}

	private void findViews() {
		registerBtn = (Button) findViewById(R.id.btn_regist);
		username = (EditText) findViewById(R.id.login_account);
		password = (EditText) findViewById(R.id.login_password);
	}

	private void initClickListener() {
		myOnClickListener = new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				// Buttons are told apart by id, so each one must be registered with this listener
				// in setClickListener to do anything.
				switch (v.getId()) {
				case R.id.btn_regist:
					Intent intent = new Intent(AddFamilyUserActivity.this,
							AddFamilyUserRegisteActivity.class);
					startActivityForResult(intent, 0);
					break;
				case R.id.title_right_btn:
					if (validate()) {
						new AddTask().execute();
					}
					break;
				case R.id.title_left_btn:
					finish();
					break;
				default:
					break;
				}

			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child that returns RESULT_OK closes this screen with RESULT_OK as well, whatever the
		// request code; other results are ignored.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 验证用户名密码
	 */
	private boolean validate() {
		// The name is checked before the password; only the first missing field gets a toast and
		// the focus.
		boolean flag = false;
		if (username.getText().length() == 0) {
			Toast.makeText(AddFamilyUserActivity.this, R.string.err_account_miss,
					Toast.LENGTH_SHORT).show();
			username.requestFocus();
		} else if (password.getText().length() == 0) {
			Toast.makeText(AddFamilyUserActivity.this, R.string.err_password_miss,
					Toast.LENGTH_SHORT).show();
			password.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	private void setClickListener() {
		registerBtn.setOnClickListener(myOnClickListener);
		mTitleRightButton.setOnClickListener(myOnClickListener);
		mTitleLeftButton.setOnClickListener(myOnClickListener);
	}

	class AddTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(AddFamilyUserActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog
					.setMessage(getText(R.string.logining));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(AddFamilyUserActivity.this);
			LoginRequestData requestData = new LoginRequestData();
			requestData.setUsername(username.getText().toString());
			requestData.setPassword(password.getText().toString());
			// The login is made with the same registration flag the registration screen uses.
			requestData.setRegistflg(Constant.REGIST_FLAG_19LOU);
			LoginResponseData loginResponseData = (LoginResponseData) accessor
					.access(requestData);
			// 登录成功后再添加为家庭用户
			if (loginResponseData != null) {
				AddFamilyUserRequestData addFamilyUserRequestData = new AddFamilyUserRequestData();
				addFamilyUserRequestData.setUserid(mUserId);
				// The add request carries the entered credentials along with the current user's id
				// from BaseActivity.
				addFamilyUserRequestData.setPassword(password.getText()
						.toString());
				addFamilyUserRequestData.setUsername(username.getText()
						.toString());
				AddFamilyUserResponseData addFamilyUserResponseData = (AddFamilyUserResponseData) accessor
						.access(addFamilyUserRequestData);
				// As with login, only a null response counts as failure.
				if (addFamilyUserResponseData != null) {
					return true;
				}else{
					return false;
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Either way the dialog is dismissed; on failure the screen stays open with no
			// message.
			if (success) {
				mProgressDialog.dismiss();
				setResult(RESULT_OK);
				finish();
			} else {
				mProgressDialog.dismiss();
			}
		}
	}
}
