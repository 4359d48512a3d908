/*
 * Lets the grid measure tall enough for every row when haveScrollbar is false, so a scrolling
 * parent can show it whole.
 */
package com.elrimex.BabyAlbum.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可嵌入ListView行中的GridView：无滚动条时按全部内容的高度测量
 */
public class MyGridView extends GridView {
	private boolean haveScrollbar = true;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHaveScrollbar(boolean haveScrollbar) {
		this.haveScrollbar = haveScrollbar;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!haveScrollbar) {
			// AT_MOST with Integer.MAX_VALUE >> 2 (536870911 px) is a bound that fits a
			// MeasureSpec's size bits, so the grid takes its full content height.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
