/*
 * Checks that the phone-contacts screen marks which address-book entries belong to accounts.
 * AddressBook is a content provider registered under the contacts authority, and it answers every
 * query with the same two phone rows. One row holds Bob's mobile in another format, and the other
 * holds a different number. From Ann's Chats tab the test opens Contacts and accepts the upload
 * prompt. It then has Bob send a message so the who-is-here entry shows, and taps that entry. Last
 * it checks that Robert's row offers a chat, Dora's shows a state, and tapping Robert opens Bob's
 * profile.
 */
package com.belvelio.sasa.chat.business.contact.mobilecontact;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.ChatTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.V2ContactsActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;


/** Phone contacts from the Chats tab: which of the address book's people are here (the server matches their numbers). */
@RunWith(RobolectricTestRunner.class)
public class MobileContactActivityTest {

    /** The phone's address book: its phone numbers (ContactsContract Phone rows: contact id, number, name). */
    public static class AddressBook extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates reads the rows setUp fills in; both
         * slots must be set before any query.
         */
        static final Object[][] ROWS = new Object[2][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private UserInfo bob;
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        UserInfo[] annAndBob = ChatTestSupport.annAndBob();
        me = annAndBob[0];
        bob = annAndBob[1];
        // Bob's stored mobile with a country code and a space added, under a name unlike his
        // account's, so only a match on the number can tie this row to Bob.
        AddressBook.ROWS[0] = new Object[]{1, "+263 " + bob.getMobile(), "Robert Moyo"};
        AddressBook.ROWS[1] = new Object[]{2, "0711 000 001", "Dora Ncube"};
        // Registered under ContactsContract.AUTHORITY so the app's contact queries reach this
        // provider.
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);
        // Granted up front so the app's READ_CONTACTS check passes without a runtime prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @After
    public void tearDown() throws Exception {
        AppTestSupport.logOutIm();
        UserCookies.resetUserInfo();
    }

    @Test
    public void contactsWhoAreHereCanBeMessagedAndTheOthersInvited() throws Exception {
        MainActivity main = ChatTestSupport.openChatsTab();
        // the row below the recent chats shows to a user with a few friends (the Contacts screen loads mine)
        AppTestSupport.clickText((View) main.findViewById(R.id.chatIndexTabLayout).getParent(), "Contacts");
        V2ContactsActivity friends = Robolectric.buildActivity(V2ContactsActivity.class,
                AppTestSupport.waitForStart(V2ContactsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(friends).contains("Bob"));
        // the Contacts screen asks once whether to match the address book: the user lets it
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(friends.getString(R.string.me_tip_upload_mobile_contacts_title)));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), friends.getString(R.string.common_ctrl_continue));
        // Bob's message fills Ann's recent chats, after which the who-is-here entry is expected;
        // his session closes before the contacts screen is built.
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            bobsPhone.sendChat(me.getUserId(), new Gson().toJson(new MyMessageJson("Hi Ann")));
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(main).containsAll(List.of("Hi Ann", main.getString(R.string.usable_chat_who_is_here))));
            AppTestSupport.clickText(main.findViewById(R.id.rc_list), main.getString(R.string.usable_chat_who_is_here));
        }
        MobileContactActivity contacts = Robolectric.buildActivity(MobileContactActivity.class,
                AppTestSupport.waitForStart(MobileContactActivity.class)).setup().get();

        // Robert's number is Bob's account: his row offers a chat; Dora's offers an invitation
        View root = contacts.getWindow().getDecorView();
        // Polls until Robert's row is shown with its chat button visible and Dora's row has its
        // state text visible; row is called for Robert only once his name is visible, since it
        // scrolls to that text.
        AppTestSupport.waitFor(() -> {
            View robert = AppTestSupport.visibleTexts(contacts).contains("Robert Moyo") ? row(root, "Robert Moyo") : null;
            return robert != null && robert.findViewById(R.id.contacts_item_chat).isShown()
                    && row(root, "Dora Ncube").findViewById(R.id.stateTv).isShown();
        });
        AppTestSupport.clickText(root, "Robert Moyo");
        Intent profile = AppTestSupport.waitForStart(V2UserProfileActivity.class);
        assertTrue(profile.getExtras().toString().contains(bob.getUserId()));
    }

    /** The list row showing this text. */
    private static View row(View root, String text) {
        // scrollTo returns the view showing the text; climbing parents until one sits directly in
        // a ListView yields the whole row, so ids inside it can be looked up.
        View view = AppTestSupport.scrollTo(root, text);
        // With no ListView above, the climb leaves the view tree and throws, so the text must be
        // inside a list.
        while (!(view.getParent() instanceof android.widget.ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
