/*
 * Shows one photo from a paged list (own photos, followed users' photos or the square) in a
 * Gallery at the top of an expandable list of blesses and replies, with like, follow, bless,
 * reply, delete, edit and post actions. onCreate runs LoadPhotoListTask, which fills
 * gettedPhotoDatas page by page from the server when a network is up and from the local database
 * otherwise, adds the page to the gallery and calls setPageViews. setPageViews binds the header
 * through setPhotodetailDatas and starts UpLoadBlessTask for the blesses. Tapping a bless runs
 * GetBlessRepliesDatasTask to fill childData. Actions read the current photo through
 * currentPageoffset and currentPhotoIndex, so both must point at a loaded page first.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.ImageLoader;
import com.elrimex.BabyAlbum.common.ImageLoader.OnLoadListener;
import com.elrimex.BabyAlbum.common.ImageUtil;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetAttenPhotosRequestData;
import com.elrimex.BabyAlbum.communication.data.GetAttenPhotosResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBlessListByPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBlessListByPhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBlessPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBlessPhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBlessRepliesByBlessidRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBlessRepliesByBlessidResponseData;
import com.elrimex.BabyAlbum.communication.data.GetDeletePhotoBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.GetDeletePhotoBlessResponseData;
import com.elrimex.BabyAlbum.communication.data.GetDeletePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetDeletePhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetLikePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetLikePhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetLssuePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetLssuePhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessResponseData;
import com.elrimex.BabyAlbum.communication.data.GetSquareListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetSquareListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetViewPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetViewPhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.IsLikeRequestData;
import com.elrimex.BabyAlbum.communication.data.IsLikeResponseData;
import com.elrimex.BabyAlbum.communication.data.MySearchresultResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;
import com.elrimex.BabyAlbum.database.entity.AttenPhotoInfoEntity;
import com.elrimex.BabyAlbum.database.entity.BlessInfoEntity;
import com.elrimex.BabyAlbum.database.entity.BlessReplyInfoEntity;
import com.elrimex.BabyAlbum.database.entity.PhotoInfoEntity;
import com.elrimex.BabyAlbum.view.MyExpandableListView;
import com.elrimex.BabyAlbum.view.MyExpandableListView.OnRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on mTitleText, mTitleRightButton, mTitleLeftButton, mApplication, mUserId and mBabyId,
 * which are not declared here and come from the base class; mApplication supplies the app settings
 * and the database helper used as the local cache.
 */
public class PhotoDetailActivity extends BaseActivity {
	/**
	 * Holds the single page inflated in findViewsById; onCreate adds that page once and nothing
	 * here flips to another.
	 */
	private ViewFlipper pageShowedView;
	private View pageShowedItemView;// 滑屏用页面
	/**
	 * Header row of blessListView carrying the photo, its author and its counters, so the photo
	 * scrolls together with the blesses.
	 */
	private View headerView;

	private MyExpandableListAdapter mAdapter;
	private MyExpandableListView blessListView;

	private ImageView userPhotoView;
	private TextView userNameView;
	private ImageButton deleteView;
	private TextView addTimeView;
	private TextView ageView;
	private Gallery photoBtn;
	private TextView descriptionView;
	private TextView adressTextView;
	private TextView likeAlert;
	private TextView likeCount;
	private TextView blessCount;

	private ImageButton likeBtn;
	private ImageButton blessBtn;
	private ImageButton postBtn;
	private Button blessSendBtn;
	private EditText blessInputEdit;
	private ImageView sourceFlgView;
	private TextView pvView;
	private ImageView detailGuideView;

	private ImageAdapter mImaAdapter;
	private ImageLoader mImageLoader;

	private View blessInputZone;
	private View promptTextLayout;
	private View postZone;
	private View blessBarLayout;

	private ProgressDialog mProgressDialog;

	private RelativeLayout addressLayout;
	/**
	 * The selection listener cancels this task before starting another, so at most one list load
	 * started from the gallery is pending at a time.
	 */
	private LoadPhotoListTask loadPhotoListTask;
	/**
	 * Current bless-list load; setPageViews cancels it when a new one is needed before it
	 * finishes.
	 */
	private UpLoadBlessTask upLoadBlessTask;
	private JSONAccessor jsonAccessor;

	/**
	 * Chooses which list LoadPhotoListTask reads (API_PHOTOLIST, API_ATTENTIONPHOTOS or
	 * API_SQUARELIST) and which screen a deleted photo returns to; it is set once in onCreate.
	 */
	private int apiType;
	/**
	 * Gallery position of the selected photo; the bless and bless-delete callbacks use it to write
	 * the new bless count back into photoDataList.
	 */
	private int mPosition;
	/**
	 * Photos per page. Page p covers cache rows (p - 1) * 20 up to p * 20 - 1, and the literal
	 * index 19 used elsewhere is the last slot of a full page.
	 */
	private int photoHitperpage = 20;
	/**
	 * 1-based page of the current photo and the key into gettedPhotoDatas; it starts at the page
	 * passed in the intent.
	 */
	private int currentPageoffset;
	/**
	 * Next bless page to load, 1-based; UpLoadBlessTask reads cache rows from (blessPageoffset -
	 * 1) * 16, and its onPostExecute advances this value or ends paging.
	 */
	private int blessPageoffset = 1;
	private int blessHitperpage = 16;
	private int blessTotalNum = 0;
	private int photoTotalNum = 0;
	/**
	 * No code here changes these two, so every reply request asks for the first page of 16
	 * replies.
	 */
	private int replyPageoffset = 1;
	private int replyHitperpage = 16;
	/**
	 * View count shown in the header; set from the server view request, or from the cached photo
	 * when offline.
	 */
	private int viewNum = 0;

	/**
	 * Photo id passed in the intent; used only on the first load to find which index of the loaded
	 * page to show.
	 */
	private String currentPhotoid;

	/**
	 * Whether the viewer follows the photo's author; filled by LoadPhotoListTask before
	 * setPhotodetailDatas reads it for the title button.
	 */
	private boolean isAttentedFlg;
	/**
	 * Whether the viewer already liked the current photo; filled by LoadPhotoListTask and applied
	 * to likeBtn in setPhotodetailDatas.
	 */
	private boolean likeFlg = false;

	/**
	 * Shared state of the bless input: the bless and reply buttons fill it, and the send button
	 * reads paramFlg to choose between posting a bless and posting a reply.
	 */
	private ParamDatas paramDatas = new ParamDatas();
	/**
	 * Loaded photo pages keyed by page number; a page's list is put here whole, so a present key
	 * means that page can be indexed.
	 */
	private HashMap<Integer, List<MySearchresultResponseData>> gettedPhotoDatas = new HashMap<Integer, List<MySearchresultResponseData>>();
	/**
	 * Index of the current photo within its page, -1 until the first load finds currentPhotoid.
	 */
	private int currentPhotoIndex = -1;

	/**
	 * Blesses of the current photo, shown as group rows. The same list object is given to
	 * mAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<GetBlessListByPhotoResponseData.BlessresultResponseData> groupData = new ArrayList<GetBlessListByPhotoResponseData.BlessresultResponseData>();
	/**
	 * Replies keyed by group position. Most paths clear it before putting one group, so it usually
	 * holds the replies of a single group.
	 */
	private HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> childData = new HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>>();
	/**
	 * Photos of the page most recently loaded by LoadPhotoListTask, staged in doInBackground and
	 * added to photoDataList in onPostExecute.
	 */
	private List<MySearchresultResponseData> photoList = new ArrayList<MySearchresultResponseData>();

	/**
	 * Every photo shown in the gallery, in display order across loaded pages; mImaAdapter holds
	 * this same list, so pages are added with addAll followed by notifyDataSetChanged.
	 */
	private List<MySearchresultResponseData> photoDataList = new ArrayList<MySearchresultResponseData>();
	/**
	 * Holds at most one value, the lowest page loaded so far, from which a gallery position is
	 * mapped back to its page.
	 */
	private List<Integer> pageList = new ArrayList<Integer>();

	private PhotoDetailParameterData photoDetailParameterData = null;
	private TaskValues taskValues = new TaskValues();

