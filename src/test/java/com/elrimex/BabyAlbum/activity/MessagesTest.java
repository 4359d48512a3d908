/*
 * Exercises the messages tab end to end against a test server. Fixtures are seeded by sending
 * request objects directly, and then the UI is driven through the menu's hosted blessings and
 * reminders activities and the photo detail screen they open. Helpers force list layout so that
 * row views exist, and they simulate taps, long presses, pull-downs and clicks on the trailing
 * more footer. Server state is read back with the same request objects to confirm that each UI
 * action took effect. Several tests hold a server answer on a latch, turn the network off or make
 * the server fail, to check ordering and caching.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.common.Constant;
import com.elrimex.BabyAlbum.communication.data.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab (blessings inbox, reminders) and the photo opened from a message. */
public class MessagesTest extends AppTestBase {
	/**
	 * Server ids of demo and lily and the id of demo's uploaded photo;
	 * lilyBlessedRepliedLikedFollowed sets them and the helpers and tests read them after it.
	 */
	private String demo, lily, photo;

	/** demo uploads a photo; lily blesses it, replies to demo, likes it and follows demo. */
	private void lilyBlessedRepliedLikedFollowed() throws Exception {
		// Both ids are fetched first because every request below names its users by id.
		demo = userid("demo", "demo123");
		lily = userid("lily", "lily123");
		File jpeg = File.createTempFile("photo", ".jpg");
		// Writes a real 64 by 48 JPEG to disk, since the upload request takes a file.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		GetLssuePhotoRequestData upload = new GetLssuePhotoRequestData();
		upload.setUserid(demo);
		upload.setDesc("first steps");
		upload.setPhoto(jpeg);
		assertNotNull(call(upload));
		GetPhotoListRequestData list = new GetPhotoListRequestData();
		list.setUserid(demo);
		// Entry 0 of demo's photo list is taken as the photo just uploaded; later checks on its
		// description rely on that.
		photo = ((GetPhotoListResponseData) call(list)).getSearchresult().get(0).getPhotoid();
		bless(lily, "happy baby");
		GetReplyBlessRequestData reply = new GetReplyBlessRequestData();
		// Entry 0 of demo's inbox, lily's blessing just sent, is the one replied to.
		reply.setBlessid(inbox(demo).get(0).getBlessid());
		reply.setUserid(lily);
		reply.setReplyuid(demo);
		reply.setReplyblessdesc("so cute");
		Thread.sleep(1100); // the inbox is ordered by a date in seconds
		assertNotNull(call(reply));
		GetLikePhotoRequestData like = new GetLikePhotoRequestData();
		like.setUserid(lily);
		like.setPhotoid(photo);
		assertNotNull(call(like));
		// Operate 1 follows; the paging tests pass -1 to unfollow before following again.
		follow(lily, demo, 1);
	}

	/** Also tom, whom demo invited, joins, and ten views put demo's photo on the show. */
	private void fourReminders() throws Exception {
		// With this first seed, demo's reminders come from lily's like and follow, tom's
		// registration after the invite, and the photo reaching the show.
		lilyBlessedRepliedLikedFollowed();
		SendInvitationRequestData invite = new SendInvitationRequestData();
		invite.setUserid(demo);
		invite.setFriends("19001");
		assertNotNull(call(invite));
		RegisterRequestData tom = new RegisterRequestData();
		tom.setUsername("tom");
		tom.setPassword("tom123");
		assertNotNull(call(tom));
		GetViewPhotoRequestData view = new GetViewPhotoRequestData();
		view.setUserid(lily);
		view.setPhotoid(photo);
		// The reminder tests expect the resulting show reminder as row 0, the newest.
		for (int i = 0; i < 10; i++) {
			assertNotNull(call(view));
		}
	}

	private void bless(String user, String text) {
		GetBlessPhotoRequestData bless = new GetBlessPhotoRequestData();
		bless.setUserid(user);
		bless.setPhotoid(photo);
		bless.setBlessdesc(text);
		assertNotNull(call(bless));
	}

	private void follow(String user, String other, int operate) {
		AddOrCancelAttentionUserRequestData follow = new AddOrCancelAttentionUserRequestData();
		follow.setUserid(user);
		follow.setAttentUid(other);
		follow.setOperate(operate);
		assertNotNull(call(follow));
	}

