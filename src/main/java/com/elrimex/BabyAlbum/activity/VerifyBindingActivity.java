/*
 * Binds a phone number in two network steps. The get-code button sends the number to request an
 * SMS code; on a response, the number is saved with status 1 and the code entry area is shown. The
 * next button sends the number and the entered code; on a response, it saves status 2 and
 * finishes. Both steps go through keepBinding, which also sets RESULT_OK with the number, so the
 * caller receives the number even if the user leaves after the first step.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.IdentifyMobileCodeRequestData;
import com.elrimex.BabyAlbum.communication.data.IdentifyMobileCodeResponseData;
import com.elrimex.BabyAlbum.communication.data.SendIdentifyingCodeRequestData;
import com.elrimex.BabyAlbum.communication.data.SendIdentifyingCodeResponseData;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

/**
 * 绑定手机号码：发送短信验证码，输入验证码完成验证。
 * 返回的"phonenumber"为不含"-"的号码。
 */
public class VerifyBindingActivity extends BaseActivity {
	private EditText phoneNumber;
	private EditText verifyNumber;
	private View verifyLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verify_binding_layout);
		mTitleText.setText(R.string.verify_title_text);
		mTitleRightButton.setVisibility(View.INVISIBLE);
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		phoneNumber = (EditText) findViewById(R.id.my_phone_num);
		verifyNumber = (EditText) findViewById(R.id.my_verify_num);
		verifyLayout = findViewById(R.id.verify_num_layout);
		String number = getIntent().getStringExtra("phonenumber");
		// Dashes are removed from the incoming number so the field holds digits only; a missing
		// extra gives an empty field.
		phoneNumber.setText(number == null ? "" : number.replace("-", ""));
		// 已绑定未验证(无"status")时可直接输入验证码
		verifyLayout.setVisibility(getIntent().hasExtra("status") ? View.GONE : View.VISIBLE);

		findViewById(R.id.get_verify_num).setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				// Read once at click time into a local, so the number saved in the callback is the
				// one that was sent, even if the field is edited in the meantime.
				String mobile = phoneNumber.getText().toString();
				SendIdentifyingCodeRequestData request = new SendIdentifyingCodeRequestData();
				request.setUserid(mUserId);
				request.setMobile(mobile);
				// A null response leaves the saved status and the code area unchanged.
				new JSONAccessor(VerifyBindingActivity.this).access(request, true, (SendIdentifyingCodeResponseData response) -> {
					// 画面已关闭时结果无法返回，不保存
					if (response != null && !isFinishing()) {
						// 号码已绑定，尚未验证
						keepBinding(mobile, 1);
						verifyLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
		findViewById(R.id.set_verify_next).setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				String mobile = phoneNumber.getText().toString();
				IdentifyMobileCodeRequestData request = new IdentifyMobileCodeRequestData();
				request.setUserid(mUserId);
				request.setMobile(mobile);
				request.setCode(verifyNumber.getText().toString());
				new JSONAccessor(VerifyBindingActivity.this).access(request, true, (IdentifyMobileCodeResponseData response) -> {
					if (response != null && !isFinishing()) {
						keepBinding(mobile, 2);
						finish();
					}
				});
			}
		});
	}

	/**
	 * 保存绑定状态(1:未验证 2:已验证)，并作为结果返回号码
	 */
	private void keepBinding(String mobile, int status) {
		mApplication.mAppSetting.setMobile(mobile);
		mApplication.mAppSetting.setStatus(status);
		setResult(RESULT_OK, new Intent().putExtra("phonenumber", mobile));
	}
}
