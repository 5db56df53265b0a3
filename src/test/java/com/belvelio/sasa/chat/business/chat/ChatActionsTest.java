/*
 * Tests the long-press actions on messages in Ann's conversation with Bob. Each test logs in
 * friends' own clients as ImTestClient, drives the app's screens through ChatTestSupport, and
 * checks both what the app shows and the packets the friend's client receives, read in order
 * through next(). setUp creates the users and friendships before connecting IM, and tearDown logs
 * out of IM and resets the stored user so the next test starts over.
 */
package com.belvelio.sasa.chat.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.recentselect.RecentChatSelectActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.nio.proto.client.MessageStatePayload;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/** A message's long-press menu in the open conversation: recall, reply, copy, delete and forward. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

    /**
     * Bob and Carol are Ann's friends; setUp sets these again for each test.
     */
    private UserInfo bob;
    private UserInfo carol;
    /**
     * Ann signs up last of the three, and the app acts as her.
     */
    private UserInfo me;

    /**
     * Same steps as ChatTestSupport.annAndBob, plus Carol as a second friend so the forward test
     * has a recent chat other than Bob's to pick.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        carol = AppTestSupport.signUpAndLogIn("Carol");
        me = AppTestSupport.signUpAndLogIn("Ann");
        Store.befriend(me.getUserId(), bob.getUserId());
        Store.befriend(me.getUserId(), carol.getUserId());
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    /**
     * Waits until the client has a body for this command and returns it. The one-element array
     * lets the lambda store the body it got. Calling it twice with the same command, as the
     * forward test does, expects two separate bodies.
     */
    private static byte[] next(ImTestClient phone, int cmd) throws Exception {
        byte[][] body = new byte[1][];
        AppTestSupport.waitFor(() -> (body[0] = phone.takeBody(cmd)) != null);
        return body[0];
    }

    /**
     * The push's msg field is itself MyMessageJson in JSON, so it is parsed twice to reach the
     * text.
     */
    private static String text(byte[] chatPush) throws Exception {
        return new Gson().fromJson(ChatPushPayload.parse(chatPush).getMsg(), MyMessageJson.class).getText();
    }

    @Test
    public void recalledMessageIsTakenBackOnBothSides() throws Exception {
        // try-with-resources closes Bob's client even when an assertion fails.
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            ChatTestSupport.send(chat, "Oops");
            // Bob's copy of the sent message gives the id that the recall must carry.
            long msgId = ChatPushPayload.parse(next(bobsPhone, PacketFactory.cmdChatForward)).getMsgId();

            ChatTestSupport.messageAction(chat, "Oops", "Recall");

            // The recall reaches Bob as a MessageStatePayload under cmdHeartbeat; the test expects
            // state 4 and the id of the message sent before.
            MessageStatePayload recall = MessageStatePayload.parse(next(bobsPhone, PacketFactory.cmdHeartbeat));
            assertEquals(4, recall.getState());
            assertEquals(msgId, recall.getMsgId());
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("You recalled a message"));
            // The earlier wait has passed, so the recall notice has already replaced the text on
            // Ann's side.
            assertFalse(AppTestSupport.visibleTexts(chat).contains("Oops"));
        }
    }

    @Test
    public void replyQuotesTheMessageAndCopyAndDeleteWork() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Lunch at noon?")));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Lunch at noon?"));

            // Copy comes first, so the clipboard holds only the received message's text.
            ChatTestSupport.messageAction(chat, "Lunch at noon?", "Copy");
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("Lunch at noon?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            ChatTestSupport.messageAction(chat, "Lunch at noon?", "Reply");
            ChatTestSupport.send(chat, "Yes");
            // A reply sent after Reply is flagged with isReply 1 and quotes the old message in
            // oldMsg.
            MyMessageJson reply = new Gson().fromJson(ChatPushPayload.parse(next(bobsPhone, PacketFactory.cmdChatForward)).getMsg(), MyMessageJson.class);
            assertEquals("Yes", reply.getText());
            assertEquals(1, reply.getIsReply());
            assertTrue(reply.getOldMsg().contains("Lunch at noon?"));

            // deleted once the server took it, as its mark shows (deleted before, the server's answer would bring it back)
            AppTestSupport.waitFor(() -> {
                Integer mark = ChatTestSupport.readMark(chat, "Yes");
                // The two state_0 drawables don't count as taken by the server; any other mark
                // does.
                return mark != null && !java.util.Arrays.asList(R.drawable.chat_icon_msg_item_read_state_0, R.drawable.chat_icon_msg_item_read_state_00).contains(mark);
            });
            ChatTestSupport.messageAction(chat, "Yes", "Delete");
            AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(chat).contains("Yes"));
        }
    }

    /**
     * Two of Bob's messages are selected and forwarded to Carol, and her client must get both
     * texts.
     */
    @Test
    public void twoSelectedMessagesAreForwardedToTheChosenChat() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login();
             ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            // Carol wrote first, so she is among the recent chats
            carolsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Hi Ann")));
            // Carol's message is sent before the conversation opens, so her chat already exists
            // when the forward list loads.
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Party on Friday")));
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Bring snacks")));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).containsAll(List.of("Party on Friday", "Bring snacks")));

            // Forward turns on select mode with that message picked; a tap on another row picks it too
            ChatTestSupport.messageAction(chat, "Party on Friday", "Forward");
            RecyclerView list = chat.chatView.getMessageListView();
            View row = AppTestSupport.scrollTo(list, "Bring snacks");
            // Climbs from the matched text view to the row that is a direct child of the list,
            // where the foreground view lives.
            while (row.getParent() != list) {
                row = (View) row.getParent();
            }
            // In select mode, a tap on a row's foreground view adds that row, so the counter goes
            // from 1 to 2.
            AppTestSupport.tap(row.findViewById(R.id.ll_base_msg_item_foreground));
            assertEquals("2", chat.chatView.selectNumberTv.getText().toString());
            AppTestSupport.tap(chat, R.id.forwardMsgIv);

            RecentChatSelectActivity select = Robolectric.buildActivity(RecentChatSelectActivity.class,
                    AppTestSupport.waitForStart(RecentChatSelectActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(select).contains("Carol"));
            AppTestSupport.clickText(select.getWindow().getDecorView(), "Carol");
            // Send is clicked in the topmost window, which the choice of Carol brings up.
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Send");

            // The two pushes are collected as a set, so the test doesn't depend on which forwarded
            // message arrives first.
            Set<String> forwarded = new HashSet<>(List.of(text(next(carolsPhone, PacketFactory.cmdChatForward)),
                    text(next(carolsPhone, PacketFactory.cmdChatForward))));
            assertEquals(Set.of("Party on Friday", "Bring snacks"), forwarded);
        }
    }
}
