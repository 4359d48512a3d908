/*
 * Robolectric tests of registration. registerThenCreateTheBaby goes from the login screen through
 * the register form to baby setup, then checks the created baby with a direct backend request.
 * formChecksInOrder fills the form one field at a time and expects each press to show only the
 * first check that fails. takenNameShowsTheServersMessage sends a name that already exists and
 * expects the server's answer as a toast with no next screen.
 */
package com.elrimex.BabyAlbum.activity;

import android.content.Intent;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoResponseData;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

	@Test
	public void registerThenCreateTheBaby() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.btn_regist);
		RegisteActivity registe = launch(nextStarted());
		type(registe, R.id.user_name_edit, "papa");
		type(registe, R.id.password_register_edit, "papa123");
		type(registe, R.id.password_confirm_edit, "papa123");
		type(registe, R.id.mail_address_edit, "papa@example.com");
		// A complete form leads to PerfectBabyInfoActivity, and the chosen user name is stored in
		// AppSetting.
		click(registe, R.id.registe_btn);
		Intent perfect = nextStarted();
		assertEquals(PerfectBabyInfoActivity.class.getName(), perfect.getComponent().getClassName());
		assertEquals("papa", BaseActivity.mApplication.mAppSetting.getUsername());

		PerfectBabyInfoActivity baby = launch(perfect);
		// Submitting without a nickname is refused with a toast before any request is sent.
		click(baby, R.id.perfectbabyinfo_submit_btn);
		assertEquals(string(R.string.err_baby_name_miss), toast());
		type(baby, R.id.perfectbabyinfo_nickname, "Niuniu");
		click(baby, R.id.perfectbabyinfo_gender_girl);
		click(baby, R.id.perfectbabyinfo_submit_btn);
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Asks the backend directly for the user's baby, to check that the id stored in
		// BaseActivity matches and that the nickname and gender were saved.
		GetBabyInfoRequestData request = new GetBabyInfoRequestData();
		request.setUserid(BaseActivity.mUserId);
		GetBabyInfoResponseData info = call(request);
		assertEquals(BaseActivity.mBabyId, info.getBabyinfo().getBabyid());
		assertEquals("Niuniu", info.getBabyinfo().getNickname());
		assertEquals("female", info.getBabyinfo().getGender());
	}

	@Test
	public void formChecksInOrder() {
		RegisteActivity registe = launch(RegisteActivity.class);
		click(registe, R.id.registe_btn);
		assertEquals(string(R.string.err_account_miss), toast());
		type(registe, R.id.user_name_edit, "papa");
		click(registe, R.id.registe_btn);
		assertEquals(string(R.string.err_password_miss), toast());
		type(registe, R.id.password_register_edit, "papa123");
		click(registe, R.id.registe_btn);
		// A missing confirmation counts as a mismatch, so the mismatch message shows before the
		// mail check.
		assertEquals(string(R.string.err_password_different), toast());
		type(registe, R.id.password_confirm_edit, "papa123");
		click(registe, R.id.registe_btn);
		assertEquals(string(R.string.err_mail_miss), toast());
		// None of the failed checks started another screen.
		assertNull(shadowOf(registe).getNextStartedActivity());
	}

	@Test
	public void takenNameShowsTheServersMessage() {
		RegisteActivity registe = launch(RegisteActivity.class);
		// demo already exists in the test data, so registration must fail on the server side.
		type(registe, R.id.user_name_edit, "demo");
		type(registe, R.id.password_register_edit, "x");
		type(registe, R.id.password_confirm_edit, "x");
		type(registe, R.id.mail_address_edit, "x@example.com");
		click(registe, R.id.registe_btn);
		// The refusal comes back asynchronously, so the test waits for the toast instead of
		// reading it at once.
		waitFor("the server's answer", () -> toast() != null);
		assertNull(shadowOf(registe).getNextStartedActivity());
	}
}
