/*
 * Checks the global search from the recent-chat list. Bob's phone, an ImTestClient, sends Ann a
 * message, and the test waits until a MyMessage record for Bob exists in LitePal. It then builds
 * the search screen with an empty type list and key, types a word, and waits for the message to be
 * listed. Tapping the result must start a chat that shows both the message and Bob.
 */
package com.belvelio.sasa.chat.business.search;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.view.SimpleSearchView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The search from the recent-chat list: chat records found by a word and opened. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchIndexActivityTest {

    private UserInfo bob;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        // Ann signs up last, so UserCookies holds her and Bob's message goes to her id.
        AppTestSupport.signUpAndLogIn("Ann");
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    @Test
    public void wordFromAChatFindsTheMessageAndOpensItsChat() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            bobsPhone.sendChat(UserCookies.getUserInfo().getUserId(), new Gson().toJson(new MyMessageJson("Lunch at noon?")));
            // The search only begins once a stored record with Bob as targetId exists, so the
            // result has something to come from.
            AppTestSupport.waitFor(() -> LitePal.where("targetId = ?", bob.getUserId()).count(MyMessage.class) > 0);
        }
        // the recent-chat list's search bar: GlobalSearchIndexActivity.start(activity)
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GlobalSearchIndexActivity.class)
                .putExtra("type_list", new ArrayList<Integer>()).putExtra("key", "");
        GlobalSearchIndexActivity search = Robolectric.buildActivity(GlobalSearchIndexActivity.class, open).setup().get();
        // The lower-case "lunch" must still find "Lunch at noon?", so the match ignores case.
        AppTestSupport.type(((SimpleSearchView) search.findViewById(R.id.searchLayout)).getEditText(), "lunch");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(search).contains("Lunch at noon?"));

        AppTestSupport.clickText(search.getWindow().getDecorView(), "Lunch at noon?");
        // The chat screen is built from the intent that tapping the result started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Lunch at noon?"));
        assertTrue(AppTestSupport.visibleTexts(chat).contains("Bob"));
    }
}
