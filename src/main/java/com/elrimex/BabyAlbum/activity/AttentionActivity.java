/*
 * Shows two photo feeds in one screen, a "square" feed and an attention feed, chosen by
 * mSwitchFlag, as a three-column staggered grid inside a single list row. The list's footer
 * refresh callback starts a LoadNexPageTask, which loads one page either from the server (caching
 * it in the local database) or, when neither mobile nor wifi is connected or connecting, from that
 * cache. Its onPostExecute places each photo view into the shortest column. The task and the
 * activity share pageoffset, paramPageoffset, totalNum and the three column heights. Switching
 * feeds through the title buttons or the hint image calls ResetViews, which clears that shared
 * state before loading again.
 */
package com.elrimex.BabyAlbum.activity;

import static android.net.NetworkInfo.State.CONNECTED;
import static android.net.NetworkInfo.State.CONNECTING;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.CommonUtil;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.GetAttenPhotosRequestData;
import com.elrimex.BabyAlbum.communication.data.GetAttenPhotosResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;
import com.elrimex.BabyAlbum.communication.data.GetSquareListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetSquareListResponseData;
import com.elrimex.BabyAlbum.communication.data.MySearchresultResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;
import com.elrimex.BabyAlbum.database.entity.AttenPhotoInfoEntity;
import com.elrimex.BabyAlbum.view.MyListView;
import com.elrimex.BabyAlbum.view.MyListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The three column layouts live in parentView, which the adapter returns as its only row, so the
 * list scrolls the whole grid as one item.
 */
