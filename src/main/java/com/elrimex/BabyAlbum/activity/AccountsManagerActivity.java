/*
 * Lists the family members tied to the current user and lets the group owner remove others.
 * InitTask fetches members through JSONAccessor in the background. On the UI thread it refills
 * myFamilyUserData and rebuilds deleteFlg with one false per member. MyAdapter holds those same
 * two list objects, so notifyDataSetChanged is all it takes to redraw. The owner's right title
 * button flips every delete flag at once. A row's delete button confirms, then runs DeleteTask,
 * which reloads the list on success; returning RESULT_OK from the add or detail screen also
 * reloads.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.DeleteFamilyUserRequestData;
import com.elrimex.BabyAlbum.communication.data.DeleteFamilyUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetFamilyUserRequestData;
import com.elrimex.BabyAlbum.communication.data.GetFamilyUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.view.MyListView;
import com.elrimex.BabyAlbum.view.MyOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class AccountsManagerActivity extends BaseActivity {
	
	private MyListView accountList;
	private LinearLayout accountsFooter;
	private Button addAccountsBtn;  
	/**
	 * Shared by reference with MyAdapter; it is only cleared and refilled, never reassigned, so
	 * the adapter always sees current data.
	 */
	private List<GetFamilyUserResponseData.FamilyUsersResponseData> myFamilyUserData = new ArrayList<GetFamilyUserResponseData.FamilyUsersResponseData>();
	private GetFamilyUserResponseData getFamilyUserData;
	private MyAdapter mAdapter;
	private MyOnClickListener myOnClickListener;
	/**
	 * Parallel to myFamilyUserData: entry i says whether row i shows its delete button. InitTask
	 * rebuilds it to the same length on every load.
	 */
	private List<Boolean> deleteFlg = new ArrayList<Boolean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_manager_layout);
		mTitleText.setText(R.string.accounts_manager);
		mTitleRightButton.setVisibility(View.INVISIBLE);
		findViewById();
		ininListener();
		setClickListener();
		
		accountList.setRefreshFooterEnable(true);
		mAdapter = new MyAdapter(AccountsManagerActivity.this, myFamilyUserData, deleteFlg);
		accountList.setRefreshFooterEnable(true);
		// The footer is added before setAdapter because older ListView versions reject footers
		// added after an adapter is set; passing false keeps it from acting as a clickable item.
		accountList.addFooterView(accountsFooter, null, false);
		accountList.setAdapter(mAdapter);
		// Each refresh creates a new InitTask, since an AsyncTask instance can be executed only
		// once.
		accountList.setOnRefreshFooterListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new InitTask().execute();
				
			}		
		});
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Called once the window is attached, after onCreate has set up the adapter and the
		// refresh listener.
		accountList.firstLoad();
	}
	
	private void findViewById() {
		accountList= (MyListView)findViewById(R.id.accountlist);
		// The layout is inflated with no parent, and the accounts_list_layout view inside it
		// becomes the footer.
		accountsFooter = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.accounts_footer, null).findViewById(R.id.accounts_list_layout);
		addAccountsBtn = (Button)accountsFooter.findViewById(R.id.add_accounts_btn);
	}
	
	private void ininListener() {
		myOnClickListener = new MyOnClickListener(){

			@Override
			public void doOnClick(View v) {
				// One listener serves the title buttons and the add button, dispatching on the
				// clicked view's id.
				switch(v.getId()) {
					case R.id.title_left_btn:
						finish();
						break;
					case R.id.add_accounts_btn:
						Intent intent = new Intent(AccountsManagerActivity.this, AddFamilyUserActivity.class);
						// onActivityResult ignores the request code and reloads only on RESULT_OK.
						startActivityForResult(intent, 0);
						break;
					case R.id.title_right_btn:
						// The first flag stands for the state of all rows, since every flag is
						// flipped together. For example, [false, false, false] becomes [true,
						// true, true], and delete buttons appear on every non-owner row.
						if(deleteFlg.get(0)) {
							for(int i = 0; i < deleteFlg.size(); i++) {
								deleteFlg.set(i, false);
							}
						}else {
							for(int i = 0; i < deleteFlg.size(); i++) {
								deleteFlg.set(i, true);
							}	
						}
						mAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				}			
			}		
		};
	}
	
	private void setClickListener() {
		mTitleLeftButton.setOnClickListener(myOnClickListener);
		mTitleRightButton.setOnClickListener(myOnClickListener);
		addAccountsBtn.setOnClickListener(myOnClickListener);
		mTitleRightButton.setOnClickListener(myOnClickListener);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the current user's own row opens the detail screen; tapping anyone else's
				// row shows a notice instead.
				if (myFamilyUserData.get(position).getUserid().equals(mUserId)) {
					Intent intent = new Intent(AccountsManagerActivity.this, AccountsManagerDetailActivity.class);
					startActivityForResult(intent, 0);
				} else {
					Toast.makeText(AccountsManagerActivity.this, getString(R.string.edit_notice), Toast.LENGTH_SHORT).show();
				}		
			}

		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode) {
			case RESULT_OK:
				// The list is emptied and redrawn at once, so it shows no rows until InitTask
				// finishes, which clears and refills it again.
				myFamilyUserData.clear();
				new InitTask().execute();
				accountList.firstLoad();
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}
	/**
	 * The constructor replaces the field initialisers with the activity's own lists, so both sides
	 * read and write the same objects.
	 */
	class MyAdapter extends BaseAdapter {
		class ViewHolder {
			ImageView avatar;//用户图标
			TextView username;//用户名称
			TextView leader;//组长
			Button deleteBtn;//删除按钮
		}
		private Context context;	
		private LayoutInflater mInflater;
		private List<GetFamilyUserResponseData.FamilyUsersResponseData> myFamilyUserData = new ArrayList<GetFamilyUserResponseData.FamilyUsersResponseData>();
		private List<Boolean> deleteFlg = new ArrayList<Boolean>();
		public MyAdapter(Context context, List<GetFamilyUserResponseData.FamilyUsersResponseData> myFamilyUserData, List<Boolean> deleteFlg) {
			this.context = context;
			this.myFamilyUserData = myFamilyUserData;
			this.deleteFlg = deleteFlg;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return myFamilyUserData.size();
		}

		@Override
		public Object getItem(int position) {
			return myFamilyUserData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.accounts_manager_item, null);
				viewHolder = new ViewHolder();
				viewHolder.avatar = (ImageView) convertView.findViewById(R.id.accounts_item_img);
				viewHolder.username = (TextView) convertView.findViewById(R.id.account_name);
				viewHolder.leader = (TextView) convertView.findViewById(R.id.group_leader);
				viewHolder.deleteBtn = (Button) convertView.findViewById(R.id.accounts_delete);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// Chooses the row background by position. A single row gets full corners; with several
			// rows the first is rounded on top, the last on the bottom and the rest use the centre
			// piece. With 3 rows: 0 is top, 1 is centre, 2 is bottom.
			if(position == 0 && myFamilyUserData.size() == 1) {
				convertView.setBackgroundResource(R.drawable.corners_background);
			} else if(position == 0 && myFamilyUserData.size() > 1){
				convertView.setBackgroundResource(R.drawable.round_top);
			} else if(position == myFamilyUserData.size() - 1 && myFamilyUserData.size() > 1){
				convertView.setBackgroundResource(R.drawable.round_footer);
			} else {
				convertView.setBackgroundResource(R.drawable.round_center);
			}
			viewHolder.username.setText(myFamilyUserData.get(position).getUsername());
			// The owner's row shows the leader label and never a delete button, whatever its flag
			// says.
			if(myFamilyUserData.get(position).getIsowner() == 1) {
				viewHolder.leader.setVisibility(View.VISIBLE);
				viewHolder.deleteBtn.setVisibility(View.GONE);
			} else {
				viewHolder.leader.setVisibility(View.INVISIBLE);
				if(deleteFlg.get(position)) {
					viewHolder.deleteBtn.setVisibility(View.VISIBLE);
				}else {
					viewHolder.deleteBtn.setVisibility(View.GONE);
				}
			}
			// A final copy for the listener. Because the listener is replaced on every bind, a
			// recycled view always deletes the member at its current position.
			final int positionTem = position;
			viewHolder.deleteBtn.setOnClickListener(new MyOnClickListener(){
				@Override
				public void doOnClick(View v) {
					new AlertDialog.Builder(context).setTitle(R.string.app_name)
					.setMessage(getResources().getText(R.string.dialog_delete_family))
					.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new DeleteTask().execute(myFamilyUserData.get(positionTem).getUserid());
						}	
					}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {	
						}	
					}).show();
				}
			});
			
			// Every bind starts a new PictureLoadingTask that loads the member's avatar as a round
			// image into this row's ImageView.
			GetPictureParameterData pictureParameterData = new GetPictureParameterData();
			pictureParameterData.setImgUrl(myFamilyUserData.get(position).getAvatar());
			pictureParameterData.setView(viewHolder.avatar);
			pictureParameterData.setToRound(true);
			PictureLoadingTask loadPicTask = new PictureLoadingTask(context);
			loadPicTask.execute(pictureParameterData);
		
			return convertView;
		}	
		/**
		 * Shows a non-cancelable progress dialog while the request runs. The request is built from
		 * the current user, the baby and the member id passed as the first parameter. Success
		 * means only that the response is not null.
		 */
		class DeleteTask extends AsyncTask<String, Void, Boolean> {
			private DeleteFamilyUserRequestData deleteFamilyUserRequestData;
			private ProgressDialog mProgressDialog;
			@Override
			protected void onPreExecute() {
				mProgressDialog = new ProgressDialog(AccountsManagerActivity.this);
				mProgressDialog.setTitle(R.string.app_name);
				mProgressDialog.setMessage(AccountsManagerActivity.this.getText(R.string.uploading_wait));
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {
				JSONAccessor accessor = new JSONAccessor(AccountsManagerActivity.this);
				deleteFamilyUserRequestData = new DeleteFamilyUserRequestData();
				deleteFamilyUserRequestData.setUserid(mUserId);
				deleteFamilyUserRequestData.setBabyid(mBabyId);
				deleteFamilyUserRequestData.setFamilyuserid(params[0]);
				DeleteFamilyUserResponseData deleteFamilyUserResponseData = (DeleteFamilyUserResponseData) accessor.access(deleteFamilyUserRequestData, true);
				return (deleteFamilyUserResponseData != null ? true : false);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				// On success a fresh InitTask rebuilds the lists and resets every flag to false,
				// which also ends delete mode; the dialog is dismissed either way.
				if(result){
					new InitTask().execute();
				}
				mProgressDialog.dismiss();
			}
			
		}
	}
	/**
	 * The response is kept in the activity field getFamilyUserData so that onPostExecute can read
	 * it on the UI thread.
	 */
	class InitTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(AccountsManagerActivity.this);
			GetFamilyUserRequestData getFamilyUserRequestData = new GetFamilyUserRequestData();
			getFamilyUserRequestData.setUserid(mUserId);
			getFamilyUserData =  (GetFamilyUserResponseData)accessor.access(getFamilyUserRequestData);
			return (getFamilyUserData != null ? true : false);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				myFamilyUserData.clear();
				deleteFlg.clear();
				myFamilyUserData.addAll(getFamilyUserData.getFamilyUserData());
				for(int i = 0; i < myFamilyUserData.size(); i++) {
					// The edit button appears only when the current user is an owner in the
					// fetched list. The INVISIBLE check means its text is set just once.
					if(myFamilyUserData.get(i).getIsowner() == 1 && myFamilyUserData.get(i).getUserid().equals(mUserId)&& mTitleRightButton.getVisibility() == View.INVISIBLE){ 
						mTitleRightButton.setVisibility(View.VISIBLE);
						mTitleRightButton.setText(R.string.account_edit_text);
					}
					deleteFlg.add(false);
				}
				mAdapter.notifyDataSetChanged();	
			}
			// Runs whether or not the fetch succeeded. Because the footer refresh is then
			// disabled, later loads come only from onActivityResult and DeleteTask.
			accountList.onRefreshFooterComplete();
			accountList.setRefreshFooterEnable(false);
		}
		
	}
}
