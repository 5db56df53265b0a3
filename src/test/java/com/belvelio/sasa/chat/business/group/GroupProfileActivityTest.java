/*
 * Drives the group screens as a user would, with Robolectric building each screen from the intent
 * the previous one started. setUp signs up Bob, Carol, Dan and then Ann, makes Ann friends with
 * all three in the server Store, and connects the IM link. Nearly every test then uses newGroup to
 * make a group of Ann, Bob and Carol through the contact picker, and opens its settings with
 * openProfile. Results are checked three ways: in the visible texts, in the local GroupDao row, or
 * in the Store's member list. Where a second person must act, an ImTestClient logged in as Bob
 * plays his phone. Because the app finishes its work asynchronously, results are awaited with
 * waitFor conditions rather than read at once.
 */
package com.belvelio.sasa.chat.business.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.ContactsActivity;
import com.belvelio.sasa.chat.business.state.ChatMessageStateActivity;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.main.business.user.code.MyCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

import standin.server.Store;

/** My groups: the group list, and a group's settings (name, members, mute, pin, clear history, notice, owner, leave, QR code). */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileActivityTest {

    /**
     * The name a new group of Ann, Bob and Carol is expected to show. openProfile, the group-list
     * test and the QR test all wait for this exact text, so it must match how the app names a
     * group it has just made.
     */
    private static final String NAME = "Ann,Bob,Carol";

    /**
     * Ann, the user the screens act as. Her id is the sender that Bob's read receipt names, and
     * the sharer in the QR url.
     */
    private UserInfo me;
    private UserInfo bob;
    /**
     * Dan is befriended in setUp but left out of newGroup, so he is still there to be added later.
     */
    private UserInfo dan;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Logging out of IM before signing anyone up means the link connected at the end of setUp
        // is the only one open.
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        UserInfo carol = AppTestSupport.signUpAndLogIn("Carol");
        dan = AppTestSupport.signUpAndLogIn("Dan");
        // Ann signs up last, so the group made afterwards is created by her and she owns it.
        me = AppTestSupport.signUpAndLogIn("Ann");
        // Friendships are written straight into the Store. The contact picker in newGroup and in
        // the add-member test waits for these names to appear.
        Store.befriend(me.getUserId(), dan.getUserId());
        Store.befriend(me.getUserId(), bob.getUserId());
        Store.befriend(me.getUserId(), carol.getUserId());
        // The IM link is connected only after all four sign-ups.
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    /** A group with Bob and Carol made as the recent-chat "start" button makes it; returns its chat screen. */
    private static ChatActivity newGroup() throws Exception {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("type", 4);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
        // Clicking before the friends have loaded would find no text to click, so the picker is
        // first awaited until it shows both names.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).containsAll(Arrays.asList("Bob", "Carol")));
        AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Bob");
        // a second tap within the app's double-tap guard would be dropped
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Carol");
        // The one-second idle after Carol's tap keeps the done tap outside the double-tap guard
        // too.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppTestSupport.tap(contacts, R.id.done);
        // Robolectric does not run activities that another activity starts. waitForStart hands
        // back the started intent, and the chat screen is built from it here.
        return Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();
    }

    private static String groupId(Intent chat) {
        // A group chat carries its GroupBean in the "iChat" extra. A chat intent holding anything
        // else there would fail this cast.
        return ((GroupBean) chat.getSerializableExtra("iChat")).getGroupId();
    }

    /** The group settings screen as the group chat's title opens it, once it shows the group. */
    private static ActivityController<GroupProfileActivity> openProfile(String gid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class).putExtra("groupID", gid);
        // The controller is returned rather than the activity, so tests can pause and resume the
        // screen to make it reload.
        ActivityController<GroupProfileActivity> controller = Robolectric.buildActivity(GroupProfileActivity.class, intent).setup();
        GroupProfileActivity profile = controller.get();
        // Setup ends only once the group name and the text "(3)" are both shown, matching the
        // group's three members.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).containsAll(Arrays.asList(NAME, "(3)")));
        return controller;
    }

    @Test
    public void aMemberWhoReadMyMessageIsOnItsReadList() throws Exception {
        // Bob's phone logs in before the group exists, so the group forward of the message reaches
        // it. try-with-resources closes it at the end of the test.
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = newGroup();
            ChatTestSupport.send(chat, "Meet at five");
            // A one-slot array lets the lambda below keep the pushed body, because a lambda can
            // only capture effectively final locals.
            byte[][] push = new byte[1][];
            // The wait repeats while takeBody returns null, that is, until a group forward has
            // arrived.
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdGroupForward)) != null);
            // Bob reads it once the app holds the server's id for it, as its mark shows
            AppTestSupport.waitFor(() -> {
                // The wait keeps going while the mark is null or is either of the two excluded
                // drawables.
                Integer mark = ChatTestSupport.readMark(chat, "Meet at five");
                return mark != null && !Arrays.asList(R.drawable.chat_icon_msg_item_read_state_0, R.drawable.chat_icon_msg_item_read_state_00).contains(mark);
            });
            // The receipt names the message by the id taken from the pushed packet, which is the
            // server's id rather than the app's local one.
            bobsPhone.readGroupMessage(groupId(chat.getIntent()), me.getUserId(), ChatPushPayload.parse(push[0]).getMsgId());
            // the message shows it was read (the server's read notice found it under the id the server gave it); its own
            // row's mark, as a notice of the new group may be listed too
            AppTestSupport.waitFor(() -> Arrays.asList(R.drawable.chat_icon_msg_item_read_state_3, R.drawable.chat_icon_msg_item_read_state_33)
                    .contains(ChatTestSupport.readMark(chat, "Meet at five")));

            // Choosing "Info" from the message's action menu starts ChatMessageStateActivity, and
            // that screen is awaited and built next.
            ChatTestSupport.messageAction(chat, "Meet at five", "Info");
            ChatMessageStateActivity state = Robolectric.buildActivity(ChatMessageStateActivity.class,
                    AppTestSupport.waitForStart(ChatMessageStateActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(state).contains("Bob"));
        }
    }

    @Test
    public void theReadListStillFillsAfterILeaveItAndComeBack() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = newGroup();
            ChatTestSupport.send(chat, "Meet at five");
            byte[][] push = new byte[1][];
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdGroupForward)) != null);

            ChatTestSupport.messageAction(chat, "Meet at five", "Info");
            ActivityController<ChatMessageStateActivity> state = Robolectric.buildActivity(ChatMessageStateActivity.class,
                    AppTestSupport.waitForStart(ChatMessageStateActivity.class)).setup();
            // One second of looper time lets the read-state screen finish its startup before it is
            // stopped.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // another screen over it for a moment, then back
            state.pause().stop();
            state.restart().start().resume();

            // Bob reads the message only after the screen has come back, so the name must arrive
            // through a notice the restarted screen still listens for.
            bobsPhone.readGroupMessage(groupId(chat.getIntent()), me.getUserId(), ChatPushPayload.parse(push[0]).getMsgId());
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(state.get()).contains("Bob"));
        }
    }

    @Test
    public void myNewGroupIsListedAndOpensItsChat() throws Exception {
        String gid = groupId(newGroup().getIntent());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupListActivity.class).putExtra("type", 0);
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class, intent).setup().get();
        // The list header is formatted with a count of 1, since Ann now has exactly one group.
        String header = groups.getString(R.string.chat_txt_my_group_size, 1);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(groups).containsAll(Arrays.asList(header, NAME)));

        AppTestSupport.clickText(groups.getWindow().getDecorView(), NAME);
        // The chat started by tapping the row must be the group just made.
        assertEquals(gid, groupId(AppTestSupport.waitForStart(ChatActivity.class)));
    }

    @Test
    public void membersAreShownAndTheGroupIsRenamed() throws Exception {
        String gid = groupId(newGroup().getIntent());
        ActivityController<GroupProfileActivity> controller = openProfile(gid);
        GroupProfileActivity profile = controller.get();
        assertTrue(AppTestSupport.visibleTexts(profile).containsAll(Arrays.asList("Ann", "Bob", "Carol")));

        AppTestSupport.tap(profile, R.id.tv_more);
        // openNext yields the activity that the settings screen started from this tap.
        GroupMembersActivity members = AppTestSupport.openNext(profile);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(members).containsAll(Arrays.asList("Ann", "Bob", "Carol")));

        // The settings screen stays usable while the members screen sits over it, so its name row
        // can be tapped directly.
        AppTestSupport.tap(profile, R.id.il_group_name);
        GroupEditActivity edit = AppTestSupport.openNext(profile);
        EditText input = edit.findViewById(R.id.et_input);
        // The edit field opens filled with the current name.
        assertEquals(NAME, input.getText().toString());
        // The field is cleared first so that the typed text replaces the old name instead of
        // joining it.
        AppTestSupport.tap(edit, R.id.iv_clear);
        AppTestSupport.type(input, "Weekend trip");
        AppTestSupport.tap(edit, R.id.titleRightTv);
        // The edit screen closes once the save has gone through, and only then is the toast
        // checked.
        AppTestSupport.waitFor(edit::isFinishing);
        assertTrue(AppTestSupport.lastToastTexts().contains("Success"));

        // back on the settings screen, which reloads the group
        controller.pause().resume();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Weekend trip"));
        // The new name is also written to the local group row.
        assertEquals("Weekend trip", GroupDao.getInstance().findGroup(gid).getGroupName());
    }

    @Test
    public void muteAndPinAreKeptForNextTime() throws Exception {
        String gid = groupId(newGroup().getIntent());
        GroupProfileActivity profile = openProfile(gid).get();
        ItemLayout mute = profile.findViewById(R.id.il_mute);
        ItemLayout pin = profile.findViewById(R.id.il_on_top);
        AppTestSupport.tap(mute.switchView);
        // Each switch waits for its flag to reach 1 in GroupDao before the next tap.
        AppTestSupport.waitFor(() -> GroupDao.getInstance().findGroup(gid).getMute() == 1);
        AppTestSupport.tap(pin.switchView);
        AppTestSupport.waitFor(() -> GroupDao.getInstance().findGroup(gid).getTopping() == 1);
        // A fresh settings screen is opened afterwards, so the switches must be restored from what
        // was saved.
        profile.finish();

        GroupProfileActivity again = openProfile(gid).get();
        AppTestSupport.waitFor(() -> ((ItemLayout) again.findViewById(R.id.il_mute)).switchView.isChecked()
                && ((ItemLayout) again.findViewById(R.id.il_on_top)).switchView.isChecked());
    }

    @Test
    public void clearedHistoryIsGoneFromTheChat() throws Exception {
        ChatActivity chat = newGroup();
        ChatTestSupport.send(chat, "Hello all");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Hello all"));
        // The chat is closed and rebuilt from the same intent, which shows that the message is
        // stored history and not just in the open screen.
        chat.finish();
        // opened again, the chat shows its history
        ChatActivity before = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(before).contains("Hello all"));
        before.finish();

        GroupProfileActivity profile = openProfile(groupId(chat.getIntent())).get();
        AppTestSupport.tap(profile, R.id.il_clear_history);
        // The delete confirmation is looked for in the top window, where the dialog sits.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), profile.getString(R.string.common_ctrl_del));
        // Confirming the clear closes the settings screen.
        AppTestSupport.waitFor(profile::isFinishing);

        ChatActivity after = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
        // There is nothing to wait for when checking that a message is absent, so the main looper
        // is given a fixed time instead. Twenty rounds of 100 ms idle plus a 50 ms sleep give 2 s
        // of looper time and about 1 s of real time before the check.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse(AppTestSupport.visibleTexts(after).contains("Hello all"));
    }

    @Test
    public void theOwnersNoticeIsShownOnTheBulletin() throws Exception {
        String gid = groupId(newGroup().getIntent());
        ActivityController<GroupProfileActivity> controller = openProfile(gid);
        GroupProfileActivity profile = controller.get();
        // no notice yet: the owner is taken to write one
        AppTestSupport.tap(profile, R.id.il_group_notice);
        GroupEditActivity edit = AppTestSupport.openNext(profile);
        AppTestSupport.type(edit.findViewById(R.id.et_input), "Meet at nine");
        AppTestSupport.tap(edit, R.id.titleRightTv);
        AppTestSupport.waitFor(edit::isFinishing);

        // Pausing and resuming makes the settings screen reload, so the saved notice shows up on
        // it.
        controller.pause().resume();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Meet at nine"));
        ChatTestSupport.pause();
        // Now that a notice exists, the same row opens the bulletin rather than the editor.
        AppTestSupport.tap(profile, R.id.il_group_notice);
        GroupBulletinActivity bulletin = AppTestSupport.openNext(profile);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(bulletin).containsAll(Arrays.asList("Ann", "Meet at nine")));
    }

    @Test
    public void theOwnerHandsTheGroupToAMember() throws Exception {
        String gid = groupId(newGroup().getIntent());
        GroupProfileActivity profile = openProfile(gid).get();
        AppTestSupport.tap(profile, R.id.il_ownership);
        SwitchGroupOwnerActivity owners = AppTestSupport.openNext(profile);
        AppTestSupport.clickText(owners.getWindow().getDecorView(), "Bob");
        // The transfer is confirmed in the dialog's ok button, which is in the top window.
        AppTestSupport.tap(AppTestSupport.topWindowView().findViewById(R.id.tv_ok));
        AppTestSupport.waitFor(owners::isFinishing);
        profile.finish();

        // Ann is a plain member now: the owner's settings are gone
        GroupProfileActivity again = openProfile(gid).get();
        AppTestSupport.waitFor(() -> !again.findViewById(R.id.il_ownership).isShown());
    }

    @Test
    public void leavingTheGroupClosesItsSettings() throws Exception {
        String gid = groupId(newGroup().getIntent());
        GroupProfileActivity profile = openProfile(gid).get();
        AppTestSupport.tap(profile, R.id.tv_leave);
        // "OK" is clicked in the leave confirmation dialog.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "OK");
        AppTestSupport.waitFor(profile::isFinishing);
        // the app keeps the left group's row, marked deleted
        assertEquals(1, GroupDao.getInstance().findGroup(gid).getDel());
    }

    @Test
    public void theOwnerAddsAFriendToTheMembers() throws Exception {
        String gid = groupId(newGroup().getIntent());
        GroupProfileActivity profile = openProfile(gid).get();
        AppTestSupport.tap(profile, R.id.tv_more);
        GroupMembersActivity members = AppTestSupport.openNext(profile);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(members).contains("Carol"));
        // The members screen's right title button opens the contact picker for adding members.
        AppTestSupport.tap(members, R.id.titleRightTv);
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, AppTestSupport.waitForStart(ContactsActivity.class)).setup().get();
        // Dan is awaited in the picker: he is a friend of Ann's who is not in the group.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).contains("Dan"));
        AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Dan");
        ChatTestSupport.pause();
        AppTestSupport.tap(contacts, R.id.done);
        // The members screen already open behind the picker must list Dan, without being reopened.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(members).contains("Dan"));
    }

    @Test
    public void theOwnerRemovesAMemberFromHerRowsSwipeMenu() throws Exception {
        String gid = groupId(newGroup().getIntent());
        GroupProfileActivity profile = openProfile(gid).get();
        AppTestSupport.tap(profile, R.id.tv_more);
        GroupMembersActivity members = AppTestSupport.openNext(profile);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(members).contains("Carol"));
        // The remove button is tapped only after swipedOpen has seen the menu fully open.
        AppTestSupport.tap(swipedOpen(members, "Carol").findViewById(R.id.rl_remove));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Remove");

        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(members).contains("Carol"));
        // The Store keeps two members, Ann and Bob.
        assertEquals(2, Store.groupMembers(gid).size());
    }

    @Test
    public void theOwnerMakesAMemberAnAdminFromHerRowsSwipeMenu() throws Exception {
        String gid = groupId(newGroup().getIntent());
        GroupProfileActivity profile = openProfile(gid).get();
        AppTestSupport.tap(profile, R.id.tv_more);
        GroupMembersActivity members = AppTestSupport.openNext(profile);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(members).contains("Carol"));
        // Unlike removal, making an admin asks for no confirmation.
        AppTestSupport.tap(swipedOpen(members, "Carol").findViewById(R.id.rl_make_admin));

        // her row, reloaded from the server, wears the admin mark
        AppTestSupport.waitFor(() -> rowOf(members, "Carol").findViewById(R.id.iv_rule).isShown());
    }

    /** The member's row (its swipe layout) on the members screen. */
    private static View rowOf(GroupMembersActivity members, String name) {
        // scrollTo returns a view showing the name, and the loop climbs from it to the enclosing
        // SwipeMenuView. The name must sit inside one; otherwise the climb reaches the window
        // root, whose parent is not a View, and the cast or the next call fails.
        View row = AppTestSupport.scrollTo(members.getWindow().getDecorView(), name);
        while (!(row instanceof SwipeMenuView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The member's row with its swipe menu slid fully open, as a finger does. */
    private static View swipedOpen(GroupMembersActivity members, String name) throws Exception {
        View swipe = rowOf(members, name);
        AppTestSupport.swipeLeft(swipe);
        View remove = swipe.findViewById(R.id.rl_remove);
        // The menu counts as open once the visible right edge, scrollX plus width, reaches the
        // remove button's right. For example, with a width of 1080 and remove.getRight() at 1380,
        // scrollX must reach 300.
        AppTestSupport.waitFor(() -> swipe.getScrollX() + swipe.getWidth() >= remove.getRight());
        return swipe;
    }

    @Test
    public void theOwnerDismissesTheGroup() throws Exception {
        String gid = groupId(newGroup().getIntent());
        GroupProfileActivity profile = openProfile(gid).get();
        AppTestSupport.tap(profile, R.id.tv_dismiss);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "OK");
        AppTestSupport.waitFor(profile::isFinishing);
        // Dismissing empties the group's members in the Store and marks the local row deleted.
        assertTrue(Store.groupMembers(gid).isEmpty());
        assertEquals(1, GroupDao.getInstance().findGroup(gid).getDel());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGroupsQrCodeOpensFromItsSettings() throws Exception {
        String gid = groupId(newGroup().getIntent());
        GroupProfileActivity profile = openProfile(gid).get();
        // On the settings screen, the right title button opens the code screen.
        AppTestSupport.tap(profile, R.id.titleRightTv);
        MyCodeActivity code = Robolectric.buildActivity(MyCodeActivity.class, AppTestSupport.waitForStart(MyCodeActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(code).contains(NAME));
        // the code someone scans to join, with me as who shared it
        String url = SaSaCallUtil.buildGroupInfoUrl(GroupDao.getInstance().findGroup(gid).getQrCode(), me.getUserId());
        // The image view's id comes from the main module's R, because the code screen belongs
        // there.
        ImageView qr = code.findViewById(com.belvelio.sasa.main.R.id.codeIv);
        // The wait ends only when the drawable is a bitmap and its decoded text equals that url.
        AppTestSupport.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && url.equals(AppTestSupport.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap())));
    }
}
