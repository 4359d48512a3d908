/*
 * Shows the current user's blessings as a paged, pull-to-refresh list and lets the user reply to,
 * delete or mark them read. RefreshTask asks the server for a page of 20 when a network is up and
 * stores that page in the MyBlessInfo table. It then reads the page back from that table whether
 * or not the server answered, so the list is filled from the local cache both online and offline.
 * Its onPostExecute replaces or extends mBlessList, which BlessAdapter shares by reference, and
 * checkPageOffset then advances pageoffset or turns the footer off. Item clicks, long clicks and
 * the reply bar send asynchronous JSONAccessor requests, and their callbacks update the cache and
 * the list in place or reload the list through firstLoad.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.GetBlessListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBlessListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetDeleteBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.GetDeleteBlessResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessResponseData;
import com.elrimex.BabyAlbum.communication.data.UpdateBlessNewFlagRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateBlessNewFlagResponseData;
import com.elrimex.BabyAlbum.database.entity.MyBlessInfoEntity;
import com.elrimex.BabyAlbum.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * mUserId, mApplication, mSwitchFlag and the two title switchers used below are inherited, not
 * declared in this class.
 */
public class BlessActivity extends BaseActivity {

	/**
	 * Row view type ids: REPLY_PIC rows use a layout with a photo thumbnail, and REPLY_CON rows
	 * use one with the original bless text. An item's type field is used directly as its view
	 * type, so it must be 0 or 1 to stay below TOTAL_TYPE_COUNT.
	 */
	private static final int REPLY_PIC = 0;
	private static final int REPLY_CON = 1;
	private static final int TOTAL_TYPE_COUNT = 2;

	private LinearLayout replyBlessZone;
	private EditText reBlessInputEdit;
	private Button reBlessSendBtn;
	private ImageView bless_hint;

	/**
	 * One list instance shared with BlessAdapter, which keeps this same reference. RefreshTask
	 * clears or appends to it, and notifyDataSetChanged then redraws the rows.
	 */
	private List<GetBlessListResponseData.BlessresultResponseData> mBlessList = new ArrayList<GetBlessListResponseData.BlessresultResponseData>();

	private BlessAdapter blessAdapter;
	private MyListView mListView;
	/**
	 * Page number the footer asks for next. It starts at 1, a header pull resets it to 1, and
	 * checkPageOffset raises it after a load that leaves more rows, so it goes from 1 to 2 after
	 * page 1 loads.
	 */
	private int pageoffset = 1;

	/**
	 * Holds the last page read from the local cache with its count, page number and total.
	 * RefreshTask writes it and checkPageOffset reads it. It is also the outer instance used to
	 * create BlessresultResponseData items.
	 */
	private GetBlessListResponseData blessResponseData = new GetBlessListResponseData();
	/**
	 * Built with this activity as its context when the activity is constructed. It serves the
	 * blocking list request in RefreshTask and the callback-style flag and delete requests.
	 */
	private JSONAccessor jsonAccessor = new JSONAccessor(this);

	/**
	 * Sets up the title tabs, binds the views, attaches the shared list to the adapter and wires
	 * the list and tab listeners. No data is loaded here; the first load is started from
	 * onAttachedToWindow.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 初始化布局 */
		super.setContentView(R.layout.bless_layout, TitleStyle.Switcher);
		mTitleLeftSwitcher.setText(R.string.msg_bless);
		mTitleRightSwitcher.setText(R.string.msg_remind);
		switchTitleButton();
		setBackgroundColor(Color.WHITE);
		/** findviewbyid **/
		findviewbyid();
		blessAdapter = new BlessAdapter(this, mBlessList);

