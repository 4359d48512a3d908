/*
 * Drives the login screen through the shared test base by typing into the account and password
 * fields, clicking the login button and checking which activity is started next. A good login must
 * start the menu screen and save the user name in the application's settings. Once that menu is
 * launched, it must host the My screen in its first tab showing the baby's name. Empty fields and
 * a wrong password must each show a toast and start nothing.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Intent;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

	@Test
	public void loginOpensMenuWithMyTabAndIsSaved() {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_account, "demo");
		type(login, R.id.login_password, "demo123");
		click(login, R.id.btn_login);
		Intent menu = nextStarted();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("demo", BaseActivity.mApplication.mAppSetting.getUsername());
		MenuActivity activity = launch(menu);
		MyActivity my = (MyActivity) activity.getLocalActivityManager().getActivity("tab0");
		assertNotNull(my);
		waitFor("the baby's name", () -> "Doudou".equals(text(my.getWindow().getDecorView(), R.id.my_baby_name_text)));
	}

	@Test
	public void logsInOnADeviceWithWifiOnly() {
		wifiOnly();
		assertEquals(MenuActivity.class.getName(), login("demo", "demo123").getComponent().getClassName());
	}

	@Test
	public void emptyFieldsAreRefused() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_login);
		assertEquals(string(R.string.err_account_miss), toast());
		type(login, R.id.login_account, "demo");
		click(login, R.id.btn_login);
		assertEquals(string(R.string.err_password_miss), toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_account, "demo");
		type(login, R.id.login_password, "wrong");
		click(login, R.id.btn_login);
		// The server answers asynchronously, so the test waits for a toast; its text comes from
		// the server, so it is only checked to differ from the generic system error.
		waitFor("the server's answer", () -> toast() != null);
		assertNotEquals(string(R.string.err_system), toast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
