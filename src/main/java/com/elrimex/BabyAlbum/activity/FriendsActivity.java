/*
 * Shows two lists for the user in mUserId, the users they follow and their fans, in one MyListView
 * whose adapter is swapped when the title switcher changes tab. Each adapter holds the very list
 * objects the activity fills, so loading only clears or appends to those lists and then calls
 * notifyDataSetChanged. A load fetches a whole list in one request; for fans, a second request
 * then marks which fans the user follows back, in fansIsAttention, kept index-aligned with
 * fansListResult. Rows let the user follow or unfollow and open a profile, and the footer offers
 * invitations by contacts, after a phone-binding check, or through another invite page.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetAttentionListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetAttentionListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetFansListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetFansListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.GetUserMobileBindRequestData;
import com.elrimex.BabyAlbum.communication.data.GetUserMobileBindResponseData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.IsAttentionUserResponseData;
import com.elrimex.BabyAlbum.view.MyListView;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends BaseActivity {

	private FansAdapter myAdapterFans; // 粉丝列表的adapter
	private AttentionAdapter myAdapterAtten; // 已关注列表的adapter
	private MyListView friendsListView; // 加载用户列表
	private LinearLayout friendsListViewFooter; // 用户列表的footerview
	private RelativeLayout inviteFromContact; // 手机"邀请"
	private RelativeLayout inviteFromQQ; // "邀请Q友"

	private MyOnClickListener onClickListener;

	/**
	 * Last reply of each list request, written by MoreTask.doInBackground and read in its
	 * onPostExecute; AsyncTask makes the background write visible on the UI thread.
	 */
	private GetAttentionListResponseData getAttentionListResponseData;
	private GetFansListResponseData getFansListResponseData;

	/**
	 * Shared with AttentionAdapter by reference: the adapter's own field points to this same
	 * object, so clearing or filling it here changes what the list shows after
	 * notifyDataSetChanged.
	 */
	private List<GetAttentionListResponseData.AttentionListResultResponseData> attentionListResult = new ArrayList<GetAttentionListResponseData.AttentionListResultResponseData>();
	/**
	 * Shared with FansAdapter the same way, as is fansIsAttention below; the two must stay the
	 * same length and order for the fan rows to show the right button.
	 */
	private List<GetFansListResponseData.FansListResultResponseData> fansListResult = new ArrayList<GetFansListResponseData.FansListResultResponseData>();
	// 是否关注
	private List<Boolean> fansIsAttention = new ArrayList<Boolean>();

	/**
	 * One accessor serves the list, follow-check and follow or unfollow requests; the
	 * phone-binding check builds its own.
	 */
	private JSONAccessor myJSONAccessor = new JSONAccessor(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friends_layout, TitleStyle.Switcher);

		mTitleLeftButton.setVisibility(View.VISIBLE);
		mTitleLeftButton.setText(R.string.my);
		mTitleLeftSwitcher.setText(R.string.attention);
		mTitleRightSwitcher.setText(R.string.fans);
		switchTitleButton();

		setBackgroundColor(Color.WHITE);

		findViews();
		initOnClickListener();
		setOnClickListener();

		// Both adapters are created once and reused; a tab switch only changes which one the list
		// view holds.
		myAdapterAtten = new AttentionAdapter(this, attentionListResult);
		myAdapterFans = new FansAdapter(this, fansListResult, fansIsAttention);

		// Enabled so the first load can run; MoreTask turns it off after one load, because a load
		// already brings the whole list.
		friendsListView.setRefreshFooterEnable(true);

		// Added as not selectable (third argument false) and before setAdapter, which older
		// Android versions require; it stays under whichever tab's rows are shown.
		friendsListView.addFooterView(friendsListViewFooter, null, false);
		friendsListView.setAdapter(myAdapterAtten);

		// Each footer refresh starts one MoreTask for the tab showing at that moment.
		friendsListView.setOnRefreshFooterListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new MoreTask().execute();
			}
		});
	}

	private void findViews() {
		friendsListView = (MyListView) findViewById(R.id.friends_listview);
		// Inflated with no parent, so the invite rows are looked up inside the footer view rather
		// than the activity layout.
		friendsListViewFooter = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.friends_listview_footer, null);
		inviteFromContact = (RelativeLayout) friendsListViewFooter
				.findViewById(R.id.friends_invite_from_contact_layout);
		inviteFromQQ = (RelativeLayout) friendsListViewFooter
				.findViewById(R.id.friends_invite_from_qq_layout);
	}

	private void initOnClickListener() {
		// One listener serves the back button, both tab buttons and both invite rows, dispatching
		// on the view id.
		onClickListener = new MyOnClickListener() {
			@Override
			public void doOnClick(View v) {
				switch (v.getId()) {
				case R.id.title_left_btn:
					finish();
					break;
				case R.id.title_left_switcher:
					// mSwitchFlag is false on the attention tab and true on the fans tab. Every
					// list is cleared before the adapter is swapped, so the new adapter never
					// shows rows from the other tab. firstLoad then starts a fresh MoreTask
					// through the refresh footer, or a MoreTask still running does when it ends.
					if (mSwitchFlag) {
						mSwitchFlag = false;
						switchTitleButton();
						friendsListView.setRefreshFooterEnable(true);
						attentionListResult.clear();
						fansListResult.clear();
						fansIsAttention.clear();
						friendsListView.setAdapter(myAdapterAtten);
						myAdapterAtten.notifyDataSetChanged();
						friendsListView.firstLoad();
					}
					break;
				case R.id.title_right_switcher:
					// Clicking the tab already showing does nothing, so the open list is not
					// cleared and reloaded.
					if (!mSwitchFlag) {
						mSwitchFlag = true;
						switchTitleButton();
						friendsListView.setRefreshFooterEnable(true);
						fansListResult.clear();
						attentionListResult.clear();
						fansIsAttention.clear();
						friendsListView.setAdapter(myAdapterFans);
						myAdapterFans.notifyDataSetChanged();
						friendsListView.firstLoad();
					}
					break;
				case R.id.friends_invite_from_contact_layout:
					// 验证用户是否绑定了手机号
					// 如果已经绑定了，则打开邀请好友页面（通讯录）
					// 如果没有绑定，则跳转到绑定页面
					new isBuinding().execute();
					break;
				case R.id.friends_invite_from_qq_layout:
					// 跳转到邀请好友页面
					Intent intent = new Intent(FriendsActivity.this,
							InviteFrom19Activity.class);
					startActivity(intent);
					break;
				}
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a fan row opens OthersActivity for a result, so RESULT_OK here refreshes the fan
		// flags from the server; requestCode is not checked. The flags are cleared first because
		// createFansIsAttention only appends.
		switch (resultCode) {
		case RESULT_OK:
			fansIsAttention.clear();
			createFansIsAttention();
			myAdapterFans.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the follow flags for the fans list: one Boolean per fan, in the same order as
	 * fansListResult, because FansAdapter reads fansIsAttention.get(position) for every row. It
	 * only appends, so callers clear the list first. Fans with ids "12", "34", "56" are sent as
	 * "12,34,56"; an empty list sends "". The request runs in the background; the flags are added
	 * and the fans list redrawn when it answers.
	 */
	private void createFansIsAttention(){
		// 查询用户列表里的用户：当前用户是否关注
		StringBuilder userIds = new StringBuilder();
		// The first id is written bare and every later one with a leading comma, so there is no
		// comma at either end.
		if (fansListResult.size() > 0) {
			userIds.append(fansListResult.get(0).getUserid());
		}
		for (int i = 1; i < fansListResult.size(); i++) {
			userIds.append("," + fansListResult.get(i).getUserid());
		}
		IsAttentionUserRequestData isAttentionUserRequestData = new IsAttentionUserRequestData();
		isAttentionUserRequestData.setUserid(mUserId);
		isAttentionUserRequestData.setAttentUids(userIds.toString());
		myJSONAccessor.access(isAttentionUserRequestData, (IsAttentionUserResponseData isAttentionUserResponseData) -> {

		// If the reply or its id string is null, every fan counts as not followed, so the flags
		// still match the fans list one for one.
		String[] userids = new String[0];
		if (isAttentionUserResponseData != null
				&& isAttentionUserResponseData.getAttentUids() != null) {
			userids = isAttentionUserResponseData.getAttentUids()
					.split(",");
		}
			// Each fan, in list order, gets exactly one flag whether or not its id is in the
			// reply.
			for (int j = 0; j < fansListResult.size(); j++) {
				if (checkUserId(fansListResult.get(j).getUserid(), userids)) {
					fansIsAttention.add(true);
				} else {
					fansIsAttention.add(false);
				}
			}
		myAdapterFans.notifyDataSetChanged();
		});
	}

	/**
	 * Linear search of the reply's ids: returns true at the first exactly equal string and false
	 * for an empty array. Ids are compared as whole strings, so " 34" does not match "34".
	 */
	private boolean checkUserId(String userId, String[] userids) {
		boolean result = false;
		for (int i = 0; i < userids.length; i++) {
			if (userId.equals(userids[i])) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void setOnClickListener() {
		mTitleLeftButton.setOnClickListener(onClickListener);
		inviteFromContact.setOnClickListener(onClickListener);
		inviteFromQQ.setOnClickListener(onClickListener);
		mTitleLeftSwitcher.setOnClickListener(onClickListener);
		mTitleRightSwitcher.setOnClickListener(onClickListener);

		// Row clicks open the other user's page, passing that user's id and name as extras.
		friendsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						intent.setClass(FriendsActivity.this,
								OthersActivity.class);
						// position indexes the list of the tab that is showing. The footer was added
						// as not selectable, so clicks on it do not reach this listener.
						if (mSwitchFlag) {
							intent.putExtra("othersuserid", fansListResult.get(
									position).getUserid());
							intent.putExtra("othersusername", fansListResult
									.get(position).getUsername());
							// Only fan rows are opened for a result, which brings the flag refresh
							// in onActivityResult; followed-user rows use startActivity and get
							// nothing back.
							startActivityForResult(intent, 0);
						} else {
							intent.putExtra("othersuserid",
									attentionListResult.get(position).getUserid());
							intent.putExtra("othersusername",
									attentionListResult.get(position).getUsername());
							startActivity(intent);
						}
					}
				});
	}

	// 更多从服务器端获取用户
	class MoreTask extends AsyncTask<Void, Void, Boolean> {
		// The tab this task loads; a tab switch while it runs leaves its result unused.
		private final boolean fansTab = mSwitchFlag;

		/**
		 * Page 1 with 10000 per page asks for the whole list in one request. True means only that
		 * a reply came back, whatever it holds.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean loaded;
			if (fansTab) {
				GetFansListRequestData fansListRequestData = new GetFansListRequestData();
				fansListRequestData.setUserid(mUserId);
				fansListRequestData.setPageoffset(1);
				fansListRequestData.setHitperpage(10000);
				getFansListResponseData = myJSONAccessor
						.access(fansListRequestData);
				loaded = getFansListResponseData != null;
			} else {
				GetAttentionListRequestData attentionListRequestData = new GetAttentionListRequestData();
				attentionListRequestData.setUserid(mUserId);
				attentionListRequestData.setPageoffset(1);
				attentionListRequestData.setHitperpage(10000);
				getAttentionListResponseData = myJSONAccessor
						.access(attentionListRequestData);
				loaded = getAttentionListResponseData != null;
			}
			return loaded;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (fansTab != mSwitchFlag) {
				// The tab was switched while this list loaded, when firstLoad could not start
				// another: the tab showing now loads its list.
				friendsListView.onRefreshFooterComplete();
				friendsListView.firstLoad();
				return;
			}
			// Runs on the UI thread, on the tab that started it. The footer is always completed
			// and disabled, even on failure. Only a tab switch turns it back on.
			if (mSwitchFlag) {
				if (result) {
					// Appended, not replaced: creation or the tab switch leaves the list empty
					// before a load, so after it the list holds exactly the reply.
					fansListResult.addAll(getFansListResponseData
							.getSearchresult());
					// The flags come in the background; until then a fan row shows as not followed.
					createFansIsAttention();
					myAdapterFans.notifyDataSetChanged();
				}
				friendsListView.onRefreshFooterComplete();
				friendsListView.setRefreshFooterEnable(false);
			} else {
				if (result) {
					attentionListResult
							.addAll(getAttentionListResponseData
									.getSearchresult());
					myAdapterAtten.notifyDataSetChanged();
				}
				friendsListView.onRefreshFooterComplete();
				friendsListView.setRefreshFooterEnable(false);
			}
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the first load through the list view once the window is attached, after onCreate
		// has set the footer listener and the attention adapter, so the screen opens on the
		// followed-users tab.
		friendsListView.firstLoad();
	}

	/**
	 * Draws each followed user with an unfollow button, reading the activity's attentionListResult
	 * through its own field.
	 */
	class AttentionAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater myInflater;
		private List<GetAttentionListResponseData.AttentionListResultResponseData> attentionListResult = new ArrayList<GetAttentionListResponseData.AttentionListResultResponseData>();

		public AttentionAdapter(
				Context c,
				List<GetAttentionListResponseData.AttentionListResultResponseData> attentionListResult) {
			this.context = c;
			this.attentionListResult = attentionListResult;
			myInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return attentionListResult.size();
		}

		@Override
		public Object getItem(int position) {
			return attentionListResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they shift when an entry is removed.
			return position;
		}

		private class viewHolderAtten {
			private ImageView userPhoto, babyGender;
			private ImageView add;
			private TextView uesrname, babyname, attenText;
			private LinearLayout btn_layout;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolderAtten viewHolder;
			// Rows are inflated once and recycled; the holder kept in the tag saves the
			// findViewById calls on reuse.
			if (convertView == null) {

				convertView = myInflater.inflate(R.layout.friends_listview_item,
						null);

				viewHolder = new viewHolderAtten();

				viewHolder.userPhoto = (ImageView) convertView
						.findViewById(R.id.friends_item_pic);
				viewHolder.babyGender = (ImageView) convertView
						.findViewById(R.id.friends_item_baby_gender);
				viewHolder.add = (ImageView) convertView
						.findViewById(R.id.friends_item_img_add);
				viewHolder.uesrname = (TextView) convertView
						.findViewById(R.id.friends_item_username);
				viewHolder.babyname = (TextView) convertView
						.findViewById(R.id.friends_item_baby_name);
				viewHolder.attenText = (TextView) convertView
						.findViewById(R.id.friends_item_atten_text);
				viewHolder.btn_layout = (LinearLayout) convertView
						.findViewById(R.id.friends_item_atten_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (viewHolderAtten) convertView.getTag();
			}

			// 性别选择
			viewHolder.babyGender.setBackgroundDrawable(null);
			// The old icon is cleared first so a recycled row does not keep it; a gender other
			// than "male" or "female" shows no icon.
			if ("male".equals(attentionListResult.get(position).getGender())) {
				viewHolder.babyGender.setBackgroundResource(R.drawable.boy);
			} else if (("female").equals(attentionListResult.get(position)
					.getGender())) {
				viewHolder.babyGender.setBackgroundResource(R.drawable.girl);
			}

			viewHolder.uesrname.setText(attentionListResult.get(position)
					.getUsername());
			viewHolder.babyname.setText(attentionListResult.get(position)
					.getBabyname());

			// Every row here is a followed user, so the add icon is always hidden and the label
			// always offers to cancel.
			viewHolder.add.setVisibility(View.GONE);
			viewHolder.attenText.setText(getString(R.string.atten_cancel));
			viewHolder.attenText.setTextColor(Color.parseColor("#999999"));

			viewHolder.userPhoto.setTag(position);

			GetPictureParameterData pictureParameterData = new GetPictureParameterData();
			pictureParameterData.setImgUrl(attentionListResult.get(position)
					.getAvatar());
			pictureParameterData.setView(viewHolder.userPhoto);
			pictureParameterData.setPosition(position);
			pictureParameterData.setToRound(true);
			// A new loading task starts on each getView call, recycled rows included, with this
			// row's position both in the image tag and in the parameters.
			PictureLoadingTask loadPicTask = new PictureLoadingTask(context);
			loadPicTask.execute(pictureParameterData);

			final int positionTmp = position;
			// The entry itself is captured, not only its index, so the reply removes this user
			// even if rows before it were removed while the request ran.
			final GetAttentionListResponseData.AttentionListResultResponseData attentionTmp = attentionListResult.get(position);

			viewHolder.btn_layout.setOnClickListener(new MyOnClickListener() {
				@Override
				public void doOnClick(View v) {

					new AlertDialog.Builder(context)
							.setTitle(R.string.app_name)
							.setMessage(getResources().getText(R.string.dialog_atten_cancel))
							.setPositiveButton(R.string.dialog_confirm,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
											addAttentionRequest
													.setUserid(mUserId);
											addAttentionRequest
													.setAttentUid(attentionListResult
															.get(positionTmp)
															.getUserid());
											// -1：取消关注
											addAttentionRequest
													.setOperate(-1);
											// Any non-null reply counts as success; the row is
											// removed locally and the list is not fetched again.
											myJSONAccessor.access(addAttentionRequest, true, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {
											if (addAttentionResponse != null) {
												attentionListResult.remove(attentionTmp);
												myAdapterAtten.notifyDataSetChanged();
											}
											});
										}
									})
							.setNegativeButton(R.string.dialog_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {}
									}).show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Draws each fan with a follow or unfollow button chosen from fansIsAttention at the same
	 * position.
	 */
	class FansAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater myInflater;
		private List<Boolean> fansIsAttention = new ArrayList<Boolean>();
		private List<GetFansListResponseData.FansListResultResponseData> fansListResult = new ArrayList<GetFansListResponseData.FansListResultResponseData>();

		public FansAdapter(
				Context c,
				List<GetFansListResponseData.FansListResultResponseData> fansListResult,
				List<Boolean> fansIsAttention) {
			this.context = c;
			this.fansListResult = fansListResult;
			this.fansIsAttention = fansIsAttention;
			myInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return fansListResult.size();
		}

		@Override
		public Object getItem(int position) {
			return fansListResult.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class viewHolderAttenFans {
			private ImageView userPhoto, babyGender;
			private ImageView add;
			private TextView uesrname, babyname, attenText;
			private LinearLayout btn_layout;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolderAttenFans viewHolder;
			if (convertView == null) {

				convertView = myInflater.inflate(R.layout.friends_listview_item,
						null);

				viewHolder = new viewHolderAttenFans();
				viewHolder.userPhoto = (ImageView) convertView
						.findViewById(R.id.friends_item_pic);
				viewHolder.babyGender = (ImageView) convertView
						.findViewById(R.id.friends_item_baby_gender);
				viewHolder.add = (ImageView) convertView
						.findViewById(R.id.friends_item_img_add);
				viewHolder.uesrname = (TextView) convertView
						.findViewById(R.id.friends_item_username);
				viewHolder.babyname = (TextView) convertView
						.findViewById(R.id.friends_item_baby_name);
				viewHolder.attenText = (TextView) convertView
						.findViewById(R.id.friends_item_atten_text);
				viewHolder.btn_layout = (LinearLayout) convertView
						.findViewById(R.id.friends_item_atten_layout);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (viewHolderAttenFans) convertView.getTag();
			}

			// 性别选择
			viewHolder.babyGender.setBackgroundDrawable(null);
			if ("male".equals(fansListResult.get(position).getGender())) {
				viewHolder.babyGender.setBackgroundResource(R.drawable.boy);
			} else if (("female").equals(fansListResult.get(position)
					.getGender())) {
				viewHolder.babyGender.setBackgroundResource(R.drawable.girl);
			}

			viewHolder.uesrname.setText(fansListResult.get(position)
					.getUsername());
			viewHolder.babyname
					.setText(fansListResult.get(position).getBabyname());

			// 判断当前用户是否关注该粉丝 (a row drawn before its flag has come counts as not followed)
			if (position < fansIsAttention.size() && fansIsAttention.get(position)) {
				viewHolder.add.setVisibility(View.GONE);
				viewHolder.attenText.setText(getString(R.string.atten_cancel));
				viewHolder.attenText.setTextColor(Color.parseColor("#999999"));
			} else {
				viewHolder.add.setVisibility(View.VISIBLE);
				viewHolder.attenText.setText(getString(R.string.attention));
				viewHolder.attenText.setTextColor(Color.parseColor("#333333"));
			}

			viewHolder.userPhoto.setTag(position);

			GetPictureParameterData pictureParameterData = new GetPictureParameterData();
			pictureParameterData.setImgUrl(fansListResult.get(position)
					.getAvatar());
			pictureParameterData.setView(viewHolder.userPhoto);
			pictureParameterData.setPosition(position);
			pictureParameterData.setToRound(true);
			PictureLoadingTask loadPicTask = new PictureLoadingTask(context);
			loadPicTask.execute(pictureParameterData);
			final int positionTmp = position;
			// A fan no longer listed when the answer comes (the tab was switched) keeps the flag
			// that the reload brings.
			final GetFansListResponseData.FansListResultResponseData fanTmp = fansListResult.get(position);
			// The holder is captured so the click reads the button state the row shows when
			// tapped, which getView set from the flag.
			final viewHolderAttenFans viewHolderAttenTmp = viewHolder;
			viewHolder.btn_layout.setOnClickListener(new MyOnClickListener() {
				@Override
				public void doOnClick(View v) {
					// A hidden add icon means the fan is followed, so unfollowing asks for
					// confirmation first; following, in the else branch, is sent at once without a
					// dialog.
					if (View.GONE == viewHolderAttenTmp.add.getVisibility()) {
						new AlertDialog.Builder(context)
								.setTitle(R.string.app_name)
								.setMessage(getResources().getText(R.string.dialog_atten_cancel))
								.setPositiveButton(R.string.dialog_confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
												addAttentionRequest
														.setUserid(mUserId);
												addAttentionRequest
														.setAttentUid(fansListResult
																.get(positionTmp)
																.getUserid());
												// -1：取消关注
												addAttentionRequest
														.setOperate(-1);
												myJSONAccessor.access(addAttentionRequest, true, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {
												if (addAttentionResponse != null && fansListResult.contains(fanTmp)) {
													// The flag is flipped rather than read from the
													// reply: after an unfollow true becomes false, and
													// getView then shows the follow button.
													fansIsAttention
															.set(positionTmp,
																	!fansIsAttention
																			.get(positionTmp));
													myAdapterFans
															.notifyDataSetChanged();
												}
												});
											}
										})
								.setNegativeButton(R.string.dialog_cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
					} else {
						AddOrCancelAttentionUserRequestData addAttentionRequest = new AddOrCancelAttentionUserRequestData();
						addAttentionRequest.setUserid(mUserId);
						addAttentionRequest.setAttentUid(fansListResult.get(
								positionTmp).getUserid());
						// 1：添加关注
						addAttentionRequest
								.setOperate(1);
						myJSONAccessor.access(addAttentionRequest, true, (AddOrCancelAttentionUserResponseData addAttentionResponse) -> {
						if (addAttentionResponse != null && fansListResult.contains(fanTmp)) {
							// Same flip for a follow: false becomes true, and the redraw hides the
							// add icon.
							fansIsAttention.set(positionTmp, !fansIsAttention
									.get(positionTmp));
							myAdapterFans.notifyDataSetChanged();
						}
						});
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Checks whether the user has a bound phone number while a dialog blocks the screen, then
	 * opens either the contact invite page or the binding page.
	 */
	class isBuinding extends AsyncTask<Void,Void,Boolean> {
		private ProgressDialog mProgressDialog;
		
		private GetUserMobileBindRequestData getUserMobileBindRequestData;
		
		private GetUserMobileBindResponseData getUserMobileBindResponseData;
		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user waits until onPostExecute dismisses it, on success or
			// failure.
			mProgressDialog = new ProgressDialog(FriendsActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(FriendsActivity.this
					.getText(R.string.uploading_wait));
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			
			// Built on the UI thread before doInBackground reads it.
			getUserMobileBindRequestData = new  GetUserMobileBindRequestData();
			getUserMobileBindRequestData.setUserid(mUserId);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Uses its own accessor and the two-argument call, which returns the reply straight to
			// this background thread.
			JSONAccessor accessor = new JSONAccessor(FriendsActivity.this);
			getUserMobileBindResponseData = accessor
					.access(getUserMobileBindRequestData, false);
			return getUserMobileBindResponseData != null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			
			// On a null reply only the dialog closes; nothing is shown and no page opens.
			if (!result) {
				return;
			}
			
			Intent moveto = new Intent();
			int status = getUserMobileBindResponseData.getStatus();
			// 2：已绑定手机号
			if(status==2) {
				moveto.setClass(FriendsActivity.this, InviteFromContactActivity.class);
			}
			else {
				// Any status other than 2 goes to the binding page, with the mobile number from
				// the reply and the raw status as extras.
				moveto.setClass(FriendsActivity.this,
					BindingIndexActivity.class);
				moveto.putExtra("phonenumber", getUserMobileBindResponseData.getMobile());
				moveto.putExtra("status", status);
			}
			startActivity(moveto);
		}
	}
}
