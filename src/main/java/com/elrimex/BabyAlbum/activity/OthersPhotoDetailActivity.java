/*
 * Shows one user's photos in a paged Gallery that sits in the header of an expandable list of
 * blessings and their replies. LoadPhotoListTask fetches 20-photo pages into gettedPhotoDatas,
 * keyed by page offset, and grows photoDataList, which is the list the Gallery draws. For the
 * chosen photo it also records a view and reads follow and like status. setPageViews then fills
 * the header and starts UpLoadBlessTask for the blessings. currentPageoffset and currentPhotoIndex
 * together locate the shown photo and are shared by every task and listener, while sending,
 * replying and deleting run through JSONAccessor callbacks that reload the affected list.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBlessListByPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBlessListByPhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBlessPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBlessPhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBlessRepliesByBlessidRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBlessRepliesByBlessidResponseData;
import com.elrimex.BabyAlbum.communication.data.GetDeletePhotoBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.GetDeletePhotoBlessResponseData;
import com.elrimex.BabyAlbum.communication.data.GetLikePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetLikePhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessResponseData;
import com.elrimex.BabyAlbum.communication.data.GetViewPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetViewPhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.IsLikeRequestData;
import com.elrimex.BabyAlbum.communication.data.IsLikeResponseData;
import com.elrimex.BabyAlbum.communication.data.MySearchresultResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;
import com.elrimex.BabyAlbum.view.MyExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mTitleText, mTitleRightButton, mTitleLeftButton and mUserId are not declared here and come from
 * BaseActivity; mUserId is the viewer, while othersUserid is the user whose photo list is paged.
 */
public class OthersPhotoDetailActivity extends BaseActivity {
	private TextView userNameView, pvView, addTimeView, descriptionView, adressTextView, ageView;
	private TextView likeCount, blessCount, likeAlert;
	private MyExpandableListView blessListView;
	private View blessInputZone, blessBarLayout;
	private EditText blessInputEdit;
	private Button blessSendBtn;
	private ImageButton likeBtn, blessBtn, postBtn;
	private ImageView userPhotoView;
	private ImageView sourceFlgView;
	/**
	 * pageShowedItemView is the single page placed in the ViewFlipper. headerView is inflated on
	 * its own and added as the bless list's header, so the Gallery scrolls together with the
	 * blessings.
	 */
	private View headerView, postZone, pageShowedItemView;
	private Gallery photoBtn;
	private ViewFlipper pageShowedView;
	private RelativeLayout addressLayout;
	

	/**
	 * Page size of every photo list request. A Gallery position divided by it gives the page
	 * distance from the first loaded page, and the remainder gives the index inside a page.
	 */
	private int photoHitperpage = 20;
	/**
	 * Page of the shown photo and the key into gettedPhotoDatas; pages count from 1, which is why
	 * page 1 is treated as having nothing before it.
	 */
	private int currentPageoffset;
	/**
	 * Next bless page to request: UpLoadBlessTask moves it forward after each load while pages
	 * remain, and a new Gallery selection puts it back to 1.
	 */
	private int blessPageoffset = 1;
	private int blessHitperpage = 16 ;
	private int blessTotalNum = 0;
	/**
	 * Total photo count from the last list response, compared with
	 * currentPageoffset*photoHitperpage to tell whether a later page exists; e.g. total 45 on page
	 * 2 gives 45 > 40, so page 3 exists.
	 */
	private int photoTotalNum = 0;
	
	/**
	 * replyPageoffset is not changed anywhere in this class, so every reply request asks for page
	 * 1 with up to 16 items.
	 */
	private int replyPageoffset = 1;
	private int replyHitperpage = 16 ;
	/**
	 * Gallery position of the selected photo, used to write a new bless count back into the
	 * matching photoDataList entry.
	 */
	private int mPosition;
	
	private ImageAdapter mImaAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Photo id from the launching intent; it is read only while setPhotoIndexFlg is set, which
	 * happens for the first load, to find the starting photo in its page.
	 */
	private String currentPhotoid;
	private String othersUserid;
	/**
	 * isAttentedFlg, viewNum and likeFlg are written by LoadPhotoListTask on its background thread
	 * and read by setPhotodetailDatas after that task's onPostExecute.
	 */
	private boolean isAttentedFlg;
	private int viewNum = 0;
	private boolean likeFlg = false;
	private MyExpandableListAdapter mAdapter;
	private JSONAccessor jsonAccessor;
	/**
	 * Single shared target of the send button: the bless button and every reply button overwrite
	 * its fields, so whichever was tapped last decides what send posts.
	 */
	private ParamDatas paramDatas = new ParamDatas();
	/**
	 * Fetched photo pages keyed by page offset; fetching a page again replaces its entry.
	 */
	private HashMap<Integer, List<MySearchresultResponseData>> gettedPhotoDatas = new HashMap<Integer, List<MySearchresultResponseData>>();
	/**
	 * Index inside the page gettedPhotoDatas.get(currentPageoffset); it starts at -1, and
	 * photo-level requests are skipped while it is negative.
	 */
	private int currentPhotoIndex = -1;
	/**
	 * groupData holds blessings and childData maps a group position to that blessing's replies.
	 * MyExpandableListAdapter holds these same objects, so they are only cleared and refilled in
	 * place.
	 */
	private List<GetBlessListByPhotoResponseData.BlessresultResponseData> groupData = new ArrayList<GetBlessListByPhotoResponseData.BlessresultResponseData>();
	private HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> childData = new HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>>();
	/**
	 * Result of the most recent photo list fetch only; onPostExecute appends or prepends it to
	 * photoDataList.
	 */
	private List<MySearchresultResponseData> photoList = new ArrayList<MySearchresultResponseData>();
	/**
	 * Every loaded page in Gallery order; ImageAdapter holds this same list.
	 */
	private List<MySearchresultResponseData> photoDataList = new ArrayList<MySearchresultResponseData>();
	/**
	 * Holds at most one value: the lowest page offset returned so far, which is the page at
	 * Gallery position 0.
	 */
	private List<Integer> pageList = new ArrayList<Integer>();
	
