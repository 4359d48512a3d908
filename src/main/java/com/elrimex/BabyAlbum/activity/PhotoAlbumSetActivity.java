/*
 * Lets the user pick one of four photo quality levels and whether the album is public, keeping
 * both in mApplication.mAppSetting and on the server. onCreate marks the stored quality and sets
 * the toggle before any listener is attached. A quality tap runs SetQualityTask. After a non-null
 * response, that task moves the check, saves the level in mAppSetting and writes it to each login
 * row for mUserId. Flipping the toggle saves the flag first and runs SetAlbumEncryptTask. On
 * failure, that task restores the flag and then the toggle, whose listener then sends nothing.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.GetEncryptAlbumRequestData;
import com.elrimex.BabyAlbum.communication.data.GetEncryptAlbumResponseData;
import com.elrimex.BabyAlbum.communication.data.SetPhotoQualityRequestData;
import com.elrimex.BabyAlbum.communication.data.SetPhotoQualityResponseData;
import com.elrimex.BabyAlbum.database.entity.LoginInfoEntity;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.util.List;

public class PhotoAlbumSetActivity extends BaseActivity {

	private ToggleButton photoSetBtn;
	private RelativeLayout autoLayout;
	private RelativeLayout highQualityLayout;
	private RelativeLayout middleQualityLayout;
	private RelativeLayout lowQualityLayout;
	private ImageView autoImg;
	private ImageView highQualityImg;
	private ImageView middleQualityImg;
	private ImageView lowQualityImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_album_set_layout);
		mTitleText.setText(getResources().getString(R.string.photo_album_set));
		mTitleRightButton.setVisibility(View.INVISIBLE);

		findViewById();

		// 0: auto, 1: high, 2: middle, 3: low
		switch (mApplication.mAppSetting.getPhotoQuality()) {
		case Constant.PHOTO_QUALITY_AUTO:
			autoImg.setVisibility(View.VISIBLE);
			break;
		case Constant.PHOTO_QUALITY_HIGH:
			highQualityImg.setVisibility(View.VISIBLE);
			break;
		case Constant.PHOTO_QUALITY_MIDDLE:
			middleQualityImg.setVisibility(View.VISIBLE);
			break;
		case Constant.PHOTO_QUALITY_LOW:
			lowQualityImg.setVisibility(View.VISIBLE);
			break;
		// A value matching none of the four constants leaves every check image as the layout set
		// it.
		default:
			break;
		}
		// This runs before setOnClickListener attaches the change listener, so restoring the saved
		// state starts no request.
		photoSetBtn.setChecked(mApplication.mAppSetting.isAlbumIsPublic());
		setOnClickListener();
	}

	private void findViewById() {
		photoSetBtn = (ToggleButton) findViewById(R.id.photo_album_set_btn);
		autoLayout = (RelativeLayout) findViewById(R.id.auto_layout);
		highQualityLayout = (RelativeLayout) findViewById(R.id.high_quality_layout);
		middleQualityLayout = (RelativeLayout) findViewById(R.id.middle_quality_layout);
		lowQualityLayout = (RelativeLayout) findViewById(R.id.low_quality_layout);
		autoImg = (ImageView) findViewById(R.id.auto_img);
		highQualityImg = (ImageView) findViewById(R.id.high_quality_img);
		middleQualityImg = (ImageView) findViewById(R.id.middle_quality_img);
		lowQualityImg = (ImageView) findViewById(R.id.low_quality_img);
	}

	/**
	 * Hides all four checks so that, once one is shown again, exactly one row is marked.
	 */
	private void cleancheck() {
		autoImg.setVisibility(View.INVISIBLE);
		highQualityImg.setVisibility(View.INVISIBLE);
		middleQualityImg.setVisibility(View.INVISIBLE);
		lowQualityImg.setVisibility(View.INVISIBLE);
	}

	private void setOnClickListener() {
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		photoSetBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The local flag is saved before the request, and SetAlbumEncryptTask puts it
				// and the toggle back when the request fails; the toggle then sends nothing.
				if (isChecked == mApplication.mAppSetting.isAlbumIsPublic()) {
					return;
				}
				mApplication.mAppSetting.setAlbumIsPublic(isChecked);
				new SetAlbumEncryptTask().execute(isChecked);
			}
		});
		autoLayout.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				// Each tap starts a new request, even for the level already chosen; the
				// non-cancelable progress dialog blocks further taps until it returns.
				new SetQualityTask().execute(Constant.PHOTO_QUALITY_AUTO);
			}
		});
		highQualityLayout.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				new SetQualityTask().execute(Constant.PHOTO_QUALITY_HIGH);
			}

		});
		middleQualityLayout.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				new SetQualityTask().execute(Constant.PHOTO_QUALITY_MIDDLE);
			}

		});
		lowQualityLayout.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				new SetQualityTask().execute(Constant.PHOTO_QUALITY_LOW);
			}
		});
	}

	/**
	 * Takes one quality constant, sends it for mUserId and applies it locally only when the server
	 * answers.
	 */
	class SetQualityTask extends AsyncTask<Integer, Void, Boolean> {

		private SetPhotoQualityRequestData setPhotoQualityRequestData;
		private int photoQuality;
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PhotoAlbumSetActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			setPhotoQualityRequestData = new SetPhotoQualityRequestData();
			setPhotoQualityRequestData.setUserid(mUserId);
			setPhotoQualityRequestData.setQuality(params[0]);
			// Kept in a field because onPostExecute receives only the Boolean result.
			photoQuality = params[0];
			JSONAccessor accessor = new JSONAccessor(PhotoAlbumSetActivity.this);
			SetPhotoQualityResponseData setPhotoQualityResponseData = (SetPhotoQualityResponseData) accessor
					.access(setPhotoQualityRequestData, true);
			return setPhotoQualityResponseData != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog closes before the result is applied, on success and failure alike.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// On failure nothing changes: the check, mAppSetting and the login rows keep the old
			// level.
			if (result) {
				// Each case both moves the check and saves the level; the row listeners pass only
				// these four constants.
				switch (photoQuality) {
				case Constant.PHOTO_QUALITY_AUTO:
					cleancheck();
					autoImg.setVisibility(View.VISIBLE);
					mApplication.mAppSetting
							.setPhotoQuality(Constant.PHOTO_QUALITY_AUTO);
					break;
				case Constant.PHOTO_QUALITY_HIGH:
					cleancheck();
					highQualityImg.setVisibility(View.VISIBLE);
					mApplication.mAppSetting
							.setPhotoQuality(Constant.PHOTO_QUALITY_HIGH);
					break;
				case Constant.PHOTO_QUALITY_MIDDLE:
					cleancheck();
					middleQualityImg.setVisibility(View.VISIBLE);
					mApplication.mAppSetting
							.setPhotoQuality(Constant.PHOTO_QUALITY_MIDDLE);
					break;
				case Constant.PHOTO_QUALITY_LOW:
					cleancheck();
					lowQualityImg.setVisibility(View.VISIBLE);
					mApplication.mAppSetting
							.setPhotoQuality(Constant.PHOTO_QUALITY_LOW);
					break;
				}
				// 保存到登录信息，下次登录时读回
				for (LoginInfoEntity loginInfoEntity : (List<LoginInfoEntity>) mApplication.mDatabaseHelper.select(
						R.string.select_username, new String[] { mUserId })) {
					// Every row matching mUserId gets the level; with no rows the loop does
					// nothing, and only mAppSetting holds it.
					loginInfoEntity.setQuality(photoQuality);
					mApplication.mDatabaseHelper.update(loginInfoEntity);
				}
			}
		}

	}
	
	/**
	 * Sends the album encryption (the opposite of the toggle); a failure puts the toggle and the flag back.
	 */
	class SetAlbumEncryptTask extends AsyncTask<Boolean, Void, Boolean> {

		private GetEncryptAlbumRequestData getEncryptAlbumRequestData;
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PhotoAlbumSetActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			getEncryptAlbumRequestData = new GetEncryptAlbumRequestData();
			getEncryptAlbumRequestData.setUserid(mUserId);
			// The toggle is on for a public album, so "true" (encrypted) is sent when it is off.
			getEncryptAlbumRequestData.setEncrypt(String.valueOf(!params[0]));
			// For example, with the toggle turned on, params[0] is true and the string "false" is
			// sent.
			JSONAccessor accessor = new JSONAccessor(PhotoAlbumSetActivity.this);
			GetEncryptAlbumResponseData getEncryptAlbumResponseData = (GetEncryptAlbumResponseData) accessor
					.access(getEncryptAlbumRequestData, true);
			// As with quality, any non-null response counts as success.
			return getEncryptAlbumResponseData != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// the server keeps the old setting: the flag first, so the toggle following it sends nothing
			if (!result) {
				// Negating undoes the change made in the listener: a flag set to true at the tap
				// goes back to false.
				mApplication.mAppSetting.setAlbumIsPublic(!mApplication.mAppSetting.isAlbumIsPublic());
				// This setChecked fires the toggle listener, which returns at once because the
				// toggle now equals the flag.
				photoSetBtn.setChecked(mApplication.mAppSetting.isAlbumIsPublic());
			}
		}

	}
}
