/*
 * Three users take part: Bob is the friend, Nomvula posts the moment, and Ann shares it. Ann's app
 * connects to IM while an ImTestClient logs in as Bob. Ann picks "Share to chat" from the moment's
 * share menu, moves from the recent-chat picker to the contacts list, picks Bob and sends. The
 * test then takes the chat-forward packet Bob's client received and checks its message type and
 * the moment id inside its JSON. setUp and tearDown log out of IM so that no connection or user
 * carries over between tests.
 */
package com.belvelio.sasa.post.business.moment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.business.contact.ContactsActivity;
import com.belvelio.sasa.chat.business.recentselect.RecentChatSelectActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** Sharing a moment into a chat: the moment's share button, "Share to chat", a friend picked from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class PostShareToChatTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // IM is logged out first, so the test starts with no connection left from an earlier test.
        AppTestSupport.logOutIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        // Clears the logged-in user after IM is logged out.
        UserCookies.resetUserInfo();
    }

    @Test
    public void readerSharesAMomentWithAFriend() throws Exception {
        UserInfo bob = AppTestSupport.signUpAndLogIn("Bob");
        UserInfo author = AppTestSupport.signUpAndLogIn("Nomvula");
        String articleId = Store.postMoment(author.getUserId(), "Victoria Falls at dawn");
        // Ann signs in last, so the feed, friends and IM connection below are hers.
        UserInfo me = AppTestSupport.signUpAndLogIn("Ann");
        // Makes Bob Ann's friend, which the contacts list needs in order to show him.
        Store.befriend(me.getUserId(), bob.getUserId());
        AppTestSupport.connectIm();
        // try-with-resources closes Bob's client even when an assertion fails.
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            MainActivity main = MomentsTab.open();
            View row = AppTestSupport.scrollTo(main.getWindow().getDecorView(), "Victoria Falls at dawn");
            // Climbs to the RecyclerView's direct child, so tv_share_ctrl is found in this
            // moment's row.
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
                row = (View) row.getParent();
            }
            AppTestSupport.tap(row.findViewById(R.id.tv_share_ctrl));
            AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_ctrl_moment_share_to_chat));

            RecentChatSelectActivity picker = Robolectric.buildActivity(RecentChatSelectActivity.class,
                    AppTestSupport.waitForStart(RecentChatSelectActivity.class)).setup().get();
            // The contactLL row leads from the recent-chat picker to the full contacts list.
            AppTestSupport.tap(picker, com.belvelio.sasa.chat.R.id.contactLL);
            ContactsActivity contacts = AppTestSupport.openNext(picker);
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).contains("Bob"));
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Bob");
            // The send button is looked up in the top window, where the confirmation appears.
            AppTestSupport.tap(AppTestSupport.topWindowView().findViewById(com.belvelio.sasa.chat.R.id.rl_send));

            // A one-element array lets the lambda keep the packet it polls for, because lambdas
            // can capture only effectively final locals.
            byte[][] push = new byte[1][];
            // Polls Bob's client until a body arrives for the chat-forward command.
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdChatForward)) != null);
            ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
            // The test expects message type 16 for a shared moment. The message body is JSON,
            // parsed with Gson to read the moment id.
            assertEquals(16, delivered.getMsgType());
            assertEquals(articleId, new Gson().fromJson(delivered.getMsg(), MyMessageJson.class).getMomentId());
        }
    }
}