	private PhotoDetailParameterData photoDetailParameterData = null;
	private LoadPhotoListTask loadPhotoListTask;
	/**
	 * Direction of the pending page load: firstLoading for the opening fetch, right for the next
	 * page, left for the previous page. onPostExecute picks how to merge the page from this value.
	 */
	private String upFalg = "firstloge";
	/**
	 * Decides whether onPreExecute shows the progress dialog for a page fetch.
	 */
	private boolean firstLoading = true;
	/**
	 * When true, onPostExecute ends by calling setPageViews for the current photo. It is cleared
	 * while a chained load is still to come.
	 */
	private boolean setLikeFlag = true;
	/**
	 * One instance passed to every LoadPhotoListTask and also read directly as a field by
	 * onPreExecute, onPostExecute and setPageViews, so a flag changed after execute is seen by a
	 * task already running.
	 */
	private TaskValues taskValues = new TaskValues();
	private View promptTextLayout;
	private ImageButton deleteView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photodetail_layout, TitleStyle.Normal);
		
		mTitleText.setText("");
		mTitleRightButton.setText("");
		
		pageShowedView = (ViewFlipper) findViewById(R.id.flippedView);
		 
		jsonAccessor = new JSONAccessor(this);
		
		photoDetailParameterData = new PhotoDetailParameterData();
		
		// The intent must carry this parcel; its page offset, photo id and user id seed the first
		// load, and the instance created just above is replaced.
		photoDetailParameterData = getIntent().getParcelableExtra(Constant.PHOTODETAIL_DATA);
		currentPageoffset = photoDetailParameterData.getPageoffset();
		currentPhotoid = photoDetailParameterData.getPhotoid();
		othersUserid = photoDetailParameterData.getUserid();
		// Views and listeners must exist before any task result arrives, because onPostExecute
		// updates the Gallery and both adapters.
		findViewsById();
		upFalg = "firstLoading";
		taskValues.mLoadListFlg = true;
		taskValues.setPhotoIndexFlg = true;
		// The first load fetches the intent's page and, with setPhotoIndexFlg, searches it for the
		// starting photo. Its onPostExecute runs on the UI thread after onCreate returns, so
		// mImaAdapter, created below, already exists by then.
		new LoadPhotoListTask().execute(taskValues);
		
		// The flipper holds only this one page; the header was already attached to its list in
		// findViewsById.
		pageShowedView.addView(pageShowedItemView);
		// ImageAdapter keeps the photoDataList reference, so later addAll calls followed by
		// notifyDataSetChanged are enough to grow the Gallery.
		mImaAdapter = new ImageAdapter(this, photoDataList);
		photoBtn.setAdapter(mImaAdapter);
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	
	}
	
	/**
	 * mLoadListFlg makes a task fetch photo page currentPageoffset, and setPhotoIndexFlg makes it
	 * search that page for currentPhotoid.
	 */
	public class TaskValues {
		boolean mLoadListFlg;
		boolean setPhotoIndexFlg;
		int mApiType;
	}


	/**
	 * Inflates the flipper page and the list header, binds their views, installs the Gallery and
	 * list listeners, and sets the bless adapter last.
	 */
	public void findViewsById() {
		// viewflipper的内容
		pageShowedItemView = getLayoutInflater().inflate(R.layout.photodetail_flipped_layout, pageShowedView, false);
		likeAlert = (TextView)pageShowedItemView.findViewById(R.id.detailLikeAlert);
		likeCount = (TextView)pageShowedItemView.findViewById(R.id.detailLikeCount);
		blessCount = (TextView)pageShowedItemView.findViewById(R.id.detailBlessCount);
		likeBtn = (ImageButton)pageShowedItemView.findViewById(R.id.detailLikeBtn);
		blessBtn = (ImageButton)pageShowedItemView.findViewById(R.id.detailBlessBtn);
		blessListView = (MyExpandableListView) pageShowedItemView.findViewById(R.id.blessList);
		blessInputZone = pageShowedItemView.findViewById(R.id.blessInputZone);
		blessInputEdit = (EditText)pageShowedItemView.findViewById(R.id.blessInputEdit);
		blessSendBtn = (Button) pageShowedItemView.findViewById(R.id.blessSendBtn);
		postZone = pageShowedItemView.findViewById(R.id.postZone);
		postBtn = (ImageButton) pageShowedItemView.findViewById(R.id.postBtn);
		blessBarLayout = pageShowedItemView.findViewById(R.id.blessLayout);
		
		//ListHeaderView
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
		// The header is added before setAdapter at the end of this method, so list position 0 is
		// the header, which the long-click listener skips.
		blessListView.addHeaderView(headerView);
		
	
		
		// Each selection falls into one of three cases. The last loaded photo, with more photos on
		// the server, loads the next page. The first loaded photo, past page 1, loads the previous
		// page. Any other position loads only the chosen photo's status. An unfinished
		// LoadPhotoListTask is cancelled in every case.
		photoBtn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (pageList != null) {
					// Page from position: e.g. pageList holding 3 and position 45 give 3 + 45/20 =
					// 5.
					currentPageoffset = pageList.get(0) + (position/photoHitperpage);
				}

				mPosition = position;
				// Another photo: its blessings start from the first page.
				blessPageoffset = 1;
				// Turns back on the footer that UpLoadBlessTask turns off after the last bless
				// page.
				blessListView.setRefreshFooterEnable(true);
				// e.g. pages 1 and 2 loaded (40 photos), position 39 and total 55: 55 > 2*20, so
				// page 3 is fetched.
				if (position == photoDataList.size()-1 && photoTotalNum > currentPageoffset*photoHitperpage) {
					taskValues.mLoadListFlg = true;
					taskValues.setPhotoIndexFlg = false;
					// These fields point at the page being fetched; the right branch of
					// onPostExecute moves them back to the selected photo, the last of the earlier
					// page.
					currentPageoffset = currentPageoffset + 1;
					currentPhotoIndex = 0;
					upFalg = "right";
					firstLoading = true;
					// Keeps this fetch's onPostExecute from showing details before the status-only
					// load it chains.
					setLikeFlag = false;
					// An unfinished task is cancelled so its result cannot land on the new
					// selection; AsyncTask calls onCancelled instead of onPostExecute for a
					// cancelled task.
					if (loadPhotoListTask != null && loadPhotoListTask.getStatus()!= AsyncTask.Status.FINISHED) {
						loadPhotoListTask.cancel(true);
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					} else {
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					}
				} else if (position == 0 && currentPageoffset != 1) {
					// Position 0 on a page past 1 means earlier photos exist; that page is fetched
					// and later prepended.
					taskValues.mLoadListFlg = true;
					taskValues.setPhotoIndexFlg = false;
					currentPageoffset = currentPageoffset - 1;
					currentPhotoIndex = 19;
					upFalg = "left";
					firstLoading = true;
					setLikeFlag = false;
					if (loadPhotoListTask != null && loadPhotoListTask.getStatus()!= AsyncTask.Status.FINISHED) {
						loadPhotoListTask.cancel(true);
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					} else {
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					}
				} else {
					// Same loaded range: nothing is fetched and the task only requests view,
					// follow and like status for the newly chosen photo.
					taskValues.mLoadListFlg = false;
					taskValues.setPhotoIndexFlg = false;
					// e.g. position 45 gives index 45 % 20 = 5.
					currentPhotoIndex = position%photoHitperpage;
					setLikeFlag = true;
					if (loadPhotoListTask != null && loadPhotoListTask.getStatus()!= AsyncTask.Status.FINISHED) {
						loadPhotoListTask.cancel(true);
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					} else {
						loadPhotoListTask = new LoadPhotoListTask();
						loadPhotoListTask.execute(taskValues);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		// A tap opens the full-image screen with the large image URL of the tapped photo.
		photoBtn.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(OthersPhotoDetailActivity.this,ScanImageActivity.class);
				intent.putExtra(Constant.PHOTOURL, photoDataList.get(position).getBigphotourl());
				startActivity(intent);
			}
		});
		
		// Only the photo's owner or the row's author gets the delete dialog, and the header row is
		// ignored. Returning true consumes the long press in every case.
		blessListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				if (position != 0) {
					// Group and child rows both carry a TagValues under this key; group rows are
					// marked by childPosition -1 and the literal id "null".
					TagValues tagValue = (TagValues) view.getTag(R.layout.photodetail_childitem_layout);
					final String id = tagValue.id;
					final String blessid = tagValue.blessid;
					final String userid = tagValue.userid;
					final int groupPosition = tagValue.groupPosition;
					final int childPosition = tagValue.childPosition;
					// The photo owner is read from the current page entry; matching either the
					// owner or the row's author allows the delete.
					if (mUserId.equals(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid()) || mUserId.equals(userid)) {
						new AlertDialog.Builder(OthersPhotoDetailActivity.this)
						.setTitle(R.string.app_name)
						.setMessage(R.string.dialog_message_deletebless)
						.setPositiveButton(R.string.dialog_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Group row: the whole blessing is deleted by blessid,
										// then page 1 of the blessings is reloaded, which also
										// drops any loaded replies.
										if (childPosition == -1 && "null".equals(id)) {
											GetDeletePhotoBlessRequestData deletePhotoBlessRequestData = new GetDeletePhotoBlessRequestData();
											deletePhotoBlessRequestData.setUserid(mUserId);
											deletePhotoBlessRequestData.setBlessid(groupData.get(groupPosition).getBlessid());
											jsonAccessor.access(deletePhotoBlessRequestData, (GetDeletePhotoBlessResponseData deleteBlessResponseData) -> {
											if (deleteBlessResponseData != null) {
												if (deleteBlessResponseData.getCode() == 1) {
													GetBlessListByPhotoRequestData updateBlessRequst = new GetBlessListByPhotoRequestData();
													updateBlessRequst.setUserid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid());
													updateBlessRequst.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
													updateBlessRequst.setPageoffset(1);
													updateBlessRequst.setHitperpage(blessHitperpage);
													jsonAccessor.access(updateBlessRequst, (GetBlessListByPhotoResponseData updateBlessResponse) -> {
													if (updateBlessResponse != null) {
														groupData.clear();
														childData.clear();
														groupData.addAll(updateBlessResponse.getBlessresult());
														mAdapter.notifyDataSetChanged();
														// The delete response carries the new bless count;
														// with 0 the label is shown without a number.
														if (deleteBlessResponseData.getBlessnum() > 0) {
															photoDataList.get(mPosition).setBlessnum(deleteBlessResponseData.getBlessnum());
															blessCount.setText(deleteBlessResponseData.getBlessnum() + "祝福");
														} else {
															blessCount.setText("祝福");
														}
													}
													});
												}
											}
											});
										} else {
											// Reply row: the reply is deleted by its own id, then
											// its blessing's replies are fetched again and the
											// group's reply count is set from the new list size.
											GetDeletePhotoBlessRequestData deletePhotoBlessRequestData = new GetDeletePhotoBlessRequestData();
											deletePhotoBlessRequestData.setUserid(mUserId);
											deletePhotoBlessRequestData.setBlessid(childData.get(groupPosition).get(childPosition).getId());
											jsonAccessor.access(deletePhotoBlessRequestData, (GetDeletePhotoBlessResponseData deleteBlessResponseData) -> {
											if (deleteBlessResponseData != null) {
												if (deleteBlessResponseData.getCode() == 1) {
													GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
													blessRepliesRequest.setBlessid(blessid);
													blessRepliesRequest.setPhotoid(groupData.get(groupPosition).getPhotoid());
													blessRepliesRequest.setPageoffset(replyPageoffset);
													blessRepliesRequest.setHitperpage(replyHitperpage);
													blessRepliesRequest.setUserid(mUserId);
													jsonAccessor.access(blessRepliesRequest, (GetBlessRepliesByBlessidResponseData blessRepliesResponese) -> {
													if (blessRepliesResponese != null) {
														// Clearing first keeps replies for this group only;
														// every other group now reports zero children.
														childData.clear();
														childData.put(groupPosition, blessRepliesResponese.getBlessresult());
														
														if (childData != null) {
															groupData.get(groupPosition).setReplyblessnum(childData.get(groupPosition).size());
														}
														mAdapter.notifyDataSetChanged();
													}
													});
												}
											}
											});
										} 
										// The dialog closes at once; the delete and the reload
										// finish later in their callbacks.
										dialog.dismiss();
									}
								})
						.setNegativeButton(R.string.dialog_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
									}
								}).show();
					}
				}
				return true;
			}
		});
		
		// Each group tap clears every loaded reply list and fetches the tapped group's replies.
		// Returning false lets the list expand or collapse the group as usual, so it shows no
		// children until the task fills childData.
		blessListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				childData.clear();
				new GetBlessRepliesDatasTask().execute(groupPosition);
				return false;
			}
			
		});	
		
		// A footer refresh reruns LoadPhotoListTask with the shared taskValues. When mLoadListFlg
		// is false and setLikeFlag is set, that task ends in setPageViews, which requests bless
		// page blessPageoffset.
		blessListView.setOnRefreshFooterListener(new MyExpandableListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new LoadPhotoListTask().execute(taskValues);
			}
		});
		
		blessListView.setRefreshFooterEnable(true);
		// The adapter keeps references to groupData and childData, so callers change those lists
		// and then call notifyDataSetChanged.
		mAdapter = new MyExpandableListAdapter(this, groupData, childData);
		blessListView.setAdapter(mAdapter);
	}
	
	/**
	 * Fetches a photo page when asked, then the view, follow and like status of the photo at
	 * currentPhotoIndex, all in one background pass. Its return value is a freshly built response
	 * that onPostExecute does not read; results travel through shared fields instead.
	 */
	private class LoadPhotoListTask extends AsyncTask<TaskValues, Void, GetBlessListByPhotoResponseData> {
		
		@Override
		protected void onPreExecute() {
			// The dialog appears only for page fetches while firstLoading is set. Loads chained
			// during the first open clear firstLoading, so the dialog from the first fetch stays
			// up until a branch dismisses it.
			if (firstLoading && taskValues.mLoadListFlg) {
				mProgressDialog = new ProgressDialog(OthersPhotoDetailActivity.this);
				mProgressDialog.setTitle(R.string.app_name);
				mProgressDialog.setMessage(getText(R.string.updatephoto));
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
			}
			super.onPreExecute();
		}

		@Override
		protected GetBlessListByPhotoResponseData doInBackground(TaskValues... params) {
			// A JSONAccessor of its own; the single-argument access form returns the response
			// directly on this background thread.
			JSONAccessor jsonAccessor = new JSONAccessor(OthersPhotoDetailActivity.this);
			GetBlessListByPhotoResponseData tempData = new GetBlessListByPhotoResponseData();
			
			if (params[0].mLoadListFlg) {
				GetPhotoListRequestData getPhotoListRequestData = new GetPhotoListRequestData();
				getPhotoListRequestData.setUserid(othersUserid);
				getPhotoListRequestData.setPageoffset(currentPageoffset);
				getPhotoListRequestData.setPhototype(1);
				getPhotoListRequestData.setHitperpage(photoHitperpage);
				
				GetPhotoListResponseData photoListResponse;
				photoListResponse = jsonAccessor.access(getPhotoListRequestData);
				
				if (photoListResponse != null) {
					// The total and the page are kept in fields read later by the selection
					// listener and by onPostExecute.
					photoTotalNum = photoListResponse.getTotal();
					List<MySearchresultResponseData> resultList = photoListResponse.getSearchresult();
					gettedPhotoDatas.put(currentPageoffset, resultList);
					// Only the smallest page offset is kept: e.g. opening at page 3 stores 3,
					// loading page 2 replaces it with 2, and loading page 4 leaves it.
					if (pageList.size() == 0) {
						pageList.add(photoListResponse.getPageoffset());
					} else if (pageList.get(0) > photoListResponse.getPageoffset()) {
						pageList.clear();
						pageList.add(photoListResponse.getPageoffset());
					}
					
					// photoList is replaced on each fetch; onPostExecute merges it into
					// photoDataList.
					photoList.clear();
					photoList.addAll(photoListResponse.getSearchresult());
				}
			}
			
			// Searches the fetched page for the intent's photo id; if the id is absent,
			// currentPhotoIndex keeps its earlier value (-1 on first open).
			if (params[0].setPhotoIndexFlg && gettedPhotoDatas.size() > 0) {
				for (int i=0; i<gettedPhotoDatas.get(currentPageoffset).size(); i++) {
					if (gettedPhotoDatas.get(currentPageoffset).get(i).getPhotoid().equals(currentPhotoid)) {
						currentPhotoIndex = i;
						break;
					}
				}
			}
			
			// Status requests run only once a photo is located. Each step needs code 1 from the
			// previous one: the view record, then the follow check, then the like check.
			if (gettedPhotoDatas.size() > 0 && currentPhotoIndex >= 0) {
				GetViewPhotoRequestData viewPhotoRequest = new GetViewPhotoRequestData();
				viewPhotoRequest.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
				viewPhotoRequest.setUserid(mUserId);
				GetViewPhotoResponseData viewPhotoResponse;
				viewPhotoResponse = jsonAccessor.access(viewPhotoRequest);
				if (viewPhotoResponse != null) {
					if (viewPhotoResponse.getCode() == 1) {
						viewNum = viewPhotoResponse.getViewnum();
						
						IsAttentionUserRequestData isAttentionRequest = new IsAttentionUserRequestData();
						isAttentionRequest.setUserid(mUserId);
						isAttentionRequest.setAttentUids(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid());
						IsAttentionUserResponseData isAttentionResponse;
						isAttentionResponse = jsonAccessor.access(isAttentionRequest);
						if (isAttentionResponse != null) {
							if (isAttentionResponse.getCode() == 1) {
								// An empty or null id string means the owner is not followed.
								// Otherwise the match uses String.contains on the returned string.
								if (!"".equals(isAttentionResponse.getAttentUids()) && isAttentionResponse.getAttentUids() != null) {
									if (isAttentionResponse.getAttentUids().contains(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid())) {
										isAttentedFlg = true;
									} else {
										isAttentedFlg = false;
									}
								} else {
									isAttentedFlg = false;
								}
							
								IsLikeRequestData isLikeRequest = new IsLikeRequestData();
								isLikeRequest.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
								isLikeRequest.setUserid(mUserId);
								IsLikeResponseData isLikeReponse;
								isLikeReponse = jsonAccessor.access(isLikeRequest);
								if (isLikeReponse != null) {
									if (isLikeReponse.getCode() == 1) {
										// likeFlg is written only when the request returns code 1;
										// Islike 1 sets it and any other value clears it.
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
			
			return tempData;
		}

		@Override
		protected void onPostExecute(GetBlessListByPhotoResponseData result) {
			// Next page arrived: it is appended, and the selection returns to the previously
			// chosen photo, e.g. 40 items after appending 20 gives 40 - 20 - 1 = 19. A status-only
			// load is then chained for that photo.
			if (upFalg == "right" && taskValues.mLoadListFlg) {
				mProgressDialog.dismiss();
				photoDataList.addAll(photoList);
				mImaAdapter.notifyDataSetChanged();
				// The selected photo is still the last one of the previous page: its status and
				// blessings are loaded again for it.
				currentPageoffset = currentPageoffset - 1;
				currentPhotoIndex = 19;
				photoBtn.setSelection(photoDataList.size() - photoList.size() - 1);
				// With mLoadListFlg false the chained task skips the fetch, and with setLikeFlag
				// true its onPostExecute shows the photo.
				taskValues.mLoadListFlg = false;
				setLikeFlag = true;
				new LoadPhotoListTask().execute(taskValues);
			} else if (upFalg == "left" && taskValues.mLoadListFlg) {
				// Previous page arrived: it is prepended, and position photoHitperpage is selected
				// because the photo that was first now sits there, e.g. position 20 after
				// prepending 20.
				mProgressDialog.dismiss();
				photoDataList.addAll(0,photoList);
				mImaAdapter.notifyDataSetChanged();
				photoBtn.setSelection(photoHitperpage);
				taskValues.mLoadListFlg = false;
				// Page after the fetched one at index 0 is the photo the user had selected before
				// the prepend.
				setPageViews(currentPageoffset+1, 0);
			} else if (upFalg == "firstLoading" && currentPhotoIndex == 0 && currentPageoffset != 1 && taskValues.mLoadListFlg) {
				// First open at index 0 of a page past 1: the opened page goes in now, and the
				// previous page is chained with upFalg left, whose branch prepends it and selects
				// position 20, the opened photo.
				photoDataList.addAll(0,photoList);
				taskValues.mLoadListFlg = true;
				taskValues.setPhotoIndexFlg = false;
				currentPageoffset = currentPageoffset - 1;
				currentPhotoIndex = 19;	
				upFalg = "left";
				firstLoading = false;
				setLikeFlag = false;
				new LoadPhotoListTask().execute(taskValues);
			} else if (upFalg == "firstLoading" && currentPhotoIndex == 19 && photoTotalNum <= currentPageoffset*photoHitperpage && taskValues.mLoadListFlg) {
				// First open at index 19 with no later page, e.g. total 40 on page 2 gives 40 <=
				// 40: the page is shown and position 19 selected.
				mProgressDialog.dismiss();
				photoDataList.addAll(photoList);
				mImaAdapter.notifyDataSetChanged();
				photoBtn.setSelection(19);
				taskValues.mLoadListFlg = false;
				setPageViews(currentPageoffset, currentPhotoIndex);
			} else if (upFalg == "firstLoading" && currentPhotoIndex == 19 && taskValues.mLoadListFlg) {
				// First open at index 19 with a later page: the opened page goes in now, and the
				// next page is chained with upFalg right, whose branch appends it, steps back to
				// this page and selects the opened photo.
				photoDataList.addAll(photoList);
				taskValues.mLoadListFlg = true;
				taskValues.setPhotoIndexFlg = false;
				currentPageoffset = currentPageoffset + 1;
				currentPhotoIndex = 0;	
				upFalg = "right";
				firstLoading = false;
				setLikeFlag = false;
				new LoadPhotoListTask().execute(taskValues);
			} else if ((upFalg == "firstLoading" && currentPhotoIndex != 19 && taskValues.mLoadListFlg) || (upFalg == "firstLoading" &&  currentPhotoIndex == 0 && currentPageoffset == 1 && taskValues.mLoadListFlg)){
				mProgressDialog.dismiss();
				photoDataList.addAll(photoList);
				mImaAdapter.notifyDataSetChanged();
				photoBtn.setSelection(currentPhotoIndex);
			}
			
			// Status-only loads arrive here with setLikeFlag true and refresh the header and
			// blessings for the current photo.
			if (setLikeFlag) {
				setPageViews(currentPageoffset, currentPhotoIndex);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fills the header from one photo entry and binds the title, like, bless and send buttons for
	 * it. It reads viewNum, isAttentedFlg and likeFlg, so it must run after LoadPhotoListTask has
	 * set them for this photo.
	 */
	public void setPhotodetailDatas(final MySearchresultResponseData resultPhotoData) {
		mTitleText.setText(resultPhotoData.getBabyname());
		
		// The owner gets an edit button that opens BabyGrowUpRecordActivity; other viewers get a
		// follow button.
		if (mUserId.equals(resultPhotoData.getUserid())) {
			mTitleRightButton.setText("编辑");
			mTitleRightButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OthersPhotoDetailActivity.this, BabyGrowUpRecordActivity.class);
					PhotoDetailParameterData paramData = new PhotoDetailParameterData();
					// The edit fields are read from the current page entry when clicked, not from
					// resultPhotoData.
					paramData.setBigphotourl(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getBigphotourl());
					paramData.setCreatedate(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getCreatedate());
					paramData.setDesc(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getDesc());
					paramData.setShootplace(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getShootplace());
					paramData.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
					intent.putExtra(Constant.PHOTODETAIL_DATA, paramData);
					startActivity(intent);
				}
			});
		} else {
			// Already followed: the button shows the followed label and stops taking clicks.
			if (isAttentedFlg) {
				mTitleRightButton.setText("已关注");
				mTitleRightButton.setClickable(false);
			} else {
				mTitleRightButton.setText("关注");
				mTitleRightButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
						addAttentionRequest.setUserid(mUserId);
						addAttentionRequest.setOperate(1);
						addAttentionRequest.setAttentUid(resultPhotoData.getUserid());
						jsonAccessor.access(addAttentionRequest, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {
						// On code 1 the button switches to the followed state without reloading
						// anything.
						if(addAttentionResponse != null) {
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
		
		// Uploadflg 0 shows the post zone and prompt instead of the bless bar; any other value
		// shows the bless bar.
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
		// A count above zero is placed before the label; zero shows the label alone.
		if (resultPhotoData.getLikenum()>0) {
			likeCount.setText(resultPhotoData.getLikenum() + "已喜欢");
		} else {
			likeCount.setText("喜欢");
		}
		if (resultPhotoData.getBlessnum()>0) {
			blessCount.setText(resultPhotoData.getBlessnum() + "祝福");
		} else {
			blessCount.setText("祝福");
		}
		
		// Scales the height to the 260 dp width, keeping the photo's aspect ratio: e.g. if dp2px
		// returns 780, an 800x600 photo gets 600*780/800 = 585 px. Multiplying before dividing
		// keeps integer precision, and a zero width or height skips the resize.
		if (resultPhotoData.getPhotoswidth() != 0 && resultPhotoData.getPhotosheight() != 0) {
			int photoBtnHeight = resultPhotoData.getPhotosheight()*CommonUtil.dp2px(this, 260)/resultPhotoData.getPhotoswidth();
			photoBtn.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, photoBtnHeight));
		}
		
		if (mUserId.equals(resultPhotoData.getUserid())) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}
		
		// Source 0 and 1 each pick an icon; other values leave the background as it was.
		if (resultPhotoData.getSource() == 0) {
			sourceFlgView.setBackgroundResource(R.drawable.ico_pc);
		} else if (resultPhotoData.getSource() == 1){
			sourceFlgView.setBackgroundResource(R.drawable.ico_phone);
		}
		
		if ("".equals(resultPhotoData.getShootplace()) || resultPhotoData.getShootplace() == null) {
			addressLayout.setVisibility(View.GONE);
		} else {
			addressLayout.setVisibility(View.VISIBLE);
			adressTextView.setText(resultPhotoData.getShootplace());
		}
		
		pvView.setText("浏览（" + viewNum + "）");
		
		// Only slot 0 is filled, and only when an avatar URL exists; the loop skips null slots.
		GetPictureParameterData[] picParamData = new GetPictureParameterData[2];
		if (!"".equals(resultPhotoData.getUserphotourl()) && resultPhotoData.getUserphotourl() != null) {
			picParamData[0] = new GetPictureParameterData();
			picParamData[0].setImgUrl(resultPhotoData.getUserphotourl());
			picParamData[0].setView(userPhotoView);
			picParamData[0].setToRound(true);
		}
		
		for (GetPictureParameterData paramData : picParamData) {
			if (paramData != null) {
				new MyPictureLoadingTask(this).execute(paramData);
			}
		}
			
		// Created on the UI thread here, so the delayed hide of likeAlert runs on that thread.
		final Handler handler = new Handler();
		
		// The viewer's own photo opens MyActivity; any other owner's photo opens that owner's
		// page.
		userPhotoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if (mUserId.equals(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid())) {
					intent.setClass(OthersPhotoDetailActivity.this, MyActivity.class);
					switchActivity(intent, 0);
				} else {
					intent.setClass(OthersPhotoDetailActivity.this, OthersActivity.class);
					intent.putExtra(Constant.OTHERS_USERID, gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid());
					intent.putExtra(Constant.OTHERS_USERNAME, gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUsername());
					startActivity(intent);
				}
			}
		});
		
		// On code 1 the button shows the liked image, the count updates, clicks stop, and
		// likeAlert shows for 2000 ms.
		likeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GetLikePhotoRequestData likeRequest = new GetLikePhotoRequestData();
				likeRequest.setPhotoid(resultPhotoData.getPhotoid());
				likeRequest.setUserid(mUserId);
				jsonAccessor.access(likeRequest, (GetLikePhotoResponseData likeResponse) -> {
				if (likeResponse != null) {
					if (likeResponse.getCode() == 1) {
						likeBtn.setImageResource(R.drawable.tab2_01h);
						likeCount.setText(likeResponse.getLikenum() + "已喜欢");
						likeBtn.setClickable(false);
						likeAlert.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								likeAlert.setVisibility(View.GONE);
								
							}
						}, 2000);
					}
				}
				});
				
			}
		});
		
		// A liked photo from the status load shows the liked image with the button disabled.
		if (likeFlg) {
			likeBtn.setImageResource(R.drawable.tab2_01h);
			likeBtn.setClickable(false);
		} else {
			likeBtn.setImageResource(R.drawable.tab2_01);
		}
		
		
		blessBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// paramDatas is the single shared target for the send button. The reply buttons in
				// the list overwrite the same fields with REPLYBLESS.
				paramDatas.paramFlg = Constant.BLESS;
				paramDatas.paramPhotoid = resultPhotoData.getPhotoid();
				blessSendBtn.setTag(paramDatas);
				blessInputZone.setVisibility(View.VISIBLE);
				blessInputEdit.requestFocus();
				
				// toggleSoftInput shows the keyboard, because send hides it each time.
				InputMethodManager m=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		blessSendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input posts nothing, but the code after this block still clears and closes
				// the input zone.
				if (!"".equals(blessInputEdit.getText().toString()) && blessInputEdit.getText().toString() != null) {
					// Reply: posts the text against the stored blessing, then reloads that
					// blessing's replies into childData and sets the group's reply count from
					// their number.
					if (Constant.REPLYBLESS.equals(paramDatas.paramFlg)) {
						GetReplyBlessRequestData replyBlessRequest =  new GetReplyBlessRequestData();
						replyBlessRequest.setBlessid(paramDatas.paramBlessid);
						replyBlessRequest.setPhotoid(paramDatas.paramPhotoid);
						replyBlessRequest.setReplyuid(paramDatas.paramReplyuid);
						replyBlessRequest.setUserid(paramDatas.paramUserid);
						replyBlessRequest.setReplyblessdesc(blessInputEdit.getText().toString());
						jsonAccessor.access(replyBlessRequest, (GetReplyBlessResponseData replyBlessResponse) -> {
						if (replyBlessResponse != null && replyBlessResponse.getCode() == 1) {
							GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
							blessRepliesRequest.setBlessid(groupData.get(paramDatas.groupPosition).getBlessid());
							blessRepliesRequest.setPhotoid(groupData.get(paramDatas.groupPosition).getPhotoid());
							blessRepliesRequest.setPageoffset(replyPageoffset);
							blessRepliesRequest.setHitperpage(replyHitperpage);
							blessRepliesRequest.setUserid(mUserId);
							jsonAccessor.access(blessRepliesRequest, (GetBlessRepliesByBlessidResponseData blessRepliesResponese) -> {
							if (blessRepliesResponese != null) {
								childData.clear();
								childData.put(paramDatas.groupPosition, blessRepliesResponese.getBlessresult());
								groupData.get(paramDatas.groupPosition).setReplyblessnum(childData.get(paramDatas.groupPosition).size());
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
						// Bless: posts the text for the photo, then reloads page 1 of blessings;
						// an empty reloaded list leaves the list and the count unchanged.
						jsonAccessor.access(blessRequest, (GetBlessPhotoResponseData blessResponse) -> {
						if (blessResponse != null) {
							if (blessResponse.getCode() == 1) {
								GetBlessListByPhotoRequestData updateBlessRequst = new GetBlessListByPhotoRequestData();
								updateBlessRequst.setUserid(paramDatas.paramUserid);
								updateBlessRequst.setPhotoid(paramDatas.paramPhotoid);
								updateBlessRequst.setPageoffset(1);
								updateBlessRequst.setHitperpage(blessHitperpage);
								jsonAccessor.access(updateBlessRequst, (GetBlessListByPhotoResponseData updateBlessResponse) -> {
								if (updateBlessResponse != null && updateBlessResponse.getBlessresult().size() > 0) {
									groupData.clear();
									childData.clear();
									groupData.addAll(updateBlessResponse.getBlessresult());
									mAdapter.notifyDataSetChanged();
									if (blessResponse.getBlessnum() > 0) {
										photoDataList.get(mPosition).setBlessnum(blessResponse.getBlessnum());
										blessCount.setText(blessResponse.getBlessnum() + "祝福");
									} else {
										blessCount.setText("祝福");
									}
								}
								});
							}
						}
						});
					}
				}
				// Runs whether or not anything was sent; the requests above already read the text.
				blessInputEdit.setText("");
				blessInputZone.setVisibility(View.GONE);
				InputMethodManager m=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				m.hideSoftInputFromWindow(blessInputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	
	/**
	 * Adds nothing to PictureLoadingTask; used for the header avatar.
	 */
	private class MyPictureLoadingTask extends PictureLoadingTask {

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
	 * Loads the first reply page for the group position passed to execute and stores it under that
	 * position.
	 */
	private class GetBlessRepliesDatasTask 
		extends AsyncTask<Integer, Void, GetBlessRepliesByBlessidResponseData> {
			/**
			 * Carries the group position from doInBackground to onPostExecute.
			 */
			int index = -1;
			@Override
			protected GetBlessRepliesByBlessidResponseData doInBackground(Integer... params) {
				index = params[0];
				// Reads groupData on the background thread, so the group must still be at that
				// position when the task runs.
				GetBlessListByPhotoResponseData.BlessresultResponseData blessResponse = groupData.get(params[0]);
				GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
				blessRepliesRequest.setBlessid(blessResponse.getBlessid());
				blessRepliesRequest.setPhotoid(blessResponse.getPhotoid());
				blessRepliesRequest.setPageoffset(replyPageoffset);
				blessRepliesRequest.setHitperpage(replyHitperpage);
				blessRepliesRequest.setUserid(mUserId);

				return jsonAccessor.access(blessRepliesRequest);
			}
	
			@Override
			protected void onPostExecute(GetBlessRepliesByBlessidResponseData result) {
				super.onPostExecute(result);
				// A null response leaves the group with no children.
				if (result != null) {
					childData.put(index, result.getBlessresult());
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	
	/**
	 * Shows the photo at the given page and index, then replaces the blessings with a fresh
	 * UpLoadBlessTask. The parameters hide the fields of the same names, but the bless task reads
	 * the fields.
	 */
	public void setPageViews(int currentPageoffset, int currentPhotoIndex) {
		if (gettedPhotoDatas != null) {
			// gettedPhotoDatas must already hold the given page, and the index must be within that
			// page's size.
			if (currentPhotoIndex >= 0 && gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex) != null) {
				MySearchresultResponseData photoResultData = gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex);
				if (photoResultData != null) {
					setPhotodetailDatas(photoResultData);
				}
			}
		}
		
		// Clearing first makes the previous photo's blessings disappear before the new ones
		// arrive.
		childData.clear();
		groupData.clear();
		// A bless load starts only when no page fetch is pending. An unfinished earlier bless task
		// is cancelled first, so its result cannot land on this photo.
		if ((!taskValues.mLoadListFlg && upLoadBlessTask == null) || (!taskValues.mLoadListFlg
				 && upLoadBlessTask.getStatus() == AsyncTask.Status.FINISHED)) {
			childData.clear();
			groupData.clear();
			upLoadBlessTask = new UpLoadBlessTask();
			upLoadBlessTask.execute();
		} else if (!taskValues.mLoadListFlg) {
			childData.clear();
			groupData.clear();
			upLoadBlessTask.cancel(true);
			upLoadBlessTask = new UpLoadBlessTask();
			upLoadBlessTask.execute();
		}
		
	} 
	
	/**
	 * Describes what the send button posts: paramFlg picks bless or reply, and groupPosition names
	 * the group whose replies are reloaded after a reply.
	 */
	public class ParamDatas {
		/**
		 * Copied from mUserId when this object is built, which happens while the activity instance
		 * is constructed.
		 */
		String paramUserid = mUserId;
		String paramPhotoid = null;
		String paramBlessid = null;
		String paramReplyuid = null;
		String paramFlg = null;
		int groupPosition;
	} 
	
	private UpLoadBlessTask upLoadBlessTask;
	
	/**
	 * Loads bless page blessPageoffset for the current photo, replaces groupData with it, then
	 * moves the page forward or turns the footer off.
	 */
	private class UpLoadBlessTask extends AsyncTask<Void, Void, GetBlessListByPhotoResponseData> {
		/**
		 * Network states are read when the task object is built on the UI thread, not when
		 * doInBackground runs.
		 */
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo.State mobileState = CommonUtil.getNetworkState(connectivityManager, ConnectivityManager.TYPE_MOBILE); 
		NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
		
		@Override
		protected GetBlessListByPhotoResponseData doInBackground(Void... params) {
			GetBlessListByPhotoResponseData tempData = new GetBlessListByPhotoResponseData();

			   // With neither mobile nor wifi connected or connecting, no request is made and the
			   // freshly built response is returned.
			   if(mobileState.equals(NetworkInfo.State.CONNECTED) || mobileState.equals(NetworkInfo.State.CONNECTING) ||  
			      wifiState.equals(NetworkInfo.State.CONNECTED) || wifiState.equals(NetworkInfo.State.CONNECTING)){ 
				    GetBlessListByPhotoRequestData blessRequst = new GetBlessListByPhotoRequestData();
					blessRequst.setUserid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getUserid());
					blessRequst.setPhotoid(gettedPhotoDatas.get(currentPageoffset).get(currentPhotoIndex).getPhotoid());
					blessRequst.setPageoffset(blessPageoffset);
					blessRequst.setHitperpage(blessHitperpage);
					tempData = jsonAccessor.access(blessRequst);
			   } 		

			return tempData;
		}
		@Override
		protected void onPostExecute(GetBlessListByPhotoResponseData result) {
			// A failed request (null) shows no blessings and ends paging.
			if (result == null) {
				result = new GetBlessListByPhotoResponseData();
			}
			groupData.clear();
			groupData.addAll(result.getBlessresult());
			mAdapter.notifyDataSetChanged();
			blessListView.onRefreshFooterComplete();
			blessPageoffset = result.getPageoffset();
			blessTotalNum = result.getTotal();
			// e.g. page 1 with 16 per page and total 40: 16 < 40, so the next footer refresh asks
			// for page 2; at page 3, 48 >= 40 turns the footer off.
			if (blessPageoffset*blessHitperpage < blessTotalNum && result.getCode() == 1) {
				blessPageoffset ++;
			} else {
				blessListView.setRefreshFooterEnable(false);
			}
		}
	}
	
	/**
	 * Groups are blessings and children are replies keyed by group position; both collections are
	 * the activity's own objects.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<GetBlessListByPhotoResponseData.BlessresultResponseData> mGroupData = new ArrayList<GetBlessListByPhotoResponseData.BlessresultResponseData>();
		HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> mChildData = new HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>>();

		public MyExpandableListAdapter(Context context,
				List<GetBlessListByPhotoResponseData.BlessresultResponseData> groupData,
				HashMap<Integer, List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> childData) {
			mContext = context;
			mGroupData = groupData;
			mChildData = childData;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Reads the activity's childData directly, which is the same map as mChildData.
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new TagValues on each bind records this row's ids and positions for the long-click
			// delete.
			TagValues childTagValue = new TagValues();
			ChildViewHolder childViewHolder;
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();
				convertView = mInflater.inflate(R.layout.photodetail_childitem_layout, null);
				childViewHolder.childBlessUserPhotoBtn = (ImageButton) convertView.findViewById(R.id.childBlessUserPhoto);
				childViewHolder.childBlessUserNameView = (Button) convertView.findViewById(R.id.childBlessUserName);
				childViewHolder.childBlessToUserNameView = (Button) convertView.findViewById(R.id.childBlessToUserName);
				childViewHolder.childBlessAddTimeVIew = (TextView) convertView.findViewById(R.id.childBlessAddTime);
				childViewHolder.childBlessContentView = (TextView) convertView.findViewById(R.id.childBlessContent);
				
				childViewHolder.childBlessReplyBtn = (ImageButton) convertView.findViewById(R.id.childBlessReplyBless);
				// The holder and the TagValues use different resource-id keys, so one view carries
				// both.
				convertView.setTag(R.layout.photodetail_flipped_layout, childViewHolder);
			} else {
				childViewHolder = (ChildViewHolder) convertView.getTag(R.layout.photodetail_flipped_layout);
			}
			
			childViewHolder.childBlessUserNameView.setText(mChildData.get(groupPosition).get(childPosition).getUsername());
			childViewHolder.childBlessToUserNameView.setText(mChildData.get(groupPosition).get(childPosition).getReplyusername());
			childViewHolder.childBlessAddTimeVIew.setText(mChildData.get(groupPosition).get(childPosition).getDifftime());
			childViewHolder.childBlessContentView.setText(mChildData.get(groupPosition).get(childPosition).getReplyblessdesc());
			
			childTagValue.blessid = mGroupData.get(groupPosition).getBlessid();
			childTagValue.id = mChildData.get(groupPosition).get(childPosition).getId();
			childTagValue.userid = mChildData.get(groupPosition).get(childPosition).getUserid();
			childTagValue.groupPosition = groupPosition;
			childTagValue.childPosition = childPosition;
			convertView.setTag(R.layout.photodetail_childitem_layout, childTagValue);
			final ChildViewHolder holder = childViewHolder;
			// One listener serves three buttons, tells them apart by view identity, and captures
			// this bind's positions.
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					if (v == holder.childBlessReplyBtn) {
						// Reply to a reply: paramReplyuid is that reply's author, and paramBlessid
						// is the parent blessing's id.
						paramDatas.paramFlg = Constant.REPLYBLESS;
						paramDatas.paramPhotoid = mChildData.get(groupPosition).get(childPosition).getPhotoid();
						paramDatas.paramBlessid = mGroupData.get(groupPosition).getBlessid();
						paramDatas.paramReplyuid = mChildData.get(groupPosition).get(childPosition).getUserid();
						paramDatas.groupPosition = groupPosition;
						blessSendBtn.setTag(paramDatas);
						blessInputZone.setVisibility(View.VISIBLE);
						blessInputEdit.requestFocus();
						
						InputMethodManager m=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					
					if (v == holder.childBlessUserNameView) {
						Intent intent = new Intent();
						// The viewer's own name opens MenuActivity at menu 0; another user's name
						// opens OthersActivity.
						if (mUserId.equals(mChildData.get(groupPosition).get(childPosition).getUserid())) {
							intent.setClass(OthersPhotoDetailActivity.this, MenuActivity.class);
							intent.putExtra(Constant.SELECT_MENU, 0);
							startActivity(intent);
						} else {
							intent.setClass(OthersPhotoDetailActivity.this, OthersActivity.class);
							intent.putExtra(Constant.OTHERS_USERID, mChildData.get(groupPosition).get(childPosition).getUserid());
							intent.putExtra(Constant.OTHERS_USERNAME, mChildData.get(groupPosition).get(childPosition).getUsername());
							startActivity(intent);
						}
					}
					
					
					if (v == holder.childBlessToUserNameView) {
						Intent intent = new Intent();
						if (mUserId.equals(mChildData.get(groupPosition).get(childPosition).getReplyuid())) {
							intent.setClass(OthersPhotoDetailActivity.this, MenuActivity.class);
							intent.putExtra(Constant.SELECT_MENU, 0);
							startActivity(intent);
						} else {
							intent.setClass(OthersPhotoDetailActivity.this, OthersActivity.class);
							intent.putExtra(Constant.OTHERS_USERID, mChildData.get(groupPosition).get(childPosition).getReplyuid());
							intent.putExtra(Constant.OTHERS_USERNAME, mChildData.get(groupPosition).get(childPosition).getReplyusername());
							startActivity(intent);
						}
						
					}
							
				}
			};
			childViewHolder.childBlessReplyBtn.setOnClickListener(listener);
			childViewHolder.childBlessUserNameView.setOnClickListener(listener);
			childViewHolder.childBlessToUserNameView.setOnClickListener(listener);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with no loaded replies counts zero, so a group cleared by a group tap shows
			// no children.
			return childData.get(groupPosition) == null ? 0 : childData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			TagValues groupTagValues = new TagValues();
			
			GroupViewHolder groupViewHolder;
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
			// The reply count label shows only when the blessing has replies.
			if (groupData.get(groupPosition).getReplyblessnum() > 0) {
				groupViewHolder.groupBlessReplyNumView.setVisibility(View.VISIBLE);
				groupViewHolder.groupBlessReplyNumView.setText("[" +groupData.get(groupPosition).getReplyblessnum()+ "]回复");
			} else {
				groupViewHolder.groupBlessReplyNumView.setVisibility(View.GONE);
			}
			groupViewHolder.groupBlessUserPhotoBtn.setTag(groupPosition);
			
			groupTagValues.blessid = groupData.get(groupPosition).getBlessid();
			// The literal "null" id and childPosition -1 mark a group row for the long-click
			// listener.
			groupTagValues.id = "null";
			groupTagValues.userid = groupData.get(groupPosition).getUserid();
			groupTagValues.groupPosition = groupPosition;
			groupTagValues.childPosition = -1;
			convertView.setTag(R.layout.photodetail_childitem_layout, groupTagValues);
			// A new image load starts on every bind, including recycled rows.
			PictureLoadingTask myTask = new PictureLoadingTask(mContext);
			GetPictureParameterData picParam = new GetPictureParameterData();
			picParam.setImgUrl(groupData.get(groupPosition).getAvatar());
			picParam.setView(groupViewHolder.groupBlessUserPhotoBtn);
			picParam.setPosition(groupPosition);
			picParam.setToRound(true);
			myTask.execute(picParam);
			
			final GroupViewHolder holder = groupViewHolder;
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					if (v == holder.groupBlessUserPhotoBtn) {
						Intent intent = new Intent();
						if (mUserId.equals(groupData.get(groupPosition).getUserid())) {
							intent.setClass(OthersPhotoDetailActivity.this, MenuActivity.class);
							intent.putExtra(Constant.SELECT_MENU, 0);
							startActivity(intent);
						} else {
							intent.setClass(OthersPhotoDetailActivity.this, OthersActivity.class);
							intent.putExtra(Constant.OTHERS_USERID, groupData.get(groupPosition).getUserid());
							intent.putExtra(Constant.OTHERS_USERNAME, groupData.get(groupPosition).getUsername());
							startActivity(intent);
						}
					}
					
					if (v == holder.groupBlessReplyBtn) {
						
						paramDatas.paramFlg = Constant.REPLYBLESS;
						paramDatas.paramPhotoid = groupData.get(groupPosition).getPhotoid();
						paramDatas.paramBlessid = groupData.get(groupPosition).getBlessid();
						// Replying to a blessing targets its author.
						paramDatas.paramReplyuid = groupData.get(groupPosition).getUserid();
						paramDatas.groupPosition = groupPosition;
						blessSendBtn.setTag(paramDatas);
						blessInputZone.setVisibility(View.VISIBLE);
						blessInputEdit.requestFocus();
						
						InputMethodManager m=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			};
			groupViewHolder.groupBlessUserPhotoBtn.setOnClickListener(listener);
			groupViewHolder.groupBlessReplyBtn.setOnClickListener(listener);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, which shift when the lists reload.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ChildViewHolder {
			ImageButton childBlessUserPhotoBtn, childBlessReplyBtn;
			TextView childBlessAddTimeVIew, childBlessContentView;
			Button childBlessUserNameView, childBlessToUserNameView;
		}

		class GroupViewHolder {
			ImageButton groupBlessUserPhotoBtn, groupBlessReplyBtn;
			TextView groupBlessUserNameView, groupBlessAddTimeVIew, groupBlessContentView;
			TextView groupBlessReplyNumView;
		}
	}
	
	/**
	 * Row identity stored on group and child views and read back by the long-click delete.
	 */
	private class TagValues {
		String blessid;
		int childPosition;
		int groupPosition;
		String id;
		String userid;
	}
	
	/**
	 * Draws photoDataList in the Gallery with one new ImageView per call, showing a default
	 * background until the large image loads.
	 */
	private class ImageAdapter extends BaseAdapter{
        private Context mContext;
 
        private List<MySearchresultResponseData> urlsList =  new ArrayList<MySearchresultResponseData>();
        
        //返回图片数量
        public int getCount() {
            return urlsList.size();
        }
        //返回位置
        public Object getItem(int position) {
            return position;
        }
 
        public long getItemId(int position) {
            return position;
        }
        
        public ImageAdapter(Context context, List<MySearchresultResponseData> photoDataList){  
            this.mContext = context;  
            // Keeps the caller's list, so changes to photoDataList appear after
            // notifyDataSetChanged.
            urlsList = photoDataList;
        } 
        //显示图片
        public View getView(int position, View convertView, ViewGroup parent) {        	
            // convertView is not reused, so every call builds a new ImageView and starts a new
            // load.
            ImageView mIamgeView = new ImageView(mContext);  
            mIamgeView.setScaleType(ImageView.ScaleType.FIT_XY);
            mIamgeView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // 图片加载完成前显示默认图片
            mIamgeView.setBackgroundResource(R.drawable.photo_default);
             
            // 异步加载大图
         	GetPictureParameterData picParamData = new GetPictureParameterData();        	
        	picParamData.setImgUrl(urlsList.get(position).getBigphotourl());
        	picParamData.setView(mIamgeView);        	          	
         	PictureLoadingTask loadPicTask = new PictureLoadingTask(mContext);
         	loadPicTask.execute(picParamData);
            return mIamgeView;
        }
    }
}
