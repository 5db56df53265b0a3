/*
 * Tests the state signals of an open one-to-one chat: read receipts, the delivered mark, typing
 * and presence. Packets the app sends are taken from Bob's client by command and decoded with the
 * matching payload parser. The app's side is checked through visible texts and through readIcon,
 * which finds the read-state drawable next to a sent message. The delivered test sends while Bob
 * is offline and logs his client in only afterwards.
 */
package com.belvelio.sasa.chat.business.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;

import cn.jiguang.imui.R;
import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.InputStatePayload;
import com.belvelio.sasa.common.nio.proto.client.MessageStatePayload;
import com.belvelio.sasa.common.user.UserCookies;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


/** What the open conversation tells and shows of the two sides: delivered and read receipts, typing, online state. */
@RunWith(RobolectricTestRunner.class)
public class ChatStateTest {

    private UserInfo bob;
    private UserInfo me;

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
    public void messageReadInTheOpenChatSendsAReadReceipt() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            // the chat has loaded Bob's settings (read receipts on)
            AppTestSupport.waitFor(() -> FriendDao.getInstance().findFriend(bob.getUserId()).getReadingStatus() == 1);
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Did you get it?")));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Did you get it?"));

            byte[][] state = new byte[1][];
            // The receipt is taken under cmdHeartbeat. The test expects state 3 and Ann's numeric
            // id as the sender id.
            AppTestSupport.waitFor(() -> (state[0] = bobsPhone.takeBody(PacketFactory.cmdHeartbeat)) != null);
            MessageStatePayload read = MessageStatePayload.parse(state[0]);
            assertEquals(3, read.getState());
            assertEquals(Long.parseLong(me.getUserId()), read.getSenderId());
        }
    }

    @Test
    public void sentMessageShowsDeliveredOnceBobsPhoneHasIt() throws Exception {
        ChatActivity chat = ChatTestSupport.openChatWith("Bob");
        ChatTestSupport.send(chat, "Are you there?");
        // the sent row is added to the list asynchronously; readIcon needs it there
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Are you there?"));
        // Bob's phone is off: the server has it (sent), Bob doesn't yet
        AppTestSupport.waitFor(() -> readIcon(chat, "Are you there?") == R.drawable.chat_icon_msg_item_read_state_1);

        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            // Once Bob's client logs in and takes the waiting message, the icon must change from
            // read_state_1 to read_state_2.
            bobsPhone.receiveChat();
            AppTestSupport.waitFor(() -> readIcon(chat, "Are you there?") == R.drawable.chat_icon_msg_item_read_state_2);
        }
    }

    /** The drawable of the read-state icon beside this sent message. */
    private static int readIcon(ChatActivity chat, String text) {
        // scrollTo returns the view showing the text. The loop climbs its parents until one
        // contains the read icon, which is the message row.
        View row = AppTestSupport.scrollTo(chat.chatView.getMessageListView(), text);
        while (row.findViewById(R.id.aurora_tv_msgitem_item_read) == null) {
            row = (View) row.getParent();
        }
        ImageView icon = row.findViewById(R.id.aurora_tv_msgitem_item_read);
        // The helper returns 0 when no drawable is set. Otherwise it returns the resource id the
        // drawable was created from, for comparison with the drawable constants.
        return icon.getDrawable() == null ? 0 : Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void typingAndOnlineStateShowOnBothSides() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            // "Online" shows once Bob's presence has reached the open chat.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Online"));

            // Typing part of a word sends a typing state to Bob, taken under cmdMessageRecall, and
            // the test expects input type 2.
            AppTestSupport.type(chat.chatView.getChatInputView().getInputView(), "Hel");
            byte[][] state = new byte[1][];
            AppTestSupport.waitFor(() -> (state[0] = bobsPhone.takeBody(PacketFactory.cmdMessageRecall)) != null);
            assertEquals(2, InputStatePayload.parse(state[0]).getInputType());

            // Bob sends state 2 and then 1. The chat must show "typing…" and then "Online" again.
            bobsPhone.sendPresence(me.getUserId(), 2);
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("typing…"));
            bobsPhone.sendPresence(me.getUserId(), 1);
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Online"));
        }
    }
}
