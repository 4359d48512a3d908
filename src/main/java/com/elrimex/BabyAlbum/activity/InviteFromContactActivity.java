/*
 * Lists the user's phone book as returned by the server and lets the user invite a contact or
 * follow one who already has an account. GetPhoneBook fetches the entries on create and installs
 * MyListAdapter on success. Each row's action area depends on the entry's status. Status 0 invites
 * the contact's mobile number through InvitePhoneBookUser. Statuses 1 and 2 show a label whose
 * click does nothing. Any other value sends a follow request through AttentionUser. Every task
 * shows a progress dialog that can't be cancelled and closes it when done. No task changes the
 * list, so a row keeps the label it was fetched with.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPhoneBookRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhoneBookResponseData;
import com.elrimex.BabyAlbum.communication.data.InvitePhoneBookUserRequestData;
import com.elrimex.BabyAlbum.communication.data.InvitePhoneBookUserResponseData;

import java.util.List;

public class InviteFromContactActivity extends BaseActivity{
    
	private ListView my_contact;
	private MyListAdapter listItemAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.invite_from_contact_layout);
		
		mTitleText.setText(getResources().getString(R.string.my_contact));
		
		my_contact = (ListView) findViewById(R.id.contact_list);
		
		// Only the left title button is used here, to close the screen, so the right one is
		// hidden.
		mTitleRightButton.setVisibility(View.GONE);
		
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
	          InviteFromContactActivity.this.finish();
			}
		});
		
		new GetPhoneBook().execute();
	}
	
	/**
	 * Loads the phone book entries for the current user and shows them once the server answers.
	 */
	class GetPhoneBook extends AsyncTask<Void, Void, Boolean>{

		private ProgressDialog mProgressDialog;
		private GetPhoneBookRequestData getPhoneBookRequestData;
		private GetPhoneBookResponseData getPhoneBookResponseData;
	    
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(InviteFromContactActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
	        mProgressDialog.setMessage(InviteFromContactActivity.this.getText(R.string.get_contacter));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        
	        getPhoneBookRequestData = new GetPhoneBookRequestData();
	        getPhoneBookRequestData.setUserid(mUserId);
	        // Only one page is asked for: offset 1 with up to 1000 entries, so any entries past
	        // the first 1000 are not listed.
	        getPhoneBookRequestData.setPageoffset(1);
	        getPhoneBookRequestData.setHitperpage(1000);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			JSONAccessor accessor = new JSONAccessor(InviteFromContactActivity.this);
			getPhoneBookResponseData = (GetPhoneBookResponseData)accessor.access(getPhoneBookRequestData, false);
			
			// A null response counts as failure; the list then keeps no adapter.
			return (getPhoneBookResponseData != null) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				listItemAdapter = new MyListAdapter(InviteFromContactActivity.this, getPhoneBookResponseData.getPhonebook());
				my_contact.setAdapter(listItemAdapter);
			}
			mProgressDialog.dismiss();
			mProgressDialog = null;	
		}
		
	}
	
	/**
	 * The request is built by the row's click handler and passed in; only params[0] is sent.
	 */
	class InvitePhoneBookUser extends AsyncTask<InvitePhoneBookUserRequestData, Void, Boolean>{

		private ProgressDialog mProgressDialog;
	    
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(InviteFromContactActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
	        mProgressDialog.setMessage(InviteFromContactActivity.this.getText(R.string.invite_wait));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(InvitePhoneBookUserRequestData... params) {
			JSONAccessor accessor = new JSONAccessor(InviteFromContactActivity.this);
			InvitePhoneBookUserResponseData invitePhoneBookUserResponseData = (InvitePhoneBookUserResponseData)accessor.access(params[0], true);
			
			return (invitePhoneBookUserResponseData != null) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The result only ends the dialog; the row still shows the invite label until the list
			// is reloaded.
			mProgressDialog.dismiss();
			mProgressDialog = null;	
		}
		
	}
	
	/**
	 * Sends a follow request built by a row's click handler; like the invite task, it reads only
	 * params[0] and ignores the result after closing the dialog.
	 */
	class AttentionUser extends AsyncTask<AddOrCancelAttentionUserRequestData, Void, Boolean>{

		private ProgressDialog mProgressDialog;
	    
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(InviteFromContactActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
	        mProgressDialog.setMessage(InviteFromContactActivity.this.getText(R.string.uploading_wait));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(AddOrCancelAttentionUserRequestData... params) {
			JSONAccessor accessor = new JSONAccessor(InviteFromContactActivity.this);
			AddOrCancelAttentionUserResponseData addOrCancelAttentionUserResponseData = (AddOrCancelAttentionUserResponseData)accessor.access(params[0], true);
			
			return (addOrCancelAttentionUserResponseData != null) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;	
		}
		
	}
	
	/**
	 * Unlike the friends adapter, it keeps no selection state; each row acts at once through its
	 * own click handler.
	 */
	public class MyListAdapter extends BaseAdapter {
	   	 private LayoutInflater mInflater;
	   	 private List<GetPhoneBookResponseData.PhonebookResponseData> arraylistdata;
	   	 
	   	 public MyListAdapter(Context listitemcontext, List<GetPhoneBookResponseData.PhonebookResponseData> listdata)  { 
	   		 mInflater = LayoutInflater.from(listitemcontext);
	   		 arraylistdata = listdata;   		 
	       }
	   	 
	       public int getCount() { 
	           return arraylistdata.size(); 
	       } 
	       
	       public Object getItem(int position) { 
	           return null; 
	       } 
	       
	       public long getItemId(int position) { 
	           return position; 
	       } 
	       
	       public View getView(int position, View convertView, ViewGroup parent) { 
	    	   // Final copy of the position for the click listeners below, which read the entry
	    	   // when tapped and not when bound.
	    	   final int nowposition = position;
	           ViewHolder holder; 
	           if (convertView == null) { 
	               convertView = mInflater.inflate(R.layout.invite_from_contact_item, null);
	               holder = new ViewHolder();
	               
	               holder.gender = (ImageView) convertView.findViewById(R.id.contacter_baby_gender);
	               holder.plusmark = (ImageView) convertView.findViewById(R.id.contacter_add);
	               holder.name = (TextView) convertView.findViewById(R.id.concacter_name);
	               holder.number = (TextView) convertView.findViewById(R.id.concacter_number);
	               holder.username = (TextView) convertView.findViewById(R.id.contacter_user_name);
	               holder.babyname = (TextView) convertView.findViewById(R.id.contacter_baby_name);
	               holder.invitetext = (TextView) convertView.findViewById(R.id.contacter_invite);
	               holder.invite = (LinearLayout) convertView.findViewById(R.id.invite_now);
	               
	               convertView.setTag(holder);
	               
	           } else { 
	               holder = (ViewHolder)convertView.getTag(); 
	           } 
	           
	           /**
	            * 设置背景图片
	            */         
	           if (position == 0 && arraylistdata.size() == 1 ) {
	               // With one contact the row is fully rounded. Otherwise the first row is rounded
	               // on top, the last at the bottom and the rest square; for 4 rows that is top,
	               // center, center, footer.
	               convertView.setBackgroundResource(R.drawable.corners_background);
	       	   } else if(position == 0 && arraylistdata.size() > 1) {
	       		   convertView.setBackgroundResource(R.drawable.round_top);
	       	   } else if(position == arraylistdata.size()-1 && arraylistdata.size() > 1) {
	       		   convertView.setBackgroundResource(R.drawable.round_footer);
	       	   } else {
	       		   convertView.setBackgroundResource(R.drawable.round_center);
	       	   }
	           
	           //男宝宝或者女宝宝
	           String gender = arraylistdata.get(position).getGender();
	           // A null or empty gender hides the icon but keeps its space. Only the exact string
	           // "male" shows the boy image; any other non-empty value, such as "Male" or
	           // "female", shows the girl image.
	           if(gender != null && !gender.equals("")){
	        	   holder.gender.setVisibility(View.VISIBLE);
	        	   if(gender.equals("male")){
	        		   holder.gender.setImageResource(R.drawable.boy);
	        	   }else{
	        		   holder.gender.setImageResource(R.drawable.girl);
	        	   }       	   	   
	           }else{
	        	   holder.gender.setVisibility(View.INVISIBLE);
	           }
	           
	           //联系人名字
	           holder.name.setText(arraylistdata.get(position).getName());
	           
	           //电话号码
	           holder.number.setText(arraylistdata.get(position).getMobile());
	           
	           //用户名
	           String username = arraylistdata.get(position).getUsername();
	           // INVISIBLE rather than GONE keeps the row's layout the same size whether or not
	           // the contact has an account name.
	           if(username != null && !username.equals("")){
	        	   holder.username.setVisibility(View.VISIBLE);
	        	   holder.username.setText(username);
	           }else{
	        	   holder.username.setVisibility(View.INVISIBLE);
	           }
	           
	           //宝宝姓名
	           String babyname = arraylistdata.get(position).getBabyname();
	           if(babyname != null && !babyname.equals("")){
	        	   holder.babyname.setVisibility(View.VISIBLE);
	        	   holder.babyname.setText(babyname);
	           }else{
	        	   holder.babyname.setVisibility(View.INVISIBLE);
	           }
	           
	           //邀请 加关注 等等状态
	           int status = arraylistdata.get(position).getStatus();
	           // Every branch sets the plus mark, label and click listener, so a recycled row
	           // doesn't keep the previous row's action.
	           if(status == 0){
	        	   holder.plusmark.setVisibility(View.GONE);
	        	   holder.invitetext.setText(getResources().getString(R.string.invitation));
	        	   holder.invitetext.setTextColor(Color.rgb(0, 0, 0));
	        	   // Invites by the contact's mobile number together with the current user ID.
	        	   holder.invite.setOnClickListener(new View.OnClickListener() {

								   public void onClick(View v) {
								   InvitePhoneBookUserRequestData invitePhoneBookUserRequestData = new InvitePhoneBookUserRequestData();
								   invitePhoneBookUserRequestData.setMobile(arraylistdata.get(nowposition).getMobile());
								   invitePhoneBookUserRequestData.setUserid(mUserId);
								   new InvitePhoneBookUser().execute(invitePhoneBookUserRequestData);
								}   
	        	   });
	           }else if(status == 1){
	        	   holder.plusmark.setVisibility(View.GONE);
	        	   holder.invitetext.setText(getResources().getString(R.string.already_invitation));
	        	   // An empty listener replaces any one the recycled row still holds, so tapping
	        	   // an already-invited contact does nothing.
	        	   holder.invite.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
							}
	        	   });
	           }else if(status == 2){
	        	   holder.plusmark.setVisibility(View.GONE);
	        	   holder.invitetext.setText(getResources().getString(R.string.attentioned));
	        	   // Same as for status 1: the empty listener clears any action left on a recycled
	        	   // row.
	        	   holder.invite.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
							}
	        	   });
	           }else{
	        	   // Every status other than 0, 1 and 2, for example 3 or -1, lands here and
	        	   // offers the follow action with the plus mark shown.
	        	   holder.plusmark.setVisibility(View.VISIBLE);
	        	   holder.invitetext.setText(getResources().getString(R.string.attention));
	        	   holder.invitetext.setTextColor(Color.rgb(0, 0, 0));
	        	   holder.invite.setOnClickListener(new View.OnClickListener() {

								public void onClick(View v) {
								AddOrCancelAttentionUserRequestData addOrCancelAttentionUserRequestData = new AddOrCancelAttentionUserRequestData();
								// Follows by the contact's user ID from the server, not by phone
								// number.
								addOrCancelAttentionUserRequestData.setAttentUid(arraylistdata.get(nowposition).getUserid());
								addOrCancelAttentionUserRequestData.setUserid(mUserId);
								addOrCancelAttentionUserRequestData.setOperate(1);
								new AttentionUser().execute(addOrCancelAttentionUserRequestData);
							}
	        	   });
	           }
	           
	           return convertView; 
	       } 
	       
	       /**
	        * Sends a fixed invitation text by SMS to the given number and shows a dialog for
	        * success or failure. It returns true when sendTextMessage returns without throwing,
	        * which says nothing about delivery.
	        */
	       private boolean sendMessage(String phoneNumber){
	           String message = "我用\"我的宝宝\"手机客户端上传了很多宝宝照片，快来看看吧。点击下载http://m.photoapp.example/download.html";
	    	   SmsManager smsManager = SmsManager.getDefault(); 
	           // The sent-status PendingIntent wraps an empty Intent, so the broadcast it fires
	           // carries no action.
	           PendingIntent sentIntent = PendingIntent.getBroadcast(InviteFromContactActivity.this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE); 
	           boolean isSuccess = false;
	           try {
				smsManager.sendTextMessage(phoneNumber, null, message, sentIntent, null);
				new AlertDialog.Builder(InviteFromContactActivity.this).setMessage("邀请好友短信发送完毕！").setTitle("短信发送成功").setPositiveButton("确定", null).show();
				isSuccess = true;
			} catch (Exception e) {
				new AlertDialog.Builder(InviteFromContactActivity.this).setMessage("邀请好友短信发送出错了！").setTitle("短信发送失败").setPositiveButton("确定", null).show();
				isSuccess = false;
			}  
			return isSuccess;
	       } 
	       
	       /**
	        * Caches the row's child views in the row's tag, so findViewById runs only when a row
	        * is first inflated.
	        */
	       class ViewHolder {
	           ImageView gender;
	           TextView name;
	           TextView number;
	           ImageView plusmark;
	           TextView username;           
	           TextView babyname;
	           TextView invitetext;
	           LinearLayout invite;
	       }
	   }
}
