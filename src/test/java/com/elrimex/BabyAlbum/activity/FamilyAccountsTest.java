/*
 * Drives the family-account screens against the server set up by AppTestBase. The seed data makes
 * demo the owner and grandma a member of a two-member family. Each test logs in, walks menus and
 * lists through AppTestBase's click, type and launch helpers, and then checks toasts, view
 * visibility and the server's stored data. Activities are built one at a time, so a finished
 * child's result is handed back with giveBack before the caller's refreshed screen is checked.
 * Screens that wait on the server are synchronised with waitFor or settle.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListView;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.data.GetFamilyUserRequestData;
import com.elrimex.BabyAlbum.communication.data.GetFamilyUserResponseData;
import com.elrimex.BabyAlbum.communication.data.GetUserMobileBindRequestData;
import com.elrimex.BabyAlbum.communication.data.GetUserMobileBindResponseData;
import com.elrimex.BabyAlbum.communication.data.LoginResponseData;
import com.elrimex.BabyAlbum.communication.data.RegisterRequestData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FamilyAccountsTest extends AppTestBase {

	@Test
	public void familyListMarksTheOwner() {
		// The list loads asynchronously; accounts returns only after both seeded rows exist.
		AccountsManagerActivity accounts = accounts("demo", "demo123", 2);
		ListView list = accounts.findViewById(R.id.accountlist);
		assertEquals("demo", text(row(list, 0), R.id.account_name));
		// The leader mark is shown on the owner's row only; other rows keep it INVISIBLE rather
		// than GONE.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.group_leader).getVisibility());
		assertEquals("grandma", text(row(list, 1), R.id.account_name));
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.group_leader).getVisibility());
		// This button opens the owner's editing controls, which the add and delete tests rely on.
		assertEquals(View.VISIBLE, accounts.findViewById(R.id.title_right_btn).getVisibility());
		// another member's row only explains; the own row opens the details
		tapRow(list, 1);
		assertEquals(string(R.string.edit_notice), toast());
		tapRow(list, 0);
		assertEquals(AccountsManagerDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void addAnExistingAccount() {
		// papa is registered directly through the server, so the add screen finds an existing
		// account while demo's family still has two rows.
		register("papa", "papa123");
		AccountsManagerActivity accounts = accounts("demo", "demo123", 2);
		click(accounts, R.id.title_right_btn);
		click(accounts, R.id.add_accounts_btn);
		Intent started = nextStarted();
		AddFamilyUserActivity add = launch(started);
		click(add, R.id.title_right_btn);
		// Empty fields are rejected on the device before any request: account first, then
		// password, one toast each.
		assertEquals(string(R.string.err_account_miss), toast());
		type(add, R.id.login_account, "papa");
		click(add, R.id.title_right_btn);
		assertEquals(string(R.string.err_password_miss), toast());
		type(add, R.id.login_password, "wrong");
		click(add, R.id.title_right_btn);
		// The local toast is still showing, so the test waits until the toast text changes to the
		// server's rejection.
		waitFor("the server's answer", () -> !string(R.string.err_password_miss).equals(toast()));
		assertEquals("用户名或密码错误", toast());
		// A rejected login must keep the add screen open for another try.
		assertFalse(add.isFinishing());
		type(add, R.id.login_password, "papa123");
		click(add, R.id.title_right_btn);
		waitFor("the account to be added", add::isFinishing);
		// Without handing back the result, the accounts screen would never reload; after it does,
		// papa appears as the third row.
		giveBack(accounts, started, add);
		ListView list = accounts.findViewById(R.id.accountlist);
		waitFor("the reloaded family", () -> rows(list) == 3);
		assertEquals("papa", text(row(list, 2), R.id.account_name));
		// the delete buttons of the reloaded rows share one state
		assertEquals(row(list, 1).findViewById(R.id.accounts_delete).getVisibility(), row(list, 2).findViewById(R.id.accounts_delete).getVisibility());
	}

	@Test
	public void registerANewAccountAndAddIt() {
		// AddFamilyUserActivity hides its register button: this screen has no way in from the app
		launch(login("demo", "demo123"));
		// Launched by class with demo logged in, since the app offers no intent that leads here.
		AddFamilyUserRegisteActivity registe = launch(AddFamilyUserRegisteActivity.class);
		click(registe, R.id.registe_btn);
		assertEquals(string(R.string.err_account_miss), toast());
		type(registe, R.id.user_name_edit, "papa");
		click(registe, R.id.registe_btn);
		assertEquals(string(R.string.err_password_miss), toast());
		type(registe, R.id.password_register_edit, "papa123");
		type(registe, R.id.password_confirm_edit, "papa12");
		// The password match is checked before the mail, so a mismatch toast comes first even with
		// the mail empty.
		click(registe, R.id.registe_btn);
		assertEquals(string(R.string.err_password_different), toast());
		type(registe, R.id.password_confirm_edit, "papa123");
		click(registe, R.id.registe_btn);
		assertEquals(string(R.string.err_mail_miss), toast());
		type(registe, R.id.mail_address_edit, "papa@example.com");
		click(registe, R.id.registe_btn);
		waitFor("the account to be added", registe::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(registe).getResultCode());
		// Registering from this screen also joins the new account to the logged-in user's family,
		// which grows from 2 to 3.
		assertEquals(3, family(BaseActivity.mUserId).getFamilyUserData().size());
	}

	@Test
	public void onlyTheOwnerDeletesAMember() {
		AccountsManagerActivity accounts = accounts("grandma", "grandma123", 2);
		// A member who is not the owner never gets the editing button.
		assertEquals(View.INVISIBLE, accounts.findViewById(R.id.title_right_btn).getVisibility());

		accounts = accounts("demo", "demo123", 2);
		ListView list = accounts.findViewById(R.id.accountlist);
		// The delete buttons stay GONE until edit mode is on; in edit mode the owner's own row
		// still has none.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.accounts_delete).getVisibility());
		click(accounts, R.id.title_right_btn);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.accounts_delete).getVisibility());
		row(list, 1).findViewById(R.id.accounts_delete).performClick();
		// Presses the positive button of the confirmation dialog that the delete opened.
		confirm();
		waitFor("the reloaded family", () -> rows(list) == 1);
		assertEquals("删除成功", toast());
		// The server keeps only the owner after the deletion.
		assertEquals(1, family(BaseActivity.mUserId).getFamilyUserData().size());
	}

	@Test
	public void ownDetailsNewAvatarAndMail() {
		AccountsManagerActivity accounts = accounts("demo", "demo123", 2);
		tapRow(accounts.findViewById(R.id.accountlist), 0);
		Intent started = nextStarted();
		AccountsManagerDetailActivity detail = launch(started);
		View root = detail.getWindow().getDecorView();
		assertEquals("demo", text(root, R.id.account_name_content));
		assertEquals("demo@example.com", text(root, R.id.account_mail_content));
		assertEquals("138-0000-0001", text(root, R.id.account_number));
		assertEquals(string(R.string.already_bind_text), text(root, R.id.phone_state));

		click(detail, R.id.account_portrait);
		// The neutral button of the portrait dialog is the path that starts a gallery pick.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A gallery answer with a content URI makes the details screen ask for a crop next.
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		// The crop result carries a 90×90 bitmap under the "data" extra, which becomes the new
		// avatar.
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// On the own account the mail is an editable field.
		assertTrue(detail.findViewById(R.id.account_mail_content) instanceof EditText);
		type(detail, R.id.account_mail_content, "papa.demo@example.com");
		click(detail, R.id.title_right_btn);
		waitFor("the save", detail::isFinishing);
		giveBack(accounts, started, detail);

		LoginResponseData me = loginCall("demo", "demo123");
		assertEquals("papa.demo@example.com", me.getEmail());
		// A fresh login proves that the mail was saved on the server and that the avatar became a
		// URL starting with "http".
		assertTrue(me.getPhoto().startsWith("http"));
		// opened again, the details show the new mail
		ListView list = accounts.findViewById(R.id.accountlist);
		waitFor("the reloaded family", () -> rows(list) == 2);
		tapRow(list, 0);
		detail = launch(nextStarted());
		assertEquals("papa.demo@example.com", text(detail.getWindow().getDecorView(), R.id.account_mail_content));
	}

	@Test
	public void bindANumberAndVerifyIt() {
		// grandma has no bound number in the seed data.
		AccountsManagerDetailActivity detail = details("grandma", "grandma123");
		assertEquals(string(R.string.not_bind_text), text(detail.getWindow().getDecorView(), R.id.phone_state));
		click(detail, R.id.account_detail_number);
		Intent toIndex = nextStarted();
		BindingIndexActivity index = launch(toIndex);
		// Only binding is offered until a number is pending.
		assertEquals(View.VISIBLE, index.findViewById(R.id.binding_btn).getVisibility());
		assertEquals(View.INVISIBLE, index.findViewById(R.id.binding_verify_btn).getVisibility());
		click(index, R.id.binding_btn);
		Intent toVerify = nextStarted();
		VerifyBindingActivity verify = launch(toVerify);
		// the server takes 11-digit mobile numbers only
		type(verify, R.id.my_phone_num, "5551234");
		click(verify, R.id.get_verify_num);
		settle();
		assertEquals("手机号码不正确", toast());
		// A rejected request leaves the server's binding status at 0.
		assertEquals(0, binding().getStatus());
		type(verify, R.id.my_phone_num, "13900000009");
		click(verify, R.id.get_verify_num);
		settle();
		assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_num_layout).getVisibility());
		type(verify, R.id.my_verify_num, "x");
		click(verify, R.id.set_verify_next);
		settle();
		assertEquals("验证码错误", toast());
		assertFalse(verify.isFinishing());
		// The code the server generated for this number is read back from the server itself, so
		// the test types the real code.
		type(verify, R.id.my_verify_num, server.lastCode("13900000009"));
		click(verify, R.id.set_verify_next);
		settle();
		assertTrue(verify.isFinishing());
		// Results go back up the chain: the verify screen finishes the binding index, which then
		// finishes too, and the details screen refreshes.
		giveBack(index, toVerify, verify);
		assertTrue(index.isFinishing());
		giveBack(detail, toIndex, index);
		View root = detail.getWindow().getDecorView();
		assertEquals(string(R.string.already_bind_text), text(root, R.id.phone_state));
		// The raw number is shown grouped 3-4-4 with dashes: 13900000009 becomes 139-0000-0009.
		assertEquals("139-0000-0009", text(root, R.id.account_number));
		assertEquals(2, binding().getStatus());
	}

	@Test
	public void unverifiedNumberIsVerifiedLaterOrDeleted() {
		AccountsManagerDetailActivity detail = details("grandma", "grandma123");
		click(detail, R.id.account_detail_number);
		BindingIndexActivity index = launch(nextStarted());
		click(index, R.id.binding_btn);
		Intent toVerify = nextStarted();
		VerifyBindingActivity verify = launch(toVerify);
		type(verify, R.id.my_phone_num, "13900000009");
		click(verify, R.id.get_verify_num);
		settle();
		click(verify, R.id.title_left_btn);
		// Leaving by the title's back button after a code was sent leaves the number pending, so
		// the index shows it as unverified and hides the bind button.
		giveBack(index, toVerify, verify);
		assertEquals("139-0000-0009", text(index.getWindow().getDecorView(), R.id.binding_my_number));
		assertEquals(View.VISIBLE, index.findViewById(R.id.unverified_text).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.binding_btn).getVisibility());

		// delete the number
		click(index, R.id.binding_delete_btn);
		confirm();
		settle();
		assertEquals(View.VISIBLE, index.findViewById(R.id.binding_btn).getVisibility());
		assertEquals(View.GONE, index.findViewById(R.id.binding_my_number).getVisibility());
		assertEquals(0, binding().getStatus());
		// Both the server's status and the app's cached setting must return to 0 after deletion.
		assertEquals(0, BaseActivity.mApplication.mAppSetting.getStatus());

		// bind again, leave, then verify
		click(index, R.id.binding_btn);
		toVerify = nextStarted();
		verify = launch(toVerify);
		type(verify, R.id.my_phone_num, "13900000009");
		click(verify, R.id.get_verify_num);
		settle();
		click(verify, R.id.title_left_btn);
		giveBack(index, toVerify, verify);
		click(index, R.id.binding_verify_btn);
		toVerify = nextStarted();
		verify = launch(toVerify);
		// Reopened for a pending number, the verify screen is prefilled and already shows the code
		// field.
		assertEquals("13900000009", text(verify.getWindow().getDecorView(), R.id.my_phone_num));
		assertEquals(View.VISIBLE, verify.findViewById(R.id.verify_num_layout).getVisibility());
		type(verify, R.id.my_verify_num, server.lastCode("13900000009"));
		click(verify, R.id.set_verify_next);
		settle();
		giveBack(index, toVerify, verify);
		assertTrue(index.isFinishing());
		assertEquals(2, binding().getStatus());
	}

	@Test
	public void backBeforeTheCodesAnswerLeavesTheBindingScreenWorking() throws InterruptedException {
		AccountsManagerDetailActivity detail = details("grandma", "grandma123");
		click(detail, R.id.account_detail_number);
		BindingIndexActivity index = launch(nextStarted());
		click(index, R.id.binding_btn);
		Intent toVerify = nextStarted();
		VerifyBindingActivity verify = launch(toVerify);
		type(verify, R.id.my_phone_num, "13688889999");
		// The server's reply to the code request is held until the latch counts down, so the back
		// press happens before any answer.
		CountDownLatch answer = answerHeld(() -> click(verify, R.id.get_verify_num));
		click(verify, R.id.title_left_btn);
		// Android hands back the result that stood at finish
		shadowOf(index).receiveResult(toVerify, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		// With nothing pending, the resumed index must still offer binding.
		host.callActivityOnResume(index);
		assertEquals(View.VISIBLE, index.findViewById(R.id.binding_btn).getVisibility());
		// The late answer arrives after the verify screen is gone and must not change the index or
		// the cached status.
		answer.countDown();
		settle();
		// the home key, then the app again
		host.callActivityOnPause(index);
		host.callActivityOnResume(index);
		assertEquals(View.VISIBLE, index.findViewById(R.id.binding_btn).getVisibility());
		assertEquals(0, BaseActivity.mApplication.mAppSetting.getStatus());
	}

	@Test
	public void verifiedNumberIsShownAndCancelled() {
		// demo's number is already verified, so the number opens the finished-binding screen
		// instead of the binding index.
		AccountsManagerDetailActivity detail = details("demo", "demo123");
		click(detail, R.id.account_detail_number);
		Intent started = nextStarted();
		VerifyFinishActivity finish = launch(started);
		assertEquals("138-0000-0001", text(finish.getWindow().getDecorView(), R.id.my_phone_num_finish));
		click(finish, R.id.unbinding);
		confirm();
		settle();
		assertTrue(finish.isFinishing());
		giveBack(detail, started, finish);
		View root = detail.getWindow().getDecorView();
		assertEquals(string(R.string.not_bind_text), text(root, R.id.phone_state));
		// After cancelling, the number field is empty, not a formatted blank.
		assertEquals("", text(root, R.id.account_number));
		assertEquals(0, binding().getStatus());
	}

	// ---- helpers ----

	/** Logs in, opens More, then the family accounts, and waits for that many rows. */
	private AccountsManagerActivity accounts(String user, String password, int count) {
		// The login intent opens MenuActivity; the fifth menu item switches its tab to the
		// embedded More activity, which is reached through the LocalActivityManager.
		MenuActivity menu = launch(login(user, password));
		click(menu, R.id.menu_item_5);
		MoreActivity more = (MoreActivity) menu.getLocalActivityManager().getCurrentActivity();
		click(more, R.id.accounts_manager_layout);
		AccountsManagerActivity accounts = launch(nextStarted());
		ListView list = accounts.findViewById(R.id.accountlist);
		// Waits for the asynchronous load so callers can address rows by position.
		waitFor("the family", () -> rows(list) == count);
		return accounts;
	}

	/** The own account's details, opened from the family list. */
	private AccountsManagerDetailActivity details(String user, String password) {
		ListView list = accounts(user, password, 2).findViewById(R.id.accountlist);
		// Every row whose name matches is tapped; the intent launched afterwards is the one
		// nextStarted returns.
		for (int i = 0; i < rows(list); i++) {
			if (text(row(list, i), R.id.account_name).equals(user)) {
				tapRow(list, i);
			}
		}
		return launch(nextStarted());
	}

	private static int rows(ListView list) {
		// Counts adapter rows only, excluding header and footer views from getCount.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(ListView list, int position) {
		// A ListView creates row views only when it is laid out, so it is measured and laid out at
		// 480×2000 first.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Converts an adapter position to a child index: position 1 with one header and first
		// visible position 0 gives child 2.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	private void tapRow(ListView list, int position) {
		// The position is also passed as the row id.
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	private void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the click so its effects are visible to the next assertion.
		idle();
	}

	/** Hands the finished child's result back to the activity that started it, as Android does. */
	private void giveBack(Activity caller, Intent started, Activity child) {
		// A result is handed back only from a child that has finished.
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	private void register(String user, String password) {
		RegisterRequestData request = new RegisterRequestData();
		request.setUsername(user);
		request.setPassword(password);
		request.setEmail(user + "@example.com");
		request.setRegistflg(1);
		// Registration must return a response object; the account exists on the server before any
		// screen opens.
		assertNotEquals(null, call(request));
	}

	private GetFamilyUserResponseData family(String userid) {
		GetFamilyUserRequestData request = new GetFamilyUserRequestData();
		request.setUserid(userid);
		return call(request);
	}

	private GetUserMobileBindResponseData binding() {
		GetUserMobileBindRequestData request = new GetUserMobileBindRequestData();
		request.setUserid(BaseActivity.mUserId);
		// Reads the logged-in user's binding from the server, independent of what the screens
		// show.
		return call(request);
	}
}