	/**
	 * Asks about one id and counts it as followed only when the response's attention list equals
	 * that id; any other value, null included, gives false.
	 */
	private boolean follows(String user, String other) {
		IsAttentionUserRequestData is = new IsAttentionUserRequestData();
		is.setUserid(user);
		is.setAttentUids(other);
		return other.equals(((IsAttentionUserResponseData) call(is)).getAttentUids());
	}

	/**
	 * Tests index this list the same way the UI orders rows, so an index here and a row index name
	 * the same entry.
	 */
	private List<GetBlessListResponseData.BlessresultResponseData> inbox(String user) {
		GetBlessListRequestData inbox = new GetBlessListRequestData();
		inbox.setUserid(user);
		return ((GetBlessListResponseData) call(inbox)).getBlessresult();
	}

	/** From the start: log in and open the messages tab; reminders: then the title switcher. */
	private BaseActivity messages(String user, String password, boolean reminders) {
		// login returns the menu intent, so the tab host is launched as the logged-in user.
		MenuActivity menu = launch(login(user, password));
		click(menu, R.id.menu_item_3);
		if (reminders) {
			// The switcher is clicked on the hosted blessings activity, which gives way to the
			// reminders one in the same tab, so current(menu) is read again below.
			click(current(menu), R.id.title_right_switcher);
		}
		return (BaseActivity) current(menu);
	}

