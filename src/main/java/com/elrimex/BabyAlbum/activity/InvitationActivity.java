/*
 * Shows the invite-family screen with two entries. The contact entry runs the isBuinding task,
 * which asks the server for the user's phone binding status. It opens InviteFromContactActivity
 * when the status is 2 (verified) and BindingIndexActivity with the number and status otherwise.
 * The other entry opens InviteFrom19Activity directly. The moveto field holds whichever Intent was
 * started last.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.GetUserMobileBindRequestData;
import com.elrimex.BabyAlbum.communication.data.GetUserMobileBindResponseData;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

/**
 * 这是《邀请家人》的界面类
 * 
 */
public class InvitationActivity extends BaseActivity {
	// 按钮
	private RelativeLayout invite_from_contact, invite_from_19;
	// 界面跳转
	private Intent moveto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_layout);

		mTitleText.setText(getResources().getString(R.string.invite_friends));
		mTitleRightButton.setVisibility(View.INVISIBLE);

		findViewById();
		setOnClickListener();
	}

	private void findViewById() {
		invite_from_contact = (RelativeLayout) findViewById(R.id.invite_from_contact_layout);
		invite_from_19 = (RelativeLayout) findViewById(R.id.invite_from_19_layout);
	}

	private void setOnClickListener() {
		// 顶部左侧按钮，按下关闭页面
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 《从通讯录中邀请亲朋好友》布局，按下后跳转界面
		invite_from_contact.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				// A new task is created per click because an AsyncTask instance can execute only
				// once.
				new isBuinding().execute();
			}
		});

		// 《圈外邀请亲朋好友》布局，按下后跳转界面
		invite_from_19.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				moveto = new Intent(InvitationActivity.this,
						InviteFrom19Activity.class);
				startActivity(moveto);
			}
		});
	}

	// 是否绑定号码
	class isBuinding extends AsyncTask<Void, Void, Boolean> {
		// 获取手机绑定查询请求参数
		private GetUserMobileBindRequestData getUserMobileBindRequestData;
		// 获取手机绑定查询服务端响应
		private GetUserMobileBindResponseData getUserMobileBindResponseData;

		/**
		 * Owned by this task: shown before the request and dismissed in onPostExecute whatever the
		 * result.
		 */
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(InvitationActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading_wait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			getUserMobileBindRequestData = new GetUserMobileBindRequestData();
			getUserMobileBindRequestData.setUserid(mUserId);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(InvitationActivity.this);

			getUserMobileBindResponseData = (GetUserMobileBindResponseData) jsonAccessor
					.access(getUserMobileBindRequestData, false);
			return getUserMobileBindResponseData != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// A null server response closes the dialog and leaves the user on this screen without
			// a message.
			if (!result) {
				return;
			}
			moveto = new Intent();
			int status = getUserMobileBindResponseData.getStatus();
			/*
			 * 0：未绑定，1：未验证，2：已验证
			 */
			if (status == 2) {
				moveto.setClass(InvitationActivity.this,
						InviteFromContactActivity.class);
			} else {
				moveto.setClass(InvitationActivity.this,
						BindingIndexActivity.class);
				moveto.putExtra("phonenumber",
						getUserMobileBindResponseData.getMobile());
				// Passed as an int extra, while the number is passed as the mobile string from the
				// response.
				moveto.putExtra("status", status);
			}
			startActivity(moveto);
		}

	}
}
