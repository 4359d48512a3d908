/*
 * Shows and edits the signed-in user's account details: avatar, name, mail, a dashed mobile number
 * and the phone-binding state, all read from mApplication.mAppSetting. Tapping the avatar row
 * offers the camera or the gallery; either result goes through startPhotoZoom to a square crop,
 * and the cropped bitmap is shown with rounded corners and written to a temp file kept in
 * picFileSmall. The save button runs EditTask, which posts the mail, the mobile without dashes and
 * that file, and closes the screen with RESULT_OK when the server answers code 1. The phone row
 * opens a binding or verification screen with request code 5, and onActivityResult redraws the
 * number and state from settings when it returns.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.ImageUtil;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.UpdateUserInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateUserInfoResponseData;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 账户管理详细页面
 * 
 */
public class AccountsManagerDetailActivity extends BaseActivity {
	private RelativeLayout accountDetailNumber;
	private ImageView avatar;
	private TextView account_name;
	private TextView account_num;
	private TextView account_mail;
	private TextView phoneState;
	private RelativeLayout uploadAwatarLayout;
	/**
	 * Camera output target, set only when "take photo" is chosen and read back when the PHOTOHRAPH
	 * result arrives.
	 */
	private File picFile;
	/**
	 * Cropped avatar file; stays null until a crop result arrives, so EditTask sends a null photo
	 * if no new avatar was picked.
	 */
	private File picFileSmall;
	/**
	 * Request codes PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT chain as camera or gallery, then crop,
	 * then the cropped bitmap; the phone screen uses the literal 5 instead.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTORESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Same value as Activity.RESULT_CANCELED (0), so onActivityResult treats it as a cancelled
	 * pick, capture or crop.
	 */
	private static final int NONE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_manager_detail_layout);
		mTitleText.setText(R.string.accounts_manager);
		mTitleRightButton.setText(R.string.save_info);
		findViewById();
		init();
		setOnClickListener();
	}

	/**
	 * The avatar loads asynchronously through PictureLoadingTask with rounding on; the text fields
	 * fill at once from settings.
	 */
	private void init() {
		GetPictureParameterData pictureParameterData = new GetPictureParameterData();
		pictureParameterData.setImgUrl(mApplication.mAppSetting.getAvater());
		pictureParameterData.setView(avatar);
		pictureParameterData.setToRound(true);
		PictureLoadingTask loadPicTask = new PictureLoadingTask(this);
		loadPicTask.execute(pictureParameterData);
		account_name.setText(mApplication.mAppSetting.getUsername());
		account_mail.setText(mApplication.mAppSetting.getMail());
		// A non-empty mobile must have at least 11 characters because substring(7, 11) needs them;
		// e.g. "13812345678" shows as "138-1234-5678", and anything past the eleventh character is
		// dropped.
		if (mApplication.mAppSetting.getMobile().length() == 0) {
			account_num.setText("");
		} else {
			account_num.setText(mApplication.mAppSetting.getMobile().substring(
					0, 3)
					+ "-"
					+ mApplication.mAppSetting.getMobile().substring(3, 7)
					+ "-"
					+ mApplication.mAppSetting.getMobile().substring(7, 11));
		}
		// Status 0, 1 and 2 select not bound, bound but not checked, and bound; any other value
		// leaves the label as the layout set it.
		if (mApplication.mAppSetting.getStatus() == 0) {
			phoneState.setText(R.string.not_bind_text);
		} else if (mApplication.mAppSetting.getStatus() == 1) {
			phoneState.setText(R.string.not_check_text);
		} else if (mApplication.mAppSetting.getStatus() == 2) {
			phoneState.setText(R.string.already_bind_text);
		}
	}

	private void findViewById() {
		avatar = (ImageView) findViewById(R.id.account_portrait_img);
		account_name = (TextView) findViewById(R.id.account_name_content);
		account_num = (TextView) findViewById(R.id.account_number);
		account_mail = (TextView) findViewById(R.id.account_mail_content);
		phoneState = (TextView) findViewById(R.id.phone_state);
		uploadAwatarLayout = (RelativeLayout) findViewById(R.id.account_portrait);
		accountDetailNumber = (RelativeLayout) findViewById(R.id.account_detail_number);
	}

	private void setOnClickListener() {
		mTitleLeftButton.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				AccountsManagerDetailActivity.this.finish();
			}
		});
		mTitleRightButton.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				new EditTask().execute();
			}
		});
		uploadAwatarLayout.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				new AlertDialog.Builder(AccountsManagerDetailActivity.this)
						.setMessage(R.string.dialog_upload_avatar)
						.setTitle(R.string.app_name)
						.setPositiveButton(R.string.take_photo,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// A fixed temp name is reused, so the old file is deleted
										// first and the camera writes a fresh image to it through
										// EXTRA_OUTPUT.
										picFile = new File(Setting.PICTURE_TEMP,
												"tmp_photoupload.jpg");
										if (picFile != null && picFile.exists()) {
											picFile.delete();
										}

										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(picFile));

										startActivityForResult(intent,
												PHOTOHRAPH);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setNeutralButton(R.string.go_photo_album,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The picked image comes back as data.getData() under
										// PHOTOZOOM and is then sent to the crop screen.
										Intent intent = new Intent(
												Intent.ACTION_PICK, null);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												IMAGE_UNSPECIFIED);
										startActivityForResult(intent,
												PHOTOZOOM);
									}
								}).show();
			}
		});
		accountDetailNumber.setOnClickListener(new MyOnClickListener() {

			@Override
			public void doOnClick(View v) {
				Intent intent = new Intent();
				// A bound number (status 2) is passed with its dashes to the finish screen;
				// otherwise the dash-stripped number and the status go to the binding screen. An
				// empty number is passed as "".
				if (mApplication.mAppSetting.getStatus() == 2) {
					intent.putExtra("phonenumber", account_num.getText()
							.toString());
					intent.setClass(AccountsManagerDetailActivity.this,
							VerifyFinishActivity.class);
				} else {
					intent.setClass(AccountsManagerDetailActivity.this,
							BindingIndexActivity.class);
					intent.putExtra("phonenumber", account_num.getText()
							.toString().replace("-", ""));
					intent.putExtra("status",
							mApplication.mAppSetting.getStatus());
				}
				// Code 5 is handled in onActivityResult whatever result code comes back.
				startActivityForResult(intent, 5);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 绑定手机
		if (requestCode == 5) {
			// The refresh reads only mAppSetting, not the returned intent; statuses 1 and 2 use
			// the same 11-character formatting as init, and status 0 clears the number.
			if (mApplication.mAppSetting.getStatus() == 0) {
				phoneState.setText(R.string.not_bind_text);
				account_num.setText("");
			} else if (mApplication.mAppSetting.getStatus() == 1) {
				phoneState.setText(R.string.not_check_text);
				account_num.setText(mApplication.mAppSetting.getMobile()
						.substring(0, 3)
						+ "-"
						+ mApplication.mAppSetting.getMobile()
								.substring(3, 7)
						+ "-"
						+ mApplication.mAppSetting.getMobile().substring(7, 11));
			} else if (mApplication.mAppSetting.getStatus() == 2) {
				phoneState.setText(R.string.already_bind_text);
				account_num.setText(mApplication.mAppSetting.getMobile()
						.substring(0, 3)
						+ "-"
						+ mApplication.mAppSetting.getMobile()
								.substring(3, 7)
						+ "-"
						+ mApplication.mAppSetting.getMobile().substring(7, 11));
			}

		}
		// Cancelled captures, picks and crops stop here; code 5 has already been handled above, so
		// its refresh runs even on cancel.
		if (resultCode == NONE) {
			return;
		}
		// The camera result is checked before the null-data test because the image was written to
		// picFile and the returned intent may be null.
		if (requestCode == PHOTOHRAPH) {
			startPhotoZoom(Uri.fromFile(picFile), Constant.FROM_CAMERA);
		}

		// After the camera branch the method goes on, so a null intent ends it here; the gallery
		// and crop branches below both need data.
		if (data == null) {
			return;
		}
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData(), Constant.FROM_SYSTEM_ALBUM);
		}
		if (requestCode == PHOTORESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The bitmap arrives under "data" because startPhotoZoom asked for return-data.
				Bitmap photo = extras.getParcelable("data");
				// Corner radius 12 is only for display; the file saved below gets the unrounded
				// bitmap.
				BitmapDrawable bmDrawable = new BitmapDrawable(
						ImageUtil.toRoundCorner(photo, 12));
				avatar.setBackgroundDrawable(bmDrawable);
				picFileSmall = new File(Setting.PICTURE_TEMP,
						"tmp_photoupload_small.jpg");
				if (picFileSmall != null && picFileSmall.exists()) {
					picFileSmall.delete();
				}
				ImageUtil.saveBitmapToFile(photo, picFileSmall);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int from) {
		// An album URI (FROM_SYSTEM_ALBUM) is passed straight to the crop screen. A camera
		// file is first inserted into MediaStore to get a content URI; if that throws, the crop
		// intent has no data set.
		Intent intent = new Intent("com.android.camera.action.CROP");
		// An album URI is passed straight to the crop screen. A camera file is first inserted into
		// MediaStore to get a content URI; if that throws, the crop intent has no data set.
		if (from == Constant.FROM_SYSTEM_ALBUM) {
			intent.setDataAndType(uri, "image/*");
		} else {
			try {

				intent.setDataAndType(
						Uri.parse(MediaStore.Images.Media.insertImage(
								getContentResolver(), uri.getPath(), null, null)),
						"image/*");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		// Equal aspect values force a square crop.
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", CommonUtil.dp2px(this, 90f));
		// Output is 90 dp on each side, converted to pixels for this screen by CommonUtil.dp2px.
		intent.putExtra("outputY", CommonUtil.dp2px(this, 90f));
		intent.putExtra("return-data", true);
		// The crop result returns under PHOTORESOULT, where the bitmap is displayed and saved.
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Posts the edited fields behind a non-cancelable progress dialog, so the user cannot act
	 * again until the request ends.
	 */
	class EditTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(
					AccountsManagerDetailActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog
					.setMessage(getText(R.string.uploading_wait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(
					AccountsManagerDetailActivity.this);
			UpdateUserInfoRequestData updateUserInfoRequestData = new UpdateUserInfoRequestData();
			updateUserInfoRequestData.setUserid(mUserId);
			updateUserInfoRequestData.setEmail(account_mail.getText()
					.toString());
			// Dashes added for display are removed so the request carries digits only.
			updateUserInfoRequestData.setMobile(account_num.getText()
					.toString().replaceAll("-", ""));
			updateUserInfoRequestData.setPhoto(picFileSmall);
			UpdateUserInfoResponseData updateUserInfoResponseData = (UpdateUserInfoResponseData) accessor
					.access(updateUserInfoRequestData);
			// Success needs both a non-null response and code 1; a null response or any other code
			// returns false and the screen stays open.
			if (updateUserInfoResponseData != null) {
				if(updateUserInfoResponseData.getCode()==1){
					return true;
				}
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// On success only the mail is written back into mAppSetting before RESULT_OK and
			// finish.
			if (success) {
				mApplication.mAppSetting.setMail(account_mail.getText().toString());
				setResult(RESULT_OK);
				finish();
			}
			// Dismissed on both outcomes; on success this runs after finish has been requested.
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
