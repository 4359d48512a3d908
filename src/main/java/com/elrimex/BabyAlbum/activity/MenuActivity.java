/*
 * Hosts the five tab screens inside one ActivityGroup. TABS and MENU_ITEMS are parallel arrays
 * indexed by tab, so both must keep the same order and length. switchTab marks the chosen button
 * as selected and stores the index in mSelected. show then starts the intent through the local
 * activity manager and puts its window view into the content frame. The first tab comes from the
 * SELECT_MENU extra and defaults to 0.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;

/**
 * 主菜单：底部5个标签(我的、首页、消息、拍照、更多)，标签页的画面嵌入在content中
 */
@SuppressWarnings("deprecation")
public class MenuActivity extends ActivityGroup {
	private static final Class<?>[] TABS = { MyActivity.class, AttentionActivity.class, BlessActivity.class,
			TakePhotosActivity.class, MoreActivity.class };
	private static final int[] MENU_ITEMS = { R.id.menu_item_1, R.id.menu_item_2, R.id.menu_item_3,
			R.id.menu_item_4, R.id.menu_item_5 };

	private FrameLayout mContent;
	/**
	 * Index of the tab now shown. It forms the embedded activity id in show and makes clicks on
	 * the current tab do nothing.
	 */
	private int mSelected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		mContent = (FrameLayout) findViewById(R.id.content);
		for (int i = 0; i < MENU_ITEMS.length; i++) {
			// Copied into a final local so that each listener keeps its own tab index.
			final int index = i;
			findViewById(MENU_ITEMS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index != mSelected) {
						switchTab(index, new Intent(MenuActivity.this, TABS[index]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					}
				}
			});
		}
		// The extra must be 0 to 4; any other value would index outside TABS.
		Intent tab = new Intent(this, TABS[getIntent().getIntExtra(Constant.SELECT_MENU, 0)]);
		switchTab(getIntent().getIntExtra(Constant.SELECT_MENU, 0), tab);
	}

	/**
	 * 再次打开主菜单时，重新加载所选标签页的画面
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int index = intent.getIntExtra(Constant.SELECT_MENU, 0);
		switchTab(index, new Intent(this, TABS[index]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	/**
	 * 选中第index个标签并在其中显示intent的画面
	 */
	public void switchTab(int index, Intent intent) {
		for (int i = 0; i < MENU_ITEMS.length; i++) {
			findViewById(MENU_ITEMS[i]).setSelected(i == index);
		}
		mSelected = index;
		show(intent);
	}

	/**
	 * 在当前标签页中换成intent的画面
	 */
	public void switchActivity(Intent intent) {
		show(intent);
	}

	private void show(Intent intent) {
		// The id is "tab" plus the selected index, so each tab has one embedded activity slot, and
		// switchActivity replaces the screen inside the current tab's slot.
		View view = getLocalActivityManager().startActivity("tab" + mSelected, intent).getDecorView();
		mContent.removeAllViews();
		// A reused decor view may still be attached to an earlier parent. It has to be detached
		// before addView, because a view can have only one parent.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mContent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}
}
