/*
 * Records a 1250 transfer on a new South African account before login, then opens Sending limits
 * from the remit home and checks the day tab's used share and amounts.
 */
package com.belvelio.sasa.remit.view.sendinglimits;

import static org.junit.Assert.assertTrue;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.remit.view.MainRemitActivity;
import com.belvelio.sasa.remit.view.RemitEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.Remits;

/** A South African sender's sending limits after a transfer: used and remaining per day, month and year. */
@RunWith(RobolectricTestRunner.class)
public class SendingLimitsTest {

    @Test
    public void limitsShowWhatWasSentAndWhatRemains() throws Exception {
        AppTestSupport.useStandIns();
        UserInfo user = AppTestSupport.signUpAndLogIn("Zanele", "ZA", "27");
        String mobile = "7" + user.getMobile().substring(user.getMobile().length() - 8);
        Remits.RemitAccount account = Remits.open("27", mobile, "Secret#2024", "Zanele");
        Remits.sent(account, "Farai Ncube", "1250");
        MainRemitActivity home = RemitEntry.logIn(mobile, "Secret#2024");

        AppTestSupport.clickText(home.getWindow().getDecorView(), "Sending limits");
        SendingLimitsActivity limits = AppTestSupport.openNext(home);
        // the day tab: 1250 of 5000 used
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(limits).contains("25.00%"));
        List<String> texts = AppTestSupport.visibleTexts(limits);
        // The whole list of visible texts becomes the failure message.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("3750.00")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.endsWith("1250.00")));
    }
}
