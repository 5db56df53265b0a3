package com.belvelio.sasa.chat;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.V2ContactsActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainFragment;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

import standin.server.Store;

/** Test helper of the chat tests: the Chats tab, a conversation opened from it, and the conversation's input bar. */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** A new device where Ann, Bob's friend, is logged in and on the IM server: {Ann, Bob}. */
    public static UserInfo[] annAndBob() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.logOutIm();
        LbsPrefs.getInstance().setLbsList("");
        UserInfo bob = AppTestSupport.signUpAndLogIn("Bob");
        UserInfo ann = AppTestSupport.signUpAndLogIn("Ann");
        Store.befriend(ann.getUserId(), bob.getUserId());
        AppTestSupport.connectIm();
        return new UserInfo[]{ann, bob};
    }

    /** The main screen on its Chats tab. */
    public static MainActivity openChatsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment tabs = (MainFragment) main.getSupportFragmentManager().findFragmentById(com.belvelio.sasa.main.R.id.fragmentLL);
        tabs.setCurrentTab(1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The conversation with this friend as a user opens it: Chats tab, Contacts, the friend's row, then Message on their profile. */
    public static ChatActivity openChatWith(String friendName) throws Exception {
        V2UserProfileActivity profile = openProfileOf(friendName);
        View message = profile.findViewById(R.id.itemChatLL);
        AppTestSupport.waitFor(() -> message.isShown());
        AppTestSupport.tap(message);
        return Robolectric.buildActivity(ChatActivity.class, AppTestSupport.waitForStart(ChatActivity.class)).setup().get();
    }

    /** This friend's profile as a user opens it: Chats tab, Contacts, then the friend's row. */
    public static V2UserProfileActivity openProfileOf(String friendName) throws Exception {
        MainActivity main = openChatsTab();
        // the Chats tab's own title bar (other tabs may show the same word)
        AppTestSupport.clickText((View) main.findViewById(R.id.chatIndexTabLayout).getParent(), "Contacts");
        V2ContactsActivity contacts = Robolectric.buildActivity(V2ContactsActivity.class,
                AppTestSupport.waitForStart(V2ContactsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(contacts).contains(friendName));
        AppTestSupport.clickText(contacts.getWindow().getDecorView(), friendName);
        return Robolectric.buildActivity(V2UserProfileActivity.class,
                AppTestSupport.waitForStart(V2UserProfileActivity.class)).setup().get();
    }

    /** Types the text into the input bar and taps send. */
    public static void send(ChatActivity chat, String text) {
        AppTestSupport.type(chat.chatView.getChatInputView().getInputView(), text);
        AppTestSupport.tap(chat.findViewById(R.id.aurora_menuitem_ib_send));
    }

    /** Opens the input bar's "+" panel and taps the item with this label. */
    public static void tapMenu(ChatActivity chat, String label) throws Exception {
        if (!chat.chatView.getChatInputView().isMenuShowing()) {
            AppTestSupport.tap(chat, R.id.aurora_menuitem_ib_menu);
        }
        AppTestSupport.clickText(chat.chatView.getChatInputView(), label);
    }

    /** Long-presses the message showing this text and picks the action from its menu, once the menu offers it (a send's ack may still be on its way). */
    public static void messageAction(ChatActivity chat, String text, String action) throws Exception {
        AppTestSupport.waitFor(() -> {
            AppTestSupport.longPress(AppTestSupport.scrollTo(chat.chatView.getMessageListView(), text));
            if (AppTestSupport.latestDialogTexts().contains(action)) {
                return true;
            }
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Cancel");
            return false;
        });
        AppTestSupport.clickText(AppTestSupport.topWindowView(), action);
    }

    /** The read mark (not sent, sent, delivered, read) of the message showing this text, or null while it has none. */
    public static Integer readMark(ChatActivity chat, String text) {
        View row = AppTestSupport.scrollTo(chat.chatView.getMessageListView(), text);
        while (row.getParent() != chat.chatView.getMessageListView()) {
            row = (View) row.getParent();
        }
        ImageView mark = row.findViewById(R.id.aurora_tv_msgitem_item_read);
        return mark == null || !mark.isShown() || mark.getDrawable() == null ? null
                : Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    /** Lets the app's double-tap guard pass before the next tap. */
    public static void pause() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
