/*
 * Adds the shared load-more footer to an ExpandableListView, with no pull-down header, and
 * forwards the listener, enable, completion and first-load calls to it.
 */
package com.elrimex.BabyAlbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 底部可加载更多的ExpandableListView
 */
public class MyExpandableListView extends ExpandableListView {
	private final RefreshFooter mFooter;

	/**
	 * Extends MyListView's listener type, so one listener object fits both list classes.
	 */
	public interface OnRefreshListener extends MyListView.OnRefreshListener {
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new RefreshFooter(context, this);
		addFooterView(mFooter.view, null, false);
	}

	public void setOnRefreshFooterListener(OnRefreshListener listener) {
		mFooter.setListener(listener);
	}

	public void setRefreshFooterEnable(boolean enable) {
		mFooter.setEnable(enable);
	}

	public void onRefreshFooterComplete() {
		mFooter.complete();
	}

	/**
	 * 首次加载：通过底部监听加载第一页
	 */
	public void firstLoad() {
		// Does nothing unless the footer was enabled and given a listener first, since
		// RefreshFooter.refresh checks both.
		mFooter.refresh();
	}
}
