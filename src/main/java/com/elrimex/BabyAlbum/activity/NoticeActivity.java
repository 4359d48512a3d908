/*
 * Shows the current user's notices as a pull-to-refresh list with four row types, paged 20 at a
 * time. RefreshTask fetches a page from the server when a network is up, stores it with each
 * sender's follow state in the local NoticeInfo table, and then reads that page back from the
 * table. Its onPostExecute appends the page to two parallel lists, searchResponseData and
 * fansIsAttention, which the adapter holds by reference. Pull-down reloads page 1 and clears both
 * lists. Pull-up loads pageoffset, which checkPageOffset advances while the server total exceeds
 * the rows shown. Row taps, long presses and follow buttons call the server through JSONAccessor
 * and update the row and lists when a response arrives.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetDeleteInformationRequestData;
import com.elrimex.BabyAlbum.communication.data.GetDeleteInformationResponseData;
import com.elrimex.BabyAlbum.communication.data.GetInformationListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetInformationListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.UpdateInformationNewFlagRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateInformationNewFlagResponseData;
import com.elrimex.BabyAlbum.database.entity.NoticeInfoEntity;
import com.elrimex.BabyAlbum.database.entity.PhotoInfoEntity;
import com.elrimex.BabyAlbum.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity {

	private MyListView mListView;
	private NoticeAdapeter noticeAdapeter;
	/**
	 * Holds the page that RefreshTask built last: its rows, count, page number and total.
	 * doInBackground writes it, then onPostExecute and checkPageOffset read it. It also serves as
	 * the outer instance for creating new SearchresultResponseData rows.
	 */
	private GetInformationListResponseData infoResponseData = new GetInformationListResponseData();
	/**
	 * Rows on screen, in display order. The adapter keeps this same list object, so appending here
	 * and calling notifyDataSetChanged is enough to show new rows.
	 */
	private List<GetInformationListResponseData.SearchresultResponseData> searchResponseData = new ArrayList<GetInformationListResponseData.SearchresultResponseData>();
	/**
	 * Shared by the refresh task, the delete dialog and the follow buttons. setNotNew creates its
	 * own accessor instead.
	 */
	private JSONAccessor jsonAccessor = new JSONAccessor(this);
	/**
	 * Follow flag per row, aligned by index with searchResponseData: entry i says whether the
	 * current user follows the sender of row i. getView reads it by position, so both lists must
	 * grow and clear together.
	 */
	private List<Boolean> fansIsAttention = new ArrayList<Boolean>();
	private ImageView remind_hint;
	
	/**
	 * Row type values as returned by getType on a notice. getItemViewType passes them straight
	 * through, and getView switches on them to choose the layout.
	 */
	private final static int NOTICE_INVENT = 1;
	private final static int NOTICE_FANS = 2;
	private final static int NOTICE_LIKE = 3;
	private final static int NOTICE_BABYSHOW = 4;
	// 属性类型
	private final static int TOTAL_TYPE_COUNT = 4;
	// First page 
	private int pageoffset = 1;
	/**
	 * Fixed captions for rows of type 1, 2, 3 and 4, in that order; type 3 shows its caption after
	 * the sender's name.
	 */
	private final static String MESSAGE_ONE = "开始记录宝宝成长";
	private final static String MESSAGE_TWO = "成为你的粉丝";
	private final static String MESSAGE_THREE = "喜欢你的宝宝";
	private final static String MESSAGE_FOUR = "恭喜你的宝宝上宝宝秀啦！";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.notice_layout, TitleStyle.Switcher);

		// 更改标题
		mTitleLeftSwitcher.setText(getString(R.string.msg_bless));
		mTitleRightSwitcher.setText(getString(R.string.msg_remind));
		// The left title button's click handler acts only while mSwitchFlag is true, so setting it
		// here makes that button open BlessActivity.
		mSwitchFlag = true;
		switchTitleButton();
		setBackgroundColor(Color.WHITE);

		// Must run before any mListView or remind_hint use below, since both fields are still null
		// until then.
		findviewbyid();

		// The adapter gets the activity's own two lists, not copies, so changes RefreshTask makes
		// to them show after notifyDataSetChanged.
		noticeAdapeter = new NoticeAdapeter(this, searchResponseData, fansIsAttention);
		mListView.setOnRefreshHeaderListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down restarts at page 1. The footer is re-enabled because checkPageOffset
				// turns it off once the last page has been shown.
				pageoffset = 1;
				mListView.setRefreshFooterEnable(true);
				// true marks a header refresh, so onPostExecute clears the rows before adding page
				// 1.
				new RefreshTask(true).execute(1);
			}
		});

		mListView.setOnRefreshFooterListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Loads the page held in pageoffset. pageoffset only moves forward in
				// checkPageOffset, after a page has been appended.
				new RefreshTask(false).execute(pageoffset);

			}
		});

		mListView.setRefreshHeaderEnable(true);// set header be dragable
		mListView.setRefreshFooterEnable(true);// set footer be dragable
		mListView.setAdapter(noticeAdapeter);
		
		mTitleLeftSwitcher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSwitchFlag) {
					Intent intent = new Intent(NoticeActivity.this,
							BlessActivity.class);
					switchActivity(intent);
				} 
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is one higher than the index in searchResponseData, so the
				// clicked notice is entry position - 1.
				if (searchResponseData.get(position - 1).getIsnew()==1) {
					// The local new flag is cleared only when the server call returns a response.
					// The request carries only the user id, not this notice's id. A refresh that
					// replaced the list meanwhile leaves the new list as it is.
					final GetInformationListResponseData.SearchresultResponseData noticeTmp = searchResponseData.get(position - 1);
					setNotNew((UpdateInformationNewFlagResponseData responseData) -> {
					if (responseData != null && searchResponseData.contains(noticeTmp)) {
						List<NoticeInfoEntity> list_notice = new ArrayList<NoticeInfoEntity>();
						// The flag is also cleared in the table, so a later read of this page from
						// the table, for example while offline, does not show the row as new
						// again.
						list_notice = (List<NoticeInfoEntity>) mApplication.mDatabaseHelper.select(
								R.string.select_from_noticeinfo,
								new String[] { searchResponseData.get(position - 1).getId() });
						if (list_notice.size() > 0) {
							list_notice.get(0).setIsNew(0);
							mApplication.mDatabaseHelper.update(list_notice
									.get(0));
						}
						searchResponseData.get(position - 1).setIsnew(0);
						// Redraws the row without its new marker.
						noticeAdapeter.notifyDataSetChanged();
					}
					});
				}
			}
		});
		// 长按列表可以删除
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Confirming sends a delete request for the pressed notice. The row is not removed
				// locally; a response instead triggers mListView.firstLoad().
				new AlertDialog.Builder(NoticeActivity.this)
				.setMessage(R.string.del_bless_content)
				.setTitle(R.string.del_bless_title)
				.setPositiveButton(R.string.del_bless_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							GetDeleteInformationRequestData delNoticeData = new GetDeleteInformationRequestData();
							delNoticeData.setUserid(mUserId);
							// The notice id is read when the user confirms, not when the long
							// press happens, again at position - 1.
							delNoticeData.setId(searchResponseData.get(position - 1).getId());
							jsonAccessor.access(delNoticeData, (GetDeleteInformationResponseData delResponseData) -> {
							if (delResponseData != null) {
								// Only a non-null response triggers the reload. On failure the row
								// stays on screen and nothing is reported.
								mListView.firstLoad();
							}
							});
						}
					})
				.setNegativeButton(R.string.del_bless_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).show();
				return false;
			}
			
		});
	}
	
	/**
	 * Asks the server to clear the new flag for the current user. Hands the callback the response
	 * object; null is treated as failure.
	 */
	private void setNotNew(JSONAccessor.Callback<UpdateInformationNewFlagResponseData> callback){
		UpdateInformationNewFlagRequestData requestData = new UpdateInformationNewFlagRequestData();
		requestData.setUserid(mUserId);
		JSONAccessor jsonAccessor = new JSONAccessor(this);
		jsonAccessor.access(requestData, callback);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first load starts here, after onCreate has set up the listeners and the adapter.
		mListView.firstLoad();
	}

	// 获取布局
	private void findviewbyid() {
		mListView = (MyListView) findViewById(R.id.list_notice);
		remind_hint = (ImageView) findViewById(R.id.remind_hint);
	}

	/**
	 * Linear search with equals, returning true at the first match and false for an empty array.
	 * userId must not be null, or equals throws.
	 */
	private boolean checkUserId(String userId, String[] userids) {
		for (int i = 0; i < userids.length; i++) {
			if (userId.equals(userids[i])) {
				return true;
			}
		}
		return false;
	}
	
	// 若当前页的最后一条数据不是最后一条数据，则页数++
		private void checkPageOffset() {
			// Rows shown so far are (page - 1) * 20 + count. For example, total 45 with page 2
			// holding 20 rows gives 40 < 45, so pageoffset moves to 3. Page 3 with 5 rows then
			// gives 45, which is not greater than 45, so the footer is disabled.
			if (infoResponseData.getTotal() > (infoResponseData.getPageoffset() - 1) * 20
					+ infoResponseData.getCount()) {
				pageoffset++;
			}else{
				mListView.setRefreshFooterEnable(false);
			}
		}
	// 提醒列表适配器
	private class NoticeAdapeter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflator;
		/**
		 * Both initial lists are replaced in the constructor by the activity's lists; afterwards
		 * the adapter only reads and sets entries in them.
		 */
		private List<GetInformationListResponseData.SearchresultResponseData> searchResponseData = new ArrayList<GetInformationListResponseData.SearchresultResponseData>();
		private List<Boolean> fansIsAttention = new ArrayList<Boolean>();

		public NoticeAdapeter(
				Context context,
				List<GetInformationListResponseData.SearchresultResponseData> searchResponseData,
				List<Boolean> fansIsAttention) {
			super();
			this.context = context;
			this.searchResponseData = searchResponseData;
			this.fansIsAttention = fansIsAttention;
			mInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return searchResponseData.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResponseData.get(position);
		}

		@Override
		public int getViewTypeCount() {
			// 类型值从1开始，需多留一个
			return TOTAL_TYPE_COUNT + 1;
		}

		@Override
		public int getItemViewType(int position) {
			GetInformationListResponseData.SearchresultResponseData notice = (GetInformationListResponseData.SearchresultResponseData) getItem(position);
			// ListView requires view types from 0 to getViewTypeCount() - 1. Types 1 to 4 fit
			// inside the count of 5, and type 0 is simply unused.
			return notice.getType();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A final copy of the position for the click listeners. They read the entry at click
			// time, not the row's current contents. A follow answered after a refresh replaced
			// the list leaves the new list as it is.
			final int mPosition = position;
			// Held for the contains checks in the follow callbacks below.
			final GetInformationListResponseData.SearchresultResponseData noticeTmp = searchResponseData.get(position);
			int viewType = getItemViewType(position);
			// ListView only hands back a convertView of the same view type. Types 1 and 2
			// therefore always get a notice_item with a NoticeHolder tag, and types 3 and 4 get a
			// notice_item2 with a BelowHoler tag, so the tag casts hold.
			switch (viewType) {
			case NOTICE_INVENT:
				final NoticeHolder holder;
				// A new row looks up its child views once and stores them as the tag; a recycled
				// row reuses that tag.
				if (convertView == null) {
					holder = new NoticeHolder();
					convertView = mInflator.inflate(R.layout.notice_item, null);
					holder.avater = (ImageView) convertView
							.findViewById(R.id.avater);
					holder.baby_sex = (ImageView) convertView
							.findViewById(R.id.baby_sex);
					holder.mother_name = (TextView) convertView
							.findViewById(R.id.mother_name);
					holder.mother_msg = (TextView) convertView
							.findViewById(R.id.mother_msg);
					holder.baby_name = (TextView) convertView
							.findViewById(R.id.baby_name);
					holder.notice_time = (TextView) convertView
							.findViewById(R.id.notice_time);
					holder.notice_from = (TextView) convertView
							.findViewById(R.id.notice_from);
					holder.img_new = (ImageView) convertView
							.findViewById(R.id.img_new);
					holder.linearlayout = (LinearLayout) convertView
							.findViewById(R.id.relative_addgz);
					holder.img_atten = (ImageView) convertView
							.findViewById(R.id.img_atten);
					holder.add_gzwords = (TextView) convertView
							.findViewById(R.id.add_gz);
					convertView.setTag(holder);
				} else {
					holder = (NoticeHolder) convertView.getTag();
				}

				holder.mother_name.setText(searchResponseData.get(position)
						.getUsername());
				holder.baby_name.setText(searchResponseData.get(position)
						.getBabyname());
				holder.notice_time.setText(searchResponseData.get(position)
						.getDate());
				// 母亲标识符
				holder.mother_msg.setText(MESSAGE_ONE);
				holder.mother_msg.setTextColor(Color.BLACK);
				// getSource must be a number string, or Integer.valueOf throws. Values other than
				// 1 and 2 set no text.
				int form_ms = Integer.valueOf(searchResponseData.get(position)
						.getSource());
				if (form_ms == 1) {
					holder.notice_from.setText("19楼好友");
				} else if (form_ms == 2) {
					holder.notice_from.setText("通讯录");
				}
				// 宝宝图标
				if ("male".equals(searchResponseData.get(position).getBabygender())) {
					holder.baby_sex.setBackgroundResource(R.drawable.boy);
				} else {
					holder.baby_sex.setBackgroundResource(R.drawable.girl);
				}
				// 新消息标识符
				int isnew = searchResponseData.get(position).getIsnew();
				// 0 hides the new marker; any other value shows it.
				if (isnew == 0) {
					holder.img_new.setVisibility(View.GONE);
				} else {
					holder.img_new.setVisibility(View.VISIBLE);
				}
				// 点击头像可进入他人界面
				holder.avater.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String userID = String
								.valueOf(searchResponseData
										.get(mPosition).getUserid());
						// Compares the ids as strings. The user's own avatar opens MyActivity, and
						// anyone else's opens OthersActivity with that user's id and name.
						if (mUserId.equals(userID)) {
							Intent intent = new Intent(
									NoticeActivity.this,
									MyActivity.class);
							switchActivity(intent, 0);
						} else {
							Intent intent = new Intent(
									NoticeActivity.this,
									OthersActivity.class);
							intent.putExtra(
									"othersuserid",
									searchResponseData.get(
											mPosition).getUserid());
							intent.putExtra(
									"othersusername",
									searchResponseData.get(
											mPosition).getUsername());
							startActivity(intent);
						}
					}
				});

				// Loads the sender's avatar, cropped round, into the avatar view in the
				// background.
				GetPictureParameterData imgurl_pic = new GetPictureParameterData();
				imgurl_pic.setImgUrl(searchResponseData.get(position)
						.getUserphotourl());
				imgurl_pic.setView(holder.avater);
				imgurl_pic.setToRound(true);
				PictureLoadingTask inviteAvatarTask = new PictureLoadingTask(
						context);
				inviteAvatarTask.execute(imgurl_pic);

				// 根据设定“关注”或“取消关注”
				if (fansIsAttention.get(position)) {
					holder.img_atten.setVisibility(View.GONE);
					holder.add_gzwords.setText(getString(R.string.cancel_atten));
					holder.add_gzwords.setTextColor(Color.parseColor("#999999"));
				} else {
					holder.img_atten.setVisibility(View.VISIBLE);
					holder.add_gzwords.setText(getString(R.string.ok_atten));
					holder.add_gzwords
							.setTextColor(Color.parseColor("#333333"));
				}
				GetPictureParameterData imgurl_pic1 = new GetPictureParameterData();
				imgurl_pic1.setImgUrl(searchResponseData.get(position)
						.getUserphotourl());
				imgurl_pic1.setView(holder.avater);
				imgurl_pic1.setToRound(true);
				PictureLoadingTask inviteAvatarTask2 = new PictureLoadingTask(
						context);
				inviteAvatarTask2.execute(imgurl_pic1);

				// A final copy of the holder for the click listener and the server callbacks to
				// update.
				final NoticeHolder holdtemp = holder;
				holder.linearlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The follow state is read from the view rather than the list: a GONE
						// follow icon means the row's sender is already followed.
						if (View.GONE == holdtemp.img_atten.getVisibility()) {// 点取消关注
							new AlertDialog.Builder(context)
									.setTitle(R.string.app_name)
									.setMessage(
											getResources().getText(
													R.string.dialog_atten_cancel))
									.setPositiveButton(
											R.string.dialog_confirm,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
													addAttentionRequest
															.setUserid(mUserId);
													addAttentionRequest
															.setAttentUid(searchResponseData
																	.get(
																			mPosition)
																	.getUserid());
													// -1 asks the server to cancel the follow. The add
													// branch below sends 1.
													addAttentionRequest
															.setOperate(-1);
													jsonAccessor.access(addAttentionRequest, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {

													if (addAttentionResponse != null && searchResponseData.contains(noticeTmp)) {
														List<NoticeInfoEntity> list_notice = new ArrayList<NoticeInfoEntity>();
														// After a confirmed cancel, the cached row is marked
														// as not followed, so a later read from the table
														// keeps the state.
														list_notice = (List<NoticeInfoEntity>) mApplication.mDatabaseHelper.select(
																R.string.select_from_noticeinfo,
																new String[] { 
																		searchResponseData.get(mPosition).getId() });
														if (list_notice.size() > 0) {
															list_notice.get(0).setIsFollowed(0);
															mApplication.mDatabaseHelper.update(
																	list_notice.get(0));
														}
														// Keeps the list in step with the views, so a redraw
														// of this row shows the new state.
														fansIsAttention.set(mPosition, false);
														holdtemp.img_atten.setVisibility(View.VISIBLE);
														holdtemp.add_gzwords.setText(getString(R.string.attention));
														holdtemp.add_gzwords.setTextColor(Color.parseColor("#333333"));
													}
													});
												}
											})
									.setNegativeButton(
											R.string.dialog_cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
						} // 点添加关注
						else if (holdtemp.img_atten.getVisibility() == View.VISIBLE) {
							// Unlike the cancel branch, type 1 rows write the followed flag to the
							// table before the request goes out, and no dialog is shown. The row
							// and fansIsAttention change only when a response arrives.
							List<NoticeInfoEntity> list_notice = new ArrayList<NoticeInfoEntity>();
							list_notice = (List<NoticeInfoEntity>) mApplication.mDatabaseHelper.select(
									R.string.select_from_noticeinfo,
									new String[] { searchResponseData
											.get(mPosition).getId() });
							if (list_notice.size() > 0) {
								list_notice.get(0).setIsFollowed(1);
								mApplication.mDatabaseHelper.update(list_notice
										.get(0));
							}

							AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
							addAttentionRequest.setUserid(mUserId);
							addAttentionRequest
									.setAttentUid(searchResponseData.get(
											mPosition).getUserid());
							addAttentionRequest.setOperate(1);
							jsonAccessor.access(addAttentionRequest, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {

							// A null response, or a reply that arrives after the list no longer
							// holds this entry, leaves the row unchanged.
							if (addAttentionResponse != null && searchResponseData.contains(noticeTmp)) {
								fansIsAttention.set(mPosition, true);
								holdtemp.img_atten.setVisibility(View.GONE);
								holdtemp.add_gzwords.setText(getString(R.string.cancel_atten));
								holdtemp.add_gzwords.setTextColor(Color.parseColor("#333333"));
							}
							});
						}
					}
				});

				break;
			// Same layout and holder as type 1, with different gender handling and follow
			// handling.
			case NOTICE_FANS:
				final NoticeHolder holders;
				if (convertView == null) {
					holders = new NoticeHolder();
					convertView = mInflator.inflate(R.layout.notice_item, null);
					holders.avater = (ImageView) convertView
							.findViewById(R.id.avater);
					holders.baby_sex = (ImageView) convertView
							.findViewById(R.id.baby_sex);
					holders.mother_name = (TextView) convertView
							.findViewById(R.id.mother_name);
					holders.mother_msg = (TextView) convertView
							.findViewById(R.id.mother_msg);
					holders.baby_name = (TextView) convertView
							.findViewById(R.id.baby_name);
					holders.notice_time = (TextView) convertView
							.findViewById(R.id.notice_time);
					holders.notice_from = (TextView) convertView
							.findViewById(R.id.notice_from);
					holders.img_new = (ImageView) convertView
							.findViewById(R.id.img_new);
					holders.linearlayout = (LinearLayout) convertView
							.findViewById(R.id.relative_addgz);
					holders.img_atten = (ImageView) convertView
							.findViewById(R.id.img_atten);
					holders.add_gzwords = (TextView) convertView
							.findViewById(R.id.add_gz);
					convertView.setTag(holders);
				} else {
					holders = (NoticeHolder) convertView.getTag();
				}

				holders.mother_name.setText(searchResponseData.get(position)
						.getUsername());
				holders.baby_name.setText(searchResponseData.get(position)
						.getBabyname());
				holders.notice_time.setText(searchResponseData.get(position)
						.getDate());
				holders.mother_msg.setText(MESSAGE_TWO);
				holders.mother_msg.setTextColor(Color.BLACK);
				int form_ms2 = Integer.valueOf(searchResponseData.get(position)
						.getSource());
				if (form_ms2 == 1) {
					holders.notice_from.setText("19楼好友");
				} else if (form_ms2 == 2) {
					holders.notice_from.setText("通讯录");
				}
				String sexType = searchResponseData.get(position)
						.getBabygender();
				// Any other gender value leaves the icon the recycled row already had.
				if ("female".equals(sexType)) {
					holders.baby_sex.setBackgroundResource(R.drawable.girl);
				} else if ("male".equals(sexType)) {
					holders.baby_sex.setBackgroundResource(R.drawable.boy);
				}
				int isnew_fans = searchResponseData.get(position).getIsnew();
				if (isnew_fans == 0) {
					holders.img_new.setVisibility(View.GONE);
				} else {
					holders.img_new.setVisibility(View.VISIBLE);
				}
				holders.avater.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String userID = String
								.valueOf(searchResponseData
										.get(mPosition).getUserid());
						if (mUserId.equals(userID)) {
							Intent intent = new Intent(
									NoticeActivity.this,
									MyActivity.class);
							switchActivity(intent, 0);
						} else {
							Intent intent = new Intent(
									NoticeActivity.this,
									OthersActivity.class);
							intent.putExtra(
									"othersuserid",
									searchResponseData.get(
											mPosition).getUserid());
							intent.putExtra(
									"othersusername",
									searchResponseData.get(
											mPosition).getUsername());
							startActivity(intent);
						}
					}
				});

				// 根据设定“关注”或“取消关注”
				if (fansIsAttention.get(position)) {
					holders.img_atten.setVisibility(View.GONE);
					holders.add_gzwords.setText(getString(R.string.cancel_atten));
					holders.add_gzwords.setTextColor(Color.parseColor("#999999"));
				} else {
					holders.img_atten.setVisibility(View.VISIBLE);
					holders.add_gzwords.setText(getString(R.string.ok_atten));
					holders.add_gzwords
							.setTextColor(Color.parseColor("#333333"));
				}
				GetPictureParameterData imgurl_picfans = new GetPictureParameterData();
				imgurl_picfans.setImgUrl(searchResponseData.get(position)
						.getUserphotourl());
				imgurl_picfans.setView(holders.avater);
				imgurl_picfans.setToRound(true);
				PictureLoadingTask fanAvatarTask = new PictureLoadingTask(
						context);
				fanAvatarTask.execute(imgurl_picfans);

				// 点击‘添加关注’或‘取消关注’执行不同操作
				final NoticeHolder holdtemp2 = holders;
				// Same follow state check as type 1. Here both actions ask for confirmation, and
				// neither writes to the table.
				holders.linearlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Fan rows ask for confirmation both to cancel and to add, and they change
						// the row's state, not the cached row.
						if (View.GONE == holdtemp2.img_atten.getVisibility()) {// 点取消关注
							new AlertDialog.Builder(context)
									.setTitle(R.string.app_name)
									.setMessage(
											getResources().getText(
													R.string.dialog_atten_cancel))
									.setPositiveButton(
											R.string.dialog_confirm,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
													addAttentionRequest
															.setUserid(mUserId);
													addAttentionRequest
															.setAttentUid(searchResponseData
																	.get(
																			mPosition)
																	.getUserid());
													addAttentionRequest
															.setOperate(-1);
													jsonAccessor.access(addAttentionRequest, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {

													// On a confirmed cancel, the list entry and the
													// row's views switch back to the follow state.
													if (addAttentionResponse != null && searchResponseData.contains(noticeTmp)) {
														fansIsAttention.set(mPosition, false);
														holdtemp2.img_atten.setVisibility(View.VISIBLE);
														holdtemp2.add_gzwords.setText(getString(R.string.attention));
														holdtemp2.add_gzwords.setTextColor(Color.parseColor("#333333"));
													}
													});
												}
											})
									.setNegativeButton(
											R.string.dialog_cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
						} // 点添加关注
						else if (holdtemp2.img_atten.getVisibility() == View.VISIBLE) {
							new AlertDialog.Builder(context)
									.setTitle(R.string.app_name)
									.setMessage(
											getResources().getText(
													R.string.add_atten))

									.setPositiveButton(
											R.string.dialog_confirm,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
													addAttentionRequest
															.setUserid(mUserId);
													addAttentionRequest
															.setAttentUid(searchResponseData
																	.get(
																			mPosition)
																	.getUserid());
													addAttentionRequest
															.setOperate(1);
													jsonAccessor.access(addAttentionRequest, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {

													// After a successful add, the list entry and the
													// views show the cancel state. A later read from the
													// table still holds the follow flag stored when the
													// page was fetched.
													if (addAttentionResponse != null && searchResponseData.contains(noticeTmp)) {
														fansIsAttention.set(mPosition, true);
														holdtemp2.img_atten.setVisibility(View.GONE);
														holdtemp2.add_gzwords.setText(getString(R.string.cancel_atten));
														holdtemp2.add_gzwords.setTextColor(Color.parseColor("#333333"));
													}
													});
												}
											})
									.setNegativeButton(
											R.string.dialog_cancel,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();
						}
					}
				});
				break;
			case NOTICE_LIKE:
				// 底部提示窗
				BelowHoler belowHoler;
				// notice_item2 rows use the lighter BelowHoler holder.
				if (convertView == null) {
					belowHoler = new BelowHoler();
					convertView = mInflator
							.inflate(R.layout.notice_item2, null);
					belowHoler.baby_image = (ImageView) convertView
							.findViewById(R.id.occur_img);
					belowHoler.occur_msg = (TextView) convertView
							.findViewById(R.id.occur_msg);
					belowHoler.occur_time = (TextView) convertView
							.findViewById(R.id.occur_time);
					belowHoler.nextmsg = (TextView) convertView
							.findViewById(R.id.nextmsg);
					convertView.setTag(belowHoler);
				} else {
					belowHoler = (BelowHoler) convertView.getTag();
				}

				belowHoler.occur_msg.setText(searchResponseData.get(position)
						.getUsername());
				belowHoler.occur_time.setText(searchResponseData.get(position)
						.getDate());
				belowHoler.nextmsg.setText(MESSAGE_THREE);
				belowHoler.nextmsg.setTextColor(Color.BLACK);

				// 名字和图片设置监听
				belowHoler.occur_msg.setOnClickListener(new View.OnClickListener() {

					// Tapping the name always opens OthersActivity, even when the sender is the
					// current user.
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, OthersActivity.class);
						intent.putExtra("othersuserid", searchResponseData.get(
								mPosition).getUserid());
						intent.putExtra("othersusername", searchResponseData
								.get(mPosition).getUsername());
						startActivity(intent);
					}
				});
				belowHoler.baby_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String userID = String.valueOf(searchResponseData.get(
								mPosition).getUserid());
						// Tapping the photo opens MyActivity for the user's own notices. Otherwise
						// it opens the photo detail with fromFlg 2 plus the sender id and the
						// photo id.
						if (mUserId.equals(userID)) {
							Intent intent = new Intent(context,
									MyActivity.class);
							switchActivity(intent, 0);
						} else {
							Intent intent = new Intent(context,
									 BlessAndNoticePhotoDetailActivity.class);
							intent.putExtra("fromFlg", 2);
							intent.putExtra("userid", searchResponseData.get(
									mPosition).getUserid());
							intent.putExtra("photoid", searchResponseData.get(
									mPosition).getPhotoid());
							startActivity(intent);
						}
					}
				});

				GetPictureParameterData imgurl_belowpic = new GetPictureParameterData();
				// smallphotourl is filled in by RefreshTask from the local photo table and stays
				// unset when no stored photo matches the photo id.
				imgurl_belowpic.setImgUrl(searchResponseData.get(position)
						.getSmallphotourl());
				imgurl_belowpic.setView(belowHoler.baby_image);
				imgurl_belowpic.setToRound(true);
				PictureLoadingTask likePhotoTask = new PictureLoadingTask(
						context);
				likePhotoTask.execute(imgurl_belowpic);

				break;
			// belowHoler is the variable declared under case NOTICE_LIKE. Switch cases share one
			// scope in Java, and both branches below assign it before use.
			case NOTICE_BABYSHOW:
				// 底部提示窗
				if (convertView == null) {
					belowHoler = new BelowHoler();
					convertView = mInflator
							.inflate(R.layout.notice_item2, null);
					belowHoler.baby_image = (ImageView) convertView
							.findViewById(R.id.occur_img);
					belowHoler.occur_msg = (TextView) convertView
							.findViewById(R.id.occur_msg);
					belowHoler.occur_time = (TextView) convertView
							.findViewById(R.id.occur_time);
					belowHoler.nextmsg = (TextView) convertView
							.findViewById(R.id.nextmsg);
					convertView.setTag(belowHoler);
				} else {
					belowHoler = (BelowHoler) convertView.getTag();
				}

				// The whole message sits in occur_msg, so nextmsg is blanked.
				belowHoler.occur_msg.setText(MESSAGE_FOUR);
				belowHoler.occur_msg.setTextColor(Color.BLACK);
				belowHoler.occur_time.setText(searchResponseData.get(position)
						.getDate());
				belowHoler.nextmsg.setText("");
				// The photo opens the user's own page or the sender's page; it does not open the
				// photo detail as type 3 does.
				belowHoler.baby_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String userID = String.valueOf(searchResponseData.get(
								mPosition).getUserid());
						if (mUserId.equals(userID)) {
							Intent intent = new Intent(context,
									MyActivity.class);
							switchActivity(intent);
						} else {
							Intent intent = new Intent(context,
									OthersActivity.class);
							intent.putExtra("othersuserid", searchResponseData.get(
									mPosition).getUserid());
							intent.putExtra("othersusername", searchResponseData.get(
									mPosition).getUsername());
							startActivity(intent);
						}
					}
				});
				GetPictureParameterData imgurl_belowpic2 = new GetPictureParameterData();
				imgurl_belowpic2.setImgUrl(searchResponseData.get(position)
						.getSmallphotourl());
				imgurl_belowpic2.setView(belowHoler.baby_image);
				imgurl_belowpic2.setToRound(true);
				PictureLoadingTask babyShowPhotoTask = new PictureLoadingTask(
						context);
				babyShowPhotoTask.execute(imgurl_belowpic2);
				break;
			}
			// Each of the four cases assigns convertView, so a handled type always returns a
			// filled row.
			return convertView;
		}
	}

	/**
	 * Child views of a notice_item row, kept as the row's tag so recycled rows skip the view
	 * lookups.
	 */
	private class NoticeHolder {
		ImageView avater;
		ImageView baby_sex;
		TextView mother_name;
		TextView mother_msg;
		ImageView img_new;
		TextView baby_name;
		TextView notice_from;
		TextView notice_time;
		LinearLayout linearlayout;
		ImageView img_atten;
		TextView add_gzwords;
	}

	/**
	 * Child views of a notice_item2 row, used by type 3 and type 4 notices.
	 */
	private class BelowHoler {
		ImageView baby_image;
		TextView occur_msg;
		TextView occur_time;
		TextView nextmsg;
	}

	/**
	 * Takes a page number and returns 1 when onPostExecute should update the list, or 0 when it
	 * should show the empty-list hint. doInBackground does network and database work and fills
	 * infoResponseData; onPostExecute then changes the shared lists.
	 */
	private class RefreshTask extends AsyncTask<Integer, Void, Integer> {

		/**
		 * Server response for this page. It stays null when no network is up or the request fails,
		 * and the page then comes from the table alone.
		 */
		private GetInformationListResponseData infoResponseData_tmp;
		private NoticeInfoEntity noticeInfoEntity = null;
		/**
		 * This page's rows as read back from the table; the UI is always built from these, never
		 * directly from the server reply.
		 */
		private List<NoticeInfoEntity> list_notice = new ArrayList<NoticeInfoEntity>();
		/**
		 * true for a pull-down, which replaces the rows; false for a pull-up, which appends to
		 * them.
		 */
		private boolean headerOrFooter;
		// This page's follow flags, handed to the adapter's list with the page in onPostExecute.
		private List<Boolean> fansIsAttention_page = new ArrayList<Boolean>();
		/**
		 * Set for page 1 whichever end triggered the load, so onPostExecute clears the follow
		 * flags.
		 */
		private boolean firstPage;

		public RefreshTask(boolean headerOrFooter) {
			this.headerOrFooter = headerOrFooter;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			ConnectivityManager conManager = (ConnectivityManager) NoticeActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State mobileState = CommonUtil.getNetworkState(conManager, ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State wifiState = conManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			
			// Either mobile or Wi-Fi being connected, or still connecting, counts as online.
			// Otherwise the server step is skipped.
			if (mobileState.equals(NetworkInfo.State.CONNECTED)
					|| mobileState.equals(NetworkInfo.State.CONNECTING)
					|| wifiState.equals(NetworkInfo.State.CONNECTED)
					|| wifiState.equals(NetworkInfo.State.CONNECTING)) {
				
				GetInformationListRequestData infoRequestData = new GetInformationListRequestData();
				infoRequestData.setUserid(mUserId);
				// Page size 20 matches the offset in the table query below and the row count in
				// checkPageOffset.
				infoRequestData.setHitperpage(20);
				infoRequestData.setPageoffset(params[0]);	
				
				infoResponseData_tmp = jsonAccessor
						.access(infoRequestData);

				// 成功读取数据时
				if (infoResponseData_tmp != null) {
					// A fetched page 1 empties the table first, so the cache restarts from the
					// server's first page; later pages are added to it.
					if (params[0] == 1) {
						mApplication.mDatabaseHelper.deleteAll("NoticeInfo");
					}
					List<GetInformationListResponseData.SearchresultResponseData> noticeListTmp = infoResponseData_tmp.getSearchresult();								
					List<Boolean> fansIsAttention_tmp = new ArrayList<Boolean>();
					// Joins the page's sender ids with commas, for example "7,9,7" for three rows;
					// repeated senders stay repeated.
					StringBuilder userIds = new StringBuilder();
					// An empty page sends no follow query.
					if(infoResponseData_tmp.getSearchresult().size() != 0 ){
						userIds.append(infoResponseData_tmp.getSearchresult().get(0).getUserid());
						for (int i=1;i<infoResponseData_tmp.getSearchresult().size(); ++i){
							userIds.append(","+infoResponseData_tmp.getSearchresult().get(i).getUserid());
						}
						// 判断用户是否关注
						IsAttentionUserRequestData isAttentionUserRequestData = new IsAttentionUserRequestData();
						isAttentionUserRequestData.setUserid(mUserId);
						isAttentionUserRequestData.setAttentUids(userIds.toString());
						IsAttentionUserResponseData isAttentionUserResponseData = jsonAccessor
								.access(isAttentionUserRequestData);
						// If the follow query fails or returns no ids, fansIsAttention_tmp stays
						// empty, and every row is stored as not followed.
						if (isAttentionUserResponseData != null) {
							if (isAttentionUserResponseData.getAttentUids() != null) {
								String[] userids = isAttentionUserResponseData
										.getAttentUids().split(",");
								if(userids!=null){
									for (int i=0; i<infoResponseData_tmp.getSearchresult().size(); ++i){
										// One flag per row, in row order, so index j below matches
										// notice j.
										if (checkUserId(infoResponseData_tmp.getSearchresult().get(i).getUserid(),userids)) {
											fansIsAttention_tmp.add(true);
										} else {
											fansIsAttention_tmp.add(false);
										}
									}
								}
							}
						}
					}
					// 存数据命令
					for (int j = 0; j < noticeListTmp.size(); j++) {
						noticeInfoEntity = new NoticeInfoEntity();
						noticeInfoEntity.setMessageId(noticeListTmp.get(j).getId());
						noticeInfoEntity.setBabyName(noticeListTmp.get(j).getBabyname());
						noticeInfoEntity.setBabySex(noticeListTmp.get(j).getBabygender());
						noticeInfoEntity.setFriendFrom(noticeListTmp.get(j).getSource());
						noticeInfoEntity.setIsNew(noticeListTmp.get(j).getIsnew());
						noticeInfoEntity.setMessageDate(noticeListTmp.get(j).getDate());
						noticeInfoEntity.setMessageType(noticeListTmp.get(j).getType());
						noticeInfoEntity.setPhotoId(noticeListTmp.get(j).getPhotoid());
						noticeInfoEntity.setUserAvatar(noticeListTmp.get(j).getUserphotourl());
						noticeInfoEntity.setUserid(noticeListTmp.get(j).getUserid());
						noticeInfoEntity.setUsername(noticeListTmp.get(j).getUsername());
						// Both avatar columns get userphotourl. The read-back takes getPhotoUrl as
						// the row's userphotourl.
						noticeInfoEntity.setPhotoUrl(noticeListTmp.get(j).getUserphotourl());
						// 关注信息获取失败时视为未关注
						if (j < fansIsAttention_tmp.size() && fansIsAttention_tmp.get(j)) {
							noticeInfoEntity.setIsFollowed(1);
						}else{
							noticeInfoEntity.setIsFollowed(0);
						}
						mApplication.mDatabaseHelper.insert(noticeInfoEntity);
					}
				}
			}
			
			// 下拉刷新
			if (params[0] == 1) {
				firstPage = true;
			}
			// Reads this page from the table with the arguments (page - 1) * 20 and 20; for page 3
			// these are "40" and "20". Offline, this shows previously stored pages.
			list_notice = (List<NoticeInfoEntity>) mApplication.mDatabaseHelper.select(R.string.select_notice_list,new String[]{String.valueOf((params[0]-1)*20),String.valueOf(20)});
			// With no rows, infoResponseData keeps the previous page's data.
			if (list_notice.size()>0){
				List<GetInformationListResponseData.SearchresultResponseData> searchResponseData_tmp = new ArrayList<GetInformationListResponseData.SearchresultResponseData>();
				for (int i = 0; i < list_notice.size(); i++) {
					// Inner-class rows need an outer instance, and infoResponseData provides it.
					GetInformationListResponseData.SearchresultResponseData noticeResultData = infoResponseData.new SearchresultResponseData();
					noticeResultData.setBabygender(list_notice.get(i).getBabySex());
					noticeResultData.setBabyname(list_notice.get(i).getBabyName());
					noticeResultData.setDate(list_notice.get(i).getMessageDate());
					noticeResultData.setId(list_notice.get(i).getMessageId());
					noticeResultData.setIsnew(list_notice.get(i).getIsNew());
					noticeResultData.setPhotoid(list_notice.get(i).getPhotoId());
					noticeResultData.setSource(list_notice.get(i).getFriendFrom());
					noticeResultData.setType(list_notice.get(i).getMessageType());
					noticeResultData.setUserid(list_notice.get(i).getUserid());
					noticeResultData.setUsername(list_notice.get(i).getUsername());
					noticeResultData.setUserphotourl(list_notice.get(i).getPhotoUrl());
					List<PhotoInfoEntity> photoEntityList = new ArrayList<PhotoInfoEntity>();
					// The small photo comes from the local photo table by photo id. With no match,
					// smallphotourl stays unset.
					photoEntityList = (List<PhotoInfoEntity>) mApplication.mDatabaseHelper.select(R.string.select_myphotodetail,new String[]{list_notice.get(i).getPhotoId()});
					if (photoEntityList.size() != 0) {
						noticeResultData.setSmallphotourl(photoEntityList.get(0).getSmall_photo_name());
					}
					searchResponseData_tmp.add(noticeResultData);
					// The follow flag comes from the stored IsFollowed value, so it matches what
					// was written above or what the row clicks changed.
					if (list_notice.get(i).getIsFollowed() == 1){
						fansIsAttention_page.add(true);
					}else{
						fansIsAttention_page.add(false);						
					}
				}
				// Written on the background thread; onPostExecute reads it after this method
				// returns.
				infoResponseData.setSearchresult(searchResponseData_tmp);
				infoResponseData.setCount(list_notice.size());
				infoResponseData.setPageoffset(params[0]);
				// Uses the server total when the page was fetched, otherwise a count from the
				// local table for this user.
				infoResponseData.setTotal(infoResponseData_tmp == null ? mApplication.mDatabaseHelper.selectCount(R.string.select_get_notice_num,new String[]{mUserId}):infoResponseData_tmp.getTotal());
			}
			// 1 when this page has rows, or for a pull-up while rows are already shown. For
			// example, an offline pull-up past the cached rows gives 1 with an empty page, and a
			// pull-down that finds nothing gives 0.
			return (!headerOrFooter && searchResponseData.size() > 0 || list_notice.size() > 0) ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result==1){
				if(headerOrFooter){
					// Only pull-downs replace the rows. Pull-ups keep the existing rows and append
					// to them.
					searchResponseData.clear();
				}else if (list_notice.isEmpty()){
					// A pull-up that finds no rows (offline past the cached rows) adds nothing, and
					// the same page is asked for next time.
					mListView.onRefreshFooterComplete();
					return;
				}
				// Page 1 resets the follow flags so their indexes start again at row 0.
				if (firstPage) {
					fansIsAttention.clear();
				}
				// Flags and rows are appended in the same order and count, keeping fansIsAttention
				// aligned with searchResponseData.
				fansIsAttention.addAll(fansIsAttention_page);
				searchResponseData.addAll(infoResponseData.getSearchresult());
				noticeAdapeter.notifyDataSetChanged();				
				// Must follow the append, because it reads the page just stored in
				// infoResponseData to decide whether another page exists.
				checkPageOffset();
				if(headerOrFooter){
					mListView.onRefreshHeaderComplete();
				}else{
					mListView.onRefreshFooterComplete();
				}				
			}else {
				// No rows to show: the list is hidden and the hint is shown, and tapping the hint
				// opens TakePhotosActivity.
				remind_hint.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				remind_hint.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NoticeActivity.this, TakePhotosActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}

}
