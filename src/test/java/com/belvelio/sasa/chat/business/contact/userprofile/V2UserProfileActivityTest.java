/*
 * Checks three actions on Bob's profile as Ann sees it, with both users from
 * ChatTestSupport.annAndBob and Bob among Ann's contacts. Deleting the contact must close the
 * profile and remove Bob from Ann's friends in the server store. The block switch must set Bob's
 * entry there to 1 and show the blocked label. Clearing the history must leave a freshly built
 * chat with Bob without the message sent before.
 */
package com.belvelio.sasa.chat.business.contact.userprofile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.view.ItemLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;

import standin.server.Store;

/** A friend's profile, opened from Contacts on the Chats tab. */
@RunWith(RobolectricTestRunner.class)
public class V2UserProfileActivityTest {

    private UserInfo me;
    private UserInfo bob;

    @Before
    public void setUp() throws Exception {
        UserInfo[] annAndBob = ChatTestSupport.annAndBob();
        me = annAndBob[0];
        bob = annAndBob[1];
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    @Test
    public void deletedContactIsNoLongerMyFriend() throws Exception {
        V2UserProfileActivity profile = ChatTestSupport.openProfileOf("Bob");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Delete contact"));
        // scrollTo brings the item into view first, because it may sit below the visible part of
        // the profile.
        AppTestSupport.tap(AppTestSupport.scrollTo(profile.getWindow().getDecorView(), "Delete contact"));
        // Deletion asks for confirmation in a dialog.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");

        AppTestSupport.waitFor(profile::isFinishing);
        assertTrue(AppTestSupport.lastToastTexts().contains("Contact deleted"));
        assertFalse(Store.account(me.getUserId()).friends.containsKey(bob.getUserId()));
    }

    @Test
    public void friendBlockedWithTheProfilesSwitchIsOnMyBlockList() throws Exception {
        // Gives Bob a region, so the wait below can tell when the server's profile has arrived.
        Store.account(bob.getUserId()).region = "Harare";
        V2UserProfileActivity profile = ChatTestSupport.openProfileOf("Bob");
        ItemLayout block = profile.findViewById(R.id.switchBlackIL);
        AppTestSupport.waitFor(block::isShown);
        // once the server's profile has come (its region; the contacts' copy has none), as its late answer would undo the switch
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Harare"));
        AppTestSupport.tap(block.switchView);

        // The test takes Bob's friend entry turning to 1 as the block being stored.
        AppTestSupport.waitFor(() -> Integer.valueOf(1).equals(Store.account(me.getUserId()).friends.get(bob.getUserId())));
        AppTestSupport.waitFor(() -> profile.findViewById(R.id.blackTv).isShown());
    }

    @Test
    public void clearedHistoryIsGoneFromOurChat() throws Exception {
        ChatActivity chat = ChatTestSupport.openChatWith("Bob");
        ChatTestSupport.send(chat, "See you");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("See you"));
        // cleared once the server took it (cleared before, the server's answer would bring it back)
        AppTestSupport.waitFor(() -> {
            // readMark gives the message's status drawable, or null before one is set; the wait
            // ends once the mark is any drawable other than the two listed.
            Integer mark = ChatTestSupport.readMark(chat, "See you");
            return mark != null && !Arrays.asList(R.drawable.chat_icon_msg_item_read_state_0, R.drawable.chat_icon_msg_item_read_state_00).contains(mark);
        });
        // Closed before the profile opens, and rebuilt from the same intent afterwards.
        chat.finish();

        V2UserProfileActivity profile = ChatTestSupport.openProfileOf("Bob");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Clear chat history"));
        AppTestSupport.tap(AppTestSupport.scrollTo(profile.getWindow().getDecorView(), "Clear chat history"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Delete");
        AppTestSupport.waitFor(profile::isFinishing);

        // A fresh ChatActivity from the first one's intent loads the history again.
        ChatActivity after = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
        // Absence has nothing to wait for, so the looper runs 20 rounds of 100 ms, with 50 ms real
        // sleeps between them for background work: 2 s of looper time and about 1 s of wall time
        // before the check.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse(AppTestSupport.visibleTexts(after).contains("See you"));
    }
}
