/*
 * Checks the Chats tab's recent-chat list by building MainActivity and switching its tab fragment
 * to index 1. In each test, Bob's phone, an ImTestClient, sends Ann a Gson-serialized
 * MyMessageJson, and the test waits until the screen shows both "Bob" and the text. One test then
 * taps Bob's row and waits for the chat screen that tap starts. The other swipes the row's menu
 * open and confirms a delete, after which the text must leave the list.
 */
package com.belvelio.sasa.chat.business.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainFragment;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

/** The Chats tab's recent-chat list. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatFragmentTest {

    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        // Ann signs up after Bob, so she is the user the Chats tab belongs to.
        me = AppTestSupport.signUpAndLogIn("Ann");
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    private static MainActivity openChatsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab fragment lives in the fragmentLL container. Index 1 is the Chats tab, and idling
        // the looper lets the switch take effect before the test goes on.
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentLL);
        tabs.setCurrentTab(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The list row whose texts include this one. */
    private static View rowShowing(RecyclerView list, String text) {
        // Only the RecyclerView's attached children are scanned, so a row scrolled out of view is
        // not found. When no row matches, an AssertionError is thrown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            // findViewsWithText matches any view whose text contains the given text, ignoring
            // case.
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void receivedMessageIsListedAndOpensItsChat() throws Exception {
        MainActivity main = openChatsTab();
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Hi Ann")));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).containsAll(Arrays.asList("Bob", "Hi Ann")));
        }
        // Activities started earlier are cleared, so the wait below sees the chat started by this
        // tap.
        Shadows.shadowOf(main).clearNextStartedActivities();
        RecyclerView list = main.findViewById(com.belvelio.sasa.chat.R.id.rc_list);
        // The row's views come from the chat module's R, unlike the main module's R imported here.
        AppTestSupport.tap(rowShowing(list, "Bob").findViewById(com.belvelio.sasa.chat.R.id.itemLL));
        Intent chat = AppTestSupport.waitForStart(ChatActivity.class);
        ChatActivity screen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("Hi Ann"));
        assertTrue(AppTestSupport.visibleTexts(screen).contains("Bob"));
    }

    @Test
    public void chatDeletedFromItsSwipeMenuLeavesTheList() throws Exception {
        MainActivity main = openChatsTab();
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Hi Ann")));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).containsAll(Arrays.asList("Bob", "Hi Ann")));
        }
        RecyclerView list = main.findViewById(com.belvelio.sasa.chat.R.id.rc_list);
        View row = rowShowing(list, "Bob");
        View swipe = row.findViewById(com.belvelio.sasa.chat.R.id.swipeMenuView);
        AppTestSupport.swipeLeft(swipe);
        View delete = row.findViewById(com.belvelio.sasa.chat.R.id.delLL);
        // the menu slides fully open
        AppTestSupport.waitFor(() -> swipe.getScrollX() + swipe.getWidth() >= delete.getRight());
        AppTestSupport.tap(delete);
        // "Confirm" is clicked in the delete dialog shown in the top window.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");

        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(main).contains("Hi Ann"));
    }
}
