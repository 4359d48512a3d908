/*
 * Start-up routing from LoadingActivity: a first start goes to the guide and then to login, a
 * later start without saved login goes to login, and a saved login logs in straight to the menu.
 * The saved-login tests also check what is kept after logging in: the baby id and the session id
 * in BaseActivity and in the stored login row. One test ends the program through a crash on a
 * background thread, and one checks that a wifi-only device warns but still logs in.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Intent;
import android.widget.Gallery;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.database.entity.LoginInfoEntity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTestBase {

	@Test
	public void firstStartShowsGuideThenLogin() {
		launch(LoadingActivity.class);
		Intent guide = nextStarted();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The first-start flag is cleared as soon as the guide is chosen, so the next start skips
		// the guide.
		assertFalse(BaseActivity.mApplication.mAppSetting.isFirstLogin());
		GuideActivity activity = launch(guide);
		((Gallery) activity.findViewById(R.id.gallery_guide)).performItemClick(null, 4, 4);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void laterStartWithoutSavedLoginShowsLogin() {
		BaseActivity.mApplication.mAppSetting.setFirstLogin(false);
		launch(LoadingActivity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void savedLoginLogsInAutomatically() {
		BaseActivity.mApplication.mAppSetting.setLoginInfo("demo", "demo123");
		launch(LoadingActivity.class);
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNotNull(BaseActivity.mBabyId);
		// The stored login row, found by name and password, holds the same baby id and session id
		// that the login set in BaseActivity.
		List<LoginInfoEntity> rows = BaseActivity.mApplication.mDatabaseHelper.select(R.string.select_login_info,
				new String[] { "demo", "demo123" });
		assertEquals(BaseActivity.mBabyId, rows.get(0).getBabyid());
		assertEquals(BaseActivity.mSessionId, rows.get(0).getSid());
	}

	@Test
	@Config(application = MoreTest.NoExitApplication.class)
	public void aCrashWithNoScreenOpenEndsTheProgram() throws Exception {
		// The uncaught exception is thrown on a new thread while no activity is open; the wait
		// then polls the test application's finished flag.
		Thread crash = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		crash.start();
		crash.join();
		waitFor("the program to finish", () -> ((MoreTest.NoExitApplication) BaseActivity.mApplication).finished);
	}

	@Test
	public void startsOnADeviceWithWifiOnly() {
		wifiOnly();
		BaseActivity.mApplication.mAppSetting.setLoginInfo("demo", "demo123");
		launch(LoadingActivity.class);
		// The wifi-only warning is shown as a toast, and the automatic login still reaches the
		// menu with a baby id.
		assertEquals(string(R.string.wift_state), toast());
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNotNull(BaseActivity.mBabyId);
	}
}
