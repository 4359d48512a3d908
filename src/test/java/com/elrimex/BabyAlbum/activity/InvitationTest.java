/*
 * Robolectric tests of the invitation screens: the hub reached from the fifth menu tab, the
 * partner-site friends list and the phone contacts list. Instead of settle(), these tests poll
 * with waitFor until the lists or toasts appear. Because rows exist only after a list is measured,
 * every row lookup goes through layout(), which sizes the view to 480 x 600 px. scrollToEnd moves
 * a list in small steps so scrolled-out rows are recycled, which lets a test check that reused
 * rows still show their own entry's state.
 */
package com.elrimex.BabyAlbum.activity;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.ListView;

import com.elrimex.BabyAlbum.AppTestBase;
import com.elrimex.BabyAlbum.R;
import com.elrimex.BabyAlbum.communication.data.AddOrCancelAttentionUserRequestData;
import com.elrimex.BabyAlbum.communication.data.SendIdentifyingCodeRequestData;

import org.junit.Test;
import org.robolectric.shadows.ShadowProgressDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InvitationTest extends AppTestBase {

	@Test
	public void hubOpensContactsOnlyForAVerifiedNumber() {
		InvitationActivity hub = hub("demo", "demo123");
		click(hub, R.id.invite_from_contact_layout);
		assertEquals(InviteFromContactActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(hub, R.id.invite_from_19_layout);
		assertEquals(InviteFrom19Activity.class.getName(), nextStarted().getComponent().getClassName());

		// from Friends; a number bound but not verified goes to the binding screen with it
		SendIdentifyingCodeRequestData bind = new SendIdentifyingCodeRequestData();
		// Sending a code binds the number without verifying it, which sends the contacts row to
		// the binding screen instead of the contacts list.
		bind.setUserid(userid("grandma", "grandma123"));
		bind.setMobile("13900000009");
		assertNotNull(call(bind));
		MenuActivity menu = launch(login("grandma", "grandma123"));
		click(menu.getLocalActivityManager().getCurrentActivity(), R.id.title_right_btn);
		FriendsActivity friends = launch(nextStarted());
		layout(friends.findViewById(R.id.friends_listview));
		click(friends, R.id.friends_invite_from_contact_layout);
		BindingIndexActivity index = launch(nextStarted());
		// The binding screen shows the number split 3-4-4 and offers to verify it.
		assertEquals("139-0000-0009", text(index.getWindow().getDecorView(), R.id.binding_my_number));
		assertEquals(View.VISIBLE, index.findViewById(R.id.binding_verify_btn).getVisibility());
	}

	@Test
	public void invitePartnerSiteFriends() {
		InvitationActivity hub = hub("demo", "demo123");
		click(hub, R.id.invite_from_19_layout);
		InviteFrom19Activity invite = launch(nextStarted());
		ListView list = invite.findViewById(R.id.friends_list_of_19);
		// The adapter is set only once the answer arrives, so the wait checks it is non-null
		// before counting.
		waitFor("the friends", () -> list.getAdapter() != null && list.getCount() == 2);
		assertEquals("tom", text(row(list, 0), R.id.user_name_19));
		assertEquals("lily", text(row(list, 1), R.id.user_name_19));
		for (int i = 0; i < 2; i++) {
			// the seed's pictures are 64 px, the placeholder 48
			View picture = row(list, i).findViewById(R.id.user_portrait_19);
			// The placeholder is 48 px wide, so a width of 64 means the loaded picture replaced
			// it.
			waitFor("the friend's picture", () -> picture.getBackground().getIntrinsicWidth() == 64);
		}

		// nothing picked (one box checked and unchecked again): the server refuses
		CheckBox tom = row(list, 0).findViewById(R.id.invite_checkBox);
		// Checking and then unchecking leaves an empty pick, which the server refuses.
		tom.setChecked(true);
		tom.setChecked(false);
		click(invite, R.id.title_right_btn);
		waitFor("the server's answer", () -> toast() != null);
		assertEquals("请选择要邀请的好友", toast());

		tom.setChecked(true);
		((CheckBox) row(list, 1).findViewById(R.id.invite_checkBox)).setChecked(true);
		click(invite, R.id.title_right_btn);
		assertEquals(string(R.string.invite_wait), text(ShadowProgressDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
		waitFor("the server's answer", () -> "邀请已发送".equals(toast()));
	}

	@Test
	public void contactsShowTheirRelationInviteAndFollow() {
		InvitationActivity hub = hub("demo", "demo123");
		// demo no longer follows lily, who is a user in demo's phone book
		AddOrCancelAttentionUserRequestData unfollow = new AddOrCancelAttentionUserRequestData();
		unfollow.setUserid(BaseActivity.mUserId);
		unfollow.setAttentUid(userid("lily", "lily123"));
		// Operate -1 unfollows, unlike the follow helper in the other test file, which leaves it
		// unset.
		unfollow.setOperate(-1);
		assertNotNull(call(unfollow));

		// Three contacts: lily, a user not followed; Uncle Wang, no user; and a third one, no user
		// either.
		ListView list = contacts(hub, 3);
		View lily = row(list, 0);
		assertEquals("Lily", text(lily, R.id.concacter_name));
		assertEquals("lily", text(lily, R.id.contacter_user_name));
		assertEquals("Mimi", text(lily, R.id.contacter_baby_name));
		assertEquals(string(R.string.attention), text(lily, R.id.contacter_invite));
		View wang = row(list, 1);
		assertEquals("Uncle Wang", text(wang, R.id.concacter_name));
		assertEquals(View.INVISIBLE, wang.findViewById(R.id.contacter_user_name).getVisibility());
		assertEquals(string(R.string.invitation), text(wang, R.id.contacter_invite));

		wang.findViewById(R.id.invite_now).performClick();
		// Lets the main looper run so that the progress dialog shows before it is read.
		idle();
		assertEquals(string(R.string.invite_wait), text(ShadowProgressDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
		waitFor("the server's answer", () -> "邀请已发送".equals(toast()));
		lily.findViewById(R.id.invite_now).performClick();
		waitFor("the server's answer", () -> "关注成功".equals(toast()));

		// Reopening the contacts reloads the list, whose rows now read followed, invited and, for
		// the third, still invite.
		list = contacts(hub, 3);
		assertEquals(string(R.string.attentioned), text(row(list, 0), R.id.contacter_invite));
		assertEquals(string(R.string.already_invitation), text(row(list, 1), R.id.contacter_invite));
		assertEquals(string(R.string.invitation), text(row(list, 2), R.id.contacter_invite));
	}

	@Test
	public void recycledRowsShowTheirOwnEntry() {
		InvitationActivity hub = hub("lily", "lily123");
		click(hub, R.id.invite_from_19_layout);
		InviteFrom19Activity invite = launch(nextStarted());
		ListView friends = invite.findViewById(R.id.friends_list_of_19);
		waitFor("the friends", () -> friends.getAdapter() != null && friends.getCount() == 20);
		// every friend in sight is picked; those further down are not
		layout(friends);
		// Only the rows created by this layout get checked; their count is kept to split the list
		// below.
		int shown = friends.getChildCount();
		for (int i = 0; i < shown; i++) {
			((CheckBox) friends.getChildAt(i).findViewById(R.id.invite_checkBox)).setChecked(true);
		}
		scrollToEnd(friends);
		assertTrue(friends.getFirstVisiblePosition() > 0);
		for (int i = 0; i < friends.getChildCount(); i++) {
			CheckBox box = friends.getChildAt(i).findViewById(R.id.invite_checkBox);
			// After recycling, the row at position p must be checked exactly when p was among the
			// first shown rows.
			assertEquals(friends.getFirstVisiblePosition() + i < shown, box.isChecked());
		}

		// the last contact is a user not followed, below contacts who are none
		ListView contacts = contacts(hub, 20);
		scrollToEnd(contacts);
		View demo = row(contacts, 19);
		assertEquals("demo", text(demo, R.id.contacter_user_name));
		assertEquals(View.VISIBLE, demo.findViewById(R.id.contacter_user_name).getVisibility());
		assertEquals(View.VISIBLE, demo.findViewById(R.id.contacter_baby_name).getVisibility());
		assertEquals(View.VISIBLE, demo.findViewById(R.id.contacter_baby_gender).getVisibility());
		assertEquals(View.VISIBLE, demo.findViewById(R.id.contacter_add).getVisibility());
	}

	// ---- helpers ----

	private InvitationActivity hub(String user, String password) {
		// The fifth menu tab's invite row starts the hub, which is then launched from that intent.
		MenuActivity menu = launch(login(user, password));
		click(menu, R.id.menu_item_5);
		click(menu.getLocalActivityManager().getCurrentActivity(), R.id.invite_friends_layout);
		return launch(nextStarted());
	}

	/** Opens the contacts from the hub and waits for the list. */
	private ListView contacts(InvitationActivity hub, int count) {
		click(hub, R.id.invite_from_contact_layout);
		Activity contacts = launch(nextStarted());
		ListView list = contacts.findViewById(R.id.contact_list);
		// Waits until the adapter is set and holds exactly count rows.
		waitFor("the contacts", () -> list.getAdapter() != null && list.getCount() == count);
		return list;
	}

	/** Lays the view out on a 480 x 600 px screen part (about nine list rows). */
	private static void layout(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 600);
	}

	/** Scrolls as a finger does, so rows leaving the screen are reused for those coming in. */
	private static void scrollToEnd(ListView list) {
		// Each 30 px step is followed by a layout, so the list drops rows at the top and reuses
		// them at the bottom.
		layout(list);
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			list.scrollListBy(30);
			layout(list);
		}
	}

	private static View row(ListView list, int position) {
		// The position must be on screen after the layout; getChildAt returns null for an index
		// outside the shown rows.
		layout(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}
}
