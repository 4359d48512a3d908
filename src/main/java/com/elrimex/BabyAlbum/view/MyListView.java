/*
 * Adds pull-to-refresh on top of the shared load-more RefreshFooter. A header row, created on
 * first enable, shows while the user drags down from the top, and a drag past PULL_DISTANCE calls
 * the header listener. While a header refresh runs the footer is held, and onRefreshHeaderComplete
 * releases both.
 */
package com.elrimex.BabyAlbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;

/**
 * 可下拉刷新、底部加载更多的ListView
 */
public class MyListView extends ListView {
	// 下拉超过该距离(px)后松开即刷新
	private static final int PULL_DISTANCE = 80;

	public static interface OnRefreshListener {
		public void onRefresh();
	}

	private final RefreshFooter mFooter;
	private View mHeader;
	private View mHeaderProgress;
	private TextView mHeaderText;
	private OnRefreshListener mHeaderListener;
	private boolean mHeaderEnable;
	private boolean mHeaderLoading;
	/**
	 * -1 means no pull is tracked; a press made while row 0 is off screen also stores -1.
	 */
	private float mDownY = -1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new RefreshFooter(context, this);
		addFooterView(mFooter.view, null, false);
	}

	public void setOnRefreshHeaderListener(OnRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnRefreshFooterListener(OnRefreshListener listener) {
		mFooter.setListener(listener);
	}

	/**
	 * 启用下拉刷新：下拉头部作为第0行加入列表
	 */
	public void setRefreshHeaderEnable(boolean enable) {
		if (enable && mHeader == null) {
			// Inflated and added only once, because later calls find mHeader already set.
			mHeader = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, null);
			mHeaderProgress = mHeader.findViewById(R.id.refresh_header_progress);
			mHeaderText = (TextView) mHeader.findViewById(R.id.refresh_header_text);
			addHeaderView(mHeader, null, false);
		}
		mHeaderEnable = enable;
		if (mHeader != null) {
			// Hides the inner content on enable and disable alike, while the header row itself
			// stays in the list once added.
			mHeader.findViewById(R.id.refresh_header).setVisibility(View.GONE);
		}
	}

	public void setRefreshFooterEnable(boolean enable) {
		mFooter.setEnable(enable);
	}

	public void onRefreshHeaderComplete() {
		mHeaderLoading = false;
		// Releases the footer so a load-more can fire again after the top refresh.
		mFooter.held = false;
		if (mHeader != null) {
			mHeader.findViewById(R.id.refresh_header).setVisibility(View.GONE);
		}
	}

	public void onRefreshFooterComplete() {
		mFooter.complete();
	}

	/**
	 * 首次加载：有下拉刷新时从第一页刷新，否则通过底部监听加载
	 */
	public void firstLoad() {
		// Otherwise the footer is used, which fires only if it is enabled and has a listener.
		if (mHeaderEnable && mHeaderListener != null) {
			refreshHeader();
		} else {
			mFooter.refresh();
		}
	}

	private void refreshHeader() {
		if (mHeaderLoading) {
			return;
		}
		mHeaderLoading = true;
		// Holds the footer so reaching the end cannot start a load-more during this refresh.
		mFooter.held = true;
		mHeader.findViewById(R.id.refresh_header).setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.loading);
		mHeaderListener.onRefresh();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeaderEnable && mHeaderListener != null && !mHeaderLoading) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownY >= 0 && ev.getY() - mDownY > 0) {
					mHeader.findViewById(R.id.refresh_header).setVisibility(View.VISIBLE);
					mHeaderProgress.setVisibility(View.GONE);
					// For example, with the press at y=100, a move to y=150 shows the pull text
					// and a move to y=190 (90 > 80) shows the release text.
					mHeaderText.setText(ev.getY() - mDownY > PULL_DISTANCE ? R.string.release_for_refresh
							: R.string.pull_for_refresh);
				}
				break;
			case MotionEvent.ACTION_UP:
				// The same 80 px threshold decides on release, and a shorter drag just hides the
				// header again.
				if (mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE) {
					refreshHeader();
				} else {
					mHeader.findViewById(R.id.refresh_header).setVisibility(View.GONE);
				}
				mDownY = -1;
				break;
			}
		}
		// The event always reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}
}