		mListView.setOnRefreshHeaderListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull on the header always reloads page 1. That also clears the cached
				// MyBlessInfo rows once the server has answered.
				pageoffset = 1;
				// Turns the footer back on, because checkPageOffset may have disabled it when the
				// last page was reached.
				mListView.setRefreshFooterEnable(true);
				new RefreshTask(true).execute(1);
			}
		});

		mListView.setOnRefreshFooterListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// pageoffset is read when the pull starts. After the page is added,
				// checkPageOffset moves it forward only if the total shows more rows.
				new RefreshTask(false).execute(pageoffset);
			}
		});

		mListView.setRefreshFooterEnable(true);
		mListView.setRefreshHeaderEnable(true);
		mListView.setAdapter(blessAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Marks a new item as read and closes the reply bar. Adapter indexes are taken as
			// position - 1, so list position 1 is mBlessList index 0. Any isnew value other than 1
			// skips the server call.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 设置为已读
				if (mBlessList.get(position-1).getIsnew() == 1) {
					// The flag request sends only the user id. The local row and the in-memory
					// item are cleared only when the server returns a non-null response, and while
					// the list still holds the item (a refresh may have replaced it meanwhile).
					final GetBlessListResponseData.BlessresultResponseData blessTmp = mBlessList.get(position-1);
					setNotNew((UpdateBlessNewFlagResponseData responseData) -> {
					if (responseData != null && mBlessList.contains(blessTmp)) {
						List<MyBlessInfoEntity> list_bless = new ArrayList<MyBlessInfoEntity>();
						// Looks up cached rows by photo id, bless id and current user. These three
						// values may match more than one row, which is why the else branch also
						// matches on the item id.
						list_bless = (List<MyBlessInfoEntity>) mApplication.mDatabaseHelper.select(
								R.string.select_from_myblessinfo_where_all,
								new String[] { mBlessList.get(position-1).getPhotoid(),
										mBlessList.get(position-1).getBlessid(),
										mUserId });
						// With exactly one match, the row is rewritten by a delete and then an
						// insert. The flag is changed between the two calls so that the inserted
						// copy carries isnew 0.
						if (list_bless.size() == 1) {
							mApplication.mDatabaseHelper.delete(list_bless.get(0));
							list_bless.get(0).setIsnew(0);
							mApplication.mDatabaseHelper.insert(list_bless.get(0));
						} else {
							// With zero matches nothing is rewritten. With several matches, only
							// rows whose id equals the item id are rewritten.
							for (int i = 0; i < list_bless.size(); i++) {
								if (mBlessList.get(position-1).getId()
										.equals(list_bless.get(i).getId())) {
									mApplication.mDatabaseHelper.delete(list_bless.get(i));
									list_bless.get(i).setIsnew(0);
									mApplication.mDatabaseHelper.insert(list_bless.get(i));
								}
							}
						}
						// The in-memory item is cleared as well, so the new marker disappears on
						// redraw without a reload.
						mBlessList.get(position-1).setIsnew(0);
						blessAdapter.notifyDataSetChanged();
					}
					});
				}

				// These steps run on every item click, whether or not the item was new, and they
				// do not wait for the flag request.
				replyBlessZone.setVisibility(View.GONE);
				reBlessInputEdit.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(reBlessInputEdit.getWindowToken(),
						0); // 强制隐藏键盘
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Asks for confirmation before deleting; the Cancel button just closes the dialog.
				new AlertDialog.Builder(BlessActivity.this)
						.setMessage(R.string.del_bless_content)
						.setTitle(R.string.del_bless_title)
						.setPositiveButton(R.string.del_bless_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										GetDeleteBlessRequestData delRequestData = new GetDeleteBlessRequestData();
										delRequestData.setUserid(mUserId);
										// Deletion sends the item's id field together with the
										// current user id, while the reply request sends
										// getBlessid.
										delRequestData.setBlessid(mBlessList.get(position-1).getId());
										// Any non-null response reloads the list through firstLoad
										// instead of removing the row locally. A null response
										// leaves the list unchanged.
										jsonAccessor.access(delRequestData, (GetDeleteBlessResponseData delResponseData) -> {
										if (delResponseData != null) {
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
				// Returning false reports the long press as not consumed.
				return false;
			}

		});

	// 添加切换到提醒界面的监听事件
	mTitleRightSwitcher.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Switches to NoticeActivity only while mSwitchFlag is false; otherwise the tap
				// does nothing.
				if(!mSwitchFlag){
					Intent intent = new Intent(BlessActivity.this, NoticeActivity.class);
					switchActivity(intent);
				}
			}
		});	
	}

	/**
	 * Hands the callback the server's response, null on failure.
	 */
	private void setNotNew(JSONAccessor.Callback<UpdateBlessNewFlagResponseData> callback) {
		UpdateBlessNewFlagRequestData requestData = new UpdateBlessNewFlagRequestData();
		requestData.setUserid(mUserId);
		jsonAccessor.access(requestData, callback);
	}
	/**
	 * Binds the list, the reply bar with its input and send button, and the empty-state hint
	 * image. The layout must already be set by onCreate.
	 */
	private void findviewbyid() {
		mListView = (MyListView) findViewById(R.id.bless_list);
		replyBlessZone = (LinearLayout) findViewById(R.id.blessInputZone);
		reBlessInputEdit = (EditText) findViewById(R.id.blessInputEdit);
		reBlessSendBtn = (Button) findViewById(R.id.blessSendBtn);
		bless_hint = (ImageView) findViewById(R.id.bless_hint);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts the first load once the window is attached, which is after onCreate has set the
		// adapter and the refresh listeners.
		mListView.firstLoad();
	}

	/**
	 * Renders mBlessList with two row layouts chosen by each item's type, and reuses recycled rows
	 * through view holders stored as tags.
	 */
	private class BlessAdapter extends BaseAdapter {
		private List<GetBlessListResponseData.BlessresultResponseData> mBlessList = new ArrayList<GetBlessListResponseData.BlessresultResponseData>();
		private LayoutInflater mInflator;
		private Context context;

		public BlessAdapter(
				Context c,
				List<GetBlessListResponseData.BlessresultResponseData> mBlessList) {
			// Keeps the caller's list reference in place of the initializer's empty list, so
			// changes the activity makes to mBlessList appear after notifyDataSetChanged.
			this.mBlessList = mBlessList;
			this.context = c;
			mInflator = LayoutInflater.from(c);
		}
		
		public int getCount() {
			return mBlessList.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			// ListView needs this value to lie between 0 and getViewTypeCount() - 1, which here
			// means 0 or 1.
			return ((GetBlessListResponseData.BlessresultResponseData) getItem(position)).getType();
		}
		
		@Override
		public int getViewTypeCount() {
			return TOTAL_TYPE_COUNT;
		}

		public Object getItem(int position) {
			return mBlessList.get(position);
		}

		public long getItemId(int position) {
			// The row position itself serves as the id; the delete flow reads its id from the item
			// instead.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Captured as final so the click listeners made below read the row they were bound to.
			// Each bind installs fresh listeners, so a recycled view always points at its current
			// row.
			final int mPosition = position;
			int viewType = getItemViewType(position);
			BlessImageViewHolder imageViewHolder = null;
			BlessContentViewHolder contentViewHolder = null;
			// A type other than REPLY_PIC or REPLY_CON matches no case, and the recycled or null
			// convertView is then returned unchanged.
			switch (viewType) {
			case REPLY_PIC:
				// A recycled view of the same type already carries its holder as its tag, so
				// inflation and view lookups run only for newly created rows.
				if (convertView == null) {
					imageViewHolder = new BlessImageViewHolder();
					convertView = mInflator.inflate(R.layout.bless_item, null);
					imageViewHolder.avatar = (ImageView) convertView.findViewById(R.id.avater);
					imageViewHolder.username = (TextView) convertView.findViewById(R.id.bless_name);
					imageViewHolder.blessdate = (TextView) convertView.findViewById(R.id.blessdate);
					imageViewHolder.blessdesc = (TextView) convertView.findViewById(R.id.bless_reply);
					imageViewHolder.bless_photo = (ImageView) convertView.findViewById(R.id.re_image);
					imageViewHolder.imageNew = (ImageView) convertView.findViewById(R.id.imageView2);
					imageViewHolder.bless_chat = (ImageView) convertView.findViewById(R.id.bless_chat);
					convertView.setTag(imageViewHolder);
				} else {
					imageViewHolder = (BlessImageViewHolder) convertView.getTag();
				}
				
				
				// Here blessdesc shows the item's bless text. REPLY_CON rows instead show the
				// reply text in bless_reply and the bless text in re_bless_content.
				imageViewHolder.blessdesc.setText(mBlessList.get(position).getBlessdesc());
				imageViewHolder.blessdate.setText(mBlessList.get(position).getBlessdate());
				imageViewHolder.username.setText(mBlessList.get(position).getUsername());
				// Any isnew value other than 0 shows the new marker.
				int isNewFlag = mBlessList.get(position).getIsnew();
				if (isNewFlag == 0) {
					imageViewHolder.imageNew.setVisibility(View.GONE);
				} else {
					imageViewHolder.imageNew.setVisibility(View.VISIBLE);
				}
				imageViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item's user id is turned into a string to compare with mUserId. The
						// viewer's own avatar opens MyActivity; anyone else's opens OthersActivity
						// with that user's id and name.
						String photoID = String.valueOf(mBlessList.get(mPosition).getUserid());
						if (mUserId.equals(photoID)) {
							Intent intent = new Intent(BlessActivity.this, MyActivity.class);
							switchActivity(intent, 0);
						} else {
							Intent intent = new Intent(BlessActivity.this, OthersActivity.class);
							intent.putExtra("othersuserid",
									mBlessList.get(mPosition).getUserid());
							intent.putExtra("othersusername",
									mBlessList.get(mPosition).getUsername());
							startActivity(intent);
						}

					}
				});

				imageViewHolder.bless_photo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BlessActivity.this, BlessAndNoticePhotoDetailActivity.class);
								intent.putExtra("fromFlg", 1);
								intent.putExtra("userid",mBlessList.get(mPosition).getUserid());
								intent.putExtra("photoid",mBlessList.get(mPosition).getPhotoid());
								startActivity(intent);
							}
						});
				imageViewHolder.bless_chat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// All rows share one send button, so the row to reply to is carried in the
						// button's tag. This tap sets the tag before the bar is shown.
						reBlessSendBtn.setTag(mPosition);
						replyBlessZone.setVisibility(View.VISIBLE);
						reBlessInputEdit.requestFocus();
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					}

				});
				// The single send button gets a new listener on every bind, so the listener from
				// whichever row was bound last is the one that runs. This version, unlike the
				// REPLY_CON one, also sends the item's reply text as blessdesc.
				reBlessSendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the row index stored by the last chat tap.
						int blessPosition = (Integer) v.getTag();
						// The item is marked read locally before the empty-input check, so even a
						// rejected empty send hides the new marker on the next redraw. Neither the
						// server nor the cache is told about this change.
						mBlessList.get(blessPosition).setIsnew(0);
						if (reBlessInputEdit.getText().length() == 0) {
							Toast.makeText(BlessActivity.this, BlessActivity.this.getText(R.string.reply_empty).toString(), Toast.LENGTH_SHORT).show();
						} else {
							// The callback dismisses the progress dialog on both success and
							// failure.
							ProgressDialog progressDialog = ProgressDialog.show(BlessActivity.this, BlessActivity.this.getText(R.string.app_name), BlessActivity.this.getText(R.string.dialog_submiting));

							GetReplyBlessRequestData replyRequestData = new GetReplyBlessRequestData();
							replyRequestData.setBlessid(mBlessList.get(blessPosition).getBlessid());
							replyRequestData.setPhotoid(mBlessList.get(blessPosition).getPhotoid());
							// blessdesc takes the item's existing reply text and replyblessdesc
							// takes the newly typed text. replyuid is the item's author and userid
							// is the viewer.
							replyRequestData.setBlessdesc(mBlessList.get(blessPosition).getReplyblessdesc());
							replyRequestData.setReplyblessdesc(reBlessInputEdit.getText().toString());
							replyRequestData.setReplyuid(mBlessList.get(blessPosition).getUserid());
							replyRequestData.setUserid(mUserId);
							// A new accessor is made for each reply instead of reusing
							// jsonAccessor.
							JSONAccessor replyAccessor = new JSONAccessor(BlessActivity.this);
							replyAccessor.access(replyRequestData, (GetReplyBlessResponseData replyResponseData) -> {
							if (replyResponseData != null) {
								Toast.makeText(BlessActivity.this,BlessActivity.this.getText(R.string.reply_success).toString(), Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								replyBlessZone.setVisibility(View.GONE);
								reBlessInputEdit.setText("");
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(reBlessInputEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
								// On success the typed text is cleared and the list reloads. On
								// failure the bar is hidden but the typed text is kept.
								mListView.firstLoad();
							} else {
								progressDialog.dismiss();
								replyBlessZone.setVisibility(View.GONE);
							}
							});
						}
					
					}
				});


				// The avatar is requested rounded and the photo as it is. Each view's tag is set
				// to the row position, which the parameter also carries.
				GetPictureParameterData imgurl_pic = new GetPictureParameterData();
				imgurl_pic.setPosition(position);
				imageViewHolder.avatar.setTag(position);
				imgurl_pic.setImgUrl(mBlessList.get(position).getAvatar());
				imgurl_pic.setView(imageViewHolder.avatar);
				imgurl_pic.setToRound(true);

				GetPictureParameterData imgurl_reply = new GetPictureParameterData();
				imgurl_reply.setPosition(position);
				imageViewHolder.bless_photo.setTag(position);
				imgurl_reply.setImgUrl(mBlessList.get(position).getPhotourl());
				imgurl_reply.setView(imageViewHolder.bless_photo);

				// Two separate loader tasks start on every bind, one per image, and both use the
				// adapter's context.
				PictureLoadingTask avatarLoadingTask = new PictureLoadingTask(
						context);
				avatarLoadingTask.execute(imgurl_pic);

				PictureLoadingTask photoLoadingTask = new PictureLoadingTask(
						context);
				photoLoadingTask.execute(imgurl_reply);

				break;
			case REPLY_CON:

				if (convertView == null) {
					contentViewHolder = new BlessContentViewHolder();
					convertView = mInflator.inflate(R.layout.bless_item2, null);
					contentViewHolder.avatar = (ImageView) convertView.findViewById(R.id.avater);
					contentViewHolder.username = (TextView) convertView.findViewById(R.id.bless_name);
					contentViewHolder.blessdate = (TextView) convertView.findViewById(R.id.blessdate);
					contentViewHolder.bless_reply = (TextView) convertView.findViewById(R.id.bless_reply);
					contentViewHolder.imageNew = (ImageView) convertView.findViewById(R.id.imageView2);
					contentViewHolder.bless_chat = (ImageView) convertView.findViewById(R.id.bless_chat);
					contentViewHolder.re_bless_content = (TextView) convertView.findViewById(R.id.re_bless_content);
					convertView.setTag(contentViewHolder);
				} else {
					contentViewHolder = (BlessContentViewHolder) convertView.getTag();
				}
				
				contentViewHolder.blessdate.setText(mBlessList.get(position).getBlessdate());
				contentViewHolder.username.setText(mBlessList.get(position).getUsername());
				// This layout puts the reply text in bless_reply and the original bless text in
				// re_bless_content.
				contentViewHolder.bless_reply.setText(mBlessList.get(position).getReplyblessdesc());
				contentViewHolder.re_bless_content.setText(mBlessList.get(position).getBlessdesc());
				int isnew = mBlessList.get(position).getIsnew();
				if (isnew == 0) {
					contentViewHolder.imageNew.setVisibility(View.GONE);
				} else {
					contentViewHolder.imageNew.setVisibility(View.VISIBLE);
				}
				contentViewHolder.avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String photoID = String.valueOf(mBlessList.get(mPosition)
								.getUserid());
						if (mUserId.equals(photoID)) {
							Intent intent = new Intent(BlessActivity.this,
									MyActivity.class);
							switchActivity(intent, 0);
						} else {
							Intent intent = new Intent(BlessActivity.this,
									OthersActivity.class);
							intent.putExtra("othersuserid", mBlessList.get(
									mPosition).getUserid());
							intent.putExtra("othersusername", mBlessList.get(
									mPosition).getUsername());
							startActivity(intent);
						}

					}
				});
				contentViewHolder.bless_chat.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reBlessSendBtn.setTag(mPosition);
						replyBlessZone.setVisibility(View.VISIBLE);
						reBlessInputEdit.requestFocus();
						((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
					}

				});

				// This is the same single-button listener as in REPLY_PIC, except that it leaves
				// blessdesc unset in the request.
				reBlessSendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int blessPosition = (Integer) v.getTag();
						mBlessList.get(blessPosition).setIsnew(0);
						if (reBlessInputEdit.getText().length() == 0) {
							Toast.makeText(BlessActivity.this, BlessActivity.this.getText(R.string.reply_empty).toString(), Toast.LENGTH_SHORT).show();
						} else {
							ProgressDialog progressDialog = ProgressDialog.show(BlessActivity.this, BlessActivity.this.getText(R.string.app_name), BlessActivity.this.getText(R.string.dialog_submiting));

							GetReplyBlessRequestData replyRequestData = new GetReplyBlessRequestData();
							replyRequestData.setBlessid(mBlessList.get(blessPosition).getBlessid());
							replyRequestData.setPhotoid(mBlessList.get(blessPosition).getPhotoid());
							replyRequestData.setReplyblessdesc(reBlessInputEdit.getText().toString());
							replyRequestData.setReplyuid(mBlessList.get(blessPosition).getUserid());
							replyRequestData.setUserid(mUserId);
							JSONAccessor replyAccessor = new JSONAccessor(BlessActivity.this);
							replyAccessor.access(replyRequestData, (GetReplyBlessResponseData replyResponseData) -> {
							if (replyResponseData != null) {
								Toast.makeText(BlessActivity.this,BlessActivity.this.getText(R.string.reply_success).toString(), Toast.LENGTH_SHORT).show();
								progressDialog.dismiss();
								replyBlessZone.setVisibility(View.GONE);
								reBlessInputEdit.setText("");
								((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(reBlessInputEdit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
								mListView.firstLoad();
							} else {
								progressDialog.dismiss();
								replyBlessZone.setVisibility(View.GONE);
							}
							});
						}

					}
				});	
				// Unlike the REPLY_PIC path, this sets no position on the parameter and no tag on
				// the avatar.
				GetPictureParameterData imgurl_con = new GetPictureParameterData();
				imgurl_con.setImgUrl(mBlessList.get(position).getAvatar());
				imgurl_con.setView(contentViewHolder.avatar);
				imgurl_con.setToRound(true);
				PictureLoadingTask contentLoadingTask = new PictureLoadingTask(
						context);
				contentLoadingTask.execute(imgurl_con);
				break;
			}
			return convertView;
		}
	}

	/**
	 * Plain holders stored as a row view's tag. There is one per layout type, and a view is only
	 * cast back to the holder of its own type.
	 */
	private class BlessImageViewHolder {
		ImageView avatar;
		ImageView imageNew;
		TextView username;
		TextView blessdate;
		TextView blessdesc;
		ImageView bless_chat;
		ImageView bless_photo;
	}
	
	private class BlessContentViewHolder {
		ImageView avatar;
		ImageView imageNew;
		TextView username;
		TextView blessdate;
		TextView bless_reply;
		TextView re_bless_content;
		ImageView bless_chat;
	}

	/**
	 * Decides whether another page exists: more rows remain when the total exceeds (pageoffset -
	 * 1) * 20 + count. For example, with a total of 45, page 2 with 20 rows gives 40, which is
	 * less than 45, so pageoffset becomes 3. Page 3 with 5 rows gives 45, which is not more than
	 * 45, so the footer is disabled.
	 */
	private void checkPageOffset() {
		if (blessResponseData.getTotal() > (blessResponseData.getPageoffset() - 1) * 20 + blessResponseData.getCount()) {
			pageoffset++;
		} else {
			mListView.setRefreshFooterEnable(false);
		}
	}

	/**
	 * Loads one page, given as its single Integer parameter, in the background and merges it into
	 * the list on the UI thread. headerOrFooter is true for a header pull, which replaces the
	 * list, and false for a footer pull, which appends to it.
	 */
	private class RefreshTask extends
			AsyncTask<Integer, Void, Integer> {
		private boolean headerOrFooter;
		/**
		 * The server's reply for this page, left null when offline or when the request fails. When
		 * it is null, the total comes from a local count instead.
		 */
		private GetBlessListResponseData blessResponseData_tmp;

		private MyBlessInfoEntity blessInfoEntity = null;
		/**
		 * Cached rows read for this page. onPostExecute checks it to tell an empty footer page
		 * from a filled one.
		 */
		private List<MyBlessInfoEntity> list_bless = new ArrayList<MyBlessInfoEntity>();

		public RefreshTask(boolean headerOrFooter) {
			this.headerOrFooter = headerOrFooter;
		}

		protected Integer doInBackground(Integer... params) {
			// Both mobile and Wi-Fi states are checked. Only CONNECTED or CONNECTING on either one
			// leads to a server request; otherwise the page is served from the cache alone.
			ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State mobile = CommonUtil.getNetworkState(conManager, ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State wifi = conManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState();
			if (mobile.equals(NetworkInfo.State.CONNECTED) || mobile.equals(NetworkInfo.State.CONNECTING)
					|| wifi.equals(NetworkInfo.State.CONNECTED) || wifi.equals(NetworkInfo.State.CONNECTING)) {

					GetBlessListRequestData getBlessRequst = new GetBlessListRequestData();
					getBlessRequst.setUserid(mUserId);
					getBlessRequst.setHitperpage(20);
					getBlessRequst.setPageoffset(params[0]);
					// A blocking call, allowed here because doInBackground runs off the UI thread.
					blessResponseData_tmp = jsonAccessor.access(getBlessRequst);
					if (blessResponseData_tmp != null) {
						// 第一页时清空本地缓存
						if (params[0] == 1) {
							// This happens only after a non-null reply, so a page-1 load that is
							// offline or fails keeps the old cache.
							mApplication.mDatabaseHelper.deleteAll("MyBlessInfo");
						}
						List<GetBlessListResponseData.BlessresultResponseData> blessListTmp = blessResponseData_tmp.getBlessresult();
						// Each server item becomes one MyBlessInfo row tagged with the viewer's
						// id. Some field names differ between the two types, such as avatar to
						// avater and type to blessType.
						for (int i = 0; i < blessListTmp.size(); i++) {
							blessInfoEntity = new MyBlessInfoEntity();
	
							blessInfoEntity.setMyuserid(mUserId);
							blessInfoEntity.setAvater(blessListTmp.get(i).getAvatar());
							blessInfoEntity.setBlessid(blessListTmp.get(i).getBlessid());
							blessInfoEntity.setBlesstime(blessListTmp.get(i).getBlessdate());
							blessInfoEntity.setDesc(blessListTmp.get(i).getBlessdesc());
							blessInfoEntity.setPhoto_id(blessListTmp.get(i).getPhotoid());
							blessInfoEntity.setBlessType(blessListTmp.get(i).getType());
							blessInfoEntity.setUserid(blessListTmp.get(i).getUserid());
							blessInfoEntity.setUsername(blessListTmp.get(i).getUsername());
							blessInfoEntity.setIsnew(blessListTmp.get(i).getIsnew());
							blessInfoEntity.setReplyblessdesc(blessListTmp.get(i).getReplyblessdesc());
							blessInfoEntity.setId(blessListTmp.get(i).getId());
							blessInfoEntity.setPhotourl(blessListTmp.get(i).getPhotourl());
							mApplication.mDatabaseHelper.insert(blessInfoEntity);
	
						}
					}
			}
			// The page is read back from the cache whether or not the server answered. The
			// arguments computed here are the user id, (page - 1) * 20 and 20, which gives 40 and
			// 20 for page 3.
			list_bless = (List<MyBlessInfoEntity>) mApplication.mDatabaseHelper.select(R.string.select_mybless_list,
					new String[] { mUserId,String.valueOf((params[0] - 1) * 20),String.valueOf(20) });
			if (list_bless.size() > 0) {
				List<GetBlessListResponseData.BlessresultResponseData> mBlessList_tmp = new ArrayList<GetBlessListResponseData.BlessresultResponseData>();
				for (int i = 0; i < list_bless.size(); i++) {
					// BlessresultResponseData is an inner class, so each item is created through
					// the shared blessResponseData instance.
					GetBlessListResponseData.BlessresultResponseData blessResultData = blessResponseData.new BlessresultResponseData();

					blessResultData.setAvatar(list_bless.get(i).getAvater());
					blessResultData.setBlessdate(list_bless.get(i).getBlesstime());
					blessResultData.setBlessdesc(list_bless.get(i).getDesc());
					blessResultData.setBlessid(list_bless.get(i).getBlessid());
					blessResultData.setUserid(list_bless.get(i).getUserid());
					blessResultData.setUsername(list_bless.get(i).getUsername());
					blessResultData.setPhotoid(list_bless.get(i).getPhoto_id());
					blessResultData.setId(list_bless.get(i).getId());
					blessResultData.setIsnew(list_bless.get(i).getIsnew());
					blessResultData.setPhotourl(list_bless.get(i).getPhotourl());
					blessResultData.setReplyblessdesc(list_bless.get(i).getReplyblessdesc());
					blessResultData.setType(list_bless.get(i).getBlessType());
					mBlessList_tmp.add(blessResultData);

				}
				// blessResponseData is overwritten only when rows were found, so an empty page
				// leaves the previous page's values in place.
				blessResponseData.setBlessresult(mBlessList_tmp);
				blessResponseData.setCount(list_bless.size());
				blessResponseData.setPageoffset(params[0]);
				// Without a server reply, the total falls back to a local count query that takes
				// no arguments.
				blessResponseData.setTotal(blessResponseData_tmp == null ? mApplication.mDatabaseHelper.selectCount(
						R.string.select_get_mybless_num,new String[] {}) : blessResponseData_tmp.getTotal());
			}

			// 页面数据在 onPostExecute 中加入列表
			return (!headerOrFooter && mBlessList.size() > 0 || list_bless.size() > 0) ? 1 : 0;
		}

		/**
		 * result is 1 when rows were read for this page, or for a footer pull while the list
		 * already holds items. A header pull that finds no cached rows gives 0.
		 */
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				if (headerOrFooter) {
					// A header pull replaces the whole list, so page 1 rows are not appended after
					// the old ones.
					mBlessList.clear();
				} else if (list_bless.isEmpty()) {
					// A footer page with no rows (offline past the cached rows) adds nothing, and the
					// same page is asked for next time.
					mListView.onRefreshFooterComplete();
					return;
				}
				// Only pages with rows reach this point. checkPageOffset then reads the
				// blessResponseData that doInBackground has just written.
				mBlessList.addAll(blessResponseData.getBlessresult());
				blessAdapter.notifyDataSetChanged();
				checkPageOffset();
				if (headerOrFooter) {
					mListView.onRefreshHeaderComplete();
				} else {
					mListView.onRefreshFooterComplete();
				}
			} else {
				// With no rows to show, the list is hidden and the hint takes its place; tapping
				// the hint opens TakePhotosActivity.
				bless_hint.setVisibility(View.VISIBLE) ;
				mListView.setVisibility(View.GONE);
				bless_hint.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BlessActivity.this,
								TakePhotosActivity.class);
						startActivity(intent);
					}
				});
			}
		}
	}
}
