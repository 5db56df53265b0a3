/*
 * Tests the contact screens for the app user Ann, who has two friends, Bob and Carol, set up in
 * the server store. One test opens V2ContactsActivity and checks that tapping a friend launches
 * V2UserProfileActivity with that friend's id. The other starts ContactsActivity in pick mode
 * (type 4), picks both friends, taps done, and sends a first message from the group chat that
 * opens. Bob's and Carol's phones are ImTestClient sessions, and each must receive a group-forward
 * packet from Ann carrying that text.
 */
package com.belvelio.sasa.chat.business.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Arrays;

import standin.server.Store;

/** The contact lists: browsing my friends, and picking friends for a new group chat. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    private UserInfo bob;
    private UserInfo carol;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        carol = AppTestSupport.signUpAndLogIn("Carol");
        // Ann signs up last, and she is the user the screens act as; both friendships below are
        // made with her id.
        me = AppTestSupport.signUpAndLogIn("Ann");
        Store.befriend(me.getUserId(), bob.getUserId());
        Store.befriend(me.getUserId(), carol.getUserId());
        // IM connects only after the friendships exist in the store.
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    @Test
    public void myFriendsAreListedAndOpenTheirProfile() throws Exception {
        V2ContactsActivity contacts = Robolectric.buildActivity(V2ContactsActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).containsAll(Arrays.asList("Bob", "Carol")));

        AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Carol");
        Intent profile = AppTestSupport.waitForStart(V2UserProfileActivity.class);
        // Only checks that Carol's id appears somewhere in the extras' string form; the key it is
        // stored under is not checked.
        assertTrue(profile.getExtras().toString().contains(carol.getUserId()));
    }

    @Test
    public void newGroupOfPickedFriendsGetsTheFirstMessage() throws Exception {
        // try-with-resources closes both phone sessions even when an assertion inside fails.
        try (ImTestClient bobsPhone = new ImTestClient(bob).login();
             ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            // the recent-chat "start" button: RouteNavigator.toContactsType4()
            Intent pick = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("type", 4);
            ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).containsAll(Arrays.asList("Bob", "Carol")));
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Bob");
            // a second tap within the app's double-tap guard would be dropped
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Carol");
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // After done, the test expects a ChatActivity start and the picker finishing.
            AppTestSupport.tap(contacts, R.id.done);

            ChatActivity group = Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();
            assertTrue(contacts.isFinishing());
            ChatTestSupport.send(group, "Hello all");

            for (ImTestClient phone : Arrays.asList(bobsPhone, carolsPhone)) {
                // A one-slot array lets the lambda below hand out the packet it takes, because a
                // lambda can only capture effectively final locals.
                byte[][] push = new byte[1][];
                // takeBody is polled until it returns a non-null body for this command; the
                // assignment inside the condition keeps that first body.
                AppTestSupport.waitFor(() -> (push[0] = phone.takeBody(PacketFactory.cmdGroupForward)) != null);
                ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
                // fromId is a long, so Ann's string user id is parsed before comparing.
                assertEquals(Long.parseLong(me.getUserId()), delivered.getFromId());
                // The pushed msg field is MyMessageJson in JSON form, and its text must equal what
                // Ann sent.
                assertEquals("Hello all", new Gson().fromJson(delivered.getMsg(), MyMessageJson.class).getText());
            }
        }
    }
}
