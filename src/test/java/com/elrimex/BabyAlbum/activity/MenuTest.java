/*
 * Checks the menu screen, which hosts each section as an activity in its local activity manager.
 * The SELECT_MENU extra picks the opening tab, each menu item switches the hosted activity, and
 * the messages pair swaps inside one tab. A separate test checks that an uncaught exception on a
 * background thread shows the fatal-error alert dialog while the login activity stays last in the
 * application's activity list.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.AlertDialog;
import android.content.Intent;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTestBase {

	@Test
	public void menuHostsTheTabsAndHonoursSelectMenu() {
		Intent intent = login("demo", "demo123");
		// Index 1 opens on the attention tab; the clicks then walk the items from 5 down to 1.
		MenuActivity menu = launch(intent.putExtra(Constant.SELECT_MENU, 1));
		assertTrue(current(menu) instanceof AttentionActivity);
		click(menu, R.id.menu_item_5);
		assertTrue(current(menu) instanceof MoreActivity);
		click(menu, R.id.menu_item_4);
		assertTrue(current(menu) instanceof TakePhotosActivity);
		click(menu, R.id.menu_item_3);
		BlessActivity bless = (BlessActivity) current(menu);
		// the messages pair switches in place, inside the same tab
		click(bless, R.id.title_right_switcher);
		assertTrue(current(menu) instanceof NoticeActivity);
		click(menu, R.id.menu_item_1);
		assertTrue(current(menu) instanceof MyActivity);
		assertTrue(menu.findViewById(R.id.menu_item_1).isSelected());
	}

	private static android.app.Activity current(MenuActivity menu) {
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void aCrashShowsTheFatalErrorDialog() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("test crash");
		});
		crash.start();
		// Joining makes sure the thread has died before the wait, and the dialog may still appear
		// later, which is why the test polls for it.
		crash.join();
		waitFor("the fatal-error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.err_fatal), shadowOf(dialog).getMessage().toString());
		assertEquals(login, BaseActivity.mApplication.mActivityList.get(BaseActivity.mApplication.mActivityList.size() - 1));
	}
}
