/*
 * Gives every screen a shared title bar and navigation helpers. setContentView puts the shared
 * base layout on screen, inflates the screen's own layout into its body frame, and shows either
 * the title text with plain buttons or the two switcher buttons, according to the style. Each
 * instance adds itself to the application object in onCreate and removes itself in onDestroy, so
 * mApplication must be set before any screen is created. The static session, user and baby ids are
 * shared by all screens. switchActivity goes through the enclosing MenuActivity when the screen
 * runs inside a tab, and otherwise starts the target itself.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrimex.BabyAlbum.BabyAlbumApplication;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;

/**
 * 所有画面的基类：标题栏(base_layout)、登录会话、画面的登记与切换
 */
public class BaseActivity extends Activity {
	/**
	 * Static and used in onCreate and onDestroy without a null check, so it must be assigned
	 * before the first screen starts.
	 */
	public static BabyAlbumApplication mApplication;
	// 登录会话：随每个请求发送，登录前为""
	public static String mSessionId = "";
	public static String mUserId;
	public static String mBabyId;

	/** 标题栏样式：无、普通、我的(左按钮切换时间/网格)、左右切换 */
	public enum TitleStyle {
		None, Normal, My, Switcher
	}

	// false:左侧(我的画面为时间视图) true:右侧(我的画面为网格视图)
	protected boolean mSwitchFlag = false;
	protected TextView mTitleText;
	protected Button mTitleLeftButton;
	protected Button mTitleRightButton;
	protected Button mTitleLeftSwitcher;
	protected Button mTitleRightSwitcher;
	private TitleStyle mTitleStyle;
	/**
	 * Body frame that holds the screen's own layout; it is null until setContentView runs, so the
	 * background setters below work only after that call.
	 */
	private View mFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		mApplication.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(layoutResID, TitleStyle.Normal);
	}

	public void setContentView(int layoutResID, TitleStyle style) {
		// The shared frame is set first and the requested layout is inflated as a child of its
		// body, so findViewById in subclasses finds both the title views and the screen's own
		// views.
		super.setContentView(R.layout.base_layout);
		mFrame = findViewById(R.id.body);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.body));
		mTitleStyle = style;
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleLeftButton = (Button) findViewById(R.id.title_left_btn);
		mTitleRightButton = (Button) findViewById(R.id.title_right_btn);
		mTitleLeftSwitcher = (Button) findViewById(R.id.title_left_switcher);
		mTitleRightSwitcher = (Button) findViewById(R.id.title_right_switcher);
		// Switcher hides the title text and both plain buttons and shows the two switchers; every
		// other style does the opposite. None also hides the whole title bar, but the fields are
		// still assigned.
		boolean switcher = style == TitleStyle.Switcher;
		findViewById(R.id.title).setVisibility(style == TitleStyle.None ? View.GONE : View.VISIBLE);
		mTitleText.setVisibility(switcher ? View.GONE : View.VISIBLE);
		mTitleLeftSwitcher.setVisibility(switcher ? View.VISIBLE : View.GONE);
		mTitleRightSwitcher.setVisibility(switcher ? View.VISIBLE : View.GONE);
		mTitleLeftButton.setVisibility(switcher ? View.GONE : View.VISIBLE);
		mTitleRightButton.setVisibility(switcher ? View.GONE : View.VISIBLE);
		if (style == TitleStyle.My) {
			mTitleRightButton.setText(R.string.friend);
		}
		// Runs after mTitleStyle is stored, because switchTitleButton reads it to decide which
		// buttons reflect mSwitchFlag.
		switchTitleButton();
	}

	public void setBackgroundColor(int color) {
		mFrame.setBackgroundColor(color);
	}

	public void setBackgroundResource(int resid) {
		mFrame.setBackgroundResource(resid);
	}

	/**
	 * 按mSwitchFlag刷新切换按钮的选中状态；我的画面中刷新左按钮(时间/网格)
	 */
	protected void switchTitleButton() {
		if (mTitleStyle == TitleStyle.Switcher) {
			mTitleLeftSwitcher.setSelected(!mSwitchFlag);
			mTitleRightSwitcher.setSelected(mSwitchFlag);
		} else if (mTitleStyle == TitleStyle.My) {
			mTitleLeftButton.setSelected(mSwitchFlag);
			mTitleLeftButton.setText(mSwitchFlag ? R.string.view_time : R.string.view_grid);
		}
	}

	/**
	 * 在当前标签页中切换到另一个画面；不在主菜单中时打开该画面并结束自己
	 */
	protected void switchActivity(Intent intent) {
		// Inside a MenuActivity tab, the menu replaces the content of the current tab. Standalone,
		// the target starts and this screen finishes, so Back does not return to it.
		if (getParent() instanceof MenuActivity) {
			((MenuActivity) getParent()).switchActivity(intent);
		} else {
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 切换到主菜单的第menuIndex个标签页并显示该画面
	 */
	protected void switchActivity(Intent intent, int menuIndex) {
		if (getParent() instanceof MenuActivity) {
			((MenuActivity) getParent()).switchTab(menuIndex, intent);
		} else {
			// Standalone, this opens the menu with the tab index as an extra. CLEAR_TOP removes
			// any screens stacked above an existing menu instance.
			Intent menu = new Intent(this, MenuActivity.class);
			menu.putExtra(Constant.SELECT_MENU, menuIndex);
			menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(menu);
		}
	}
}
