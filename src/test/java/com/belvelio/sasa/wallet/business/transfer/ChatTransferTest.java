/*
 * Tests money sent from a chat's transfer flow to the chat partner, checking balances in the
 * Wallets records and the transfer message kept in the LitePal database. Two tests build
 * TransferActivity from the intent the chat menu would send, after loading cards through
 * MainViewModel and waiting for the private cardsLoaded flag. The fingerprint test checks that a
 * finger touched after cancelling pays nothing. The invite test goes through a real chat with the
 * IM connection and must log it out again. shownWindowWith finds the pay dialog among the windows
 * Android has added.
 */
package com.belvelio.sasa.wallet.business.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.main.business.main.MainViewModel;
import com.belvelio.sasa.wallet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import standin.server.Wallets;

/** Sending money to the partner of a chat from the chat's transfer menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTransferTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void moneySentInAChatReachesThePartnerAndLeavesATransferMessage() throws Exception {
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        Wallets.link(tariro.getUserId(), "1", "263", tariro.getMobile(), "1357");
        // Rudo, signed up last, is the sender: his balance falls from 100 to 85 and Tariro's rises
        // from 0 to 15.
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "100");
        MainViewModel main = new MainViewModel(RuntimeEnvironment.getApplication());
        // Bank cards are loaded and awaited before the bound cards are loaded, and those are
        // awaited too, so TransferActivity finds both stored locally.
        main.loadBankCards();
        AppTestSupport.waitFor(() -> !WalletCardInfoDao.getInstance().getDisplayedCards().isEmpty());
        main.loadBindCards();
        AppTestSupport.waitFor(() -> WalletBindCardDao.getInstance().getPrimaryCard() != null);
        // the service country the wallet home kept when it was last opened
        WalletSp.getInstance().setServiceCountryCode("263");

        // what the chat's transfer menu opens (RouteNavigator.toTransferFragmentFromChat)
        Friend partner = new Friend();
        partner.setUserId(tariro.getUserId());
        partner.setNickname(tariro.getNickname());
        // "fromChatActivity" marks the chat entry and "iChat" carries the partner shown as the
        // recipient.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("iChat", partner).putExtra("fromChatActivity", true);
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, intent).setup().visible().get();
        assertTrue(AppTestSupport.visibleTexts(transfer).contains("Tariro"));
        // the partner's linked accounts are loaded before a transfer can go
        java.lang.reflect.Field loaded = TransferActivity.class.getDeclaredField("cardsLoaded");
        loaded.setAccessible(true);
        // cardsLoaded is private, so it is read by reflection until it turns true.
        AppTestSupport.waitFor(() -> loaded.getBoolean(transfer));

        AppTestSupport.type(transfer.findViewById(R.id.et_amount), "15");
        // The button becomes clickable only once an amount is entered.
        AppTestSupport.waitFor(() -> transfer.findViewById(R.id.tv_transfer).isClickable());
        AppTestSupport.tap(transfer.findViewById(R.id.tv_transfer));
        View payDialog = shownWindowWith(R.id.soft_view);
        // Four digits with no action key, unlike the PIN screen in the settings tests.
        for (int key : new int[]{R.id.pay_keyboard_two, R.id.pay_keyboard_five, R.id.pay_keyboard_eight, R.id.pay_keyboard_one}) {
            AppTestSupport.tap(payDialog.findViewById(key));
        }
        AppTestSupport.waitFor(transfer::isFinishing);
        assertTrue(AppTestSupport.lastToastTexts().contains(StringUtils2.getString(R.string.common_tip_sus)));
        // 100 − 15 = 85.00 for Rudo and 0 + 15 = 15.00 for Tariro.
        assertEquals(new BigDecimal("85.00"), Wallets.balance("263", me.getMobile()));
        assertEquals(new BigDecimal("15.00"), Wallets.balance("263", tariro.getMobile()));

        // the transfer message of the chat, kept on the phone
        AppTestSupport.waitFor(() -> !transferMessages(tariro.getUserId()).isEmpty());
        // Messages are stored with targetId set to the partner, and type 7 marks a transfer.
        MyMessage message = transferMessages(tariro.getUserId()).get(0);
        assertEquals("15", message.getMyMessageJson().getMoney());
        // The transfer is in ZWL, the currency of the 263 account.
        assertEquals("ZWL", message.getMyMessageJson().getCurrencyName());
    }

    @Test
    public void aTransferCancelledOnTheTouchIdDialogIsNotPaidByALaterTouch() throws Exception {
        // a phone with a fingerprint sensor and one finger enrolled, set up for fingerprint payments
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        Wallets.link(tariro.getUserId(), "1", "263", tariro.getMobile(), "1357");
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "100");
        // The same token is set on the server wallet and on the phone, so the pay dialog offers
        // the finger instead of the keypad.
        Wallets.wallet(me.getUserId()).fingerprint = "rudo-finger";
        WalletSp.getInstance().setFingerToken("rudo-finger");
        MainViewModel main = new MainViewModel(RuntimeEnvironment.getApplication());
        main.loadBankCards();
        AppTestSupport.waitFor(() -> !WalletCardInfoDao.getInstance().getDisplayedCards().isEmpty());
        main.loadBindCards();
        AppTestSupport.waitFor(() -> WalletBindCardDao.getInstance().getPrimaryCard() != null);
        WalletSp.getInstance().setServiceCountryCode("263");
        Friend partner = new Friend();
        partner.setUserId(tariro.getUserId());
        partner.setNickname(tariro.getNickname());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferActivity.class)
                .putExtra("iChat", partner).putExtra("fromChatActivity", true);
        TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class, intent).setup().visible().get();
        java.lang.reflect.Field loaded = TransferActivity.class.getDeclaredField("cardsLoaded");
        loaded.setAccessible(true);
        AppTestSupport.waitFor(() -> loaded.getBoolean(transfer));
        AppTestSupport.type(transfer.findViewById(R.id.et_amount), "15");
        AppTestSupport.waitFor(() -> transfer.findViewById(R.id.tv_transfer).isClickable());
        AppTestSupport.tap(transfer.findViewById(R.id.tv_transfer));

        // the pay dialog asks for the finger; Rudo cancels it, then touches the sensor
        View payDialog = shownWindowWith(R.id.ll_touch);
        // The touch area shows, which proves the fingerprint option is in use.
        assertEquals(View.VISIBLE, payDialog.findViewById(R.id.ll_touch).getVisibility());
        AppTestSupport.tap(payDialog.findViewById(R.id.tv_cancle));
        // If no authentication is pending after cancel, the shadow throws IllegalStateException,
        // which is caught; if one were still pending, this would report a match.
        try {
            sensor.authenticationSucceeds();
        } catch (IllegalStateException notListening) {
            // the dialog stopped the sensor when it was cancelled
        }
        // For about three real seconds, each pass advances the main looper's clock by 100 ms and
        // sleeps 20 ms, so delayed or background work has a chance to pay if it would.
        long end = System.currentTimeMillis() + 3_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Both balances are unchanged: 100.00 and 0.00.
        assertEquals(new BigDecimal("100.00"), Wallets.balance("263", me.getMobile()));
        assertEquals(new BigDecimal("0.00"), Wallets.balance("263", tariro.getMobile()));
    }

    @Test
    public void aPartnerWithoutTheMethodIsInvitedFromTheChatsTransfer() throws Exception {
        // Logs out any IM session a previous test left open; the finally block does the same
        // afterwards.
        AppTestSupport.logOutIm();
        // Tariro is never linked, so she has no method to receive a transfer.
        UserInfo tariro = AppTestSupport.signUpAndLogIn("Tariro");
        UserInfo me = AppTestSupport.signUpAndLogIn("Rudo");
        Wallets.link(me.getUserId(), "1", "263", me.getMobile(), "2581");
        Wallets.deposit("263", me.getMobile(), "100");
        // Friends on the server, so the chat with Tariro can be opened.
        standin.server.Store.befriend(me.getUserId(), tariro.getUserId());
        // Rudo has opened his wallet on this phone (its home keeps his linked account)
        com.belvelio.sasa.wallet.business.WalletHome.open();
        // The chat needs the IM connection, opened only after the home has kept Rudo's account.
        AppTestSupport.connectIm();
        try {
            com.belvelio.sasa.chat.business.chat.ChatActivity chat = com.belvelio.sasa.chat.ChatTestSupport.openChatWith("Tariro");
            com.belvelio.sasa.chat.ChatTestSupport.tapMenu(chat, "Transfer");
            AppTestSupport.clickText(AppTestSupport.topWindowView(), "To a mobile-money number");
            TransferActivity transfer = Robolectric.buildActivity(TransferActivity.class,
                    AppTestSupport.waitForStart(TransferActivity.class)).setup().visible().get();
            AppTestSupport.type(transfer.findViewById(R.id.et_amount), "15");
            // Transfer waits for Tariro's linked methods (none): then it offers to invite her
            AppTestSupport.waitFor(() -> {
                // Taps again while the dialog has not yet appeared, since a tap before Tariro's
                // methods load does not show it.
                if (!AppTestSupport.latestDialogTexts().contains("Invite now")) {
                    AppTestSupport.tap(transfer.findViewById(R.id.tv_transfer));
                }
                return AppTestSupport.latestDialogTexts().contains("Invite now");
            });
            AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Invite now");
            AppTestSupport.waitFor(() -> Wallets.invitations(tariro.getUserId()).size() == 1);
            // The invitation is recorded under Tariro as the sender's id followed by " 1".
            assertEquals(me.getUserId() + " 1", Wallets.invitations(tariro.getUserId()).get(0));
        } finally {
            AppTestSupport.logOutIm();
        }
    }

    private static List<MyMessage> transferMessages(String partnerId) {
        // Filters the type in memory after the LitePal query, keeping only transfer messages (type
        // 7) to this partner.
        return LitePal.where("targetId = ?", partnerId).find(MyMessage.class).stream()
                .filter(m -> m.getMsgType() == 7).collect(Collectors.toList());
    }

    /** The window (dialog or popup) shown last that holds this view. */
    private static View shownWindowWith(int id) throws Exception {
        // One pass of waitFor, whose condition already holds, before the window list is read.
        AppTestSupport.waitFor(() -> true);
        // WindowManagerGlobal's private mViews list holds the root view of each added window,
        // dialogs and popups included.
        java.lang.reflect.Field views = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = (List<View>) views.get(android.view.WindowManagerGlobal.getInstance());
        // Searches from the end so the most recently added window with the view wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(id) != null) {
                return shown.get(i);
            }
        }
        // Fails the test when no window holds the view.
        throw new AssertionError("no window shows view " + id);
    }
}
