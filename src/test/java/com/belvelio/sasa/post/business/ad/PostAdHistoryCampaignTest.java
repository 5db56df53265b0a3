package com.belvelio.sasa.post.business.ad;

import android.app.Activity;

import com.belvelio.sasa.android.AppTestSupport;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.main.business.main.MainActivity;
import com.belvelio.sasa.post.MomentsTab;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.user.PostUserMomentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.Ads;
import standin.server.Store;

/** My previous ad campaigns, from my moments' ad entry: the list with each campaign's state, and one opened. */
@RunWith(RobolectricTestRunner.class)
public class PostAdHistoryCampaignTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
    }

    private static <A extends Activity> A next(Class<A> type) throws Exception {
        return Robolectric.buildActivity(type, AppTestSupport.waitForStart(type)).setup().get();
    }

    @Test
    public void myCampaignIsListedWithItsStateAndOpens() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Nyasha");
        Store.account(me.getUserId()).email = "nyasha@example.com";
        Store.account(me.getUserId()).emailState = 3;
        // what creating a campaign left: it waits for payment
        Ads.createCampaign(me.getUserId(), "Fresh bread every morning", "20.00");
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_mine);
        PostUserMomentsActivity mine = next(PostUserMomentsActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Nyasha"));
        AppTestSupport.tap(mine, R.id.ll_ad);
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(main.getString(R.string.post_txt_ad_policy_agree)));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_policy_read));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_policy_agree));

        PostAdCampaignActivity campaign = next(PostAdCampaignActivity.class);
        AppTestSupport.clickText(campaign.getWindow().getDecorView(), main.getString(R.string.post_txt_previous_campaigns));
        PostAdHistoryCampaignActivity history = next(PostAdHistoryCampaignActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(history).containsAll(List.of("Fresh bread every morning",
                main.getString(R.string.post_txt_ad_state_review), main.getString(R.string.post_txt_ad_history_budget) + " $ 20.00")));

        AppTestSupport.clickText(history.getWindow().getDecorView(), "Fresh bread every morning");
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_dialog_view_details));
        PostAdDetailPreviewActivity details = next(PostAdDetailPreviewActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(details).containsAll(List.of("Fresh bread every morning", "$ 20.00")));
    }
}
