/*
 * Runs the customer-service chat end to end under Robolectric with one signed-up user. Each test
 * opens the main screen and visits the Discover tab, which stores the desk's address in PrefsStore
 * under "CustomerService". It then taps the Me row and builds ChatActivity from the intent that
 * row fired. Text typed in the chat is checked in the Helps inbox for the user's id, and
 * Helps.answer sends a reply that must show in the chat. The tests then either send a work order
 * from the chat menu, or end the chat and check that Helps.inChat turns false and the activity
 * finishes.
 */
package com.belvelio.sasa.chat.business.chat;

import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Helps;

/** Customer service from the Me tab: the help desk's page opens a chat with the desk, written to and answered over IM, a work order sent into it, the chat ended. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceChatTest {

    /**
     * The only account in these tests; its user id keys every Helps inbox, answer and inChat
     * lookup.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        // Reset here before each sign-up, since tearDown leaves LbsPrefs untouched.
        LbsPrefs.getInstance().setLbsList("");
        me = AppTestSupport.signUpAndLogIn("Nora");
        // Runs after signUpAndLogIn, so IM connects as the user just signed in; the desk's replies
        // come back over this connection.
        AppTestSupport.connectIm();
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    @Test
    public void theHelpDesksPageOpensAChatWithTheDesk() throws Exception {
        MainActivity main = MainScreen.open().get();
        // the Discover tab fetches the help desk's address from the customer-service dictionary
        MainScreen.tab(main, com.belvelio.sasa.main.R.string.main_tab_discovery);
        // The Me row is tapped only once the stored value is non-empty, so the chat opens with the
        // desk's address already in place.
        AppTestSupport.waitFor(() -> !PrefsStore.getInstance().getString("CustomerService").isEmpty());
        MainScreen.meRow(main, com.belvelio.sasa.main.R.string.me_txt_customer_service);
        // Robolectric records startActivity calls instead of launching them, so waitForStart hands
        // back the intent and the activity is built from it here.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();
        assertTrue(AppTestSupport.visibleTexts(chat).contains(chat.getString(R.string.chat_customer_service_name)));

        ChatTestSupport.send(chat, "My top-up did not arrive");
        // Passes once any inbox entry for this user contains the typed text, so any wrapping the
        // message gets on the way does not matter.
        AppTestSupport.waitFor(() -> Helps.inbox(me.getUserId()).stream().anyMatch(m -> m.contains("My top-up did not arrive")));
        // The reply is expected to be accepted, and then to reach the open chat over IM, which the
        // next wait checks.
        assertTrue(Helps.answer(me.getUserId(), "Tariro", "Let me look into it"));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("Let me look into it"));

        // one of my work orders, picked from the menu's list, is sent to the desk
        Helps.openWorkOrder(me.getUserId(), "Top-up missing", "A USD 5 top-up on 12 May");
        ChatTestSupport.tapMenu(chat, chat.getString(R.string.chat_menu_work_order));
        // The menu's work-order list opens in a dialog, and that dialog is polled until the order
        // created above is listed.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Top-up missing"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Top-up missing");
        // The order's description, not only its title, must arrive in the desk's inbox.
        AppTestSupport.waitFor(() -> Helps.inbox(me.getUserId()).stream().anyMatch(m -> m.contains("A USD 5 top-up on 12 May")));
    }
    @Test
    public void endChatTellsTheDeskAndClosesTheChat() throws Exception {
        MainActivity main = MainScreen.open().get();
        MainScreen.tab(main, com.belvelio.sasa.main.R.string.main_tab_discovery);
        AppTestSupport.waitFor(() -> !PrefsStore.getInstance().getString("CustomerService").isEmpty());
        MainScreen.meRow(main, com.belvelio.sasa.main.R.string.me_txt_customer_service);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();
        ChatTestSupport.send(chat, "Where is my refund?");
        AppTestSupport.waitFor(() -> Helps.inbox(me.getUserId()).stream().anyMatch(m -> m.contains("Where is my refund?")));
        assertTrue(Helps.answer(me.getUserId(), "Tariro", "It is on its way"));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(chat).contains("It is on its way"));

        // The end-chat control is found by its label inside the chat's own view.
        AppTestSupport.clickText(chat.chatView, chat.getString(R.string.chat_service_customer_end_chat));
        // Ending is checked on the desk's side first, and only then is the activity expected to be
        // finishing.
        AppTestSupport.waitFor(() -> !Helps.inChat(me.getUserId()));
        assertTrue(chat.isFinishing());
    }
}
