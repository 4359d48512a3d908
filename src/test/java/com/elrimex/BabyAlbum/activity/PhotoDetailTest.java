/*
 * Robolectric tests of the photo detail screen: photos, blessings and replies are set up by
 * sending requests straight to the backend through call(), then the screen is driven as a user
 * would drive it. fromWall and openFirst reach the detail by tapping a photo on a list screen,
 * while open builds the same PhotoDetailParameterData intent that the list screens build. After
 * each action settle() runs before the assertions read text, visibility or adapter counts from the
 * view tree. setUp turns on real spinner selection and plainGallery clears it again, because a
 * system property is visible to the whole JVM and would otherwise carry over into later test
 * classes.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.AppSetting;
import com.elrimex.BabyAlbum.common.Setting;
import com.elrimex.BabyAlbum.communication.data.GetBlessListByPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetBlessListByPhotoResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBlessPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetDeletePhotoBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.GetDeletePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetLssuePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.MySearchresultResponseData;
import com.elrimex.BabyAlbum.communication.data.PhotoDetailParameterData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

// a tall screen, so that the blessings under the photo are laid out
@Config(qualifiers = "w320dp-h1600dp")
public class PhotoDetailTest extends AppTestBase {

	/**
	 * Backend user ids for the two test accounts; requests and intent extras are compared against
	 * these ids, while the screens show the user names.
	 */
	private String demo, lily;

	@Before
	public void setUp() {
		// gallery selection as on a device (Robolectric's spinner shadow calls the listener once more)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Resolved before each test from each account's name and password, so every test starts
		// with both ids known.
		demo = userid("demo", "demo123");
		lily = userid("lily", "lily123");
	}

	@After
	public void plainGallery() {
		// Runs after every test, including failed ones, so no other test class sees the
		// real-selection setting.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Fixes the place to 杭州, the value the first test expects in detailAddressText.
	 */
	private void post(String userid, String date, String desc) throws Exception {
		post(userid, date, desc, "杭州");
	}

	private void post(String userid, String date, String desc, String place) throws Exception {
		// Writes a real 80x60 JPEG to a temp file so the upload request carries an image that can
		// be decoded.
		File f = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
		GetLssuePhotoRequestData r = new GetLssuePhotoRequestData();
		r.setUserid(userid);
		r.setShoottime(date);
		r.setShootplace(place);
		r.setDesc(desc);
		r.setPhoto(f);
		call(r);
	}

	/**
	 * Asks for the first page with room for 100 photos, so one call returns a test's whole album;
	 * the tests treat index 0 as the latest post.
	 */
	private List<MySearchresultResponseData> album(String userid) {
		GetPhotoListRequestData r = new GetPhotoListRequestData();
		r.setUserid(userid);
		r.setPageoffset(1);
		r.setHitperpage(100);
		return ((GetPhotoListResponseData) call(r)).getSearchresult();
	}

	private void bless(String userid, String photoid, String text) {
		GetBlessPhotoRequestData r = new GetBlessPhotoRequestData();
		r.setUserid(userid);
		r.setPhotoid(photoid);
		r.setBlessdesc(text);
		call(r);
	}

	/**
	 * Returns index 0, which is this photo only while demo has no newer one.
	 */
	private String postedByDemo() throws Exception {
		post(demo, "2012-02-01", "doudou");
		return album(demo).get(0).getPhotoid();
	}


	private PhotoDetailActivity fromWall() {
		return fromWall(login("demo", "demo123"));
	}

	/** Opens the menu and there the newest photo on the My tab's wall, as a user taps it. */
	private PhotoDetailActivity fromWall(Intent menuIntent) {
		// Uses the screen that the menu's LocalActivityManager shows after launch, and taps the
		// grid image id of the My tab's wall.
		return openFirst(((MenuActivity) launch(menuIntent)).getLocalActivityManager().getCurrentActivity(), R.id.my_listview_gridview_img);
	}

	/** Taps the first photo (a view with that id, or its cell) on a list screen and opens the detail it starts. */
	private PhotoDetailActivity openFirst(Activity screen, int id) {
		// The list fills only after its photo request returns, so the test waits until at least
		// one shown view with the id exists before tapping.
		waitFor("the photos", () -> !views(screen.getWindow().getDecorView(), id, new ArrayList<>()).isEmpty());
		// Takes the first shown match; when that view is not clickable itself, the tap goes to its
		// parent cell instead.
		View v = view(screen, id, 0);
		(v.isClickable() ? v : (View) v.getParent()).performClick();
		// The tap only records the started intent; launching that intent creates the detail
		// activity, and settle lets its loads finish before callers assert.
		PhotoDetailActivity pd = launch(nextStarted());
		settle();
		return pd;
	}

	/** Opens a photo with the intent AttentionActivity (apiType 1/2) or MyActivity (3) builds. */
	private PhotoDetailActivity open(String photoid, int apiType, int page, int uploadflg) {
		// Callers pass the page the photo sat on in the list they imitate; the detail screen
		// fetches that page and finds the photo in it by id.
		PhotoDetailParameterData d = new PhotoDetailParameterData();
		d.setPhotoid(photoid);
		d.setApiType(apiType);
		d.setPageoffset(page);
		d.setUploadflg(uploadflg);
		PhotoDetailActivity pd = launch(new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class).putExtra("photodetailData", d));
		settle();
		return pd;
	}

	/**
	 * Depth-first walk that collects matches in tree order, so index n in view() counts shown
	 * views from the top; isShown also checks the ancestors, so views inside hidden parents are
	 * skipped.
	 */
	private static List<View> views(View v, int id, List<View> out) {
		if (v.getId() == id && v.isShown()) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			views(((ViewGroup) v).getChildAt(i), id, out);
		}
		return out;
	}

	private View view(Activity a, int id, int n) {
		// idle() runs before the search so the tree reflects pending UI work; get(n) throws when
		// fewer than n+1 matching views are shown.
		idle();
		return views(a.getWindow().getDecorView(), id, new ArrayList<>()).get(n);
	}

	private String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * With real spinner selection the Gallery's listener fires once for each change, so each call
	 * loads the newly selected photo exactly once before settle.
	 */
	private void select(PhotoDetailActivity pd, int position) {
		((Gallery) pd.findViewById(R.id.detailPhotoBtn)).setSelection(position);
		settle();
	}

	private int groups(Activity pd) {
		// Each blessing is a group of the expandable list and its replies are the group's
		// children, so this counts the blessings loaded for the current photo.
		return list(pd).getExpandableListAdapter().getGroupCount();
	}

	private ExpandableListView list(Activity pd) {
		return (ExpandableListView) pd.findViewById(R.id.blessList);
	}

	/** Taps a button that opens the text input, types the text and sends it. */
	private void input(Activity pd, View button, String text) {
		// The button opens the input zone, and blessSendBtn sends what was typed; the tests expect
		// the zone to be hidden again after sending, even when the text is empty.
		button.performClick();
		type(pd, R.id.blessInputEdit, text);
		click(pd, R.id.blessSendBtn);
		settle();
	}

	/** The n-th blessing of the photo, newest first. */
	private String blessid(String photoid, int n) {
		// Asks for 16 per page, the same count the detail list shows on its first page, so n must
		// lie on the first page of blessings.
		GetBlessListByPhotoRequestData r = new GetBlessListByPhotoRequestData();
		r.setPhotoid(photoid);
		r.setPageoffset(1);
		r.setHitperpage(16);
		return ((GetBlessListByPhotoResponseData) call(r)).getBlessresult().get(n).getBlessid();
	}

	private void reply(String userid, String blessid, String text) {
		GetReplyBlessRequestData r = new GetReplyBlessRequestData();
		r.setUserid(userid);
		r.setBlessid(blessid);
		r.setReplyblessdesc(text);
		call(r);
	}

	/** The list row (bless or reply) that holds the n-th shown view with that id. */
	private View row(Activity pd, int id, int n) {
		View v = view(pd, id, n);
		// Climbs from the found view up to the child whose parent is the ExpandableListView, the
		// row that list positions are computed for; the id must lie inside the bless list.
		while (v.getParent() != list(pd)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private void longPress(Activity pd, View row) {
		ExpandableListView list = list(pd);
		// Calls the list's long-click listener directly with the row's flat position, as a long
		// press on that row would; the id argument is not used by the tests.
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
	}

	/** Taps a bless row, which shows its replies. */
	private void tapBless(Activity pd, int n) {
		View row = row(pd, R.id.groupBlessContent, n);
		// An item click on a group row of an ExpandableListView expands that group, which lays out
		// its child reply rows.
		list(pd).performItemClick(row, list(pd).getPositionForView(row), 0);
		settle();
	}

	private void confirm() {
		// Presses the positive button of the most recent AlertDialog, so callers must have just
		// caused a dialog to open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void opensFromTheWallAndBrowsesPagingOnAtTheEnds() throws Exception {
		// 22 photos are more than one 20-photo page; photo 21 gets an empty place so that the
		// address row can be checked while hidden.
		for (int i = 1; i <= 22; i++) {
			post(demo, "2012-01-" + i, "p" + i, i == 21 ? "" : "杭州");
		}
		// The blessing goes on the photo the test later expects to see as p2, the first photo of
		// page 2.
		bless(demo, album(demo).get(20).getPhotoid(), "for p2");
		PhotoDetailActivity pd = fromWall();
		assertEquals("Doudou", pd.mTitleText.getText().toString());
		assertEquals("p22", text(pd, R.id.detailPhotoDescription));
		assertEquals("杭州", text(pd, R.id.detailAddressText));
		assertEquals("8个月2天", text(pd, R.id.detailAge));
		// The view count reads 1 after this first opening of the photo.
		assertEquals("浏览（1）", text(pd, R.id.detailPv));
		select(pd, 1);
		assertEquals("p21", text(pd, R.id.detailPhotoDescription));
		assertEquals(View.GONE, pd.findViewById(R.id.detailAddressLayout).getVisibility());
		// back on a photo with a place, its place shows again
		select(pd, 0);
		assertEquals(View.VISIBLE, pd.findViewById(R.id.detailAddressLayout).getVisibility());
		// the last photo of the page: the next page is appended, the photo and its blesses stay shown
		select(pd, 19);
		// 22 means page 2 was appended behind the 20 photos already shown, while the selection
		// stays on p3.
		assertEquals(22, ((Gallery) pd.findViewById(R.id.detailPhotoBtn)).getCount());
		assertEquals("p3", text(pd, R.id.detailPhotoDescription));
		// p3 has no blessings, so no groups; selecting p2 next must load its one blessing.
		assertEquals(0, groups(pd));
		select(pd, 20);
		assertEquals("p2", text(pd, R.id.detailPhotoDescription));
		assertEquals("1祝福", text(pd, R.id.detailBlessCount));
		assertEquals(1, groups(pd));
		// opened on the first photo of page 2, the page before is put in front
		pd = open(album(demo).get(20).getPhotoid(), 3, 2, 1);
		assertEquals("p2", text(pd, R.id.detailPhotoDescription));
		// Position 19 holds p3 because page 1 was put in front of page 2.
		select(pd, 19);
		assertEquals("p3", text(pd, R.id.detailPhotoDescription));
	}

	@Test
	public void aPhotoThatMovedToTheNextPageOpensItsPage() throws Exception {
		for (int i = 1; i <= 21; i++) {
			post(demo, "2012-01-" + i, "p" + i);
		}
		// Only the session is set up here; no list screen is opened, so the detail works from its
		// intent alone.
		login("demo", "demo123");
		// the last photo of page 1 when the list was shown; one posted since moved it to page 2
		PhotoDetailActivity pd = open(album(demo).get(20).getPhotoid(), 3, 1, 1);
		assertEquals("p21", text(pd, R.id.detailPhotoDescription));
	}

	@Test
	public void offlineBrowsingStopsAtThePagesCached() throws Exception {
		for (int i = 1; i <= 22; i++) {
			post(demo, "2012-01-" + i, "p" + i);
		}
		PhotoDetailActivity pd = fromWall();
		// The network goes off after page 1 is cached, so selecting the page's last photo cannot
		// fetch page 2 and the gallery stays at 20 photos.
		network(false);
		select(pd, 19);
		assertEquals("p3", text(pd, R.id.detailPhotoDescription));
		assertEquals(20, ((Gallery) pd.findViewById(R.id.detailPhotoBtn)).getCount());
	}

	@Test
	public void aPhotoDeletedElsewhereShowsNoBlessings() throws Exception {
		post(demo, "2012-02-01", "gone");
		post(demo, "2012-02-02", "kept");
		String gone = album(demo).get(1).getPhotoid();
		bless(lily, gone, "hi");
		PhotoDetailActivity pd = fromWall();
		// The photo is deleted on the backend while the open detail still lists it.
		GetDeletePhotoRequestData r = new GetDeletePhotoRequestData();
		r.setUserid(demo);
		r.setPhotoid(gone);
		call(r);
		select(pd, 1);
		// Loading the deleted photo shows a not-found toast and clears the blessings of the
		// previously shown photo.
		assertEquals("照片不存在", toast());
		assertEquals(0, groups(pd));
	}

	@Test
	public void opensOnADeviceWithWifiOnly() throws Exception {
		String photoid = postedByDemo();
		bless(lily, photoid, "hi");
		reply(demo, blessid(photoid, 0), "thanks");
		login("demo", "demo123");
		// Set before opening, so the screen's loads happen under the wifi-only setting; the
		// blessing and its reply must still show.
		wifiOnly();
		PhotoDetailActivity pd = open(photoid, 3, 1, 1);
		assertEquals("doudou", text(pd, R.id.detailPhotoDescription));
		assertEquals("hi", text(pd, R.id.groupBlessContent));
		tapBless(pd, 0);
		assertEquals("thanks", text(pd, R.id.childBlessContent));
	}

	@Test
	public void opensFromTheFollowedFeedAndTheSquare() throws Exception {
		post(lily, "2012-02-01", "mimi");
		// SELECT_MENU 1 makes the menu start on the followed-feed tab instead of the My tab.
		MenuActivity menu = launch(login("demo", "demo123").putExtra("SELECT_MENU", 1));
		Activity feed = menu.getLocalActivityManager().getCurrentActivity();
		PhotoDetailActivity pd = openFirst(feed, R.id.itemImageButton);
		assertEquals("Mimi", pd.mTitleText.getText().toString());
		assertEquals("mimi", text(pd, R.id.detailPhotoDescription));
		assertEquals("已关注", pd.mTitleRightButton.getText().toString());
		// The title switcher moves the same feed screen to the square list, and the same photo is
		// opened again from there.
		click(feed, R.id.title_right_switcher);
		assertEquals("mimi", text(openFirst(feed, R.id.itemImageButton), R.id.detailPhotoDescription));
	}

	@Test
	public void likesOnce() throws Exception {
		String photoid = postedByDemo();
		login("lily", "lily123");
		PhotoDetailActivity pd = open(photoid, 2, 1, 1);
		assertEquals("喜欢", text(pd, R.id.detailLikeCount));
		// Liking sets the count to 1 and makes the button unclickable; reopening reads the same
		// state from the server, so a second like cannot be sent.
		click(pd, R.id.detailLikeBtn);
		settle();
		assertEquals("1已喜欢", text(pd, R.id.detailLikeCount));
		assertEquals(false, pd.findViewById(R.id.detailLikeBtn).isClickable());
		pd = open(photoid, 2, 1, 1);
		assertEquals("1已喜欢", text(pd, R.id.detailLikeCount));
		assertEquals(false, pd.findViewById(R.id.detailLikeBtn).isClickable());
	}

	@Test
	public void followsThePhotosOwner() throws Exception {
		String photoid = postedByDemo();
		login("lily", "lily123");
		PhotoDetailActivity pd = open(photoid, 2, 1, 1);
		assertEquals("关注", pd.mTitleRightButton.getText().toString());
		// Following changes the title button at once, and reopening the photo shows the follow was
		// stored on the server.
		pd.mTitleRightButton.performClick();
		settle();
		assertEquals("已关注", pd.mTitleRightButton.getText().toString());
		pd = open(photoid, 2, 1, 1);
		assertEquals("已关注", pd.mTitleRightButton.getText().toString());
	}

	@Test
	public void blessesAndEmptyTextSendsNothing() throws Exception {
		postedByDemo();
		PhotoDetailActivity pd = fromWall();
		// Empty text closes the input without counting a blessing: the count label keeps its plain
		// form with no number.
		input(pd, pd.findViewById(R.id.detailBlessBtn), "");
		assertEquals(View.GONE, pd.findViewById(R.id.blessInputZone).getVisibility());
		assertEquals("祝福", text(pd, R.id.detailBlessCount));
		input(pd, pd.findViewById(R.id.detailBlessBtn), "生日快乐");
		assertEquals("1祝福", text(pd, R.id.detailBlessCount));
		assertEquals("生日快乐", text(pd, R.id.groupBlessContent));
		assertEquals(View.GONE, pd.findViewById(R.id.blessInputZone).getVisibility());
	}

	@Test
	public void aBlessingSentWhereMoreThanAPageShowsOnTheFirstPage() throws Exception {
		String photoid = postedByDemo();
		// 17 blessings are one more than the 16 the list shows per page; the new blessing must
		// appear at the top, with the count at 18.
		for (int i = 1; i <= 17; i++) {
			bless(lily, photoid, "b" + i);
		}
		PhotoDetailActivity pd = fromWall();
		input(pd, pd.findViewById(R.id.detailBlessBtn), "new");
		assertEquals("18祝福", text(pd, R.id.detailBlessCount));
		assertEquals("new", text(pd, R.id.groupBlessContent));
	}

	@Test
	public void repliesToABlessingAndToAReplyAndShowsTheReplies() throws Exception {
		bless(lily, postedByDemo(), "好可爱");
		PhotoDetailActivity pd = fromWall();
		// The reply button on the first blessing row opens the same input, and sending sets that
		// row's reply count to [1].
		input(pd, view(pd, R.id.groupBlessReplyBless, 0), "谢谢");
		assertEquals("[1]回复", text(pd, R.id.groupBlessReplyNum));
		tapBless(pd, 0);
		assertEquals("demo", text(pd, R.id.childBlessUserName));
		assertEquals("lily", text(pd, R.id.childBlessToUserName));
		assertEquals("谢谢", text(pd, R.id.childBlessContent));
		// The reply button on a child row answers that reply; the sent text then shows as the
		// first child.
		view(pd, R.id.childBlessReplyBless, 0).performClick();
		type(pd, R.id.blessInputEdit, "再见");
		// The send runs inside laidOutWhileHeld with the replies path, so the list is laid out
		// while that reply reload is still pending.
		laidOutWhileHeld(list(pd), "/photo/getBlessRepliesByBlessid", () -> click(pd, R.id.blessSendBtn));
		assertEquals("[2]回复", text(pd, R.id.groupBlessReplyNum));
		assertEquals("再见", text(view(pd, R.id.childBlessContent, 0), R.id.childBlessContent));
	}

	@Test
	public void aReplyToABlessingDeletedMeanwhileIsRefused() throws Exception {
		String photoid = postedByDemo();
		bless(lily, photoid, "好可爱");
		PhotoDetailActivity pd = fromWall();
		GetDeletePhotoBlessRequestData r = new GetDeletePhotoBlessRequestData();
		r.setUserid(lily);
		// The blessing is deleted on the backend after the detail loaded it, so its reply button
		// still shows.
		r.setBlessid(blessid(photoid, 0));
		call(r);
		input(pd, view(pd, R.id.groupBlessReplyBless, 0), "谢谢");
		assertEquals("祝福不存在", toast());
	}

	@Test
	public void deletesABlessingOrAReplyAsItsAuthorOrThePhotosOwner() throws Exception {
		String photoid = postedByDemo();
		// The list shows newest first: third (lily's), second (demo's), first (lily's), so row 0
		// is lily's own blessing and row 1 is demo's.
		bless(lily, photoid, "first");
		bless(demo, photoid, "second");
		bless(lily, photoid, "third");
		login("lily", "lily123");
		PhotoDetailActivity pd = open(photoid, 2, 1, 1);
		// not lily's, not her photo: nothing to confirm
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// Lily neither wrote row 1 nor owns the photo, so the long press must not open a new
		// dialog.
		longPress(pd, row(pd, R.id.groupBlessContent, 1));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		longPress(pd, row(pd, R.id.groupBlessContent, 0));
		confirm();
		assertEquals("2祝福", text(pd, R.id.detailBlessCount));
		assertEquals("second", text(pd, R.id.groupBlessContent));
		// After the deletion, index 1 is lily's blessing "first", and lily replies to it.
		reply(lily, blessid(photoid, 1), "reply");
		// the owner deletes lily's reply on the second bless in the list
		pd = fromWall();
		tapBless(pd, 1);
		assertEquals("reply", text(pd, R.id.childBlessContent));
		longPress(pd, row(pd, R.id.childBlessContent, 0));
		laidOutWhileHeld(list(pd), "/photo/getBlessRepliesByBlessid", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Group 1 has no replies left, and the blessing count stays 2 because deleting a reply
		// does not count as deleting a blessing.
		assertEquals(0, list(pd).getExpandableListAdapter().getChildrenCount(1));
		assertEquals("2祝福", text(pd, R.id.detailBlessCount));
	}

	@Test
	public void deletesMyPhotoAndItLeavesTheWall() throws Exception {
		post(demo, "2012-02-01", "older");
		post(demo, "2012-02-02", "newer");
		PhotoDetailActivity pd = fromWall();
		// Deleting needs the confirm dialog; after it, the detail finishes and starts the menu
		// again.
		click(pd, R.id.detailDelete);
		confirm();
		Intent next = nextStarted();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, pd.isFinishing());
		MenuActivity menu = launch(next);
		Activity my = menu.getLocalActivityManager().getCurrentActivity();
		// The wall's total loads asynchronously, so the test waits until it reads 1 before
		// checking the album.
		waitFor("the wall", () -> "1".equals(text(my.getWindow().getDecorView(), R.id.my_pic_total_up_text)));
		assertEquals("older", album(demo).get(0).getDesc());
		assertEquals(1, album(demo).size());
	}

	@Test
	public void editsMyPhotosRecord() throws Exception {
		post(demo, "2012-02-01", "old text");
		PhotoDetailActivity pd = fromWall();
		// On one's own photo the title button reads 编辑 and opens the record screen filled with the
		// photo's description.
		assertEquals("编辑", pd.mTitleRightButton.getText().toString());
		pd.mTitleRightButton.performClick();
		BabyGrowUpRecordActivity edit = launch(nextStarted());
		assertEquals("old text", text(edit.getWindow().getDecorView(), R.id.baby_grow_up_record));
		type(edit, R.id.baby_grow_up_record, "new text");
		click(edit, R.id.title_right_btn);
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("new text", album(demo).get(0).getDesc());
		// Saving the edit changes only the description; the shoot date stays as it was posted.
		assertEquals("2012-02-01", album(demo).get(0).getShootdate());
	}

	@Test
	public void editsMyPhotoOpenedFromTheSquare() throws Exception {
		String photoid = postedByDemo();
		login("demo", "demo123");
		// apiType 2 is the path for photos seen in the feeds; the photo is demo's own, so the edit
		// button must still work.
		PhotoDetailActivity pd = open(photoid, 2, 1, 1);
		pd.mTitleRightButton.performClick();
		BabyGrowUpRecordActivity edit = launch(nextStarted());
		type(edit, R.id.baby_grow_up_record, "new text");
		click(edit, R.id.title_right_btn);
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("new text", album(demo).get(0).getDesc());
	}

	@Test
	public void opensThePictureFullScreen() throws Exception {
		postedByDemo();
		PhotoDetailActivity pd = fromWall();
		Gallery gallery = (Gallery) pd.findViewById(R.id.detailPhotoBtn);
		// Tapping the gallery item starts the full-screen view with the photo's big-picture URL as
		// the photoUrl extra.
		gallery.performItemClick(gallery.getSelectedView(), 0, 0);
		Intent scan = nextStarted();
		assertEquals(album(demo).get(0).getBigphotourl(), scan.getStringExtra("photoUrl"));
		Activity full = launch(scan);
		// The picture is fetched asynchronously, so the test waits until the scaled image view
		// holds a drawable.
		waitFor("the picture", () -> ((android.widget.ImageView) full.findViewById(R.id.scaledImage)).getDrawable() != null);
	}

	@Test
	public void guideShowsOnMyFirstPhotoDetailOnly() throws Exception {
		// a later start of the app: the first-start flag is gone, the detail guide not seen yet
		BaseActivity.mApplication.mAppSetting.setFirstLogin(false);
		// A new AppSetting built from the application replaces the one in use, so the screens read
		// their settings the way they would after a restart.
		BaseActivity.mApplication.mAppSetting = new AppSetting(RuntimeEnvironment.getApplication());
		postedByDemo();
		PhotoDetailActivity pd = fromWall();
		assertEquals(View.VISIBLE, pd.findViewById(R.id.detailLoginGuideView).getVisibility());
		click(pd, R.id.detailLoginGuideView);
		assertEquals(View.GONE, pd.findViewById(R.id.detailLoginGuideView).getVisibility());
		// Once dismissed, the guide stays hidden on later detail screens.
		pd = open(album(demo).get(0).getPhotoid(), 3, 1, 1);
		assertEquals(View.GONE, pd.findViewById(R.id.detailLoginGuideView).getVisibility());
	}

	@Test
	public void opensMyHomeOrAnothersAndBack() throws Exception {
		String photoid = postedByDemo();
		bless(lily, photoid, "hi");
		reply(demo, blessid(photoid, 0), "thanks");
		PhotoDetailActivity pd = fromWall();
		// Tapping one's own avatar goes to the menu with SELECT_MENU 0 instead of OthersActivity.
		click(pd, R.id.detailUserPhoto);
		assertEquals(0, nextStarted().getIntExtra("SELECT_MENU", -1));
		tapBless(pd, 0);
		// The child row's addressee is lily, so the tap opens OthersActivity with lily's id and
		// name.
		view(pd, R.id.childBlessToUserName, 0).performClick();
		Intent others = nextStarted();
		assertEquals(OthersActivity.class.getName(), others.getComponent().getClassName());
		assertEquals(lily, others.getStringExtra("othersuserid"));
		assertEquals("lily", others.getStringExtra("othersusername"));
		view(pd, R.id.childBlessUserName, 0).performClick();
		assertEquals(0, nextStarted().getIntExtra("SELECT_MENU", -1));
		login("lily", "lily123");
		pd = open(photoid, 2, 1, 1);
		click(pd, R.id.detailUserPhoto);
		others = nextStarted();
		assertEquals(demo, others.getStringExtra("othersuserid"));
		// Finishing the other user's screen must leave the detail running underneath.
		launch(others).finish();
		idle();
		assertEquals(false, pd.isFinishing());
	}

	@Test
	public void postsAPhotoSavedOffline() throws Exception {
		Activity my = ((MenuActivity) launch(login("demo", "demo123"))).getLocalActivityManager().getCurrentActivity();
		// The wall has loaded once the baby's name shows; only then is the network turned off.
		waitFor("my baby", () -> "Doudou".equals(text(my.getWindow().getDecorView(), R.id.my_baby_name_text)));
		network(false);
		// what TakePhotosActivity hands over: a picture from the album and its date
		Setting.TMPBMP = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		Setting.PHOTOFROM = 2;
		// The record screen reads the picture and its source from Setting's static fields and the
		// date from the createdate extra.
		BabyGrowUpRecordActivity record = launch(new Intent(my, BabyGrowUpRecordActivity.class).putExtra("createdate", "2012年2月1日"));
		type(record, R.id.baby_grow_up_record, "saved offline");
		click(record, R.id.title_right_btn);
		// Saving while offline still returns to the menu; that intent is reused below to open the
		// wall with the network back on.
		Intent menu = nextStarted();
		network(true);
		PhotoDetailActivity pd = fromWall(menu);
		assertEquals("saved offline", text(pd, R.id.detailPhotoDescription));
		// A photo saved offline shows a post zone on its detail; the post button uploads it, and
		// the server album then holds it.
		assertEquals(View.VISIBLE, pd.findViewById(R.id.postZone).getVisibility());
		click(pd, R.id.postBtn);
		settle();
		assertEquals("发布成功", toast());
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("saved offline", album(demo).get(0).getDesc());
	}

	@Test
	public void eachPhotoShowsItsBlessingsFromTheFirstPageOn() throws Exception {
		post(demo, "2012-02-01", "few");
		post(demo, "2012-02-02", "many");
		for (int i = 1; i <= 17; i++) {
			bless(lily, album(demo).get(0).getPhotoid(), "b" + i);
		}
		bless(lily, album(demo).get(1).getPhotoid(), "only");
		PhotoDetailActivity pd = fromWall();
		// Only the first 16 of the 17 blessings are loaded.
		assertEquals(16, groups(pd));
		select(pd, 1);
		assertEquals("only", text(pd, R.id.groupBlessContent));
		// Going back to photo 0 reloads its blessings from the first page, newest first, so b17 is
		// shown at the top.
		select(pd, 0);
		assertEquals("b17", text(pd, R.id.groupBlessContent));
		// "more" under the list: the next page of blessings
		((View) pd.findViewById(R.id.refresh_footer).getParent()).performClick();
		settle();
		assertEquals("b1", text(pd, R.id.groupBlessContent));
	}

	@Test
	public void offlineShowsThePhotoAndItsBlessingsFromTheCache() throws Exception {
		// 21 photos put one on page 2; opening it once online caches that page and its blessing,
		// and the offline reopen must show both from the cache.
		for (int i = 1; i <= 21; i++) {
			post(demo, "2012-01-" + i, "p" + i);
		}
		String photoid = album(demo).get(20).getPhotoid();
		bless(demo, photoid, "cached");
		login("demo", "demo123");
		open(photoid, 3, 2, 1);
		network(false);
		PhotoDetailActivity pd = open(photoid, 3, 2, 1);
		assertEquals("p1", text(pd, R.id.detailPhotoDescription));
		assertEquals("cached", text(pd, R.id.groupBlessContent));
	}
}
