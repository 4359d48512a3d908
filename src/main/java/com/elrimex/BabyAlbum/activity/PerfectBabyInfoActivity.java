/*
 * Collects a baby's nickname, birthday and gender, sends them to the server, then opens the menu
 * screen. onCreate fills the birthday field with today's date. It then wires one shared listener
 * to the two gender images and the submit button, and a separate date-picker dialog listener to
 * the birthday field. The gender images change only the gender field and their highlight. Submit
 * runs validate and, if it passes, UploadTask. On a non-null response, UploadTask writes the
 * returned baby id to the stored login row and to mBabyId before starting MenuActivity.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.UpdateBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateBabyInfoResponseData;
import com.elrimex.BabyAlbum.database.entity.LoginInfoEntity;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.util.Calendar;
import java.util.List;

/**
 * 补充宝宝信息
 */
public class PerfectBabyInfoActivity extends BaseActivity {

	/**
	 * Only "male" and "female" are ever assigned, and it stays "male" until the girl image is
	 * tapped.
	 */
	private String gender = "male";// default male
	private EditText babyName; // 宝宝昵称
	private EditText babybirthday; // 宝宝出生日期
	private ImageView babyBoy; // 男宝宝
	private ImageView babyGirl; // 女宝宝
	private Button btnSubmit;

	private MyOnClickListener myOnClickListener;

	/**
	 * Kept as a field so the DatePicker inside it can be found through its window once show() has
	 * returned; each tap on the birthday field replaces it with a new dialog.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfectbabyinfo_layout, TitleStyle.None);
		setBackgroundResource(R.drawable.bg);
		findViews();
		// 默认为当前日期
		Time nowtime = new Time();
		nowtime.setToNow();
		int year = nowtime.year;
		// Time.month counts from 0, so one is added: a month index of 6 becomes 7.
		int month = nowtime.month + 1;
		int date = nowtime.monthDay;
		String birthday = String.valueOf(year) + "-";
		// A single-digit month or day gets a leading zero so the field reads yyyy-MM-dd: month 7
		// gives "07", while 11 stays "11".
		if (month <= 9) {
			birthday += "0" + String.valueOf(month) + "-";
		} else {
			birthday += String.valueOf(month) + "-";
		}
		if (date <= 9) {
			birthday += "0" + String.valueOf(date);
		} else {
			birthday += String.valueOf(date);
		}

		babybirthday.setText(birthday);
		// initOnClickListener must run first, because setOnClickListener hands myOnClickListener
		// to the views and it is null until then.
		initOnClickListener();
		setOnClickListener();
	}

	private void findViews() {
		babyName = (EditText) findViewById(R.id.perfectbabyinfo_nickname);
		babybirthday = (EditText) findViewById(R.id.perfectbabyinfo_birthday);
		babyBoy = (ImageView) findViewById(R.id.perfectbabyinfo_gender_boy);
		babyGirl = (ImageView) findViewById(R.id.perfectbabyinfo_gender_girl);
		btnSubmit = (Button) findViewById(R.id.perfectbabyinfo_submit_btn);
	}

	private void initOnClickListener() {

		myOnClickListener = new MyOnClickListener() {

			public void doOnClick(View v) {
				switch (v.getId()) {
				case R.id.perfectbabyinfo_gender_boy:
					gender = "male";
					babyBoy.setBackgroundResource(R.drawable.maledown);
					babyGirl.setBackgroundResource(R.drawable.femaleup);
					break;
				case R.id.perfectbabyinfo_gender_girl:
					gender = "female";
					babyBoy.setBackgroundResource(R.drawable.maleup);
					babyGirl.setBackgroundResource(R.drawable.femaledown);
					break;
				case R.id.perfectbabyinfo_submit_btn:
					if (validate()) {
						new UploadTask().execute();
					}
					break;
				}
			}
		};
	}

	// 验证信息是否有误
	private boolean validate() {
		// Only the nickname is checked; an empty one shows a toast, moves focus to that field and
		// makes the result false.
		boolean valid = true;

		if (babyName.getText().length() == 0) {
			Toast.makeText(this, R.string.err_baby_name_miss,
					Toast.LENGTH_SHORT).show();
			babyName.requestFocus();
			valid = false;
		}
		return valid;
	}

	private void setOnClickListener() {
		babyBoy.setOnClickListener(myOnClickListener);
		babyGirl.setOnClickListener(myOnClickListener);
		btnSubmit.setOnClickListener(myOnClickListener);
		babybirthday.setOnClickListener(myOnClickListener);
		babybirthday.setOnClickListener(new MyOnClickListener() {

			// These live in the listener object, so every dialog it opens shares them: each tap
			// resets them to today, the picker's change callback updates them, and the confirm
			// button reads them.
			int mYear = 0;
			int mMounth = 0;
			int mDay = 0;
			public void doOnClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				View dateSetView = inflater.inflate(
						R.layout.birth_dateset_dialog,
						null);
				alertDialog = new AlertDialog.Builder(PerfectBabyInfoActivity.this)
				.setTitle(R.string.choose_time_text)
				.setView(dateSetView)
				.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// DatePicker months count from 0, hence the +1; the parts are joined
						// without zero padding, so month index 2 and day 5 end in "-3-5".
						babybirthday.setText(mYear + "-" + (mMounth+1) + "-" + mDay);
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
				DatePicker birth_date = (DatePicker) alertDialog.getWindow().findViewById(
						R.id.birth_date_set);
				Calendar calender = Calendar.getInstance();
				// Seeding with today means confirming without moving the picker still writes
				// today's date.
				mYear = calender.get(Calendar.YEAR);
				mMounth = calender.get(Calendar.MONTH);
				mDay = calender.get(Calendar.DAY_OF_MONTH);
				birth_date.init(calender.get(Calendar.YEAR),
								calender.get(Calendar.MONTH),
								calender.get(Calendar.DAY_OF_MONTH),
								new DatePicker.OnDateChangedListener() {
							
							@Override
							public void onDateChanged(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								mYear = year;
								mMounth = monthOfYear;
								mDay = dayOfMonth;
							}
						});
				
			}
		});
	}

	/**
	 * Uploads the entered baby data behind a progress dialog and, on success, records the new baby
	 * id and moves to the menu.
	 */
	class UploadTask extends AsyncTask<Void, Void, Boolean> {
		
