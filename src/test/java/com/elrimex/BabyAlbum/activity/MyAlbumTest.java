/*
 * Exercises the My tab's photo wall end to end under Robolectric. Photos are first put on the
 * server through the protocol with post(). The menu is then launched after login, and the wall's
 * ListView rows are inflated through its adapter to read day labels and counts. Other tests drive
 * the add-photo path from TakePhotosActivity to BabyGrowUpRecordActivity and back to MenuActivity,
 * editing from PhotoDetailActivity, changing the avatar through camera or album and crop, offline
 * use of the local database, and the full-screen ScanImageActivity. Results are checked both on
 * screen and by querying the server with photos() or GetBabyInfoRequestData.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.common.ImageUtil;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBabyInfoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetLssuePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListResponseData;
import com.elrimex.BabyAlbum.communication.data.MySearchresultResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;
import com.elrimex.BabyAlbum.communication.data.UpdateVersionRequestData;
import com.elrimex.BabyAlbum.communication.data.UpdateVersionResponseData;
import com.elrimex.BabyAlbum.database.entity.PhotoInfoEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the My tab's photo wall, adding a photo, editing it, the baby's avatar, full-screen view. */
public class MyAlbumTest extends AppTestBase {
	/**
	 * Read once when the class loads; the age, today's row and the record screen's default date
	 * are all compared with it.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	@Test
	public void wallShowsTheBabyAndItsPhotosByDayAndPagesOn() throws Exception {
		Intent menu = login("demo", "demo123");
		// 22 photos, 10 on 2012-04-02 and 12 on 2012-03-05, so the first page of 20 shows 10 for
		// each day and page 2 adds March's last 2.
		for (int i = 0; i < 22; i++) {
			post(i < 10 ? "2012-04-02" : "2012-03-05");
		}
		MyActivity my = wall(launch(menu));
		assertEquals("22", text(my, R.id.my_pic_total_up_text));
		assertEquals("0", text(my, R.id.my_bless_total_up_text));
		String age = text(my, R.id.my_baby_age_text);
		// The whole years between the seeded birthday 2011-05-20 and TODAY, followed by the age_is
		// suffix; the text between them is not checked.
		assertTrue(age, age.startsWith(Period.between(LocalDate.of(2011, 5, 20), TODAY).getYears() + "")
				&& age.endsWith(string(R.string.age_is)));
		ListView list = list(my);
		// header, today's prompt, two days, "more"
		assertEquals(5, list.getCount());
		assertDay(row(list, 2), "2012-04-02", 10);
		assertDay(row(list, 3), "2012-03-05", 10);
		View more = my.findViewById(R.id.refresh_footer);
		// The footer view's parent is the clickable "more" row; once all 22 are loaded the footer
		// is hidden.
		assertEquals(View.VISIBLE, more.getVisibility());
		((View) more.getParent()).performClick();
		waitFor("page 2", () -> text(row(list, 3), R.id.my_listview_time_totalnum).equals(String.format(string(R.string.totalnum_prefix), 12)));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void wallLoadsOnADeviceWithWifiOnly() {
		Intent menu = login("demo", "demo123");
		// Passes once the wall's first load fills the baby's name with only Wi-Fi available.
		wifiOnly();
		wall(launch(menu));
	}

	@Test
	@Config(application = MoreTest.NoExitApplication.class)
	public void startedWithTheUpdateExtraItOffersTheUpdateAndDownloadsIt() throws Exception {
		Intent menu = login("demo", "demo123");
		// Wi-Fi only: the download checks the network too
		wifiOnly();
		// mFirstLoad is static, so it is set through reflection before the launch to put
		// MyActivity into its first-load state.
		Field firstLoad = MyActivity.class.getDeclaredField("mFirstLoad");
		firstLoad.setAccessible(true);
		firstLoad.set(null, true);
		// MyActivity is started on its own, with the login Intent's extras plus INTENT_UPDATE,
		// rather than inside the menu's tabs.
		launch(new Intent(menu).setClass(RuntimeEnvironment.getApplication(), MyActivity.class).putExtra(Constant.INTENT_UPDATE, true));
		// The expected update message is taken from the server's own answer to a version request.
		UpdateVersionResponseData offer = call(new UpdateVersionRequestData(null));
		waitFor("the update's offer", () -> offer.getUpdateMsg().equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the program to finish", () -> ((MoreTest.NoExitApplication) BaseActivity.mApplication).finished);
		// downloaded in full (the stand-in's file is no installable package, so no installer opens)
		assertEquals("已下载 100%", text(BaseActivity.mApplication.mNotification.contentView.apply(RuntimeEnvironment.getApplication(), null), R.id.notify_text));
	}

	@Test
	public void titleButtonSwitchesBetweenDaysAndTheGrid() throws Exception {
		Intent menu = login("demo", "demo123");
		// Six photos on six days; in day mode the list is header, today, the six days and more.
		for (int i = 1; i <= 6; i++) {
			post("2012-03-0" + i);
		}
		MyActivity my = wall(launch(menu));
		ListView list = list(my);
		assertEquals(1 + 1 + 6 + 1, list.getCount());
		// In grid mode the same six photos fill two rows of 4 and 2 between the header and more.
		click(my, R.id.title_left_btn);
		assertEquals(1 + 2 + 1, list.getCount());
		assertEquals(4, grid(row(list, 1), R.id.my_listview_grid_gridview).getAdapter().getCount());
		assertEquals(2, grid(row(list, 2), R.id.my_listview_grid_gridview).getAdapter().getCount());
		click(my, R.id.title_left_btn);
		assertDay(row(list, 2), "2012-03-06", 1);
	}

	@Test
	public void addAPhotoFromTheWallUploadsItAndShowsIt() throws Exception {
		Intent start = login("demo", "demo123");
		post("2012-03-05");
		MenuActivity menu = launch(start);
		ListView list = list(wall(menu));
		// Position 1 is today's prompt row; clicking it starts TakePhotosActivity.
		View today = row(list, 1);
		today.performClick();
		Intent take = nextStarted();
		assertEquals(TakePhotosActivity.class.getName(), take.getComponent().getClassName());
		// the today row, reused for a day, no longer opens the camera screen
		list.getAdapter().getView(2, today, list).performClick();
		// getView with today's view as convertView rebinds it as the day at position 2, and its
		// click must then start nothing.
		idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		TakePhotosActivity photos = launch(take);
		click(photos, R.id.btngalleryupload);
		Intent pick = nextStartedForResult(photos);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked file is a 40x30 JPEG; lomo and rotate are applied before moving on.
		shadowOf(photos).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(Setting.PICTURE_TEMP, "album.jpg")))));
		click(photos, R.id.lomo);
		click(photos, R.id.rotate_btn);
		click(photos, R.id.title_right_btn);
		BabyGrowUpRecordActivity record = launch(nextStarted());
		// The record screen's default date is built from TODAY's year, month and day with no zero
		// padding.
		assertEquals(TODAY.getYear() + "年" + TODAY.getMonthValue() + "月" + TODAY.getDayOfMonth() + "日", text(record, R.id.time_input_text));
		// An empty note is refused first; with a note but an empty date, the err_shootplace_miss
		// message appears.
		click(record, R.id.title_right_btn);
		assertEquals(string(R.string.err_record_miss), toast());
		type(record, R.id.baby_grow_up_record, "第一次走路");
		type(record, R.id.time_input_text, "");
		click(record, R.id.title_right_btn);
		assertEquals(string(R.string.err_shootplace_miss), toast());
		type(record, R.id.time_input_text, "2012年4月2日");
		type(record, R.id.shoot_place_input_edittext, "杭州");
		click(record, R.id.title_right_btn);
		// Saving returns to MenuActivity on tab 0 with FLAG_ACTIVITY_CLEAR_TOP.
		Intent back = nextStarted();
		assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(0, back.getIntExtra(Constant.SELECT_MENU, -1));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		MySearchresultResponseData photo = photos().getSearchresult().get(0);
		assertEquals("第一次走路", photo.getDesc());
		assertEquals("杭州", photo.getShootplace());
		assertTrue(photo.getShootdatefull().startsWith("2012-04-02"));
		// the 40x30 album picture, turned
		assertEquals(30, photo.getPhotoswidth());
		// Delivers the back Intent to the running menu by hand; the reloaded wall then lists
		// 2012-04-02 above the seeded 2012-03-05.
		menu.onNewIntent(back);
		assertDay(row(list(wall(menu)), 2), "2012-04-02", 1);
	}

	@Test
	public void addAPhotoOnADeviceWithWifiOnly() throws Exception {
		login("demo", "demo123");
		wifiOnly();
		// Skips the photo screens: the picture goes straight into Setting.TMPBMP and the record
		// screen is launched with a createdate extra.
		Setting.TMPBMP = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Setting.PHOTOFROM = 2;
		BabyGrowUpRecordActivity record = launch(new Intent(RuntimeEnvironment.getApplication(), BabyGrowUpRecordActivity.class).putExtra("createdate", "2012年4月2日"));
		type(record, R.id.baby_grow_up_record, "wifi");
		click(record, R.id.title_right_btn);
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("wifi", photos().getSearchresult().get(0).getDesc());
	}

	@Test
	public void offlineTheNewPhotoIsKeptUnpostedAndShown() throws Exception {
		MenuActivity menu = launch(login("demo", "demo123"));
		wall(menu);
		// The network is off before the camera tab opens, so the save cannot reach the server.
		network(false);
		click(menu, R.id.menu_item_4);
		TakePhotosActivity photos = (TakePhotosActivity) current(menu);
		click(photos, R.id.btnphotoupload);
		// The camera is started for result through the menu, the tab host; the test writes the
		// JPEG to its EXTRA_OUTPUT path itself and returns no data.
		Intent camera = nextStartedForResult((Activity) menu);
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
		click(photos, R.id.title_right_btn);
		BabyGrowUpRecordActivity record = launch(nextStarted());
		type(record, R.id.baby_grow_up_record, "离线");
		click(record, R.id.title_right_btn);
		menu.onNewIntent(nextStarted());

		MyActivity my = wall(menu);
		assertEquals("1", text(my, R.id.my_pic_total_up_text));
		View day = row(list(my), 1);
		// The unposted photo is counted in the header and shown under today's day.
		assertDay(day, TODAY.toString(), 1);
		// cell 0 of today's day is the camera; cell 1 the photo, marked as not posted
		View cell = grid(day, R.id.my_listview_time_gridview).getAdapter().getView(1, null, null);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.my_time_upload_mark_img).getVisibility());
		network(true);
		// Back online, the server still has no photo, so the offline save did not post it.
		assertEquals(0, photos().getTotal());
	}

	@Test
	public void offlineWallReadsTheLocalCopyAndPagesOnWhenBackOnline() throws Exception {
		Intent start = login("demo", "demo123");
		for (int i = 0; i < 22; i++) {
			post("2012-03-05");
		}
		MenuActivity menu = launch(start);
		ListView list = list(wall(menu));
		// Loading page 2 puts all 22 photos in the local store; the database row for the last one
		// carries the baby's name.
		more(list);
		waitFor("page 2", () -> text(row(list, 2), R.id.my_listview_time_totalnum).equals(String.format(string(R.string.totalnum_prefix), 22)));
		String last = photos().getSearchresult().get(21).getPhotoid();
		@SuppressWarnings("unchecked")
		List<PhotoInfoEntity> rows = (List<PhotoInfoEntity>) BaseActivity.mApplication.mDatabaseHelper.select(R.string.select_myphotodetail, new String[] { last });
		assertEquals("Doudou", rows.get(0).getBabyname());

		network(false);
		// Offline, a new Intent reloads the wall from the local copy: the header keeps 22 but the
		// day shows 20, one page, and back online more fetches the rest.
		menu.onNewIntent(new Intent(menu, MenuActivity.class));
		MyActivity my = wall(menu);
		ListView offline = list(my);
		assertEquals("22", text(my, R.id.my_pic_total_up_text));
		assertDay(row(offline, 2), "2012-03-05", 20);
		network(true);
		more(offline);
		waitFor("page 2", () -> text(row(offline, 2), R.id.my_listview_time_totalnum).equals(String.format(string(R.string.totalnum_prefix), 22)));
	}

	@Test
	public void editAPhotosRecordFromItsDetail() throws Exception {
		Intent start = login("demo", "demo123");
		post("2012-03-05");
		MenuActivity menu = launch(start);
		ListView list = list(wall(menu));
		// Row 2 is the seeded day; its first cell opens PhotoDetailActivity for that photo.
		grid(row(list, 2), R.id.my_listview_time_gridview).getAdapter().getView(0, null, null).performClick();
		PhotoDetailActivity detail = launch(nextStarted());
		// Waited for because the title button gets this label only once the detail has loaded.
		waitFor("the edit button", () -> "编辑".equals(text(detail, R.id.title_right_btn)));
		click(detail, R.id.title_right_btn);
		BabyGrowUpRecordActivity record = launch(nextStarted());
		// The record screen opens filled from the photo: its date, the note post gave it and the
		// numbercount text.
		assertEquals("2012-03-05", text(record, R.id.time_input_text));
		assertEquals("note", text(record, R.id.baby_grow_up_record));
		assertEquals("136", text(record, R.id.numbercount));
		type(record, R.id.baby_grow_up_record, "新的记录");
		type(record, R.id.shoot_place_input_edittext, "上海");
		click(record, R.id.title_right_btn);
		Intent back = nextStarted();
		assertEquals(MenuActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("修改成功", toast());
		// The server keeps the shoot date and takes the new note and place.
		MySearchresultResponseData photo = photos().getSearchresult().get(0);
		assertEquals("新的记录", photo.getDesc());
		assertEquals("上海", photo.getShootplace());
		assertTrue(photo.getShootdatefull().startsWith("2012-03-05"));
	}

	@Test
	public void changeTheBabysAvatarFromTheCameraOrTheAlbum() throws Exception {
		MenuActivity menu = launch(login("demo", "demo123"));
		MyActivity my = wall(menu);
		ImageView avatar = (ImageView) my.findViewById(R.id.my_baby_main_picture);
		Drawable before = avatar.getBackground();
		avatar.performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.dialog_upload_avatar), shadowOf(dialog).getMessage().toString());
		// the camera's shot goes to the crop screen too (cancelled here)
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Camera and crop requests go out through the menu, the tab host, while their results are
		// delivered to the My activity.
		Intent camera = nextStartedForResult((Activity) menu);
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(my).receiveResult(camera, Activity.RESULT_OK, null);
		// The crop after the camera is never answered; the album path below is the one that
		// uploads.
		assertEquals("com.android.camera.action.CROP", nextStartedForResult((Activity) menu).getAction());
		avatar.performClick();
		idle();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent pick = nextStartedForResult((Activity) menu);
		shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg(new File(Setting.PICTURE_TEMP, "album.jpg")))));
		Intent crop = nextStartedForResult((Activity) menu);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(my).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		GetBabyInfoRequestData request = new GetBabyInfoRequestData();
		request.setUserid(BaseActivity.mUserId);
		request.setBabyid(BaseActivity.mBabyId);
		// Polled until the server returns a non-empty photourl, the image named from that URL
		// exists under PICTURE_PATH and the avatar's background drawable has been replaced.
		waitFor("the new avatar, uploaded and shown", () -> {
			String url = ((GetBabyInfoResponseData) call(request)).getBabyinfo().getPhotourl();
			return url.length() > 0 && new File(Setting.PICTURE_PATH, ImageUtil.getImageFullNameByUrl(url)).exists()
					&& avatar.getBackground() != before;
		});
		GetBabyInfoResponseData info = call(request);
		// Changing the avatar leaves the nickname and birthday on the server as they were.
		assertEquals("Doudou", info.getBabyinfo().getNickname());
		assertEquals("2011-05-20", info.getBabyinfo().getBirthday());
	}

	@Test
	public void aPhotoOpensItsDetailAndThePictureFullScreen() throws Exception {
		Intent start = login("demo", "demo123");
		post("2012-03-05");
		// Posting today's photo makes row 1 a day with the camera cell at 0 and that photo at 1.
		post(TODAY.toString());
		MenuActivity menu = launch(start);
		ListView list = list(wall(menu));
		GridView today = grid(row(list, 1), R.id.my_listview_time_gridview);
		today.getAdapter().getView(0, null, null).performClick();
		assertEquals(TakePhotosActivity.class.getName(), nextStarted().getComponent().getClassName());
		today.getAdapter().getView(1, null, null).performClick();
		PhotoDetailParameterData data = nextStarted().getParcelableExtra(Constant.PHOTODETAIL_DATA);
		MySearchresultResponseData newest = photos().getSearchresult().get(0);
		assertEquals(newest.getPhotoid(), data.getPhotoid());
		// The wall passes apiType 3, page offset 1 and uploadflg 1 along with the newest photo's
		// id.
		assertEquals(3, data.getApiType());
		assertEquals(1, data.getPageoffset());
		assertEquals(1, data.getUploadflg());
		// In grid mode, cell 1 of the first grid row must carry a different photo id.
		click(wall(menu), R.id.title_left_btn);
		grid(row(list, 1), R.id.my_listview_grid_gridview).getAdapter().getView(1, null, null).performClick();
		data = nextStarted().getParcelableExtra(Constant.PHOTODETAIL_DATA);
		assertNotEquals(newest.getPhotoid(), data.getPhotoid());

		// The full-screen view is launched with that photo's large-picture URL and must end with a
		// drawable of non-zero width.
		ScanImageActivity scan = launch(new Intent(menu, ScanImageActivity.class).putExtra(Constant.PHOTOURL, data.getBigphotourl()));
		ImageView picture = (ImageView) scan.findViewById(R.id.scaledImage);
		waitFor("the picture", () -> picture.getDrawable() != null);
		assertTrue(picture.getDrawable().getIntrinsicWidth() > 0);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aPictureFullScreenFitsTheScreensHeight() throws Exception {
		// the picture's stored copy: 1.5 times the screen's width and 1.9 times its height
		File file = new File(Setting.PICTURE_PATH, "tall.jpg");
		// Saved under PICTURE_PATH with the same name that the URL ends with.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(Setting.DISPLAY_WIDTH * 3 / 2, Setting.DISPLAY_HEIGHT * 19 / 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ScanImageActivity scan = launch(new Intent(RuntimeEnvironment.getApplication(), ScanImageActivity.class).putExtra(Constant.PHOTOURL, server.baseUrl() + "/img/tall.jpg"));
		ImageView picture = (ImageView) scan.findViewById(R.id.scaledImage);
		// At xhdpi the density is 2.0; if DISPLAY_HEIGHT were 800, the stored file is 1520 tall,
		// and the drawable may be at most 1600 for the check below to pass.
		waitFor("the picture", () -> picture.getDrawable() != null);
		// a device draws the picture at its pixel size over the density (the host at its pixel size)
		assertTrue(picture.getDrawable().getIntrinsicHeight() / scan.getResources().getDisplayMetrics().density <= Setting.DISPLAY_HEIGHT);
	}

	// ---- helpers ----

	private static Activity current(MenuActivity menu) {
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	/** The My tab, once its first load has filled the header. */
	private MyActivity wall(MenuActivity menu) {
		// Waits for the seeded nickname as the sign that the first load has filled the header;
		// callers read the list only after this.
		MyActivity my = (MyActivity) current(menu);
		waitFor("the baby's name", () -> "Doudou".equals(text(my, R.id.my_baby_name_text)));
		return my;
	}

