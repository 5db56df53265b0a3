/*
 * Exercises sending money and managing recipients from a South African sender's remit home.
 * payingNewRecipient takes a 500 ZAR quote to Zimbabwe through adding a recipient and choosing
 * reason, source and payment method. The two payment tests then finish it by Instant EFT or by
 * card. The recipient tests seed a recipient with Remits.sent, then rename it, swipe-delete it or
 * pull the list to refresh. choose retries drop-downs whose lists load late, field finds a form
 * input by its hint, and findWebView finds the web view in the view tree.
 */
package com.belvelio.sasa.remit.view.sendmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;
import com.belvelio.sasa.remit.view.RemitEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.Map;

import standin.server.Remits;

/** A South African sender's recipients and payments: a new recipient from a quote paid by Instant EFT or by card; renaming and deleting one from the list. */
@RunWith(RobolectricTestRunner.class)
public class RecipientAndPaymentTest {

    private Remits.RemitAccount account;
    private MainRemitActivity home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Bongani", "ZA", "27");
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        account = Remits.open("27", mobile, "Secret#2024", "Bongani");
        home = RemitEntry.logIn(mobile, "Secret#2024");
    }

    @Test
    public void newRecipientFromTheQuoteIsSavedAndTheTransferPaid() throws Exception {
        IntegratedFormActivity form = payingNewRecipient("Instant EFT");
        // The new recipient is the only one on the account, so the first entry is the one added.
        assertEquals("Rudo Chikwanha", account.recipients.values().iterator().next().get("name"));
        // the form asks the gateway for the payment's balance-of-payments category
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(form).contains("Migrant worker's remittances"));
        AppTestSupport.tap(form, R.id.checkBox_agree);
        AppTestSupport.tap(form, R.id.tv_pay_now);
        // Pay now starts the result screen, which is built from the started intent.
        ResultsDisplayActivity result = Robolectric.buildActivity(ResultsDisplayActivity.class,
                AppTestSupport.waitForStart(ResultsDisplayActivity.class)).setup().get();
        Map<String, Object> transfer = account.transfers.get(0);
        assertEquals("Rudo Chikwanha", transfer.get("beneficiaryName"));
        // The transfer must carry the 500 typed in the quote, formatted as 500.00, and payment
        // method id "2" for Instant EFT.
        assertEquals("500.00", transfer.get("sendingAmount"));
        assertEquals("2", transfer.get("paymentMethodId"));
        // The result screen must show the transaction code from the transfer record.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(result).stream().anyMatch(t -> t.contains((String) transfer.get("transactionCode"))));
    }

    @Test
    public void cardPaymentOpensTheGatewaysCheckoutPage() throws Exception {
        IntegratedFormActivity form = payingNewRecipient("Debit card");
        AppTestSupport.tap(form, R.id.checkBox_agree);
        AppTestSupport.tap(form, R.id.tv_pay_now);
        // Card payment opens RemitWebActivity, whose web view must load the transfer's
        // redirectUrl.
        RemitWebActivity web = Robolectric.buildActivity(RemitWebActivity.class, AppTestSupport.waitForStart(RemitWebActivity.class)).setup().get();
        Map<String, Object> transfer = account.transfers.get(0);
        String page = (String) transfer.get("redirectUrl");
        assertEquals(page, Shadows.shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());
        // the checkout page charges the card and hands the transaction to the page's bridge
        assertTrue(AppTestSupport.browse(page).contains("FendanoCall.onReceiveTransactionID('" + transfer.get("transactionId") + "')"));
        assertEquals("A", account.transfers.get(0).get("status"));
    }

    @Test
    public void recipientFromTheListIsRenamed() throws Exception {
        // Remits.sent saves Tatenda Moyo as a recipient, and the list must then show that name.
        Remits.sent(account, "Tatenda Moyo", "200");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Recipients");
        ChooseRecipientActivity recipients = AppTestSupport.openNext(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(recipients).contains("Tatenda Moyo"));
        AppTestSupport.clickText(recipients.getWindow().getDecorView(), "Tatenda Moyo");
        RecipientDetailActivity detail = AppTestSupport.openNext(recipients);
        // The form rows are found by hint, so the wait covers both the row appearing and its value
        // loading.
        AppTestSupport.waitFor(() -> field(detail.getWindow().getDecorView(), "Full name") != null
                && "Tatenda Moyo".equals(field(detail.getWindow().getDecorView(), "Full name").getText().toString()));
        EditText name = field(detail.getWindow().getDecorView(), "Full name");
        // The assertion accepts the typed text wherever it lands in the field, as long as both
        // names are there.
        AppTestSupport.type(name, " Banda");
        String renamed = name.getText().toString();
        assertTrue(renamed, renamed.contains("Banda") && renamed.contains("Tatenda"));
        AppTestSupport.tap(detail, R.id.tv_confirm);
        AppTestSupport.waitFor(detail::isFinishing);
        // The saved name must match the field exactly, and the country ZW must be kept.
        assertEquals(renamed, account.recipients.values().iterator().next().get("name"));
        assertEquals("ZW", account.recipients.values().iterator().next().get("countryId"));
    }

    @Test
    public void recipientSwipedAwayIsDeleted() throws Exception {
        Remits.sent(account, "Chipo Dube", "200");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Recipients");
        ChooseRecipientActivity recipients = AppTestSupport.openNext(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(recipients).contains("Chipo Dube"));
        // The delete button sits in a swipe menu, so the loop climbs from the name's view to its
        // ancestor with id smv_menu, which is then swiped left.
        View row = AppTestSupport.scrollTo(recipients.getWindow().getDecorView(), "Chipo Dube");
        while (row.getId() != R.id.smv_menu) {
            row = (View) row.getParent();
        }
        AppTestSupport.swipeLeft(row);
        AppTestSupport.tap(row.findViewById(R.id.iv_del));
        // Deletion asks for confirmation in the top window; the name must then leave the list and
        // the account must hold no recipients.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "OK");
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(recipients).contains("Chipo Dube"));
        assertTrue(account.recipients.isEmpty());
    }

    @Test
    public void pullingTheListToRefreshShowsEachRecipientOnce() throws Exception {
        Remits.sent(account, "Farai Ncube", "200");
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Recipients");
        ChooseRecipientActivity recipients = AppTestSupport.openNext(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(recipients).contains("Farai Ncube"));
        // a recipient saved meanwhile (e.g. on another phone) comes in with the pull
        Remits.sent(account, "Nyasha Zhou", "150");
        // Drags downward over sl_refresh, the second value of each point rising from 0.1 to 0.7,
        // to trigger a refresh.
        AppTestSupport.drag(recipients.findViewById(R.id.sl_refresh), new float[] {0.5f, 0.1f}, new float[] {0.5f, 0.3f}, new float[] {0.5f, 0.5f}, new float[] {0.5f, 0.7f});
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(recipients).contains("Nyasha Zhou"));
        // The refresh must replace the list rather than append to it, so Farai Ncube, loaded
        // before, appears exactly once.
        assertEquals(1, Collections.frequency(AppTestSupport.visibleTexts(recipients), "Farai Ncube"));
    }

    /** From the remit home: a quote of 500 ZAR to Zimbabwe by mobile money, a new recipient added, reason, source and this payment chosen; returns the payment form. */
    private IntegratedFormActivity payingNewRecipient(String payment) throws Exception {
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Send money");
        SendMoneyActivity send = AppTestSupport.openNext(home);
        AppTestSupport.tap(send, R.id.et_send_to);
        // The country picker is started for a result; it is built from that intent, and its result
        // intent is fed back to the send screen.
        Intent pick = Shadows.shadowOf(send).getNextStartedActivityForResult().intent;
        ChooseCountryActivity countries = Robolectric.buildActivity(ChooseCountryActivity.class, pick).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(countries).contains("Zimbabwe"));
        AppTestSupport.clickText(countries.getWindow().getDecorView(), "Zimbabwe");
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(countries).getResultIntent());
        // 500 is the sending amount in ZAR, which the transfer later records as 500.00.
        AppTestSupport.type(send.findViewById(R.id.et_type), "500");
        AppTestSupport.tap(send, R.id.tv_next);
        OurRatesActivity rates = AppTestSupport.openNext(send);
        AppTestSupport.tap(rates, R.id.et_select_method);
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Mobile money"));
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mobile money");
        // The quote shows 15.0 ZAR only after the delivery method is chosen.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(rates).contains("15.0 ZAR"));
        AppTestSupport.tap(rates, R.id.tv_choose_recipient);
        ChooseRecipientActivity recipients = AppTestSupport.openNext(rates);

        // The title bar's right-hand text opens the add-recipient form.
        AppTestSupport.tap(((TitleBar) recipients.findViewById(R.id.titleBar_view)).tvRight);
        AddRecipientActivity add = AppTestSupport.openNext(recipients);
        AppTestSupport.waitFor(() -> field(add.getWindow().getDecorView(), "Full name") != null);
        AppTestSupport.type(field(add.getWindow().getDecorView(), "Full name"), "Rudo Chikwanha");
        // The mobile number is typed without a country code.
        AppTestSupport.type(field(add.getWindow().getDecorView(), "Mobile number"), "772345678");
        AppTestSupport.tap(add, R.id.tv_confirm);
        // Confirming the new recipient starts MyChoiceActivity, built here from the started
        // intent.
        MyChoiceActivity choice = Robolectric.buildActivity(MyChoiceActivity.class, AppTestSupport.waitForStart(MyChoiceActivity.class)).setup().get();

        choose(choice, R.id.et_transfer, "Family support");
        choose(choice, R.id.et_source, "Salary");
        choose(choice, R.id.et_choose, payment);
        AppTestSupport.tap(choice, R.id.tv_confirm);
        return AppTestSupport.openNext(choice);
    }

    /** Opens the screen's drop-down (a bottom dialog) and picks the item showing this text. */
    private static void choose(Activity screen, int field, String item) throws Exception {
        // the lists come with the product: until then the drop-down opens empty, and is opened again
        int[] tries = {0};
        // tries lives in an array so that the lambda can change it; the drop-down is tapped on
        // polls 0, 10, 20 and so on, and the polls between only read the latest dialog.
        AppTestSupport.waitFor(() -> {
            if (tries[0]++ % 10 == 0) {
                AppTestSupport.tap(screen.findViewById(field));
            }
            return AppTestSupport.latestDialogTexts().contains(item);
        });
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /**
     * Searches depth-first and returns the first WebView in child order, or null if the tree has
     * none.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible input of a form row whose hint is this label. */
    private static EditText field(View view, String hint) {
        // Only this view's own visibility is checked; String.valueOf turns a missing hint into
        // "null", so a view without a hint is compared as that text.
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
        // Children are searched depth-first in order, so the first matching input wins; null means
        // no input matched.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = field(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
