package com.belvelio.sasa.remit.view.sendmoney;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.RemitPrefs;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.remit.R;
import com.belvelio.sasa.remit.view.MainRemitActivity;
import com.belvelio.sasa.remit.view.aboutme.RemitLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Map;

import standin.server.Remits;

/** A South African sender's recipients: adding one from a quote and paying the transfer to them; editing one from the list. */
@RunWith(RobolectricTestRunner.class)
public class RecipientAndPaymentTest {

    private Remits.RemitAccount account;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Bongani", "ZA", "27");
        RemitPrefs.getInstance().clearToken();
        RemitPrefs.getInstance().setVersion(1);
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        account = Remits.open("27", mobile, "Secret#2024", "Bongani");
        RemitLoginActivity login = Robolectric.buildActivity(RemitLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Secret#2024");
        login.findViewById(R.id.tv_login).performClick();
        Robolectric.buildActivity(MainRemitActivity.class, AppTestSupport.waitForStart(MainRemitActivity.class)).setup();
        AppTestSupport.waitFor(() -> "ZA".equals(RemitPrefs.getInstance().getCountryCode()));
    }

    @Test
    public void newRecipientFromTheQuoteIsSavedAndTheTransferPaid() throws Exception {
        SendMoneyActivity send = Robolectric.buildActivity(SendMoneyActivity.class).setup().get();
        send.findViewById(R.id.et_send_to).performClick();
        Intent pick = Shadows.shadowOf(send).getNextStartedActivityForResult().intent;
        ChooseCountryActivity countries = Robolectric.buildActivity(ChooseCountryActivity.class, pick).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(countries).contains("Zimbabwe"));
        AppTestSupport.clickText(countries.getWindow().getDecorView(), "Zimbabwe");
        Shadows.shadowOf(send).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(countries).getResultIntent());
        ((EditText) send.findViewById(R.id.et_type)).setText("500");
        send.findViewById(R.id.tv_next).performClick();
        OurRatesActivity rates = AppTestSupport.openNext(send);
        rates.findViewById(R.id.et_select_method).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Mobile money"));
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mobile money");
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(rates).contains("15.0 ZAR"));
        rates.findViewById(R.id.tv_choose_recipient).performClick();
        ChooseRecipientActivity recipients = AppTestSupport.openNext(rates);

        ((TitleBar) recipients.findViewById(R.id.titleBar_view)).tvRight.performClick();
        AddRecipientActivity add = AppTestSupport.openNext(recipients);
        AppTestSupport.waitFor(() -> field(add.getWindow().getDecorView(), "Full name") != null);
        field(add.getWindow().getDecorView(), "Full name").setText("Rudo Chikwanha");
        field(add.getWindow().getDecorView(), "Mobile number").setText("772345678");
        add.findViewById(R.id.tv_confirm).performClick();
        MyChoiceActivity choice = Robolectric.buildActivity(MyChoiceActivity.class, AppTestSupport.waitForStart(MyChoiceActivity.class)).setup().get();
        assertEquals("Rudo Chikwanha", account.recipients.values().iterator().next().get("name"));

        choose(choice, R.id.et_transfer, "Family support");
        choose(choice, R.id.et_source, "Salary");
        choose(choice, R.id.et_choose, "Instant EFT");
        choice.findViewById(R.id.tv_confirm).performClick();
        IntegratedFormActivity form = AppTestSupport.openNext(choice);
        ((CheckBox) form.findViewById(R.id.checkBox_agree)).setChecked(true);
        form.findViewById(R.id.tv_pay_now).performClick();
        ResultsDisplayActivity result = Robolectric.buildActivity(ResultsDisplayActivity.class,
                AppTestSupport.waitForStart(ResultsDisplayActivity.class)).setup().get();
        Map<String, Object> transfer = account.transfers.get(0);
        assertEquals("Rudo Chikwanha", transfer.get("beneficiaryName"));
        assertEquals("500.00", transfer.get("sendingAmount"));
        assertEquals("2", transfer.get("paymentMethodId"));
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(result).stream().anyMatch(t -> t.contains((String) transfer.get("transactionCode"))));
    }

    @Test
    public void recipientFromTheListIsRenamed() throws Exception {
        Remits.sent(account, "Tatenda Moyo", "200");
        MainRemitActivity home = Robolectric.buildActivity(MainRemitActivity.class).setup().get();
        AppTestSupport.clickText(home.getWindow().getDecorView(), "Recipients");
        ChooseRecipientActivity recipients = AppTestSupport.openNext(home);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(recipients).contains("Tatenda Moyo"));
        AppTestSupport.clickText(recipients.getWindow().getDecorView(), "Tatenda Moyo");
        RecipientDetailActivity detail = AppTestSupport.openNext(recipients);
        AppTestSupport.waitFor(() -> field(detail.getWindow().getDecorView(), "Full name") != null
                && "Tatenda Moyo".equals(field(detail.getWindow().getDecorView(), "Full name").getText().toString()));
        field(detail.getWindow().getDecorView(), "Full name").setText("Tatenda Moyo-Banda");
        detail.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitFor(detail::isFinishing);
        assertEquals("Tatenda Moyo-Banda", account.recipients.values().iterator().next().get("name"));
        assertEquals("ZW", account.recipients.values().iterator().next().get("countryId"));
    }

    /** Opens the screen's drop-down (a bottom dialog) and picks the item showing this text. */
    private static void choose(Activity screen, int field, String item) throws Exception {
        // the lists come with the product: until then the drop-down opens empty, and is opened again
        int[] tries = {0};
        AppTestSupport.waitFor(() -> {
            if (tries[0]++ % 10 == 0) {
                screen.findViewById(field).performClick();
            }
            return AppTestSupport.latestDialogTexts().contains(item);
        });
        AppTestSupport.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** The visible input of a form row whose hint is this label. */
    private static EditText field(View view, String hint) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE && hint.equals(String.valueOf(((EditText) view).getHint()))) {
            return (EditText) view;
        }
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
