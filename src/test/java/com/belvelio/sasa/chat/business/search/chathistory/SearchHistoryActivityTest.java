/*
 * Checks searching within one conversation. The chat with Bob is opened first, then Bob's phone,
 * an ImTestClient, sends two messages. The test waits for the later one in the chat, goes from the
 * chat title to Bob's profile, and opens its history search. Typing "Dinner" must list the dinner
 * message and leave out the other one.
 */
package com.belvelio.sasa.chat.business.search.chathistory;

import static org.junit.Assert.assertFalse;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Searching one conversation from the partner's profile (opened from the chat's title) finds the messages with the words. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryActivityTest {

    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        // annAndBob returns Ann at index 0 and Bob at index 1.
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
    public void searchInTheConversationFindsTheMessage() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            // The chat is open before Bob sends, so both messages arrive into the open screen.
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Dinner at eight")));
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Bus at noon")));
            // Waiting for the second message, sent last, gives both time to arrive before the
            // search.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Bus at noon"));

            AppTestSupport.tap(chat, R.id.titleNameTv);
            V2UserProfileActivity profile = Robolectric.buildActivity(V2UserProfileActivity.class,
                    AppTestSupport.waitForStart(V2UserProfileActivity.class)).setup().get();
            // The history row is tapped only once it shows, because tapping it before then would
            // open nothing.
            AppTestSupport.waitFor(() -> profile.findViewById(R.id.itemHistoryIL1).isShown());
            AppTestSupport.tap(profile, R.id.itemHistoryIL1);
            SearchHistoryActivity search = Robolectric.buildActivity(SearchHistoryActivity.class,
                    AppTestSupport.waitForStart(SearchHistoryActivity.class)).setup().get();
            AppTestSupport.type(search.findViewById(R.id.searchTv), "Dinner");

            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(search).contains("Dinner at eight"));
            // The other message, which lacks the word, must be left out of the results.
            assertFalse(AppTestSupport.visibleTexts(search).contains("Bus at noon"));
        }
    }
}