		private ProgressDialog mProgressDialog;
		private JSONAccessor jsonAccessor;
		private UpdateBabyInfoResponseData updateBabyInfoResponseData;
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PerfectBabyInfoActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			// The user cannot dismiss the dialog, which keeps further taps from reaching the
			// screen until onPostExecute closes it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			jsonAccessor = new JSONAccessor(PerfectBabyInfoActivity.this);
			UpdateBabyInfoRequestData updateBabyInfoRequestData = new UpdateBabyInfoRequestData();
			updateBabyInfoRequestData.setBirthday(babybirthday
					.getText().toString());
			updateBabyInfoRequestData.setGender(gender);
			updateBabyInfoRequestData.setNickname(babyName
					.getText().toString());
			updateBabyInfoRequestData.setUserid(mUserId);
			 updateBabyInfoResponseData = jsonAccessor.access(updateBabyInfoRequestData, true);
			 // Success means only that the accessor returned a non-null response; its contents are
			 // not checked here.
			 return updateBabyInfoResponseData != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// Expects at least one login row for mUserId; only the first row returned gets the
				// new baby id.
				List<LoginInfoEntity> list = mApplication.mDatabaseHelper.select(
						R.string.select_username, 
						new String[]{mUserId});
				LoginInfoEntity loginInfoEntity = list.get(0);
				loginInfoEntity.setBabyid(updateBabyInfoResponseData.getBabyid());
				mApplication.mDatabaseHelper.update(loginInfoEntity);
				// The new id is kept in the shared mBabyId as well as in the database row.
				mBabyId = updateBabyInfoResponseData.getBabyid();
				Intent intent = new Intent(PerfectBabyInfoActivity.this, MenuActivity.class);
				intent.putExtra(Constant.SELECT_MENU, 0);
				startActivity(intent);
			}
			// Runs on both outcomes; on failure the screen stays open with the entries kept and no
			// message shown.
			mProgressDialog.dismiss();
		}
		
	}

}