	private static Activity current(MenuActivity menu) {
		return menu.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Counts data entries only, because the adapter's count includes headers and footers: with one
	 * header, one footer and 20 blessings the adapter reports 22 and this returns 20.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view of an entry (header and footer left out), once the list has it. */
	private View row(ListView list, int index) {
		// Waits until the entry is loaded, since lists fill from asynchronous requests; the index
		// is zero-based among data entries.
		waitFor("row " + index, () -> rows(list) > index);
		// The list is measured and laid out here so that its rows exist as child views; the
		// 8000-pixel height lets the rows the tests index be attached. OR-ing EXACTLY with a size
		// builds the measure spec.
		list.measure(View.MeasureSpec.EXACTLY | 480, View.MeasureSpec.EXACTLY | 8000);
		list.layout(0, 0, 480, 8000);
		// Children are counted from the first visible position and include headers, so entry 2
		// with one header and first visible position 0 is child 3.
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	private Set<String> texts(ListView list, int id) {
		Set<String> texts = new HashSet<>();
		// rows is re-read on each turn and row waits for each entry; equal texts collapse into
		// one, which is why tests compare the set's size to prove the entries are distinct.
		for (int i = 0; i < rows(list); i++) {
			texts.add(text(row(list, i), id));
		}
		return texts;
	}

	private void tap(ListView list, int index) {
		// The position passed counts headers, as the adapter does; idle() then lets the work the
		// click posted run before the test checks anything.
		list.performItemClick(row(list, index), list.getHeaderViewsCount() + index, 0);
		idle();
	}

	private void longPress(ListView list, int index) {
		// The latest dialog before the press is kept so the check below proves that the long press
		// opened a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The listener is called directly rather than through a simulated touch; confirm then
		// presses the positive button of the dialog it opened.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, index), list.getHeaderViewsCount() + index, 0);
		assertNotSame("a new dialog", before, ShadowAlertDialog.getLatestAlertDialog());
		confirm();
	}

	private void confirm() {
		// Acts on whichever alert dialog was shown last, so it must follow the action that opened
		// the wanted dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A drag down from the top, as a finger makes it: the list scrolls, and stops when it is let go. */
	private void pullDown(ListView list) {
		// Waits for a first row so the drag has loaded content to act on.
		row(list, 0);
		// Down at y 10, then a move to y 200 ten milliseconds later, then up at the same point: a
		// 190-pixel downward drag starting near the top.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200, 0));
		idle();
	}

	private void more(ListView list) {
		// The adapter's last position is taken as the more footer; a fresh view is built for it
		// and clicked to load the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		idle();
	}

	/** Types and sends in the reply/bless box. */
	private void send(Activity activity, String text) {
		type(activity, R.id.blessInputEdit, text);
		click(activity, R.id.blessSendBtn);
	}

	private Intent assertStarts(Class<?> type) {
		// Takes the next intent the app started and fails when it names a different screen.
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// ---- job 1: the blessings inbox ----

	@Test
	public void inboxShowsNewestFirstMarkedNewAndATapMarksRead() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		ListView list = list(messages("demo", "demo123", false), R.id.bless_list);
		// Newest first: lily's reply is row 0, showing the reply and quoting the blessing, and the
		// blessing itself is row 1.
		assertEquals("so cute", text(row(list, 0), R.id.bless_reply));
		assertEquals("happy baby", text(row(list, 0), R.id.re_bless_content));
		assertEquals("happy baby", text(row(list, 1), R.id.bless_reply));
		// imageView2 marks a new entry; tapping the row must hide it and clear isnew on the
		// server.
		assertEquals(VISIBLE, row(list, 1).findViewById(R.id.imageView2).getVisibility());
		tap(list, 1);
		settle();
		assertEquals(GONE, row(list, 1).findViewById(R.id.imageView2).getVisibility());
		assertEquals(0, inbox(demo).get(1).getIsnew());
		// a pull-down on a list shorter than a page loads it once
		pullDown(list);
		settle();
		assertEquals(2, rows(list));
	}

	@Test
	public void inboxPagesWithMoreAndARefreshStartsAtPageOneAgain() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		for (int i = 0; i < 20; i++) {
			bless(lily, "bless " + i);
		}
		ListView list = list(messages("demo", "demo123", false), R.id.bless_list);
		// Twenty-one blessings and one reply make 22 entries; page one holds 20 and more adds the
		// last 2.
		waitFor("the first page", () -> rows(list) == 20);
		more(list);
		waitFor("the second page", () -> rows(list) == 22);
		// A set size of 22 proves that the second page repeated no entry of the first.
		assertEquals(22, texts(list, R.id.bless_reply).size());
		bless(lily, "latest");
		pullDown(list);
		// After the refresh, page one is fetched again with the newest entry, and more then loads
		// page two from the new total of 23 rather than from the old offset.
		waitFor("the first page again", () -> rows(list) == 20 && texts(list, R.id.bless_reply).contains("latest"));
		more(list);
		waitFor("the second page again", () -> rows(list) == 23);
		assertEquals(23, texts(list, R.id.bless_reply).size());
	}

	@Test
	public void inboxTapOnANewEntryWhileARefreshBringsFewer() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		ListView list = list(messages("demo", "demo123", false), R.id.bless_list);
		// Row 1 must be loaded before the held refresh starts, because it is tapped while the
		// refresh is pending.
		row(list, 1);
		// The refresh starts with its server answer held on the latch; meanwhile entry 0 is
		// deleted on the server and row 1 is tapped, so the tap acts on rows the refresh will
		// replace.
		CountDownLatch answer = answerHeld(() -> pullDown(list));
		GetDeleteBlessRequestData delete = new GetDeleteBlessRequestData();
		delete.setUserid(demo);
		delete.setBlessid(inbox(demo).get(0).getId());
		assertNotNull(call(delete));
		tap(list, 1);
		answer.countDown();
		settle();
		// Once released, the refresh brings the one remaining entry, and the list must shrink to
		// it despite the earlier tap.
		assertEquals(1, rows(list));
	}

	@Test
	public void inboxMoreOfflinePastTheCachedPageAddsNothing() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		for (int i = 0; i < 20; i++) {
			bless(lily, "bless " + i);
		}
		ListView list = list(messages("demo", "demo123", false), R.id.bless_list);
		waitFor("the first page", () -> rows(list) == 20);
		network(false);
		// With the network off, more past the 20 cached entries must leave the list as it was.
		more(list);
		settle();
		assertEquals(20, rows(list));
	}

