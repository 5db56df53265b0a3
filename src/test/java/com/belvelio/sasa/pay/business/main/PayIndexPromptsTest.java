package com.belvelio.sasa.pay.business.main;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.user.bind.BindMobileActivity;
import com.belvelio.sasa.pay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.Store;

/** What the pay home offers by itself: the welcome tokens behind its banner, and verifying a mobile number. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayIndexPromptsTest {

    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        me = AppTestSupport.signUpAndLogIn("Thandi", "ZA", "27");
        Store.account(me.getUserId()).walletStatus = 1;
    }

    @Test
    public void theBannerOffersTheWelcomeTokensOnce() throws Exception {
        MainActivity main = AppTestSupport.openPayHome();
        RecyclerView banners = main.findViewById(R.id.rv_banner);
        AppTestSupport.waitFor(() -> banners.getChildCount() > 0);
        AppTestSupport.tap(banners.getChildAt(0));
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("You can collect 50 Fendano tokens."));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Get tokens now");

        // tapped again (the banner takes one tap a second) once the offer is gone
        AppTestSupport.waitFor(() -> {
            if (AppTestSupport.latestDialogTexts().isEmpty()) {
                AppTestSupport.tap(banners.getChildAt(0));
            }
            return AppTestSupport.latestDialogTexts().contains("You have collected your tokens.");
        });
    }

    @Test
    public void anAccountWithoutAMobileNumberIsAskedToVerifyOne() throws Exception {
        // an account made through a platform login has no mobile number on the server
        Store.account(me.getUserId()).mobile = null;
        AppTestSupport.openPayHome();
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains("Verify mobile number"));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Verify now");
        AppTestSupport.waitForStart(BindMobileActivity.class);
    }
}