	/**
	 * True when the opened photo has upload flag 0, for which the header offers the post button;
	 * such a photo skips the view request and reads its blesses and the own-photo list from the
	 * database.
	 */
	private boolean isOfflinePhoto = false;
	/**
	 * Tells LoadPhotoListTask.onPostExecute how to merge the page: 1 appends a following page, 2
	 * prepends a preceding one, 3 is the first load.
	 */
	private int upFalg = 3;
	/**
	 * When true and a page is being loaded, onPreExecute opens the progress dialog; chained loads
	 * set it false and keep using the dialog already open.
	 */
	private boolean fistLoading = true;
	/**
	 * When true, LoadPhotoListTask.onPostExecute ends with setPageViews on the current page and
	 * index; page-crossing loads set it false and call setPageViews from their own branch instead.
	 */
	private boolean setLikeFlag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photodetail_layout, BaseActivity.TitleStyle.Normal);
		mTitleText.setText("");
		mTitleRightButton.setText("");
		pageShowedView = (ViewFlipper) findViewById(R.id.flippedView);
		detailGuideView = (ImageView) findViewById(R.id.detailLoginGuideView);
		// findViewsById creates pageShowedItemView and photoBtn, so it must run before the next
		// lines use them.
		findViewsById();
		pageShowedView.addView(pageShowedItemView);
		mImaAdapter = new ImageAdapter(this, photoDataList);
		photoBtn.setAdapter(mImaAdapter);
		mImageLoader = new ImageLoader(this);

		jsonAccessor = new JSONAccessor(this);
		photoDetailParameterData = new PhotoDetailParameterData();
		// Replaces the object created on the line above with the one the caller put in the intent;
		// the following lines read it without a null check, so the extra must be present.
		photoDetailParameterData = getIntent().getParcelableExtra(Constant.PHOTODETAIL_DATA);
		isOfflinePhoto = photoDetailParameterData.getUploadflg() == 0;
		apiType = photoDetailParameterData.getApiType();
		currentPageoffset = photoDetailParameterData.getPageoffset();
		currentPhotoid = photoDetailParameterData.getPhotoid();

		// 首次查看详情时显示引导图
		if (apiType == Constant.API_PHOTOLIST && mApplication.mAppSetting.isFirstLoginDetail()) {
			detailGuideView.setImageResource(R.drawable.guide_photo);
			detailGuideView.setVisibility(View.VISIBLE);
			detailGuideView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					detailGuideView.setVisibility(View.GONE);
					mApplication.mAppSetting.setFirstLoginDetail(false);
				}
			});
		}

		// First load: fetch the page (mLoadListFlg) and look up currentPhotoid in it
		// (setPhotoIndexFlg); upFalg still holds 3, so onPostExecute takes one of the first-load
		// branches.
		taskValues.mApiType = apiType;
		taskValues.mLoadListFlg = true;
		taskValues.setPhotoIndexFlg = true;
		new LoadPhotoListTask().execute(taskValues);

		mTitleLeftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Inflates the flipped page and the header, keeps references to their widgets, wires the
	 * gallery and list listeners and sets the bless adapter. onCreate must call it before it
	 * touches pageShowedItemView or photoBtn.
	 */
	public void findViewsById() {
		pageShowedItemView = getLayoutInflater().inflate(R.layout.photodetail_flipped_layout, null);
		likeAlert = (TextView) pageShowedItemView.findViewById(R.id.detailLikeAlert);
		likeCount = (TextView) pageShowedItemView.findViewById(R.id.detailLikeCount);
		blessCount = (TextView) pageShowedItemView.findViewById(R.id.detailBlessCount);
		likeBtn = (ImageButton) pageShowedItemView.findViewById(R.id.detailLikeBtn);
		blessBtn = (ImageButton) pageShowedItemView.findViewById(R.id.detailBlessBtn);

		blessListView = (MyExpandableListView) pageShowedItemView.findViewById(R.id.blessList);
		blessInputZone = pageShowedItemView.findViewById(R.id.blessInputZone);
		blessInputEdit = (EditText) pageShowedItemView.findViewById(R.id.blessInputEdit);
		blessSendBtn = (Button) pageShowedItemView.findViewById(R.id.blessSendBtn);

		postZone = pageShowedItemView.findViewById(R.id.postZone);
		postBtn = (ImageButton) pageShowedItemView.findViewById(R.id.postBtn);
		blessBarLayout = pageShowedItemView.findViewById(R.id.blessLayout);

		headerView = getLayoutInflater().inflate(R.layout.photodetail_header_layout, null);
		userPhotoView = (ImageView) headerView.findViewById(R.id.detailUserPhoto);
		userNameView = (TextView) headerView.findViewById(R.id.detailUserName);
		pvView = (TextView) headerView.findViewById(R.id.detailPv);
		sourceFlgView = (ImageView) headerView.findViewById(R.id.detailSourceFlg);
		addTimeView = (TextView) headerView.findViewById(R.id.detailAddTime);
		photoBtn = (Gallery) headerView.findViewById(R.id.detailPhotoBtn);
		ageView = (TextView) headerView.findViewById(R.id.detailAge);
		descriptionView = (TextView) headerView.findViewById(R.id.detailPhotoDescription);
		adressTextView = (TextView) headerView.findViewById(R.id.detailAddressText);
		deleteView = (ImageButton) headerView.findViewById(R.id.detailDelete);
		addressLayout = (RelativeLayout) headerView.findViewById(R.id.detailAddressLayout);
		promptTextLayout = headerView.findViewById(R.id.promptTextLayout);

		// The header becomes list position 0, which is why the long-click handler ignores position
		// 0.
		blessListView.addHeaderView(headerView);

		photoBtn.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mPosition = position;
				// Another photo: its blessings start on their first page, with "more" offered again.
				blessPageoffset = 1;
				blessListView.setRefreshFooterEnable(true);
				if (pageList != null) {
					// Maps a gallery position back to a 1-based page of photoHitperpage (20)
					// entries. For example, first loaded page 3 and
					// position 45 give 3 + 45 / 20 = 5. This needs a page already recorded in
					// pageList.
					currentPageoffset = pageList.get(0) + position / photoHitperpage;
				}

				// Last gallery item, and the server holds more photos than the pages up to this
				// one: load the next page. For example, 45 photos while on page 2 give 45 > 2 *
				// 20, so page 3 is requested with index 0 and upFalg 1.
				if (position == photoDataList.size() - 1 && photoTotalNum > currentPageoffset * photoHitperpage) {
					taskValues.mApiType = apiType;
					taskValues.mLoadListFlg = true;
					taskValues.setPhotoIndexFlg = false;
					currentPageoffset += 1;
					currentPhotoIndex = 0;
					upFalg = 1;
					fistLoading = true;
					setLikeFlag = false;
					// An unfinished list load is cancelled so its result cannot merge a stale
					// page; both arms then start a new task the same way.
					if (loadPhotoListTask != null && loadPhotoListTask.getStatus() != Status.FINISHED) {
						loadPhotoListTask.cancel(true);
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					} else {
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					}
				} else if (position == 0 && currentPageoffset != 1) {
					// First gallery item on a page after page 1: load the previous page and aim at
					// its last slot, 19, with upFalg 2 so that page is prepended.
					taskValues.mApiType = apiType;
					taskValues.mLoadListFlg = true;
					taskValues.setPhotoIndexFlg = false;
					currentPageoffset -= 1;
					currentPhotoIndex = 19;
					upFalg = 2;
					fistLoading = true;
					setLikeFlag = false;
					if (loadPhotoListTask != null && loadPhotoListTask.getStatus() != Status.FINISHED) {
						loadPhotoListTask.cancel(true);
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					} else {
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					}
				} else {
					// Selection stays within loaded pages, so only view count, follow and like
					// state are refreshed. position % photoHitperpage equals the in-page index only
					// while every loaded page is full.
					taskValues.mApiType = apiType;
					taskValues.mLoadListFlg = false;
					taskValues.setPhotoIndexFlg = false;
					currentPhotoIndex = position % photoHitperpage;
					// setLikeFlag true makes onPostExecute call setPageViews, which rebinds the
					// header and reloads the blesses for the new index.
					setLikeFlag = true;
					if (loadPhotoListTask != null && loadPhotoListTask.getStatus() != Status.FINISHED) {
						loadPhotoListTask.cancel(true);
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					} else {
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		photoBtn.setOnItemClickListener(new OnItemClickListener() {

			// Opens ScanImageActivity on the tapped photo's large image URL.
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoDetailActivity.this, ScanImageActivity.class);
				intent.putExtra(Constant.PHOTOURL, photoDataList.get(position).getBigphotourl());
				startActivity(intent);
			}
		});

		blessListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Position 0 is the header view, which carries no TagValues.
				if (position != 0) {
					// Both group and child rows store a TagValues under this key (getGroupView and
					// getChildView), so the same code serves blesses and replies.
					TagValues tagValues = (TagValues) view.getTag(R.layout.photodetail_childitem_layout);
					final String id = tagValues.id;
					final String blessid = tagValues.blessid;
					final String userid = tagValues.userid;
					final int groupPosition = tagValues.groupPosition;
					final int childPosition = tagValues.childPosition;

					if (gettedPhotoDatas.size() != 0 && mUserId.equals(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid())
							|| mUserId.equals(userid)) {
						// The dialog shows only when the viewer owns the current photo or wrote
						// the pressed row; for anyone else the long press does nothing but is
						// still consumed.
						new AlertDialog.Builder(PhotoDetailActivity.this).setTitle(R.string.app_name).setMessage(R.string.dialog_message_deletebless)
								.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										// Group rows are tagged with childPosition -1 and id
										// "null" in getGroupView, so this arm deletes a whole
										// bless and the other arm deletes one reply.
										if (childPosition == -1 && "null".equals(id)) {
											GetDeletePhotoBlessRequestData deletePhotoBlessRequest = new GetDeletePhotoBlessRequestData();
											deletePhotoBlessRequest.setUserid(mUserId);
											deletePhotoBlessRequest.setBlessid(groupData.get(groupPosition).getBlessid());
											jsonAccessor.access(deletePhotoBlessRequest, (GetDeletePhotoBlessResponseData deletePhotoBlessResponse) -> {

											// A null response or a code other than 1 leaves the
											// lists and counters unchanged.
											if (deletePhotoBlessResponse != null) {
												if (deletePhotoBlessResponse.getCode() == 1) {
													// Both cached tables are emptied for every photo
													// before the refetch repopulates the blesses of this
													// photo only.
													mApplication.mDatabaseHelper.deleteAll("BlessInfo");
													mApplication.mDatabaseHelper.deleteAll("BlessReplyInfo");

													// As netWorkTest is written, this is true for any
													// posted photo, and for an unposted one only with a
													// connection.
													if (netWorkTest()) {
														GetBlessListByPhotoRequestData updateBlessRequst = new GetBlessListByPhotoRequestData();
														updateBlessRequst.setUserid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid());
														updateBlessRequst.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
														updateBlessRequst.setPageoffset(1);
														updateBlessRequst.setHitperpage(blessHitperpage);
														jsonAccessor.access(updateBlessRequst, (GetBlessListByPhotoResponseData updateBlessResponse) -> {
														if (updateBlessResponse != null) {
															for (int i = 0; i < updateBlessResponse.getBlessresult().size(); i++) {
																BlessInfoEntity tempBlessEntity = new BlessInfoEntity();
																tempBlessEntity.setAvater(updateBlessResponse.getBlessresult().get(i).getAvatar());
																tempBlessEntity.setBlessid(updateBlessResponse.getBlessresult().get(i).getBlessid());
																tempBlessEntity.setBlesstime(updateBlessResponse.getBlessresult().get(i).getBlessdate());
																tempBlessEntity.setDifftime(updateBlessResponse.getBlessresult().get(i).getDifftime());
																tempBlessEntity.setDesc(updateBlessResponse.getBlessresult().get(i).getBlessdesc());
																tempBlessEntity.setPhoto_id(updateBlessResponse.getBlessresult().get(i).getPhotoid());
																tempBlessEntity.setReplynum(updateBlessResponse.getBlessresult().get(i).getReplyblessnum());
																tempBlessEntity.setUserid(updateBlessResponse.getBlessresult().get(i).getUserid());
																tempBlessEntity.setUsername(updateBlessResponse.getBlessresult().get(i).getUsername());
																tempBlessEntity.setIsnew(0);

																int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singlebless_count,
																		new String[] { tempBlessEntity.getBlessid() });
																if (exsistFlg == 0) {
																	mApplication.mDatabaseHelper.insert(tempBlessEntity);
																} else {
																	mApplication.mDatabaseHelper.update(tempBlessEntity);
																}

															}
															// The list is replaced by page 1 alone, so bless
															// pages shown before are dropped and no replies are
															// shown until a group is tapped again.
															groupData.clear();
															childData.clear();
															groupData.addAll(updateBlessResponse.getBlessresult());

															mAdapter.notifyDataSetChanged();
														}
														});
													}

													// The server returns the new bless total; 0 shows
													// the bare label, and only a positive total is
													// written back to the gallery item at mPosition.
													if (deletePhotoBlessResponse.getBlessnum() > 0) {
														photoDataList.get(mPosition).setBlessnum(deletePhotoBlessResponse.getBlessnum());

														blessCount.setText(deletePhotoBlessResponse.getBlessnum() + "祝福");
													} else {
														blessCount.setText("祝福");
													}
												}
											}
											});
										} else {
											GetDeletePhotoBlessRequestData deletePhotoBlessRequest = new GetDeletePhotoBlessRequestData();
											deletePhotoBlessRequest.setUserid(mUserId);
											// Child rows come from childData, so this reads the id
											// of the pressed reply; the group at groupPosition
											// must still hold its replies when the button is
											// confirmed.
											deletePhotoBlessRequest.setBlessid(childData.get(groupPosition).get(childPosition).getId());
											jsonAccessor.access(deletePhotoBlessRequest, (GetDeletePhotoBlessResponseData deletePhotoBlessResponse) -> {

											if (deletePhotoBlessResponse != null) {
												if (deletePhotoBlessResponse.getCode() == 1) {
													// After a reply is deleted, the bless's first reply
													// page is refetched to rebuild the child rows and
													// the reply count.
													GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
													blessRepliesRequest.setBlessid(blessid);
													blessRepliesRequest.setPhotoid(groupData.get(groupPosition).getPhotoid());
													blessRepliesRequest.setPageoffset(replyPageoffset);
													blessRepliesRequest.setHitperpage(replyHitperpage);
													blessRepliesRequest.setUserid(mUserId);
													jsonAccessor.access(blessRepliesRequest, (GetBlessRepliesByBlessidResponseData blessRepliesResponse) -> {

													if (blessRepliesResponse != null) {
													// childData is cleared, so replies of every other
													// expanded bless vanish until that group is tapped
													// again.
													childData.clear();
													childData.put(groupPosition, blessRepliesResponse.getBlessresult());
													if (childData != null) {
														groupData.get(groupPosition).setReplyblessnum(childData.get(groupPosition).size());
													}

													// Cached replies of this bless are removed first so
													// the deleted reply does not survive in the
													// database; the loop then upserts each fetched reply
													// by bless id and reply id.
													mApplication.mDatabaseHelper.delete("BlessReplyInfo", "blessid = ?", new String[] { groupData
															.get(groupPosition).getBlessid() });
													for (int i = 0; i < blessRepliesResponse.getBlessresult().size(); i++) {
														BlessReplyInfoEntity blessReplyEntity = new BlessReplyInfoEntity();
														blessReplyEntity.setBlessdate(blessRepliesResponse.getBlessresult().get(i).getBlessdate());
														blessReplyEntity.setBlessid(groupData.get(groupPosition).getBlessid());
														blessReplyEntity.setIsnew(0);
														blessReplyEntity.setReplyblessdesc(blessRepliesResponse.getBlessresult().get(i).getReplyblessdesc());
														blessReplyEntity.setReplyid(blessRepliesResponse.getBlessresult().get(i).getId());
														blessReplyEntity.setReplyuid(blessRepliesResponse.getBlessresult().get(i).getReplyuid());
														blessReplyEntity.setReplyusername(blessRepliesResponse.getBlessresult().get(i).getReplyusername());
														blessReplyEntity.setUserid(blessRepliesResponse.getBlessresult().get(i).getUserid());
														blessReplyEntity.setUsername(blessRepliesResponse.getBlessresult().get(i).getUsername());

														int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleblessreply_count,
																new String[] { groupData.get(groupPosition).getBlessid(), blessReplyEntity.getReplyid() });
														if (exsistFlg == 0) {
															mApplication.mDatabaseHelper.insert(blessReplyEntity);
														} else {
															mApplication.mDatabaseHelper.update(blessReplyEntity);
														}

													}

													mAdapter.notifyDataSetChanged();
													}
													});
												}
											}
											});
										}
										// The dialog closes at once; the deletion and the refresh
										// complete when their callbacks run.
										dialog.dismiss();
									}
								}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
					}
				}
				// true consumes every long press, including the header and rows the viewer may not
				// delete.
				return true;
			}
		});

		// 底部刷新事件
		blessListView.setOnRefreshFooterListener(new OnRefreshListener() {

			// Loads more blesses: after the first load mLoadListFlg is false, so the task
			// refreshes view, follow and like state, and when setLikeFlag is true its setPageViews
			// call runs UpLoadBlessTask with blessPageoffset already advanced; the new page
			// replaces the one shown.
			public void onRefresh() {
				new LoadPhotoListTask().execute(taskValues);
			}
		});

		blessListView.setOnGroupClickListener(new OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Replies of every group are cleared before this group's are fetched, so once the
				// task finishes only the tapped group has replies.
				childData.clear();
				new GetBlessRepliesDatasTask().execute(groupPosition);
				// false leaves expanding and collapsing to the list itself.
				return false;
			}
		});

		blessListView.setRefreshFooterEnable(true);
		// The adapter gets these same list and map objects, so in-place changes plus
		// notifyDataSetChanged are enough to redraw.
		mAdapter = new MyExpandableListAdapter(this, groupData, childData);
		blessListView.setAdapter(mAdapter);
	}

	/**
	 * Binds one photo into the title and header and installs the header's listeners, which capture
	 * resultPhotoData. setPageViews calls it each time the current photo changes, so each call
	 * replaces the listeners set by the previous one.
	 */
	public void setPhotodetailDatas(final MySearchresultResponseData resultPhotoData) {
		mTitleText.setText(resultPhotoData.getBabyname());
		// The author gets an edit button; anyone else gets a follow button, or a non-clickable
		// following label when isAttentedFlg is set.
		if (mUserId.equals(resultPhotoData.getUserid())) {
			mTitleRightButton.setText("编辑");
			mTitleRightButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(PhotoDetailActivity.this, BabyGrowUpRecordActivity.class);

					PhotoDetailParameterData paramData = new PhotoDetailParameterData();
					// The edit screen receives the current photo as found in gettedPhotoDatas at
					// click time, with shootdatefull passed as the shoot date.
					paramData.setBigphotourl(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getBigphotourl());
					paramData.setCreatedate(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getCreatedate());
					paramData.setDesc(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getDesc());
					paramData.setShootplace(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getShootplace());
					paramData.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
					paramData.setShootdate(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getShootdatefull());
					intent.putExtra(Constant.PHOTODETAIL_DATA, paramData);
					startActivity(intent);
				}
			});
		} else {
			if (isAttentedFlg) {
				mTitleRightButton.setText("已关注");
				mTitleRightButton.setClickable(false);
			} else {
				mTitleRightButton.setText("关注");
				mTitleRightButton.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
						addAttentionRequest.setUserid(mUserId);
						// 1：添加关注
						addAttentionRequest.setOperate(1);
						addAttentionRequest.setAttentUid(resultPhotoData.getUserid());
						// On code 1 the button switches to the following label and stops being
						// clickable; isAttentedFlg is left as it was, so the next status refresh
						// decides it again.
						jsonAccessor.access(addAttentionRequest, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {
						if (addAttentionResponse != null) {
							if (addAttentionResponse.getCode() == 1) {
								mTitleRightButton.setText("已关注");
								mTitleRightButton.setClickable(false);
							}
						}
						});
					}
				});
			}
		}
		// Upload flag 0 shows the post zone and the prompt and hides the bless bar, so such a
		// photo offers posting instead of blessing.
		if (resultPhotoData.getUploadflg() == 0) {
			postZone.setVisibility(View.VISIBLE);
			blessBarLayout.setVisibility(View.GONE);
			promptTextLayout.setVisibility(View.VISIBLE);
		} else {
			postZone.setVisibility(View.GONE);
			blessBarLayout.setVisibility(View.VISIBLE);
			promptTextLayout.setVisibility(View.GONE);
		}
		userNameView.setText(resultPhotoData.getUsername());
		addTimeView.setText(resultPhotoData.getCreatedate());
		ageView.setText(resultPhotoData.getDiffdate2());
		descriptionView.setText(resultPhotoData.getDesc());
		// A zero count shows the bare label; a positive count is put in front of it, so 3 likes
		// show "3" followed by the label.
		if (resultPhotoData.getLikenum() > 0) {
			likeCount.setText(resultPhotoData.getLikenum() + "已喜欢");
		} else {
			likeCount.setText("喜欢");
		}
		if (resultPhotoData.getBlessnum() > 0) {
			blessCount.setText(resultPhotoData.getBlessnum() + "祝福");
		} else {
			blessCount.setText("祝福");
		}
		// Only the author sees the delete button.
		if (mUserId.equals(resultPhotoData.getUserid())) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}
		// Source 0 picks ico_pc and 1 picks ico_phone; any other value keeps the icon from the
		// previous photo.
		if (resultPhotoData.getSource() == 0) {
			sourceFlgView.setBackgroundResource(R.drawable.ico_pc);
		} else if (resultPhotoData.getSource() == 1) {
			sourceFlgView.setBackgroundResource(R.drawable.ico_phone);
		}
		// The address row shows only for a non-empty shoot place.
		if (!"".equals(resultPhotoData.getShootplace()) && resultPhotoData.getShootplace() != null) {
			addressLayout.setVisibility(View.VISIBLE);
			adressTextView.setText(resultPhotoData.getShootplace());
		} else {
			addressLayout.setVisibility(View.GONE);
		}
		pvView.setText("浏览（" + viewNum + "）");

		// Only slot 0, the author's avatar, is filled here, and only for a non-empty URL; the loop
		// below skips null slots.
		final GetPictureParameterData[] picParamData = new GetPictureParameterData[2];
		if (!"".equals(resultPhotoData.getUserphotourl()) && resultPhotoData.getUserphotourl() != null) {
			picParamData[0] = new GetPictureParameterData();
			picParamData[0].setImgUrl(resultPhotoData.getUserphotourl());
			picParamData[0].setView(userPhotoView);
			picParamData[0].setToRound(true);
		}
		if (resultPhotoData.getPhotoswidth() != 0 && resultPhotoData.getPhotosheight() != 0) {
			// Sizes the gallery to the photo's aspect ratio at a width of 260 dp. For a photo 800
			// wide and 600 high on a screen where 260 dp is 520 px, the height is 600 * 520 / 800
			// = 390 px; multiplying first keeps integer division precise, and the zero checks
			// prevent dividing by zero.
			int temp = resultPhotoData.getPhotosheight() * CommonUtil.dp2px(this, 260) / resultPhotoData.getPhotoswidth();
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, temp);
			photoBtn.setLayoutParams(layoutParams);
		}

		for (GetPictureParameterData paramData : picParamData) {
			if (paramData != null) {
				new MyPictureLoadingTask(this).execute(paramData);
			}
		}

		// Created on the UI thread; the like callback uses it to hide the like alert 2000 ms
		// later.
		final Handler handler = new Handler();
		// Delete flow: confirm, ask the server, drop the cached row of the current photo, then
		// leave for the list screen that matches apiType.
		deleteView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(PhotoDetailActivity.this).setTitle(R.string.app_name).setMessage(R.string.dialog_message_deletephoto)
						.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								GetDeletePhotoRequestData deletePhotoRequest = new GetDeletePhotoRequestData();
								deletePhotoRequest.setPhotoid(resultPhotoData.getPhotoid());
								// The request carries the photo's author id, which is the viewer's
								// id, since only the author sees this button.
								deletePhotoRequest.setUserid(resultPhotoData.getUserid());
								jsonAccessor.access(deletePhotoRequest, (GetDeletePhotoResponseData deleteRsponse) -> {
								if (deleteRsponse != null) {
									if (deleteRsponse.getCode() == 1) {
										@SuppressWarnings("unchecked")
										List<PhotoInfoEntity> tempPhotoEntity = mApplication.mDatabaseHelper.select(R.string.select_myphotodetail,
												new String[] { gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid() });
										// A cached copy may be absent, so the row is deleted only
										// when the query returns one.
										if (tempPhotoEntity != null && tempPhotoEntity.size() > 0) {
											mApplication.mDatabaseHelper.delete(tempPhotoEntity.get(0));
										}

										Intent intent = new Intent();
										// Returns to the list that matches the photo source: the
										// attention photos and the square open AttentionActivity
										// with switchFlg false or true, and the user's own photos
										// open MenuActivity. The activity finishes in every case.
										switch (apiType) {
										case Constant.API_ATTENTIONPHOTOS:
											intent.setClass(PhotoDetailActivity.this, AttentionActivity.class);
											intent.putExtra("switchFlg", false);
											intent.putExtra(Constant.SELECT_MENU, 1);
											startActivity(intent);
											break;
										case Constant.API_SQUARELIST:
											intent.setClass(PhotoDetailActivity.this, AttentionActivity.class);
											intent.putExtra("switchFlg", true);
											intent.putExtra(Constant.SELECT_MENU, 1);
											startActivity(intent);
											break;
										case Constant.API_PHOTOLIST:
											intent.setClass(PhotoDetailActivity.this, MenuActivity.class);
											intent.putExtra(Constant.SELECT_MENU, 0);
											startActivity(intent);
											break;
										}
										// finish runs after the switch in every case, even when
										// apiType matches none of the cases and nothing new is
										// started.
										finish();
									}
								}
								});
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		userPhotoView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				// The author goes to MyActivity through switchActivity; for another user
				// OthersActivity opens with the author's id and name.
				if (gettedPhotoDatas.size() != 0 && mUserId.equals(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid())) {
					intent.setClass(PhotoDetailActivity.this, MyActivity.class);
					switchActivity(intent, 0);
				} else {
					intent.setClass(PhotoDetailActivity.this, OthersActivity.class);
					intent.putExtra(Constant.OTHERS_USERID, gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid());
					intent.putExtra(Constant.OTHERS_USERNAME, gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUsername());
					startActivity(intent);
				}
			}
		});

		likeBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				GetLikePhotoRequestData likeRequest = new GetLikePhotoRequestData();
				likeRequest.setPhotoid(resultPhotoData.getPhotoid());
				likeRequest.setUserid(mUserId);
				// On code 1 the button shows the liked image, the count shows the server's new
				// like total and further clicks are disabled.
				jsonAccessor.access(likeRequest, (GetLikePhotoResponseData likeResponse) -> {
				if (likeResponse != null) {
					if (likeResponse.getCode() == 1) {
						likeBtn.setImageResource(R.drawable.tab2_01h);
						likeCount.setText(likeResponse.getLikenum() + "已喜欢");
						likeBtn.setClickable(false);
						likeAlert.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							public void run() {
								likeAlert.setVisibility(View.GONE);
							}
						}, 2000);
					}
				}
				});
			}
		});

		postBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The local copy is looked up in Setting.PICTURE_PATH under the name and extension
				// derived from the large image URL; without that file the button does nothing.
				File srcFile = new File(Setting.PICTURE_PATH, ImageUtil.getImageNameByUrl(resultPhotoData.getBigphotourl()) + "."
						+ ImageUtil.getImageTypeByUrl(resultPhotoData.getBigphotourl()));
				if (srcFile.exists()) {
					GetLssuePhotoRequestData getLssuePhotoRequestData = new GetLssuePhotoRequestData();
					getLssuePhotoRequestData.setUserid(mUserId);
					getLssuePhotoRequestData.setShoottime(resultPhotoData.getShootdatefull());
					getLssuePhotoRequestData.setShootplace(resultPhotoData.getShootplace());
					getLssuePhotoRequestData.setDesc(resultPhotoData.getDesc());
					getLssuePhotoRequestData.setPhoto(srcFile);
					new UploadLocal().execute(getLssuePhotoRequestData);
				}
			}
		});

		// likeFlg comes from the last status refresh; when it is false only the image is reset.
		if (likeFlg) {
			likeBtn.setImageResource(R.drawable.tab2_01h);
			likeBtn.setClickable(false);
		} else {
			likeBtn.setImageResource(R.drawable.tab2_01);
		}

		// Switches the shared input to bless mode for this photo; paramUserid is not set here and
		// keeps the value it got when paramDatas was built.
		blessBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				paramDatas.paramFlg = Constant.BLESS;
				paramDatas.paramPhotoid = resultPhotoData.getPhotoid();
				blessSendBtn.setTag(paramDatas);
				blessInputZone.setVisibility(View.VISIBLE);
				blessInputEdit.requestFocus();
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		blessSendBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// An empty input sends nothing, but the input is still cleared and hidden below.
				if (!"".equals(blessInputEdit.getText().toString()) && blessInputEdit.getText().toString() != null) {
					if (Constant.REPLYBLESS.equals(paramDatas.paramFlg)) {
						GetReplyBlessRequestData replyBlessRequest = new GetReplyBlessRequestData();
						replyBlessRequest.setBlessid(paramDatas.paramBlessid);
						replyBlessRequest.setPhotoid(paramDatas.paramPhotoid);
						replyBlessRequest.setReplyuid(paramDatas.paramReplyuid);
						replyBlessRequest.setUserid(paramDatas.paramUserid);
						replyBlessRequest.setReplyblessdesc(blessInputEdit.getText().toString());
						// On code 1 the bless's replies are refetched and become the only entry in
						// childData, and the group's reply count is set to their number.
						jsonAccessor.access(replyBlessRequest, (GetReplyBlessResponseData replyBlessResponse) -> {
						if (replyBlessResponse != null && replyBlessResponse.getCode() == 1) {
							GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
							blessRepliesRequest.setBlessid(groupData.get(paramDatas.groupPosition).getBlessid());
							blessRepliesRequest.setPhotoid(groupData.get(paramDatas.groupPosition).getPhotoid());
							blessRepliesRequest.setPageoffset(replyPageoffset);
							blessRepliesRequest.setHitperpage(replyHitperpage);
							blessRepliesRequest.setUserid(mUserId);
							jsonAccessor.access(blessRepliesRequest, (GetBlessRepliesByBlessidResponseData blessRepliesResponse) -> {

							if (blessRepliesResponse != null) {
							childData.clear();
							childData.put(paramDatas.groupPosition, blessRepliesResponse.getBlessresult());
							groupData.get(paramDatas.groupPosition).setReplyblessnum(childData.get(paramDatas.groupPosition).size());

							// Same cache refresh as after a reply deletion: old cached replies of
							// the bless go, then each fetched reply is inserted or updated.
							mApplication.mDatabaseHelper.delete("BlessReplyInfo", "blessid = ?", new String[] { groupData
									.get(paramDatas.groupPosition).getBlessid() });
							for (int i = 0; i < blessRepliesResponse.getBlessresult().size(); i++) {
								BlessReplyInfoEntity blessReplyEntity = new BlessReplyInfoEntity();
								blessReplyEntity.setBlessdate(blessRepliesResponse.getBlessresult().get(i).getBlessdate());
								blessReplyEntity.setBlessid(groupData.get(paramDatas.groupPosition).getBlessid());
								blessReplyEntity.setIsnew(0);
								blessReplyEntity.setReplyblessdesc(blessRepliesResponse.getBlessresult().get(i).getReplyblessdesc());
								blessReplyEntity.setReplyid(blessRepliesResponse.getBlessresult().get(i).getId());
								blessReplyEntity.setReplyuid(blessRepliesResponse.getBlessresult().get(i).getReplyuid());
								blessReplyEntity.setReplyusername(blessRepliesResponse.getBlessresult().get(i).getReplyusername());
								blessReplyEntity.setUserid(blessRepliesResponse.getBlessresult().get(i).getUserid());
								blessReplyEntity.setUsername(blessRepliesResponse.getBlessresult().get(i).getUsername());

								int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleblessreply_count,
										new String[] { groupData.get(paramDatas.groupPosition).getBlessid(), blessReplyEntity.getReplyid() });
								if (exsistFlg == 0) {
									mApplication.mDatabaseHelper.insert(blessReplyEntity);
								} else {
									mApplication.mDatabaseHelper.update(blessReplyEntity);
								}

							}

							mAdapter.notifyDataSetChanged();
							}
							});
						}
						});
					} else if (Constant.BLESS.equals(paramDatas.paramFlg)) {
						GetBlessPhotoRequestData blessRequest = new GetBlessPhotoRequestData();
						blessRequest.setUserid(paramDatas.paramUserid);
						blessRequest.setPhotoid(paramDatas.paramPhotoid);
						blessRequest.setBlessdesc(blessInputEdit.getText().toString());
						// On code 1 the first bless page is refetched and replaces groupData, and
						// all replies are cleared.
						jsonAccessor.access(blessRequest, (GetBlessPhotoResponseData blessResponse) -> {

						if (blessResponse != null) {
							if (blessResponse.getCode() == 1) {
								GetBlessListByPhotoRequestData updateBlessRequst = new GetBlessListByPhotoRequestData();
								updateBlessRequst.setUserid(paramDatas.paramUserid);
								updateBlessRequst.setPhotoid(paramDatas.paramPhotoid);
								updateBlessRequst.setPageoffset(1);
								updateBlessRequst.setHitperpage(blessHitperpage);
								jsonAccessor.access(updateBlessRequst, (GetBlessListByPhotoResponseData updateBlessResponse) -> {
								groupData.clear();
								childData.clear();
								if (updateBlessResponse != null) {
									// The BlessInfo table is emptied and refilled only when the
									// refetch returns at least one bless; an empty result leaves
									// the cache as it was.
									if (updateBlessResponse.getBlessresult().size() > 0) {
										mApplication.mDatabaseHelper.deleteAll("BlessInfo");
										for (int i = 0; i < updateBlessResponse.getBlessresult().size(); i++) {
											BlessInfoEntity tempBlessEntity = new BlessInfoEntity();
											tempBlessEntity.setAvater(updateBlessResponse.getBlessresult().get(i).getAvatar());
											tempBlessEntity.setBlessid(updateBlessResponse.getBlessresult().get(i).getBlessid());
											tempBlessEntity.setBlesstime(updateBlessResponse.getBlessresult().get(i).getDifftime());
											tempBlessEntity.setDesc(updateBlessResponse.getBlessresult().get(i).getBlessdesc());
											tempBlessEntity.setPhoto_id(updateBlessResponse.getBlessresult().get(i).getPhotoid());
											tempBlessEntity.setReplynum(updateBlessResponse.getBlessresult().get(i).getReplyblessnum());
											tempBlessEntity.setUserid(updateBlessResponse.getBlessresult().get(i).getUserid());
											tempBlessEntity.setUsername(updateBlessResponse.getBlessresult().get(i).getUsername());

											int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singlebless_count,
													new String[] { tempBlessEntity.getBlessid() });
											if (exsistFlg == 0) {
												mApplication.mDatabaseHelper.insert(tempBlessEntity);
											} else {
												mApplication.mDatabaseHelper.update(tempBlessEntity);
											}
										}
									}
									groupData.addAll(updateBlessResponse.getBlessresult());
								}

								mAdapter.notifyDataSetChanged();

								// Same count update as after a bless deletion: a positive total is
								// shown and written back to the gallery item at mPosition.
								if (blessResponse.getBlessnum() > 0) {
									photoDataList.get(mPosition).setBlessnum(blessResponse.getBlessnum());

									blessCount.setText(blessResponse.getBlessnum() + "祝福");
								} else {
									blessCount.setText("祝福");
								}
								});
							}
						}
						});
					}
				}
				// Runs right after the request is issued, without waiting for its result.
				blessInputEdit.setText("");
				blessInputZone.setVisibility(View.GONE);
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(blessInputEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * Makes the given page and index the current photo (the fields UpLoadBlessTask and the actions
	 * read), binds it to the header, then reloads the bless list.
	 */
	public void setPageViews(int currentPageoffset, int currentPhotoIndex) {
		this.currentPageoffset = currentPageoffset;
		this.currentPhotoIndex = currentPhotoIndex;
		// The photo is bound only if its page is loaded and the index is non-negative; otherwise
		// the header keeps the previous photo while the bless lists below are still reset.
		if (gettedPhotoDatas != null && gettedPhotoDatas.get(currentPageoffset) != null && currentPhotoIndex >= 0 && gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex) != null) {
			MySearchresultResponseData photoResultData = gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex);
			if (photoResultData != null) {
				setPhotodetailDatas(photoResultData);
			}
		}

		childData.clear();
		groupData.clear();

		// Blesses load only when no page load is pending (mLoadListFlg false). With no previous
		// bless task, or a finished one, a new task starts; an unfinished one is cancelled and
		// replaced. While mLoadListFlg is true the lists stay empty until a later call.
		if ((!taskValues.mLoadListFlg && upLoadBlessTask == null) || (!taskValues.mLoadListFlg && upLoadBlessTask.getStatus() == Status.FINISHED)) {
			childData.clear();
			groupData.clear();
			upLoadBlessTask = new UpLoadBlessTask();
			upLoadBlessTask.execute();
		} else {
			if (!taskValues.mLoadListFlg) {
				childData.clear();
				groupData.clear();
				upLoadBlessTask.cancel(true);
				upLoadBlessTask = new UpLoadBlessTask();
				upLoadBlessTask.execute();
			}
		}
	}

	/**
	 * Parameters of LoadPhotoListTask. mLoadListFlg true fetches a page of photos, false only
	 * refreshes the current photo's view, follow and like state; setPhotoIndexFlg also looks up
	 * currentPhotoid in the fetched page. One shared instance is mutated and passed each time, and
	 * onPreExecute and onPostExecute read the field rather than their parameter.
	 */
	public class TaskValues {
		int mApiType;
		boolean mLoadListFlg, setPhotoIndexFlg;
	}

	/**
	 * Loads one page of blesses for the current photo into groupData. Offline, or for an unposted
	 * photo, the page comes from the BlessInfo cache; online, the cached rows of that page are
	 * deleted, the page is fetched and each bless is upserted by bless id.
	 */
	private class UpLoadBlessTask extends AsyncTask<Void, Void, GetBlessListByPhotoResponseData> {
		/**
		 * These field initializers run when the task is created on the UI thread, so the network
		 * state used is the one at creation, not when doInBackground runs.
		 */
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		State mobileState = CommonUtil.getNetworkState(connectivityManager, ConnectivityManager.TYPE_MOBILE);
		State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		List<BlessInfoEntity> myBlessEntityList;

		@SuppressWarnings("unchecked")
		@Override
		protected GetBlessListByPhotoResponseData doInBackground(Void... params) {
			GetBlessListByPhotoResponseData tempData = new GetBlessListByPhotoResponseData();
			// The cache query takes photo id, row offset and row limit; blessPageoffset 2 gives
			// offset 16 and limit 16, rows 16 to 31.
			if (currentPhotoIndex != -1) {
				// 首先从本地读取数据
				myBlessEntityList = mApplication.mDatabaseHelper.select(R.string.select_photobless_list, new String[] {
						gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid(), String.valueOf((blessPageoffset - 1) * blessHitperpage),
						String.valueOf(blessHitperpage) });
			}
			// Neither mobile nor Wi-Fi is connected or connecting: cached blesses are converted to
			// response rows, and the total comes from the local count.
			// An unposted photo's blesses can only be cached ones (none), so they are read there too.
			if (isOfflinePhoto || !mobileState.equals(State.CONNECTED) && !mobileState.equals(State.CONNECTING) && !wifiState.equals(State.CONNECTED)
					&& !wifiState.equals(State.CONNECTING)) {
				// Cached rows are copied in order into the response, printing any conversion error
				// and going on; the total is the cached bless count of the photo.
				if (myBlessEntityList.size() > 0 && gettedPhotoDatas.size() > 0) {
					for (int i = 0; i < myBlessEntityList.size(); i++) {
						try {
							GetBlessListByPhotoResponseData.BlessresultResponseData tempBlessResponse = tempData.new BlessresultResponseData();
							tempBlessResponse.setAvatar(myBlessEntityList.get(i).getAvater());
							tempBlessResponse.setBlessdesc(myBlessEntityList.get(i).getDesc());
							tempBlessResponse.setBlessid(myBlessEntityList.get(i).getBlessid());
							tempBlessResponse.setDifftime(myBlessEntityList.get(i).getDifftime());
							tempBlessResponse.setBlessdate(myBlessEntityList.get(i).getBlesstime());
							tempBlessResponse.setPhotoid(myBlessEntityList.get(i).getPhoto_id());
							tempBlessResponse.setReplyblessnum(myBlessEntityList.get(i).getReplynum());
							tempBlessResponse.setUserid(myBlessEntityList.get(i).getUserid());
							tempBlessResponse.setUsername(myBlessEntityList.get(i).getUsername());
							tempData.getBlessresult().add(i, tempBlessResponse);
						} catch (Exception e) {
							e.printStackTrace();
						}
						tempData.setTotal(mApplication.mDatabaseHelper.selectCount(R.string.select_totalbless_count,
								new String[] { gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid() }));
					}
				}
				// Offline, the view count is the one stored with the cached photo.
				viewNum = gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getViewnum();
			} else {
				// 首先删除数据库的旧数据
				if (myBlessEntityList.size() > 0) {
					// The cached rows of the requested page are deleted before the refetch, so
					// blesses removed on the server leave the cache too.
					for (int i = 0; i < myBlessEntityList.size(); i++) {
						mApplication.mDatabaseHelper.delete(myBlessEntityList.get(i));
					}
				}

				GetBlessListByPhotoRequestData blessRequst = new GetBlessListByPhotoRequestData();
				// Without a located photo and a valid page no request is made, and tempData stays
				// the empty response created above.
				if (currentPhotoIndex >= 0 && currentPageoffset > 0) {
					blessRequst.setUserid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid());
					blessRequst.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
					blessRequst.setPageoffset(blessPageoffset);
					blessRequst.setHitperpage(blessHitperpage);
					tempData = jsonAccessor.access(blessRequst);
				}
				// The fetched page is upserted: selectCount on the bless id chooses insert for a
				// new bless and update for a known one.
				if (tempData != null) {
					if (tempData.getBlessresult().size() > 0) {
						for (int i = 0; i < tempData.getBlessresult().size(); i++) {
							BlessInfoEntity tempBlessEntity = new BlessInfoEntity();
							tempBlessEntity.setAvater(tempData.getBlessresult().get(i).getAvatar());
							tempBlessEntity.setBlessid(tempData.getBlessresult().get(i).getBlessid());
							tempBlessEntity.setBlesstime(tempData.getBlessresult().get(i).getBlessdate());
							tempBlessEntity.setDifftime(tempData.getBlessresult().get(i).getDifftime());
							tempBlessEntity.setDesc(tempData.getBlessresult().get(i).getBlessdesc());
							tempBlessEntity.setPhoto_id(tempData.getBlessresult().get(i).getPhotoid());
							tempBlessEntity.setReplynum(tempData.getBlessresult().get(i).getReplyblessnum());
							tempBlessEntity.setUserid(tempData.getBlessresult().get(i).getUserid());
							tempBlessEntity.setUsername(tempData.getBlessresult().get(i).getUsername());
							tempBlessEntity.setIsnew(0);

							// 添加或更新数据
							int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singlebless_count, new String[] { tempBlessEntity.getBlessid() });
							if (exsistFlg == 0) {
								mApplication.mDatabaseHelper.insert(tempBlessEntity);
							} else {
								mApplication.mDatabaseHelper.update(tempBlessEntity);
							}

						}
					}
				}
			}

			return tempData;
		}

		@Override
		protected void onPostExecute(GetBlessListByPhotoResponseData result) {
			// A failed request (null) shows no blesses and ends paging.
			if (result == null) {
				result = new GetBlessListByPhotoResponseData();
			}
			// The page replaces whatever groupData held, so paging shows one bless page at a time.
			groupData.clear();
			groupData.addAll(result.getBlessresult());
			mAdapter.notifyDataSetChanged();
			blessListView.onRefreshFooterComplete();
			// Paging continues while more blesses remain and the request succeeded. For example,
			// page 1 with 16 per page and a total of 40 gives 16 < 40, so the next load asks for
			// page 2; page 3 gives 48 >= 40 and the footer is hidden.
			blessPageoffset = result.getPageoffset();
			blessTotalNum = result.getTotal();
			if (blessPageoffset * blessHitperpage < blessTotalNum && result.getCode() == 1) {
				blessPageoffset += 1;
			} else {
				// 隐藏刷新按钮
				blessListView.setRefreshFooterEnable(false);
			}
		}
	}

	// 加载图片用线程
	private class MyPictureLoadingTask extends PictureLoadingTask {

		/**
		 * The overrides only call the superclass, so this task behaves as PictureLoadingTask;
		 * setPhotodetailDatas uses it for the author's avatar.
		 */
		public MyPictureLoadingTask(Context context) {
			super(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Loads the replies of one bless and stores them under its group position in childData. The
	 * parameter is the group position, read against groupData as it is when doInBackground runs.
	 */
	private class GetBlessRepliesDatasTask extends AsyncTask<Integer, Void, GetBlessRepliesByBlessidResponseData> {
		List<BlessReplyInfoEntity> blessReplyEntityList;
		GetBlessListByPhotoResponseData.BlessresultResponseData blessResponse;
		/**
		 * Group position kept from doInBackground so onPostExecute puts the replies under the
		 * right key.
		 */
		int index = -1;

		@SuppressWarnings("unchecked")
		@Override
		protected GetBlessRepliesByBlessidResponseData doInBackground(Integer... params) {
			index = params[0];
			blessResponse = groupData.get(params[0]);
			GetBlessRepliesByBlessidResponseData blessRepliesResponse = new GetBlessRepliesByBlessidResponseData();

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			State mobileState = CommonUtil.getNetworkState(connectivityManager, ConnectivityManager.TYPE_MOBILE);
			State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// 首先从本地读取数据
			blessReplyEntityList = mApplication.mDatabaseHelper.select(R.string.select_blessreply_list, new String[] { blessResponse.getBlessid() });
			// Online, or with no photo pages loaded, the first reply page is fetched: the bless's
			// cached replies are deleted and each fetched reply is upserted by bless id and reply
			// id. Otherwise the cached replies are converted into a response.
			if (mobileState.equals(State.CONNECTED) || mobileState.equals(State.CONNECTING) || wifiState.equals(State.CONNECTED)
					|| wifiState.equals(State.CONNECTING) || gettedPhotoDatas.size() <= 0) {
				// 首先删除数据库的旧数据
				if (blessReplyEntityList.size() > 0) {
					for (int i = 0; i < blessReplyEntityList.size(); i++) {
						mApplication.mDatabaseHelper.delete(blessReplyEntityList.get(i));
					}
				}

				GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
				blessRepliesRequest.setBlessid(blessResponse.getBlessid());
				blessRepliesRequest.setPhotoid(blessResponse.getPhotoid());
				blessRepliesRequest.setPageoffset(replyPageoffset);
				blessRepliesRequest.setHitperpage(replyHitperpage);
				blessRepliesRequest.setUserid(mUserId);
				blessRepliesResponse = jsonAccessor.access(blessRepliesRequest);
				// A null response is returned as it is, and onPostExecute then adds nothing.
				if (blessRepliesResponse != null) {
					for (int i = 0; i < blessRepliesResponse.getBlessresult().size(); i++) {
						BlessReplyInfoEntity blessReplyEntity = new BlessReplyInfoEntity();
						blessReplyEntity.setBlessdate(blessRepliesResponse.getBlessresult().get(i).getBlessdate());
						blessReplyEntity.setBlessid(blessResponse.getBlessid());
						blessReplyEntity.setIsnew(0);
						blessReplyEntity.setReplyblessdesc(blessRepliesResponse.getBlessresult().get(i).getReplyblessdesc());
						blessReplyEntity.setReplyid(blessRepliesResponse.getBlessresult().get(i).getId());
						blessReplyEntity.setReplyuid(blessRepliesResponse.getBlessresult().get(i).getReplyuid());
						blessReplyEntity.setReplyusername(blessRepliesResponse.getBlessresult().get(i).getReplyusername());
						blessReplyEntity.setUserid(blessRepliesResponse.getBlessresult().get(i).getUserid());
						blessReplyEntity.setUsername(blessRepliesResponse.getBlessresult().get(i).getUsername());

						// 添加或更新数据
						int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleblessreply_count,
								new String[] { blessResponse.getBlessid(), blessReplyEntity.getReplyid() });
						if (exsistFlg == 0) {
							mApplication.mDatabaseHelper.insert(blessReplyEntity);
						} else {
							mApplication.mDatabaseHelper.update(blessReplyEntity);
						}
					}
				}
			} else {
				if (blessReplyEntityList.size() > 0) {
					for (int i = 0; i < blessReplyEntityList.size(); i++) {
						try {
							GetBlessRepliesByBlessidResponseData.BlessresultResponseData tempBlessRplyResponse = blessRepliesResponse.new BlessresultResponseData();
							tempBlessRplyResponse.setBlessdate(blessReplyEntityList.get(i).getBlessdate());
							tempBlessRplyResponse.setBlessid(blessReplyEntityList.get(i).getBlessid());
							tempBlessRplyResponse.setId(blessReplyEntityList.get(i).getReplyid());
							tempBlessRplyResponse.setReplyblessdesc(blessReplyEntityList.get(i).getReplyblessdesc());
							tempBlessRplyResponse.setReplyuid(blessReplyEntityList.get(i).getReplyuid());
							tempBlessRplyResponse.setReplyusername(blessReplyEntityList.get(i).getReplyusername());
							tempBlessRplyResponse.setUserid(blessReplyEntityList.get(i).getUserid());
							tempBlessRplyResponse.setUsername(blessReplyEntityList.get(i).getUsername());
							blessRepliesResponse.getBlessresult().add(i, tempBlessRplyResponse);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
			return blessRepliesResponse;
		}

		@Override
		protected void onPostExecute(GetBlessRepliesByBlessidResponseData result) {
			super.onPostExecute(result);
			if (result != null) {
				// The replies are put under the group recorded in doInBackground and the list
				// redraws.
				childData.put(index, result.getBlessresult());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Either loads one photo page (mLoadListFlg true) into gettedPhotoDatas, photoList and the
	 * local cache, or refreshes the current photo's view count, follow and like state.
	 * onPostExecute merges the page into the gallery according to upFalg, may start a chained
	 * load, and rebinds through setPageViews.
	 */
	private class LoadPhotoListTask extends AsyncTask<TaskValues, Void, Void> {
		/**
		 * Starts empty; online it is replaced by the server's list, offline it is filled from
		 * cache rows.
		 */
		List<MySearchresultResponseData> resultList = new ArrayList<MySearchresultResponseData>();

		@Override
		protected void onPreExecute() {
			// The dialog opens only for page loads with fistLoading set, so a chained load keeps
			// the dialog of the load that started it.
			if (fistLoading && taskValues.mLoadListFlg) {
				mProgressDialog = new ProgressDialog(PhotoDetailActivity.this);
				mProgressDialog.setTitle(R.string.app_name);
				mProgressDialog.setMessage(getText(R.string.updatephoto));
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(TaskValues... params) {
			// A JSONAccessor of its own is used here rather than the activity's field.
			JSONAccessor jsonAccessor = new JSONAccessor(PhotoDetailActivity.this);

			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			State mobileState = CommonUtil.getNetworkState(connectivityManager, ConnectivityManager.TYPE_MOBILE);
			State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// Status refresh: the view request (skipped for an unposted photo) returns the view
			// count; only on its code 1 is following checked, and only on that check's code 1 is
			// the like state read. A failure at any step keeps the earlier flags.
			if (!params[0].mLoadListFlg) {
				if (gettedPhotoDatas.size() > 0) {
					GetViewPhotoResponseData viewPhotoResponse = null;
					if (!isOfflinePhoto) {
						GetViewPhotoRequestData viewPhotoRequest = new GetViewPhotoRequestData();
						viewPhotoRequest.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
						viewPhotoRequest.setUserid(mUserId);
						viewPhotoResponse = jsonAccessor.access(viewPhotoRequest);
					}
					if (viewPhotoResponse != null) {
						if (viewPhotoResponse.getCode() == 1) {
							viewNum = viewPhotoResponse.getViewnum();

							IsAttentionUserRequestData isAttentionRequest = new IsAttentionUserRequestData();
							isAttentionRequest.setUserid(mUserId);
							isAttentionRequest.setAttentUids(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid());
							IsAttentionUserResponseData isAttentionResponse = jsonAccessor.access(isAttentionRequest);

							if (isAttentionResponse != null) {
								if (isAttentionResponse.getCode() == 1) {
									// The author counts as followed when the returned id string
									// contains the author's id; an empty or null string means not
									// followed.
									if ("".equals(isAttentionResponse.getAttentUids()) || isAttentionResponse.getAttentUids() == null) {
										isAttentedFlg = false;
									} else {
										if (isAttentionResponse.getAttentUids().contains(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid())) {
											isAttentedFlg = true;
										} else {
											isAttentedFlg = false;
										}
									}

									// 获取喜好状态
									IsLikeRequestData isLikeRequest = new IsLikeRequestData();
									isLikeRequest.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
									isLikeRequest.setUserid(mUserId);
									IsLikeResponseData isLikeReponse = jsonAccessor.access(isLikeRequest);
									if (isLikeReponse != null) {
										if (isLikeReponse.getCode() == 1) {
											// With code 1, islike 1 means liked and any other
											// value means not liked.
											if (isLikeReponse.getIslike() == 1) {
												likeFlg = true;
											} else {
												likeFlg = false;
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				switch (params[0].mApiType) {
				// Own photos. The cached page is read before any update, so it is available if the
				// device is offline.
				case Constant.API_PHOTOLIST:
					// 首先从本地读取数据（更新前）
					@SuppressWarnings("unchecked")
					List<PhotoInfoEntity> myPhotoEntityList = mApplication.mDatabaseHelper.select(R.string.select_photo_list, new String[] {
							mBabyId, String.valueOf((currentPageoffset - 1) * photoHitperpage), String.valueOf(photoHitperpage) });

					// An unposted photo is only in the cached list, so that list is used for it.
					if (!isOfflinePhoto && (mobileState.equals(State.CONNECTED) || mobileState.equals(State.CONNECTING) || wifiState.equals(State.CONNECTED)
							|| wifiState.equals(State.CONNECTING))) {
						GetPhotoListRequestData getPhotoListRequestData = new GetPhotoListRequestData();
						getPhotoListRequestData.setUserid(mUserId);
						getPhotoListRequestData.setPageoffset(currentPageoffset);
						getPhotoListRequestData.setPhototype(0);
						getPhotoListRequestData.setHitperpage(photoHitperpage);

						GetPhotoListResponseData photoListResponse = jsonAccessor.access(getPhotoListRequestData);
						if (photoListResponse != null) {
							// The page is stored under the requested page number, while pageList
							// below gets the page number the server reports.
							photoTotalNum = photoListResponse.getTotal();
							
							resultList = photoListResponse.getSearchresult();
							gettedPhotoDatas.put(currentPageoffset, resultList);
							
							// pageList keeps the lowest page loaded. For example, opening on page
							// 3 stores 3; a later load of page 2 replaces it with 2, while page 4
							// leaves it at 3.
							if (pageList.size() == 0) {
								pageList.add(photoListResponse.getPageoffset());
							} else if(pageList.get(0) > photoListResponse.getPageoffset()) {
								pageList.clear();
								pageList.add(photoListResponse.getPageoffset());
							}

							photoTotalNum = photoListResponse.getTotal();

							// photoList stages this page for onPostExecute.
							photoList.clear();
							photoList.addAll(photoListResponse.getSearchresult());

							// 更新或插入数据
							for (int i = 0; i < resultList.size(); i++) {
								// Each photo is upserted into PhotoInfo by photo id with upload
								// flag 1 and the current baby id, so the offline read above
								// returns what was last fetched.
								PhotoInfoEntity tempPhotoInfoEntity = new PhotoInfoEntity();
								tempPhotoInfoEntity.setBlessnum(resultList.get(i).getBlessnum());
								tempPhotoInfoEntity.setCreatedate(resultList.get(i).getCreatedate());
								tempPhotoInfoEntity.setDesc(resultList.get(i).getDesc());
								tempPhotoInfoEntity.setLikenum(resultList.get(i).getLikenum());
								tempPhotoInfoEntity.setPhoto_id(resultList.get(i).getPhotoid());
								tempPhotoInfoEntity.setPhoto_name(resultList.get(i).getBigphotourl());
								tempPhotoInfoEntity.setShootplace(resultList.get(i).getShootplace());
								tempPhotoInfoEntity.setShootdatefull(resultList.get(i).getShootdatefull());
								tempPhotoInfoEntity.setSize_height(resultList.get(i).getPhotosheight());
								tempPhotoInfoEntity.setSize_width(resultList.get(i).getPhotoswidth());
								tempPhotoInfoEntity.setSmall_photo_name(resultList.get(i).getSmallphotourl());
								tempPhotoInfoEntity.setSource(resultList.get(i).getSource());
								tempPhotoInfoEntity.setUpdatedate(resultList.get(i).getUpdatedate());
								tempPhotoInfoEntity.setUploadflg(1);
								tempPhotoInfoEntity.setUserid(resultList.get(i).getUserid());
								tempPhotoInfoEntity.setUsername(resultList.get(i).getUsername());
								tempPhotoInfoEntity.setUserphotourl(resultList.get(i).getUserphotourl());
								tempPhotoInfoEntity.setViewnum(resultList.get(i).getViewnum());
								tempPhotoInfoEntity.setDiffdate2(resultList.get(i).getDiffdate2());
								tempPhotoInfoEntity.setBabyname(resultList.get(i).getBabyname());
								tempPhotoInfoEntity.setBabyid(mBabyId);

								int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singlephoto_count, new String[] { tempPhotoInfoEntity.getPhoto_id() });
								if (exsistFlg == 0) {
									mApplication.mDatabaseHelper.insert(tempPhotoInfoEntity);
								} else {
									mApplication.mDatabaseHelper.update(tempPhotoInfoEntity);
								}
							}
						}
					} else {
						// Offline or unposted: the cache rows of this page are converted into
						// response objects; an empty page leaves gettedPhotoDatas without this
						// key.
						if (myPhotoEntityList.size() > 0) {
							for (int i = 0; i < myPhotoEntityList.size(); i++) {
								MySearchresultResponseData tempResultData = new MySearchresultResponseData();
								tempResultData.setBigphotourl(myPhotoEntityList.get(i).getPhoto_name());
								tempResultData.setBlessnum(myPhotoEntityList.get(i).getBlessnum());
								tempResultData.setCreatedate(myPhotoEntityList.get(i).getCreatedate());
								tempResultData.setDesc(myPhotoEntityList.get(i).getDesc());
								tempResultData.setShootdatefull(myPhotoEntityList.get(i).getShootdatefull());
								tempResultData.setLikenum(myPhotoEntityList.get(i).getLikenum());
								tempResultData.setPhotosheight(myPhotoEntityList.get(i).getSize_height());
								tempResultData.setPhotoswidth(myPhotoEntityList.get(i).getSize_width());
								tempResultData.setPhotoid(myPhotoEntityList.get(i).getPhoto_id());
								tempResultData.setShootplace(myPhotoEntityList.get(i).getShootplace());
								tempResultData.setSmallphotourl(myPhotoEntityList.get(i).getSmall_photo_name());
								tempResultData.setSource(myPhotoEntityList.get(i).getSource());
								tempResultData.setUpdatedate(myPhotoEntityList.get(i).getUpdatedate());
								tempResultData.setUploadflg(myPhotoEntityList.get(i).getUploadflg());
								tempResultData.setUserid(myPhotoEntityList.get(i).getUserid());
								tempResultData.setUsername(myPhotoEntityList.get(i).getUsername());
								tempResultData.setUserphotourl(myPhotoEntityList.get(i).getUserphotourl());
								tempResultData.setViewnum(myPhotoEntityList.get(i).getViewnum());
								tempResultData.setDiffdate2(myPhotoEntityList.get(i).getDiffdate2());
								tempResultData.setBabyname(myPhotoEntityList.get(i).getBabyname());
								resultList.add(tempResultData);
							}
							gettedPhotoDatas.put(currentPageoffset, resultList);
						}
						// The total comes from the cached count for the viewer, so offline paging
						// stops at what has been cached.
						photoTotalNum = mApplication.mDatabaseHelper.selectCount(R.string.select_totalphoto_count, new String[] { mUserId });
						
						if (pageList.size() == 0) {
							pageList.add(currentPageoffset);
						} else if(pageList.get(0) > currentPageoffset) {
							pageList.clear();
							pageList.add(currentPageoffset);
						}

						photoList.clear();
						photoList.addAll(resultList);
					}
					break;
				// Attention photos are cached with dataflg 0; square photos (API_SQUARELIST) share
				// the same table with dataflg 1. The cache query takes user id, dataflg, row offset
				// and row limit, in that order.
				case Constant.API_ATTENTIONPHOTOS:
					// 首先从本地读取数据
					@SuppressWarnings("unchecked")
					List<AttenPhotoInfoEntity> attenEntityList = mApplication.mDatabaseHelper.select(R.string.select_attenphoto_list, new String[] {
							mUserId, "0", String.valueOf((currentPageoffset - 1) * photoHitperpage), String.valueOf(photoHitperpage) });

					// Same flow as the own-photo case with rows of dataflg 0, but without the
					// unposted-photo check.
					if (mobileState.equals(State.CONNECTED) || mobileState.equals(State.CONNECTING) || wifiState.equals(State.CONNECTED)
							|| wifiState.equals(State.CONNECTING)) {
						GetAttenPhotosRequestData attenPhotosRequest = new GetAttenPhotosRequestData();
						attenPhotosRequest.setHitperpage(photoHitperpage);
						attenPhotosRequest.setPageoffset(currentPageoffset);
						attenPhotosRequest.setUserid(mUserId);
						GetAttenPhotosResponseData attenPhotosResponse = jsonAccessor.access(attenPhotosRequest);

						if (attenPhotosResponse != null) {
							photoTotalNum = attenPhotosResponse.getTotal();
							
							resultList = attenPhotosResponse.getSearchresultResponseData();
							gettedPhotoDatas.put(currentPageoffset, resultList);
							
							if (pageList.size() == 0) {
								pageList.add(attenPhotosResponse.getPageoffset());
							} else if(pageList.get(0) > attenPhotosResponse.getPageoffset()) {
								pageList.clear();
								pageList.add(attenPhotosResponse.getPageoffset());
							}
							
							photoTotalNum = attenPhotosResponse.getTotal();
							photoList.clear();
							photoList.addAll(attenPhotosResponse.getSearchresultResponseData());

							for (int i = 0; i < resultList.size(); i++) {
								AttenPhotoInfoEntity tempAttenEntity = new AttenPhotoInfoEntity();
								tempAttenEntity.setBabyname(resultList.get(i).getBabyname());
								tempAttenEntity.setBlessnum(resultList.get(i).getBlessnum());
								tempAttenEntity.setCreatedate(resultList.get(i).getCreatedate());
								tempAttenEntity.setDataflg(0);
								tempAttenEntity.setDesc(resultList.get(i).getDesc());
								tempAttenEntity.setDiffdate(resultList.get(i).getDiffdate());
								tempAttenEntity.setDiffdate2(resultList.get(i).getDiffdate2());
								tempAttenEntity.setLikenum(resultList.get(i).getLikenum());
								tempAttenEntity.setOwner_avater(resultList.get(i).getUserphotourl());
								tempAttenEntity.setOwner_userid(resultList.get(i).getUserid());
								tempAttenEntity.setOwner_username(resultList.get(i).getUsername());
								tempAttenEntity.setPhoto_id(resultList.get(i).getPhotoid());
								tempAttenEntity.setPhoto_name(resultList.get(i).getBigphotourl());
								tempAttenEntity.setShootplace(resultList.get(i).getShootplace());
								tempAttenEntity.setShootdatefull(resultList.get(i).getShootdate());
								tempAttenEntity.setSize_height(resultList.get(i).getPhotosheight());
								tempAttenEntity.setSize_width(resultList.get(i).getPhotoswidth());
								tempAttenEntity.setSmall_photo_name(resultList.get(i).getSmallphotourl());
								tempAttenEntity.setSource(resultList.get(i).getSource());
								tempAttenEntity.setUpdatedate(resultList.get(i).getUpdatedate());
								// Cache rows are stored under the viewer's id, with the photo's
								// author kept in the owner fields.
								tempAttenEntity.setUserid(mUserId);
								tempAttenEntity.setViewnum(resultList.get(i).getViewnum());
								int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleattenphoto_count,
										new String[] { tempAttenEntity.getPhoto_id(), String.valueOf(tempAttenEntity.getDataflg()) });
								if (exsistFlg == 0) {
									mApplication.mDatabaseHelper.insert(tempAttenEntity);
								} else {
									mApplication.mDatabaseHelper.update(tempAttenEntity);
								}
							}
						}
					} else {
						if (attenEntityList.size() > 0) {
							for (int i = 0; i < attenEntityList.size(); i++) {
								MySearchresultResponseData tempResultData = new MySearchresultResponseData();
								tempResultData.setBabyname(attenEntityList.get(i).getBabyname());
								tempResultData.setBigphotourl(attenEntityList.get(i).getPhoto_name());
								tempResultData.setBlessnum(attenEntityList.get(i).getBlessnum());
								tempResultData.setCreatedate(attenEntityList.get(i).getCreatedate());
								tempResultData.setDesc(attenEntityList.get(i).getDesc());
								tempResultData.setDiffdate(attenEntityList.get(i).getDiffdate());
								tempResultData.setDiffdate2(attenEntityList.get(i).getDiffdate2());
								tempResultData.setLikenum(attenEntityList.get(i).getLikenum());
								tempResultData.setPhotoid(attenEntityList.get(i).getPhoto_id());
								tempResultData.setPhotosheight(attenEntityList.get(i).getSize_height());
								tempResultData.setPhotoswidth(attenEntityList.get(i).getSize_width());
								tempResultData.setShootdate(attenEntityList.get(i).getShootdatefull());
								tempResultData.setShootplace(attenEntityList.get(i).getShootplace());
								tempResultData.setSmallphotourl(attenEntityList.get(i).getSmall_photo_name());
								tempResultData.setSource(attenEntityList.get(i).getSource());
								tempResultData.setUpdatedate(attenEntityList.get(i).getUpdatedate());
								tempResultData.setUserid(attenEntityList.get(i).getOwner_userid());
								tempResultData.setUsername(attenEntityList.get(i).getOwner_username());
								tempResultData.setUserphotourl(attenEntityList.get(i).getOwner_avater());
								tempResultData.setViewnum(attenEntityList.get(i).getViewnum());
								resultList.add(i, tempResultData);
							}
							gettedPhotoDatas.put(currentPageoffset, resultList);
						}
						photoTotalNum = mApplication.mDatabaseHelper.selectCount(R.string.select_totalattenphoto_count, new String[] { mUserId, "0" });
						
						if (pageList.size() == 0) {
							pageList.add(currentPageoffset);
						} else if(pageList.get(0) > currentPageoffset) {
							pageList.clear();
							pageList.add(currentPageoffset);
						}

						photoList.clear();
						photoList.addAll(resultList);
					}
					break;
				case Constant.API_SQUARELIST:
					// 首先从本地读取数据
					@SuppressWarnings("unchecked")
					List<AttenPhotoInfoEntity> squareEntityList = mApplication.mDatabaseHelper.select(R.string.select_attenphoto_list, new String[] {
							mUserId, "1", String.valueOf((currentPageoffset - 1) * photoHitperpage), String.valueOf(photoHitperpage) });

					if (mobileState.equals(State.CONNECTED) || mobileState.equals(State.CONNECTING) || wifiState.equals(State.CONNECTED)
							|| wifiState.equals(State.CONNECTING)) {
						GetSquareListRequestData squareListRequest = new GetSquareListRequestData();
						squareListRequest.setHitperpage(photoHitperpage);
						squareListRequest.setPageoffset(currentPageoffset);
						// The square request carries no user id, unlike the two other lists.
						GetSquareListResponseData squareListResponse = jsonAccessor.access(squareListRequest);
						if (squareListResponse != null) {
							photoTotalNum = squareListResponse.getTotal();
							
							resultList = squareListResponse.getSearchresultResponseData();
							gettedPhotoDatas.put(currentPageoffset, resultList);
							
							if (pageList.size() == 0) {
								pageList.add(squareListResponse.getPageoffset());
							} else if(pageList.get(0) > squareListResponse.getPageoffset()) {
								pageList.clear();
								pageList.add(squareListResponse.getPageoffset());
							}

							photoTotalNum = squareListResponse.getTotal();
							
							photoList.clear();
							photoList.addAll(squareListResponse.getSearchresultResponseData());

							for (int i = 0; i < resultList.size(); i++) {
								AttenPhotoInfoEntity tempSquareEntity = new AttenPhotoInfoEntity();
								tempSquareEntity.setBabyname(resultList.get(i).getBabyname());
								tempSquareEntity.setBlessnum(resultList.get(i).getBlessnum());
								tempSquareEntity.setCreatedate(resultList.get(i).getCreatedate());
								tempSquareEntity.setDataflg(1);
								tempSquareEntity.setDesc(resultList.get(i).getDesc());
								tempSquareEntity.setDiffdate(resultList.get(i).getDiffdate());
								tempSquareEntity.setDiffdate2(resultList.get(i).getDiffdate2());
								tempSquareEntity.setLikenum(resultList.get(i).getLikenum());
								tempSquareEntity.setOwner_avater(resultList.get(i).getUserphotourl());
								tempSquareEntity.setOwner_userid(resultList.get(i).getUserid());
								tempSquareEntity.setOwner_username(resultList.get(i).getUsername());
								tempSquareEntity.setPhoto_id(resultList.get(i).getPhotoid());
								tempSquareEntity.setPhoto_name(resultList.get(i).getBigphotourl());
								tempSquareEntity.setShootplace(resultList.get(i).getShootplace());
								tempSquareEntity.setShootdatefull(resultList.get(i).getShootdatefull());
								tempSquareEntity.setSize_height(resultList.get(i).getPhotosheight());
								tempSquareEntity.setSize_width(resultList.get(i).getPhotoswidth());
								tempSquareEntity.setSmall_photo_name(resultList.get(i).getSmallphotourl());
								tempSquareEntity.setSource(resultList.get(i).getSource());
								tempSquareEntity.setUpdatedate(resultList.get(i).getUpdatedate());
								tempSquareEntity.setUserid(mUserId);
								tempSquareEntity.setViewnum(resultList.get(i).getViewnum());
								int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleattenphoto_count,
										new String[] { tempSquareEntity.getPhoto_id(), String.valueOf(tempSquareEntity.getDataflg()) });
								if (exsistFlg == 0) {
									mApplication.mDatabaseHelper.insert(tempSquareEntity);
								} else {
									mApplication.mDatabaseHelper.update(tempSquareEntity);
								}
							}
						}
					} else {
						if (squareEntityList.size() > 0) {
							for (int i = 0; i < squareEntityList.size(); i++) {
								MySearchresultResponseData tempResultData = new MySearchresultResponseData();
								tempResultData.setBabyname(squareEntityList.get(i).getBabyname());
								tempResultData.setBigphotourl(squareEntityList.get(i).getPhoto_name());
								tempResultData.setBlessnum(squareEntityList.get(i).getBlessnum());
								tempResultData.setCreatedate(squareEntityList.get(i).getCreatedate());
								tempResultData.setDesc(squareEntityList.get(i).getDesc());
								tempResultData.setDiffdate(squareEntityList.get(i).getDiffdate());
								tempResultData.setDiffdate2(squareEntityList.get(i).getDiffdate2());
								tempResultData.setLikenum(squareEntityList.get(i).getLikenum());
								tempResultData.setPhotoid(squareEntityList.get(i).getPhoto_id());
								tempResultData.setPhotosheight(squareEntityList.get(i).getSize_height());
								tempResultData.setPhotoswidth(squareEntityList.get(i).getSize_width());
								tempResultData.setShootdate(squareEntityList.get(i).getShootdatefull());
								tempResultData.setShootplace(squareEntityList.get(i).getShootplace());
								tempResultData.setSmallphotourl(squareEntityList.get(i).getSmall_photo_name());
								tempResultData.setSource(squareEntityList.get(i).getSource());
								tempResultData.setUpdatedate(squareEntityList.get(i).getUpdatedate());
								tempResultData.setUserid(squareEntityList.get(i).getOwner_userid());
								tempResultData.setUsername(squareEntityList.get(i).getOwner_username());
								tempResultData.setUserphotourl(squareEntityList.get(i).getOwner_avater());
								tempResultData.setViewnum(squareEntityList.get(i).getViewnum());
								resultList.add(i, tempResultData);
							}
							gettedPhotoDatas.put(currentPageoffset, resultList);
						}
						photoTotalNum = mApplication.mDatabaseHelper.selectCount(R.string.select_totalattenphoto_count, new String[] { mUserId, "1" });

						if (pageList.size() == 0) {
							pageList.add(currentPageoffset);
						} else if(pageList.get(0) > currentPageoffset) {
							pageList.clear();
							pageList.add(currentPageoffset);
						}

						photoList.clear();
						photoList.addAll(resultList);
					}
					break;
				}

				// First load only: the opened photo is located by id in the loaded page; if it is
				// absent, currentPhotoIndex keeps its value, -1 on the very first load.
				if (params[0].setPhotoIndexFlg) {
					if (gettedPhotoDatas.size() > 0) {
						for (int i = 0; i < gettedPhotoDatas.get(currentPageoffset).size(); i++) {
							if (gettedPhotoDatas.get(currentPageoffset).get(i).getPhotoid().equals(currentPhotoid)) {
								currentPhotoIndex = i;
								break;
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (upFalg == 1 && taskValues.mLoadListFlg) {
				// The next page follows the loaded photos, and the selection goes to the last
				// photo before it: 40 photos plus 20 new give 60 - 20 - 1 = 39. After the
				// first-load chain this is the photo that was opened; setPageViews binds slot 19
				// of the page before currentPageoffset.
				mProgressDialog.dismiss();
				photoDataList.addAll(photoList);
				mImaAdapter.notifyDataSetChanged();
				photoBtn.setSelection(photoDataList.size() - photoList.size() - 1);

				taskValues.mLoadListFlg = false;
				setPageViews(currentPageoffset - 1, 19);
			} else if (upFalg == 2 && taskValues.mLoadListFlg) {
				// The previous page goes in front; selecting position 20 keeps the photo shown
				// before, index 0 of the later page, when the new page is full, and setPageViews
				// binds that index 0.
				mProgressDialog.dismiss();
				photoDataList.addAll(0, photoList);
				mImaAdapter.notifyDataSetChanged();
				photoBtn.setSelection(photoHitperpage);

				taskValues.mLoadListFlg = false;
				setPageViews(currentPageoffset + 1, 0);
			} else if (upFalg == 3 && currentPhotoIndex == 0 && currentPageoffset != 1 && taskValues.mLoadListFlg) {
				// First load with the photo at index 0 of a page after page 1: this page is placed
				// first and a load of the previous page is chained with upFalg 2, whose branch
				// later dismisses the dialog still open.
				photoDataList.addAll(0, photoList);

				taskValues.mApiType = apiType;
				taskValues.mLoadListFlg = true;
				taskValues.setPhotoIndexFlg = false;
				currentPageoffset -= 1;
				currentPhotoIndex = 19;
				upFalg = 2;
				fistLoading = false;

				new LoadPhotoListTask().execute(taskValues);
			} else if (upFalg == 3 && currentPhotoIndex == 19 && photoTotalNum <= currentPageoffset * photoHitperpage && taskValues.mLoadListFlg) {
				// Photo at index 19 and no further page: show this page with slot 19 selected and
				// bind it.
				mProgressDialog.dismiss();
				photoDataList.addAll(photoList);
				mImaAdapter.notifyDataSetChanged();
				photoBtn.setSelection(19);

				taskValues.mLoadListFlg = false;
				setPageViews(currentPageoffset, currentPhotoIndex);
			} else if (upFalg == 3 && currentPhotoIndex == 19 && taskValues.mLoadListFlg) {
				// Photo at index 19 with more pages: append this page and chain a load of the next
				// one with upFalg 1, which selects and binds slot 19 of this page when the next
				// page arrives.
				photoDataList.addAll(photoList);

				taskValues.mApiType = apiType;
				taskValues.mLoadListFlg = true;
				taskValues.setPhotoIndexFlg = false;
				currentPageoffset += 1;
				currentPhotoIndex = 0;
				upFalg = 1;
				fistLoading = false;

				new LoadPhotoListTask().execute(taskValues);
			} else if (upFalg == 3 && currentPhotoIndex != 19 && taskValues.mLoadListFlg || (upFalg == 3 && currentPhotoIndex == 0 && currentPageoffset == 1 && taskValues.mLoadListFlg)) {
				// Any other first load, page 1 index 0 included: append the page and select the
				// photo's index.
				mProgressDialog.dismiss();
				photoDataList.addAll(photoList);
				mImaAdapter.notifyDataSetChanged();
				photoBtn.setSelection(currentPhotoIndex);
			}

			// setLikeFlag is true on the first load and after a selection within loaded pages.
			// After a chained branch mLoadListFlg is still true, so this call starts no bless
			// load; the chained task's branch does that.
			if (setLikeFlag) {
				setPageViews(currentPageoffset, currentPhotoIndex);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Gallery adapter over photoDataList itself; each cell shows a default image until
	 * mImageLoader delivers the large photo as the cell background.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<MySearchresultResponseData> urlsList = new ArrayList<MySearchresultResponseData>();

		public ImageAdapter(Context context, List<MySearchresultResponseData> photoDataList) {
			this.mContext = context;
			this.urlsList = photoDataList;
		}

		public int getCount() {
			return urlsList.size();
		}

		/**
		 * The item is its position; callers here read photoDataList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.gallery_image_layout, parent, false);
				holder.image = (ImageView) convertView.findViewById(R.id.galleryImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled cell first gets the default image so it does not show its previous photo
			// while the new one loads.
			holder.image.setBackgroundResource(R.drawable.photo_default);
			mImageLoader.loadImage(urlsList.get(position).getBigphotourl(), holder.image, new OnLoadListener() {

				public void onLoad(Bitmap bitmap, View targetView) {
					targetView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView image;
		}
	}

	/**
	 * Target of the next send: paramFlg is Constant.BLESS or Constant.REPLYBLESS, the ids name the
	 * photo, bless and replied-to user, and groupPosition tells which group's replies to refresh
	 * after a reply.
	 */
	public class ParamDatas {
		/**
		 * Taken from mUserId when the activity instance is built and not changed by code here; it
		 * is sent as the poster of blesses and replies.
		 */
		String paramUserid = mUserId;
		String paramPhotoid = null;
		String paramBlessid = null;
		String paramReplyuid = null;
		String paramFlg = null;
		int groupPosition;
	}

	/**
	 * Adapter over groupData (blesses) and childData (replies by group). Its methods read the
	 * activity's fields directly, which are the same objects passed to the constructor in
	 * findViewsById.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		List<GetBlessListByPhotoResponseData.BlessresultResponseData> mGroupData = new ArrayList<GetBlessListByPhotoResponseData.BlessresultResponseData>();
		HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> mChildData = new HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>>();
		Context mContext;
		LayoutInflater mInflater;

		public MyExpandableListAdapter(Context context, List<GetBlessListByPhotoResponseData.BlessresultResponseData> groupData,
				HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> childData) {
			super();
			this.mContext = context;
			this.mGroupData = groupData;
			this.mChildData = childData;
			this.mInflater = LayoutInflater.from(context);
		}

		// 取得相应的子项数据
		public Object getChild(int groupPosition, int childPosition) {
			// Called only for groups with replies, since getChildrenCount returns 0 for a missing
			// key.
			return childData.get(groupPosition).get(childPosition);
		}

		// 取得子项ID
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 取得显示给定分组给定子位置的数据用的视图
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TagValues childTagValue = new TagValues();

			ChildViewHolder childViewHolder = null;
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = mInflater.inflate(R.layout.photodetail_childitem_layout, null);
				childViewHolder.childBlessUserPhotoBtn = (ImageButton) convertView.findViewById(R.id.childBlessUserPhoto);
				childViewHolder.childBlessUserNameView = (Button) convertView.findViewById(R.id.childBlessUserName);
				childViewHolder.childBlessToUserNameView = (Button) convertView.findViewById(R.id.childBlessToUserName);
				childViewHolder.childBlessAddTimeVIew = (TextView) convertView.findViewById(R.id.childBlessAddTime);
				childViewHolder.childBlessContentView = (TextView) convertView.findViewById(R.id.childBlessContent);
				childViewHolder.childBlessReplyBtn = (ImageButton) convertView.findViewById(R.id.childBlessReplyBless);
				// Two tag keys keep the view holder and the row's TagValues apart on the same
				// view; the long-click handler reads the TagValues key.
				convertView.setTag(R.layout.photodetail_flipped_layout, childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag(R.layout.photodetail_flipped_layout);
			}
			childViewHolder.childBlessUserNameView.setText(childData.get(groupPosition).get(childPosition).getUsername());
			childViewHolder.childBlessToUserNameView.setText(childData.get(groupPosition).get(childPosition).getReplyusername());
			childViewHolder.childBlessAddTimeVIew.setText(childData.get(groupPosition).get(childPosition).getDifftime());
			childViewHolder.childBlessContentView.setText(childData.get(groupPosition).get(childPosition).getReplyblessdesc());

			// TagValues are rewritten on every bind, so a recycled row carries the bless and reply
			// it now shows.
			childTagValue.blessid = groupData.get(groupPosition).getBlessid();
			childTagValue.id = childData.get(groupPosition).get(childPosition).getId();
			childTagValue.userid = childData.get(groupPosition).get(childPosition).getUserid();
			childTagValue.groupPosition = groupPosition;
			childTagValue.childPosition = childPosition;
			convertView.setTag(R.layout.photodetail_childitem_layout, childTagValue);

			final ChildViewHolder holder = childViewHolder;
			// One listener serves the three buttons and tells them apart by identity.
			OnClickListener l = new OnClickListener() {

				public void onClick(View v) {
					// Replying to a reply names the reply's author as the replied-to user and
					// remembers the group so the send button refreshes its replies.
					if (v == holder.childBlessReplyBtn) {
						paramDatas.paramFlg = Constant.REPLYBLESS;
						paramDatas.paramPhotoid = childData.get(groupPosition).get(childPosition).getPhotoid();
						paramDatas.paramBlessid = groupData.get(groupPosition).getBlessid();
						paramDatas.paramReplyuid = childData.get(groupPosition).get(childPosition).getUserid();
						paramDatas.groupPosition = groupPosition;
						blessSendBtn.setTag(paramDatas);
						blessInputZone.setVisibility(View.VISIBLE);
						blessInputEdit.requestFocus();
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// Tapping one's own name opens MenuActivity on menu 0; another user's name
					// opens OthersActivity with that user's id and name.
					if (v == holder.childBlessUserNameView) {
						Intent intent = new Intent();
						if (mUserId.equals(childData.get(groupPosition).get(childPosition).getUserid())) {
							intent.setClass(PhotoDetailActivity.this, MenuActivity.class);
							intent.putExtra(Constant.SELECT_MENU, 0);
							startActivity(intent);
						} else {
							intent.setClass(PhotoDetailActivity.this, OthersActivity.class);
							intent.putExtra(Constant.OTHERS_USERID, childData.get(groupPosition).get(childPosition).getUserid());
							intent.putExtra(Constant.OTHERS_USERNAME, childData.get(groupPosition).get(childPosition).getUsername());
							startActivity(intent);
						}
					}
					// The replied-to name follows the same rule, using the reply's target id and
					// name.
					if (v == holder.childBlessToUserNameView) {
						Intent intent = new Intent();
						if (mUserId.equals(childData.get(groupPosition).get(childPosition).getReplyuid())) {
							intent.setClass(PhotoDetailActivity.this, MenuActivity.class);
							intent.putExtra(Constant.SELECT_MENU, 0);
							startActivity(intent);
						} else {
							intent.setClass(PhotoDetailActivity.this, OthersActivity.class);
							intent.putExtra(Constant.OTHERS_USERID, childData.get(groupPosition).get(childPosition).getReplyuid());
							intent.putExtra(Constant.OTHERS_USERNAME, childData.get(groupPosition).get(childPosition).getReplyusername());
							startActivity(intent);
						}
					}
				}
			};

			childViewHolder.childBlessReplyBtn.setOnClickListener(l);
			childViewHolder.childBlessUserNameView.setOnClickListener(l);
			childViewHolder.childBlessToUserNameView.setOnClickListener(l);

			return convertView;
		}

		// 取得给定分组中子项的数量
		public int getChildrenCount(int groupPosition) {
			// Groups whose replies were not fetched have no key and count 0 children.
			return childData.get(groupPosition) == null ? 0 : childData.get(groupPosition).size();
		}

		// 取得与给定分组关联的数据
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		// 取得分组数
		public int getGroupCount() {
			return groupData.size();
		}

		// 取得分组ID
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 取得显示给定分组用的视图
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TagValues groupTagValues = new TagValues();

			GroupViewHolder groupViewHolder = null;
			if (convertView == null) {
				groupViewHolder = new GroupViewHolder();
				convertView = mInflater.inflate(R.layout.photodetail_groupitem_layout, null);
				groupViewHolder.groupBlessUserPhotoBtn = (ImageButton) convertView.findViewById(R.id.groupBlessUserPhoto);
				groupViewHolder.groupBlessUserNameView = (TextView) convertView.findViewById(R.id.groupBlessUserName);
				groupViewHolder.groupBlessAddTimeVIew = (TextView) convertView.findViewById(R.id.groupBlessAddTime);
				groupViewHolder.groupBlessReplyNumView = (TextView) convertView.findViewById(R.id.groupBlessReplyNum);
				groupViewHolder.groupBlessContentView = (TextView) convertView.findViewById(R.id.groupBlessContent);
				groupViewHolder.groupBlessReplyBtn = (ImageButton) convertView.findViewById(R.id.groupBlessReplyBless);
				convertView.setTag(R.layout.photodetail_flipped_layout, groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag(R.layout.photodetail_flipped_layout);
			}
			groupViewHolder.groupBlessUserNameView.setText(groupData.get(groupPosition).getUsername());
			groupViewHolder.groupBlessAddTimeVIew.setText(groupData.get(groupPosition).getDifftime());
			groupViewHolder.groupBlessContentView.setText(groupData.get(groupPosition).getBlessdesc());
			if (groupData.get(groupPosition).getReplyblessnum() > 0) {
				groupViewHolder.groupBlessReplyNumView.setVisibility(View.VISIBLE);
				groupViewHolder.groupBlessReplyNumView.setText("[" + groupData.get(groupPosition).getReplyblessnum() + "]回复");
			} else {
				groupViewHolder.groupBlessReplyNumView.setVisibility(View.GONE);
			}
			// The avatar button is tagged with its group position.
			groupViewHolder.groupBlessUserPhotoBtn.setTag(groupPosition);

			groupTagValues.blessid = groupData.get(groupPosition).getBlessid();
			// The literal "null" together with childPosition -1 marks a group row for the
			// long-click deletion.
			groupTagValues.id = "null";
			groupTagValues.userid = groupData.get(groupPosition).getUserid();
			groupTagValues.groupPosition = groupPosition;
			groupTagValues.childPosition = -1;
			convertView.setTag(R.layout.photodetail_childitem_layout, groupTagValues);

			// A new avatar loading task starts on each bind, with the group position passed along
			// with the view.
			PictureLoadingTask myTask = new PictureLoadingTask(mContext);
			GetPictureParameterData picParam = new GetPictureParameterData();
			picParam.setImgUrl(groupData.get(groupPosition).getAvatar());
			picParam.setView(groupViewHolder.groupBlessUserPhotoBtn);
			picParam.setPosition(groupPosition);
			picParam.setToRound(true);
			myTask.execute(picParam);

			final GroupViewHolder holder = groupViewHolder;
			OnClickListener l = new OnClickListener() {

				public void onClick(View v) {
					if (v == holder.groupBlessUserPhotoBtn) {
						Intent intent = new Intent();
						if (mUserId.equals(groupData.get(groupPosition).getUserid())) {
							intent.setClass(PhotoDetailActivity.this, MenuActivity.class);
							intent.putExtra(Constant.SELECT_MENU, 0);
							startActivity(intent);
						} else {
							intent.setClass(PhotoDetailActivity.this, OthersActivity.class);
							intent.putExtra(Constant.OTHERS_USERID, groupData.get(groupPosition).getUserid());
							intent.putExtra(Constant.OTHERS_USERNAME, groupData.get(groupPosition).getUsername());
							startActivity(intent);
						}
					}
					// Replying to a bless names its author as the replied-to user and remembers
					// the group for the refresh after sending.
					if (v == holder.groupBlessReplyBtn) {
						paramDatas.paramFlg = Constant.REPLYBLESS;
						paramDatas.paramPhotoid = groupData.get(groupPosition).getPhotoid();
						paramDatas.paramBlessid = groupData.get(groupPosition).getBlessid();
						paramDatas.paramReplyuid = groupData.get(groupPosition).getUserid();
						paramDatas.groupPosition = groupPosition;
						blessSendBtn.setTag(paramDatas);
						blessInputZone.setVisibility(View.VISIBLE);
						blessInputEdit.requestFocus();
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			};

			groupViewHolder.groupBlessUserPhotoBtn.setOnClickListener(l);
			groupViewHolder.groupBlessReplyBtn.setOnClickListener(l);

			return convertView;
		}

		/**
		 * Ids are positions, so they change whenever the lists are refilled.
		 */
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class GroupViewHolder {
			ImageButton groupBlessUserPhotoBtn;
			TextView groupBlessUserNameView;
			TextView groupBlessAddTimeVIew;
			TextView groupBlessReplyNumView;
			TextView groupBlessContentView;
			ImageButton groupBlessReplyBtn;
		}

		class ChildViewHolder {
			ImageButton childBlessUserPhotoBtn;
			Button childBlessUserNameView;
			Button childBlessToUserNameView;
			TextView childBlessAddTimeVIew;
			TextView childBlessContentView;
			ImageButton childBlessReplyBtn;
		}
	}

	/**
	 * Per-row data read by the long-click deletion: the bless id, the reply id ("null" for a group
	 * row), the row's author id, and the group and child positions (child -1 for a group).
	 */
	private class TagValues {
		String blessid;
		String id;
		String userid;
		int groupPosition;
		int childPosition;
	}

	/**
	 * Uploads the locally stored file of an unposted photo under a non-cancelable dialog. On
	 * success the photo's cached PhotoInfo row is deleted and MenuActivity menu 0 is reopened with
	 * FLAG_ACTIVITY_CLEAR_TOP; on failure the dialog just closes.
	 */
	class UploadLocal extends AsyncTask<GetLssuePhotoRequestData, Void, Boolean> {
		PhotoInfoEntity photoentity;
		private boolean isupdate;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(PhotoDetailActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();

		}

		/**
		 * Returns true only for a non-null response with code 1.
		 */
		protected Boolean doInBackground(GetLssuePhotoRequestData... params) {

			JSONAccessor accessor = new JSONAccessor(PhotoDetailActivity.this);
			GetLssuePhotoResponseData getLssuePhotoResponseData = accessor.access(params[0], true);
			if (getLssuePhotoResponseData != null) {
				if (getLssuePhotoResponseData.getCode() == 1) {
					return true;
				}
			}

			return false;

		}

		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if (result) {
				// The current photo's id is read from gettedPhotoDatas when the upload completes.
				mApplication.mDatabaseHelper.delete("PhotoInfo", "photo_id = ?", new String[] { gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex)
						.getPhotoid() });
				Intent intent = new Intent(PhotoDetailActivity.this, MenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Constant.SELECT_MENU, 0);
				startActivity(intent);
			}
		}

	}

	/**
	 * True when mobile or Wi-Fi is connected or connecting, or whenever the opened photo is
	 * posted; false only for an unposted photo with no connection.
	 */
	private boolean netWorkTest() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		State mobileState = CommonUtil.getNetworkState(connectivityManager, ConnectivityManager.TYPE_MOBILE);
		State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (mobileState.equals(State.CONNECTED) || mobileState.equals(State.CONNECTING) || wifiState.equals(State.CONNECTED) || wifiState.equals(State.CONNECTING) || !isOfflinePhoto) {
			return true;
		} else {
			return false;
		}
	}
}
