/*
 * Shows one baby's profile header (name, age, gender, avatar, photo and blessing totals) above a
 * paged photo list that switches between a by-day timeline and a four-per-row grid. MoreTask loads
 * each page: when online it fetches baby info and the photo page through JSONAccessor and upserts
 * them into the local database, then it reads the page back from the database, so cached rows
 * still show offline. Its onPostExecute appends the page to photoListData, SortPhotoListData
 * regroups that flat list into myPhotoInfo by shooting day, and both adapters are notified.
 * Tapping the avatar runs a camera or gallery pick, then a crop, then UploadTask. On the first
 * launch in a process, an intent extra can start an optional update check whose APK download runs
 * in UpdateTask.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.elrimex.BabyAlbum.BabyAlbumApplication;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.DateUtil;
import com.elrimex.BabyAlbum.common.ImageUtil;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.BabyinfoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.MySearchresultResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;
import com.elrimex.BabyAlbum.communication.data.UpdateBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateBabyInfoResponseData;
import com.elrimex.BabyAlbum.communication.data.UpdateVersionRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateVersionResponseData;
import com.elrimex.BabyAlbum.database.entity.BabyInfoEntity;
import com.elrimex.BabyAlbum.database.entity.PhotoInfoEntity;
import com.elrimex.BabyAlbum.view.MyGridView;
import com.elrimex.BabyAlbum.view.MyListView;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 我的宝宝界面Activity
 * 
 * @name MyActivity
 * @class name：com.elrimex.BabyAlbum.activity
 * @class 我的宝宝界面
 */
public class MyActivity extends BaseActivity {

	/**
	 * NONE equals Activity.RESULT_CANCELED (0), so onActivityResult compares it with resultCode to
	 * drop cancelled results. The other three are request codes for the camera, the gallery pick
	 * and the crop step.
	 */
	private static final int NONE = 0;
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTORESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Cropped avatar bitmap written to disk so UploadTask can send it as a file.
	 */
	private File picFileSmall;
	/**
	 * Camera output file; it is set only in the take-photo click handler and read back in
	 * onActivityResult for PHOTOHRAPH.
	 */
	private File picFile;
	/**
	 * Static, so it lives for the whole process: the update check runs only in the first
	 * MyActivity created after the process starts, not on later recreations.
	 */
	private static boolean mFirstLoad = true;
	private RelativeLayout listHeader;
	private ImageView babyMainPic;
	private TextView babyNameText;
	private ImageView babyGenderImg;
	private TextView babyAgeText;
	private TextView picTotalText;
	private TextView blessTotalText;
	private MyListView myBabyPicListView;
	/**
	 * Both adapters hold references to the same list instances created in the constructor, so
	 * every change to photoListData or myPhotoInfo must be followed by a notify call on the
	 * adapters.
	 */
	private MyAdapter myAdapterTime;
	private MyAdapter myAdapterGrid;
	/**
	 * Next page number to request. It starts at 1, which sends MoreTask down its first-load
	 * branch, and checkPageoffset raises it only after a page arrives and more rows remain.
	 */
	private int pageoffset = 1;
	/**
	 * Not a raw server response: MoreTask writes the current total, blessing count, page size and
	 * page number here, and checkPageoffset and the header counters read them.
	 */
	private GetPhotoListResponseData photoListResponseData;
	/**
	 * Source of the header fields. MoreTask fills its babyinfo from the database row on the first
	 * load, and UploadTask replaces the whole object with a fresh server response.
	 */
	private GetBabyInfoResponseData getBabyInfoData;
	/**
	 * Created in MoreTask.onPostExecute on a successful first load; SortPhotoListData and the
	 * adapters' date comparisons rely on it.
	 */
	private DateUtil dateUtil;
	/**
	 * Flat list of every loaded photo, in the order the database returned them; the grid adapter
	 * slices it four at a time.
	 */
	private List<MySearchresultResponseData> photoListData;
	private PhotoInfo photoInfo;
	private List<PhotoDetailParameterData> photoDetailParameterList;
	/**
	 * Day groups derived from photoListData by SortPhotoListData; the timeline adapter shows one
	 * row per group.
	 */
	private List<PhotoInfo> myPhotoInfo;
	private PhotoDetailParameterData photoDetailParameterData;
	private JSONAccessor jsonAccessor;
	
