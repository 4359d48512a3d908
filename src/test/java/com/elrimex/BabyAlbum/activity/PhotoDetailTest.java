package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Gallery;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.data.GetBlessListByPhotoResponseData.BlessresultResponseData;
import com.elrimex.BabyAlbum.communication.data.GetBlessPhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetLssuePhotoRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListRequestData;
import com.elrimex.BabyAlbum.communication.data.GetPhotoListResponseData;
import com.elrimex.BabyAlbum.communication.data.GetReplyBlessRequestData;
import com.elrimex.BabyAlbum.communication.data.LoginRequestData;
import com.elrimex.BabyAlbum.communication.data.LoginResponseData;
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
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

// a tall screen, so that the blessings under the photo are laid out
@Config(qualifiers = "w320dp-h1600dp")
public class PhotoDetailTest extends AppTestBase {

	// Gallery selection as on a device: Robolectric's default spinner shadow calls the listener twice per setSelection
	@Before
	public void realGallery() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void plainGallery() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private String uid(String user, String password) {
		LoginRequestData r = new LoginRequestData();
		r.setUsername(user);
		r.setPassword(password);
		return ((LoginResponseData) call(r)).getUserid();
	}

	private void post(String userid, String date, String desc) throws Exception {
		File f = File.createTempFile("photo", ".jpg");
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", f);
		GetLssuePhotoRequestData r = new GetLssuePhotoRequestData();
		r.setUserid(userid);
		r.setShoottime(date);
		r.setShootplace("杭州");
		r.setDesc(desc);
		r.setPhoto(f);
		call(r);
	}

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

	/** Waits until the app's queued background work and what it starts on the main thread are done. */
	private void drain() {
		for (int k = 0; k < 4; k++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			waitFor("background work", () -> done.getCount() == 0);
		}
	}

	/** Opens the newest photo on the My tab's wall, as a user taps it. */
	private PhotoDetailActivity fromWall(String user, String password) {
		MenuActivity menu = launch(login(user, password));
		Activity my = menu.getLocalActivityManager().getCurrentActivity();
		List<View> cells = new ArrayList<>();
		waitFor("the wall", () -> !views(my.getWindow().getDecorView(), R.id.my_listview_gridview_img, cells).isEmpty());
		((View) cells.get(0).getParent()).performClick();
		PhotoDetailActivity pd = launch(nextStarted());
		drain();
		return pd;
	}

