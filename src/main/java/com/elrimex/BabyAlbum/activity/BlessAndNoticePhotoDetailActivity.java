/*
 * Shows one photo's detail page: a header with the photo, its owner and counts, and below it an
 * expandable list where each group is a blessing and each child is a reply. Data comes from the
 * server when a mobile or Wi-Fi network is connected or connecting, and from the local database
 * otherwise; server results are also written back to that database. LoadPhotoListTask runs from
 * the list's footer refresh listener, and firstLoad is called once the window is attached. The
 * task fills dataDetailResponse, viewNum, isAttentedFlg and likeFlg in the background, and
 * onPostExecute then passes them to setPhotodetailDatas and appends a page of blessings.
 * groupData, childData and paramDatas are shared by the activity, its listeners and the adapter.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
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
import com.elrimex.BabyAlbum.communication.data.GetBlessListByPhotoResponseData.BlessresultResponseData;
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
import com.elrimex.BabyAlbum.communication.data.GetPhotoDetailRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoDetailResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessResponseData;
import com.elrimex.BabyAlbum.communication.data.GetViewPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetViewPhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.IsLikeRequestData;
import com.elrimex.BabyAlbum.communication.data.IsLikeResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;
import com.elrimex.BabyAlbum.communication.data.PhotodetailResponseData;
import com.elrimex.BabyAlbum.database.entity.AttenPhotoInfoEntity;
import com.elrimex.BabyAlbum.database.entity.BlessInfoEntity;
import com.elrimex.BabyAlbum.database.entity.BlessReplyInfoEntity;
import com.elrimex.BabyAlbum.database.entity.PhotoInfoEntity;
import com.elrimex.BabyAlbum.view.MyExpandableListView;
import com.elrimex.BabyAlbum.view.MyExpandableListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BlessAndNoticePhotoDetailActivity extends BaseActivity {
	
	/**
	 * Holds only the inflated detail page; onCreate clears it and adds that single child.
	 */
	private ViewFlipper pageShowedView;
	private View pageShowedItemView;
	/**
	 * Built over the same groupData list and childData map objects the activity mutates, so
	 * notifyDataSetChanged is enough after any change to them.
	 */
	private MyExpandableListAdapter mAdapter;
	/**
	 * Custom list with a refresh footer; the photo header is added to it as a header view.
	 */
	private MyExpandableListView blessListView;
	private View headerView;
	private View blessInputZone;
	private EditText blessInputEdit;
	private Button blessSendBtn;
	private View blessBarLayout;
	private TextView addTimeView;
	private ImageButton photoBtn;
	private TextView descriptionView;
	private TextView ageView;
	private TextView adressTextView;
	private TextView likeAlert;
	private ImageView userPhotoView;
	private TextView userNameView;
	private TextView likeCount;
	private TextView blessCount;
	private ImageButton likeBtn;
	private ImageButton blessBtn;
	private ImageButton deleteView;
	private TextView pvView;
	private ImageView sourceFlgView;
	private RelativeLayout addressLayout;
	
	/**
	 * Shared by the UI-thread callbacks and GetBlessRepliesDatasTask; LoadPhotoListTask makes its
	 * own instance.
	 */
	private JSONAccessor jsonAccessor;
	/**
	 * Photo to show, from the intent; it keys every detail, blessing and cache query.
	 */
	private String photoid;
	/**
	 * Id passed in the intent; compared with mUserId to choose between the own-photo cache table
	 * and the followed-photo cache table.
	 */
	private String userid;
	/**
	 * One-based page of blessings to load next. The offline query turns it into a row offset, e.g.
	 * page 2 gives (2 - 1) × 16 = 16.
	 */
	private int blessPageoffset = 1;
	/**
	 * Page size for every blessing request, including the first-page reloads after a bless is
	 * added or deleted.
	 */
	private int blessHitperpage = 16;
	/**
	 * Total blessing count from the last page result, used to decide whether the footer stays
	 * enabled.
	 */
	private int blessTotalNum = 0;
	private int fromFlg;
	/**
	 * Stays -1 until the view request succeeds or the offline branch copies the cached count, so
	 * the header can show "浏览（-1）".
	 */
	private int viewNum = -1;
	/**
	 * Written by LoadPhotoListTask in the background and read by setPhotodetailDatas to set the
	 * follow button and the like button.
	 */
	private boolean isAttentedFlg, likeFlg = false;
	/**
	 * Single object shared by the bless button, both reply buttons and the send button; whichever
	 * button was pressed last decides what the send button posts.
	 */
	private ParamDatas paramDatas = new ParamDatas();
	
	/**
	 * Starts as an empty object so the offline branch can fill it from the cache. It is replaced
	 * wholesale by the server's detail when online, which may make it null.
	 */
	private PhotodetailResponseData dataDetailResponse = new PhotodetailResponseData();
	/**
	 * One entry per blessing shown as a group row; pages are appended in onPostExecute and the
	 * list is replaced after a bless is added or deleted.
	 */
	private List<BlessresultResponseData> groupData= new ArrayList<BlessresultResponseData>();
    /**
     * Keyed by group position; only groups whose replies have been loaded have an entry, and a
     * group without one shows no children.
     */
    private HashMap<Integer,List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> childData= new HashMap<Integer,List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>>();
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photodetail_layout, TitleStyle.Normal);
		// Title and right button stay blank until setPhotodetailDatas fills them from the loaded
		// detail.
		mTitleText.setText("");
		mTitleRightButton.setText("");
		pageShowedView = (ViewFlipper)findViewById(R.id.flippedView);
		
		jsonAccessor = new JSONAccessor(this);
		Intent intent = getIntent();
		photoid = intent.getStringExtra(Constant.PHOTOID);
		userid = intent.getStringExtra(Constant.USERID);
		// ACTIVITYFLG_BLESS and ACTIVITYFLG_NOTICE select the list screen opened after the photo
		// is deleted; the value is -1 when the extra is absent.
		fromFlg = intent.getIntExtra(Constant.ACTIVITYFLG, -1);
		
		findViewsById();
		
		// With one child, showNext wraps back to that same child, so the detail page stays
		// displayed.
		pageShowedView.removeAllViews();
		pageShowedView.addView(pageShowedItemView);
		
		pageShowedView.showNext();
		// The left title button just closes this screen.
		mTitleLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BlessAndNoticePhotoDetailActivity.this.finish();
			}
		});
	}
	
	public void findViewsById(){
		// Inflated with the flipper as parent for layout parameters but not attached; onCreate
		// adds it explicitly.
		pageShowedItemView = getLayoutInflater().inflate(R.layout.photodetail_flipped_layout, pageShowedView, false);
		likeAlert = (TextView)pageShowedItemView.findViewById(R.id.detailLikeAlert);
		likeCount = (TextView)pageShowedItemView.findViewById(R.id.detailLikeCount);
		blessCount = (TextView)pageShowedItemView.findViewById(R.id.detailBlessCount);
		likeBtn = (ImageButton)pageShowedItemView.findViewById(R.id.detailLikeBtn);
		blessBtn = (ImageButton)pageShowedItemView.findViewById(R.id.detailBlessBtn);
		blessListView = (MyExpandableListView)pageShowedItemView.findViewById(R.id.blessList);
		blessInputZone = pageShowedItemView.findViewById(R.id.blessInputZone);
		blessInputEdit = (EditText)pageShowedItemView.findViewById(R.id.blessInputEdit);
		blessSendBtn = (Button)pageShowedItemView.findViewById(R.id.blessSendBtn);
		blessBarLayout = pageShowedItemView.findViewById(R.id.blessLayout);
		// The header is inflated without a parent and attached as the list's header view, so it
		// scrolls with the blessings.
		headerView = getLayoutInflater().inflate(R.layout.photodetail_item_header_layout, null);
        userPhotoView = (ImageView)headerView.findViewById(R.id.detailUserPhoto);
        userNameView = (TextView)headerView.findViewById(R.id.detailUserName);
        pvView = (TextView)headerView.findViewById(R.id.detailPv);
        sourceFlgView = (ImageView)headerView.findViewById(R.id.detailSourceFlg);
        addTimeView = (TextView)headerView.findViewById(R.id.detailAddTime);
        photoBtn = (ImageButton)headerView.findViewById(R.id.detailPhotoBtn);
        ageView = (TextView)headerView.findViewById(R.id.detailAge);
        descriptionView = (TextView)headerView.findViewById(R.id.detailPhotoDescription);
        adressTextView = (TextView)headerView.findViewById(R.id.detailAddressText);
        deleteView = (ImageButton)headerView.findViewById(R.id.detailDelete);
        addressLayout = (RelativeLayout)headerView.findViewById(R.id.detailAddressLayout);
        // Added before setAdapter, which older list views require for header views.
        blessListView.addHeaderView(headerView);
        blessListView.setOnItemLongClickListener(new OnItemLongClickListener() {
        	@Override
        	public boolean onItemLongClick(AdapterView<?> parent, View view,
        			int position, long rowId) {
        		// The row's own TagValues is used instead of the position argument, because
        		// positions count the header row and mix group and child rows together.
        		TagValues tagValues = (TagValues) view.getTag(R.layout.photodetail_childitem_layout);
        		// header and footer rows carry no bless tag
        		if(tagValues == null) {
        			return false;
        		}
        		final String id = tagValues.id;
        		final String blessid = tagValues.blessid;
        		final String blessUserid = tagValues.userid;
        		final int groupPosition = tagValues.groupPosition;
        		final int childPosition = tagValues.childPosition;
        		
				// Only the author of the blessing or reply, or the photo's owner, gets the delete
				// dialog; for anyone else the long press is still consumed and nothing appears.
				if(mUserId.equals(blessUserid)
        				||mUserId.equals(dataDetailResponse.getUserid())) {
					new AlertDialog.Builder(BlessAndNoticePhotoDetailActivity.this)
         			.setTitle(R.string.app_name)
					.setMessage(R.string.dialog_message_deletebless)
					.setPositiveButton(R.string.dialog_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									// getGroupView tags group rows with childPosition -1 and id
									// "null", so this branch deletes a whole blessing; the else
									// branch deletes a single reply.
									if(childPosition == -1 && "null".equals(id)) {			
										GetDeletePhotoBlessRequestData deletePhotoBlessRequest = new GetDeletePhotoBlessRequestData();
										deletePhotoBlessRequest.setUserid(mUserId);
										// The blessing id is read from groupData at the group
										// position captured when the row was drawn.
										deletePhotoBlessRequest.setBlessid(groupData.get(groupPosition).getBlessid());
										
										// On code 1 the first page of blessings is fetched again
										// and replaces the list, the cache and the count label.
										jsonAccessor.access(deletePhotoBlessRequest, (GetDeletePhotoBlessResponseData deletePhotoBlessResponse) -> {
										if(deletePhotoBlessResponse != null && deletePhotoBlessResponse.getCode() == 1) {//删除祝福成功
											GetBlessListByPhotoRequestData updateBlessRequst = new GetBlessListByPhotoRequestData();
											updateBlessRequst.setUserid(userid);
											updateBlessRequst.setPhotoid(photoid);
											// Only page 1 with 16 rows is requested, so after the
											// delete the list holds at most the first 16
											// blessings.
											updateBlessRequst.setPageoffset(1);
											updateBlessRequst.setHitperpage(blessHitperpage);
											jsonAccessor.access(updateBlessRequst, (GetBlessListByPhotoResponseData updateBlessResponse) -> {
											if(updateBlessResponse != null) {
												// Both cache tables are emptied in full, not just
												// this photo's rows, before the fresh page is
												// written back.
												mApplication.mDatabaseHelper.deleteAll("BlessInfo");
												mApplication.mDatabaseHelper.deleteAll("BlessReplyInfo");
												for(int i = 0; i < updateBlessResponse.getBlessresult().size(); i++) {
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
	        										
	        										// Upsert keyed by blessing id: a count of 0 inserts
	        										// a new row, anything else updates the existing one.
	        										int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singlebless_count,new String[]{tempBlessEntity.getBlessid()});
	        										
	        										if(exsistFlg == 0) {
	        											mApplication.mDatabaseHelper.insert(tempBlessEntity);
	        										} else {
	        											mApplication.mDatabaseHelper.update(tempBlessEntity);
	        										}
	        									}
												// Clearing childData drops every loaded reply list,
												// so all groups show no children until clicked
												// again.
												groupData.clear();
												childData.clear();
												groupData.addAll(updateBlessResponse.getBlessresult());
												mAdapter.notifyDataSetChanged();
												// The label uses the count from the delete response,
												// e.g. 12 gives "12祝福", and 0 gives plain "祝福".
												if(deletePhotoBlessResponse.getBlessnum()>0) {
					    			    			blessCount.setText(new StringBuilder()
															.append(deletePhotoBlessResponse.getBlessnum())
															.append("祝福").toString());
					    			    		} else {
					    			    			blessCount.setText("祝福");
					    			    		}
											}
											});
										}
										});
									} else {
										GetDeletePhotoBlessRequestData deletePhotoBlessRequest = new GetDeletePhotoBlessRequestData();
										deletePhotoBlessRequest.setUserid(mUserId);
										// The reply id is read from childData at the captured
										// group and child positions, so that group's reply list
										// must still be in the map.
										deletePhotoBlessRequest.setBlessid(childData.get(groupPosition).get(childPosition).getId());
										
										jsonAccessor.access(deletePhotoBlessRequest, (GetDeletePhotoBlessResponseData deletePhotoBlessResponse) -> {
										if(deletePhotoBlessResponse != null && deletePhotoBlessResponse.getCode() == 1) {//删除祝福成功
											// Clearing childData (with the answer) drops the loaded
											// replies of every group. Only the group that lost a reply
											// is refilled; the others show no children until clicked
											// again.
											GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
											// blessid comes from the row tag, which holds the
											// parent blessing's id for child rows.
											blessRepliesRequest.setBlessid(blessid);
		    								blessRepliesRequest.setPhotoid(groupData.get(groupPosition).getPhotoid());
		    								blessRepliesRequest.setUserid(mUserId);
											jsonAccessor.access(blessRepliesRequest, (GetBlessRepliesByBlessidResponseData blessRepliesResponse) -> {
											if(blessRepliesResponse != null) {
												childData.clear();
												childData.put(groupPosition, blessRepliesResponse.getBlessresult());
												// Keeps the group's "[n]回复" label equal to the
												// number of replies just reloaded.
												groupData.get(groupPosition).setReplyblessnum(childData.get(groupPosition).size());
												for(int i = 0; i < blessRepliesResponse.getBlessresult().size(); i++) {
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
        											
        											// Upsert keyed by the parent blessing id and the
        											// reply id together.
        											int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleblessreply_count,
        													new String[]{groupData.get(groupPosition).getBlessid(),blessReplyEntity.getReplyid()});
        											
        											if(exsistFlg == 0) {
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
									}
									// The dialog closes as soon as the request is sent; the list
									// changes later, when the callbacks run.
									dialog.dismiss();
								}
							})
					.setNegativeButton(R.string.dialog_cancel,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}
        		// Returning true marks the long press as handled on every row that carries a tag.
        		return true;
        	}
        });
        blessListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Every group's replies are dropped before the clicked group is loaded, so only
				// one group's children are known at a time.
				childData.clear();
				new GetBlessRepliesDatasTask().execute(groupPosition);
				// false lets the list expand or collapse the group itself; the group has no
				// children until the task's onPostExecute fills its entry.
				return false;
			}
		});
        blessListView.setOnRefreshFooterListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Each footer refresh loads the next page of blessings and also reloads the photo
				// detail and header.
				new LoadPhotoListTask().execute();
			}
		});
        // Stays enabled until onPostExecute finds that no more pages remain.
        blessListView.setRefreshFooterEnable(true);  
        mAdapter = new MyExpandableListAdapter(this, groupData, childData);
        blessListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Calls the list's firstLoad once the activity window is attached, after onCreate has set
		// the adapter and the footer listener.
		blessListView.firstLoad();
	}
	
	/**
	 * Fills the header from the loaded detail and wires every header and bar button. It runs after
	 * each page load, so its listeners are set again each time, and it reads isAttentedFlg,
	 * likeFlg and viewNum, which the task must have set first.
	 */
	public void setPhotodetailDatas(final PhotodetailResponseData resultPhotoData) {
		mTitleText.setText(resultPhotoData.getBabyname());
		blessBarLayout.setVisibility(View.VISIBLE);
		// The photo's owner gets an edit button that passes the photo's fields to
		// BabyGrowUpRecordActivity; other users get the follow state instead.
		if(mUserId.equals(resultPhotoData.getUserid())) {
			mTitleRightButton.setText("编辑"); 
			mTitleRightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BlessAndNoticePhotoDetailActivity.this, BabyGrowUpRecordActivity.class);
					PhotoDetailParameterData paramData = new PhotoDetailParameterData();
					paramData.setBigphotourl(resultPhotoData.getPhotourl());
					paramData.setCreatedate(resultPhotoData.getCreatedate());
					paramData.setDesc(resultPhotoData.getDesc());
					paramData.setShootplace(resultPhotoData.getShootplace());
					paramData.setPhotoid(resultPhotoData.getPhotoid());
					paramData.setShootdate(resultPhotoData.getShootdatefull());
					intent.putExtra(Constant.PHOTODETAIL_DATA, paramData);
					startActivity(intent);
				}
			});
		} else {
			// A user already followed gets a fixed, unclickable "已关注" label.
			if(isAttentedFlg) {
				mTitleRightButton.setText("已关注");
				mTitleRightButton.setClickable(false);
			} else {
				mTitleRightButton.setText("关注");
				mTitleRightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
						addAttentionRequest.setUserid(mUserId);
						// Sends operate 1 with the photo owner as attentUid; on code 1 the button
						// switches to the unclickable followed label.
						addAttentionRequest.setOperate(1);
						addAttentionRequest.setAttentUid(resultPhotoData.getUserid());
						
						jsonAccessor.access(addAttentionRequest, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {
						if(addAttentionResponse != null && addAttentionResponse.getCode() == 1) {
							mTitleRightButton.setText("已关注");
							mTitleRightButton.setClickable(false);
						}
						});
					}
				});
			}
		}
		userNameView.setText(resultPhotoData.getUsername());
		addTimeView.setText(resultPhotoData.getCreatedate());
		ageView.setText(resultPhotoData.getDiffdate2());
		descriptionView.setText(resultPhotoData.getDesc());
		// A count above zero gives e.g. "5已喜欢"; zero shows plain "喜欢".
		if(resultPhotoData.getLikenum()>0) {
			likeCount.setText(new StringBuilder()
					.append(resultPhotoData.getLikenum())
					.append("已喜欢").toString());
		} else {
			likeCount.setText("喜欢");
		}
		
		if(resultPhotoData.getBlessnum()>0) {
			blessCount.setText(new StringBuilder()
					.append(resultPhotoData.getBlessnum())
					.append("祝福").toString());
		} else {
			blessCount.setText("祝福");
		}
		
		// Scales the photo to the 260 dp width while keeping its aspect ratio. A 600 × 800 photo
		// at density 2 gives 800 × 520 / 600 = 693 px. Multiplying before dividing stops the
		// integer ratio from truncating first, which would give 800 / 600 = 1 and so 520 px.
		// A photo never cached, opened offline, has no size and keeps the layout's height.
		if(resultPhotoData.getPhotowidth() != 0) {
		int photoBtnHeight = resultPhotoData.getPhotoheight()*CommonUtil.dp2px(this, 260.0F)/(resultPhotoData.getPhotowidth());
		photoBtn.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,photoBtnHeight));
		}
		// Opens the full image from dataDetailResponse's URL at click time; setPageViews passes
		// that same object in, so both refer to the same photo.
		photoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BlessAndNoticePhotoDetailActivity.this,ScanImageActivity.class);
				intent.putExtra(Constant.PHOTOURL, dataDetailResponse.getPhotourl());
				startActivity(intent);
			}
		});
		// Only the owner sees the delete button, so the delete request below always sends the
		// owner's id.
		if(mUserId.equals(resultPhotoData.getUserid())) {
			deleteView.setVisibility(View.VISIBLE);
		} else {
			deleteView.setVisibility(View.GONE);
		}
		// Source 0 shows the PC icon and 1 the phone icon; any other value leaves the background
		// unchanged.
		if(resultPhotoData.getSource() == 0) {
			sourceFlgView.setBackgroundResource(R.drawable.ico_pc);
		} else if(resultPhotoData.getSource() == 1) {
			sourceFlgView.setBackgroundResource(R.drawable.ico_phone);
		}
		// A null or empty shooting place hides the whole address row.
		if(!"".equals(resultPhotoData.getShootplace())&&resultPhotoData.getShootplace()!=null) {
			adressTextView.setText(resultPhotoData.getShootplace());
		} else {
			addressLayout.setVisibility(View.GONE);
		}
		// Shows viewNum as set by the task, which is -1 when the view request did not succeed
		// online.
		pvView.setText("浏览（"+viewNum+"）");
		// Slot 0 is the owner's avatar, drawn round, and slot 1 is the photo itself; a slot stays
		// null when its URL is empty, and null slots are skipped below.
		GetPictureParameterData[] picParamData = new GetPictureParameterData[2];
		if(!"".equals(resultPhotoData.getAvatar())&&resultPhotoData.getAvatar()!=null) {
			picParamData[0] = new GetPictureParameterData();
			picParamData[0].setImgUrl(resultPhotoData.getAvatar());
			picParamData[0].setView(userPhotoView);
			picParamData[0].setToRound(true);
		}
		if(!"".equals(resultPhotoData.getPhotourl())&&resultPhotoData.getPhotourl()!=null) {
			picParamData[1] = new GetPictureParameterData();
			picParamData[1].setImgUrl(resultPhotoData.getPhotourl());
			picParamData[1].setView(photoBtn);
		}
		
		for(GetPictureParameterData paramData : picParamData) {
			if(paramData != null) {
				// Each image gets its own PictureLoadingTask.
				new PictureLoadingTask(this).execute(paramData);
			}
		}
		// Created here on the UI thread so the like alert can be hidden on that thread 2000 ms
		// later.
		final Handler handler = new Handler();
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(BlessAndNoticePhotoDetailActivity.this)
	 			.setTitle(R.string.app_name)
				.setMessage(R.string.dialog_message_deletephoto)
				.setPositiveButton(R.string.dialog_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								GetDeletePhotoRequestData deletePhotoRequest = new GetDeletePhotoRequestData();
        						deletePhotoRequest.setPhotoid(resultPhotoData.getPhotoid());
        						deletePhotoRequest.setUserid(resultPhotoData.getUserid());
        						
        						jsonAccessor.access(deletePhotoRequest, (GetDeletePhotoResponseData deleteRsponse) -> {
        						// On success, the cached row is removed and a list screen is
        						// opened: ACTIVITYFLG_BLESS goes to BlessActivity and
        						// ACTIVITYFLG_NOTICE goes to NoticeActivity.
        						if(deleteRsponse != null && deleteRsponse.getCode() == 1) {//删除照片成功
        							// Only the own-photo cache row is removed, looked up through
        							// select_myphotodetail by this photo id.
        							final List<PhotoInfoEntity> tempPhotoEntity = 
    										mApplication.mDatabaseHelper.select(R.string.select_myphotodetail,new String[]{photoid});
        							if(tempPhotoEntity.size() > 0) {
	    										mApplication.mDatabaseHelper.delete(tempPhotoEntity.get(0));
	    									}
        							Intent intent = new Intent();
        							if(fromFlg == Constant.ACTIVITYFLG_BLESS) {
        								intent.setClass(BlessAndNoticePhotoDetailActivity.this, BlessActivity.class);
        							} else if(fromFlg == Constant.ACTIVITYFLG_NOTICE) {
        								intent.setClass(BlessAndNoticePhotoDetailActivity.this, NoticeActivity.class);
        							}
        							startActivity(intent);
	    							finish();
        							// The dialog is dismissed only when the delete succeeds; for
        							// any other response it stays open.
        							dialog.dismiss();
        						}
        						});
							}
						}).setNegativeButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
						}).show();
			}
		});
		userPhotoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The owner's avatar opens MyActivity for the current user, otherwise
				// OthersActivity with the owner's id and name.
				if(mUserId.equals(dataDetailResponse.getUserid())) {
					intent.setClass(BlessAndNoticePhotoDetailActivity.this, MyActivity.class);
					switchActivity(intent,0);
				} else {
					intent.setClass(BlessAndNoticePhotoDetailActivity.this, OthersActivity.class);
					intent.putExtra(Constant.OTHERS_USERID, dataDetailResponse.getUserid());
					intent.putExtra(Constant.OTHERS_USERNAME, dataDetailResponse.getUsername());
					startActivity(intent);
				}
			}
		});
		likeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetLikePhotoRequestData likeRequest = new GetLikePhotoRequestData();
				likeRequest.setPhotoid(resultPhotoData.getPhotoid());
				likeRequest.setUserid(mUserId);
				
				jsonAccessor.access(likeRequest, (GetLikePhotoResponseData likeResponse) -> {
				// On success the button shows the liked image, the count comes from the response,
				// further clicks are blocked, and the alert shows for 2000 ms.
				if(likeResponse != null && likeResponse.getCode() == 1) {
					likeBtn.setImageResource(R.drawable.tab2_01h);
					likeCount.setText(new StringBuilder().append(likeResponse.getLikenum()).append("已喜欢").toString());
					likeBtn.setClickable(false);
					likeAlert.setVisibility(View.VISIBLE);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							likeAlert.setVisibility(View.GONE);
						}
					}, 2000);
				}
				});
			}
		});
		// Shows the liked state found by the background is-like request, so a photo already liked
		// cannot be liked again.
		if(likeFlg) {
			likeBtn.setImageResource(R.drawable.tab2_01h);
			likeBtn.setClickable(false);
		}
		blessBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With paramDatas.BLESS the send button takes the new-bless branch. paramDatas is
				// one shared object that the reply buttons overwrite. The send button reads
				// paramDatas directly, not its own tag.
				paramDatas.paramFlg = paramDatas.BLESS;
				paramDatas.paramPhotoid = resultPhotoData.getPhotoid();
				// The tag is set, but the send button reads the shared paramDatas field, not this
				// tag.
				blessSendBtn.setTag(paramDatas);
				blessInputZone.setVisibility(View.VISIBLE);
				blessInputEdit.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Toggles the soft keyboard so the user can type at once into the focused input.
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		blessSendBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty input sends nothing, but the input is still cleared and hidden below.
				if(!"".equals(blessInputEdit.getText().toString())&&blessInputEdit.getText().toString()!=null) {
					// The two strings in ParamDatas choose the request; while paramFlg is still
					// null, neither branch runs.
					if(paramDatas.REPLYBLESS.equals(paramDatas.paramFlg)) {
						GetReplyBlessRequestData replyBlessRequest = new GetReplyBlessRequestData();
						replyBlessRequest.setBlessid(paramDatas.paramBlessid);
						replyBlessRequest.setPhotoid(paramDatas.paramPhotoid);
						replyBlessRequest.setReplyuid(paramDatas.paramReplyuid);
						// paramUserid is assigned once, from mUserId, when paramDatas is created;
						// no button changes it.
						replyBlessRequest.setUserid(paramDatas.paramUserid);
						replyBlessRequest.setReplyblessdesc(blessInputEdit.getText().toString());
						
						jsonAccessor.access(replyBlessRequest, (GetReplyBlessResponseData replyBlessResponse) -> {
						if(replyBlessResponse != null && replyBlessResponse.getCode() == 1) {//回复祝福成功
							GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
							// paramDatas.groupPosition is the group of the last reply button
							// pressed; the reply list reloaded here belongs to that blessing.
							blessRepliesRequest.setBlessid(groupData.get(paramDatas.groupPosition).getBlessid());
	    					blessRepliesRequest.setPhotoid(groupData.get(paramDatas.groupPosition).getPhotoid());
	    					blessRepliesRequest.setUserid(mUserId);
							jsonAccessor.access(blessRepliesRequest, (GetBlessRepliesByBlessidResponseData blessRepliesResponse) -> {
							if(blessRepliesResponse != null) {
								childData.clear();
								childData.put(paramDatas.groupPosition, blessRepliesResponse.getBlessresult());
								groupData.get(paramDatas.groupPosition).setReplyblessnum(childData.get(paramDatas.groupPosition).size());
								// This blessing's cached replies are deleted first so the cache
								// ends up holding exactly the server's list.
								mApplication.mDatabaseHelper.delete("BlessReplyInfo", "blessid = ?", new String[]{groupData.get(paramDatas.groupPosition).getBlessid()});
								for(int i = 0; i < blessRepliesResponse.getBlessresult().size(); i++) {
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
    										new String[]{groupData.get(paramDatas.groupPosition).getBlessid(),blessReplyEntity.getReplyid()});
    								
    								if(exsistFlg == 0) {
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
					} else if(paramDatas.BLESS.equals(paramDatas.paramFlg)) {
						GetBlessPhotoRequestData blessRequest = new GetBlessPhotoRequestData();
    					blessRequest.setUserid(paramDatas.paramUserid);
    					blessRequest.setPhotoid(paramDatas.paramPhotoid);
    					blessRequest.setBlessdesc(blessInputEdit.getText().toString());
    					// Posts a new blessing on the photo; on code 1 the first page is reloaded
    					// to show it.
    					jsonAccessor.access(blessRequest, (GetBlessPhotoResponseData blessResponse) -> {
    					if(blessResponse != null && blessResponse.getCode() == 1) {//祝福成功
    						GetBlessListByPhotoRequestData updateBlessRequst = new GetBlessListByPhotoRequestData();
    						updateBlessRequst.setUserid(paramDatas.paramUserid);
    						updateBlessRequst.setPhotoid(paramDatas.paramPhotoid);
    						updateBlessRequst.setPageoffset(1);
    						updateBlessRequst.setHitperpage(blessHitperpage);
    						jsonAccessor.access(updateBlessRequst, (GetBlessListByPhotoResponseData updateBlessResponse) -> {
    						// Only a non-empty page replaces the list, the cache and the count
    						// label. An empty page leaves them as they were.
    						if(updateBlessResponse != null && updateBlessResponse.getBlessresult().size()>0) {
    							// Empties the whole BlessInfo table before caching the fresh page.
    							mApplication.mDatabaseHelper.deleteAll("BlessInfo");
    							for(int i = 0; i < updateBlessResponse.getBlessresult().size(); i++) {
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
									int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singlebless_count,new String[]{tempBlessEntity.getBlessid()});
									
									if(exsistFlg == 0) {
										mApplication.mDatabaseHelper.insert(tempBlessEntity);
									} else {
										mApplication.mDatabaseHelper.update(tempBlessEntity);
									}
								}
    							groupData.clear();
    							childData.clear();
    							groupData.addAll(updateBlessResponse.getBlessresult());
    							mAdapter.notifyDataSetChanged();
    							// The count label uses the blessing count from the post response,
    							// not the reloaded page size.
    							if(blessResponse.getBlessnum()>0) {
        			    			blessCount.setText(new StringBuilder()
    										.append(blessResponse.getBlessnum())
    										.append("祝福").toString());
        			    		} else {
        			    			blessCount.setText("祝福");
        			    		}
    						}
    						});
    					}
    					});
					}
				}
				// Runs right after a request is sent, before any response arrives: clears the
				// text, hides the input zone and hides the keyboard.
				blessInputEdit.setText("");
				blessInputZone.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(blessInputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * dataDetailResponse becomes null when the server answers without a photodetail, so the header
	 * is left untouched then.
	 */
	public void setPageViews(PhotodetailResponseData detailResponse) {
		if(detailResponse != null) {
			setPhotodetailDatas(detailResponse);
		}
	}
		
		
	/**
	 * Loads the photo detail and one page of blessings on a background thread. Online, each server
	 * result is upserted into the cache; offline, the same data is rebuilt from the cache. It
	 * returns the blessing page for onPostExecute to append.
	 */
	private class LoadPhotoListTask extends AsyncTask<Void, Void, GetBlessListByPhotoResponseData>{
		@Override
		protected GetBlessListByPhotoResponseData doInBackground(Void... params) {
			// Its own accessor, used here with the form of access that returns the response
			// directly.
			JSONAccessor jsonAccessor = new JSONAccessor(BlessAndNoticePhotoDetailActivity.this);
			GetBlessListByPhotoResponseData tempData = new GetBlessListByPhotoResponseData();
			ConnectivityManager conMan = 
				(ConnectivityManager)BlessAndNoticePhotoDetailActivity.this.getSystemService(BlessAndNoticePhotoDetailActivity.CONNECTIVITY_SERVICE);
			// Mobile state comes through CommonUtil, Wi-Fi state straight from the
			// ConnectivityManager.
			final State netMobile = CommonUtil.getNetworkState(conMan, ConnectivityManager.TYPE_MOBILE);
    		final State netWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    		
    		// Connected or connecting on either network counts as online; the same test is
    		// repeated below to pick the blessing source.
    		if((netMobile == NetworkInfo.State.CONNECTED || netMobile == NetworkInfo.State.CONNECTING) ||
                    (netWifi == NetworkInfo.State.CONNECTED || netWifi == NetworkInfo.State.CONNECTING)) {
    			GetPhotoDetailRequestData photoDetailRequest = new GetPhotoDetailRequestData();
	    		photoDetailRequest.setPhotoid(photoid);
	    		GetPhotoDetailResponseData detailResponse = jsonAccessor.access(photoDetailRequest);
	    						
	    		if(detailResponse != null) {
	    			// The shared field is replaced from the background thread; onPostExecute reads
	    			// it afterwards.
	    			dataDetailResponse = detailResponse.getPhotodetail();
	    			if(dataDetailResponse != null) {
	    				// If the intent's user id differs from the current user, the photo is
	    				// cached as a followed photo, otherwise as one of the user's own photos.
	    				if(!mUserId.equals(userid)) {
	    					AttenPhotoInfoEntity tempAttenPhotoEntity = new AttenPhotoInfoEntity();
							tempAttenPhotoEntity.setBabyname(dataDetailResponse.getBabyname());
							tempAttenPhotoEntity.setBlessnum(dataDetailResponse.getBlessnum());
							tempAttenPhotoEntity.setCreatedate(dataDetailResponse.getCreatedate());
							// Dataflg 2 marks these followed-photo rows; the offline lookup and
							// the upsert count query both pass the same 2.
							tempAttenPhotoEntity.setDataflg(2);
							tempAttenPhotoEntity.setDesc(dataDetailResponse.getDesc());
							tempAttenPhotoEntity.setDiffdate(dataDetailResponse.getDiffdate());
							tempAttenPhotoEntity.setDiffdate2(dataDetailResponse.getDiffdate2());
							tempAttenPhotoEntity.setLikenum(dataDetailResponse.getLikenum());
							tempAttenPhotoEntity.setOwner_avater(dataDetailResponse.getAvatar());
							tempAttenPhotoEntity.setOwner_userid(dataDetailResponse.getUserid());
							tempAttenPhotoEntity.setOwner_username(dataDetailResponse.getUsername());
							tempAttenPhotoEntity.setPhoto_id(dataDetailResponse.getPhotoid());
							tempAttenPhotoEntity.setPhoto_name(dataDetailResponse.getPhotourl());
							tempAttenPhotoEntity.setShootplace(dataDetailResponse.getShootplace());
							tempAttenPhotoEntity.setShootdatefull(dataDetailResponse.getShootdate());
							tempAttenPhotoEntity.setSize_height(dataDetailResponse.getPhotoheight());
							tempAttenPhotoEntity.setSize_width(dataDetailResponse.getPhotowidth());
							tempAttenPhotoEntity.setSmall_photo_name(dataDetailResponse.getSmallphotourl());
							tempAttenPhotoEntity.setSource(dataDetailResponse.getSource());
							tempAttenPhotoEntity.setUserid(mUserId);
							tempAttenPhotoEntity.setViewnum(dataDetailResponse.getViewnum());
							
							// Upsert keyed by photo id and dataflg: a count of 0 inserts, anything
							// else updates.
							int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleattenphoto_count,
									new String[]{tempAttenPhotoEntity.getPhoto_id(),String.valueOf(tempAttenPhotoEntity.getDataflg())});
							
							if(exsistFlg == 0) {
								mApplication.mDatabaseHelper.insert(tempAttenPhotoEntity);
							} else {
								mApplication.mDatabaseHelper.update(tempAttenPhotoEntity);
							}
	    				} else {
							PhotoInfoEntity tempPhotoEntity = new PhotoInfoEntity();
							tempPhotoEntity.setBlessnum(dataDetailResponse.getBlessnum());
							tempPhotoEntity.setCreatedate(dataDetailResponse.getCreatedate());
							tempPhotoEntity.setDesc(dataDetailResponse.getDesc());
							tempPhotoEntity.setLikenum(dataDetailResponse.getLikenum());
							tempPhotoEntity.setPhoto_id(dataDetailResponse.getPhotoid());
							tempPhotoEntity.setPhoto_name(dataDetailResponse.getPhotourl());
							tempPhotoEntity.setShootplace(dataDetailResponse.getShootplace());
							tempPhotoEntity.setShootdatefull(dataDetailResponse.getShootdatefull());
							tempPhotoEntity.setSize_height(dataDetailResponse.getPhotoheight());
							tempPhotoEntity.setSize_width(dataDetailResponse.getPhotowidth());
							tempPhotoEntity.setSmall_photo_name(dataDetailResponse.getSmallphotourl());
							tempPhotoEntity.setSource(dataDetailResponse.getSource());
							// Rows written from server data carry uploadflg 1.
							tempPhotoEntity.setUploadflg(1);
							tempPhotoEntity.setUserid(dataDetailResponse.getUserid());
							tempPhotoEntity.setUsername(dataDetailResponse.getUsername());
							tempPhotoEntity.setUserphotourl(dataDetailResponse.getAvatar());
							tempPhotoEntity.setViewnum(dataDetailResponse.getViewnum());
							tempPhotoEntity.setDiffdate2(dataDetailResponse.getDiffdate2());
							tempPhotoEntity.setBabyname(dataDetailResponse.getBabyname());
							
							// Upsert keyed by photo id alone.
							int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singlephoto_count,
									new String[]{tempPhotoEntity.getPhoto_id()});
							
							if(exsistFlg == 0) {
								mApplication.mDatabaseHelper.insert(tempPhotoEntity);
							} else {
								mApplication.mDatabaseHelper.update(tempPhotoEntity);
							}
	    				}
	    			}
	    		}

    		} else {//无网络
    			// Offline, the first matching cache row is copied into dataDetailResponse; with no
    			// row, it keeps whatever values it already had.
    			if(!mUserId.equals(userid)) {
    				List<AttenPhotoInfoEntity> tempAttenEntity = 
						mApplication.mDatabaseHelper.select(R.string.select_attenphotodetail, 
								new String[]{photoid, String.valueOf(2)});
    				
					if(tempAttenEntity.size() > 0) {
    					dataDetailResponse.setBabyname(tempAttenEntity.get(0).getBabyname());
						dataDetailResponse.setBlessnum(tempAttenEntity.get(0).getBlessnum());
						dataDetailResponse.setCreatedate(tempAttenEntity.get(0).getCreatedate());
						dataDetailResponse.setDesc(tempAttenEntity.get(0).getDesc());
						dataDetailResponse.setDiffdate(tempAttenEntity.get(0).getDiffdate());
						dataDetailResponse.setDiffdate2(tempAttenEntity.get(0).getDiffdate2());
						dataDetailResponse.setLikenum(tempAttenEntity.get(0).getLikenum());
						dataDetailResponse.setPhotoid(tempAttenEntity.get(0).getPhoto_id());
						dataDetailResponse.setPhotoheight(tempAttenEntity.get(0).getSize_height());
						dataDetailResponse.setPhotowidth(tempAttenEntity.get(0).getSize_width());
						dataDetailResponse.setPhotourl(tempAttenEntity.get(0).getPhoto_name());
						dataDetailResponse.setShootdatefull(tempAttenEntity.get(0).getShootdatefull());
						dataDetailResponse.setShootplace(tempAttenEntity.get(0).getShootplace());
						dataDetailResponse.setSmallphotourl(tempAttenEntity.get(0).getSmall_photo_name());
						dataDetailResponse.setUserid(tempAttenEntity.get(0).getOwner_userid());
						dataDetailResponse.setUsername(tempAttenEntity.get(0).getOwner_username());
						dataDetailResponse.setViewnum(tempAttenEntity.get(0).getViewnum());
					}
    			} else {
    				List<PhotoInfoEntity> tempPhotoEntity = 
						mApplication.mDatabaseHelper.select(R.string.select_myphotodetail, new String[]{photoid});
    				
					if(tempPhotoEntity.size() > 0) {
						dataDetailResponse.setBabyname(tempPhotoEntity.get(0).getBabyname());
						dataDetailResponse.setBlessnum(tempPhotoEntity.get(0).getBlessnum());
						dataDetailResponse.setCreatedate(tempPhotoEntity.get(0).getCreatedate());
						dataDetailResponse.setDesc(tempPhotoEntity.get(0).getDesc());
						dataDetailResponse.setDiffdate2(tempPhotoEntity.get(0).getDiffdate2());
						dataDetailResponse.setLikenum(tempPhotoEntity.get(0).getLikenum());
						dataDetailResponse.setPhotoid(tempPhotoEntity.get(0).getPhoto_id());
						dataDetailResponse.setPhotoheight(tempPhotoEntity.get(0).getSize_height());
						dataDetailResponse.setPhotowidth(tempPhotoEntity.get(0).getSize_width());
						dataDetailResponse.setPhotourl(tempPhotoEntity.get(0).getPhoto_name());
						dataDetailResponse.setShootdatefull(tempPhotoEntity.get(0).getShootdatefull());
						dataDetailResponse.setShootplace(tempPhotoEntity.get(0).getShootplace());
						dataDetailResponse.setSmallphotourl(tempPhotoEntity.get(0).getSmall_photo_name());
						dataDetailResponse.setUserid(tempPhotoEntity.get(0).getUserid());
						dataDetailResponse.setUsername(tempPhotoEntity.get(0).getUsername());
						dataDetailResponse.setViewnum(tempPhotoEntity.get(0).getViewnum());
						dataDetailResponse.setAvatar(tempPhotoEntity.get(0).getUserphotourl());
					}
    			}
    		}

    		// Cached page query with offset (blessPageoffset - 1) × 16 and limit 16, e.g. page 3
    		// reads rows 32 to 47. The query runs in both modes, but its result is used only
    		// offline.
    		List<BlessInfoEntity> myBlessEntityList = 
    						mApplication.mDatabaseHelper.select(R.string.select_photobless_list,
    						new String[]{photoid, 
    											String.valueOf((blessPageoffset-1)*blessHitperpage),
    											String.valueOf(blessHitperpage)});
    		if((netMobile == NetworkInfo.State.CONNECTED || netMobile == NetworkInfo.State.CONNECTING) ||
                    (netWifi == NetworkInfo.State.CONNECTED || netWifi == NetworkInfo.State.CONNECTING)) {
    			// A chain of requests, each run only if the previous one returned code 1: view
    			// count, follow check, like check, then the blessing page. A failure at any step
    			// skips the rest, and tempData stays the empty object made above.
    			if(dataDetailResponse != null) {
    				GetViewPhotoRequestData viewPhotoRequest = new GetViewPhotoRequestData();
    				viewPhotoRequest.setPhotoid(dataDetailResponse.getPhotoid());
    				viewPhotoRequest.setUserid(mUserId);
    				GetViewPhotoResponseData viewPhotoResponse = jsonAccessor.access(viewPhotoRequest);
    				if(viewPhotoResponse!=null&&viewPhotoResponse.getCode() == 1) {
    					viewNum = viewPhotoResponse.getViewnum();
    					IsAttentionUserRequestData isAttentionRequest = new IsAttentionUserRequestData();
    					isAttentionRequest.setUserid(mUserId);
    					// Only the owner's id is asked about, and the returned attentUids string
    					// is searched for that id with contains.
    					isAttentionRequest.setAttentUids(dataDetailResponse.getUserid());
    					
    					IsAttentionUserResponseData isAttentionResponse = jsonAccessor.access(isAttentionRequest);
    					if(isAttentionResponse != null && isAttentionResponse.getCode() == 1) {
    						if(!"".equals(isAttentionResponse.getAttentUids())&&isAttentionResponse.getAttentUids()!=null) {
	    						if(isAttentionResponse.getAttentUids().contains(dataDetailResponse.getUserid())) {
	    							isAttentedFlg = true;
		    					} else {
		    						isAttentedFlg = false;
		    					}
	    					} else {
	    						isAttentedFlg = false;
	    					}
    						IsLikeRequestData isLikeRequest = new IsLikeRequestData();
    						isLikeRequest.setPhotoid(dataDetailResponse.getPhotoid());
    						isLikeRequest.setUserid(mUserId);
    						
    						IsLikeResponseData isLikeReponse = jsonAccessor.access(isLikeRequest);
    						if(isLikeReponse != null && isLikeReponse.getCode() == 1) {
    							// An islike value of 1 means the current user has liked this
    							// photo.
    							if(isLikeReponse.getIslike() == 1) {
    								likeFlg = true;
    							} else {
    								likeFlg = false;
    							}
    							
    							GetBlessListByPhotoRequestData blessRequst = new GetBlessListByPhotoRequestData();
    							// The blessing list is requested with the photo owner's id as
    							// userid and the current page number.
    							blessRequst.setUserid(dataDetailResponse.getUserid());
    							blessRequst.setPhotoid(dataDetailResponse.getPhotoid());
    							blessRequst.setPageoffset(blessPageoffset);
    							blessRequst.setHitperpage(blessHitperpage);
    							tempData = jsonAccessor.access(blessRequst);
    							// A non-empty page is upserted into the cache; tempData itself is
    							// returned and appended by onPostExecute.
    							if(tempData != null && tempData.getBlessresult().size()>0) {
    								for(int i = 0; i < tempData.getBlessresult().size(); i++) {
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
    									int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singlebless_count,new String[]{tempBlessEntity.getBlessid()});
    									
    									if(exsistFlg == 0) {
    										mApplication.mDatabaseHelper.insert(tempBlessEntity);
    									} else {
    										mApplication.mDatabaseHelper.update(tempBlessEntity);
    									}
    								}
    							}
    						}
    					}
    				}
	      		}
    			
    		} else {//无网络
    			// Offline, cached rows are turned back into response items in their stored order.
    			if(myBlessEntityList.size()>0) {
	    			for(int i = 0; i < myBlessEntityList.size(); i++) {
	    				try {
	    					// inner class: it is made through the enclosing response object
							BlessresultResponseData tempBlessResponse = 
								tempData.new BlessresultResponseData();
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
	    				// The total is the cached blessing count for this photo; it drives the
	    				// paging check in onPostExecute.
	    				tempData.setTotal(mApplication.mDatabaseHelper.selectCount(R.string.select_totalbless_count,new String[]{photoid}));
	    			}
	    		}
    			// Offline, the header's view count comes from the cached detail.
    			viewNum = dataDetailResponse.getViewnum();
    		}
			// Online, this is the server's page, or null when the blessing request returned null.
			return tempData;
		}

		@Override
		protected void onPostExecute(GetBlessListByPhotoResponseData result) {
			super.onPostExecute(result);
			// A failed blessing request (null) adds none and ends paging.
			if(result == null) {
				result = new GetBlessListByPhotoResponseData();
			}
			// The header is refreshed on every page load, after the background flags have been
			// set.
			setPageViews(dataDetailResponse);
			// Appends the new page and tells the list that the footer refresh is finished.
			groupData.addAll(result.getBlessresult());
			mAdapter.notifyDataSetChanged();
			blessListView.onRefreshFooterComplete();
			
			// The next page is computed from the response's page number. With 16 per page and a
			// total of 40: page 1 gives 16 < 40, so page 2 comes next; page 2 gives 32 < 40, so
			// page 3; page 3 gives 48 ≥ 40, so the footer is disabled.
			blessPageoffset = result.getPageoffset();
			blessTotalNum = result.getTotal();
			if(blessPageoffset * blessHitperpage < blessTotalNum && result.getCode() == 1) {
				blessPageoffset++;
			} else {
				blessListView.setRefreshFooterEnable(false);
			}
		}
	}
	
	/**
	 * Loads the replies of one blessing, from the server when online and from the cache when
	 * offline, and stores them in childData under the clicked group's position.
	 */
	private class GetBlessRepliesDatasTask extends AsyncTask<Integer, Void, GetBlessRepliesByBlessidResponseData>{
		/**
		 * Kept from the argument so onPostExecute writes the replies under the group that was
		 * clicked.
		 */
		int index = -1;
		@Override
		protected GetBlessRepliesByBlessidResponseData doInBackground(
				Integer... params) {
			index = params[0];
			// Reads groupData from the background thread, at the position passed by the group
			// click.
			BlessresultResponseData blessResponse = groupData.get(params[0]);
			GetBlessRepliesByBlessidResponseData blessRepliesResponse = new GetBlessRepliesByBlessidResponseData(); 
			ConnectivityManager conMan = 
				(ConnectivityManager)BlessAndNoticePhotoDetailActivity.this.getSystemService(BlessAndNoticePhotoDetailActivity.CONNECTIVITY_SERVICE);
			final State netMobile = CommonUtil.getNetworkState(conMan, ConnectivityManager.TYPE_MOBILE);
    		final State netWifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
    		// Cached replies are read before the network test but used only in the offline branch.
    		List<BlessReplyInfoEntity> blessReplyEntityList = 
					mApplication.mDatabaseHelper.select(R.string.select_blessreply_list,
							new String[]{blessResponse.getBlessid()});
    		if((netMobile == NetworkInfo.State.CONNECTED || netMobile == NetworkInfo.State.CONNECTING) ||
                    (netWifi == NetworkInfo.State.CONNECTED || netWifi == NetworkInfo.State.CONNECTING)) {
				GetBlessRepliesByBlessidRequestData blessRepliesRequest = new GetBlessRepliesByBlessidRequestData();
				blessRepliesRequest.setBlessid(blessResponse.getBlessid());
				blessRepliesRequest.setPhotoid(blessResponse.getPhotoid());
				blessRepliesRequest.setUserid(mUserId);
				// Uses the activity's shared accessor with the form that returns the response
				// directly.
				blessRepliesResponse = jsonAccessor.access(blessRepliesRequest);
				if(blessRepliesResponse != null) {
					for(int i = 0; i < blessRepliesResponse.getBlessresult().size(); i++) {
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
						
						// Each upsert sits in its own try so one failing row does not stop the
						// rest from being cached.
						try {
							int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleblessreply_count,
									new String[]{blessResponse.getBlessid(),blessReplyEntity.getReplyid()});
							if(exsistFlg == 0) {
								mApplication.mDatabaseHelper.insert(blessReplyEntity);
							} else {
								mApplication.mDatabaseHelper.update(blessReplyEntity);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
    		} else {//无网络
    			if(blessReplyEntityList.size()>0) {
	    			for(int i = 0; i < blessReplyEntityList.size(); i++) {
	    				try {
							// The reply item is an inner class, so it is made through
							// blessRepliesResponse as the enclosing instance.
							GetBlessRepliesByBlessidResponseData.BlessresultResponseData tempBlessRplyResponse = 
								blessRepliesResponse.new BlessresultResponseData();
							tempBlessRplyResponse.setBlessdate(blessReplyEntityList.get(i).getBlessdate());
							tempBlessRplyResponse.setBlessid(blessResponse.getBlessid());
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
			// Online, this is null when the request failed; onPostExecute then adds nothing and
			// the group shows no children.
			return blessRepliesResponse;
		}

		@Override
		protected void onPostExecute(GetBlessRepliesByBlessidResponseData result) {
			super.onPostExecute(result);
			if(result != null) {
				// The group click has already cleared the map, so after this only this group has
				// children.
				childData.put(index, result.getBlessresult());
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Tag attached to every group and child row, read by the long-press handler. For group rows id
	 * is "null" and childPosition is -1; for child rows id is the reply id and blessid is the
	 * parent blessing's id.
	 */
	private class TagValues{
		String blessid;
		String id;
		String userid;
		int groupPosition;
		int childPosition;
	}
	
	/**
	 * Renders blessings as groups and replies as children. mGroupData and mChildData are the
	 * activity's own list and map, and several methods read groupData and childData directly,
	 * which are the same objects.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {

		LayoutInflater mInflater;
		List<BlessresultResponseData> mGroupData = new ArrayList<BlessresultResponseData>();
		HashMap<Integer,List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> mChildData = new HashMap<Integer,List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>>();
		Context mContext;
		public MyExpandableListAdapter(Context context,List<BlessresultResponseData> groupData,HashMap<Integer,List<GetBlessRepliesByBlessidResponseData.BlessresultResponseData>> childData) {
			mContext = context;
			mGroupData = groupData;
			mChildData = childData;
			mInflater = LayoutInflater.from(context); 
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Reads the group's reply list from the map without a null check, so it is only valid
			// for groups that have an entry.
			return childData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are plain positions, matching hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// A fresh TagValues on each bind, so a recycled row never keeps the positions of the
			// row it showed before.
			final TagValues childTagValue = new TagValues();
			final ChildViewHolder childViewHolder;
			if (convertView == null) {
				childViewHolder = new ChildViewHolder();  
				convertView = mInflater.inflate(R.layout.photodetail_childitem_layout, null);
				childViewHolder.childBlessUserPhotoBtn = (ImageButton)convertView.findViewById(R.id.childBlessUserPhoto);
				childViewHolder.childBlessUserNameView = (Button)convertView.findViewById(R.id.childBlessUserName);
				childViewHolder.childBlessToUserNameView = (Button)convertView.findViewById(R.id.childBlessToUserName);
				childViewHolder.childBlessAddTimeVIew = (TextView)convertView.findViewById(R.id.childBlessAddTime);
				childViewHolder.childBlessContentView = (TextView)convertView.findViewById(R.id.childBlessContent);
				childViewHolder.childBlessReplyBtn = (ImageButton)convertView.findViewById(R.id.childBlessReplyBless);
				// The holder is stored under the flipped-layout key and TagValues under the
				// child-item key, so both tags coexist on one row view.
				convertView.setTag(R.layout.photodetail_flipped_layout, childViewHolder);
            }else{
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
			// Built on each bind so the captured group and child positions match the row as it is
			// now drawn.
			OnClickListener listener = new OnClickListener() {
	 			 @Override
	 			 public void onClick(View v) {
	 				 // Replying to a reply: the replied-to user is that reply's author and the
	 				 // blessing is the parent group's.
	 				 if(v==childViewHolder.childBlessReplyBtn) {
	 					paramDatas.paramFlg = paramDatas.REPLYBLESS;
	 					paramDatas.paramPhotoid = mChildData.get(groupPosition).get(childPosition).getPhotoid();
	 					paramDatas.paramBlessid = mGroupData.get(groupPosition).getBlessid();
	 					paramDatas.paramReplyuid = mChildData.get(groupPosition).get(childPosition).getUserid();
	 					paramDatas.groupPosition = groupPosition;
		 				blessSendBtn.setTag(paramDatas);
		 				blessInputZone.setVisibility(View.VISIBLE);
		 				blessInputEdit.requestFocus();
		 				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	 				 }
	 				 // The author's name opens MyActivity for the current user, otherwise
	 				 // OthersActivity for that author.
	 				 if(v==childViewHolder.childBlessUserNameView) {
	 					Intent intent = new Intent();
	 					if(mUserId.equals(mChildData.get(groupPosition).get(childPosition).getUserid())) {
							intent.setClass(BlessAndNoticePhotoDetailActivity.this, MyActivity.class);
							switchActivity(intent,0);
						} else {
							intent.setClass(BlessAndNoticePhotoDetailActivity.this, OthersActivity.class);
							intent.putExtra(Constant.OTHERS_USERID, mChildData.get(groupPosition).get(childPosition).getUserid());
							intent.putExtra(Constant.OTHERS_USERNAME, mChildData.get(groupPosition).get(childPosition).getUsername());
							startActivity(intent);
						}
	 				 }
	 				 // The replied-to name opens a profile through replyuid and replyusername.
	 				 if(v==childViewHolder.childBlessToUserNameView) {
	 					Intent intent = new Intent();
	 					if(mUserId.equals(mChildData.get(groupPosition).get(childPosition).getReplyuid())) {
							intent.setClass(BlessAndNoticePhotoDetailActivity.this, MyActivity.class);
							switchActivity(intent,0);
						} else {
							intent.setClass(BlessAndNoticePhotoDetailActivity.this, OthersActivity.class);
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
			// Groups with no entry in the map report 0 children, so they expand empty.
			return mChildData.get(groupPosition)==null?0:mChildData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			final TagValues groupTagValues = new TagValues();
			final GroupViewHolder groupViewHolder;
			if (convertView == null) { 
				groupViewHolder = new GroupViewHolder(); 
				convertView = mInflater.inflate(R.layout.photodetail_groupitem_layout, null); 
				groupViewHolder.groupBlessUserPhotoBtn = (ImageButton)convertView.findViewById(R.id.groupBlessUserPhoto);
				groupViewHolder.groupBlessUserNameView = (TextView)convertView.findViewById(R.id.groupBlessUserName);
				groupViewHolder.groupBlessAddTimeVIew = (TextView)convertView.findViewById(R.id.groupBlessAddTime);
				groupViewHolder.groupBlessReplyNumView = (TextView)convertView.findViewById(R.id.groupBlessReplyNum);
				groupViewHolder.groupBlessContentView = (TextView)convertView.findViewById(R.id.groupBlessContent);
				groupViewHolder.groupBlessReplyBtn = (ImageButton)convertView.findViewById(R.id.groupBlessReplyBless);
				convertView.setTag(R.layout.photodetail_flipped_layout, groupViewHolder); 
            } else{
            	groupViewHolder = (GroupViewHolder) convertView.getTag(R.layout.photodetail_flipped_layout);
            } 
			groupViewHolder.groupBlessUserNameView.setText(groupData.get(groupPosition).getUsername());
			groupViewHolder.groupBlessAddTimeVIew.setText(groupData.get(groupPosition).getDifftime());
			groupViewHolder.groupBlessContentView.setText(groupData.get(groupPosition).getBlessdesc());
			// A reply count above zero shows e.g. "[3]回复"; zero hides the label.
			if(groupData.get(groupPosition).getReplyblessnum()>0) {
				groupViewHolder.groupBlessReplyNumView.setVisibility(View.VISIBLE);
				groupViewHolder.groupBlessReplyNumView.setText("["+groupData.get(groupPosition).getReplyblessnum()+"]回复");
			} else {
				groupViewHolder.groupBlessReplyNumView.setVisibility(View.GONE);
			}
			groupTagValues.blessid = groupData.get(groupPosition).getBlessid();
			// The literal "null" together with childPosition -1 is what the long-press handler
			// tests to take the blessing-delete branch.
			groupTagValues.id = "null";
			groupTagValues.userid = groupData.get(groupPosition).getUserid();
			groupTagValues.groupPosition = groupPosition;
			groupTagValues.childPosition = -1;
			convertView.setTag(R.layout.photodetail_childitem_layout, groupTagValues);
			// A new loading task fetches and rounds the author's avatar on each bind of the row.
			final PictureLoadingTask myTask = new PictureLoadingTask(mContext);
    		final GetPictureParameterData picParam = new GetPictureParameterData();
			picParam.setImgUrl(groupData.get(groupPosition).getAvatar());
			picParam.setView(groupViewHolder.groupBlessUserPhotoBtn);
			picParam.setToRound(true);
			myTask.execute(picParam);
			OnClickListener listener = new OnClickListener() {
	 			 @Override
	 			 public void onClick(View v) {
	 				 if(v==groupViewHolder.groupBlessUserPhotoBtn) {
	 					 Intent intent=new Intent();
						 if(mUserId.equals(groupData.get(groupPosition).getUserid())) {
							 intent.setClass(BlessAndNoticePhotoDetailActivity.this, MyActivity.class);
							 switchActivity(intent);
						 } else {
							 intent.setClass(BlessAndNoticePhotoDetailActivity.this, OthersActivity.class);
							 intent.putExtra(Constant.OTHERS_USERID, groupData.get(groupPosition).getUserid());
							 intent.putExtra(Constant.OTHERS_USERNAME, groupData.get(groupPosition).getUsername());
							 startActivity(intent);
						 }
	 				 }
	 				 // Replying to a blessing: the replied-to user is the blessing's author.
	 				 if(v==groupViewHolder.groupBlessReplyBtn) {
	 					paramDatas.paramFlg = paramDatas.REPLYBLESS;
		 				paramDatas.paramPhotoid = groupData.get(groupPosition).getPhotoid();
		 				paramDatas.paramBlessid = groupData.get(groupPosition).getBlessid();
		 				paramDatas.paramReplyuid = groupData.get(groupPosition).getUserid();
		 				paramDatas.groupPosition = groupPosition;
		 				blessSendBtn.setTag(paramDatas);
		 				blessInputZone.setVisibility(View.VISIBLE);
		 				blessInputEdit.requestFocus();
		 				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	 				 }
	 			 }
            };
            groupViewHolder.groupBlessUserPhotoBtn.setOnClickListener(listener);
            groupViewHolder.groupBlessReplyBtn.setOnClickListener(listener);
            return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Views of a child row, kept on the recycled row view so each bind skips the findViewById
		 * calls.
		 */
		class ChildViewHolder{ 
			ImageButton childBlessUserPhotoBtn;
			Button childBlessUserNameView;
			Button childBlessToUserNameView;
			TextView childBlessAddTimeVIew;
			TextView childBlessContentView;
			ImageButton childBlessReplyBtn;
	    }
		
		/**
		 * Views of a group row, kept the same way as the child holder.
		 */
		class GroupViewHolder{ 
			ImageButton groupBlessUserPhotoBtn;
			TextView groupBlessUserNameView;
			TextView groupBlessAddTimeVIew;
			TextView groupBlessReplyNumView;
			TextView groupBlessContentView;
	        ImageButton groupBlessReplyBtn;
	    }
	}
	
	/**
	 * Carries the pending send action: paramFlg holds BLESS or REPLYBLESS and is compared with
	 * equals. The remaining fields give the target photo, blessing, replied-to user and group;
	 * groupPosition is read only by the reply path.
	 */
	public class ParamDatas{
		String BLESS = "blessRequest";
		String REPLYBLESS = "replyBlessRequest";
		/**
		 * Read from the activity's mUserId when this object is created, as the activity field
		 * initializer runs.
		 */
		String paramUserid = mUserId;
		String paramPhotoid = null;
		String paramBlessid = null;
		String paramReplyuid = null;
		String paramFlg = null;
		int groupPosition;
	}
	
	public class TaskValues{
		int mApiType;
		boolean setPhotoIndexFlg;
		boolean mLoadListFlg;
	}
}
