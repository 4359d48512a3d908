/*
 * Robolectric tests of the followed and square photo feeds, the friends and fans lists, another
 * user's home and the photo detail screen with its blessings. Each test first seeds the server
 * with direct requests (upload, bless, follow), then reaches a screen by logging in and tapping
 * through the menu or the friends list. It taps views, calls settle() so the pending answers land,
 * and asserts counts and texts read from the views. The private helpers at the bottom locate feed
 * columns, list footers and expandable-list rows, and press dialog buttons. The field lilyId is
 * written by lilyWithPhotos, or set directly at a test's start, before anything reads it.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.data.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeFriendsTest extends AppTestBase {

	/**
	 * Lily's user id, which must be set before photos(lilyId), bless or detail run in a test.
	 */
	private String lilyId;

	@Test
	public void followedFeedPagesThroughThePhotosOfFollowedUsers() throws Exception {
		lilyWithPhotos(25);
		AttentionActivity home = home("demo", "demo123");
		// The first feed page holds 20 of the 25 photos, summed over the three image columns; the
		// hint stays hidden because the feed is not empty.
		assertEquals(20, cells(home));
		assertEquals(View.GONE, home.findViewById(R.id.attention_hint).getVisibility());
		// The footer tap asks for page 2, which adds the remaining 5 for 25 cells.
		footer(home, R.id.myPhotosquareList).performClick();
		settle();
		assertEquals(25, cells(home));
		// the last page turns the footer off
		assertEquals(View.GONE, home.findViewById(R.id.refresh_footer).getVisibility());
	}

	@Test
	public void feedsOfflineShowTheCachedPages() throws Exception {
		lilyWithPhotos(25);
		AttentionActivity home = home("demo", "demo123");
		footer(home, R.id.myPhotosquareList).performClick();
		settle();
		// From here the feeds can only show what was cached: the square was never loaded so it
		// stays empty, while the followed feed replays page 1 on the switch and page 2 on the
		// footer tap.
		network(false);
		// nothing of the square was cached
		click(home, R.id.title_right_switcher);
		settle();
		assertEquals(0, cells(home));
		click(home, R.id.title_left_switcher);
		settle();
		assertEquals(20, cells(home));
		footer(home, R.id.myPhotosquareList).performClick();
		settle();
		assertEquals(25, cells(home));
		assertEquals(View.GONE, home.findViewById(R.id.refresh_footer).getVisibility());
	}

	@Test
	public void squareReloadWhenTheServerFailsKeepsItsCachedPage() throws Exception {
		lilyWithPhotos(2);
		AttentionActivity home = home("demo", "demo123");
		click(home, R.id.title_right_switcher);
		settle();
		// The square loaded once with the network up and cached 2 photos; the reload under a
		// failing server and then the offline reload must both leave those 2 cells in place.
		serverFails();
		click(home, R.id.title_left_switcher);
		settle();
		click(home, R.id.title_right_switcher);
		settle();
		network(false);
		click(home, R.id.title_left_switcher);
		settle();
		click(home, R.id.title_right_switcher);
		settle();
		assertEquals(2, cells(home));
	}

	@Test
	public void followedFeedOfNobodyShowsTheHintWhichOpensTheSquare() throws Exception {
		lilyWithPhotos(2);
		// This account follows nobody, so the followed feed is empty and the hint shows; tapping
		// it switches to the square, selects the right switcher and hides the hint.
		AttentionActivity home = home("grandma", "grandma123");
		assertEquals(0, cells(home));
		View hint = home.findViewById(R.id.attention_hint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.performClick();
		settle();
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(2, cells(home));
		assertTrue(home.findViewById(R.id.title_right_switcher).isSelected());
	}

	@Test
	public void titleSwitcherSwitchesBetweenFollowedAndSquareFeeds() throws Exception {
		lilyWithPhotos(2);
		AttentionActivity home = home("demo", "demo123");
		// Demo's own photo raises the square to 3 photos while the followed feed keeps lily's 2.
		upload(BaseActivity.mUserId, 1);
		assertEquals(string(R.string.attention), text(home.findViewById(R.id.title), R.id.title_left_switcher));
		assertEquals(string(R.string.square), text(home.findViewById(R.id.title), R.id.title_right_switcher));
		assertEquals(2, cells(home));
		click(home, R.id.title_right_switcher);
		settle();
		// the square holds every public photo, demo's own too
		assertEquals(3, cells(home));
		assertTrue(home.findViewById(R.id.title_right_switcher).isSelected());
		click(home, R.id.title_left_switcher);
		settle();
		assertEquals(2, cells(home));
		assertTrue(home.findViewById(R.id.title_left_switcher).isSelected());
	}

	@Test
	public void feedSwitchedBackBeforeTheSquareAnswersShowsTheFollowedFeed() throws Exception {
		lilyWithPhotos(2);
		AttentionActivity home = home("demo", "demo123");
		upload(BaseActivity.mUserId, 1);
		// Both taps run before settle(), so the square's answer arrives after the switch back; the
		// feed must still show the followed feed's 2 photos, not the square's 3.
		home.findViewById(R.id.title_right_switcher).performClick();
		home.findViewById(R.id.title_left_switcher).performClick();
		settle();
		assertEquals(2, cells(home));
	}

	@Test
	public void feedsOnADeviceWithWifiOnly() throws Exception {
		lilyWithPhotos(1);
		MenuActivity menu = launch(login("demo", "demo123"));
		settle();
		// Wifi-only is set after login but before the feed tab opens, so the feed's first load
		// happens under it.
		wifiOnly();
		click(menu, R.id.menu_item_2);
		settle();
		assertEquals(1, cells(menu.getLocalActivityManager().getCurrentActivity()));
	}

	@Test
	public void feedPhotoOpensItsDetail() throws Exception {
		lilyWithPhotos(1);
		AttentionActivity home = home("demo", "demo123");
		((ViewGroup) home.findViewById(R.id.imageLayout01)).getChildAt(0).findViewById(R.id.itemImageButton).performClick();
		Intent detail = opened(PhotoDetailActivity.class);
		PhotoDetailParameterData data = detail.getParcelableExtra("photodetailData");
		assertEquals(photos(lilyId).get(0).getPhotoid(), data.getPhotoid());
		assertEquals(1, data.getApiType());
		assertEquals(1, data.getPageoffset());
		assertEquals(1, data.getUploadflg());
	}

	@Test
	public void othersHomeShowsTheBabyThePhotoWallAndTheFollowState() throws Exception {
		lilyWithPhotos(25);
		OthersActivity others = lilysHome();
		View root = others.getWindow().getDecorView();
		assertEquals("lily", text(root, R.id.title_text));
		assertEquals(string(R.string.attentioned), text(root, R.id.title_right_btn));
		assertFalse(root.findViewById(R.id.title_right_btn).isClickable());
		// The total reads 25, though only page 1 of the wall is loaded.
		assertEquals("25", text(root, R.id.my_pic_total_up_text));
		ListView wall = (ListView) others.findViewById(R.id.others_baby_pic_listview);
		// The adapter holds two rows besides the photo rows; with 4 photos a row, page 1's 20
		// photos fill 5 rows and after page 2 the 25 photos fill ceil(25/4) = 7 rows.
		assertEquals(5, wall.getAdapter().getCount() - 2);
		footer(others, R.id.others_baby_pic_listview).performClick();
		settle();
		assertEquals(7, wall.getAdapter().getCount() - 2);
		assertEquals(View.GONE, others.findViewById(R.id.refresh_footer).getVisibility());
	}

	@Test
	public void followTappedBeforeTheFollowCheckAnswers() throws Exception {
		FriendsActivity friends = friends("lily", "lily123");
		click(friends, R.id.title_right_switcher);
		settle();
		ListView list = (ListView) friends.findViewById(R.id.friends_listview);
		// Row 0 of lily's fans tab is demo; no settle() follows the home's launch, so the follow
		// tap lands before the follow check has answered.
		list.performItemClick(list.getChildAt(0), 0, 0);
		OthersActivity others = launch(nextStarted());
		click(others, R.id.title_right_btn);
		settle();
		assertEquals(string(R.string.attentioned), text(others.getWindow().getDecorView(), R.id.title_right_btn));
	}

	@Test
	public void followFromOthersHomeChangesTheButtonAndTheFansList() throws Exception {
		FriendsActivity friends = friends("lily", "lily123");
		click(friends, R.id.title_right_switcher);
		settle();
		ListView list = (ListView) friends.findViewById(R.id.friends_listview);
		assertEquals(string(R.string.attention), text(list.getChildAt(0), R.id.friends_item_atten_text));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = nextStarted();
		OthersActivity others = launch(intent);
		settle();
		View root = others.getWindow().getDecorView();
		assertEquals("demo", text(root, R.id.title_text));
		// Demo does not follow lily back, so the button offers to follow.
		assertEquals(string(R.string.attention), text(root, R.id.title_right_btn));
		click(others, R.id.title_right_btn);
		settle();
		assertEquals(string(R.string.attentioned), text(root, R.id.title_right_btn));
		assertEquals("关注成功", toast());
		click(others, R.id.title_left_btn);
		assertTrue(others.isFinishing());
		// Hands the finished home's result code to FriendsActivity as the answer to the intent
		// that started it; after that the fans row shows the unfollow label.
		shadowOf(friends).receiveResult(intent, shadowOf(others).getResultCode(), null);
		settle();
		assertEquals(string(R.string.atten_cancel), text(list.getChildAt(0), R.id.friends_item_atten_text));
		// demo has a "new fan" reminder
		GetInformationListRequestData notices = new GetInformationListRequestData();
		notices.setUserid(userid("demo", "demo123"));
		GetInformationListResponseData.SearchresultResponseData notice = this.<GetInformationListResponseData>call(notices).getSearchresult().get(0);
		// The notice's userid is the logged-in user, lily, who followed demo.
		assertEquals(2, notice.getType());
		assertEquals(BaseActivity.mUserId, notice.getUserid());
	}

	@Test
	public void othersPhotosSwipeAcrossPagesLikeAndOpen() throws Exception {
		lilyWithPhotos(25);
		// Photos are listed newest first, so with 25 photos index 20 is "photo 4" (24 - 20); the
		// wall index 18 opened below is "photo 6".
		bless(lilyId, photos(lilyId).get(20).getPhotoid(), "on photo 4");
		OthersPhotoDetailActivity detail = detail(18);
		View root = detail.getWindow().getDecorView();
		Gallery gallery = (Gallery) root.findViewById(R.id.detailPhotoBtn);
		assertEquals(20, gallery.getCount());
		assertEquals("photo 6", text(root, R.id.detailPhotoDescription));
		// Odd photos get Hangzhou as shoot place (see upload), so even "photo 6" hides the address
		// and odd "photo 5" shows it.
		assertEquals(View.GONE, root.findViewById(R.id.detailAddressLayout).getVisibility());
		// the last photo of page 1 brings page 2
		gallery.setSelection(19);
		settle();
		// Gallery position 19 is the last of page 1's 20, and the next 5 photos are appended
		// without moving the selection.
		assertEquals(25, gallery.getCount());
		assertEquals(19, gallery.getSelectedItemPosition());
		assertEquals("photo 5", text(root, R.id.detailPhotoDescription));
		assertEquals(View.VISIBLE, root.findViewById(R.id.detailAddressLayout).getVisibility());
		assertEquals("Hangzhou", text(root, R.id.detailAddressText));
		ExpandableListView blesses = (ExpandableListView) root.findViewById(R.id.blessList);
		assertEquals(0, groups(blesses));
		click(detail, R.id.detailLikeBtn);
		settle();
		// Only this photo is liked; photo 4, shown next, shows a like label without a count.
		assertEquals("1已喜欢", text(root, R.id.detailLikeCount));
		gallery.setSelection(20);
		settle();
		assertEquals("photo 4", text(root, R.id.detailPhotoDescription));
		assertEquals(1, groups(blesses));
		assertEquals("喜欢", text(root, R.id.detailLikeCount));
		// The item click opens the full image with the big photo URL, and the user picture opens
		// lily's home with her id.
		gallery.performItemClick(gallery.getSelectedView(), 20, 20);
		assertEquals(photos(lilyId).get(20).getBigphotourl(), opened(ScanImageActivity.class).getStringExtra("photoUrl"));
		root.findViewById(R.id.detailUserPhoto).performClick();
		assertEquals(lilyId, opened(OthersActivity.class).getStringExtra("othersuserid"));
	}

	@Test
	public void othersPhotoDeletedMeanwhileShowsNoBlessings() throws Exception {
		lilyWithPhotos(2);
		// With 2 photos, index 1 is the older "photo 0"; it gets a blessing and is deleted after
		// the detail screen already holds it.
		String gone = photos(lilyId).get(1).getPhotoid();
		bless(lilyId, gone, "hi");
		OthersPhotoDetailActivity detail = detail(0);
		GetDeletePhotoRequestData delete = new GetDeletePhotoRequestData();
		delete.setUserid(lilyId);
		delete.setPhotoid(gone);
		call(delete);
		((Gallery) detail.findViewById(R.id.detailPhotoBtn)).setSelection(1);
		settle();
		assertEquals("照片不存在", toast());
		assertEquals(0, groups((ExpandableListView) detail.findViewById(R.id.blessList)));
	}

	@Test
	public void othersPhotoThatMovedToTheNextPageOpensItsPage() throws Exception {
		lilyWithPhotos(21);
		login("demo", "demo123");
		// the last photo of page 1 when lily's home was shown; one she posted since moved it to page 2
		PhotoDetailParameterData photo = new PhotoDetailParameterData();
		photo.setPhotoid(photos(lilyId).get(20).getPhotoid());
		photo.setUserid(lilyId);
		photo.setPageoffset(1);
		// Launches the detail screen directly with page offset 1, without going through lily's
		// home and wall.
		OthersPhotoDetailActivity detail = launch(new Intent().setClassName("com.elrimex.BabyAlbum", OthersPhotoDetailActivity.class.getName()).putExtra("photodetailData", photo));
		settle();
		assertEquals("photo 20", text(detail.getWindow().getDecorView(), R.id.detailPhotoDescription));
	}

	@Test
	public void othersPhotoOpensOnADeviceWithWifiOnly() throws Exception {
		lilyWithPhotos(1);
		bless(lilyId, photos(lilyId).get(0).getPhotoid(), "hi");
		login("demo", "demo123");
		// Wifi-only is set before the detail screen starts, so its photo and blessing loads all
		// happen under it.
		wifiOnly();
		PhotoDetailParameterData photo = new PhotoDetailParameterData();
		photo.setPhotoid(photos(lilyId).get(0).getPhotoid());
		photo.setUserid(lilyId);
		photo.setPageoffset(1);
		OthersPhotoDetailActivity detail = launch(new Intent().setClassName("com.elrimex.BabyAlbum", OthersPhotoDetailActivity.class.getName()).putExtra("photodetailData", photo));
		settle();
		assertEquals("photo 0", text(detail.getWindow().getDecorView(), R.id.detailPhotoDescription));
		assertEquals("hi", text(group((ExpandableListView) detail.findViewById(R.id.blessList), 0), R.id.groupBlessContent));
	}

	@Test
	public void othersPhotoBlessReplyShowRepliesAndDeleteMine() throws Exception {
		lilyWithPhotos(1);
		String photoid = photos(lilyId).get(0).getPhotoid();
		// Lily blesses and replies to her own blessing before demo opens the photo, so demo sees
		// one blessing with one reply.
		String lilysBless = bless(lilyId, photoid, "from lily");
		GetReplyBlessRequestData reply = new GetReplyBlessRequestData();
		reply.setUserid(lilyId);
		reply.setBlessid(lilysBless);
		reply.setReplyblessdesc("lily again");
		call(reply);
		OthersPhotoDetailActivity detail = detail(0);
		View root = detail.getWindow().getDecorView();
		ExpandableListView list = (ExpandableListView) root.findViewById(R.id.blessList);
		// show the replies of lily's blessing
		showReplies(list, 0);
		assertEquals(1, replies(list));
		// Flat position 2 is the first reply row of the opened group in this list.
		assertEquals("lily again", text(row(list, 2), R.id.childBlessContent));
		// reply to it
		group(list, 0).findViewById(R.id.groupBlessReplyBless).performClick();
		type(detail, R.id.blessInputEdit, "thanks");
		// Sending the reply must leave 2 replies under the group.
		laidOutWhileHeld(list, "/photo/getBlessRepliesByBlessid", () -> click(detail, R.id.blessSendBtn));
		assertEquals(2, replies(list));
		// a reply's names open their users' pages: mine the My tab, lily's her home
		row(list, 2).findViewById(R.id.childBlessUserName).performClick();
		assertEquals(0, opened(MenuActivity.class).getIntExtra("SELECT_MENU", -1));
		row(list, 2).findViewById(R.id.childBlessToUserName).performClick();
		assertEquals(lilyId, opened(OthersActivity.class).getStringExtra("othersuserid"));
		// bless the photo
		click(detail, R.id.detailBlessBtn);
		assertEquals(View.VISIBLE, root.findViewById(R.id.blessInputZone).getVisibility());
		type(detail, R.id.blessInputEdit, "happy");
		laidOutWhileHeld(list, "/photo/getBlessListByPhoto", () -> click(detail, R.id.blessSendBtn));
		assertEquals(View.GONE, root.findViewById(R.id.blessInputZone).getVisibility());
		assertEquals("2祝福", text(root, R.id.detailBlessCount));
		assertEquals("happy", text(group(list, 0), R.id.groupBlessContent));
		// lily's blessing is not mine: no delete
		longPress(list, group(list, 1), 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// delete my blessing
		longPress(list, group(list, 0), 1);
		confirm();
		settle();
		assertEquals("1祝福", text(root, R.id.detailBlessCount));
		assertEquals("from lily", text(group(list, 0), R.id.groupBlessContent));
		// delete my reply
		showReplies(list, 0);
		assertEquals("thanks", text(row(list, 2), R.id.childBlessContent));
		longPress(list, row(list, 2), 2);
		laidOutWhileHeld(list, "/photo/getBlessRepliesByBlessid", this::confirm);
		assertEquals(1, replies(list));
		assertEquals("lily again", text(row(list, 2), R.id.childBlessContent));
	}

	@Test
	public void blessingsStartFromTheirFirstPageForEachPhotoAndAfterBlessing() throws Exception {
		lilyWithPhotos(2);
		String many = photos(lilyId).get(0).getPhotoid();
		// 17 blessings on the newer photo, the gallery's position 0, and a single one on the older
		// photo at position 1, which detail(1) opens.
		for (int i = 0; i < 17; i++) {
			bless(lilyId, many, "bless " + i);
		}
		bless(lilyId, photos(lilyId).get(1).getPhotoid(), "only one");
		OthersPhotoDetailActivity detail = detail(1);
		View root = detail.getWindow().getDecorView();
		ExpandableListView list = (ExpandableListView) root.findViewById(R.id.blessList);
		Gallery gallery = (Gallery) root.findViewById(R.id.detailPhotoBtn);
		assertEquals(1, groups(list));
		gallery.setSelection(0);
		settle();
		// The first page of blessings holds 16 of the 17.
		assertEquals(16, groups(list));
		click(detail, R.id.detailBlessBtn);
		type(detail, R.id.blessInputEdit, "happy");
		click(detail, R.id.blessSendBtn);
		settle();
		// Blessing makes 18, and the list reloads from its first page with the new blessing on
		// top.
		assertEquals("18祝福", text(root, R.id.detailBlessCount));
		assertEquals("happy", text(group(list, 0), R.id.groupBlessContent));
		gallery.setSelection(1);
		settle();
		// Switching back loads this photo's own list from page 1, with no rows left from the other
		// photo.
		assertEquals(1, groups(list));
		assertEquals("only one", text(group(list, 0), R.id.groupBlessContent));
	}

	@Test
	public void friendsListsFollowedUsersAndFansWithFollowAndUnfollow() throws Exception {
		lilyId = userid("lily", "lily123");
		FriendsActivity friends = friends("demo", "demo123");
		ListView list = (ListView) friends.findViewById(R.id.friends_listview);
		View lily = list.getChildAt(0);
		assertEquals("lily", text(lily, R.id.friends_item_username));
		assertEquals("Mimi", text(lily, R.id.friends_item_baby_name));
		list.performItemClick(lily, 0, 0);
		Intent home = opened(OthersActivity.class);
		assertEquals("lily", home.getStringExtra("othersusername"));
		// unfollow asks first
		lily.findViewById(R.id.friends_item_atten_layout).performClick();
		confirm();
		settle();
		assertEquals(0, list.getAdapter().getCount() - 2);
		assertFalse(following(BaseActivity.mUserId, lilyId));
		// lily becomes a fan: demo follows her back at once, unfollowing asks again
		follow(lilyId, BaseActivity.mUserId);
		click(friends, R.id.title_right_switcher);
		settle();
		View fan = list.getChildAt(0);
		assertEquals("lily", text(fan, R.id.friends_item_username));
		assertEquals(string(R.string.attention), text(fan, R.id.friends_item_atten_text));
		// Following a fan happens with no dialog, while the unfollow below asks first again.
		fan.findViewById(R.id.friends_item_atten_layout).performClick();
		settle();
		assertEquals(string(R.string.atten_cancel), text(list.getChildAt(0), R.id.friends_item_atten_text));
		assertTrue(following(BaseActivity.mUserId, lilyId));
		list.getChildAt(0).findViewById(R.id.friends_item_atten_layout).performClick();
		confirm();
		settle();
		assertEquals(string(R.string.attention), text(list.getChildAt(0), R.id.friends_item_atten_text));
		assertFalse(following(BaseActivity.mUserId, lilyId));
	}

	@Test
	public void tabSwitchedBackBeforeTheFansListAnswers() throws Exception {
		String demo = userid("demo", "demo123");
		FriendsActivity friends = friends("lily", "lily123");
		// Lily follows demo, so demo is in lily's followed list, the left tab.
		follow(BaseActivity.mUserId, demo);
		// The fans tab's answer stays held until answer.countDown(), which runs after the switch
		// back; the followed list with demo must win.
		CountDownLatch answer = answerHeld(() -> friends.findViewById(R.id.title_right_switcher).performClick());
		friends.findViewById(R.id.title_left_switcher).performClick();
		answer.countDown();
		settle();
		ListView list = (ListView) friends.findViewById(R.id.friends_listview);
		assertEquals(1, list.getAdapter().getCount() - 2);
		assertEquals("demo", text(list.getChildAt(0), R.id.friends_item_username));
	}

	@Test
	public void followAnsweredAfterATabSwitch() throws Exception {
		lilyId = userid("lily", "lily123");
		FriendsActivity friends = friends("demo", "demo123");
		// Lily follows demo, so she is both followed and a fan when the tabs switch.
		follow(lilyId, BaseActivity.mUserId);
		ListView list = (ListView) friends.findViewById(R.id.friends_listview);
		// The unfollow is confirmed while its answer is held, then the tab switches to fans before
		// release; the server must still record it and the fans row must offer to follow again.
		CountDownLatch answer = answerHeld(() -> {
			list.getChildAt(0).findViewById(R.id.friends_item_atten_layout).performClick();
			confirm();
		});
		click(friends, R.id.title_right_switcher);
		answer.countDown();
		settle();
		assertFalse(following(BaseActivity.mUserId, lilyId));
		assertEquals(string(R.string.attention), text(list.getChildAt(0), R.id.friends_item_atten_text));
		// The follow-back is held across a switch to the followed tab; after release that tab
		// lists lily in row 0.
		answer = answerHeld(() -> list.getChildAt(0).findViewById(R.id.friends_item_atten_layout).performClick());
		click(friends, R.id.title_left_switcher);
		answer.countDown();
		settle();
		assertEquals("lily", text(list.getChildAt(0), R.id.friends_item_username));
	}

	@Test
	public void fanFollowedAfterTheFollowCheckFailed() throws Exception {
		FriendsActivity friends = friends("lily", "lily123");
		click(friends, R.id.title_right_switcher);
		settle();
		ListView list = (ListView) friends.findViewById(R.id.friends_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent others = nextStarted();
		// The server fails from the point where the returned home's result makes the list check
		// follows; the fans row must still work afterwards.
		Consumer<String> check = serverFails();
		shadowOf(friends).receiveResult(others, Activity.RESULT_OK, null);
		settle();
		// Puts back the value serverFails returned, so the follow request below reaches the
		// server.
		server.onRequest = check;
		list.getChildAt(0).findViewById(R.id.friends_item_atten_layout).performClick();
		settle();
		assertEquals(string(R.string.atten_cancel), text(list.getChildAt(0), R.id.friends_item_atten_text));
	}

	@Test
	public void inviteRowsOpenContactsWhenThePhoneIsBoundElseTheBinding() throws Exception {
		FriendsActivity friends = friends("demo", "demo123");
		// Demo's phone is bound, so the contacts row opens the contacts screen; the next row opens
		// the partner-site invite.
		click(friends, R.id.friends_invite_from_contact_layout);
		opened(InviteFromContactActivity.class);
		click(friends, R.id.friends_invite_from_qq_layout);
		opened(InviteFrom19Activity.class);
		// After the unbind, the same row opens the binding screen with status 0 and an empty
		// number.
		DeleteBindMobileRequestData unbind = new DeleteBindMobileRequestData();
		unbind.setUserid(BaseActivity.mUserId);
		call(unbind);
		click(friends, R.id.friends_invite_from_contact_layout);
		Intent binding = opened(BindingIndexActivity.class);
		assertEquals(0, binding.getIntExtra("status", -1));
		assertEquals("", binding.getStringExtra("phonenumber"));
	}

	/**
	 * Takes the next started intent and fails unless it targets the given activity class.
	 */
	private Intent opened(Class<?> type) {
		Intent intent = nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Lily uploads n photos "photo 0" .. "photo n-1"; her album lists the newest first. */
	private void lilyWithPhotos(int n) throws Exception {
		lilyId = userid("lily", "lily123");
		upload(lilyId, n);
	}

	/**
	 * Writes one blank 80 x 60 JPEG to a temp file and uploads it n times; odd indexes get
	 * Hangzhou as shoot place and even ones an empty place.
	 */
	private void upload(String userid, int n) throws Exception {
		File jpg = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		for (int i = 0; i < n; i++) {
			GetLssuePhotoRequestData up = new GetLssuePhotoRequestData();
			up.setUserid(userid);
			up.setDesc("photo " + i);
			up.setShootplace(i % 2 == 1 ? "Hangzhou" : "");
			up.setPhoto(jpg);
			// Each upload must get an answer, or the seeding fails here rather than later in the
			// test.
			assertNotNull(call(up));
		}
	}

	/**
	 * Lists the user's album in the server's order, newest first.
	 */
	private List<MySearchresultResponseData> photos(String userid) {
		GetPhotoListRequestData list = new GetPhotoListRequestData();
		list.setUserid(userid);
		return this.<GetPhotoListResponseData>call(list).getSearchresult();
	}

	/** userid blesses the photo; returns the blessing's id. */
	private String bless(String userid, String photoid, String text) {
		GetBlessPhotoRequestData bless = new GetBlessPhotoRequestData();
		bless.setUserid(userid);
		bless.setPhotoid(photoid);
		bless.setBlessdesc(text);
		call(bless);
		GetBlessListByPhotoRequestData list = new GetBlessListByPhotoRequestData();
		list.setPhotoid(photoid);
		// Reads back the photo's first blessing, which is the new one because the list is newest
		// first, as the detail test also shows.
		return this.<GetBlessListByPhotoResponseData>call(list).getBlessresult().get(0).getBlessid();
	}

	/**
	 * follow(a, b) makes user a follow user b.
	 */
	private void follow(String userid, String other) {
		AddOrCancelAttentionUserRequestData follow = new AddOrCancelAttentionUserRequestData();
		follow.setUserid(userid);
		follow.setAttentUid(other);
		call(follow);
	}

	private boolean following(String userid, String other) {
		IsAttentionUserRequestData is = new IsAttentionUserRequestData();
		is.setUserid(userid);
		is.setAttentUids(other);
		// True only when the server echoes exactly the asked id back as followed.
		return other.equals(this.<IsAttentionUserResponseData>call(is).getAttentUids());
	}

	/**
	 * Logs in, opens the second menu tab and returns the feed activity the menu hosts.
	 */
	private AttentionActivity home(String user, String password) {
		MenuActivity menu = launch(login(user, password));
		click(menu, R.id.menu_item_2);
		settle();
		return (AttentionActivity) menu.getLocalActivityManager().getCurrentActivity();
	}

	private FriendsActivity friends(String user, String password) {
		MenuActivity menu = launch(login(user, password));
		// The hosted tab's right title button starts FriendsActivity, which is then launched from
		// that intent.
		click(menu.getLocalActivityManager().getCurrentActivity(), R.id.title_right_btn);
		FriendsActivity friends = launch(nextStarted());
		settle();
		return friends;
	}

	private OthersActivity lilysHome() {
		FriendsActivity friends = friends("demo", "demo123");
		ListView list = (ListView) friends.findViewById(R.id.friends_listview);
		// Row 0 of demo's followed list is lily.
		list.performItemClick(list.getChildAt(0), 0, 0);
		OthersActivity others = launch(nextStarted());
		settle();
		return others;
	}

	/** Lily's home, then her photo at that place of the wall (4 a row). */
	private OthersPhotoDetailActivity detail(int index) {
		OthersActivity others = lilysHome();
		ListView wall = (ListView) others.findViewById(R.id.others_baby_pic_listview);
		// Row 0 of the wall is not a photo row, so photo index i sits in row 1 + i / 4, column i %
		// 4; index 18 gives row 5, column 2, after scrolling it in.
		wall.setSelection(1 + index / 4);
		settle();
		// getChildAt counts from the first visible row, so the first visible position is
		// subtracted.
		View row = wall.getChildAt(1 + index / 4 - wall.getFirstVisiblePosition());
		row = ((ViewGroup) row.findViewById(R.id.my_listview_grid_gridview));
		((ViewGroup) row).getChildAt(index % 4).performClick();
		OthersPhotoDetailActivity detail = launch(nextStarted());
		settle();
		return detail;
	}

	/**
	 * The feed spreads its photos over three column layouts, so the count is the sum of their
	 * children.
	 */
	private static int cells(Activity home) {
		int n = 0;
		for (int id : new int[] { R.id.imageLayout01, R.id.imageLayout02, R.id.imageLayout03 }) {
			n += ((ViewGroup) home.findViewById(id)).getChildCount();
		}
		return n;
	}

	/** The list's "more" footer (the view that takes the tap). */
	private static View footer(Activity activity, int list) {
		// The tap is taken by the footer's parent, not by refresh_footer itself.
		return (View) activity.findViewById(list).findViewById(R.id.refresh_footer).getParent();
	}

	/** The list row at that flat position, scrolled into view. */
	private View row(ExpandableListView list, int position) {
		list.setSelection(position);
		settle();
		// setSelection scrolls the row in; subtracting the first visible position turns the flat
		// position into a child index.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private View group(ExpandableListView list, int group) {
		// Maps the group index through its packed position to the flat position row() needs.
		return row(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
	}

	private static int groups(ExpandableListView list) {
		return list.getExpandableListAdapter().getGroupCount();
	}

	private static int replies(ExpandableListView list) {
		// Counts replies of group 0 only.
		return list.getExpandableListAdapter().getChildrenCount(0);
	}

	/** Taps the group until it is open; each tap that opens it loads its replies. */
	private void showReplies(ExpandableListView list, int group) {
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
		// The first tap always runs; a second runs only if the group is still closed, as happens
		// when the first tap closed a group that was already open.
		for (int i = 0; i < 2 && (i == 0 || !list.isGroupExpanded(group)); i++) {
			list.performItemClick(group(list, group), position, 0);
			settle();
		}
	}

	private void longPress(ExpandableListView list, View row, int position) {
		// Clears the last dialog so that getLatestAlertDialog is null unless this press opens one.
		ShadowAlertDialog.reset();
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, 0);
		idle();
	}

	private void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Presses the positive button of the latest dialog and clears it, so later checks see only
		// newer dialogs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		idle();
	}

}
