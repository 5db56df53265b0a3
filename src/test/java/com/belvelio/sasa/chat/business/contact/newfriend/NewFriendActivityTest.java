/*
 * Covers the new-friends screen with Bob and the app user Ann. Friend requests are checked from
 * both sides. Ann can find Bob by mobile and add him, and Bob's ImTestClient then receives a
 * notice push. Or Bob's client can send a request to Ann; the app stores it as a MyNotice row, and
 * Ann accepts it, refuses it from Bob's profile, or deletes it through the row's swipe menu. Each
 * case is then checked in the server store and the local rows. The last tests check the SMS
 * invitation intent, and that My QR code shows a code decoding to Ann's user-info URL.
 */
package com.belvelio.sasa.chat.business.contact.newfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.inavite.InviteActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.nio.ImTestClient;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.proto.client.WalletNoticePayload;
import com.belvelio.sasa.common.user.LbsPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.SaSaCallUtil;
import com.belvelio.sasa.main.business.user.code.MyCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;

/** New friends: finding a user and asking them to be friends, accepting a request that came in, and my code. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendActivityTest {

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

    @Test
    public void userFoundByMobileGetsMyFriendRequest() throws Exception {
        // what Bob's privacy switch "Require approval to add me" (authority 8) leaves
        Store.account(bob.getUserId()).authorities.put(8, 1);
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
            // Opens the search field; the keyboard action below submits the typed mobile.
            AppTestSupport.tap(screen, R.id.originalLL);
            EditText search = screen.findViewById(R.id.et_search);
            // Searches with the mobile the server store holds for Bob.
            AppTestSupport.type(search, Store.account(bob.getUserId()).mobile);
            AppTestSupport.pressKeyboardAction(search);
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("Bob"));

            AppTestSupport.clickText(screen.getWindow().getDecorView(), "Bob");
            V2UserProfileActivity profile = Robolectric.buildActivity(V2UserProfileActivity.class,
                    AppTestSupport.waitForStart(V2UserProfileActivity.class)).setup().get();
            View add = profile.findViewById(R.id.addFriendTv);
            // The add button is tapped only once the profile shows Bob's name and the button is
            // visible.
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(profile).contains("Bob") && add.getVisibility() == View.VISIBLE);
            AppTestSupport.tap(add);

            AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Friend request sent"));
            byte[][] push = new byte[1][];
            // The request reaches Bob's phone as a packet with this command; the one-slot array
            // carries its body out of the lambda.
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdTypingNotify)) != null);
            WalletNoticePayload notice = WalletNoticePayload.parse(push[0]);
            // The test expects type 102 for a request, and 101 after one is accepted in the next
            // test.
            assertEquals(102, notice.getType());
            assertEquals(Long.parseLong(me.getUserId()), notice.getFromId());
            // The notice text carries the requester's name.
            assertTrue(notice.getMsg().contains("Ann"));
            // With approval required, Bob's friends must still lack Ann after the request.
            assertFalse(Store.account(bob.getUserId()).friends.containsKey(me.getUserId()));
        }
    }

    @Test
    public void acceptedRequestMakesUsFriends() throws Exception {
        // Now Ann requires approval, so Bob's request waits for her answer instead of making them
        // friends at once.
        Store.account(me.getUserId()).authorities.put(8, 1);
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            bobsPhone.sendFriendRequest(me.getUserId(), "Hi Ann, it's Bob");
            // the app stores the notice it is pushed
            AppTestSupport.waitFor(() -> LitePal.where("fromId = ?", bob.getUserId()).count(MyNotice.class) > 0);

            // Built after the notice is stored, so the list has it to show when it loads.
            NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("Hi Ann, it's Bob"));
            // The confirm button inside Bob's row accepts the request.
            AppTestSupport.tap(rowOf(screen.findViewById(R.id.newFriendLv), "Bob").findViewById(R.id.tv_confirm));

            // Friendship must appear on both accounts: Ann's side is waited for, then Bob's is
            // asserted.
            AppTestSupport.waitFor(() -> Store.account(me.getUserId()).friends.containsKey(bob.getUserId()));
            assertTrue(Store.account(bob.getUserId()).friends.containsKey(me.getUserId()));
            AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(screen).contains("Hi Ann, it's Bob"));
            assertTrue(AppTestSupport.lastToastTexts().contains("Success"));
            byte[][] push = new byte[1][];
            AppTestSupport.waitFor(() -> (push[0] = bobsPhone.takeBody(PacketFactory.cmdTypingNotify)) != null);
            // Bob is pushed a notice of the acceptance, with type 101.
            assertEquals(101, WalletNoticePayload.parse(push[0]).getType());
        }
    }

    @Test
    public void requestRefusedOnTheRequestersProfileLeavesUsStrangers() throws Exception {
        Store.account(me.getUserId()).authorities.put(8, 1);
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            bobsPhone.sendFriendRequest(me.getUserId(), "Hi Ann, it's Bob");
            AppTestSupport.waitFor(() -> LitePal.where("fromId = ?", bob.getUserId()).count(MyNotice.class) > 0);

            NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("Hi Ann, it's Bob"));
            // Tapping the row's body, not its confirm button, opens Bob's profile, where the
            // refusal is made.
            AppTestSupport.tap(rowOf(screen.findViewById(R.id.newFriendLv), "Bob").findViewById(R.id.itemLL));
            V2UserProfileActivity profile = Robolectric.buildActivity(V2UserProfileActivity.class,
                    AppTestSupport.waitForStart(V2UserProfileActivity.class)).setup().get();
            View refuse = profile.findViewById(R.id.refuseTv);
            AppTestSupport.waitFor(refuse::isShown);
            AppTestSupport.tap(refuse);

            AppTestSupport.waitFor(() -> AppTestSupport.lastToastTexts().contains("Success"));
            // Checked after the toast: refusing must remove Ann's stored notice from Bob as well
            // as leave them unfriended.
            assertEquals(0, LitePal.where("fromId = ?", bob.getUserId()).count(MyNotice.class));
            assertFalse(Store.account(me.getUserId()).friends.containsKey(bob.getUserId()));
        }
    }

    @Test
    public void requestDeletedFromItsSwipeMenuLeavesTheList() throws Exception {
        Store.account(me.getUserId()).authorities.put(8, 1);
        try (ImTestClient bobsPhone = new ImTestClient(bob).login()) {
            bobsPhone.sendFriendRequest(me.getUserId(), "Hi Ann, it's Bob");
            AppTestSupport.waitFor(() -> LitePal.where("fromId = ?", bob.getUserId()).count(MyNotice.class) > 0);

            NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
            AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(screen).contains("Hi Ann, it's Bob"));
            View swipe = rowOf(screen.findViewById(R.id.newFriendLv), "Bob").findViewById(R.id.swipeMenuView);
            AppTestSupport.swipeLeft(swipe);
            View delete = swipe.findViewById(R.id.delLL);
            // The swipe is done once the row's scroll offset plus its width reaches the delete
            // button's right edge, so the whole button is on screen.
            AppTestSupport.waitFor(() -> swipe.getScrollX() + swipe.getWidth() >= delete.getRight());
            AppTestSupport.tap(delete);
            // Deleting asks for confirmation in a dialog.
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");

            AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(screen).contains("Hi Ann, it's Bob"));
            // Both the list row and the stored LitePal notice must go.
            AppTestSupport.waitFor(() -> LitePal.where("fromId = ?", bob.getUserId()).count(MyNotice.class) == 0);
        }
    }

    @Test
    public void inviteBySmsOpensTheMessagesAppWithTheInvitation() throws Exception {
        NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        AppTestSupport.tap(screen, R.id.itemInviteLL);
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class,
                AppTestSupport.waitForStart(InviteActivity.class)).setup().get();
        AppTestSupport.clickText(invite.getWindow().getDecorView(), "SMS");

        // Robolectric records started intents instead of launching them; the next one from the
        // invite screen is the messages app's.
        Intent sms = Shadows.shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // smsto: without a number leaves the recipient for the user to choose.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Join me on Fendano: http"));
    }

    /** The list row whose name shows this one. */
    private static View rowOf(ListView list, String name) {
        // Only the list's attached children are searched, so the row must be on screen; children
        // without a nameTv are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.nameTv);
            // contentEquals compares against the view's CharSequence without first building a
            // String from it.
            if (nameView != null && name.contentEquals(nameView.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails with the missing name, not with a later null dereference at the caller.
        throw new AssertionError("no row shows " + name);
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, so the QR bitmap can be decoded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myCodeOpensFromNewFriends() throws Exception {
        NewFriendActivity screen = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
        AppTestSupport.clickText(screen.getWindow().getDecorView(), "My QR code");
        MyCodeActivity code = Robolectric.buildActivity(MyCodeActivity.class, AppTestSupport.waitForStart(MyCodeActivity.class)).setup().get();
        ImageView qr = code.findViewById(com.belvelio.sasa.main.R.id.codeIv);
        // Passes once the image holds a bitmap that decodes to the URL built from Ann's QR code
        // value.
        AppTestSupport.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable && SaSaCallUtil.buildUserInfoUrl(me.getQrCode())
                .equals(AppTestSupport.decodeQr(((BitmapDrawable) qr.getDrawable()).getBitmap())));
    }
}
