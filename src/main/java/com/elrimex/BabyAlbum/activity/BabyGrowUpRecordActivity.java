/*
 * Lets the user give a photo a shoot date, place and description, then send it to the server
 * either as a new photo or as an edit. onCreate binds the views and the byte counter. init picks
 * the mode from the PHOTODETAIL_DATA extra and fills the form. setListener must build the listener
 * before initListener attaches it. Save runs inputCheck, then dataUpload converts the 年月日 date and
 * starts UploadTask or UploadTaskEdit. When offline, or after a failed upload, a new photo is
 * copied to the picture folder and stored as a local row with upload flag 0; UploadTaskEdit later
 * re-sends such a row as a new upload.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.ImageUtil;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.GetLssuePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetLssuePhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;
import com.elrimex.BabyAlbum.communication.data.UpdatePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdatePhotoResponseData;
import com.elrimex.BabyAlbum.database.entity.BabyInfoEntity;
import com.elrimex.BabyAlbum.database.entity.LoginInfoEntity;
import com.elrimex.BabyAlbum.database.entity.PhotoInfoEntity;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class BabyGrowUpRecordActivity extends BaseActivity {
	private MyOnClickListener mOnClickListener;
	private ImageView imgUpload;
	private EditText babyGrowRecord;
	private EditText shootPlace;
	private TextView numCount;
	private TextView timeInput;
	private Button delete_btn;
	/**
	 * The image file sent on upload: the temporary tmpupload.jpg for a new photo, or the cached
	 * copy in the picture folder when editing.
	 */
	private File srcFile;
	/**
	 * The bitmap on screen; UploadTask also reads its height and width for the offline row.
	 */
	private Bitmap photoBmp;
	private AlertDialog alertDialog;
	/**
	 * True when the intent carried photo details, so that save updates that photo instead of
	 * posting a new one.
	 */
	private boolean isedit;
	/**
	 * Id of the edited photo, sent in the update request and used by UploadTaskEdit to look up its
	 * local row.
	 */
	private String editphotoid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_grow_up_record_layout);
		super.setBackgroundColor(Color.WHITE);
		mTitleRightButton.setText(getString(R.string.save_info));
		mTitleText.setText(getString(R.string.grow_up_record));
		findViews();
		addTextWatcher();
		init();
		setListener();
		initListener();
	}

	private void findViews() {
		imgUpload = (ImageView) findViewById(R.id.pic_wait_upload);
		babyGrowRecord = (EditText) findViewById(R.id.baby_grow_up_record);
		shootPlace = (EditText) findViewById(R.id.shoot_place_input_edittext);
		delete_btn = (Button) findViewById(R.id.btn_delete);
		numCount = (TextView) findViewById(R.id.numbercount);
		timeInput = (TextView) findViewById(R.id.time_input_text);
	}

	/**
	 * Chooses new or edit mode from the PHOTODETAIL_DATA parcel and fills the image and form
	 * fields for that mode.
	 */
	private void init() {
		isedit = false;
		Intent intent = getIntent();
		PhotoDetailParameterData photoDetailParameterData = intent
				.getParcelableExtra(Constant.PHOTODETAIL_DATA);
		if (photoDetailParameterData == null) {
			// New photo: the view shows a rounded-corner version from ImageUtil.toRoundCorner. The
			// file written for upload is the plain Setting.TMPBMP, saved at the user's photo
			// quality setting.
			photoBmp = ImageUtil.toRoundCorner(Setting.TMPBMP, 12);
			imgUpload.setImageBitmap(photoBmp);
			srcFile = new File(Setting.PICTURE_TEMP, "tmpupload.jpg");
			if (!ImageUtil.saveBitmapToFileByQuality(Setting.TMPBMP, srcFile,
					mApplication.mAppSetting.getPhotoQuality(), this)) {
				Log.e("error", "save file error");
			}
			// A photo from the camera uses today's date; any other takes the caller's "createdate"
			// extra. Time.month runs 0 to 11, so January (0) shows as 1. Month and day are not
			// zero-padded, and dataUpload parses exactly this 年/月/日 form back.
			if (Setting.PHOTOFROM == Constant.FROM_CAMERA) {
				Time nowtime = new Time();
				nowtime.setToNow();
				int year = nowtime.year;
				int month = nowtime.month + 1;
				int date = nowtime.monthDay;
				timeInput.setText(new StringBuilder().append(year).append("年")
						.append(month).append("月").append(date).append("日")
						.toString());
			} else {
				timeInput.setText(intent.getStringExtra("createdate"));
			}

		} else {
			isedit = true;
			// Edit mode: the cached file name is rebuilt from the big photo URL as its image name,
			// a dot and its image type, inside the picture folder.
			String photourl = photoDetailParameterData.getBigphotourl();
			String photoname =

			ImageUtil.getImageNameByUrl(photourl) + "."
					+ ImageUtil.getImageTypeByUrl(photourl);
			srcFile = new File(Setting.PICTURE_PATH, photoname);
			if (!srcFile.exists()) {
				try {
					srcFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			photoBmp = BitmapFactory.decodeFile(Setting.PICTURE_PATH + "/"
					+ photoname);
			imgUpload.setImageBitmap(photoBmp);
			// A non-empty "createdate" extra wins over the stored shoot date. A stored date
			// shorter than 10 characters is replaced by today in 年月日 form. Otherwise only the text
			// before the first space is kept, so a "<date> <time>" value shows just its date. A
			// null stored date leaves the text empty, which inputCheck then rejects.
			String shootdate = getIntent().getStringExtra("createdate");
			if (shootdate == null || shootdate.equals("")) {
				shootdate = photoDetailParameterData.getShootdate();
				if (shootdate != null) {
					if (shootdate.length() < 10) {
						Time nowtime = new Time();
						nowtime.setToNow();
						int year = nowtime.year;
						int month = nowtime.month + 1;
						int date = nowtime.monthDay;
						shootdate = new StringBuilder().append(year)
								.append("年").append(month).append("月").append(date)
								.append("日").toString();
					} else {
						shootdate = shootdate.split(" ")[0];
					}
				}
			}
			timeInput.setText(shootdate);
			shootPlace.setText(photoDetailParameterData.getShootplace());
			babyGrowRecord.setText(photoDetailParameterData.getDesc());
			editphotoid = photoDetailParameterData.getPhotoid();
		}
	}

	/**
	 * One listener serves the title buttons, the delete button and the date text, told apart by
	 * view id; it must already exist when this runs.
	 */
	private void initListener() {
		mTitleRightButton.setOnClickListener(mOnClickListener);
		mTitleLeftButton.setOnClickListener(mOnClickListener);
		delete_btn.setOnClickListener(mOnClickListener);
		timeInput.setOnClickListener(mOnClickListener);
	}

	/**
	 * Builds the shared click listener. The left title button closes the screen, the right one
	 * validates and saves, and the delete button clears the description and refocuses it.
	 */
	private void setListener() {
		mOnClickListener = new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				switch (v.getId()) {
				case R.id.title_left_btn:
					finish();
					break;
				case R.id.title_right_btn:
					if (inputCheck()) {
						dataUpload();
					}
					break;
				case R.id.btn_delete:
					babyGrowRecord.setText("");
					babyGrowRecord.requestFocus();
					break;
				case R.id.time_input_text:
					// 拍摄时间设置对话框
					LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					View view = layoutInflater.inflate(
							R.layout.birth_dateset_dialog, null);
					// The picker's choice is kept in mYear, mMounth and mDay. Confirm writes them
					// back as 年月日 text, adding 1 because the picker's month is 0-based; cancel
					// leaves the text unchanged.
					alertDialog = new AlertDialog.Builder(
							BabyGrowUpRecordActivity.this)
							.setTitle(R.string.set_photo_shoot_time)
							.setView(view)
							.setPositiveButton(
									R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											timeInput
													.setText(mYear + "年"
															+ (mMounth + 1)
															+ "月" + mDay + "日");
										}
									})
							.setNegativeButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									}).show();
					DatePicker birth_date = (DatePicker) alertDialog
							.getWindow().findViewById(R.id.birth_date_set);
					// The picker and the stored fields both start at today, not at the date
					// already shown, so confirming without touching the picker writes today's
					// date.
					Calendar calender = Calendar.getInstance();
					mYear = calender.get(Calendar.YEAR);
					mMounth = calender.get(Calendar.MONTH);
					mDay = calender.get(Calendar.DAY_OF_MONTH);
					birth_date.init(calender.get(Calendar.YEAR),
							calender.get(Calendar.MONTH),
							calender.get(Calendar.DAY_OF_MONTH),
							new DatePicker.OnDateChangedListener() {
								@Override
								public void onDateChanged(
										DatePicker datePicker, int year,
										int monthOfYear, int dayOfMonth) {
									mYear = year;
									mMounth = monthOfYear;
									mDay = dayOfMonth;
								}
							});
				default:
					break;
				}
			}

			// Current picker selection; the month is 0-based, like Calendar.MONTH.
			int mYear;
			int mMounth;
			int mDay;

			// Builds the request from the form. Edit mode sends an UpdatePhotoRequestData carrying
			// the photo id; new mode sends a GetLssuePhotoRequestData carrying srcFile.
			private void dataUpload() {
				// "年" and "月" become "-" and "日" is dropped, then a one-digit month or day gets a
				// leading zero, so month 3, day 12 becomes "-03-12" after the year. This relies on
				// the text holding the three-part 年/月/日 form written by init or the date dialog.
				String[] shootdateParts=timeInput.getText().toString().replace("年", "-").replace("月", "-").replace("日", "").split("-");
				if(shootdateParts[1].length()==1){
					shootdateParts[1] = "0"+shootdateParts[1];
				}
				if(shootdateParts[2].length()==1){
					shootdateParts[2] = "0"+shootdateParts[2];
				}
				String shootdatefull=shootdateParts[0]+"-"+shootdateParts[1]+"-"+shootdateParts[2];
				if (isedit) {
					UpdatePhotoRequestData updatePhotoRequestData = new UpdatePhotoRequestData();
					updatePhotoRequestData.setUserid(mUserId);
					updatePhotoRequestData.setShoottime(shootdatefull);
					updatePhotoRequestData
							.setShootplace(shootPlace.getText().toString());
					updatePhotoRequestData.setDesc(babyGrowRecord.getText()
							.toString());
					updatePhotoRequestData.setPhotoid(editphotoid);
					new UploadTaskEdit().execute(updatePhotoRequestData);
				} else {
					GetLssuePhotoRequestData getLssuePhotoRequestData = new GetLssuePhotoRequestData();
					getLssuePhotoRequestData.setUserid(mUserId);
					getLssuePhotoRequestData.setShoottime(shootdatefull);
					getLssuePhotoRequestData
							.setShootplace(shootPlace.getText().toString());
					getLssuePhotoRequestData.setDesc(babyGrowRecord.getText()
							.toString());
					getLssuePhotoRequestData.setPhoto(srcFile);
					new UploadTask().execute(getLssuePhotoRequestData);
				}
			}

		};
	}

	/**
	 * Limits the description to 140 bytes in the platform default charset, not 140 characters. On
	 * Android that is UTF-8, where a Chinese character takes 3 bytes, so 46 of them (138 bytes)
	 * leave 2, and a 47th (141 bytes) is rejected.
	 */
	private void addTextWatcher() {
		babyGrowRecord.addTextChangedListener(new TextWatcher() {
			String str_before;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Snapshot of the text before each edit, put back when the edit goes over the
				// limit.
				str_before = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tmp = s.toString();
				int length = tmp.getBytes().length;
				if (140 - length < 0) {
					numCount.setText("0");
					// Replacing the text fires this watcher again with the restored text, so the
					// counter ends at the restored text's remaining bytes rather than at 0.
					s.replace(0, s.length(), str_before);
				} else {
					numCount.setText(String.valueOf(140 - length));
				}
			}
		});
	}

	/**
	 * Requires a description and a shoot date; the place may be empty. On a miss it shows a toast,
	 * focuses that field and returns false.
	 */
	private boolean inputCheck() {
		boolean valid = false;
		if (babyGrowRecord.getText().length() == 0) {
			Toast.makeText(BabyGrowUpRecordActivity.this,
					R.string.err_record_miss, Toast.LENGTH_SHORT).show();
			babyGrowRecord.requestFocus();
		} else if (timeInput.getText().length() == 0) {
			Toast.makeText(BabyGrowUpRecordActivity.this,
					R.string.err_shootplace_miss, Toast.LENGTH_SHORT).show();
			timeInput.requestFocus();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends an edit. The route it takes depends on the photo's local row, which onPreExecute looks
	 * up on the UI thread.
	 */
	class UploadTaskEdit extends AsyncTask<UpdatePhotoRequestData, Void, Boolean> {

		private ProgressDialog mProgressDialog;
		PhotoInfoEntity photoentity;
		private boolean isupdate;

		@Override
		protected void onPreExecute() {
			// in UI thread
			mProgressDialog = new ProgressDialog(
					BabyGrowUpRecordActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			// A photo with no local row (e.g. mine opened from the square) is on the server.
			List<?> rows = mApplication.mDatabaseHelper.select(
					R.string.select_myphotodetail, new String[] { editphotoid });
			photoentity = rows.isEmpty() ? null : (PhotoInfoEntity) rows.get(0);
			// Upload flag 1 marks a row already on the server. A row with flag 0 was saved offline
			// and must be uploaded as a new photo instead of updated.
			if (photoentity == null || photoentity.getUploadflg() == 1) {
				isupdate = true;
			} else {
				isupdate = false;
			}
		}

		@Override
		protected Boolean doInBackground(UpdatePhotoRequestData... params) {
			// in child thread
			JSONAccessor accessor = new JSONAccessor(
					BabyGrowUpRecordActivity.this);
			// Success means a non-null response with code 1.
			if (isupdate) {
				UpdatePhotoResponseData updatePhotoResponseData = accessor
						.access(params[0], true);
				if (updatePhotoResponseData != null && updatePhotoResponseData.getCode() == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				// Offline photo: the edit is posted as a new upload of srcFile with the edited
				// fields, and the local row is deleted only after the server returns code 1.
				GetLssuePhotoRequestData getLssuePhotoRequestData = new GetLssuePhotoRequestData();
				getLssuePhotoRequestData.setUserid(mUserId);
				getLssuePhotoRequestData.setShoottime(params[0].getShoottime());
				getLssuePhotoRequestData.setShootplace(shootPlace.getText()
						.toString());
				getLssuePhotoRequestData.setDesc(babyGrowRecord.getText()
						.toString());
				getLssuePhotoRequestData.setPhoto(srcFile);
				GetLssuePhotoResponseData getLssuePhotoResponseData = accessor
						.access(getLssuePhotoRequestData, true);
				if (getLssuePhotoResponseData != null && getLssuePhotoResponseData.getCode() == 1) {
					mApplication.mDatabaseHelper.delete(photoentity);
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// in UI thread
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// On success it returns to MenuActivity on menu 0, clearing the activities above it,
			// and closes this screen.
			if (result) {
				Intent intent = new Intent(BabyGrowUpRecordActivity.this,
						MenuActivity.class);
				intent.putExtra(Constant.SELECT_MENU, 0);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (photoentity != null) {
				photoentity.setCreatedate(timeInput.getText().toString());
				photoentity.setShootplace(shootPlace.getText().toString());
				photoentity.setDesc(babyGrowRecord.getText().toString());
				mApplication.mDatabaseHelper.update(photoentity);
			}
		}
	}

	/**
	 * Publishes a new photo. The screen ends on MenuActivity whatever the result, because
	 * onPostExecute navigates in every case.
	 */
	class UploadTask extends AsyncTask<GetLssuePhotoRequestData, Void, Boolean> {

		private ProgressDialog mProgressDialog;
		private GetLssuePhotoResponseData getLssuePhotoResponseData;
		/**
		 * The offline row. Only one of doInBackground and onPostExecute fills it, because the
		 * offline branch returns true.
		 */
		private PhotoInfoEntity updatedb = new PhotoInfoEntity();

		@Override
		protected void onPreExecute() {
			// in UI thread
			mProgressDialog = new ProgressDialog(
					BabyGrowUpRecordActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(GetLssuePhotoRequestData... params) {
			// in child thread

			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// The network counts as available when mobile or Wi-Fi is connected or connecting.
			NetworkInfo.State mobile = CommonUtil.getNetworkState(manager, ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State wifi = manager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (mobile.equals(NetworkInfo.State.CONNECTED)
					|| mobile.equals(NetworkInfo.State.CONNECTING)
					|| wifi.equals(NetworkInfo.State.CONNECTED)
					|| wifi.equals(NetworkInfo.State.CONNECTING)) {
				JSONAccessor accessor = new JSONAccessor(
						BabyGrowUpRecordActivity.this);
				getLssuePhotoResponseData = accessor
						.access(params[0], true);
				if (getLssuePhotoResponseData != null
						&& getLssuePhotoResponseData.getCode() == 1) {
					return true;
				} else {
					return false;
				}
			} else {
				// No network: one random UUID name serves as both the file name and the local
				// photo id. The image is copied from srcFile to the temp folder and then into the
				// picture folder, which the row's paths point to.
				String filename = UUID.randomUUID().toString() + ".jpg";
				File tmpFile = new File(Setting.PICTURE_TEMP, filename);
				if (!tmpFile.exists()) {
					try {
						tmpFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				File offlinefile = new File(Setting.PICTURE_PATH,
						filename);
				ImageUtil.copyFile(srcFile, tmpFile);
				ImageUtil.copyFile(tmpFile, offlinefile);
				// get(0) takes the first row found for mBabyId and for mUserId to supply the names
				// stored with the photo.
				List<BabyInfoEntity> list_baby = mApplication.mDatabaseHelper
						.select(R.string.select_babyname, new String[] { mBabyId });
				List<LoginInfoEntity> list_user = mApplication.mDatabaseHelper
						.select(R.string.select_username, new String[] { mUserId });
				updatedb.setBabyid(mBabyId);
				updatedb.setBabyname(list_baby.get(0).getNickname());
				updatedb.setUserid(mUserId);
				updatedb.setUsername(list_user.get(0).getUsername());
				updatedb.setPhoto_id(filename);
				updatedb.setDesc(babyGrowRecord.getText().toString());
				updatedb.setCreatedate(timeInput.getText().toString());
				// Same conversion as dataUpload: shootdatefull gets the padded year-month-day,
				// while createdate keeps the 年月日 text.
				String[] shootdateParts=timeInput.getText().toString().replace("年", "-").replace("月", "-").replace("日", "").split("-");
				if(shootdateParts[1].length()==1){
					shootdateParts[1] = "0"+shootdateParts[1];
				}
				if(shootdateParts[2].length()==1){
					shootdateParts[2] = "0"+shootdateParts[2];
				}
				String shootdatefull=shootdateParts[0]+"-"+shootdateParts[1]+"-"+shootdateParts[2];
				updatedb.setShootdatefull(shootdatefull);
				updatedb.setShootplace(shootPlace.getText().toString());
				updatedb.setViewnum(0);
				updatedb.setLikenum(0);
				updatedb.setBlessnum(0);
				updatedb.setSize_height(photoBmp.getHeight());
				updatedb.setSize_width(photoBmp.getWidth());
				// Counts start at zero and source is 1. Upload flag 0 marks the row as not yet on
				// the server, which is what UploadTaskEdit checks.
				updatedb.setSource(1);
				updatedb.setSmall_photo_name(Setting.PICTURE_PATH + "/"
						+ filename);
				updatedb.setPhoto_name(Setting.PICTURE_PATH + "/" + filename);
				updatedb.setUploadflg(0);
				mApplication.mDatabaseHelper.insert(updatedb);
				// Returning true keeps onPostExecute from storing the photo a second time.
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// in UI thread
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// False means the network was up but the upload failed or returned another code. The
			// same offline row is then built here on the UI thread so the photo is kept.
			if (!result) {
				String filename = UUID.randomUUID().toString() + ".jpg";
				File tmpFile = new File(Setting.PICTURE_TEMP, filename);
				if (!tmpFile.exists()) {
					try {
						tmpFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				File offlinefile = new File(Setting.PICTURE_PATH,
						filename);
				ImageUtil.copyFile(srcFile, tmpFile);
				ImageUtil.copyFile(tmpFile, offlinefile);
				List<BabyInfoEntity> list_baby = mApplication.mDatabaseHelper
						.select(R.string.select_babyname, new String[] { mBabyId });
				List<LoginInfoEntity> list_user = mApplication.mDatabaseHelper
						.select(R.string.select_username, new String[] { mUserId });
				updatedb.setBabyid(mBabyId);
				updatedb.setBabyname(list_baby.get(0).getNickname());
				updatedb.setUserid(mUserId);
				updatedb.setUsername(list_user.get(0).getUsername());
				updatedb.setPhoto_id(filename);
				updatedb.setDesc(babyGrowRecord.getText().toString());
				updatedb.setCreatedate(timeInput.getText().toString());
				String[] shootdateParts=timeInput.getText().toString().replace("年", "-").replace("月", "-").replace("日", "").split("-");
				if(shootdateParts[1].length()==1){
					shootdateParts[1] = "0"+shootdateParts[1];
				}
				if(shootdateParts[2].length()==1){
					shootdateParts[2] = "0"+shootdateParts[2];
				}
				String shootdatefull=shootdateParts[0]+"-"+shootdateParts[1]+"-"+shootdateParts[2];
				updatedb.setShootdatefull(shootdatefull);
				updatedb.setShootplace(shootPlace.getText().toString());
				updatedb.setViewnum(0);
				updatedb.setLikenum(0);
				updatedb.setBlessnum(0);
				updatedb.setSize_height(photoBmp.getHeight());
				updatedb.setSize_width(photoBmp.getWidth());
				updatedb.setSource(1);
				updatedb.setSmall_photo_name(Setting.PICTURE_PATH + "/"
						+ filename);
				updatedb.setPhoto_name(Setting.PICTURE_PATH + "/" + filename);
				updatedb.setUploadflg(0);
				mApplication.mDatabaseHelper.insert(updatedb);
			}
			// Reached on success, after an offline save and after a failed upload alike.
			Intent intent = new Intent(BabyGrowUpRecordActivity.this,
					MenuActivity.class);
			intent.putExtra(Constant.SELECT_MENU, 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}
}
