/*
 * Shows the user's friends, fetched from the server, as a checkable list and sends an invitation
 * to the ones checked. On create, Get19List fetches the friend list for the current user on a
 * background thread. On success it hands the list to MyListAdapter, whose constructor also sizes
 * choosedlist to match. Each row's checkbox writes or clears its friend ID in choosedlist by
 * position. Tapping the title's right button runs Invite19, which joins the non-null slots into
 * one comma-separated string and sends it. Both tasks show a progress dialog that can't be
 * cancelled and close it in onPostExecute, whether or not the request succeeded.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.Get19LouFriendsRequestData;
import com.elrimex.BabyAlbum.communication.data.Get19LouFriendsResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.SendInvitationRequestData;
import com.elrimex.BabyAlbum.communication.data.SendInvitationResponseData;

import java.util.List;

public class InviteFrom19Activity extends BaseActivity{
   
	private ListView friendslist;
	/**
	 * One slot per list row, indexed by position: the friend ID while checked, null otherwise.
	 * It stays null until MyListAdapter is built, and building a new adapter replaces it.
	 */
	private String[] choosedlist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.invite_from_19_layout);
        super.onCreate(savedInstanceState);
        
        mTitleText.setText(getResources().getString(R.string.invite_from_19));
        mTitleRightButton.setText(getResources().getString(R.string.invitation));
        setOnClickListener();
        
        friendslist = (ListView) findViewById(R.id.friends_list_of_19);
        
        // Until this task finishes, choosedlist is still null, so an invite tapped before then
        // sends an empty friends string.
        new Get19List().execute();
	}
	
	private void setOnClickListener(){
		
        mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				InviteFrom19Activity.this.finish();
			}
        });
        
        mTitleRightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each tap starts its own Invite19, which reads choosedlist on the UI thread in
				// onPreExecute, so later checkbox changes don't affect a request already started.
				new Invite19().execute();
			}
        });
	}
	
	/**
	 * Fetches the friend list: onPreExecute builds the request on the UI thread, doInBackground
	 * runs it, and onPostExecute installs the adapter.
	 */
	class Get19List extends AsyncTask<Void, Void, Boolean>{

		private ProgressDialog mProgressDialog;
	    private Get19LouFriendsRequestData get19LouFriendsRequestData;
	    private Get19LouFriendsResponseData get19LouFriendsResponseData;
	    
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(InviteFrom19Activity.this);
			mProgressDialog.setTitle(R.string.app_name);
	        mProgressDialog.setMessage(InviteFrom19Activity.this.getText(R.string.get_contacter));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        
	        get19LouFriendsRequestData = new Get19LouFriendsRequestData();
	        get19LouFriendsRequestData.setUserid(mUserId);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			JSONAccessor accessor = new JSONAccessor(InviteFrom19Activity.this);
			get19LouFriendsResponseData = (Get19LouFriendsResponseData)accessor.access(get19LouFriendsRequestData, false);
			
			// A null response counts as failure; the list then gets no adapter and the screen
			// stays empty.
			return (get19LouFriendsResponseData != null) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				// The adapter calls size() on this list in its constructor, so the response must
				// carry a non-null friend list.
				friendslist.setAdapter(new MyListAdapter(InviteFrom19Activity.this, get19LouFriendsResponseData.getFriendsinfo()));
			}
			// The dialog is closed on both the success and the failure path.
			mProgressDialog.dismiss();
			mProgressDialog = null;	
		}
		
	}
	
	/**
	 * Sends one invitation request naming every friend checked at the moment the task starts.
	 */
	class Invite19 extends AsyncTask<Void, Void, Boolean>{

		private ProgressDialog mProgressDialog;
		private SendInvitationRequestData sendInvitationRequestData;
		private SendInvitationResponseData sendInvitationResponseData;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(InviteFrom19Activity.this);
			mProgressDialog.setTitle(R.string.app_name);
	        mProgressDialog.setMessage(InviteFrom19Activity.this.getText(R.string.invite_wait));
	        mProgressDialog.setCancelable(false);
	        mProgressDialog.show();
	        
	        sendInvitationRequestData = new SendInvitationRequestData();
	        sendInvitationRequestData.setUserid(mUserId);
	        
	        StringBuilder friendslister = new StringBuilder("");
	        if(choosedlist != null){
	        	// Example: slots {"11", null, "42"} give "11,42," here, and the trim below turns
	        	// that into "11,42". With nothing checked the builder stays empty and "" is sent.
	        	for(int i=0; i<choosedlist.length; i++){
	        		if(choosedlist[i] != null){
	        			friendslister.append(choosedlist[i] + ",");
	        		}
	        	}
	        }
	        
	        // drop the trailing comma, if anything was added
	        if(friendslister.length() > 0){
	        	friendslister.deleteCharAt(friendslister.length() - 1);
	        }
	        String friendsString = friendslister.toString();
	        
	        sendInvitationRequestData.setFriends(friendsString);
	        
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			JSONAccessor accessor = new JSONAccessor(InviteFrom19Activity.this);
			sendInvitationResponseData = (SendInvitationResponseData)accessor.access(sendInvitationRequestData, true);
			
			return (sendInvitationResponseData != null) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only the dialog is closed; the result is not shown to the user.
			mProgressDialog.dismiss();
			mProgressDialog = null;	
		}
		
	}
	
	/**
	 * Rows are backed by position alone; getItem returns null, so row data is reached through
	 * arraylistdata and choosedlist by index.
	 */
	public class MyListAdapter extends BaseAdapter {
   	 private LayoutInflater mInflater;
   	 private List<Get19LouFriendsResponseData.FriendsInfoResponseData> arraylistdata;
   	 
   	 public MyListAdapter(Context listitemcontext, List<Get19LouFriendsResponseData.FriendsInfoResponseData> listdata) { 
   		 mInflater = LayoutInflater.from(listitemcontext);
   		 arraylistdata = listdata;  
   		 // A fresh array, all null, is made for each new adapter, so a reload starts with nothing
   		 // checked and the slots line up with the new list.
   		 choosedlist = new String[arraylistdata.size()];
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
       
       public View getView(final int position, View convertView, ViewGroup parent) { 
           ViewHolder holder; 
           if (convertView == null) { 
               convertView = mInflater.inflate(R.layout.invite_from_19_item, null);
               holder = new ViewHolder();
               
               holder.userportrait = (ImageView) convertView.findViewById(R.id.user_portrait_19);
               holder.username = (TextView) convertView.findViewById(R.id.user_name_19);
               holder.check = (CheckBox) convertView.findViewById(R.id.invite_checkBox);
               
               convertView.setTag(holder);
               
           } else { 
               holder = (ViewHolder)convertView.getTag(); 
           } 
           
           /**
            * 设置背景图片
            */         
           if (position == 0 && arraylistdata.size() == 1 ) {
               // One row gets fully rounded corners. With several rows, the first gets a rounded
               // top, the last a rounded foot and the rest a square middle; for 3 rows that is
               // top, center, footer.
               convertView.setBackgroundResource(R.drawable.corners_background);
       	   } else if(position == 0 && arraylistdata.size() > 1) {
       		   convertView.setBackgroundResource(R.drawable.round_top);
       	   } else if(position == arraylistdata.size()-1 && arraylistdata.size() > 1) {
       		   convertView.setBackgroundResource(R.drawable.round_footer);
       	   } else {
       		   convertView.setBackgroundResource(R.drawable.round_center);
       	   }
           
           // The portrait view is tagged with its row position, and the same position goes into
           // photodata, so the loader gets both the view and the row it was started for.
           holder.userportrait.setTag(position);
           String photourl = arraylistdata.get(position).getphotourl();
		   GetPictureParameterData photodata = new GetPictureParameterData();
		   photodata.setImgUrl(photourl);
		   photodata.setView(holder.userportrait);
		   photodata.setToRound(true);
		   photodata.setPosition(position);
           
		   // A new loading task starts on every getView call, including when a recycled row is
		   // rebound while scrolling.
		   new PictureLoadingTask(InviteFrom19Activity.this).execute(photodata);
                
           holder.username.setText(arraylistdata.get(position).getFriendname());
           
           // a recycled row shows the state of the friend it now shows
           holder.check.setOnCheckedChangeListener(null);
           // A slot holding an empty string is shown as unchecked.
           holder.check.setChecked(choosedlist[position] != null && choosedlist[position].length() > 0);
           
           // The listener captures this call's position, so a recycled checkbox writes to the slot
           // of the row it now shows.
           holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                 if(isChecked){
	                	 choosedlist[position] = arraylistdata.get(position).getFriendID();	                	 
	                 }else{	                	 
	                	 choosedlist[position] = null; 	 
	                 }
						}
			});
           
           return convertView; 
       } 
       
       /**
        * Built once per inflated row and stored as the view's tag, so findViewById runs only when
        * a row is first created.
        */
       class ViewHolder {
           TextView username;           
           ImageView userportrait;
           CheckBox check;
       }
   }

}
