/*
 * Robolectric test of logging in through the QQ authorization screen. qqLogin opens LoginActivity,
 * taps the QQ entry, launches the TAuthView it starts, types the account into the form's first
 * child and presses the second, then returns the class name of the next screen. A new account must
 * lead to baby setup, and logging in again with the same account must give back the same user id.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.database.entity.LoginInfoEntity;
import com.tencent.tauth.TAuthView;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class QQLoginTest extends AppTestBase {

	@Test
	public void qqLoginCreatesTheUserOnceAndFindsItAgain() {
		String first = qqLogin("12345");
		assertEquals(PerfectBabyInfoActivity.class.getName(), first);
		// The user id that the first login set, kept to compare against later logins.
		String userid = BaseActivity.mUserId;
		// the saved login speaks the same YES/NO as the other logins, and the account screen's mobile is set
		List<LoginInfoEntity> rows = BaseActivity.mApplication.mDatabaseHelper.select(R.string.select_username, new String[] { userid });
		assertEquals("NO", rows.get(0).getEncrypt());
		assertEquals("", BaseActivity.mApplication.mAppSetting.getMobile());
		qqLogin("12345");
		assertEquals(userid, BaseActivity.mUserId);
		qqLogin("67890");
		assertNotEquals(userid, BaseActivity.mUserId);
	}

	private String qqLogin(String account) {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.qq_login_layout);
		Intent auth = nextStarted();
		assertEquals(TAuthView.class.getName(), auth.getComponent().getClassName());
		TAuthView view = launch(auth);
		// The helper depends on the form being the first child of the content view, with the
		// EditText at index 0 and the Button at index 1.
		LinearLayout form = (LinearLayout) ((android.view.ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(account);
		((Button) form.getChildAt(1)).performClick();
		return nextStarted().getComponent().getClassName();
	}
}
