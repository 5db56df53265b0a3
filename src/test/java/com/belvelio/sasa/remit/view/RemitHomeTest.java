/*
 * Drives a logged-in South African sender from the remit home into the transfer history and then
 * into one transfer's details, checking what each screen shows. setUp signs up an app user and
 * opens a Remits account with a mobile built from that user's number. It then logs in through
 * RemitEntry and polls until RemitPrefs holds the account's profile id. The test records a
 * transfer on the account before opening the screens that must list it.
 */
package com.belvelio.sasa.remit.view;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.remit.view.history.TransactionDetailsActivity;
import com.belvelio.sasa.remit.view.history.TransactionHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.Remits;

/** The remit home of a logged-in South African sender: transfer history and a transfer's details. */
@RunWith(RobolectricTestRunner.class)
public class RemitHomeTest {

    private Remits.RemitAccount account;
    private MainRemitActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Sipho", "ZA", "27");
        // The mobile is a 7 followed by the user's last 8 digits: a user mobile ending 12345678
        // gives 712345678.
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        account = Remits.open("27", mobile, "Secret#2024", "Sipho");
        home = RemitEntry.logIn(mobile, "Secret#2024");
        // The profile id can reach RemitPrefs after logIn returns, so the test polls until it
        // matches the account's.
        AppTestSupport.waitFor(() -> account.profileId.equals(RemitPrefs.getInstance().getProfileId()));
    }

    @Test
    public void historyListsMyTransfersAndOpensOne() throws Exception {
        Remits.sent(account, "Tendai Moyo", "300");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Transactions");
        // Robolectric only records started activities, so the intent the tap started is fetched
        // and the history screen is built from it.
        TransactionHistoryActivity history = Robolectric.buildActivity(TransactionHistoryActivity.class,
                AppTestSupport.waitForStart(TransactionHistoryActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(history).contains("Tendai Moyo"));

        // the transfer's details: what arrives in the receiving currency (the calculation and both currencies looked up)
        AppTestSupport.clickText(history.getWindow().getDecorView(), "Tendai Moyo");
        TransactionDetailsActivity details = Robolectric.buildActivity(TransactionDetailsActivity.class,
                AppTestSupport.waitForStart(TransactionDetailsActivity.class)).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(details).contains("USD 16.23"));
    }
}
