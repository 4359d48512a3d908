/*
 * Shows another user's profile: a header with their baby's details and a list of their photos
 * fetched 20 per page, plus a title button for following that user. onCreate reads the user id and
 * name from the intent, starts InitTask to check whether the user is already followed, and wires
 * the list, whose footer refresh runs MoreTask with the current pageoffset. A request for page 1
 * also loads the baby info into the header. Each result is appended to photoListData, the same
 * list MyAdapter reads, and the adapter lays it out four photos per row using nested grid
 * adapters. Tapping a photo opens OthersPhotoDetailActivity, and the back button reports through
 * the result code whether a follow was made.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.MySearchresultResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;
import com.elrimex.BabyAlbum.view.MyGridView;
import com.elrimex.BabyAlbum.view.MyListView;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class OthersActivity extends BaseActivity {
	/**
	 * 正在关注发送请求用到的用户id
	 */
	private String userId;
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 用来记录返回主界面时，要不要更新信息
	 */
	private boolean isAttenChanged;
	/**
	 * listView的头部
	 */
	private RelativeLayout listHeader;
	/**
	 * 宝宝名称文本
	 */
	private TextView babyNameText;
	/**
	 * 宝宝性别图片
	 */
	private ImageView babyGenderImg;
	/**
	 * 宝宝年龄文本
	 */
	private TextView babyAgeText;
	/**
	 * 宝宝主照片
	 */
	private ImageView babyMainPic;
	/**
	 * listview
	 */
	private MyListView otherListView;
	/**
	 * listview对应的数据源
	 */
	private List<MySearchresultResponseData> photoListData;
	/**
	 * 列表总数量
	 */
	private TextView picTotalText;
	/**
	 * 祝福宝宝的数目
	 */
	private TextView blessTotalText;
	/**
	 * 控制需要下载的页码数
	 */
	private int pageoffset = 1;
	private MyAdapter myAdapter;
	private JSONAccessor jsonAccessor;
	/**
	 * Placeholders until MoreTask replaces them with the responses, which can be null;
	 * onPostExecute reads them only when the result code shows the needed responses were non-null.
	 */
	private GetBabyInfoResponseData getBabyInfoData;
	private GetPhotoListResponseData getPhotoListResponseData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBabyInfoData = new GetBabyInfoResponseData();
		getPhotoListResponseData = new GetPhotoListResponseData();
		photoListData = new ArrayList<MySearchresultResponseData>();
		setContentView(R.layout.others_layout);
		setBackgroundResource(R.drawable.bg);
		mTitleRightButton.setText("");
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("othersuserid");
		username = intent.getStringExtra("othersusername");
		mTitleText.setText(username);
		// MoreTask and the attention button both use jsonAccessor.
		jsonAccessor = new JSONAccessor(OthersActivity.this);
		// InitTask reads jsonAccessor from its background thread, so jsonAccessor must be assigned
		// before this call.
		new InitTask().execute();
		findViewById();
		setOnClickListener();
		otherListView.setRefreshFooterEnable(true);
		otherListView.addHeaderView(listHeader, null, false);
		myAdapter = new MyAdapter(this, photoListData);
		otherListView.setAdapter(myAdapter);
		// MoreTask is started only from this footer listener, each time with the current
		// pageoffset; when the value is 1 it also fetches the baby info for the header.
		otherListView.setOnRefreshFooterListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new MoreTask().execute(pageoffset);
			}
		});
	}

	/**
	 * 给各个空间赋实例
	 */
	private void findViewById() {
		LayoutInflater myInflater = LayoutInflater.from(this);
		otherListView = (MyListView) findViewById(R.id.others_baby_pic_listview);
		listHeader = (RelativeLayout) myInflater.inflate(
				R.layout.my_listview_header_layout, null);
		babyMainPic = (ImageView) listHeader
				.findViewById(R.id.my_baby_main_picture);
		babyNameText = (TextView) listHeader
				.findViewById(R.id.my_baby_name_text);
		babyGenderImg = (ImageView) listHeader
				.findViewById(R.id.my_baby_gender_img);
		babyAgeText = (TextView) listHeader.findViewById(R.id.my_baby_age_text);
		picTotalText = (TextView) listHeader
				.findViewById(R.id.my_pic_total_up_text);
		blessTotalText = (TextView) listHeader
				.findViewById(R.id.my_bless_total_up_text);
	}

	/**
	 * 绑定监听器
	 */
	private void setOnClickListener() {
		mTitleLeftButton.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				if (isAttenChanged) {
					setResult(RESULT_OK);
				} else {
					setResult(RESULT_CANCELED);
				}
				finish();
			}
		});
		mTitleRightButton.setOnClickListener(new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				AddOrCancelAttentionUserRequestData addAttentionUserRequestData = new AddOrCancelAttentionUserRequestData();
				// mUserId goes in the userid field and the viewed user's id goes in attentUid, the
				// same pairing InitTask uses.
				addAttentionUserRequestData.setUserid(mUserId);
				addAttentionUserRequestData.setAttentUid(userId);
				jsonAccessor.access(addAttentionUserRequestData, true, (AddOrCancelAttentionUserResponseData addAttentionUserResponseData) -> {
				// Only a non-null response counts as success; the button is then disabled so the
				// follow cannot be sent twice, and isAttenChanged makes the back button return
				// RESULT_OK.
				if (addAttentionUserResponseData != null) {
					isAttenChanged = true;
					((TextView) v).setText(getString(R.string.attentioned));
					v.setClickable(false);
					v.setFocusable(false);
				}
				});
			}
		});
	}

	/**
	 * 判断是否还有更多数据，有则页码加一，否则关闭底部加载更多
	 */
	private void checkPageoffset() {
		if (getPhotoListResponseData.getTotal() > ((getPhotoListResponseData
				.getPageoffset() - 1) * 20 + getPhotoListResponseData
				.getCount())) {
			pageoffset++;
		} else {
			otherListView.setRefreshFooterEnable(false);
		}
	}

	/**
	 * 首次从网络加载数据
	 * 
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		otherListView.firstLoad();
	}

	/**
	 * 判断该用户是否被关注
	 * 
	 */
	class InitTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			IsAttentionUserRequestData isAttentionRequestData = new IsAttentionUserRequestData();
			isAttentionRequestData.setUserid(mUserId);
			isAttentionRequestData.setAttentUids(userId);
			IsAttentionUserResponseData isAttentionResponseData = jsonAccessor
					.access(isAttentionRequestData);
			if (isAttentionResponseData != null) {
				// Followed only if the returned attentUids equals this exact id; a null response
				// is treated as not followed, so the button stays clickable.
				return userId.equals(isAttentionResponseData.getAttentUids());
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Already followed: the button shows the followed label and is disabled, matching
				// its state after a successful follow.
				mTitleRightButton
						.setText(getString(R.string.attentioned));
				mTitleRightButton.setClickable(false);
				mTitleRightButton.setFocusable(false);
			} else {
				mTitleRightButton.setText(getString(R.string.attention));
			}
		}
	}

	/**
	 * 加载宝宝信息和照片列表，第一页时同时加载宝宝信息，之后每次加载下一页照片
	 */
	private class MoreTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			if (params[0] == 1) {
				GetBabyInfoRequestData getBabyInfoRequestData = new GetBabyInfoRequestData();
				getBabyInfoRequestData.setUserid(userId);
				getBabyInfoData = jsonAccessor
						.access(getBabyInfoRequestData);
				GetPhotoListRequestData getPhotoListRequestData = new GetPhotoListRequestData();
				getPhotoListRequestData.setUserid(userId);
				getPhotoListRequestData.setPageoffset(params[0]);
				getPhotoListRequestData.setPhototype(1);
				getPhotoListRequestData.setHitperpage(20);
				getPhotoListResponseData = jsonAccessor
						.access(getPhotoListRequestData);
				// Page 1 fails with 0 if either request returns null, so the header is never
				// filled from partial data.
				if (getPhotoListResponseData != null && getBabyInfoData != null) {
					return 1;
				} else {
					return 0;
				}
			} else {
				GetPhotoListRequestData getPhotoListRequestData = new GetPhotoListRequestData();
				getPhotoListRequestData.setUserid(userId);
				getPhotoListRequestData.setPageoffset(params[0]);
				getPhotoListRequestData.setPhototype(1);
				getPhotoListRequestData.setHitperpage(20);
				getPhotoListResponseData = jsonAccessor
						.access(getPhotoListRequestData);
				if (getPhotoListResponseData != null) {
					return 2;
				} else {
					return 0;
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Code 1 fills the header and then appends the page. Code 2 only appends. Code 0 stops
			// the footer spinner and disables further loading.
			if (result == 1) {
				Time mTime = new Time();
				mTime.setToNow();
				mTime.format("%Y-%m-%d");
				babyNameText.setText(getBabyInfoData.getBabyinfo().getNickname());
				babyAgeText.setText(getBabyInfoData.getBabyinfo().getDatediff());
				// 判断性别
				if ("male".equals(getBabyInfoData.getBabyinfo().getGender())) {
					babyGenderImg.setBackgroundResource(R.drawable.maleup);
				} else if ("female".equals(getBabyInfoData.getBabyinfo()
						.getGender())) {
					babyGenderImg.setBackgroundResource(R.drawable.femaleup);
				}
				// 获取缩略图
				GetPictureParameterData babyMainPictureParameterData = new GetPictureParameterData();
				babyMainPictureParameterData.setImgUrl(getBabyInfoData
						.getBabyinfo().getPhotourl());
				babyMainPictureParameterData.setView(babyMainPic);
				// The main picture is loaded asynchronously into babyMainPic, rounded, and may
				// appear after the header is shown.
				babyMainPictureParameterData.setToRound(true);
				PictureLoadingTask loadPicTask = new PictureLoadingTask(
						OthersActivity.this);
				loadPicTask.execute(babyMainPictureParameterData);
				listHeader.setVisibility(View.VISIBLE);

				// Both counts come from the latest photo-list response, so they are refreshed with
				// every page, not only the first.
				picTotalText.setText(String.valueOf(getPhotoListResponseData
						.getTotal()));
				blessTotalText.setText(String.valueOf(getPhotoListResponseData
						.getBlessnum()));
				// photoListData is the same list object MyAdapter holds, so appending here
				// followed by notifyDataSetChanged adds rows without creating a new adapter.
				photoListData.addAll(getPhotoListResponseData.getSearchresult());

				myAdapter.notifyDataSetChanged();
				otherListView.onRefreshFooterComplete();
				// Runs after the append so the next footer refresh requests the following page, or
				// finds loading turned off.
				checkPageoffset();
			} else if (result == 2) {
				picTotalText.setText(String.valueOf(getPhotoListResponseData
						.getTotal()));
				blessTotalText.setText(String.valueOf(getPhotoListResponseData
						.getBlessnum()));
				photoListData.addAll(getPhotoListResponseData.getSearchresult());
				myAdapter.notifyDataSetChanged();
				otherListView.onRefreshFooterComplete();
				checkPageoffset();
			} else {
				otherListView.onRefreshFooterComplete();
				otherListView.setRefreshFooterEnable(false);
			}
		}
	}

	/**
	 * 宝宝照片list适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private List<MySearchresultResponseData> photoListData;
		private LayoutInflater mInflater;

		public MyAdapter(Context context,
				List<MySearchresultResponseData> photoListData) {
			this.context = context;
			this.photoListData = photoListData;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Rows are the photo count divided by 4, rounded up; for example, 9 photos give
			// ceil(2.25) = 3 rows, and the last row holds one photo.
			return (int) Math.ceil(photoListData.size() / 4f);
		}

		@Override
		public Object getItem(int position) {
			return photoListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The view-holder tag avoids looking up the grid again when a row view is recycled;
			// the grid adapter is still rebuilt on every call.
			ViewHolderGrid viewHolderGrid;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.my_listview_grid_item, null);
				viewHolderGrid = new ViewHolderGrid();
				viewHolderGrid.myGridViewGird = (MyGridView) convertView
						.findViewById(R.id.my_listview_grid_gridview);
				convertView.setTag(viewHolderGrid);
			} else {
				viewHolderGrid = (ViewHolderGrid) convertView.getTag();
			}
			// 每行显示4张照片
			List<PhotoDetailParameterData> childPhotoListData_tmp = new ArrayList<PhotoDetailParameterData>();
			// Row position covers photo indexes position*4 through position*4+3, cut off at the
			// list size. For row 2 with 9 photos that is only index 8.
			for (int i = position * 4; i <= position * 4 + 3
					&& i < photoListData.size(); i++) {
				PhotoDetailParameterData resultData = new PhotoDetailParameterData();
				resultData.setBigphotourl(photoListData.get(i).getBigphotourl());
				resultData.setBlessnum(photoListData.get(i).getBlessnum());
				resultData.setDesc(photoListData.get(i).getDesc());
				resultData.setDiffdate(photoListData.get(i).getDiffdate());
				resultData.setDiffdate2(photoListData.get(i).getDiffdate2());
				resultData.setPhotoid(photoListData.get(i).getPhotoid());
				resultData.setShootdate(photoListData.get(i).getShootdate());
				resultData.setShootdatefull(photoListData.get(i)
						.getShootdatefull());
				resultData.setShootplace(photoListData.get(i).getShootplace());
				resultData.setSmallphotourl(photoListData.get(i)
						.getSmallphotourl());
				resultData.setUpdatedate(photoListData.get(i).getUpdatedate());
				resultData.setUserid(photoListData.get(i).getUserid());
				resultData.setUsername(photoListData.get(i).getUsername());
				resultData.setUserphotourl(photoListData.get(i)
						.getUserphotourl());
				resultData.setPhotoswidth(photoListData.get(i).getPhotoswidth());
				resultData.setPhotosheight(photoListData.get(i)
						.getPhotosheight());
				resultData.setSource(photoListData.get(i).getSource());
				// Records the 20-photo page the item came from: index 19 gives ceil(20/20) = 1 and
				// index 20 gives ceil(21/20) = 2.
				resultData
						.setPageoffset((int) (Math.ceil((i + 1) / (float) 20)));
				childPhotoListData_tmp.add(resultData);
			}
			// A new grid adapter holding only this row's copied items is set each time, so a
			// recycled row never shows photos from its previous position.
			viewHolderGrid.myGridViewGird.setHaveScrollbar(false);
			MyGridViewAdapter myGridViewAdapter = new MyGridViewAdapter(
					context, childPhotoListData_tmp);
			viewHolderGrid.myGridViewGird.setAdapter(myGridViewAdapter);

			return convertView;
		}

		class ViewHolderGrid {
			public MyGridView myGridViewGird;
		}

		/**
		 * Adapter for one row's grid, backed by the per-row list of copied photo details built in
		 * MyAdapter.getView.
		 */
		class MyGridViewAdapter extends BaseAdapter {
			private Context context;
			private List<PhotoDetailParameterData> childPhotoListData;

			public MyGridViewAdapter(Context context,
					List<PhotoDetailParameterData> childPhotoListData) {
				this.childPhotoListData = childPhotoListData;
				this.context = context;
			}

			@Override
			public int getCount() {
				return childPhotoListData.size();
			}

			@Override
			public Object getItem(int position) {
				return childPhotoListData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				final int myPosition = position;
				// A new cell view is inflated on every call and convertView is not reused, so each
				// cell gets fresh image and text views and its own click listener.
				convertView = mInflater.inflate(
						R.layout.my_listviewgrid_gridview_item, null);
				ImageView gridImg = (ImageView) convertView
						.findViewById(R.id.imageView1);
				TextView gridText = (TextView) convertView
						.findViewById(R.id.gridview_baby_age_text);
				// 给grid图片赋值
				GetPictureParameterData gridPictureParameterData = new GetPictureParameterData();
				// Cells load the small photo URL, rounded, while the detail screen receives the
				// full item including the big photo URL.
				gridPictureParameterData
						.setImgUrl(childPhotoListData.get(position)
								.getSmallphotourl());
				gridPictureParameterData.setView(gridImg);
				gridPictureParameterData.setToRound(true);
				PictureLoadingTask loadPicTask = new PictureLoadingTask(context);
				loadPicTask.execute(gridPictureParameterData);
				gridText.setText(childPhotoListData.get(position).getDiffdate());
				// 设置grid子项点击监听事件
				convertView.setOnClickListener(new MyOnClickListener() {
					@Override
					public void doOnClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context,
								OthersPhotoDetailActivity.class);
						// The whole copied PhotoDetailParameterData for the tapped cell, including
						// its computed page number, is passed under the key "photodetailData".
						intent.putExtra("photodetailData",
								childPhotoListData.get(myPosition));
						OthersActivity.this.startActivity(intent);
					}
				});
				return convertView;
			}
		}
	}
}
