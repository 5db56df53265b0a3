package com.belvelio.sasa.chat.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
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

/** The conversation screen: sending a text to another user through the IM server, and a received one shown. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        me = AppTestSupport.signUpAndLogIn("Ann");
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    private ChatActivity openChatWith(UserInfo user) {
        Friend friend = new Friend();
        friend.setUserId(user.getUserId());
        friend.setNickname(user.getNickname());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("iChat", friend);
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    @Test
    public void typedTextIsDeliveredToThePartner() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = openChatWith(bob);
            assertTrue(AppTestSupport.visibleTexts(chat).contains("Bob"));

            chat.chatView.getChatInputView().getInputView().setText("Hello Bob");
            chat.findViewById(R.id.aurora_menuitem_ib_send).performClick();

            byte[][] push = new byte[1][];
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdChatForward)) != null);
            ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
            assertEquals(Long.parseLong(me.getUserId()), delivered.getFromId());
            assertEquals("Hello Bob", new Gson().fromJson(delivered.getMsg(), MyMessageJson.class).getText());
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Hello Bob"));
            assertEquals("", chat.chatView.getChatInputView().getInputView().getText().toString());
        }
    }

    @Test
    public void messageFromThePartnerAppearsInTheOpenChat() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = openChatWith(bob);
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Hi Ann")));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Hi Ann"));
        }
    }
}
