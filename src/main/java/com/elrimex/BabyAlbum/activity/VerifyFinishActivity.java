/*
 * Shows a verified number taken from the phonenumber extra and lets the user unbind it after
 * confirming a dialog. The confirm button sends the unbind request with the shared user id. On a
 * non-null response, the stored mobile is cleared, the status is set to 0, RESULT_OK is returned
 * and the screen closes. Cancel only dismisses the dialog.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.CancleBindMobileRequestData;
import com.elrimex.BabyAlbum.communication.data.CancleBindMobileResponseData;

/**
 * 已验证的手机绑定：显示号码，可取消绑定
 */
public class VerifyFinishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_finish_layout);
		mTitleText.setText(R.string.binding_success_text);
		mTitleRightButton.setVisibility(View.INVISIBLE);
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.my_phone_num_finish)).setText(getIntent().getStringExtra("phonenumber"));
		findViewById(R.id.unbinding).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(VerifyFinishActivity.this).setTitle(R.string.unbinding_dialog_text)
						.setMessage(R.string.unbinding_dialog_intro)
						.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								CancleBindMobileRequestData request = new CancleBindMobileRequestData();
								request.setUserid(mUserId);
								new JSONAccessor(VerifyFinishActivity.this).access(request, true, (CancleBindMobileResponseData response) -> {
									// 画面已关闭时结果无法返回，不保存
									if (response != null && !isFinishing()) {
										// Status 0 goes with the 1 and 2 written by
										// VerifyBindingActivity and marks that no number is bound.
										mApplication.mAppSetting.setMobile("");
										mApplication.mAppSetting.setStatus(0);
										setResult(RESULT_OK);
										finish();
									}
								});
							}
						}).setNegativeButton(R.string.dialog_cancel, null).show();
			}
		});
	}
}