	private static ListView list(Activity my) {
		return (ListView) my.findViewById(R.id.my_baby_pic_listview);
	}

	private static View row(ListView list, int position) {
		// Each call inflates a fresh view with no convertView, so it reflects the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the list's "more" footer. */
	private static void more(ListView list) {
		// The footer is the adapter's last position.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
	}

	private static GridView grid(View row, int id) {
		return (GridView) row.findViewById(id);
	}

	private void assertDay(View row, String day, int photos) {
		// Checks the day label and the count text formatted with totalnum_prefix.
		assertEquals(day, text(row, R.id.my_listview_time_date));
		assertEquals(String.format(string(R.string.totalnum_prefix), photos), text(row, R.id.my_listview_time_totalnum));
	}

	private String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Posts a photo to the logged-in user's album through the protocol, with the note "note". */
	private void post(String day) throws Exception {
		// Uses BaseActivity.mUserId, so a login must have run first; every call rewrites the same
		// post.jpg.
		GetLssuePhotoRequestData request = new GetLssuePhotoRequestData();
		request.setUserid(BaseActivity.mUserId);
		request.setShoottime(day);
		request.setDesc("note");
		request.setPhoto(jpeg(new File(Setting.PICTURE_TEMP, "post.jpg")));
		assertNotNull(call(request));
	}

	/** The logged-in user's album on the server, all of it. */
	private GetPhotoListResponseData photos() {
		GetPhotoListRequestData request = new GetPhotoListRequestData();
		request.setUserid(BaseActivity.mUserId);
		request.setPageoffset(1);
		return call(request);
	}

	/**
	 * Creates missing parent directories and writes a 40x30 JPEG, overwriting any file at that
	 * path.
	 */
	private static File jpeg(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
