package com.belvelio.sasa.post.business.ad;


import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.main.business.main.MainScreen;
import com.belvelio.sasa.post.R;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.server.Ads;
import standin.server.Store;

/**
 * The moment ad center, opened from the Me tab: the advertising policy is read and agreed to first; then the advertiser's
 * credits and cards (one unlinked) and the transactions of the month picked.
 */
@RunWith(RobolectricTestRunner.class)
public class PostAdCenterTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    @Test
    public void adCenterShowsTheAdvertisersCardsAndTransactions() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Tariro");
        // a verified e-mail address (what the e-mail verification leaves on the server)
        Store.account(me.getUserId()).email = "tariro@example.com";
        Store.account(me.getUserId()).emailState = 3;
        Ads.bindCard(me.getUserId(), "4242");
        MainActivity main = MainScreen.open().get();
        MainScreen.tab(main, com.belvelio.sasa.main.R.string.main_tab_setting);
        AppTestSupport.clickText(main.getWindow().getDecorView(), main.getString(com.belvelio.sasa.main.R.string.me_txt_moment_ad_center));

        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(main.getString(R.string.post_txt_ad_policy_agree)));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_policy_read));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_policy_agree));

        PostAdCenterActivity center = Robolectric.buildActivity(PostAdCenterActivity.class,
                AppTestSupport.waitForStart(PostAdCenterActivity.class)).setup().get();
        // no credits bought: none are served
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(center).containsAll(List.of("0.00", "4242")));

        // the transactions of this month: nothing is ever paid here, so none
        AppTestSupport.clickText(center.getWindow().getDecorView(), center.getString(R.string.post_txt_ad_transactions));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), center.getString(R.string.common_ctrl_confirm));
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(center).containsAll(List.of(month, center.getString(R.string.post_txt_ad_no_transactions))));

        // the card unlinked, once confirmed: the advertiser reloaded from the server has none
        AppTestSupport.clickText(center.getWindow().getDecorView(), center.getString(R.string.post_txt_ad_unlink));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), center.getString(R.string.post_txt_ad_unlink));
        AppTestSupport.waitFor(() -> !AppTestSupport.visibleTexts(center).contains("4242"));
    }

    /** A user with no public account picks the personal account on the account screen: its ad center opens. */
    @Test
    public void theAccountScreenOpensThePersonalAdCenterWithoutAPublicAccount() throws Exception {
        AppTestSupport.signUpAndLogIn("Chipo");
        PostAdAccountSelectActivity select = Robolectric.buildActivity(PostAdAccountSelectActivity.class).setup().get();
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(select).contains("Chipo"));
        AppTestSupport.tap(select, R.id.ll_user);
        assertEquals(0, AppTestSupport.waitForStart(PostAdCenterActivity.class).getIntExtra("userType", -1));
    }
}
