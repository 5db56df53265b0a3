/*
 * Tests the one-to-one conversation with a live IM connection. In each test a second client logs
 * in as Bob, the app opens its chat with Bob, and the test checks traffic in one direction. setUp
 * takes Ann and Bob from ChatTestSupport, with Ann as the app's user. tearDown logs the app out of
 * IM and resets the stored user, so each test starts from no session.
 */
package com.belvelio.sasa.chat.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The conversation screen, opened from the Chats tab's contacts: sending a text to a friend through the IM server, and a received one shown. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        // Index 0 is the app's own user and index 1 is the partner. The sender-id assertion
        // depends on this order.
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
    public void typedTextIsDeliveredToThePartner() throws Exception {
        // try-with-resources closes Bob's client even when an assertion fails, so his session does
        // not carry into the next test.
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            assertTrue(AppTestSupport.visibleTexts(chat).contains("Bob"));

            ChatTestSupport.send(chat, "Hello Bob");

            // A lambda can only capture effectively final locals, so a one-element array lets the
            // polling lambda keep the packet it took.
            byte[][] push = new byte[1][];
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdChatForward)) != null);
            ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
            // The push holds the sender id as a number while UserInfo holds it as a string, so the
            // string is parsed before comparing.
            assertEquals(Long.parseLong(me.getUserId()), delivered.getFromId());
            assertEquals("Hello Bob", new Gson().fromJson(delivered.getMsg(), MyMessageJson.class).getText());
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Hello Bob"));
            // Once the message has been sent, the input box must be back to an empty string.
            assertEquals("", chat.chatView.getChatInputView().getInputView().getText().toString());
        }
    }

    @Test
    public void messageFromThePartnerAppearsInTheOpenChat() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Hi Ann")));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Hi Ann"));
        }
    }
}
