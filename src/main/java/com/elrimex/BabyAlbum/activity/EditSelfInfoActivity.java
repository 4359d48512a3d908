/*
 * Shows the self-info editing screen with a portrait upload area, username, phone and mail rows,
 * their edit boxes and the portrait image. onCreate sets the layout, looks up every view, then
 * attaches click handling to the upload area.
 */
package com.elrimex.BabyAlbum.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

public class EditSelfInfoActivity extends BaseActivity {
	private LinearLayout uploadHeadPortraitLayout; // 上传头像区域
	private RelativeLayout editSelfInfoUsernameLayout; // 用户名编辑区域
	private RelativeLayout editSelfInfoPhonenumLayout; // 手机号码编辑区域
	private RelativeLayout editSelfInfoMailaddressLayout; // 邮箱编辑区域
	private ImageView headPortraitImg; // 头像
	private EditText editSelfInfoUsernameEditText; // 用户名编辑框
	private EditText editSelfInfoPhonenumEditText; // 手机号码编辑框
	private EditText editSelfInfoMailaddressEditText; // 邮箱编辑框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_self_info_layout);
		// The lookups must run after setContentView, because findViewById searches the layout set
		// there; setOnCliclListener then needs uploadHeadPortraitLayout to be non-null.
		findViewById();
		setOnCliclListener();
	}

	/***
	 * 获取页面的控件
	 */
	private void findViewById() {
		// Each id must exist in edit_self_info_layout, otherwise the field stays null and the cast
		// does nothing to catch it.
		uploadHeadPortraitLayout = (LinearLayout) findViewById(R.id.uploading_head_portrait_layout);
		editSelfInfoUsernameLayout = (RelativeLayout) findViewById(R.id.edit_self_info_username);
		editSelfInfoPhonenumLayout = (RelativeLayout) findViewById(R.id.edit_self_info_phonenum);
		editSelfInfoMailaddressLayout = (RelativeLayout) findViewById(R.id.edit_self_info_mailaddress);
		headPortraitImg = (ImageView) findViewById(R.id.head_portrait_img);
		editSelfInfoUsernameEditText = (EditText) findViewById(R.id.edit_self_info_username_edittext);
		editSelfInfoPhonenumEditText = (EditText) findViewById(R.id.edit_self_info_phnoenum_edittext);
		editSelfInfoMailaddressEditText = (EditText) findViewById(R.id.edit_self_info_mailaddress_edittext);
	}

	/***
	 * 控件加载监听事件
	 */
	private void setOnCliclListener() {
		// 上传头像
		uploadHeadPortraitLayout.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
			}
		});
	}
}
