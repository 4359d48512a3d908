/*
 * Drives the More tab under Robolectric after a login to the test server, and checks each row's
 * screen in turn: the baby profile form and its checks, album privacy and photo quality, the
 * feedback thread, the about screen's Intents, the version check and download, logout and the
 * store link. The private helpers chain together: more() logs in and switches the menu to the More
 * tab, open() clicks a row and returns the Intent that click started, and dialog(), confirm(),
 * number() and place() act on the latest AlertDialog. Several tests point the shared
 * Setting.REQUEST_URL at port 1 on localhost so that requests fail. offerUpdate replaces the
 * shared server field with one seeded for a newer version. Tests that reach finishProgram run
 * under NoExitApplication.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.BabyAlbumApplication;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.AppSetting;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoResponseData;
import com.elrimex.BabyAlbum.communication.data.RegisterRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateBabyInfoRequestData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTest extends AppTestBase {

	/** The app, except that finishProgram ends the activities without ending the test JVM. */
	public static class NoExitApplication extends BabyAlbumApplication {
		/**
		 * Set by finishProgram; the update tests poll it with waitFor, because the download
		 * reaches finishProgram after the test's own steps have returned.
		 */
		boolean finished;

		@Override
		public void finishProgram() {
			// Only the activity list is cleared here, so the test thread keeps running after the
			// download ends the program.
			clearActivityList();
			finished = true;
		}
	}

	/** Logs in and opens the More tab (tab 4). */
	private MoreActivity more(String user, String password) {
		MenuActivity menu = launch(login(user, password));
		click(menu, R.id.menu_item_5);
		// The tab host keeps each tab's activity in its LocalActivityManager; after the click the
		// current one should be the More screen, and the cast fails if the click did not switch
		// tabs.
		return (MoreActivity) menu.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Returns the Intent that the row's click asked to start, without starting it; tests hand it
	 * to launch when they need that screen itself.
	 */
	private Intent open(Activity from, int row) {
		click(from, row);
		return nextStarted();
	}

	/**
	 * Robolectric's most recently created AlertDialog, so each helper acts on whatever dialog the
	 * last click opened; a click that opens none leaves the earlier one here.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void confirm() {
		// idle follows the click so that the caller's next step sees what the button did.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks city c of province g in the place dialog, as a tap on it does. */
	private void place(BabyInfoActivity info, int g, int c) {
		click(info, R.id.photo_album_locationset_layout);
		ExpandableListView list = dialog().findViewById(R.id.birth_location_list);
		// With only group g expanded, the flat list holds groups 0 to g, then g's children, so
		// child c sits at g + 1 + c; for g = 1 and c = 1 that is row 3 (group 0, group 1, child 0,
		// child 1).
		list.expandGroup(g);
		list.performItemClick(null, g + 1 + c, 0);
	}

	private void number(BabyInfoActivity info, int row, int field, String value) {
		// Opens the row's number dialog, types the value into the field with the given id and
		// presses the dialog's positive button.
		click(info, row);
		((EditText) dialog().findViewById(field)).setText(value);
		confirm();
	}

	@Test
	public void eachRowOpensItsScreen() {
		MoreActivity more = more("demo", "demo123");
		int[] rows = { R.id.invite_friends_layout, R.id.baby_info_layout, R.id.accounts_manager_layout,
				R.id.photo_album_set_layout, R.id.advice_layout, R.id.about_our_soft_layout };
		Class<?>[] screens = { InvitationActivity.class, BabyInfoActivity.class, AccountsManagerActivity.class,
				PhotoAlbumSetActivity.class, FeedBackActivity.class, AboutActivity.class };
		// rows[i] and screens[i] are paired by index; the Intent each row starts must name the
		// matching activity class.
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), open(more, rows[i]).getComponent().getClassName());
		}
	}

	@Test
	public void babyInfoEditsEveryFieldAndTheAvatar() {
		MoreActivity more = more("demo", "demo123");
		BabyInfoActivity info = launch(open(more, R.id.baby_info_layout));
		// The profile arrives asynchronously, so the form is read only once the server's nickname
		// is shown; the other fields checked below come from the same answer.
		waitFor("the profile", () -> "Doudou".equals(text(info.getWindow().getDecorView(), R.id.baby_nick_name)));
		View form = info.getWindow().getDecorView();
		assertEquals("浙江 杭州", text(form, R.id.location_setting));
		assertEquals("2011-05-20", text(form, R.id.birth_date));
		assertEquals("50 CM", text(form, R.id.birth_height_number));
		assertEquals("3.4 KG", text(form, R.id.birth_weight_number));

		type(info, R.id.baby_nick_name, "Dudu");
		click(info, R.id.baby_info_girl);
		// DatePicker months count from 0, so month 5 is June; the form then shows 2011-6-1
		// unpadded, while the server is expected to store 2011-06-01.
		click(info, R.id.birth_time_layout);
		((DatePicker) dialog().findViewById(R.id.birth_date_set)).updateDate(2011, 5, 1);
		confirm();
		assertEquals("2011-6-1", text(form, R.id.birth_date));
		number(info, R.id.birth_height_layout, R.id.body_height_num, "52");
		number(info, R.id.birth_weight_layout, R.id.body_weight_num, "3.6");
		place(info, 1, 1);
		assertEquals("上海 徐汇", text(form, R.id.location_setting));

		click(info, R.id.baby_info_main_pic);
		// The neutral button of the avatar dialog opens the album picker; its result leads to a
		// crop request, whose 90x90 bitmap in the data extra becomes the new avatar.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)));

		// Saving ends with a toast, used here as the sign that the update has come back; the
		// server is then queried directly to check what it stored.
		click(info, R.id.title_right_btn);
		waitFor("the server's answer", () -> toast() != null);
		GetBabyInfoRequestData request = new GetBabyInfoRequestData();
		request.setUserid(BaseActivity.mUserId);
		GetBabyInfoResponseData saved = call(request);
		assertEquals(Arrays.asList("Dudu", "female", "2011-06-01", "上海", "徐汇", "52", "3.6"),
				Arrays.asList(saved.getBabyinfo().getNickname(), saved.getBabyinfo().getGender(), saved.getBabyinfo().getBirthday(),
						saved.getBabyinfo().getProvince(), saved.getBabyinfo().getCity(), saved.getBabyinfo().getBirthheight(),
						saved.getBabyinfo().getBirthweight()));
		// The avatar went up with the save, so its URL now points at the test server.
		assertTrue(saved.getBabyinfo().getPhotourl().startsWith(server.baseUrl()));

		// a tap on the My tab shows it afresh, with the saved profile
		MenuActivity menu = (MenuActivity) more.getParent();
		// getParent is the MenuActivity hosting the tabs, and the My tab's activity is registered
		// there as tab0.
		click(menu, R.id.menu_item_1);
		View my = menu.getLocalActivityManager().getActivity("tab0").getWindow().getDecorView();
		waitFor("the new name on the My tab", () -> "Dudu".equals(text(my, R.id.my_baby_name_text)));
	}

	@Test
	public void babyInfoSavesAfterItsLoadFailed() {
		MoreActivity more = more("demo", "demo123");
		// Requests to port 1 on localhost fail, so only the form's initial load fails; the URL is
		// restored before the save, so the save itself reaches the server.
		Setting.REQUEST_URL = "http://127.0.0.1:1";
		BabyInfoActivity info = launch(open(more, R.id.baby_info_layout));
		settle();
		Setting.REQUEST_URL = server.baseUrl();
		type(info, R.id.baby_nick_name, "Dudu");
		click(info, R.id.baby_info_boy);
		place(info, 1, 1);
		click(info, R.id.title_right_btn);
		settle();
		GetBabyInfoRequestData request = new GetBabyInfoRequestData();
		request.setUserid(BaseActivity.mUserId);
		assertEquals("Dudu", ((GetBabyInfoResponseData) call(request)).getBabyinfo().getNickname());
	}

	@Test
	public void babyInfoRefusesEmptyFields() {
		// a baby made at the first login (PerfectBabyInfoActivity's call) has no place yet
		RegisterRequestData register = new RegisterRequestData();
		register.setUsername("papa");
		register.setPassword("papa123");
		register.setEmail("papa@example.com");
		call(register);
		// Only name, gender and birthday are set, so the form opens with every field but the place
		// filled.
		UpdateBabyInfoRequestData baby = new UpdateBabyInfoRequestData();
		baby.setUserid(userid("papa", "papa123"));
		baby.setNickname("Niuniu");
		baby.setGender("male");
		baby.setBirthday("2012-03-05");
		call(baby);

		BabyInfoActivity info = launch(open(more("papa", "papa123"), R.id.baby_info_layout));
		waitFor("the profile", () -> "Niuniu".equals(text(info.getWindow().getDecorView(), R.id.baby_nick_name)));
		// The missing place is reported first although the other fields are filled; each later
		// step fills the field just reported and blanks or zeroes the next one to reach its
		// message.
		click(info, R.id.title_right_btn);
		assertEquals(string(R.string.err_baby_address_miss), toast());
		place(info, 0, 0);
		type(info, R.id.baby_nick_name, "");
		click(info, R.id.title_right_btn);
		assertEquals(string(R.string.err_baby_name_miss), toast());
		type(info, R.id.baby_nick_name, "Niuniu");
		number(info, R.id.birth_height_layout, R.id.body_height_num, "0");
		click(info, R.id.title_right_btn);
		assertEquals(string(R.string.err_baby_height_miss), toast());
		// Height is cleared again and the weight message follows, so an empty height passes where
		// 0 does not.
		number(info, R.id.birth_height_layout, R.id.body_height_num, "");
		number(info, R.id.birth_weight_layout, R.id.body_weight_num, "0");
		click(info, R.id.title_right_btn);
		assertEquals(string(R.string.err_baby_weight_miss), toast());
	}

	@Test
	public void albumPrivacyAndQualityAreKeptForTheNextLogin() {
		PhotoAlbumSetActivity set = launch(open(more("demo", "demo123"), R.id.photo_album_set_layout));
		// The seeded account starts public, with the toggle on and automatic quality marked.
		assertTrue(((ToggleButton) set.findViewById(R.id.photo_album_set_btn)).isChecked());
		assertEquals(View.VISIBLE, set.findViewById(R.id.auto_img).getVisibility());
		click(set, R.id.photo_album_set_btn);
		waitFor("the server's answer", () -> toast() != null);
		// The toggle's toast is awaited before the quality row is tapped; the low-quality marker
		// then replaces the automatic one.
		click(set, R.id.low_quality_layout);
		waitFor("the quality saved", () -> set.findViewById(R.id.low_quality_img).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, set.findViewById(R.id.auto_img).getVisibility());

		// A second login and a new settings screen must show both choices as stored, and the
		// quality getter reads 3 after the low-quality row was chosen.
		PhotoAlbumSetActivity again = launch(open(more("demo", "demo123"), R.id.photo_album_set_layout));
		assertFalse(((ToggleButton) again.findViewById(R.id.photo_album_set_btn)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.low_quality_img).getVisibility());
		// what the upload (BabyGrowUpRecordActivity) saves the photo with
		assertEquals(3, BaseActivity.mApplication.mAppSetting.getPhotoQuality());
	}

	@Test
	public void albumPrivacyStaysWhenItsChangeFails() {
		PhotoAlbumSetActivity set = launch(open(more("demo", "demo123"), R.id.photo_album_set_layout));
		// With the request failing, neither the toggle nor the stored isAlbumIsPublic value may
		// flip.
		Setting.REQUEST_URL = "http://127.0.0.1:1";
		click(set, R.id.photo_album_set_btn);
		settle();
		assertTrue(((ToggleButton) set.findViewById(R.id.photo_album_set_btn)).isChecked());
		assertTrue(BaseActivity.mApplication.mAppSetting.isAlbumIsPublic());
	}

	@Test
	public void feedbackShowsTheThreadAndSendsAnOpinion() {
		FeedBackActivity feedback = launch(open(more("demo", "demo123"), R.id.advice_layout));
		ListView list = feedback.findViewById(R.id.advice_list_view);
		// The seeded thread holds one reply row; the adapter is inflated directly to read its name
		// and content views.
		waitFor("the thread", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View reply = list.getAdapter().getView(0, null, list);
		assertEquals("客服", text(reply, R.id.feedback_back_name));
		assertEquals("Thank you for your feedback, we are looking into it.", text(reply, R.id.feedback_back_content));
		type(feedback, R.id.advice_content, "请加上视频");
		click(feedback, R.id.btn_submmit);
		// Sending appends the opinion as the second row, drawn with view type 0 and the logged-in
		// user's name.
		waitFor("the thread with the opinion", () -> list.getAdapter().getCount() == 2);
		ListAdapter adapter = list.getAdapter();
		View mine = adapter.getView(1, null, list);
		assertEquals(0, adapter.getItemViewType(1));
		assertEquals("demo", text(mine, R.id.feedback_user_name));
		assertEquals("请加上视频", text(mine, R.id.feedback_user_content));
	}

	@Test
	public void feedbackDialogGoesWithTheScreenTurnedWhileSending() {
		more("demo", "demo123");
		// Built outside the tab host so the controller can recreate it; setup runs it through
		// create, start and resume.
		ActivityController<FeedBackActivity> feedback = Robolectric.buildActivity(FeedBackActivity.class).setup();
		// the app's background work waits until the screen has turned
		CountDownLatch turned = new CountDownLatch(1);
		// This task holds AsyncTask's serial executor, which runs one task at a time, so any
		// AsyncTask the send queues waits until countDown, after the activity has been recreated.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				turned.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		type(feedback.get(), R.id.advice_content, "请加上视频");
		feedback.get().findViewById(R.id.btn_submmit).performClick();
		Dialog sending = ShadowDialog.getLatestDialog();
		// recreate destroys the activity that showed the sending dialog; once the blocked work is
		// released, that dialog must no longer be showing.
		feedback.recreate();
		turned.countDown();
		assertFalse(sending.isShowing());
	}

	@Test
	public void aboutOpensTheWebsiteAndCallsTheServiceNumber() {
		AboutActivity about = launch(open(more("demo", "demo123"), R.id.about_our_soft_layout));
		// The website row opens a VIEW Intent directly; the phone row first asks for confirmation
		// and only then starts ACTION_CALL with the service number.
		Intent web = open(about, R.id.company_internet_layout);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.babyalbum.example"), web.getData());
		click(about, R.id.service_phone_layout);
		confirm();
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:05550000000"), call.getData());
	}

	/**
	 * Runs under NoExitApplication because the finished download calls finishProgram.
	 */
	@Test
	@Config(application = NoExitApplication.class)
	public void updateSaysNewestOrDownloadsAndOpensTheInstaller() throws Exception {
		MoreActivity more = more("demo", "demo123");
		// Against the unchanged seed the check reports the newest version; offerUpdate then raises
		// the server's version to 2.0, and the same click offers the update.
		click(more, R.id.update_version_layout);
		settle();
		assertEquals(string(R.string.newly_msg), toast());

		JSONObject seed = offerUpdate();
		// The update file's bytes, compared later with what the download wrote to disk.
		byte[] apk = Files.readAllBytes(new File("stubs/server", seed.getJSONObject("version").getString("file")).toPath());

		click(more, R.id.update_version_layout);
		settle();
		assertEquals(seed.getJSONObject("version").getString("updateMsg"), shadowOf(dialog()).getMessage().toString());
		// the download starts with its notification (only the button's click runs: nothing ends it yet)
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Notification 1 is the download's progress: it reads 0% right after the start and is gone
		// after the end, while the app's mNotification keeps the 100% text.
		NotificationManager nm = (NotificationManager) more.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("已下载 0%", progress(shadowOf(nm).getNotification(1)));
		// The installer Intent is already queued at this point, and its file must match the served
		// update byte for byte.
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		waitFor("the program to finish", () -> ((NoExitApplication) BaseActivity.mApplication).finished);
		assertEquals("已下载 100%", progress(BaseActivity.mApplication.mNotification));
		assertNull(shadowOf(nm).getNotification(1));
	}

	/** The server now offers version 2.0 with the update file; returns its seed. */
	private JSONObject offerUpdate() throws Exception {
		// Edits a copy of the seed in a temporary directory, so the seed.json under stubs is left
		// as it is.
		Path dir = Files.createTempDirectory("seed");
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), "UTF-8"));
		seed.getJSONObject("version").put("version", "2.0");
		Files.write(dir.resolve("seed.json"), seed.toString().getBytes("UTF-8"));
		String file = seed.getJSONObject("version").getString("file");
		// The update file is copied beside the edited seed, so the restarted server has it in its
		// directory.
		Files.copy(new File("stubs/server", file).toPath(), dir.resolve(file));
		// The server restarts on a free port (0), so REQUEST_URL must follow it to its new base
		// URL.
		server.stop();
		server = StandInServer.start(0, dir.resolve("seed.json").toFile());
		Setting.REQUEST_URL = server.baseUrl();
		return seed;
	}

	@Test
	@Config(application = NoExitApplication.class)
	public void updateDownloadsOnADeviceWithWifiOnly() throws Exception {
		MoreActivity more = more("demo", "demo123");
		offerUpdate();
		// With wifiOnly set, the download must still run to the installer Intent once the update
		// is confirmed.
		wifiOnly();
		click(more, R.id.update_version_layout);
		settle();
		confirm();
		assertEquals("application/vnd.android.package-archive", nextStarted().getType());
	}

	@Test
	public void updateCheckWithoutTheServerSaysSo() {
		MoreActivity more = more("demo", "demo123");
		// An unreachable server yields the err_network toast instead of an update answer.
		Setting.REQUEST_URL = "http://127.0.0.1:1";
		click(more, R.id.update_version_layout);
		settle();
		assertEquals(string(R.string.err_network), toast());
	}

	private static String progress(Notification notification) {
		// A notification's contentView is a RemoteViews; apply inflates it into a real view so
		// that the progress text can be read.
		View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
		return ((TextView) shown.findViewById(R.id.notify_text)).getText().toString();
	}

	@Test
	public void logOutGoesToLoginAndForgetsTheLogin() {
		MoreActivity more = more("demo", "demo123");
		click(more, R.id.log_out_btn);
		confirm();
		// Confirming logout starts LoginActivity, finishes the More screen and leaves an empty
		// username and password in a freshly read AppSetting.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(more.isFinishing());
		AppSetting saved = new AppSetting(RuntimeEnvironment.getApplication());
		assertEquals("", saved.getUsername());
		assertEquals("", saved.getPassword());
	}

	@Test
	public void rateOpensTheStore() {
		Intent store = open(more("demo", "demo123"), R.id.grade_layout);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The rate row opens a market details URI for the app's own package.
		assertEquals(Uri.parse("market://details?id=com.elrimex.BabyAlbum"), store.getData());
	}
}
