/*
 * Tests the "+" menu items that send structured messages, plus an @-mention in a group. Unlike the
 * other chat tests, setUp creates its own users. It signs up Bob, Carol and then Ann, records both
 * friendships with Ann in the server Store, and only then connects IM. Each test opens the chat
 * with Bob, works through the screen the menu item starts, and reads the result from Bob's push
 * through received(). The group test reads Carol's group push instead.
 */
package com.belvelio.sasa.chat.business.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.ContactsActivity;
import com.belvelio.sasa.chat.business.group.GroupMembersActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.business.user.card.MyCardActivity;
import com.belvelio.sasa.pay.business.gift.WalletGiftCardActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import standin.server.Store;

/** The conversation's "+" menu: a friend's profile card, my contact card, a GIF and a gift card, each sent to the partner. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendTest {

    private UserInfo bob;
    private UserInfo carol;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        // Logging out and clearing the saved LBS list first removes state left by earlier tests
        // before new users are created.
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        bob = AppTestSupport.signUpAndLogIn("Bob");
        carol = AppTestSupport.signUpAndLogIn("Carol");
        // Ann is created last; the tests treat her as the app's user when IM connects.
        me = AppTestSupport.signUpAndLogIn("Ann");
        // Both friendships are stored before IM connects, so the contact pickers list Bob and
        // Carol.
        Store.befriend(me.getUserId(), bob.getUserId());
        Store.befriend(me.getUserId(), carol.getUserId());
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    /** The next message Bob's phone is pushed, of this type. */
    private static MyMessageJson received(ImTestClient phone, int msgType) throws Exception {
        // A one-element array lets the polling lambda keep the body it took. The body is consumed
        // even if the type assertion then fails.
        byte[][] push = new byte[1][];
        AppTestSupport.waitFor(() -> (push[0] = phone.takeBody(PacketFactory.cmdChatForward)) != null);
        ChatPushPayload delivered = ChatPushPayload.parse(push[0]);
        assertEquals(msgType, delivered.getMsgType());
        return new Gson().fromJson(delivered.getMsg(), MyMessageJson.class);
    }

    @Test
    public void friendPickedFromContactsIsSentAsTheirProfileCard() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            ChatTestSupport.tapMenu(chat, "Profile card");
            // The contact picker is built from the intent the chat recorded, because Robolectric
            // does not start it.
            ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class,
                    AppTestSupport.waitForStart(ContactsActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).contains("Carol"));
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Carol");
            // The confirmation appears in a separate top window, so the click goes to that
            // window's view.
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");

            // The profile card carries Carol's id and name, not the details of Bob, the chat
            // partner.
            MyMessageJson card = received(bobsPhone, 8);
            assertEquals(carol.getUserId(), card.getUser_id());
            assertEquals("Carol", card.getName());
        }
    }

    @Test
    public void myContactCardIsSent() throws Exception {
        // a card needs a last name, which a new user has yet to fill in
        Store.card(Store.account(me.getUserId())).lastName = "Moyo";
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            ChatTestSupport.tapMenu(chat, "Contact card");
            // The card screen shows the full name "Ann Moyo", which combines her sign-up name with
            // the last name set above.
            MyCardActivity card = Robolectric.buildActivity(MyCardActivity.class,
                    AppTestSupport.waitForStart(MyCardActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(card).contains("Ann Moyo"));
            AppTestSupport.clickText(card.getWindow().getDecorView(), "Send");

            MyMessageJson sent = received(bobsPhone, 9);
            assertEquals(me.getUserId(), sent.getUser_id());
            assertEquals("Ann Moyo", sent.getName());
        }
    }

    @Test
    public void gifPickedInThePickerIsSent() throws Exception {
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            ChatTestSupport.tapMenu(chat, "GIF");
            // The GIF picker opens in a window on top of the chat, and its "Thumbs up" entry is
            // sent right away.
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Thumbs up");

            MyMessageJson gif = received(bobsPhone, 30);
            // The GIF is sent inline as a base64 data URI rather than a file-service URL, with a
            // width of 200.
            assertTrue(gif.getImg_url().startsWith("data:image/gif;base64,"));
            assertEquals(200, gif.getW());
        }
    }

    /** The gift card screen offers my currencies and the service's cards; the gift is paid with my PIN and reaches Bob. */
    @Test
    public void giftCardIsPaidFromMyBalanceAndReachesTheFriend() throws Exception {
        // A balance of 40 USD and the PIN 2580 are set before the chat opens. Sending 15 must
        // leave exactly 25, because 40 − 15 = 25.
        Store.account(me.getUserId()).payBalances.put("USD", new BigDecimal("40"));
        Store.setPayPin(me.getUserId(), "2580");
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            ChatActivity chat = ChatTestSupport.openChatWith("Bob");
            ChatTestSupport.tapMenu(chat, "Gift");

            Intent gift = AppTestSupport.waitForStart(WalletGiftCardActivity.class);
            WalletGiftCardActivity screen = Robolectric.buildActivity(WalletGiftCardActivity.class, gift).setup().get();
            assertTrue(AppTestSupport.visibleTexts(screen).contains("USD"));
            androidx.recyclerview.widget.RecyclerView cards = screen.findViewById(com.belvelio.sasa.pay.R.id.recycler_banner);
            // The card banner loads asynchronously, so the test waits for at least one card before
            // typing the amount.
            AppTestSupport.waitFor(() -> cards.getChildCount() > 0);
            AppTestSupport.type(screen.findViewById(com.belvelio.sasa.pay.R.id.et_gift_card_tokens), "15");
            AppTestSupport.type(screen.findViewById(com.belvelio.sasa.pay.R.id.et_gift_card_message), "Happy birthday");
            AppTestSupport.tap(screen, com.belvelio.sasa.pay.R.id.tv_gift_card_next);
            // The tv_red_envelope view in the pop-up leads to the PIN pad, which is ready once
            // psi_view exists.
            AppTestSupport.tap(AppTestSupport.topWindowView().findViewById(com.belvelio.sasa.pay.R.id.tv_red_envelope));
            AppTestSupport.waitFor(() -> AppTestSupport.topWindowView().findViewById(com.belvelio.sasa.pay.R.id.psi_view) != null);
            View pad = AppTestSupport.topWindowView();
            // The PIN is entered one digit at a time by clicking the pad's keys that show each
            // digit.
            for (char digit : "2580".toCharArray()) {
                AppTestSupport.clickText(pad, String.valueOf(digit));
            }
            AppTestSupport.tap(pad.findViewById(com.belvelio.sasa.pay.R.id.pay_keyboard_action));

            MyMessageJson envelope = received(bobsPhone, 19);
            assertEquals("Happy birthday", envelope.getGreeting());
            // The amount arrives as the string "15", not as a number.
            assertEquals("15", envelope.getMoney());
            AppTestSupport.waitFor(screen::isFinishing);
            // BigDecimal.equals also compares scale, so the stored balance must be 25 with no
            // decimal places.
            assertEquals(new BigDecimal("25"), Store.account(me.getUserId()).payBalances.get("USD"));

            // my sent card in the chat: tapped, it shows it waits for Bob, with its amount
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Happy birthday"));
            AppTestSupport.clickText(chat.chatView.getMessageListView(), "Happy birthday");
            // Tapping the sent card opens a dialog, and its texts must include both the amount and
            // the currency.
            AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().containsAll(java.util.Arrays.asList("15", "USD")));
        }
    }

    @Test
    public void memberPickedAfterAnAtIsMentionedInTheGroupMessage() throws Exception {
        try (ImTestClient carolsPhone = new ImTestClient(carol).login()) {
            // a group with Bob and Carol, made as the recent chats' "start" button makes it
            Intent pick = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("type", 4);
            ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).containsAll(java.util.Arrays.asList("Bob", "Carol")));
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Bob");
            // A pause after each selection lets the picker handle one click before the next.
            ChatTestSupport.pause();
            AppTestSupport.clickText(contacts.getWindow().getDecorView(), "Carol");
            ChatTestSupport.pause();
            AppTestSupport.tap(contacts, R.id.done);
            // Tapping done starts a group ChatActivity, which the test builds from the recorded
            // start.
            ChatActivity group = Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();

            // Typing "@" in the group input opens the member picker.
            AppTestSupport.type(group.chatView.getChatInputView().getInputView(), "@");
            GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class,
                    AppTestSupport.waitForStart(GroupMembersActivity.class)).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(members).contains("Carol"));
            AppTestSupport.clickText(members.getWindow().getDecorView(), "Carol");
            ChatTestSupport.send(group, "lunch?");

            byte[][] push = new byte[1][];
            // Group messages reach Carol under cmdGroupForward rather than cmdChatForward.
            AppTestSupport.waitFor(() -> (push[0] = carolsPhone.takeBody(PacketFactory.cmdGroupForward)) != null);
            MyMessageJson sent = new Gson().fromJson(ChatPushPayload.parse(push[0]).getMsg(), MyMessageJson.class);
            // Picking Carol inserts "@Carol " ahead of the text typed after it.
            assertEquals("@Carol lunch?", sent.getText());
            // The first entry of the mention list must carry Carol's uid.
            assertEquals(carol.getUserId(), sent.getAtPartList().get(0).getUid());
        }
    }
}