public class AttentionActivity extends BaseActivity{
	private MyPhotosquareListViewAdapter myAdapter;
	private MyListView photosquareList;
	/**
	 * itemWidth is a third of the screen width in pixels and is the width every photo is scaled
	 * to.
	 */
	private int screenWidth;
	private int itemWidth;
	/**
	 * parentView is inflated with no parent and holds imageLayout01 to imageLayout03; the columns
	 * are filled directly rather than through adapter rows.
	 */
	private View parentView;
	private LinearLayout imageLayout01;
	private LinearLayout imageLayout02;
	private LinearLayout imageLayout03;
	/**
	 * Running pixel heights of the three columns, summed from each item's tag; onPostExecute
	 * compares them to pick the column for the next photo, and ResetViews sets them back to 0.
	 */
	private int layoutHeiget01 = 0;
	private int layoutHeiget02 = 0;
	private int layoutHeiget03 = 0;
	/**
	 * 1-based number of the next page to request; after each load it is moved to the page after
	 * the one returned, and it stays put once the last page is reached.
	 */
	private int pageoffset = 1;
	/**
	 * Page number of the most recently loaded page, copied into each photo's detail parameters
	 * when its view is built.
	 */
	private int paramPageoffset;
	/**
	 * Page size, used both as the request size and to turn a page number into a database row
	 * offset.
	 */
	private int hitperpage = 20;
	private int totalNum = 0;
	private ImageView attention_hint;
	/**
	 * mSwitchFlag comes from the "switchFlg" intent extra, defaulting to false, so the attention
	 * feed shows unless the caller asks for the square feed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_layout, TitleStyle.Switcher);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setBackgroundColor(Color.WHITE);
		mTitleLeftSwitcher.setText(R.string.attention);
		mTitleRightSwitcher.setText(R.string.square);
		screenWidth = dm.widthPixels;
		itemWidth = screenWidth/3;
		mSwitchFlag = getIntent().getBooleanExtra("switchFlg", false);
		switchTitleButton();
		findViewsById();
		myAdapter = new MyPhotosquareListViewAdapter(AttentionActivity.this);
		
		// Each footer refresh runs a new task with the current feed flag; the task also records
		// the flag on its own so a later switch can be detected.
		photosquareList.setOnRefreshFooterListener(new OnRefreshListener() { 
            public void onRefresh() { 
                new LoadNexPageTask().execute(mSwitchFlag);
            }

        });
		photosquareList.setRefreshFooterEnable(true);
		photosquareList.setAdapter(myAdapter);
		photosquareList.firstLoad();
		// The left title button switches only when the square feed is showing, and the right one
		// only when the attention feed is showing, so pressing the active feed's button does
		// nothing.
		mTitleLeftSwitcher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSwitchFlag){
					attention_hint.setVisibility(View.GONE);
					ResetViews();					
				}
			}
		});
		mTitleRightSwitcher.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mSwitchFlag){
					attention_hint.setVisibility(View.GONE);
					ResetViews();		
				}
			}
		});
	}	
	private void findViewsById()
	{
		photosquareList = (MyListView) findViewById(R.id.myPhotosquareList);
		// Inflated with a null parent so the same view can be handed out by the adapter's getView.
		parentView = LayoutInflater.from(AttentionActivity.this).inflate(R.layout.attention_itemlayout_layout, null);
		imageLayout01 = (LinearLayout)parentView.findViewById(R.id.imageLayout01);
		imageLayout02 = (LinearLayout)parentView.findViewById(R.id.imageLayout02);
		imageLayout03 = (LinearLayout)parentView.findViewById(R.id.imageLayout03);		
		attention_hint = (ImageView)findViewById(R.id.attention_hint);
	}
	/**
	 * Resets pagination, the total and the column heights, empties the columns, then toggles
	 * mSwitchFlag; the toggle must come before firstLoad and switchTitleButton so both see the new
	 * feed. Any exception is printed and the rest of the steps are skipped.
	 */
	private void ResetViews(){
		try{
			pageoffset = 1;
			totalNum = 0;
			layoutHeiget01 = 0;
			layoutHeiget02 = 0;
			layoutHeiget03 = 0;
			imageLayout01.removeAllViewsInLayout();
			imageLayout02.removeAllViewsInLayout();
			imageLayout03.removeAllViewsInLayout();
			parentView.requestLayout();
			mSwitchFlag = !mSwitchFlag;
			// The adapter always reports one row backed by parentView, so this only asks the list
			// to redraw the emptied grid.
			myAdapter.notifyDataSetChanged();			
			photosquareList.setRefreshFooterEnable(true);			
			photosquareList.firstLoad();
			switchTitleButton();		
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	/**
	 * Builds one grid cell for a photo and starts loading its small image into the button in the
	 * background. The scaled height is stored as the view's tag, and that tag is what the column
	 * balancing reads.
	 */
	private View setImageItem(MySearchresultResponseData serchresultData)
	{
		View view = LayoutInflater.from(AttentionActivity.this).inflate(R.layout.attention_item_layout, null);
		ImageButton imageButton = (ImageButton)view.findViewById(R.id.itemImageButton);
		TextView textView = (TextView) view.findViewById(R.id.itemTextView);
		if(serchresultData!=null)
		{
			int imageHeight = serchresultData.getPhotosheight();
			int imageWidth = serchresultData.getPhotoswidth();
			// Keeps the photo's aspect ratio at the column width with integer division: a 240 px
			// column and an 800 x 600 photo give 240 * 600 / 800 = 180.
			int imageViewHeight = itemWidth*imageHeight/imageWidth;
			imageButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, imageViewHeight));		
			PictureLoadingTask myTask = new PictureLoadingTask(AttentionActivity.this);
			GetPictureParameterData picParam = new GetPictureParameterData();
			picParam.setImgUrl(serchresultData.getSmallphotourl());
			picParam.setView(imageButton);
			myTask.execute(picParam);		
			textView.setText(serchresultData.getDiffdate());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);		
			view.setTag(imageViewHeight);
			// The click target is built now, so it captures paramPageoffset and the feed as they
			// are when the cell is created, not when it is tapped.
			final PhotoDetailParameterData data = new PhotoDetailParameterData();
			 data.setPhotoid(serchresultData.getPhotoid());
			 data.setPageoffset(paramPageoffset);
			 // apiType 2 marks a photo opened from the square feed and 1 one opened from the
			 // attention feed.
			 if(mSwitchFlag){
				 data.setApiType(2);
			 }
			 else{
				 data.setApiType(1);
			 }
			 data.setUploadflg(1);
			imageButton.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(AttentionActivity.this,PhotoDetailActivity.class);
					intent.putExtra("photodetailData",data);
					startActivity(intent);	
				}
				
			});
		}
		 
		return view;
	}
	/**
	 * getCount is always 1 and getView ignores convertView and position, returning parentView each
	 * time; the context argument is not kept.
	 */
	class MyPhotosquareListViewAdapter extends BaseAdapter {      
		    public MyPhotosquareListViewAdapter(Context context) {           
		   }    
		      public int getCount() {           
		     return 1;       
		       } 
		     public Object getItem(int position) {           
		    	 return null;       
		       }    
		     public long getItemId(int position) {
		      return position;        
		      }   
		     public View getView(int position, View convertView, ViewGroup parent) {
		    	 return parentView;
		       }        
		        }
	
	/**  
	 * 加载下一页照片列表
	 */  
	private class LoadNexPageTask extends AsyncTask<Boolean, Void, List<MySearchresultResponseData>> {
		/**
		 * Starts empty, so a failed server call or an empty cache returns an empty list rather
		 * than null.
		 */
		private List<MySearchresultResponseData> searchresultResponse = new ArrayList<MySearchresultResponseData>();
		/**
		 * Cleared when no further page should be requested; onPostExecute then turns the refresh
		 * footer off.
		 */
		private boolean enableFlg = true;
		// The feed this task loads; a switch while it runs leaves its page unused.
		private final boolean squareFeed = mSwitchFlag;
		/**
		 * Runs on a background thread yet reads and writes the activity's pageoffset,
		 * paramPageoffset and totalNum. params[0] selects the feed: true loads the square feed,
		 * stored with data flag 1, and false the attention feed, stored with data flag 0.
		 */
		@Override
		protected List<MySearchresultResponseData> doInBackground(Boolean... params) {
			
			// Being connected or connecting on either network is enough to try the server; any
			// other state falls back to the database.
			State mobile = CommonUtil.getNetworkState((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE), ConnectivityManager.TYPE_MOBILE);
			State wifi = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if(params[0])
			{
				// Cached rows for this user, feed flag 1 and the current page; the third argument
				// is the row offset, so page 3 gives (3 - 1) * 20 = 40 with a limit of 20.
				@SuppressWarnings("unchecked")
				List<AttenPhotoInfoEntity> squareList = (List<AttenPhotoInfoEntity>) mApplication.mDatabaseHelper.select(R.string.select_attenphoto_list, new String[]{mUserId,"1",String.valueOf((pageoffset-1)*hitperpage),String.valueOf(hitperpage)});
				if (mobile.equals(CONNECTED) || mobile.equals(CONNECTING) || wifi.equals(CONNECTED) || wifi.equals(CONNECTING)) {
					//访问网络-最新					
					JSONAccessor jsonAccessor = new JSONAccessor(AttentionActivity.this);
					GetSquareListRequestData squareListRequest = new GetSquareListRequestData();
					squareListRequest.setHitperpage(hitperpage);
					squareListRequest.setPageoffset(pageoffset);
					GetSquareListResponseData squareListResponse = jsonAccessor.access(squareListRequest);
					if(squareListResponse!=null)
					{
						// Only when page 1 comes from the server are the cached square-feed rows of
						// that page removed, so the fresh first page replaces them.
						if(squareList.size()>0 && pageoffset == 1)
						{
							for(int j =0;j<squareList.size();j++)
							{
								mApplication.mDatabaseHelper.delete(squareList.get(j));
							}
						}
						// The rows returned become the task's result, and each is also written to
						// the cache below.
						searchresultResponse = squareListResponse.getSearchresultResponseData();
						for(int i=0;i<searchresultResponse.size();i++)
						{
							AttenPhotoInfoEntity tempEntity = new AttenPhotoInfoEntity();
							tempEntity.setBabyname(searchresultResponse.get(i).getBabyname());
							tempEntity.setBlessnum(searchresultResponse.get(i).getBlessnum());
							tempEntity.setCreatedate(searchresultResponse.get(i).getCreatedate());
							tempEntity.setDataflg(1);
							tempEntity.setDesc(searchresultResponse.get(i).getDesc());
							tempEntity.setDiffdate(searchresultResponse.get(i).getDiffdate());
							tempEntity.setDiffdate2(searchresultResponse.get(i).getDiffdate2());
							tempEntity.setLikenum(searchresultResponse.get(i).getLikenum());
							tempEntity.setOwner_avater(searchresultResponse.get(i).getUserphotourl());
							tempEntity.setOwner_userid(searchresultResponse.get(i).getUserid());
							tempEntity.setOwner_username(searchresultResponse.get(i).getUsername());
							tempEntity.setPhoto_id(searchresultResponse.get(i).getPhotoid());
							tempEntity.setPhoto_name(searchresultResponse.get(i).getBigphotourl());
							tempEntity.setShootplace(searchresultResponse.get(i).getShootplace());
							tempEntity.setShootdatefull(searchresultResponse.get(i).getShootdate());
							tempEntity.setSize_height(searchresultResponse.get(i).getPhotosheight());
							tempEntity.setSize_width(searchresultResponse.get(i).getPhotoswidth());
							tempEntity.setSmall_photo_name(searchresultResponse.get(i).getSmallphotourl());
							tempEntity.setSource(searchresultResponse.get(i).getSource());
							tempEntity.setUpdatedate(searchresultResponse.get(i).getUpdatedate());
							tempEntity.setUserid(mUserId);
							tempEntity.setViewnum(searchresultResponse.get(i).getViewnum());
							// Stores the absolute position of the row across pages: the 6th item
							// of page 2 gets (2 - 1) * 20 + 5 = 25.
							tempEntity.setRowindex((pageoffset-1)*hitperpage+i);
							// Upsert keyed on photo id and feed flag, so the same photo can be
							// cached once per feed without the two copies overwriting each other.
							int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleattenphoto_count, new String[]{tempEntity.getPhoto_id(),String.valueOf(tempEntity.getDataflg())});							
							if (exsistFlg == 0) {
								mApplication.mDatabaseHelper.insert(tempEntity);
							} else {
								mApplication.mDatabaseHelper.update(tempEntity);
							}
						}
						// The page number the server reports is taken as the loaded page,
						// replacing the one that was requested.
						pageoffset = squareListResponse.getPageoffset();
						paramPageoffset = squareListResponse.getPageoffset();
						totalNum = squareListResponse.getTotal();
						// More pages remain while the rows up to this page are fewer than the
						// total: page 2 with total 45 gives 40 < 45, so page 3 is next; at page 3,
						// 60 >= 45 ends paging.
						if(pageoffset*hitperpage<totalNum)
							pageoffset = pageoffset+1;
						else
							enableFlg = false;
					}
					else
					{
						// No response ends paging and returns the still-empty list.
						enableFlg = false;
					}					
				}
				else
				{
					//获取数据库数据					
					if(squareList.size()>0)
					{
						for(int i =0;i<squareList.size();i++)
						{
							MySearchresultResponseData tempResultData = new MySearchresultResponseData();
							tempResultData.setBabyname(squareList.get(i).getBabyname());
							tempResultData.setBigphotourl(squareList.get(i).getPhoto_name());
							tempResultData.setBlessnum(squareList.get(i).getBlessnum());
							tempResultData.setCreatedate(squareList.get(i).getCreatedate());
							tempResultData.setDesc(squareList.get(i).getDesc());
							tempResultData.setDiffdate(squareList.get(i).getDiffdate());
							tempResultData.setDiffdate2(squareList.get(i).getDiffdate2());
							tempResultData.setLikenum(squareList.get(i).getLikenum());
							tempResultData.setPhotoid(squareList.get(i).getPhoto_id());
							tempResultData.setPhotosheight(squareList.get(i).getSize_height());
							tempResultData.setPhotoswidth(squareList.get(i).getSize_width());
							tempResultData.setShootdate(squareList.get(i).getShootdatefull());
							tempResultData.setShootplace(squareList.get(i).getShootplace());
							tempResultData.setSmallphotourl(squareList.get(i).getSmall_photo_name());
							tempResultData.setSource(squareList.get(i).getSource());
							tempResultData.setUpdatedate(squareList.get(i).getUpdatedate());
							tempResultData.setUserid(squareList.get(i).getOwner_userid());
							tempResultData.setUsername(squareList.get(i).getOwner_username());
							tempResultData.setUserphotourl(squareList.get(i).getOwner_avater());
							tempResultData.setViewnum(squareList.get(i).getViewnum());
							searchresultResponse.add(i, tempResultData);
						}
						// Offline, the total comes from the count of cached rows for this feed, so
						// paging stops at the end of what was cached.
						totalNum = mApplication.mDatabaseHelper.selectCount(R.string.select_totalattenphoto_count, new String[]{mUserId,"1"});
						// Offline, the page just read from the cache is the one that was
						// requested, so it is reported as the loaded page.
						paramPageoffset = pageoffset;	
						Log.i("totalNum", String.valueOf(totalNum)+"'");
						Log.i("pageoffset * hitperpage", pageoffset * hitperpage+"");
						if(pageoffset * hitperpage<totalNum)
							pageoffset = pageoffset+1;
						else
							enableFlg = false;
					}
					else
					{
						enableFlg = false;
					}
				}
			}
			else
			{
				// Same cache query as the square branch but with feed flag 0; unlike that branch,
				// fresh server pages here never delete cached rows.
				@SuppressWarnings("unchecked")
				List<AttenPhotoInfoEntity> attenPhotoList = (List<AttenPhotoInfoEntity>) mApplication.mDatabaseHelper.select(R.string.select_attenphoto_list, new String[]{mUserId,"0",String.valueOf((pageoffset-1)*hitperpage),String.valueOf(hitperpage)});				
				if (mobile.equals(CONNECTED) || mobile.equals(CONNECTING) || wifi.equals(CONNECTED) || wifi.equals(CONNECTING)) {					
					//访问网络-关注					
					JSONAccessor jsonAccessor = new JSONAccessor(AttentionActivity.this);
					GetAttenPhotosRequestData attenPhotosRequest = new GetAttenPhotosRequestData();
					attenPhotosRequest.setHitperpage(hitperpage);
					attenPhotosRequest.setPageoffset(pageoffset);
					attenPhotosRequest.setUserid(mUserId);
					// The request carries the user id, unlike the square request, since the
					// attention feed is per user.
					GetAttenPhotosResponseData attenPhotosResponse = jsonAccessor.access(attenPhotosRequest);
					if(attenPhotosResponse!=null)
					{
						searchresultResponse = attenPhotosResponse.getSearchresultResponseData();
						for(int i=0;i<searchresultResponse.size();i++)
						{
							AttenPhotoInfoEntity tempEntity = new AttenPhotoInfoEntity();
							tempEntity.setBabyname(searchresultResponse.get(i).getBabyname());
							tempEntity.setBlessnum(searchresultResponse.get(i).getBlessnum());
							tempEntity.setCreatedate(searchresultResponse.get(i).getCreatedate());
							// Attention rows are stored without a row index, unlike square rows.
							tempEntity.setDataflg(0);
							tempEntity.setDesc(searchresultResponse.get(i).getDesc());
							tempEntity.setDiffdate(searchresultResponse.get(i).getDiffdate());
							tempEntity.setDiffdate2(searchresultResponse.get(i).getDiffdate2());
							tempEntity.setLikenum(searchresultResponse.get(i).getLikenum());
							tempEntity.setOwner_avater(searchresultResponse.get(i).getUserphotourl());
							tempEntity.setOwner_userid(searchresultResponse.get(i).getUserid());
							tempEntity.setOwner_username(searchresultResponse.get(i).getUsername());
							tempEntity.setPhoto_id(searchresultResponse.get(i).getPhotoid());
							tempEntity.setPhoto_name(searchresultResponse.get(i).getBigphotourl());
							tempEntity.setShootplace(searchresultResponse.get(i).getShootplace());
							tempEntity.setShootdatefull(searchresultResponse.get(i).getShootdate());
							tempEntity.setSize_height(searchresultResponse.get(i).getPhotosheight());
							tempEntity.setSize_width(searchresultResponse.get(i).getPhotoswidth());
							tempEntity.setSmall_photo_name(searchresultResponse.get(i).getSmallphotourl());
							tempEntity.setSource(searchresultResponse.get(i).getSource());
							tempEntity.setUpdatedate(searchresultResponse.get(i).getUpdatedate());
							tempEntity.setUserid(mUserId);
							tempEntity.setViewnum(searchresultResponse.get(i).getViewnum());
							int exsistFlg = mApplication.mDatabaseHelper.selectCount(R.string.select_singleattenphoto_count, new String[]{tempEntity.getPhoto_id(),String.valueOf(tempEntity.getDataflg())});							
							if (exsistFlg == 0) {
								mApplication.mDatabaseHelper.insert(tempEntity);
							} else {
								mApplication.mDatabaseHelper.update(tempEntity);
							}
						}
						pageoffset = attenPhotosResponse.getPageoffset();
						paramPageoffset = attenPhotosResponse.getPageoffset();
						totalNum = attenPhotosResponse.getTotal();
						// Paging continues only while rows remain and the response code is 1; any
						// other code ends it even when the total says more rows exist.
						if(pageoffset*hitperpage<totalNum && attenPhotosResponse.getCode()==1)
							pageoffset = pageoffset+1;
						else
							enableFlg = false;
					}
					else
					{
						enableFlg = false;
					}					
				}
				else
				{
					//获取数据库数据					
					if(attenPhotoList.size()>0)
					{
						// Converts cached entities back to response objects, mapping the entity's
						// photo_name to the big photo URL and its owner fields to the user fields.
						for(int i =0;i<attenPhotoList.size();i++)
						{
							MySearchresultResponseData tempResultData = new MySearchresultResponseData();
							tempResultData.setBabyname(attenPhotoList.get(i).getBabyname());
							tempResultData.setBigphotourl(attenPhotoList.get(i).getPhoto_name());
							tempResultData.setBlessnum(attenPhotoList.get(i).getBlessnum());
							tempResultData.setCreatedate(attenPhotoList.get(i).getCreatedate());
							tempResultData.setDesc(attenPhotoList.get(i).getDesc());
							tempResultData.setDiffdate(attenPhotoList.get(i).getDiffdate());
							tempResultData.setDiffdate2(attenPhotoList.get(i).getDiffdate2());
							tempResultData.setLikenum(attenPhotoList.get(i).getLikenum());
							tempResultData.setPhotoid(attenPhotoList.get(i).getPhoto_id());
							tempResultData.setPhotosheight(attenPhotoList.get(i).getSize_height());
							tempResultData.setPhotoswidth(attenPhotoList.get(i).getSize_width());
							tempResultData.setShootdate(attenPhotoList.get(i).getShootdatefull());
							tempResultData.setShootplace(attenPhotoList.get(i).getShootplace());
							tempResultData.setSmallphotourl(attenPhotoList.get(i).getSmall_photo_name());
							tempResultData.setSource(attenPhotoList.get(i).getSource());
							tempResultData.setUpdatedate(attenPhotoList.get(i).getUpdatedate());
							tempResultData.setUserid(attenPhotoList.get(i).getOwner_userid());
							tempResultData.setUsername(attenPhotoList.get(i).getOwner_username());
							tempResultData.setUserphotourl(attenPhotoList.get(i).getOwner_avater());
							tempResultData.setViewnum(attenPhotoList.get(i).getViewnum());
							searchresultResponse.add(i, tempResultData);
						}
						totalNum = mApplication.mDatabaseHelper.selectCount(R.string.select_totalattenphoto_count, new String[]{mUserId,"0"});
						paramPageoffset = pageoffset;	
						if(pageoffset * hitperpage<totalNum)
							pageoffset = pageoffset+1;
						else
							enableFlg = false;
					}
					else
					{
						enableFlg = false;
					}
				}
			}
			// Returns the list built by whichever branch ran; a server page replaces the initial
			// empty list with the response's own list.
			return searchresultResponse;
		}		  
		/**
		 * Runs on the UI thread. A page loaded for a feed that is no longer showing is dropped
		 * before any column is touched.
		 */
		@Override  
		protected void onPostExecute(List<MySearchresultResponseData> result) {	
			if (squareFeed != mSwitchFlag) {
				// The feed was switched while this page loaded: the other feed starts at its page 1.
				pageoffset = 1;
				photosquareList.onRefreshFooterComplete();
				photosquareList.firstLoad();
				return;
			}
			// The footer refresh is marked complete before the footer may be disabled, so the
			// footer leaves its loading state in both cases.
			photosquareList.onRefreshFooterComplete();
			if(!enableFlg)
			{
				photosquareList.setRefreshFooterEnable(false);
			}
			if (result != null) {
				// A zero first-column height means nothing has been placed yet, so an empty first
				// attention page shows the hint image.
				if(layoutHeiget01==0&&result.size()==0&&!mSwitchFlag)
				{
					attention_hint.setVisibility(View.VISIBLE);
					// Tapping the hint hides it and calls ResetViews, which toggles the feed flag
					// and so moves to the square feed.
					attention_hint.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							attention_hint.setVisibility(View.GONE);
							ResetViews();						
						}
					});
				}
				// put each photo into the currently shortest of the three columns
				for (int i = 0; i < result.size(); i++) {
					// Ties go to the lowest-numbered column: with heights 180, 120 and 120 the
					// photo goes to column 2. With all three at 0 the first photo goes to column
					// 1.
					if(layoutHeiget01<=layoutHeiget02&&layoutHeiget01<=layoutHeiget03)
					{
						View view = setImageItem(result.get(i));
						imageLayout01.addView(view);
						// Adds the scaled height from the tag set in setImageItem, so the next
						// comparison sees this column's new height.
						layoutHeiget01+=(Integer)view.getTag();
					}
					else if(layoutHeiget02<=layoutHeiget01&&layoutHeiget02<=layoutHeiget03)
					{
						View view = setImageItem(result.get(i));
						imageLayout02.addView(view);
						layoutHeiget02+=(Integer)view.getTag();
					}
					else if(layoutHeiget03<=layoutHeiget01&&layoutHeiget03<=layoutHeiget02)
					{
						View view = setImageItem(result.get(i));
						imageLayout03.addView(view);
						layoutHeiget03+=(Integer)view.getTag();
					}
				}
			} 	
		}  
	}
	
}
