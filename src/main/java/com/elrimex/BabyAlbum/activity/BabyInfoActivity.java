/*
 * Shows and edits one baby's profile: nickname, gender, birth date, birth place, birth height and
 * weight, and an avatar photo. On creation InitTask fetches the stored profile through
 * JSONAccessor and fills the widgets. Click listeners then let the user change each field through
 * dialogs, writing the choices into shared fields (gender, heightnum, weightnum, picFileSmall) and
 * into labels. The avatar goes from camera or gallery to a crop activity and then to
 * onActivityResult, which shows a rounded bitmap and writes it to picFileSmall. The title's right
 * button runs validate and, if it passes, UploadTask sends every field plus picFileSmall, then
 * reloads the profile and its picture.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.ImageUtil;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.BabyinfoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.UpdateBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateBabyInfoResponseData;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

public class BabyInfoActivity extends BaseActivity {

	/**
	 * NONE is 0, the same value as Android's RESULT_CANCELED, so onActivityResult uses it to skip
	 * cancelled requests.
	 */
	private static final int NONE = 0;
	/**
	 * Request codes tie each startActivityForResult call to its branch in onActivityResult:
	 * PHOTOHRAPH for the camera, PHOTOZOOM for a gallery pick, PHOTORESOULT for the crop result.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTORESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";

	private TextView locationSettingtext, birthDatetext, birthweighttext,
			birthheighttext;
	private EditText nickname;

	private RelativeLayout locationSetting, birthDate, heightSetting,
			weightSetting, sex_boy, sex_girl;

	private ImageView baby_info_pic, sex_boy_img, sex_girl_img;

	/**
	 * Holds the last profile response; written by InitTask in the background and by UploadTask's
	 * reload callback, read in InitTask.onPostExecute.
	 */
	private GetBabyInfoResponseData getBabyInfoData;
	/**
	 * Null until a gender button is tapped or InitTask sets it; validate refuses to save while it
	 * is null. The values used are "male" or "female".
	 */
	private String gender;

	private AlertDialog alertDialog;
	/**
	 * Raw text typed in the height and weight dialogs, or loaded from the server, without units;
	 * the labels show them with " CM" or " KG" appended.
	 */
	private String heightnum, weightnum;

	/**
	 * picFile is the camera's output target; picFileSmall is the cropped avatar that gets
	 * uploaded, and it stays null until a crop result arrives.
	 */
	private File picFile;
	private File picFileSmall;
	/**
	 * Created anew in each task's doInBackground; UploadTask.onPostExecute reuses the instance its
	 * doInBackground created.
	 */
	private JSONAccessor jsonAccessor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_info_layout);
		mTitleText.setText(getResources().getString(R.string.baby_info));
		mTitleRightButton
				.setText(getResources().getString(R.string.save_info));

		// Views must be looked up before listeners are attached and before InitTask writes into
		// them.
		findViewById();
		setOnClickListener();

		new InitTask().execute();
	}

	private void findViewById() {
		locationSetting = (RelativeLayout) findViewById(R.id.photo_album_locationset_layout);
		birthDate = (RelativeLayout) findViewById(R.id.birth_time_layout);
		heightSetting = (RelativeLayout) findViewById(R.id.birth_height_layout);
		weightSetting = (RelativeLayout) findViewById(R.id.birth_weight_layout);
		sex_boy = (RelativeLayout) findViewById(R.id.baby_info_boy);
		sex_girl = (RelativeLayout) findViewById(R.id.baby_info_girl);
		locationSettingtext = (TextView) findViewById(R.id.location_setting);
		birthDatetext = (TextView) findViewById(R.id.birth_date);
		birthweighttext = (TextView) findViewById(R.id.birth_weight_number);
		birthheighttext = (TextView) findViewById(R.id.birth_height_number);
		nickname = (EditText) findViewById(R.id.baby_nick_name);
		baby_info_pic = (ImageView) findViewById(R.id.baby_info_main_pic);
		sex_boy_img = (ImageView) findViewById(R.id.baby_info_boy_img);
		sex_girl_img = (ImageView) findViewById(R.id.baby_info_girl_img);
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with a toast, so only one
	 * error shows per tap. Height and weight are optional: null or empty passes, but a value
	 * parsing to zero fails, e.g. "0" or "0.0" is rejected while "" is accepted.
	 */
	private boolean validate() {
		boolean result = false;

		if (locationSettingtext.getText().length() == 0) {
			Toast.makeText(this, R.string.err_baby_address_miss,
					Toast.LENGTH_SHORT).show();
			locationSettingtext.requestFocus();
		} else if (gender == null) {
			Toast.makeText(this, R.string.err_baby_gender_miss,
					Toast.LENGTH_SHORT).show();
		} else if (nickname.getText().length() == 0) {
			Toast.makeText(this, R.string.err_baby_name_miss,
					Toast.LENGTH_SHORT).show();
			nickname.requestFocus();
		} else if (heightnum != null && heightnum.length()!=0
				&& Float.parseFloat(heightnum) == 0) {
			Toast.makeText(this, R.string.err_baby_height_miss,
					Toast.LENGTH_SHORT).show();
		} else if (weightnum != null && weightnum.length()!=0
				&& Float.parseFloat(weightnum) == 0) {
			Toast.makeText(this, R.string.err_baby_weight_miss,
					Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}

		return result;
	}

	private void setOnClickListener() {
		// Leaves without saving; edits that were not uploaded are dropped.
		mTitleLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		mTitleRightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// UploadTask receives picFileSmall, which is null when no avatar was cropped while
				// this activity was open.
				if (validate()) {
					new UploadTask().execute(picFileSmall);
				}

			}
		});
		// Each gender button swaps backgrounds and icons so the chosen side shows its "down" image
		// and the other its "up" image; InitTask.onPostExecute repeats the same pairing.
		sex_boy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex_boy.setBackgroundResource(R.drawable.maledown);
				sex_boy_img.setImageResource(0);
				sex_girl.setBackgroundResource(0);
				sex_girl_img.setImageResource(R.drawable.femaleup);

				gender = "male";
			}
		});

		sex_girl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sex_boy.setBackgroundResource(0);
				sex_boy_img.setImageResource(R.drawable.maleup);
				sex_girl.setBackgroundResource(R.drawable.femaledown);
				sex_girl_img.setImageResource(0);

				gender = "female";
			}
		});

		// Tapping the avatar offers the camera (positive button), the album (neutral) or cancel
		// (negative).
		baby_info_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(BabyInfoActivity.this)
						.setMessage(R.string.dialog_upload_avatar)
						.setTitle(R.string.app_name)
						.setPositiveButton(R.string.take_photo,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Camera path: any old temp file is deleted first, and the
										// camera is told through EXTRA_OUTPUT to write the image
										// to picFile, which onActivityResult later reads instead
										// of the returned Intent.
										picFile = new File(
												Setting.PICTURE_TEMP,
												"tmp_photoupload.jpg");
										if (picFile != null
												&& picFile.exists()) {
											picFile.delete();
										}

										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intentFromCapture.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(picFile));
										startActivityForResult(
												intentFromCapture, PHOTOHRAPH);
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
										// Gallery path: ACTION_PICK over external images returns
										// the chosen image's content URI as the result Intent's
										// data.
										Intent intentFromGallery = new Intent(
												Intent.ACTION_PICK, null);
										intentFromGallery
												.setDataAndType(
														MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
														IMAGE_UNSPECIFIED);
										startActivityForResult(
												intentFromGallery, PHOTOZOOM);

									}
								}).show();
			}
		});

		// The height and weight dialogs inflate a fresh layout on each tap, so the input starts
		// from the layout's defaults rather than the current value.
		heightSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View viewH = inflater.inflate(
						R.layout.birth_heightset_layout, null);
				new AlertDialog.Builder(BabyInfoActivity.this)
						.setTitle(R.string.dialog_height)
						.setView(viewH)
						.setPositiveButton(R.string.dialog_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										EditText height = (EditText) viewH
												.findViewById(R.id.body_height_num);
										// Empty input clears the label; otherwise the text is
										// stored unchanged and shown with a unit, e.g. "50"
										// becomes "50 CM". No numeric check happens here; validate
										// only rejects values that parse to zero.
										heightnum = height.getText().toString();
										if (heightnum.length() == 0) {
											birthheighttext.setText("");
										} else {
											birthheighttext.setText(heightnum
													+ " CM");
										}
									}
								})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();

			}
		});

		weightSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View viewW = inflater.inflate(
						R.layout.birth_weightset_layout, null);
				new AlertDialog.Builder(BabyInfoActivity.this)
						.setTitle(R.string.dialog_weight)
						.setView(viewW)
						.setPositiveButton(R.string.dialog_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										EditText weight = (EditText) viewW
												.findViewById(R.id.body_weight_num);
										// Same scheme as height: "3.2" is stored as typed and
										// shown as "3.2 KG".
										weightnum = weight.getText().toString();
										if (weightnum.length() == 0) {
											birthweighttext.setText("");
										} else {
											birthweighttext.setText(weightnum
													+ " KG");
										}
									}
								})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
			}
		});

		birthDate.setOnClickListener(new OnClickListener() {
			// These fields live in the listener object, so they persist between taps, but each tap
			// resets them to today before the picker can change them.
			int mYear, mMounth, mDay;

			@Override
			public void onClick(View v) {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View view = inflater.inflate(
						R.layout.birth_dateset_dialog, null);
				alertDialog = new AlertDialog.Builder(BabyInfoActivity.this)
						.setTitle(R.string.choose_time_text)
						.setView(view)
						.setPositiveButton(R.string.dialog_confirm,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Months from Calendar and DatePicker count from zero, so
										// the stored index is incremented; month index 2 is
										// written as "3". Year, month and day are joined with "-"
										// and not zero-padded.
										String mon = mMounth + 1 + "";
										birthDatetext.setText(mYear + "-" + mon
												+ "-" + mDay);

									}
								})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
				// Looked up after show(); the lines below seed mYear, mMounth and mDay with today,
				// so confirming without touching the picker stores today's date.
				final DatePicker birth_date = (DatePicker) alertDialog
						.getWindow().findViewById(R.id.birth_date_set);

				Calendar calender = Calendar.getInstance();

				mYear = calender.get(Calendar.YEAR);
				mMounth = calender.get(Calendar.MONTH);
				mDay = calender.get(Calendar.DAY_OF_MONTH);

				birth_date.init(calender.get(Calendar.YEAR),
						calender.get(Calendar.MONTH),
						calender.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								mYear = year;
								mMounth = monthOfYear;
								mDay = dayOfMonth;
							}
						});

			}
		});

		locationSetting.setOnClickListener(new OnClickListener() {

			// province and city are parallel: city[i] lists the entries shown under province[i],
			// so this array order must follow the order of R.array.province. The arrays are read
			// once, when the listener is created.
			private String province[] = getResources().getStringArray(
					R.array.province);
			private String[][] city = {
					getResources().getStringArray(R.array.zhejiang),
					getResources().getStringArray(R.array.shanghai),
					getResources().getStringArray(R.array.chongqing),
					getResources().getStringArray(R.array.jiangsu),
					getResources().getStringArray(R.array.hubei),
					getResources().getStringArray(R.array.fujian),
					getResources().getStringArray(R.array.beijing),
					getResources().getStringArray(R.array.tianjing),
					getResources().getStringArray(R.array.heilongjiang),
					getResources().getStringArray(R.array.jilin),
					getResources().getStringArray(R.array.liaonin),
					getResources().getStringArray(R.array.shandong),
					getResources().getStringArray(R.array.shanxi),
					getResources().getStringArray(R.array.shanxii),
					getResources().getStringArray(R.array.hebei),
					getResources().getStringArray(R.array.henan),
					getResources().getStringArray(R.array.hunan),
					getResources().getStringArray(R.array.hainan),
					getResources().getStringArray(R.array.jiangxi),
					getResources().getStringArray(R.array.guangdong),
					getResources().getStringArray(R.array.guangxi),
					getResources().getStringArray(R.array.yunnan),
					getResources().getStringArray(R.array.guizhou),
					getResources().getStringArray(R.array.sichuan),
					getResources().getStringArray(R.array.neimenggu),
					getResources().getStringArray(R.array.ninxia),
					getResources().getStringArray(R.array.gansu),
					getResources().getStringArray(R.array.qinghai),
					getResources().getStringArray(R.array.xizang),
					getResources().getStringArray(R.array.xinjiang),
					getResources().getStringArray(R.array.anhui),
					getResources().getStringArray(R.array.taiwan),
					getResources().getStringArray(R.array.xianggang),
					getResources().getStringArray(R.array.aomen) };

			@Override
			public void onClick(View v) {

				// A bare dialog is shown first and its window content is replaced with the
				// location layout, so the list is found through the window.
				alertDialog = new AlertDialog.Builder(BabyInfoActivity.this)
						.create();
				alertDialog.show();

				Window window = alertDialog.getWindow();

				window.setContentView(R.layout.birth_locationset_layout);

				ExpandableListView locationList = (ExpandableListView) window
						.findViewById(R.id.birth_location_list);
				MyExpandableListAdapter location_adapter = new MyExpandableListAdapter(
						province, city);
				locationList.setAdapter(location_adapter);

				locationList
						.setOnChildClickListener(new OnChildClickListener() {

							// The tapped row maps back through the same group and child indices;
							// e.g. group 0, child 2 yields province[0] + " " + city[0][2].
							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, int childPosition,
									long id) {
								// stored as "province city", split again on upload
								locationSettingtext.setText(province[groupPosition]+" "+city[groupPosition][childPosition]);
								alertDialog.dismiss();
								// Returning false leaves the click unconsumed after the text is
								// set and the dialog dismissed.
								return false;
							}
						});

			}

			// Adapter over the two parallel arrays: groups are provinces and the children of group
			// i are city[i]. Every view call builds a fresh TextView and ignores convertView.
			class MyExpandableListAdapter extends BaseExpandableListAdapter {

				String[] province, city[];

				MyExpandableListAdapter(String[] provincegroup,
						String[][] citygroup) {
					province = provincegroup;
					city = citygroup;
				}

				public Object getChild(int groupPosition, int childPosition) {
					return city[groupPosition][childPosition];
				}

				/**
				 * Ids are just positions, and hasStableIds returns false, so the list does not
				 * rely on them across data changes.
				 */
				public long getChildId(int groupPosition, int childPosition) {
					return childPosition;
				}

				public View getChildView(int groupPosition, int childPosition,
						boolean isLastChild, View convertView, ViewGroup parent) {
					TextView textView = getGenericView();
					textView.setText(getChild(groupPosition, childPosition)
							.toString());
					return textView;

				}

				public int getChildrenCount(int groupPosition) {
					return city[groupPosition].length;

				}

				public Object getGroup(int groupPosition) {
					return province[groupPosition];

				}

				public int getGroupCount() {
					return province.length;

				}

				public long getGroupId(int groupPosition) {
					return groupPosition;
				}

				public View getGroupView(int groupPosition, boolean isExpanded,
						View convertView, ViewGroup parent) {
					TextView textView = getGenericView();
					// Group rows replace the generic 50-pixel left padding with 120 dp converted
					// to pixels, indenting province names further than city rows.
					textView.setPadding(CommonUtil.dp2px(BabyInfoActivity.this,120), 0, 0, 0);
					textView.setText(getGroup(groupPosition).toString());
					return textView;
				}

				public boolean hasStableIds() {
					return false;
				}

				public boolean isChildSelectable(int groupPosition,
						int childPosition) {
					return true;
				}

				public TextView getGenericView() {
					// Rows are full width and a fixed 60 pixels high, with black text on white.
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, 60);
					TextView textView = new TextView(BabyInfoActivity.this);
					textView.setLayoutParams(lp);
					textView.setGravity(Gravity.CENTER_VERTICAL
							| Gravity.LEFT);
					textView.setPadding(50, 0, 0, 0);
					textView.setBackgroundColor(Color.WHITE);
					textView.setTextColor(Color.BLACK);
					return textView;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are dropped entirely.
		if (resultCode != NONE) {
			// The camera branch does not need data, because the image was written to picFile
			// through EXTRA_OUTPUT; camera and gallery both continue through startPhotoZoom.
			if (requestCode == PHOTOHRAPH) {
				startPhotoZoom(Uri.fromFile(picFile), Constant.FROM_CAMERA);
			}

			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData(), Constant.FROM_SYSTEM_ALBUM);
				}

				// The crop result carries the bitmap in the "data" extra, requested by return-data
				// in startPhotoZoom. It is shown with rounded corners (12 passed to ImageUtil) and
				// saved to picFileSmall after any previous file is deleted, ready for UploadTask.
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						BitmapDrawable bmDrawable = new BitmapDrawable(ImageUtil.toRoundCorner(photo, 12));
						baby_info_pic.setBackgroundDrawable(bmDrawable);
						
						picFileSmall = new File(
								Setting.PICTURE_TEMP,
								"tmp_photoupload_small.jpg");
						if (picFileSmall != null
								&& picFileSmall.exists()) {
							picFileSmall.delete();
						}
						ImageUtil.saveBitmapToFile(photo,picFileSmall);
					}

				}
				// super is only reached when the result Intent is non-null.
				super.onActivityResult(requestCode, resultCode, data);

			}
		}

	}

	/**
	 * Launches the crop activity under PHOTORESOULT. A gallery URI is used directly; a camera file
	 * is first inserted into MediaStore and the returned content URI string is parsed, and on
	 * FileNotFoundException the stack trace is printed and the intent carries no data.
	 */
	private void startPhotoZoom(Uri uri, int from) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (from == Constant.FROM_SYSTEM_ALBUM) {
			intent.setDataAndType(uri, "image/*");
		} else {
			try {
				intent.setDataAndType(Uri.parse(MediaStore.Images.Media
						.insertImage(getContentResolver(), uri.getPath(), null,
								null)), "image/*");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Requests a square crop (aspect 1:1) scaled to 90 dp per side in pixels, returned inline
		// as a bitmap.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CommonUtil.dp2px(this,90));
		intent.putExtra("outputY", CommonUtil.dp2px(this,90));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Loads the profile off the main thread and returns 1 only when mBabyId is set and the server
	 * gave a non-null response; 0 leaves the widgets empty.
	 */
	private class InitTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			Integer result=0;
			if(mBabyId!=null){
				jsonAccessor=new JSONAccessor(BabyInfoActivity.this);
				GetBabyInfoRequestData getBabyInfoRequestData=new GetBabyInfoRequestData();
				getBabyInfoRequestData.setUserid(mUserId);
				getBabyInfoRequestData.setBabyid(mBabyId);
				getBabyInfoData=(GetBabyInfoResponseData) jsonAccessor.access(getBabyInfoRequestData);
				
				if(getBabyInfoData!=null){
					result=1;
				}
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if(result==1){
				BabyinfoResponseData babyinfo = getBabyInfoData.getBabyinfo();
				nickname.setText(babyinfo.getNickname());
				// Moves the cursor to the end of the loaded nickname.
				Editable etext = nickname.getText();
				Selection.setSelection(etext, etext.length());
				
				// Province and city are joined with one space, the same format the location dialog
				// writes, and trimmed so two empty values give an empty label that validate
				// rejects.
				locationSettingtext.setText((babyinfo.getProvince()+" "+babyinfo.getCity()).trim());
				// Any gender other than "female" is shown and stored as "male".
				if ("female".equals(babyinfo.getGender())) {
					sex_boy.setBackgroundResource(0);
					sex_boy_img.setImageResource(R.drawable.maleup);
					sex_girl.setBackgroundResource(R.drawable.femaledown);
					sex_girl_img.setImageResource(0);

					gender = "female";
				} else {
					sex_boy.setBackgroundResource(R.drawable.maledown);
					sex_boy_img.setImageResource(0);
					sex_girl.setBackgroundResource(0);
					sex_girl_img.setImageResource(R.drawable.femaleup);

					gender = "male";
				}
				birthDatetext.setText(babyinfo.getBirthday());
				heightnum = babyinfo.getBirthheight();
				weightnum = babyinfo.getBirthweight();
				birthweighttext.setText(weightnum + " KG");
				birthheighttext.setText(heightnum + " CM");
				
				// PictureLoadingTask receives the photo URL, the target view and a flag asking for
				// a rounded image.
				GetPictureParameterData babyMainPictureParameterData = new GetPictureParameterData();
				babyMainPictureParameterData.setImgUrl(babyinfo.getPhotourl());
				babyMainPictureParameterData.setView(baby_info_pic);
				babyMainPictureParameterData.setToRound(true);
				
				new PictureLoadingTask(BabyInfoActivity.this).execute(babyMainPictureParameterData);
			} 

		}
		
	}
	
	/**
	 * Sends the edited profile with the cropped avatar file, then on success requests the profile
	 * again to refresh the picture.
	 */
	private class UploadTask extends AsyncTask<File, Void, Boolean> {

		private UpdateBabyInfoResponseData updateBabyInfoResponseData;
		
		@Override
		protected Boolean doInBackground(File... params) {
			jsonAccessor=new JSONAccessor(BabyInfoActivity.this);
			UpdateBabyInfoRequestData updateBabyInfoRequestData=new UpdateBabyInfoRequestData();
			// The baby id is the signed-in one, so saving does not rely on InitTask's load having
			// succeeded.
			updateBabyInfoRequestData.setBabyid(mBabyId);
			updateBabyInfoRequestData.setBirthday(birthDatetext.getText().toString());
			// The location text is split on spaces: "A B" gives province "A" at index 0 and city
			// "B" at index 1.
			updateBabyInfoRequestData.setCity(locationSettingtext.getText().toString().split(" ")[1]);
			updateBabyInfoRequestData.setGender(gender);
			updateBabyInfoRequestData.setNickname(nickname.getText().toString());
			updateBabyInfoRequestData.setPhoto(params[0]);
			updateBabyInfoRequestData.setProvince(locationSettingtext.getText().toString().split(" ")[0]);
			updateBabyInfoRequestData.setUserid(mUserId);
			updateBabyInfoRequestData.setBirthheight(heightnum);
			updateBabyInfoRequestData.setBirthweight(weightnum);
			updateBabyInfoResponseData=(UpdateBabyInfoResponseData) jsonAccessor.access(updateBabyInfoRequestData, true);
			
			// Success means only that a non-null response came back.
			return (updateBabyInfoResponseData!=null)? true:false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				GetBabyInfoRequestData getBabyInfoRequestData=new GetBabyInfoRequestData();
				getBabyInfoRequestData.setUserid(mUserId);
				getBabyInfoRequestData.setBabyid(mBabyId);
				// The reload uses JSONAccessor's callback form; a null response stops there
				// without touching the view.
				jsonAccessor.access(getBabyInfoRequestData, (GetBabyInfoResponseData response) -> {
				getBabyInfoData = response;
				if (getBabyInfoData == null) {
					return;
				}
				// Any local file under Setting.PICTURE_PATH named from the photo URL is deleted
				// before the URL is handed to PictureLoadingTask again.
				File babyPicFile = new File(Setting.PICTURE_PATH,
						ImageUtil.getImageFullNameByUrl(getBabyInfoData.getBabyinfo().getPhotourl()));
				if(babyPicFile.exists()){
					babyPicFile.delete();
				}
				
				GetPictureParameterData babyMainPictureParameterData = new GetPictureParameterData();
				babyMainPictureParameterData.setImgUrl(getBabyInfoData.getBabyinfo().getPhotourl());
				babyMainPictureParameterData.setView(baby_info_pic);
				babyMainPictureParameterData.setToRound(true);
				
				PictureLoadingTask loadPicTask = new PictureLoadingTask(BabyInfoActivity.this);
				loadPicTask.execute(babyMainPictureParameterData);
				});
			} 
		}
		
	}
}