	/**
	 * The lists are created here so the adapters built in onCreate can hold them before any data
	 * exists.
	 */
	public MyActivity() {
		photoListResponseData = new GetPhotoListResponseData();
		getBabyInfoData = new GetBabyInfoResponseData();
		photoListData = new ArrayList<MySearchresultResponseData>();
		myPhotoInfo = new ArrayList<PhotoInfo>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_layout, BaseActivity.TitleStyle.My);
		mTitleText.setText(R.string.my);
		// 加载背景
		setBackgroundResource(R.drawable.bg);
		// 初始化界面数据
		findViewById();
		setOnClickListener();
		// 初始化ListView
		myAdapterTime = new MyAdapter(this, null, myPhotoInfo, "time");
		myAdapterGrid = new MyAdapter(this, photoListData, null, "grid");
		// ListView加载底部更多数据widget
		myBabyPicListView.setRefreshFooterEnable(true);
		// 增加headView
		myBabyPicListView.addHeaderView(listHeader, null, false);
		// The timeline adapter is shown first, matching mSwitchFlag being false.
		myBabyPicListView.setAdapter(myAdapterTime);
		// 增加滚动到底部事件
		myBabyPicListView.setOnRefreshFooterListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				// The current pageoffset is passed in. A value of 1 takes MoreTask's first-load
				// branch; any larger value loads the next page from the database.
				new MoreTask().execute(pageoffset);
			}
		});

	
	
		// 启动程序自动更新apk
		if (mFirstLoad) {
			// Runs only when the launching intent carries INTENT_UPDATE. A null response leaves
			// the screen with no dialog.
			if (getIntent().hasExtra(Constant.INTENT_UPDATE)) {
				jsonAccessor = new JSONAccessor(this);
				UpdateVersionRequestData updateVersionRequestData = new UpdateVersionRequestData(null);
				jsonAccessor.access(updateVersionRequestData, (UpdateVersionResponseData updateVersionResponseData) -> {
				if (null == updateVersionResponseData) {
					return;
				}
				new AlertDialog.Builder(MyActivity.this).setTitle(R.string.more_newmsg).setMessage(
						updateVersionResponseData.getUpdateMsg()).setPositiveButton(R.string.more_update,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// UpdateTask downloads the APK from the URL in the response, shows
								// its progress in a notification, and finishes the program when
								// done.
								new UpdateTask().execute(updateVersionResponseData.getUpdateUrl());
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				});
			}
			// Cleared whether or not the extra was present, so later onCreate calls in the same
			// process never check again.
			mFirstLoad = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Releases the bitmap shared through Setting.TMPBMP when this screen returns. It is nulled
		// so the bitmap is not recycled a second time.
		if (Setting.TMPBMP != null) {
			Setting.TMPBMP.recycle();
			Setting.TMPBMP = null;
		}
	}

	/**
	 * No-argument helper that overloads Activity.findViewById(int). Header views are looked up
	 * inside the inflated listHeader because it is not part of the content view; only the list
	 * itself is found through the activity.
	 */
	private void findViewById() {
		listHeader = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.my_listview_header_layout, null);
		babyMainPic = (ImageView) listHeader.findViewById(R.id.my_baby_main_picture);
		babyNameText = (TextView) listHeader.findViewById(R.id.my_baby_name_text);
		babyGenderImg = (ImageView) listHeader.findViewById(R.id.my_baby_gender_img);
		babyAgeText = (TextView) listHeader.findViewById(R.id.my_baby_age_text);
		picTotalText = (TextView) listHeader.findViewById(R.id.my_pic_total_up_text);
		blessTotalText = (TextView) listHeader.findViewById(R.id.my_bless_total_up_text);
		myBabyPicListView = (MyListView) findViewById(R.id.my_baby_pic_listview);
	}

	private void setOnClickListener() {
		mTitleLeftButton.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				// mSwitchFlag true means the grid is currently shown. Each tap swaps the adapter
				// and the divider, flips the flag, and lets switchTitleButton update the title
				// button.
				if (true == mSwitchFlag) {
					// The height is set after setDivider because ListView's setDivider takes its
					// height from the drawable; the timeline keeps a 2dp divider while the grid
					// drops it.
					myBabyPicListView.setDivider(getResources().getDrawable(R.drawable.listview_divider));
					myBabyPicListView.setDividerHeight(CommonUtil.dp2px(MyActivity.this, 2.0F));
					myBabyPicListView.setAdapter(myAdapterTime);
					// The adapter swap rebinds the rows; invalidating also discards views recycled
					// from the other mode, since they carry the other holder type.
					myAdapterTime.notifyDataSetInvalidated();
					mSwitchFlag = false;
					switchTitleButton();
				}
				else {
					myBabyPicListView.setDivider(null);
					myBabyPicListView.setAdapter(myAdapterGrid);
					myAdapterGrid.notifyDataSetInvalidated();
					mSwitchFlag = true;
					switchTitleButton();
				}
				
			}
		});

		mTitleRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyActivity.this, FriendsActivity.class);
				startActivity(intent);
			}
		});

		babyMainPic.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				new AlertDialog.Builder(MyActivity.this).setMessage(R.string.dialog_upload_avatar).setTitle(
						R.string.app_name).setPositiveButton(R.string.take_photo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Any earlier capture is deleted so the camera writes a fresh file. With
						// EXTRA_OUTPUT set, the image goes to picFile rather than into the
						// returned intent.
						picFile = new File(Setting.PICTURE_TEMP, "tmp_photoupload.jpg");
						if (picFile != null && picFile.exists()) {
							picFile.delete();
						}
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picFile));
						startActivityForResult(intent, PHOTOHRAPH);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNeutralButton(R.string.go_photo_album, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Gallery pick over external images; the chosen item comes back as the
						// result intent's data URI.
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTOZOOM);
							}
						}).show();
			}
		});
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled camera, gallery pick or crop ends here with nothing done.
    	if (resultCode == NONE) {
    		return;
    	}
    	// Handled before the null-data check because a camera that writes to EXTRA_OUTPUT may
    	// return no intent; the image is read from picFile instead.
    	if (requestCode == PHOTOHRAPH) {
    	startPhotoZoom(Uri.fromFile(picFile), PHOTOHRAPH);
    	}

    	// The gallery and crop results both need the returned intent.
    	if (data == null) {
    		return;
    	}
    	// 读取相册缩放图片
    	if (requestCode == PHOTOZOOM) {
    		startPhotoZoom(data.getData(), PHOTOZOOM);
    	}
    	// 处理结果
    	if (requestCode == PHOTORESOULT) {
    		// The crop was started with return-data true, so the 120x120 bitmap arrives under the
    		// "data" extra rather than as a file.
    		Bundle extras = data.getExtras();
    		if (extras != null) {
    			Bitmap photo = extras.getParcelable("data");
            	// A fixed temp name is reused, so the previous avatar file is deleted first. The
            	// upload starts only if ImageUtil reports that the save succeeded.
            	picFileSmall = new File(Setting.PICTURE_TEMP, "tmp_photoupload_small.jpg");
        		if (picFileSmall != null && picFileSmall.exists()) {
        			picFileSmall.delete();
        		}
        		if (ImageUtil.saveBitmapToFile(photo, picFileSmall)) {
        			new UploadTask().execute(picFileSmall);
        		}
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Starts the system crop activity. A gallery result is already a content URI and goes in as
	 * is. A camera file is first inserted into MediaStore, and the returned content URI string is
	 * parsed and passed to the crop.
	 */
	private void startPhotoZoom(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (requestCode == PHOTOZOOM) {
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		} else {
			try {
				intent.setDataAndType(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
						uri.getPath(), null, null)), IMAGE_UNSPECIFIED);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Requests a square (1:1) crop scaled to 120x120 and returned inline; the small output
		// keeps the bitmap small enough to travel in the result intent.
		intent.putExtra("crop", "true");
		// 设置裁剪框宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置输出图片大小
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("return-data", true);
		// The crop result returns to onActivityResult under PHOTORESOULT, which saves and uploads
		// it.
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * Rows loaded so far = (pageoffset - 1) * LOAD_MORE_SIZE + count. With a page size of 20 and a
	 * total of 45, page 2 with 20 rows gives 40 < 45, so pageoffset becomes 3; page 3 with 5 rows
	 * gives 45, which is not greater, so the footer is disabled.
	 */
	private void checkPageoffset() {
		if (photoListResponseData.getTotal() > (photoListResponseData.getPageoffset() - 1) * Setting.LOAD_MORE_SIZE
				+ photoListResponseData.getCount()) {
			pageoffset++;
		}
		else {
			myBabyPicListView.setRefreshFooterEnable(false);
			}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Hands the initial load to MyListView once the activity's window is attached; the list
		// was looked up in onCreate, so it is set by now.
		myBabyPicListView.firstLoad();
	}

	/**
	 * Rebuilds the day groups. Item 0 seeds the first group only while myPhotoInfo is empty, and
	 * the loop starts at index 1, so a caller that wants a full rebuild must clear myPhotoInfo
	 * first. Only adjacent photos merge, so groups follow the list order: days A, A, B, A give
	 * three groups.
	 */
	private void SortPhotoListData() {
		photoInfo = new PhotoInfo();
		photoDetailParameterList = new ArrayList<PhotoDetailParameterData>();
		photoDetailParameterData = new PhotoDetailParameterData();
		
		if (myPhotoInfo.size() == 0 && photoListData.size() != 0) {
			int i = 0;
			photoDetailParameterData.setBigphotourl(photoListData.get(i).getBigphotourl());
			photoDetailParameterData.setBlessnum(photoListData.get(i).getBlessnum());
			photoDetailParameterData.setDesc(photoListData.get(i).getDesc());
			photoDetailParameterData.setPhotoid(photoListData.get(i).getPhotoid());
			photoDetailParameterData.setShootdate(photoListData.get(i).getShootdate());
			photoDetailParameterData.setShootdatefull(photoListData.get(i).getShootdatefull());
			photoDetailParameterData.setShootplace(photoListData.get(i).getShootplace());
			photoDetailParameterData.setSmallphotourl(photoListData.get(i).getSmallphotourl());
			photoDetailParameterData.setUpdatedate(photoListData.get(i).getUpdatedate());
			photoDetailParameterData.setUserid(photoListData.get(i).getUserid());
			photoDetailParameterData.setUsername(photoListData.get(i).getUsername());
			photoDetailParameterData.setUserphotourl(photoListData.get(i).getUserphotourl());
			photoDetailParameterData.setPhotoswidth(photoListData.get(i).getPhotoswidth());
			photoDetailParameterData.setPhotosheight(photoListData.get(i).getPhotosheight());
			photoDetailParameterData.setSource(photoListData.get(i).getSource());
			photoDetailParameterData.setApiType(Constant.API_PHOTOLIST);
			// The first photo always belongs to page 1, so its page is written as a constant
			// instead of computed.
			photoDetailParameterData.setPageoffset(1);
			photoDetailParameterData.setUploadflg(photoListData.get(i).getUploadflg());
			
			photoDetailParameterList.add(photoDetailParameterData);

			photoInfo.setData(photoListData.get(0).getShootdatefull());
			photoInfo.setPhotoInfo(photoDetailParameterList);
			myPhotoInfo.add(photoInfo);
		}
		// An empty photoListData skips the loop, leaving myPhotoInfo as it was.
		for (int i = 1; i < photoListData.size(); i++) {
			
			// Compares the photo's day with the day of the last group, taken from the
			// shootdatefull of that group's first photo.
			if (dateUtil.getDay(photoListData.get(i).getShootdatefull()).equals(
					dateUtil.getDay(myPhotoInfo.get(myPhotoInfo.size() - 1).getData()))) {
				photoDetailParameterData = new PhotoDetailParameterData();
				photoDetailParameterData.setBigphotourl(photoListData.get(i).getBigphotourl());
				photoDetailParameterData.setBlessnum(photoListData.get(i).getBlessnum());
				photoDetailParameterData.setDesc(photoListData.get(i).getDesc());
				photoDetailParameterData.setPhotoid(photoListData.get(i).getPhotoid());
				photoDetailParameterData.setShootdate(photoListData.get(i).getShootdate());
				photoDetailParameterData.setShootdatefull(photoListData.get(i).getShootdatefull());
				photoDetailParameterData.setShootplace(photoListData.get(i).getShootplace());
				photoDetailParameterData.setSmallphotourl(photoListData.get(i).getSmallphotourl());
				photoDetailParameterData.setUpdatedate(photoListData.get(i).getUpdatedate());
				photoDetailParameterData.setUserid(photoListData.get(i).getUserid());
				photoDetailParameterData.setUsername(photoListData.get(i).getUsername());
				photoDetailParameterData.setUserphotourl(photoListData.get(i).getUserphotourl());
				photoDetailParameterData.setPhotoswidth(photoListData.get(i).getPhotoswidth());
				photoDetailParameterData.setPhotosheight(photoListData.get(i).getPhotosheight());
				photoDetailParameterData.setSource(photoListData.get(i).getSource());
				photoDetailParameterData.setApiType(Constant.API_PHOTOLIST);
				// Page that holds item i: ceil((i + 1) / LOAD_MORE_SIZE). With a size of 20, i =
				// 19 gives 1 and i = 20 gives ceil(21 / 20) = 2. It goes to the detail screen with
				// API_PHOTOLIST.
				photoDetailParameterData.setPageoffset((int) Math.ceil((float) (i + 1) / Setting.LOAD_MORE_SIZE));
				photoDetailParameterData.setUploadflg(photoListData.get(i).getUploadflg());

				photoDetailParameterList.add(photoDetailParameterData);
			}
			else {
				// A different day starts a new group whose date is this photo's shootdatefull.
				photoInfo = new PhotoInfo();
				photoDetailParameterList = new ArrayList<PhotoDetailParameterData>();
				photoDetailParameterData = new PhotoDetailParameterData();
				photoDetailParameterData.setBigphotourl(photoListData.get(i).getBigphotourl());
				photoDetailParameterData.setBlessnum(photoListData.get(i).getBlessnum());
				photoDetailParameterData.setDesc(photoListData.get(i).getDesc());
				photoDetailParameterData.setPhotoid(photoListData.get(i).getPhotoid());
				photoDetailParameterData.setShootdate(photoListData.get(i).getShootdate());
				photoDetailParameterData.setShootdatefull(photoListData.get(i).getShootdatefull());
				photoDetailParameterData.setShootplace(photoListData.get(i).getShootplace());
				photoDetailParameterData.setSmallphotourl(photoListData.get(i).getSmallphotourl());
				photoDetailParameterData.setUpdatedate(photoListData.get(i).getUpdatedate());
				photoDetailParameterData.setUserid(photoListData.get(i).getUserid());
				photoDetailParameterData.setUsername(photoListData.get(i).getUsername());
				photoDetailParameterData.setUserphotourl(photoListData.get(i).getUserphotourl());
				photoDetailParameterData.setPhotoswidth(photoListData.get(i).getPhotoswidth());
				photoDetailParameterData.setPhotosheight(photoListData.get(i).getPhotosheight());
				photoDetailParameterData.setSource(photoListData.get(i).getSource());
				photoDetailParameterData.setApiType(Constant.API_PHOTOLIST);
				photoDetailParameterData.setPageoffset((int) Math.ceil((float) (i + 1) / Setting.LOAD_MORE_SIZE));
				photoDetailParameterData.setUploadflg(photoListData.get(i).getUploadflg());

				photoDetailParameterList.add(photoDetailParameterData);

				photoInfo.setData(photoListData.get(i).getShootdatefull());
				photoInfo.setPhotoInfo(photoDetailParameterList);
				myPhotoInfo.add(photoInfo);
			}
		}
	}

	/**
	 * Loads the page given in params[0] on a background thread. It returns 0 on failure or when no
	 * more rows exist, 1 after the first page, and 2 after a later page. The UI-bound lists are
	 * only changed in onPostExecute.
	 */
	private class MoreTask extends AsyncTask<Integer, Void, Integer> {
		private String babyname;
		private PhotoInfoEntity photoInfoEntity = null;
		private BabyInfoEntity babyInfoEntity = null;
		private List<PhotoInfoEntity> list_photo = new ArrayList<PhotoInfoEntity>();
		private List<BabyInfoEntity> list_baby = new ArrayList<BabyInfoEntity>();
		// This page's photos, handed to the adapters' list on the main thread in onPostExecute.
		private List<MySearchresultResponseData> photoListData_page = new ArrayList<MySearchresultResponseData>();
		
		@Override
		protected Integer doInBackground(Integer... params) {
			int result = 0; // 0:失败; 1:首次加载成功; 2:加载更多成功
			// The mobile state comes from CommonUtil and the Wi-Fi state comes straight from
			// ConnectivityManager. CONNECTED or CONNECTING on either network counts as online
			// throughout this task.
			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			State mobileState = CommonUtil.getNetworkState(manager, ConnectivityManager.TYPE_MOBILE);
			State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			int i = 0;
			// 首次加载，进入本方法
			if (params[0] == 1) {
				// 获取宝宝信息
				if (null != mBabyId) {
					list_baby = mApplication.mDatabaseHelper.select(R.string.select_baby_info,
							new String[] { mBabyId });
					if (list_baby.size() > 0) {
						babyInfoEntity = list_baby.get(0);
					}
				}

				// Online with a known baby: fetch the baby info and page 1 of the photo list.
				// Nothing is written unless both responses are non-null.
				if ((mobileState.equals(State.CONNECTED) || mobileState.equals(State.CONNECTING)
						|| wifiState.equals(State.CONNECTED)
						|| wifiState.equals(State.CONNECTING)) && null != mBabyId) {
					jsonAccessor = new JSONAccessor(MyActivity.this);
					GetBabyInfoRequestData getBabyInfoRequestData = new GetBabyInfoRequestData();
					getBabyInfoRequestData.setUserid(mUserId);
					getBabyInfoRequestData.setBabyid(mBabyId);
					GetBabyInfoResponseData getBabyInfoData_tmp = new GetBabyInfoResponseData();
					getBabyInfoData_tmp = jsonAccessor.access(getBabyInfoRequestData);

					// 照片列表
					GetPhotoListRequestData getPhotoListRequestData = new GetPhotoListRequestData();
					getPhotoListRequestData.setUserid(mUserId);
					getPhotoListRequestData.setPageoffset(params[0]);
					getPhotoListRequestData.setPhototype(0);
					getPhotoListRequestData.setHitperpage(Setting.LOAD_MORE_SIZE);
					GetPhotoListResponseData photoListResponseData_tmp = new GetPhotoListResponseData();
					photoListResponseData_tmp = jsonAccessor
							.access(getPhotoListRequestData);
					if (null != photoListResponseData_tmp && null != getBabyInfoData_tmp) {
						this.babyname = getBabyInfoData_tmp.getBabyinfo().getNickname();

						// 更新宝宝信息
						boolean isInsertBaby = false;
						// No local row yet, so the merged entity is inserted instead of updated.
						if(null == babyInfoEntity) {
							isInsertBaby = true;
							babyInfoEntity = new BabyInfoEntity();
						}
						babyInfoEntity.setBabyid(mBabyId);
						babyInfoEntity.setBirthday(getBabyInfoData_tmp.getBabyinfo().getBirthday());
						// The blessing and photo totals come from the photo-list response, not
						// from the baby-info response.
						babyInfoEntity.setBlesstotal(photoListResponseData_tmp.getBlessnum());
						babyInfoEntity.setCity(getBabyInfoData_tmp.getBabyinfo().getCity());
						babyInfoEntity.setGender(getBabyInfoData_tmp.getBabyinfo().getGender());
						babyInfoEntity.setHeight(getBabyInfoData_tmp.getBabyinfo().getBirthheight());
						babyInfoEntity.setNickname(getBabyInfoData_tmp.getBabyinfo().getNickname());
						babyInfoEntity.setPhotototal(photoListResponseData_tmp.getTotal());
						babyInfoEntity.setPhotourl(getBabyInfoData_tmp.getBabyinfo().getPhotourl());
						babyInfoEntity.setProvince(getBabyInfoData_tmp.getBabyinfo().getProvince());
						babyInfoEntity.setWeight(getBabyInfoData_tmp.getBabyinfo().getBirthweight());
						if(isInsertBaby) {
							mApplication.mDatabaseHelper.insert(babyInfoEntity);
						} else {
							mApplication.mDatabaseHelper.update(babyInfoEntity);
						}

						// 更新照片列表
						List<MySearchresultResponseData> photListTmp = photoListResponseData_tmp
								.getSearchresult();
						// Each server photo is upserted by id through isNewPhoto. Uploadflg 1
						// marks it as present on the server; the adapters show an upload mark only
						// when the flag is 0.
						for (i = 0; i < photListTmp.size(); i++) {
							photoInfoEntity = new PhotoInfoEntity();
							photoInfoEntity.setBabyid(mBabyId);
							photoInfoEntity.setBlessnum(photListTmp.get(i).getBlessnum());
							photoInfoEntity.setCreatedate(photListTmp.get(i).getCreatedate());
							photoInfoEntity.setDesc(photListTmp.get(i).getDesc());
							photoInfoEntity.setLikenum(photListTmp.get(i).getLikenum());
							photoInfoEntity.setPhoto_id(photListTmp.get(i).getPhotoid());
							photoInfoEntity.setPhoto_name(photListTmp.get(i).getBigphotourl());
							photoInfoEntity.setShootplace(photListTmp.get(i).getShootplace());
							photoInfoEntity.setShootdatefull(photListTmp.get(i).getShootdatefull());
							photoInfoEntity.setSize_height(photListTmp.get(i).getPhotosheight());
							photoInfoEntity.setSize_width(photListTmp.get(i).getPhotoswidth());
							photoInfoEntity.setSmall_photo_name(photListTmp.get(i).getSmallphotourl());
							photoInfoEntity.setSource(photListTmp.get(i).getSource());
							photoInfoEntity.setUpdatedate(photListTmp.get(i).getUpdatedate());
							photoInfoEntity.setUploadflg(1);
							photoInfoEntity.setUserid(photListTmp.get(i).getUserid());
							photoInfoEntity.setUsername(photListTmp.get(i).getUsername());
							photoInfoEntity.setUserphotourl(photListTmp.get(i).getUserphotourl());
							photoInfoEntity.setViewnum(photListTmp.get(i).getViewnum());
							photoInfoEntity.setDiffdate2(photListTmp.get(i).getDiffdate2());
							photoInfoEntity.setBabyname(getBabyInfoData_tmp.getBabyinfo().getNickname());
							photoInfoEntity.setUploadflg(1);
							if (isNewPhoto(photListTmp.get(i).getPhotoid())) {
								mApplication.mDatabaseHelper.insert(photoInfoEntity);
							} else {
								mApplication.mDatabaseHelper.update(photoInfoEntity);
							}
						}
					}
				}

				// 从DB取数据
				if (null != mBabyId) {
					// Page 1 is always served from the database, online or not. The second and
					// third arguments are the row offset ("0") and the page size, the same pair
					// the later-page branch computes.
					list_photo = mApplication.mDatabaseHelper.select(R.string.select_photo_list, new String[] {
							mBabyId, "0", String.valueOf(Setting.LOAD_MORE_SIZE) });
					list_baby = mApplication.mDatabaseHelper.select(R.string.select_baby_info,
							new String[] { mBabyId });
				}

				// Without a baby row there is nothing to show; returning 0 makes onPostExecute
				// stop and disable the footer.
				if(0 == list_baby.size()) {
					return result;
				}

				// 设置宝宝信息
				BabyinfoResponseData babyInfo = new BabyinfoResponseData();
				babyInfo.setBabyid(babyInfoEntity.getBabyid());
				babyInfo.setBirthday(babyInfoEntity.getBirthday());
				babyInfo.setCity(babyInfoEntity.getCity());
				babyInfo.setGender(babyInfoEntity.getGender());
				babyInfo.setNickname(babyInfoEntity.getNickname());
				babyInfo.setPhotourl(babyInfoEntity.getPhotourl());
				babyInfo.setProvince(babyInfoEntity.getProvince());
				getBabyInfoData.setBabyinfo(babyInfo);

				// 将DB中的照片数据追加到列表
				for (i = 0; i < list_photo.size(); i++) {
					MySearchresultResponseData mySearchresultResponseData = new MySearchresultResponseData();
					mySearchresultResponseData.setBigphotourl(list_photo.get(i).getPhoto_name());
					mySearchresultResponseData.setBlessnum(list_photo.get(i).getBlessnum());
					mySearchresultResponseData.setCreatedate(list_photo.get(i).getCreatedate());
					mySearchresultResponseData.setDesc(list_photo.get(i).getDesc());
					mySearchresultResponseData.setShootdatefull(list_photo.get(i).getShootdatefull());
					mySearchresultResponseData.setLikenum(list_photo.get(i).getLikenum());
					mySearchresultResponseData.setPhotosheight(list_photo.get(i).getSize_height());
					mySearchresultResponseData.setPhotoswidth(list_photo.get(i).getSize_width());
					mySearchresultResponseData.setPhotoid(list_photo.get(i).getPhoto_id());
					mySearchresultResponseData.setShootplace(list_photo.get(i).getShootplace());
					mySearchresultResponseData.setSmallphotourl(list_photo.get(i).getSmall_photo_name());
					mySearchresultResponseData.setSource(list_photo.get(i).getSource());
					mySearchresultResponseData.setUpdatedate(list_photo.get(i).getUpdatedate());
					mySearchresultResponseData.setUserid(list_photo.get(i).getUserid());
					mySearchresultResponseData.setUsername(list_photo.get(i).getUsername());
					mySearchresultResponseData.setUserphotourl(list_photo.get(i).getUserphotourl());
					mySearchresultResponseData.setViewnum(list_photo.get(i).getViewnum());
					mySearchresultResponseData.setDiffdate2(list_photo.get(i).getDiffdate2());
					mySearchresultResponseData.setUploadflg(list_photo.get(i).getUploadflg());
					photoListData_page.add(mySearchresultResponseData);
				}
				photoListResponseData.setBlessnum(babyInfoEntity.getBlesstotal());
				// Offline, the total is the local photo count for this baby. Online, it is the
				// server total stored on the entity, so checkPageoffset can ask for pages not yet
				// cached.
				if (!mobileState.equals(State.CONNECTED) && !mobileState.equals(State.CONNECTING)
						&& !wifiState.equals(State.CONNECTED) && !wifiState.equals(State.CONNECTING)) {
					photoListResponseData.setTotal(mApplication.mDatabaseHelper.selectCount(R.string.get_photo_count,
							new String[] { mBabyId }));
				} else {
					photoListResponseData.setTotal(babyInfoEntity.getPhotototal());
				}

				photoListResponseData.setCount(list_photo.size());
				photoListResponseData.setPageoffset(params[0]);
				result = 1;
			} else {
				// 非首次加载
				// 获取宝宝信息
				list_baby = mApplication.mDatabaseHelper.select(R.string.select_baby_info,
						new String[] { mBabyId });
				// Assumes the baby row exists. Later pages are only requested after a result-1
				// load, and that load returns 0 when the row is missing.
				babyInfoEntity = list_baby.get(0);
				babyname = babyInfoEntity.getNickname();

				// Online: fetch this page, store the new totals on the baby row, and upsert the
				// photos, tagging each with the cached nickname.
				if (mobileState.equals(State.CONNECTED) || mobileState.equals(State.CONNECTING)
						|| wifiState.equals(State.CONNECTED) || wifiState.equals(State.CONNECTING)) {
					jsonAccessor = new JSONAccessor(MyActivity.this);
					// 获取照片列表
					GetPhotoListRequestData getPhotoListRequestData = new GetPhotoListRequestData();
					getPhotoListRequestData.setUserid(mUserId);
					getPhotoListRequestData.setPageoffset(params[0]);
					getPhotoListRequestData.setPhototype(0);
					getPhotoListRequestData.setHitperpage(Setting.LOAD_MORE_SIZE);
					GetPhotoListResponseData photoListResponseData_tmp = new GetPhotoListResponseData();
					photoListResponseData_tmp = jsonAccessor
							.access(getPhotoListRequestData);
					if (null != photoListResponseData_tmp) {
						babyInfoEntity.setPhotototal(photoListResponseData_tmp.getTotal());
						babyInfoEntity.setBlesstotal(photoListResponseData_tmp.getBlessnum());
						mApplication.mDatabaseHelper.update(babyInfoEntity);

						List<MySearchresultResponseData> photListTmp = photoListResponseData_tmp
								.getSearchresult();
						for (i = 0; i < photListTmp.size(); i++) {
							photoInfoEntity = new PhotoInfoEntity();
							photoInfoEntity.setBabyid(mBabyId);
							photoInfoEntity.setBlessnum(photListTmp.get(i).getBlessnum());
							photoInfoEntity.setCreatedate(photListTmp.get(i).getCreatedate());
							photoInfoEntity.setDesc(photListTmp.get(i).getDesc());
							photoInfoEntity.setLikenum(photListTmp.get(i).getLikenum());
							photoInfoEntity.setPhoto_id(photListTmp.get(i).getPhotoid());
							photoInfoEntity.setPhoto_name(photListTmp.get(i).getBigphotourl());
							photoInfoEntity.setShootplace(photListTmp.get(i).getShootplace());
							photoInfoEntity.setShootdatefull(photListTmp.get(i).getShootdatefull());
							photoInfoEntity.setSize_height(photListTmp.get(i).getPhotosheight());
							photoInfoEntity.setSize_width(photListTmp.get(i).getPhotoswidth());
							photoInfoEntity.setSmall_photo_name(photListTmp.get(i).getSmallphotourl());
							photoInfoEntity.setSource(photListTmp.get(i).getSource());
							photoInfoEntity.setUpdatedate(photListTmp.get(i).getUpdatedate());
							photoInfoEntity.setUploadflg(1);
							photoInfoEntity.setUserid(photListTmp.get(i).getUserid());
							photoInfoEntity.setUsername(photListTmp.get(i).getUsername());
							photoInfoEntity.setUserphotourl(photListTmp.get(i).getUserphotourl());
							photoInfoEntity.setViewnum(photListTmp.get(i).getViewnum());
							photoInfoEntity.setDiffdate2(photListTmp.get(i).getDiffdate2());
							photoInfoEntity.setBabyname(babyname);
							photoInfoEntity.setUploadflg(1);
							if (isNewPhoto(photListTmp.get(i).getPhotoid())) {
								mApplication.mDatabaseHelper.insert(photoInfoEntity);
							} else {
								mApplication.mDatabaseHelper.update(photoInfoEntity);
							}
						}
					}
				}

				// 从数据库中取数据，追加到LIST
				list_photo = mApplication.mDatabaseHelper.select(R.string.select_photo_list, new String[] {
						mBabyId, String.valueOf((params[0] - 1) * Setting.LOAD_MORE_SIZE),
						String.valueOf(Setting.LOAD_MORE_SIZE) });

				// An empty page returns 0, which disables the footer in onPostExecute.
				if(0 == list_photo.size()) {
					return result;
				}
				for (i = 0; i < list_photo.size(); i++) {
					MySearchresultResponseData mySearchresultResponseData = new MySearchresultResponseData();
					mySearchresultResponseData.setBigphotourl(list_photo.get(i).getPhoto_name());
					mySearchresultResponseData.setBlessnum(list_photo.get(i).getBlessnum());
					mySearchresultResponseData.setCreatedate(list_photo.get(i).getCreatedate());
					mySearchresultResponseData.setDesc(list_photo.get(i).getDesc());
					mySearchresultResponseData.setShootdatefull(list_photo.get(i).getShootdatefull());
					mySearchresultResponseData.setLikenum(list_photo.get(i).getLikenum());
					mySearchresultResponseData.setPhotosheight(list_photo.get(i).getSize_height());
					mySearchresultResponseData.setPhotoswidth(list_photo.get(i).getSize_width());
					mySearchresultResponseData.setPhotoid(list_photo.get(i).getPhoto_id());
					mySearchresultResponseData.setShootplace(list_photo.get(i).getShootplace());
					mySearchresultResponseData.setSmallphotourl(list_photo.get(i).getSmall_photo_name());
					mySearchresultResponseData.setSource(list_photo.get(i).getSource());
					mySearchresultResponseData.setUpdatedate(list_photo.get(i).getUpdatedate());
					mySearchresultResponseData.setUserid(list_photo.get(i).getUserid());
					mySearchresultResponseData.setUsername(list_photo.get(i).getUsername());
					mySearchresultResponseData.setUserphotourl(list_photo.get(i).getUserphotourl());
					mySearchresultResponseData.setViewnum(list_photo.get(i).getViewnum());
					mySearchresultResponseData.setDiffdate2(list_photo.get(i).getDiffdate2());
					mySearchresultResponseData.setUploadflg(list_photo.get(i).getUploadflg());

					photoListData_page.add(mySearchresultResponseData);
				}
				photoListResponseData.setBlessnum(babyInfoEntity.getBlesstotal());
				if (!mobileState.equals(State.CONNECTED) && !mobileState.equals(State.CONNECTING)
						&& !wifiState.equals(State.CONNECTED) && !wifiState.equals(State.CONNECTING)) {
					photoListResponseData.setTotal(mApplication.mDatabaseHelper.selectCount(R.string.get_photo_count,
							new String[] { mBabyId }));
				} else {
					photoListResponseData.setTotal(babyInfoEntity.getPhotototal());
				}
				photoListResponseData.setCount(list_photo.size());
				photoListResponseData.setPageoffset(params[0]);
				result = 2;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				// Must exist before SortPhotoListData and the adapters compare days or compute
				// ages.
				dateUtil = new DateUtil(MyActivity.this, mBabyId);
				Time mTime = new Time();
				mTime.setToNow();
				// Uses the same "%Y-%m-%d" format as the adapters' today, so date strings compare
				// the same way across the screen.
				String today = mTime.format("%Y-%m-%d");

				babyNameText.setText(getBabyInfoData.getBabyinfo().getNickname());
				babyAgeText.setText(dateUtil.getBabyAge(today) + getString(R.string.age_is));
				// Only "male" and "female" set a gender icon; any other value leaves the image as
				// it was.
				if ("male".equals(getBabyInfoData.getBabyinfo().getGender())) {
					babyGenderImg.setBackgroundResource(R.drawable.maleup);
				} else if ("female".equals(getBabyInfoData.getBabyinfo().getGender())) {
					babyGenderImg.setBackgroundResource(R.drawable.femaleup);
				}

				GetPictureParameterData babyMainPictureParameterData = new GetPictureParameterData();
				babyMainPictureParameterData.setImgUrl(getBabyInfoData.getBabyinfo().getPhotourl());
				babyMainPictureParameterData.setView(babyMainPic);
				babyMainPictureParameterData.setToRound(true);
				// Loads the avatar asynchronously into the header image, rounded.
				PictureLoadingTask loadPicTask = new PictureLoadingTask(MyActivity.this);
				loadPicTask.execute(babyMainPictureParameterData);
				listHeader.setVisibility(View.VISIBLE);

				picTotalText.setText(String.valueOf(photoListResponseData.getTotal()));
				blessTotalText.setText(String.valueOf(photoListResponseData.getBlessnum()));

				// On the first load myPhotoInfo is still empty, so SortPhotoListData seeds the
				// groups from item 0.
				photoListData.addAll(photoListData_page);

				SortPhotoListData();
				myAdapterTime.notifyDataSetChanged();
				myAdapterGrid.notifyDataSetChanged();
				myBabyPicListView.onRefreshFooterComplete();
				checkPageoffset();
			} else if(result==2) {
				picTotalText.setText(String.valueOf(photoListResponseData.getTotal()));
				blessTotalText.setText(String.valueOf(photoListResponseData.getBlessnum()));
				photoListData.addAll(photoListData_page);
				// Groups are rebuilt from the full list after each new page. Without the clear,
				// SortPhotoListData would skip the seed step and add groups again for photos
				// already grouped.
				myPhotoInfo.clear();
				SortPhotoListData();
				// Invalidated rather than changed because the whole group structure was rebuilt.
				myAdapterTime.notifyDataSetInvalidated();
				myAdapterGrid.notifyDataSetChanged();
				myBabyPicListView.onRefreshFooterComplete();
				checkPageoffset();
			}else{
				// Failure or end of data: the footer spinner stops and loading more is turned off.
				myBabyPicListView.onRefreshFooterComplete();
				myBabyPicListView.setRefreshFooterEnable(false); // 拉到最后一页，取消显示“更多”
			}
		}

		/**
		 * Counts database rows with this photo id; zero means the caller inserts the photo,
		 * otherwise it updates it.
		 */
		private boolean isNewPhoto(String photoid) {
			boolean result = true;
			int count = mApplication.mDatabaseHelper.selectCount(R.string.select_photo_list_byid,
					new String[] { photoid });
			if (0 == count) {
				result = true;
			} else {
				result = false;
			}
			return result;
		}
	}

	/**
	 * One adapter class serves both list modes, chosen by the ListStyle string ("time" or anything
	 * else for the grid). Each row hosts a MyGridView with its own MyGridViewAdapter.
	 */
	class MyAdapter extends BaseAdapter {
		private String ListStyle = null;
		private LayoutInflater mInflater;
		private List<MySearchresultResponseData> photoListData;
		private List<PhotoInfo> myPhotoInfo;
		private Context context;
		/**
		 * Fixed when the adapter is constructed and compared with getDay results to decide on the
		 * leading "today" row.
		 */
		private String today;

		public MyAdapter(Context context, List<MySearchresultResponseData> photoListData,
				List<PhotoInfo> myPhotoInfo, String ListStyle) {
			super();
			this.photoListData = photoListData;
			this.context = context;
			this.ListStyle = ListStyle;
			this.myPhotoInfo = myPhotoInfo;
			mInflater = LayoutInflater.from(context);
			Time mTime = new Time();
			mTime.setToNow();
			today = mTime.format("%Y-%m-%d");
		}

		@Override
		public int getCount() {
			int result = 0;
			// Timeline: an extra first row is added when the newest group is not today. With 3
			// groups and the newest from yesterday, there are 4 rows: row 0 is the today
			// placeholder and rows 1 to 3 map to groups 0 to 2.
			if ("time".equals(ListStyle)) {
				if (myPhotoInfo.size() != 0
						&& !dateUtil.getDay(myPhotoInfo.get(0).getData()).equals(today)) {
					result = myPhotoInfo.size() + 1;
				} else {
					result = myPhotoInfo.size();
				}
			} else {
				// Grid: four photos per row, rounded up; 9 photos make ceil(9 / 4) = 3 rows.
				result = (int) Math.ceil((float) photoListData.size() / 4);
			}
			return result;
		}

		@Override
		public Object getItem(int position) {
			return "time".equals(ListStyle) ? myPhotoInfo.get(position)
					: photoListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Grid mode: recycled views are reused through the ViewHolderGrid tag, and each bind
			// builds a new child adapter for this row's slice.
			if (!"time".equals(ListStyle)) {
				ViewHolderGrid viewHolderGrid;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.my_listview_grid_item, null);
					viewHolderGrid = new ViewHolderGrid();
					viewHolderGrid.myGridViewGird = (MyGridView) convertView
							.findViewById(R.id.my_listview_grid_gridview);
					convertView.setTag(viewHolderGrid);
				} else {
					viewHolderGrid = (ViewHolderGrid) convertView.getTag();
				}
				List<PhotoDetailParameterData> childPhotoListData = new ArrayList<PhotoDetailParameterData>();
				// Row n covers items 4n to 4n + 3, cut short by the list end; row 2 of 9 photos
				// holds only item 8.
				for (int i = position * 4; i <= position * 4 + 3 && i < photoListData.size(); i++) {
					PhotoDetailParameterData resultData = new PhotoDetailParameterData();
					resultData.setBigphotourl(photoListData.get(i).getBigphotourl());
					resultData.setBlessnum(photoListData.get(i).getBlessnum());
					resultData.setDesc(photoListData.get(i).getDesc());
					resultData.setDiffdate(photoListData.get(i).getDiffdate());
					resultData.setDiffdate2(photoListData.get(i).getDiffdate2());
					resultData.setPhotoid(photoListData.get(i).getPhotoid());
					resultData.setShootdate(photoListData.get(i).getShootdate());
					resultData.setShootdatefull(photoListData.get(i).getShootdatefull());
					resultData.setShootplace(photoListData.get(i).getShootplace());
					resultData.setSmallphotourl(photoListData.get(i).getSmallphotourl());
					resultData.setUpdatedate(photoListData.get(i).getUpdatedate());
					resultData.setUserid(photoListData.get(i).getUserid());
					resultData.setUsername(photoListData.get(i).getUsername());
					resultData.setUserphotourl(photoListData.get(i).getUserphotourl());
					resultData.setPhotoswidth(photoListData.get(i).getPhotoswidth());
					resultData.setPhotosheight(photoListData.get(i).getPhotosheight());
					resultData.setSource(photoListData.get(i).getSource());
					resultData.setApiType(Constant.API_PHOTOLIST);
					// Same page formula as in SortPhotoListData, so the detail screen knows which
					// page the photo came from.
					resultData.setPageoffset((int) Math.ceil((float) (i + 1) / Setting.LOAD_MORE_SIZE));
					resultData.setUploadflg(photoListData.get(i).getUploadflg());

					childPhotoListData.add(resultData);
				}
				viewHolderGrid.myGridViewGird.setHaveScrollbar(false);
				MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(childPhotoListData, null, "grid",
						context);

				viewHolderGrid.myGridViewGird.setAdapter(myGridViewAdapter);
			} else {
				ViewHolderTime viewHolderTime;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.my_listview_time_item, null);
					viewHolderTime = new ViewHolderTime();
					viewHolderTime.myGridViewTime = (MyGridView) convertView
							.findViewById(R.id.my_listview_time_gridview);
					viewHolderTime.textAge = (TextView) convertView
							.findViewById(R.id.my_listview_time_age_text);
					viewHolderTime.textData = (TextView) convertView.findViewById(R.id.my_listview_time_date);
					viewHolderTime.textTotalnum = (TextView) convertView
							.findViewById(R.id.my_listview_time_totalnum);
					viewHolderTime.listviewHeader = (LinearLayout) convertView
							.findViewById(R.id.my_listview_time_header_layout);
					convertView.setTag(viewHolderTime);
				} else {
					viewHolderTime = (ViewHolderTime) convertView.getTag();
				}
				// Placeholder row: the newest group is not today, so row 0 shows today's date and
				// age with no count and opens TakePhotosActivity when tapped.
				if (position == 0
						&& !dateUtil.getDay(myPhotoInfo.get(0).getData()).equals(today)) {
					viewHolderTime.myGridViewTime.setVisibility(View.GONE);
					viewHolderTime.listviewHeader.setVisibility(View.VISIBLE);
					viewHolderTime.textAge.setText(dateUtil.getBabyAge(today));
					viewHolderTime.textData.setText(today);
					viewHolderTime.textTotalnum.setText("");
					convertView.setOnClickListener(new MyOnClickListener() {
						@Override
						public void doOnClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this, TakePhotosActivity.class);
							startActivity(intent);
						}
					});
				} else {
					// Recycled rows may still carry the placeholder's listener, so it is cleared
					// before binding a day group.
					convertView.setOnClickListener(null);
					viewHolderTime.myGridViewTime.setVisibility(View.VISIBLE);
					viewHolderTime.listviewHeader.setVisibility(View.GONE);
					MyGridViewAdapter myGridViewAdapter;
					// When the placeholder row exists, list rows are one ahead of groups, so
					// position - 1 picks the group.
					if (!dateUtil.getDay(myPhotoInfo.get(0).getData()).equals(today)) {
						viewHolderTime.textAge.setText(dateUtil.getBabyAge(myPhotoInfo.get(position - 1)
								.getData()));
						viewHolderTime.textData.setText(dateUtil.getDay(myPhotoInfo.get(position - 1)
								.getData()));
						viewHolderTime.textTotalnum.setText(String.format(
								getString(R.string.totalnum_prefix), String.valueOf(myPhotoInfo.get(
										position - 1).getPhotoInfo().size())));
						viewHolderTime.myGridViewTime.setHaveScrollbar(false);
						myGridViewAdapter = new MyGridViewAdapter(null, myPhotoInfo.get(position - 1)
						.getPhotoInfo(), "time", context);
					} else {
						viewHolderTime.textAge.setText(dateUtil.getBabyAge(myPhotoInfo.get(position)
								.getData()));
						viewHolderTime.textData.setText(dateUtil.getDay(myPhotoInfo.get(position)
								.getData()));
						viewHolderTime.textTotalnum.setText(String.format(
								getString(R.string.totalnum_prefix), String.valueOf(myPhotoInfo.get(
										position).getPhotoInfo().size())));
						viewHolderTime.myGridViewTime.setHaveScrollbar(false);
						myGridViewAdapter = new MyGridViewAdapter(null, myPhotoInfo.get(position)
						.getPhotoInfo(), "time", context);
					}
					viewHolderTime.myGridViewTime.setAdapter(myGridViewAdapter);
				}
			}
			return convertView;
		}

		/**
		 * Adapter for the cells inside one row. In timeline mode, when the group's first photo is
		 * from today, cell 0 is a camera tile and photo k sits in cell k + 1. In grid mode, cells
		 * map one to one onto the row's slice of up to four photos.
		 */
		class MyGridViewAdapter extends BaseAdapter {
			private List<PhotoDetailParameterData> childPhotoListData = new ArrayList<PhotoDetailParameterData>();
			private List<PhotoDetailParameterData> photoInfo = new ArrayList<PhotoDetailParameterData>();
			private String GridViewStyle = null;
			private LayoutInflater mInflater;
			private Context context;
			private String today;

			public MyGridViewAdapter(List<PhotoDetailParameterData> childPhotoListData,
					List<PhotoDetailParameterData> photoInfo, String GridViewStyle, Context context) {
				super();
				this.photoInfo = photoInfo;
				this.childPhotoListData = childPhotoListData;
				this.GridViewStyle = GridViewStyle;
				this.context = context;
				mInflater = LayoutInflater.from(context);
				Time mTime = new Time();
				mTime.setToNow();
				today = mTime.format("%Y-%m-%d");
			}

			@Override
			public int getCount() {
				return "time".equals(ListStyle) ? (photoInfo.size() != 0 && dateUtil.getDay(
						photoInfo.get(0).getShootdatefull()).equals(today) ? photoInfo.size() + 1
						: photoInfo.size()) : childPhotoListData.size();
					}

					@Override
			public Object getItem(int position) {
				return "time".equals(ListStyle) ? photoInfo.get(position)
						: childPhotoListData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

					@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if ("time".equals(GridViewStyle)) {
					view = mInflater.inflate(R.layout.my_listviewtime_gridview_item, null);
					ImageView timeImg = (ImageView) view.findViewById(R.id.my_listview_gridview_img);
					ImageView TimeUploadMarkImg = (ImageView) view
							.findViewById(R.id.my_time_upload_mark_img);

					// First cell of today's group: a camera drawable, centered, with the
					// background cleared.
					if (photoInfo.size() != 0
							&& dateUtil.getDay(photoInfo.get(0).getShootdatefull())
									.equals(today) && position == 0) {
						timeImg.setBackgroundDrawable(null);
						timeImg.setImageResource(R.drawable.dc);
						timeImg.setScaleType(ScaleType.CENTER_INSIDE);
					} else if (photoInfo.size() != 0
							&& dateUtil.getDay(photoInfo.get(0).getShootdatefull())
									.equals(today)) {
					
						// Cells after the camera tile read photo position - 1. The upload mark
						// shows only for photos whose uploadflg is 0.
						if (photoInfo.get(position -1).getUploadflg() == 0) {
							TimeUploadMarkImg.setVisibility(View.VISIBLE);
						} else {
							TimeUploadMarkImg.setVisibility(View.INVISIBLE);
					}						
						GetPictureParameterData babyMainPictureParameterData2 = new GetPictureParameterData();
						babyMainPictureParameterData2.setImgUrl(photoInfo.get(position-1)
								.getSmallphotourl());
						babyMainPictureParameterData2.setView(timeImg);
						PictureLoadingTask loadPicTask2 = new PictureLoadingTask(context);
						loadPicTask2.execute(babyMainPictureParameterData2);
					} else {

						if (photoInfo.get(position).getUploadflg() == 0) {
							TimeUploadMarkImg.setVisibility(View.VISIBLE);
						} else {
							TimeUploadMarkImg.setVisibility(View.INVISIBLE);
					}						
						GetPictureParameterData babyMainPictureParameterData2 = new GetPictureParameterData();
						// Cells of earlier days map straight onto the group's photos.
						babyMainPictureParameterData2.setImgUrl(photoInfo.get(position).getSmallphotourl());
						babyMainPictureParameterData2.setView(timeImg);
						PictureLoadingTask loadPicTask2 = new PictureLoadingTask(context);
						loadPicTask2.execute(babyMainPictureParameterData2);
					}
				} else {
					view = mInflater.inflate(R.layout.my_listviewgrid_gridview_item, null);
					ImageView gridImg = (ImageView) view.findViewById(R.id.imageView1);
					TextView gridText = (TextView) view.findViewById(R.id.gridview_baby_age_text);
					ImageView GridUploadMarkImg = (ImageView) view
							.findViewById(R.id.my_grid_upload_mark_img);

					// setUploadflg
					if (childPhotoListData.get(position).getUploadflg() == 0) {
						GridUploadMarkImg.setVisibility(View.VISIBLE);
					} else {
						GridUploadMarkImg.setVisibility(View.INVISIBLE);
					}						
						
					GetPictureParameterData babyMainPictureParameterData2 = new GetPictureParameterData();
					babyMainPictureParameterData2.setImgUrl(childPhotoListData.get(position)
							.getSmallphotourl());
					babyMainPictureParameterData2.setView(gridImg);
					// Grid cells load the thumbnail rounded, unlike timeline cells, and are
					// labelled with the baby's age on the shooting date.
					babyMainPictureParameterData2.setToRound(true);
					PictureLoadingTask loadPicTask2 = new PictureLoadingTask(context);
					loadPicTask2.execute(babyMainPictureParameterData2);

					gridText.setText(dateUtil.getBabyAge(childPhotoListData.get(position)
							.getShootdatefull()));
				}
				// Final copy of the position for the click listeners below.
				final int myPosition = position;
				// The click branches mirror the three display cases: the camera tile opens
				// TakePhotosActivity, shifted cells of today's group open photo position - 1, and
				// every other cell opens its own photo.
				if ("time".equals(GridViewStyle) && photoInfo.size() != 0
						&& dateUtil.getDay(photoInfo.get(0).getShootdatefull()).equals(today)
						&& position == 0) {
					view.setOnClickListener(new MyOnClickListener() {
						@Override
						public void doOnClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyActivity.this, TakePhotosActivity.class);
							startActivity(intent);
						}
					});
				} else if ("time".equals(GridViewStyle) && photoInfo.size() != 0
						&& dateUtil.getDay(photoInfo.get(0).getShootdatefull()).equals(today)) {
					view.setOnClickListener(new MyOnClickListener() {
						@Override
						public void doOnClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, PhotoDetailActivity.class);
							intent.putExtra(Constant.PHOTODETAIL_DATA, photoInfo.get(myPosition-1));
							startActivity(intent);
						}
					});
				} else {
					view.setOnClickListener(new MyOnClickListener() {
						@Override
						public void doOnClick(View v) {
							Intent intent = new Intent();
							intent.setClass(context, PhotoDetailActivity.class);
							if ("time".equals(GridViewStyle)) {
								intent.putExtra(Constant.PHOTODETAIL_DATA, photoInfo.get(myPosition));
							} else {
								intent.putExtra(Constant.PHOTODETAIL_DATA, childPhotoListData.get(myPosition));
							}
							startActivity(intent);
						}
					});
				}
				return view;
			}
		}

		class ViewHolderTime {
			public MyGridView myGridViewTime;
			public TextView textAge;
			public TextView textData;
			public TextView textTotalnum;
			public LinearLayout listviewHeader;
		}

		class ViewHolderGrid {
			public MyGridView myGridViewGird;
		}
	}

	/**
	 * One day group. Data holds the shootdatefull of the group's first photo, and callers compare
	 * it by day through DateUtil.getDay.
	 */
	class PhotoInfo {
		private List<PhotoDetailParameterData> photoInfo = new ArrayList<PhotoDetailParameterData>();
		private String data;

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}

		public List<PhotoDetailParameterData> getPhotoInfo() {
			return photoInfo;
		}

		public void setPhotoInfo(List<PhotoDetailParameterData> photoInfo) {
			this.photoInfo = photoInfo;
		}
	}
	
	/**
	 * Downloads an update APK with progress shown in an ongoing notification. It writes to a temp
	 * file, renames it, keeps it only if its signatures match the installed package, then opens
	 * the installer. The notification is cancelled and the program finished whether the download
	 * worked or not.
	 */
	private class UpdateTask extends AsyncTask<String, Integer, File> {
		
		@Override
		protected void onPreExecute() {
			mApplication.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The notification is stored on the application object so onProgressUpdate and
			// onPostExecute can update and cancel the same one. FLAG_NO_CLEAR stops the user from
			// swiping it away, and the progress bar max is 100.
			mApplication.mNotification = new Notification(R.drawable.default_small,
					String.format(getString(R.string.notify_title), 0), System.currentTimeMillis());
			mApplication.mNotification.flags = Notification.FLAG_NO_CLEAR;
			mApplication.mNotification.contentView = new RemoteViews(getPackageName(), R.layout.notification_layout);
			Intent notificationIntent = new Intent(MyActivity.this, MyActivity.class);
			// Tapping the notification opens MyActivity; FLAG_IMMUTABLE keeps the PendingIntent
			// from being altered by other apps.
			mApplication.mNotification.contentIntent = PendingIntent.getActivity(MyActivity.this, 0,
					notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			mApplication.mNotification.contentView.setTextViewText(R.id.notify_text, String.format(
					getString(R.string.notify_content), 0));
			mApplication.mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0, false);
			mApplication.mNotificationManager.notify(BabyAlbumApplication.mNotificationId, mApplication.mNotification);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Rewrites the text and bar, then posts again under the same id, which replaces the
			// shown notification instead of adding one.
			mApplication.mNotification.contentView.setTextViewText(R.id.notify_text, String.format(
					getString(R.string.notify_content), values[0]));
			mApplication.mNotification.contentView.setProgressBar(R.id.notify_pb, 100, values[0],
					false);
			mApplication.mNotificationManager.notify(BabyAlbumApplication.mNotificationId, mApplication.mNotification);
		}
		
		@Override
		protected void onPostExecute(File result) {
			// A null file means the download, the network or the signature check failed; the
			// installer is only started for a verified file.
			if (null != result) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
				startActivity(intent);
			}
			mApplication.mNotificationManager.cancel(BabyAlbumApplication.mNotificationId);
			mApplication.finishProgram();
		}

		@Override
		protected File doInBackground(String... params) {
			File file = null;
			// Leftovers from an earlier attempt are removed so an old APK is never installed in
			// place of this download.
			File fileTmp = new File(Setting.APK_SAVE, "update.apk.tmp");
			fileTmp.delete();
			file = new File(Setting.APK_SAVE, "update.apk");
			file.delete();
			BufferedInputStream bis = null;
	        BufferedOutputStream bos = null;
			try {
				ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
				State mobileState = CommonUtil.getNetworkState(manager, ConnectivityManager.TYPE_MOBILE);
				State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				// Offline is reported as a SocketException, which the catch turns into the network
				// error message.
				if(mobileState.equals(State.CONNECTED) || mobileState.equals(State.CONNECTING)
						|| wifiState.equals(State.CONNECTED) || wifiState.equals(State.CONNECTING)) {
					long start = System.currentTimeMillis();
					URL url = new URL(params[0]);
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(Setting.NETWORK_TIMEOUT);
					connection.setReadTimeout(Setting.NETWORK_TIMEOUT);
					connection.connect();
					int fileLen = connection.getContentLength();
					int len = 0;
					int precent = 0;
					bis = new BufferedInputStream(connection.getInputStream());
					fileTmp.getParentFile().mkdirs();
					fileTmp.createNewFile();
		            bos = new BufferedOutputStream(new FileOutputStream(fileTmp));
		            
					byte[] buffer = new byte[1024];
					int size;
					while (-1 != (size = bis.read(buffer, 0, buffer.length))) {
						bos.write(buffer, 0, size);
						len += size;
						long now = System.currentTimeMillis();
						// Progress is published at most once every 2 seconds. Percent = len * 100
						// / fileLen, so 512000 bytes of 2048000 gives 25.
						if (now - start > 2000L) {
							start = now;
							precent = len * 100 / fileLen;
							publishProgress(precent);
						}
					}
					// Sends a final 100 after the stream ends, since the last timed update may be
					// older than 2 seconds.
					publishProgress(100);
					bos.flush();
					bos.close();
					bos = null;
					// The download only takes the final name once it is complete. An APK whose
					// signature check fails is deleted, and the IOException thrown here is shown
					// as a system error.
					fileTmp.renameTo(file);
					if (!hasSameSignature(file)) {
						file.delete();
						throw new IOException();
					}
		        } else {
		        	throw new SocketException();
		        }
			} catch (Exception e) {
				int messageId = R.string.err_system;
				// Socket and interrupted-I/O failures, which include timeouts, show the network
				// message; everything else shows the system message.
				if (e instanceof SocketException || e instanceof InterruptedIOException) {
					messageId = R.string.err_network;
				}
				final int msgId = messageId;
				// doInBackground runs off the main thread, so the Toast is posted from a new
				// thread that prepares its own Looper.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Looper.prepare();
						Toast.makeText(MyActivity.this, msgId, Toast.LENGTH_SHORT).show();
						Looper.loop();
					}
				}).start();		
				e.printStackTrace();
				file = null;
			 } finally {
		        // Closes whatever is still open after a failure. After a successful close, bos was
		        // set to null so it is not closed twice.
		        if (null != bos) {
		        	try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		        if (null != bis) {
		        	try {
		        		bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
		    }
			return file;
		}

		/**
		 * Returns false if the archive can't be parsed, has no signatures, or names a different
		 * package. Otherwise it compares the installed package's signature array with the
		 * archive's element by element, in order.
		 */
		private boolean hasSameSignature(File apk) {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (null == archiveInfo || null == archiveInfo.signatures || archiveInfo.signatures.length == 0
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			try {
				PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
				return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
	}
	/**
	 * Sends the current header fields together with the cropped avatar file as a baby-info update.
	 * A non-null response counts as success, which triggers a fresh baby-info fetch and an avatar
	 * reload.
	 */
	private class UploadTask extends AsyncTask<File, Void, Boolean> {
		private UpdateBabyInfoResponseData updateBabyInfoResponseData;

		@Override
		protected Boolean doInBackground(File... params) {
			boolean result = false;
			jsonAccessor = new JSONAccessor(MyActivity.this);
			UpdateBabyInfoRequestData updateBabyInfoRequestData = new UpdateBabyInfoRequestData();
			// Requires getBabyInfoData to hold babyinfo, which MoreTask sets on a successful first
			// load.
			updateBabyInfoRequestData.setBirthday(getBabyInfoData.getBabyinfo().getBirthday());
			updateBabyInfoRequestData.setCity(getBabyInfoData.getBabyinfo().getCity());
			updateBabyInfoRequestData.setGender(getBabyInfoData.getBabyinfo().getGender());
			updateBabyInfoRequestData.setNickname(getBabyInfoData.getBabyinfo().getNickname());
			updateBabyInfoRequestData.setPhoto(params[0]);
			updateBabyInfoRequestData.setProvince(getBabyInfoData.getBabyinfo().getProvince());
			updateBabyInfoRequestData.setUserid(mUserId);
			updateBabyInfoRequestData.setBabyid(mBabyId);
			updateBabyInfoResponseData = jsonAccessor
					.access(updateBabyInfoRequestData);
			if (null != updateBabyInfoResponseData) {
				result = true;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				GetBabyInfoRequestData getBabyInfoRequestData = new GetBabyInfoRequestData();
				getBabyInfoRequestData.setUserid(mUserId);
				getBabyInfoRequestData.setBabyid(mBabyId);
				// The new response replaces getBabyInfoData. The local avatar file, named from the
				// photo URL, is deleted before PictureLoadingTask loads the avatar again into the
				// header.
				jsonAccessor.access(getBabyInfoRequestData, (GetBabyInfoResponseData response) -> {
				if (null == response) {
					return;
				}
				getBabyInfoData = response;
				File babyPicFile = new File(Setting.PICTURE_PATH, ImageUtil
						.getImageFullNameByUrl(getBabyInfoData.getBabyinfo().getPhotourl()));
				if (babyPicFile.exists()) {
					babyPicFile.delete();
				}
				GetPictureParameterData babyMainPictureParameterData = new GetPictureParameterData();
				babyMainPictureParameterData.setImgUrl(getBabyInfoData.getBabyinfo().getPhotourl());
				babyMainPictureParameterData.setView(babyMainPic);
				babyMainPictureParameterData.setToRound(true);
				PictureLoadingTask loadPicTask = new PictureLoadingTask(MyActivity.this);
				loadPicTask.execute(babyMainPictureParameterData);
				});
			}
		}
	}
}