	@Test
	public void inboxRefreshWhenTheServerFailsKeepsTheCachedBlessings() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		BaseActivity bless = messages("demo", "demo123", false);
		ListView list = list(bless, R.id.bless_list);
		row(list, 1);
		serverFails();
		pullDown(list);
		settle();
		// A failed refresh keeps the empty hint hidden and both cached entries in the list.
		assertEquals(GONE, bless.findViewById(R.id.bless_hint).getVisibility());
		assertEquals(2, rows(list));
	}

	@Test
	public void inboxOnADeviceWithWifiOnly() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		MenuActivity menu = launch(login("demo", "demo123"));
		settle();
		// Wifi-only mode is set after login and settling, so the inbox load itself runs in that
		// mode.
		wifiOnly();
		click(menu, R.id.menu_item_3);
		assertEquals("so cute", text(row(list(current(menu), R.id.bless_list), 0), R.id.bless_reply));
	}

	// ---- job 2: delete an inbox entry ----

	@Test
	public void longPressDeletesAnEntryAndTheLastLeavesTheHint() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		BaseActivity bless = messages("demo", "demo123", false);
		ListView list = list(bless, R.id.bless_list);
		// Deleting row 0, lily's reply, leaves her blessing; deleting that too empties the inbox
		// on the server and shows the hint.
		longPress(list, 0);
		waitFor("the reply gone", () -> rows(list) == 1 && "happy baby".equals(text(row(list, 0), R.id.bless_reply)));
		assertEquals(1, inbox(demo).size());
		longPress(list, 0);
		waitFor("the empty hint", () -> bless.findViewById(R.id.bless_hint).getVisibility() == VISIBLE);
		assertEquals(0, inbox(demo).size());
	}

	// ---- job 3: reply from the inbox ----

	@Test
	public void replyFromTheInboxRefusesAnEmptyReply() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		BaseActivity bless = messages("demo", "demo123", false);
		// bless_chat on the blessing row opens the reply box for that entry.
		row(list(bless, R.id.bless_list), 1).findViewById(R.id.bless_chat).performClick();
		send(bless, "");
		assertEquals(string(R.string.reply_empty), toast());
		// An empty reply shows a toast and sends nothing, so lily's inbox stays empty.
		assertTrue(inbox(lily).isEmpty());
		send(bless, "thank you");
		settle();
		assertEquals(string(R.string.reply_success), toast());
		// The reply reaches lily's inbox, quoting her original blessing.
		assertEquals("thank you", inbox(lily).get(0).getReplyblessdesc());
		assertEquals("happy baby", inbox(lily).get(0).getBlessdesc());
	}

	// ---- job 4: the blessed photo, the author's page, the empty inbox ----

	@Test
	public void inboxOpensThePhotoTheAuthorOrWhenEmptyTakePhotos() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		ListView list = list(messages("demo", "demo123", false), R.id.bless_list);
		// fromFlg 1 marks the detail screen as opened from the inbox; the reminders open it with
		// 2.
		row(list, 1).findViewById(R.id.re_image).performClick();
		Intent detail = assertStarts(BlessAndNoticePhotoDetailActivity.class);
		assertEquals(photo, detail.getStringExtra("photoid"));
		assertEquals(1, detail.getIntExtra("fromFlg", 0));
		row(list, 0).findViewById(R.id.avater).performClick();
		Intent others = assertStarts(OthersActivity.class);
		assertEquals(lily, others.getStringExtra("othersuserid"));

		// grandma has no blessings, so her inbox shows the hint, and clicking it leads to taking
		// photos.
		BaseActivity empty = messages("grandma", "grandma123", false);
		waitFor("the empty hint", () -> empty.findViewById(R.id.bless_hint).getVisibility() == VISIBLE);
		click(empty, R.id.bless_hint);
		assertStarts(TakePhotosActivity.class);
	}

	// ---- job 5: reminders ----

	@Test
	public void remindersOfTheFourKindsOpenTheUserOrThePhoto() throws Exception {
		fourReminders();
		BaseActivity notice = messages("demo", "demo123", true);
		// Rows are expected newest first: the show reminder, tom's invite reminder, lily's fan
		// reminder, then the like reminder, each checked by its own text field.
		ListView list = list(notice, R.id.list_notice);
		assertEquals("恭喜你的宝宝上宝宝秀啦！", text(row(list, 0), R.id.occur_msg));
		assertEquals("开始记录宝宝成长", text(row(list, 1), R.id.mother_msg));
		assertEquals("lily", text(row(list, 2), R.id.mother_name));
		assertEquals("成为你的粉丝", text(row(list, 2), R.id.mother_msg));
		// The fan row's sex icon is checked through the resource its background was created from.
		assertEquals(R.drawable.girl, shadowOf(row(list, 2).findViewById(R.id.baby_sex).getBackground()).getCreatedFromResId());
		assertEquals("喜欢你的宝宝", text(row(list, 3), R.id.nextmsg));

		row(list, 2).findViewById(R.id.avater).performClick();
		Intent others = assertStarts(OthersActivity.class);
		assertEquals(lily, others.getStringExtra("othersuserid"));
		row(list, 3).findViewById(R.id.occur_img).performClick();
		Intent detail = assertStarts(BlessAndNoticePhotoDetailActivity.class);
		assertEquals(photo, detail.getStringExtra("photoid"));
		assertEquals(2, detail.getIntExtra("fromFlg", 0));
		// The show reminder for demo's own photo switches the menu to the My tab instead of
		// starting a new screen.
		row(list, 0).findViewById(R.id.occur_img).performClick();
		assertTrue(current((MenuActivity) notice.getParent()) instanceof MyActivity);
		// for grandma, in demo's family, the photo on the show is demo's
		ListView family = list(messages("grandma", "grandma123", true), R.id.list_notice);
		row(family, 0).findViewById(R.id.occur_img).performClick();
		others = assertStarts(OthersActivity.class);
		assertEquals(demo, others.getStringExtra("othersuserid"));
		assertEquals("demo", others.getStringExtra("othersusername"));
	}

	@Test
	public void remindersMarkReadDeleteAndFollowOrUnfollow() throws Exception {
		fourReminders();
		ListView list = list(messages("demo", "demo123", true), R.id.list_notice);
		// img_new marks an unread reminder; tapping row 1 must clear it.
		assertEquals(VISIBLE, row(list, 1).findViewById(R.id.img_new).getVisibility());
		tap(list, 1);
		settle();
		assertEquals(GONE, row(list, 1).findViewById(R.id.img_new).getVisibility());
		// tom (invite row) is not followed: a tap follows him
		assertEquals(string(R.string.ok_atten), text(row(list, 1), R.id.add_gz));
		row(list, 1).findViewById(R.id.relative_addgz).performClick();
		settle();
		assertTrue(follows(demo, userid("tom", "tom123")));
		// lily (fan row) is followed since the seed: unfollowing asks first
		assertEquals(string(R.string.cancel_atten), text(row(list, 2), R.id.add_gz));
		row(list, 2).findViewById(R.id.relative_addgz).performClick();
		confirm();
		settle();
		assertFalse(follows(demo, lily));
		// the rows keep their new state when drawn again
		tap(list, 0);
		settle();
		assertEquals(string(R.string.cancel_atten), text(row(list, 1), R.id.add_gz));
		assertEquals(VISIBLE, row(list, 2).findViewById(R.id.img_atten).getVisibility());

		// Deleting the like reminder leaves three rows, with lily's fan row still at index 2.
		longPress(list, 3);
		waitFor("the like reminder gone", () -> rows(list) == 3);
		assertEquals("lily", text(row(list, 2), R.id.mother_name));
	}

	@Test
	public void remindersPageWithMoreAndARefreshStartsAtPageOneAgain() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		for (int i = 0; i < 20; i++) {
			// Each unfollow then follow adds a fan reminder, so together with the seed's like and
			// fan reminders there are 22, of which page one holds 20.
			follow(lily, demo, -1);
			follow(lily, demo, 1);
		}
		ListView list = list(messages("demo", "demo123", true), R.id.list_notice);
		waitFor("the first page", () -> rows(list) == 20);
		more(list);
		waitFor("the second page", () -> rows(list) == 22);
		// The oldest entry, the like reminder, closes page two at index 21.
		assertEquals("喜欢你的宝宝", text(row(list, 21), R.id.nextmsg));
		pullDown(list);
		waitFor("the first page again", () -> rows(list) == 20);
		more(list);
		waitFor("the second page again", () -> rows(list) == 22);
		// After a refresh and another more, index 20 is a fan reminder again, so paging restarted
		// from page one.
		assertEquals("成为你的粉丝", text(row(list, 20), R.id.mother_msg));
	}

	@Test
	public void remindersTappedWhileARefreshBringsFewer() throws Exception {
		fourReminders();
		ListView list = list(messages("demo", "demo123", true), R.id.list_notice);
		// Row 3 must be loaded before the refresh is held, since it is tapped during the hold.
		row(list, 3);
		CountDownLatch answer = answerHeld(() -> pullDown(list));
		GetInformationListRequestData reminders = new GetInformationListRequestData();
		reminders.setUserid(demo);
		List<GetInformationListResponseData.SearchresultResponseData> all = this.<GetInformationListResponseData>call(reminders).getSearchresult();
		// Entries 0 and 3 of the server's reminder list are deleted while the refresh is held, so
		// the refresh will bring two.
		for (int i : new int[] { 0, 3 }) {
			GetDeleteInformationRequestData delete = new GetDeleteInformationRequestData();
			delete.setUserid(demo);
			delete.setId(all.get(i).getId());
			assertNotNull(call(delete));
		}
		// the like reminder, new, is marked read; lily's fan reminder unfollows her
		tap(list, 3);
		row(list, 2).findViewById(R.id.relative_addgz).performClick();
		confirm();
		answer.countDown();
		settle();
		// The released refresh leaves two rows, and the unfollow made during the hold still stands
		// on the server.
		assertEquals(2, rows(list));
		assertFalse(follows(demo, lily));
	}

	@Test
	public void remindersMoreOfflinePastTheCachedPageAddsNothing() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		for (int i = 0; i < 20; i++) {
			follow(lily, demo, -1);
			follow(lily, demo, 1);
		}
		ListView list = list(messages("demo", "demo123", true), R.id.list_notice);
		waitFor("the first page", () -> rows(list) == 20);
		network(false);
		more(list);
		settle();
		assertEquals(20, rows(list));
	}

	@Test
	public void remindersRefreshWhenTheServerFailsKeepsTheCachedOnes() throws Exception {
		fourReminders();
		BaseActivity notice = messages("demo", "demo123", true);
		ListView list = list(notice, R.id.list_notice);
		row(list, 3);
		serverFails();
		pullDown(list);
		settle();
		assertEquals(GONE, notice.findViewById(R.id.remind_hint).getVisibility());
		assertEquals(4, rows(list));
	}

	@Test
	public void remindersOnADeviceWithWifiOnly() throws Exception {
		fourReminders();
		MenuActivity menu = launch(login("demo", "demo123"));
		settle();
		wifiOnly();
		click(menu, R.id.menu_item_3);
		click(current(menu), R.id.title_right_switcher);
		// Offline of the wifi check, lily's fan row keeps index 2 just as in the online order.
		assertEquals("lily", text(row(list(current(menu), R.id.list_notice), 2), R.id.mother_name));
	}

	// ---- job 6: the title switcher ----

	@Test
	public void titleSwitcherSwitchesBetweenBlessingsAndReminders() {
		BaseActivity bless = messages("demo", "demo123", false);
		MenuActivity menu = (MenuActivity) bless.getParent();
		// The selected switcher shows which side is open, and either way the menu's third item
		// stays selected.
		assertTrue(bless.findViewById(R.id.title_left_switcher).isSelected());
		click(bless, R.id.title_right_switcher);
		NoticeActivity notice = (NoticeActivity) current(menu);
		assertTrue(notice.findViewById(R.id.title_right_switcher).isSelected());
		click(notice, R.id.title_left_switcher);
		assertTrue(current(menu) instanceof BlessActivity);
		assertTrue(menu.findViewById(R.id.menu_item_3).isSelected());
	}

	// ---- job 7: the photo from a message ----

	private BlessAndNoticePhotoDetailActivity openPhotoFromInbox() {
		return openPhotoFromInbox(messages("demo", "demo123", false));
	}

	private BlessAndNoticePhotoDetailActivity openPhotoFromInbox(Activity bless) {
		ListView list = list(bless, R.id.bless_list);
		View blessing = row(list, 1);
		// Starts at row 1 and walks down to the first entry that carries the re_image thumbnail.
		for (int i = 2; blessing.findViewById(R.id.re_image) == null; i++) {
			blessing = row(list, i);
		}
		blessing.findViewById(R.id.re_image).performClick();
		// The started intent is launched by hand, then the test waits for the description loaded
		// from the server.
		BlessAndNoticePhotoDetailActivity detail = launch(nextStarted());
		waitFor("the photo's details", () -> "first steps".equals(text(detail, R.id.detailPhotoDescription)));
		return detail;
	}

	@Test
	public void photoFromAMessageShowsItsDetailsAndIsLikedAndBlessed() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		// Sixteen more blessings make 17 in all; the detail list's first page shows 16, and more
		// adds the oldest, lily's first, at index 16.
		for (int i = 0; i < 16; i++) {
			bless(lily, "bless " + i);
		}
		BlessAndNoticePhotoDetailActivity detail = openPhotoFromInbox();
		assertEquals("Doudou", text(detail, R.id.title_text));
		// The labels carry the expected counts: one view, one like and 17 blessings.
		assertEquals("浏览（1）", text(detail, R.id.detailPv));
		assertEquals("1已喜欢", text(detail, R.id.detailLikeCount));
		assertEquals("17祝福", text(detail, R.id.detailBlessCount));
		View picture = detail.getWindow().getDecorView().findViewById(R.id.detailPhotoBtn);
		waitFor("the picture", () -> picture.getBackground() instanceof BitmapDrawable);
		ListView blesses = list(detail, R.id.blessList);
		waitFor("the first page of blessings", () -> rows(blesses) == 16);
		more(blesses);
		assertEquals("happy baby", text(row(blesses, 16), R.id.groupBlessContent));
		// Liking raises the count from 1 to 2; the blessing sent next raises 17 to 18 and is shown
		// first.
		click(detail, R.id.detailLikeBtn);
		settle();
		assertEquals("2已喜欢", text(detail, R.id.detailLikeCount));

		click(detail, R.id.detailBlessBtn);
		send(detail, "my boy");
		settle();
		assertEquals("18祝福", text(detail, R.id.detailBlessCount));
		assertEquals("my boy", text(row(blesses, 0), R.id.groupBlessContent));
		// Deleting the owner's own blessing brings the count back to 17 and puts bless 15 first.
		longPress(blesses, 0);
		settle();
		assertEquals("17祝福", text(detail, R.id.detailBlessCount));
		assertEquals("bless 15", text(row(blesses, 0), R.id.groupBlessContent));
		// the photo's owner deletes another user's blessing too
		longPress(blesses, 0);
		settle();
		assertEquals("16祝福", text(detail, R.id.detailBlessCount));
		assertEquals("bless 14", text(row(blesses, 0), R.id.groupBlessContent));
	}

	@Test
	public void photoFromAMessageShowsRepliesTakesAReplyAndDeletesIt() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		BlessAndNoticePhotoDetailActivity detail = openPhotoFromInbox();
		ListView blesses = list(detail, R.id.blessList);
		// The first blessing shows lily's one reply; tapping it expands the replies as extra rows.
		assertEquals("[1]回复", text(row(blesses, 0), R.id.groupBlessReplyNum));
		blesses.performItemClick(row(blesses, 0), blesses.getHeaderViewsCount(), 0);
		waitFor("lily's reply", () -> rows(blesses) == 2);
		// a reply's names open their users' pages: lily's, and mine on the My tab
		row(blesses, 1).findViewById(R.id.childBlessUserName).performClick();
		assertEquals(lily, assertStarts(OthersActivity.class).getStringExtra("othersuserid"));
		row(blesses, 1).findViewById(R.id.childBlessToUserName).performClick();
		// SELECT_MENU 0 on the started menu intent means the My tab.
		assertEquals(0, assertStarts(MenuActivity.class).getIntExtra(Constant.SELECT_MENU, -1));
		row(blesses, 1).findViewById(R.id.childBlessReplyBless).performClick();
		laidOutWhileHeld(blesses, "/photo/getBlessRepliesByBlessid", () -> send(detail, "thanks lily"));
		// After the reply, the expanded blessing has three rows and its reply count reads 2.
		waitFor("demo's reply", () -> rows(blesses) == 3);
		assertEquals("[2]回复", text(row(blesses, 0), R.id.groupBlessReplyNum));
		assertEquals("thanks lily", inbox(lily).get(0).getReplyblessdesc());
		// Demo's reply may sit at index 1 or 2 among the replies, so its index is looked up before
		// the long press.
		laidOutWhileHeld(blesses, "/photo/getBlessRepliesByBlessid", () -> longPress(blesses, "thanks lily".equals(text(row(blesses, 1), R.id.childBlessContent)) ? 1 : 2));
		waitFor("demo's reply gone", () -> rows(blesses) == 2);
		assertEquals("so cute", text(row(blesses, 1), R.id.childBlessContent));
	}

	@Test
	public void photoFromAMessageOpensFullScreenEditAUsersPageAndIsDeleted() throws Exception {
		MenuActivity menu = launch(login("demo", "demo123"));
		Activity my = current(menu);
		waitFor("my page", () -> "Doudou".equals(text(my, R.id.my_baby_name_text)));
		lilyBlessedRepliedLikedFollowed(); // a photo uploaded elsewhere, not in my page's cache
		click(menu, R.id.menu_item_3);
		BlessAndNoticePhotoDetailActivity detail = openPhotoFromInbox(current(menu));
		View header = detail.getWindow().getDecorView();
		header.findViewById(R.id.detailPhotoBtn).performClick();
		Intent scan = assertStarts(ScanImageActivity.class);
		// The full-screen view gets a photo URL on the test server.
		assertTrue(scan.getStringExtra("photoUrl").startsWith(server.baseUrl()));
		click(detail, R.id.title_right_btn);
		Intent edit = assertStarts(BabyGrowUpRecordActivity.class);
		PhotoDetailParameterData edited = edit.getParcelableExtra("photodetailData");
		assertEquals(photo, edited.getPhotoid());
		GetPhotoListRequestData album = new GetPhotoListRequestData();
		album.setUserid(demo);
		// The edit screen receives the full shoot date as the album lists it.
		assertEquals(((GetPhotoListResponseData) call(album)).getSearchresult().get(0).getShootdatefull(), edited.getShootdate());
		row(list(detail, R.id.blessList), 0).findViewById(R.id.groupBlessUserPhoto).performClick();
		Intent others = assertStarts(OthersActivity.class);
		assertEquals(lily, others.getStringExtra("othersuserid"));
		header.findViewById(R.id.detailUserPhoto).performClick();
		assertEquals(0, assertStarts(MenuActivity.class).getIntExtra(Constant.SELECT_MENU, -1));

		// Deleting the photo returns to the blessings screen, finishes the detail screen and
		// removes its blessing from demo's inbox.
		header.findViewById(R.id.detailDelete).performClick();
		confirm();
		assertStarts(BlessActivity.class);
		assertTrue(detail.isFinishing());
		assertTrue(inbox(demo).isEmpty());
	}

	@Test
	public void photoOfAnotherUserCanFollowTheOwner() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		// Lily unfollows demo first, so the title button starts on the follow label.
		follow(lily, demo, -1);
		login("lily", "lily123");
		// no message leads lily to demo's photo: the screen is opened as the inbox opens it
		BlessAndNoticePhotoDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), BlessAndNoticePhotoDetailActivity.class)
				.putExtra("fromFlg", 1).putExtra("userid", demo).putExtra("photoid", photo));
		waitFor("the follow button", () -> "关注".equals(text(detail, R.id.title_right_btn)));
		// The delete button is hidden on a photo that lily does not own.
		assertEquals(GONE, detail.getWindow().getDecorView().findViewById(R.id.detailDelete).getVisibility());
		click(detail, R.id.title_right_btn);
		settle();
		assertEquals("已关注", text(detail, R.id.title_right_btn));
		assertTrue(follows(lily, demo));
	}

	@Test
	public void photoFromAMessageOfflineNeverCachedOpensEmpty() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		login("lily", "lily123");
		// With no network and no cached copy of this photo, the screen still opens with the
		// blessing layout and an empty description.
		network(false);
		BlessAndNoticePhotoDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), BlessAndNoticePhotoDetailActivity.class)
				.putExtra("fromFlg", 1).putExtra("userid", demo).putExtra("photoid", photo));
		settle();
		assertEquals(VISIBLE, detail.getWindow().getDecorView().findViewById(R.id.blessLayout).getVisibility());
		assertEquals("", text(detail, R.id.detailPhotoDescription));
	}

	@Test
	public void photoFromAMessageOnADeviceWithWifiOnly() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		login("demo", "demo123");
		wifiOnly();
		BlessAndNoticePhotoDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), BlessAndNoticePhotoDetailActivity.class)
				.putExtra("fromFlg", 1).putExtra("userid", demo).putExtra("photoid", photo));
		waitFor("the photo's details", () -> "first steps".equals(text(detail, R.id.detailPhotoDescription)));
		ListView blesses = list(detail, R.id.blessList);
		// Expanding the blessing loads lily's reply in wifi-only mode too.
		blesses.performItemClick(row(blesses, 0), blesses.getHeaderViewsCount(), 0);
		waitFor("lily's reply", () -> rows(blesses) == 2);
	}

	@Test
	public void photoFromAMessageOfflineShowsTheCachedCopy() throws Exception {
		lilyBlessedRepliedLikedFollowed();
		BlessAndNoticePhotoDetailActivity online = openPhotoFromInbox();
		waitFor("the blessing", () -> rows(list(online, R.id.blessList)) == 1);
		online.finish();
		network(false);
		// Relaunching the same intent offline must show the details, author and blessing cached by
		// the online visit.
		BlessAndNoticePhotoDetailActivity offline = launch(online.getIntent());
		waitFor("the cached details", () -> "first steps".equals(text(offline, R.id.detailPhotoDescription)));
		assertEquals("demo", text(offline, R.id.detailUserName));
		assertEquals("happy baby", text(row(list(offline, R.id.blessList), 0), R.id.groupBlessContent));
	}
}
