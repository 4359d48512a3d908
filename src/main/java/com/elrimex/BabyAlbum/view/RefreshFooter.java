/*
 * Owns the footer row's views and gates each load-more: refresh fires only when enabled, not
 * loading, not held and with a listener set. Taps and an idle scroll ending on the last row both
 * go through refresh.
 */
package com.elrimex.BabyAlbum.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elrimex.BabyAlbum.R;

/**
 * The "more" footer shared by MyListView and MyExpandableListView: a tap on it, or a scroll that
 * stops with it in sight, calls the footer listener once until onRefreshFooterComplete, and not
 * while the list's header refresh runs.
 */
class RefreshFooter implements AbsListView.OnScrollListener {
	final View view;
	private final View content;
	private final View progress;
	private final TextView text;
	private MyListView.OnRefreshListener listener;
	private boolean enabled;
	private boolean loading;
	/**
	 * Set and cleared only by MyListView around its header refresh, and MyExpandableListView never
	 * sets it.
	 */
	boolean held;

	RefreshFooter(Context context, AbsListView list) {
		view = LayoutInflater.from(context).inflate(R.layout.refresh_footer, null);
		content = view.findViewById(R.id.refresh_footer);
		progress = view.findViewById(R.id.refresh_footer_progress);
		text = (TextView) view.findViewById(R.id.refresh_footer_text);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// A later setOnScrollListener on the list would replace this one and stop scroll-triggered
		// loads.
		list.setOnScrollListener(this);
		// Starts disabled, so nothing loads until setRefreshFooterEnable(true).
		setEnable(false);
	}

	void setListener(MyListView.OnRefreshListener listener) {
		this.listener = listener;
	}

	void setEnable(boolean enable) {
		enabled = enable;
		// GONE hides only the inner content, and the footer row stays in the list.
		content.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	boolean hasListener() {
		return listener != null;
	}

	void refresh() {
		if (enabled && !loading && !held && listener != null) {
			loading = true;
			progress.setVisibility(View.VISIBLE);
			text.setText(R.string.loading);
			listener.onRefresh();
		}
	}

	void complete() {
		loading = false;
		progress.setVisibility(View.GONE);
		text.setText(R.string.pull_for_more);
	}

	@Override
	public void onScrollStateChanged(AbsListView list, int scrollState) {
		// getCount includes header and footer rows: with a header, 10 items and the footer, the
		// count is 12 and the footer is position 11.
		if (scrollState == SCROLL_STATE_IDLE && list.getLastVisiblePosition() == list.getCount() - 1) {
			refresh();
		}
	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
