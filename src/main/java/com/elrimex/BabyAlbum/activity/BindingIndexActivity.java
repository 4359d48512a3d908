/*
 * Shows the phone-binding screen in one of three states taken from the stored binding status:
 * unbound shows only the bind button, unverified shows the formatted number with verify and delete
 * buttons, and verified closes the screen. init applies that state from an Intent. It first uses
 * the launching Intent in onCreate and onResume, then the result Intent once VerifyBindingActivity
 * returns with request code 1. The isresume flag stops onResume from reapplying the launching
 * Intent after a result has been applied. Deleting asks for confirmation, calls the server and,
 * when a response arrives, resets the screen and the stored settings to unbound.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.DeleteBindMobileRequestData;
import com.elrimex.BabyAlbum.communication.data.DeleteBindMobileResponseData;

/**
 * 这是《绑定号码首页》的类
 * 
 */
public class BindingIndexActivity extends BaseActivity {
	// 电话号码
	private String phoneNum;
	// 按钮
	private Button binding_btn, verify_btn, delete_btn;
	// 标题部分
	private TextView binding_number, unverified;
	// 标志
	private boolean isresume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_index_layout);

		mTitleText.setText(getResources().getString(R.string.binding_text));
		mTitleRightButton.setVisibility(View.INVISIBLE);

		// Starts true so that onResume, which follows onCreate, applies the launching Intent
		// again; only onActivityResult clears it.
		isresume = true;
		findViewById();
		setOnClickListener();
		init(getIntent());
	}

	@Override
	protected void onResume() {
		// 如果onActivityResult没有调用，则调用
		if (isresume) {
			init(getIntent());
		}
		super.onResume();
	}

	/**
	 * 初始化
	 */
	private void init(Intent data) {
		// Reset on each call so that in the unbound state the bind button passes an empty number
		// to VerifyBindingActivity.
		phoneNum = "";
		// 绑定手机号码状态
		// 0：未绑定，1：未验证，2：已验证
		int status = mApplication.mAppSetting.getStatus();
		// The state comes from mApplication.mAppSetting, not from the Intent; the Intent only
		// supplies the number in the unverified case, and a status extra sent by a caller is not
		// read here.
		if (status == 0) {
			verify_btn.setVisibility(View.INVISIBLE);
			delete_btn.setVisibility(View.INVISIBLE);
			binding_number.setVisibility(View.GONE);
			unverified.setVisibility(View.GONE);
		} else if (status == 1) {
			// Expects at least 11 characters, so 12345678901 becomes 123-4567-8901; a shorter
			// string makes substring throw, and a missing extra makes tmpNum null.
			String tmpNum = data.getStringExtra("phonenumber");
			phoneNum = new StringBuilder(tmpNum.substring(0, 3)).append("-")
					.append(tmpNum.substring(3, 7)).append("-")
					.append(tmpNum.substring(7, 11)).toString();

			binding_btn.setVisibility(View.GONE);
			unverified.setVisibility(View.VISIBLE);
			binding_number.setVisibility(View.VISIBLE);
			verify_btn.setVisibility(View.VISIBLE);
			binding_number.setText(phoneNum);
			delete_btn.setVisibility(View.VISIBLE);
		} else if (status == 2) {
			// 已经验证，直接关闭
			finish();
		}
	}

	private void findViewById() {
		binding_btn = (Button) findViewById(R.id.binding_btn);
		verify_btn = (Button) findViewById(R.id.binding_verify_btn);
		delete_btn = (Button) findViewById(R.id.binding_delete_btn);
		binding_number = (TextView) findViewById(R.id.binding_my_number);
		unverified = (TextView) findViewById(R.id.unverified_text);
	}

	private void setOnClickListener() {
		// 顶部左侧按钮，按下关闭页面
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 绑定号码按钮
		binding_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BindingIndexActivity.this,
						VerifyBindingActivity.class);
				// In the unbound state phoneNum is the empty string set by init; request code 1 is
				// the only one onActivityResult accepts.
				intent.putExtra("phonenumber", phoneNum);
				intent.putExtra("status", "0");
				startActivityForResult(intent, 1);
			}
		});
		// 验证按钮
		verify_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(BindingIndexActivity.this,
						VerifyBindingActivity.class);
				intent.putExtra("phonenumber", phoneNum);
				startActivityForResult(intent, 1);
			}
		});
		// 删除按钮
		delete_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(BindingIndexActivity.this)
						.setMessage(R.string.dialog_delete_unmber)
						.setTitle(R.string.app_name)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {

										JSONAccessor jsonAccessor = new JSONAccessor(
												BindingIndexActivity.this);

										DeleteBindMobileRequestData deleteBindMobileRequestData = new DeleteBindMobileRequestData();
										deleteBindMobileRequestData
												.setUserid(mUserId);

										// The call runs in the background and its response comes
										// to this callback on the main thread. A null response means failure and
										// leaves the screen unchanged.
										jsonAccessor
												.access(deleteBindMobileRequestData,
														true, (DeleteBindMobileResponseData deleteBindMobileResponseData) -> {
										if (deleteBindMobileResponseData != null) {
											binding_number
													.setVisibility(View.GONE);
											unverified
													.setVisibility(View.GONE);
											delete_btn
													.setVisibility(View.GONE);
											verify_btn
													.setVisibility(View.GONE);
											binding_btn
													.setVisibility(View.VISIBLE);
											// Resetting the stored settings as well means any
											// later init on this screen, for example from
											// onResume, reads status 0 and keeps showing the
											// unbound state.
											mApplication.mAppSetting
													.setMobile("");
											mApplication.mAppSetting
													.setStatus(0);
										}
										});
									}
								}

						)
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// 取消！
									}
								}).show();
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent backdata) {
		// Only a successful return is handled; a cancelled VerifyBindingActivity leaves the screen
		// and isresume unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// This runs before onResume on return, so clearing isresume below keeps onResume from
			// overwriting the returned data with the launching Intent.
			init(backdata);
			// 将标志置为false，判断是否是由该onActivityResult进行对init进行调用的
			isresume = false;
		}
	}
}