	/** Opens a photo with the intent AttentionActivity (apiType 1/2) or MyActivity (3) builds. */
	private PhotoDetailActivity open(String photoid, int apiType, int page, int uploadflg) {
		PhotoDetailParameterData d = new PhotoDetailParameterData();
		d.setPhotoid(photoid);
		d.setApiType(apiType);
		d.setPageoffset(page);
		d.setUploadflg(uploadflg);
		PhotoDetailActivity pd = launch(new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class).putExtra("photodetailData", d));
		drain();
		return pd;
	}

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
		idle();
		return views(a.getWindow().getDecorView(), id, new ArrayList<>()).get(n);
	}

	private String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private void select(PhotoDetailActivity pd, int position) {
		((Gallery) pd.findViewById(R.id.detailPhotoBtn)).setSelection(position);
		drain();
	}

	private ExpandableListView list(Activity pd) {
		return (ExpandableListView) pd.findViewById(R.id.blessList);
	}

	/** Taps a button that opens the text input, types the text and sends it. */
	private void input(Activity pd, View button, String text) {
		button.performClick();
		// Robolectric reports the focused view only when told; on a device it is the input just focused
		shadowOf(pd).setCurrentFocus(pd.getWindow().getDecorView().findFocus());
		type(pd, R.id.blessInputEdit, text);
		click(pd, R.id.blessSendBtn);
		drain();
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
		while (v.getParent() != list(pd)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private void longPress(Activity pd, View row) {
		ExpandableListView list = list(pd);
		list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
	}

	/** Taps a bless row, which shows its replies. */
	private void tapBless(Activity pd, int n) {
		View row = row(pd, R.id.groupBlessContent, n);
		list(pd).performItemClick(row, list(pd).getPositionForView(row), 0);
		drain();
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		drain();
	}

	@Test
	public void opensFromTheWallAndBrowsesPagingOnAtTheEnds() throws Exception {
		String demo = uid("demo", "demo123");
		for (int i = 1; i <= 22; i++) {
			post(demo, "2012-01-" + i, "p" + i);
		}
		bless(demo, album(demo).get(20).getPhotoid(), "for p2");
		PhotoDetailActivity pd = fromWall("demo", "demo123");
		assertEquals("Doudou", pd.mTitleText.getText().toString());
		assertEquals("p22", text(pd, R.id.detailPhotoDescription));
		assertEquals("杭州", text(pd, R.id.detailAddressText));
		assertEquals("8个月2天", text(pd, R.id.detailAge));
		assertEquals("浏览（1）", text(pd, R.id.detailPv));
		select(pd, 1);
		assertEquals("p21", text(pd, R.id.detailPhotoDescription));
		// the last photo of the page: the next page is appended, the photo and its blesses stay shown
		select(pd, 19);
		assertEquals(22, ((Gallery) pd.findViewById(R.id.detailPhotoBtn)).getCount());
		assertEquals("p3", text(pd, R.id.detailPhotoDescription));
		assertEquals(0, list(pd).getExpandableListAdapter().getGroupCount());
		select(pd, 20);
		assertEquals("p2", text(pd, R.id.detailPhotoDescription));
		assertEquals("1祝福", text(pd, R.id.detailBlessCount));
		assertEquals(1, list(pd).getExpandableListAdapter().getGroupCount());
		// opened on the first photo of page 2, the page before is put in front
		pd = open(album(demo).get(20).getPhotoid(), 3, 2, 1);
		assertEquals(22, ((Gallery) pd.findViewById(R.id.detailPhotoBtn)).getCount());
		assertEquals("p2", text(pd, R.id.detailPhotoDescription));
		select(pd, 19);
		assertEquals("p3", text(pd, R.id.detailPhotoDescription));
	}

	@Test
	public void opensFromTheFollowedFeedAndTheSquare() throws Exception {
		post(uid("lily", "lily123"), "2012-02-01", "mimi");
		MenuActivity menu = launch(login("demo", "demo123").putExtra("SELECT_MENU", 1));
		Activity feed = menu.getLocalActivityManager().getCurrentActivity();
		waitFor("the feed", () -> !views(feed.getWindow().getDecorView(), R.id.itemImageButton, new ArrayList<>()).isEmpty());
		view(feed, R.id.itemImageButton, 0).performClick();
		PhotoDetailActivity pd = launch(nextStarted());
		drain();
		assertEquals("Mimi", pd.mTitleText.getText().toString());
		assertEquals("mimi", text(pd, R.id.detailPhotoDescription));
		assertEquals("已关注", pd.mTitleRightButton.getText().toString());
		click(feed, R.id.title_right_switcher);
		waitFor("the square", () -> !views(feed.getWindow().getDecorView(), R.id.itemImageButton, new ArrayList<>()).isEmpty());
		view(feed, R.id.itemImageButton, 0).performClick();
		pd = launch(nextStarted());
		drain();
		assertEquals("mimi", text(pd, R.id.detailPhotoDescription));
	}

	@Test
	public void likesOnceAndFollowsTheOwner() throws Exception {
		post(uid("demo", "demo123"), "2012-02-01", "doudou");
		String photoid = album(uid("demo", "demo123")).get(0).getPhotoid();
		login("lily", "lily123");
		PhotoDetailActivity pd = open(photoid, 2, 1, 1);
		assertEquals("喜欢", text(pd, R.id.detailLikeCount));
		click(pd, R.id.detailLikeBtn);
		assertEquals("1已喜欢", text(pd, R.id.detailLikeCount));
		assertEquals(false, pd.findViewById(R.id.detailLikeBtn).isClickable());
		assertEquals("关注", pd.mTitleRightButton.getText().toString());
		pd.mTitleRightButton.performClick();
		assertEquals("已关注", pd.mTitleRightButton.getText().toString());
		// opened again: liked and followed
		pd = open(photoid, 2, 1, 1);
		assertEquals("1已喜欢", text(pd, R.id.detailLikeCount));
		assertEquals(false, pd.findViewById(R.id.detailLikeBtn).isClickable());
		assertEquals("已关注", pd.mTitleRightButton.getText().toString());
	}

	@Test
	public void blessesAndEmptyTextSendsNothing() throws Exception {
		post(uid("demo", "demo123"), "2012-02-01", "doudou");
		PhotoDetailActivity pd = fromWall("demo", "demo123");
		input(pd, pd.findViewById(R.id.detailBlessBtn), "");
		assertEquals(View.GONE, pd.findViewById(R.id.blessInputZone).getVisibility());
		assertEquals("祝福", text(pd, R.id.detailBlessCount));
		input(pd, pd.findViewById(R.id.detailBlessBtn), "生日快乐");
		assertEquals("1祝福", text(pd, R.id.detailBlessCount));
		assertEquals("生日快乐", text(pd, R.id.groupBlessContent));
		assertEquals(View.GONE, pd.findViewById(R.id.blessInputZone).getVisibility());
	}

	@Test
	public void repliesToABlessingAndToAReplyAndShowsTheReplies() throws Exception {
		String demo = uid("demo", "demo123");
		post(demo, "2012-02-01", "doudou");
		bless(uid("lily", "lily123"), album(demo).get(0).getPhotoid(), "好可爱");
		PhotoDetailActivity pd = fromWall("demo", "demo123");
		input(pd, view(pd, R.id.groupBlessReplyBless, 0), "谢谢");
		assertEquals("[1]回复", text(pd, R.id.groupBlessReplyNum));
		tapBless(pd, 0);
		assertEquals("demo", text(pd, R.id.childBlessUserName));
		assertEquals("lily", text(pd, R.id.childBlessToUserName));
		assertEquals("谢谢", text(pd, R.id.childBlessContent));
		input(pd, view(pd, R.id.childBlessReplyBless, 0), "再见");
		assertEquals("[2]回复", text(pd, R.id.groupBlessReplyNum));
		tapBless(pd, 0);
		tapBless(pd, 0);
		assertEquals("再见", text(view(pd, R.id.childBlessContent, 0), R.id.childBlessContent));
		assertEquals("谢谢", text(view(pd, R.id.childBlessContent, 1), R.id.childBlessContent));
	}

	@Test
	public void deletesABlessingOrAReplyAsItsAuthorOrThePhotosOwner() throws Exception {
		String demo = uid("demo", "demo123"), lily = uid("lily", "lily123");
		post(demo, "2012-02-01", "doudou");
		String photoid = album(demo).get(0).getPhotoid();
		bless(lily, photoid, "first");
		bless(demo, photoid, "second");
		bless(lily, photoid, "third");
		login("lily", "lily123");
		PhotoDetailActivity pd = open(photoid, 2, 1, 1);
		// not lily's, not her photo: nothing to confirm
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		longPress(pd, row(pd, R.id.groupBlessContent, 1));
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		longPress(pd, row(pd, R.id.groupBlessContent, 0));
		confirm();
		assertEquals("2祝福", text(pd, R.id.detailBlessCount));
		assertEquals("second", text(pd, R.id.groupBlessContent));
		reply(lily, ((BlessresultResponseData) list(pd).getExpandableListAdapter().getGroup(1)).getBlessid(), "reply");
		// the owner deletes lily's reply on the second bless in the list
		pd = fromWall("demo", "demo123");
		tapBless(pd, 1);
		assertEquals("reply", text(pd, R.id.childBlessContent));
		longPress(pd, row(pd, R.id.childBlessContent, 0));
		confirm();
		assertEquals(0, list(pd).getExpandableListAdapter().getChildrenCount(1));
		assertEquals("2祝福", text(pd, R.id.detailBlessCount));
	}
}
