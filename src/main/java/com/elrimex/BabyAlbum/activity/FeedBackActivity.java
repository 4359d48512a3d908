/*
 * Shows the user's feedback conversation and lets them send new feedback. On creation init builds
 * one list request and runs GetDataTask, which fetches the entries in the background and sets them
 * on the ListView through MyListviewAdapter. Submitting builds a feedback request whose subject
 * carries the app and Android versions, then runs SubmitTask. SubmitTask shows a blocking progress
 * dialog and, on a server response, reruns GetDataTask with the same list request to refresh the
 * view. mProgressDialog is shared between SubmitTask and onDestroy, and feedbackdatalist between
 * GetDataTask and the submit handler.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.PictureLoadingTask;
import com.elrimex.BabyAlbum.communication.JSONAccessor;
import com.elrimex.BabyAlbum.communication.data.GetFeedBackRequestData;
import com.elrimex.BabyAlbum.communication.data.GetFeedBackResponseData;
import com.elrimex.BabyAlbum.communication.data.GetListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetPictureParameterData;

import java.util.List;

public class FeedBackActivity extends BaseActivity {
	private EditText advice;
	private ListView advice_content_view;
	private Button submit;
	// 获取用户反馈
	private List<GetListResponseData.SearchResult> feedbackdatalist;
	private MyListviewAdapter feedbackAdapter;
	/**
	 * Built once in init and reused by SubmitTask for the refresh, so every reload asks for the
	 * same user, page size and offset.
	 */
	GetListRequestData getListRequestData;
	// SubmitTask's progress dialog, closed with this screen too
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);
		mTitleText.setText(getResources().getString(R.string.advice));
		mTitleRightButton.setVisibility(View.INVISIBLE);

		findViewById();
		setOnClickListener();
		init();
	}

	@Override
	protected void onDestroy() {
		// A submit still running outlives this screen (e.g. on rotation); its dialog must not.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 初始化函数
	 */
	private void init() {
		// 获取用户反馈
		getListRequestData = new GetListRequestData();
		getListRequestData.setUserid(mUserId);
		// Asks for up to 500 entries from page offset 1 in a single call; no further pages are
		// requested.
		getListRequestData.setHitperpage(500);
		getListRequestData.setPageoffset(1);
		new GetDataTask().execute(getListRequestData);
	}

	// 获取控件
	private void findViewById() {
		submit = (Button) findViewById(R.id.btn_submmit);
		advice = (EditText) findViewById(R.id.advice_content);
		advice_content_view = (ListView) findViewById(R.id.advice_list_view);
	}

	// 事件监听
	private void setOnClickListener() {
		mTitleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FeedBackActivity.this.finish();
			}
		});

		// 提交
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String advice_content = advice.getText().toString();
				// The adapter is rebuilt on the current list before sending; if the first load has
				// not finished, feedbackdatalist is still null and getCount keeps the list empty.
				feedbackAdapter = new MyListviewAdapter(FeedBackActivity.this,
						feedbackdatalist);
				advice_content_view.setAdapter(feedbackAdapter);
				GetFeedBackRequestData feedbackRequestData = new GetFeedBackRequestData();
				feedbackRequestData.setUserid(mUserId);
				// The subject is advise_prefix formatted with the app's version_name string and
				// the device's Android release, in that order.
				feedbackRequestData.setSubject(String.format(
						getString(R.string.advise_prefix),
						getString(R.string.version_name), Build.VERSION.RELEASE));
				feedbackRequestData.setOpinion(advice_content);
				// The text is already captured in advice_content, so clearing the box here does
				// not change the request being sent.
				advice.setText("");
				new SubmitTask().execute(feedbackRequestData);
			}
		});
	}

	class GetDataTask extends AsyncTask<GetListRequestData, Void, Boolean> {
		GetListResponseData getFeedBackResponseData;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(GetListRequestData... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(FeedBackActivity.this);
			// A null result counts as failure, and onPostExecute then keeps the current list and
			// adapter.
			getFeedBackResponseData = (GetListResponseData) jsonAccessor
					.access(params[0], false);
			return getFeedBackResponseData != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Runs on the main thread, where the ListView may be changed; the new adapter
				// replaces any set at submit time.
				feedbackdatalist = getFeedBackResponseData.getSearchresult();
				feedbackAdapter = new MyListviewAdapter(FeedBackActivity.this,
						feedbackdatalist);
				advice_content_view.setAdapter(feedbackAdapter);
			}
		}
	};

	public class MyListviewAdapter extends BaseAdapter {
		private LayoutInflater mInflator;
		private List<GetListResponseData.SearchResult> datalist;

		public MyListviewAdapter(Context context,
				List<GetListResponseData.SearchResult> feedbackdatalist) {
			datalist = feedbackdatalist;
			mInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// 反馈列表尚未获取时为空
			return datalist == null ? 0 : datalist.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Must return 0 or 1, the range getViewTypeCount allows; type 0 is drawn with the
			// user's row layout and any other value with the reply layout.
			return datalist.get(position).getType();
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoderuser viewholderu;
			ViewHoderback viewholderb;
			// ListView recycles convertView per view type, so the holder taken from its tag
			// belongs to the class used in this branch.
			if (getItemViewType(position) == 0) {
				if (convertView == null) {
					viewholderu = new ViewHoderuser();
					convertView = mInflator.inflate(
							R.layout.feed_back_listitem1, null);
					viewholderu.userportrait = (ImageView) convertView
							.findViewById(R.id.feedback_user_photo);
					viewholderu.username = (TextView) convertView
							.findViewById(R.id.feedback_user_name);
					viewholderu.userdate = (TextView) convertView
							.findViewById(R.id.feedback_user_time);
					viewholderu.userdesc = (TextView) convertView
							.findViewById(R.id.feedback_user_content);
					convertView.setTag(viewholderu);
				} else {
					viewholderu = (ViewHoderuser) convertView.getTag();
				}
				String photourl = datalist.get(position).getUserphotourl();
				// Each bind starts a new PictureLoadingTask that loads the photo, rounded, into
				// the holder's ImageView, and this also happens when a recycled row is shown
				// again.
				GetPictureParameterData photodata = new GetPictureParameterData();
				photodata.setImgUrl(photourl);
				photodata.setView(viewholderu.userportrait);
				photodata.setToRound(true);
				new PictureLoadingTask(FeedBackActivity.this)
						.execute(photodata);
				viewholderu.username.setText(datalist.get(position)
						.getUsername());
				viewholderu.userdate.setText(datalist.get(position)
						.getCreatedate());
				viewholderu.userdesc.setText(datalist.get(position)
						.getOpinion());
			} else {
				if (convertView == null) {
					viewholderb = new ViewHoderback();
					convertView = mInflator.inflate(
							R.layout.feed_back_listitem2, null);
					viewholderb.backportrait = (ImageView) convertView
							.findViewById(R.id.feedback_back_photo);
					viewholderb.backname = (TextView) convertView
							.findViewById(R.id.feedback_back_name);
					viewholderb.backdate = (TextView) convertView
							.findViewById(R.id.feedback_back_time);
					viewholderb.backdesc = (TextView) convertView
							.findViewById(R.id.feedback_back_content);
					convertView.setTag(viewholderb);
				} else {
					viewholderb = (ViewHoderback) convertView.getTag();
				}
				String photourl = datalist.get(position).getUserphotourl();
				GetPictureParameterData photodata = new GetPictureParameterData();
				photodata.setImgUrl(photourl);
				photodata.setView(viewholderb.backportrait);
				photodata.setToRound(true);
				new PictureLoadingTask(FeedBackActivity.this)
						.execute(photodata);
				viewholderb.backname.setText(datalist.get(position)
						.getUsername());
				viewholderb.backdate.setText(datalist.get(position)
						.getCreatedate());
				viewholderb.backdesc.setText(datalist.get(position)
						.getOpinion());
			}

			return convertView;
		}

		class ViewHoderuser {
			ImageView userportrait;
			TextView username;
			TextView userdate;
			TextView userdesc;
		}

		class ViewHoderback {
			ImageView backportrait;
			TextView backname;
			TextView backdate;
			TextView backdesc;
		}

	}

	/**
	 * Sends one feedback entry behind a non-cancelable progress dialog and, when the server
	 * answers, reloads the list.
	 */
	class SubmitTask extends AsyncTask<GetFeedBackRequestData, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Stored in the activity field rather than in the task so that onDestroy can close it.
			mProgressDialog = new ProgressDialog(FeedBackActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getText(R.string.uploading));
			// Not cancelable, so the dialog stays until onPostExecute (or onDestroy) dismisses it.
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

		@Override
		protected Boolean doInBackground(GetFeedBackRequestData... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(FeedBackActivity.this);
			GetFeedBackResponseData getFeedBackResponseData = (GetFeedBackResponseData) jsonAccessor
					.access(params[0], false);
			return getFeedBackResponseData != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			mProgressDialog.dismiss();
			// Cleared after dismissing so that onDestroy does not dismiss the same dialog again.
			mProgressDialog = null;
			if (result) {
				// Reuses getListRequestData from init; a null response skips the refresh.
				new GetDataTask().execute(getListRequestData);
			}
		}
	}
}
