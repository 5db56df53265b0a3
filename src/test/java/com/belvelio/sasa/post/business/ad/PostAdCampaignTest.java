/*
 * Walks the moment ad screens from the user's own moments page and checks what the server's ad
 * records hold afterwards. Each test first gives the account an e-mail address in state 3, the
 * same state the ad center test sets for a verified address, then passes the advertising policy
 * dialog by clicking read and then agree. Each step screen is started by the one before it and
 * built from that start intent by next(), so the extras one step passes on reach the next screen.
 * The first test fills every step of a new campaign, the second enters from a moment's menu, and
 * the third lists and opens a campaign put straight into the store.
 */
package com.belvelio.sasa.post.business.ad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Map;

import standin.server.Ads;
import standin.server.Store;

/** A new moment ad campaign, from my moments' ad entry through every step to "Power up now"; my previous campaigns. */
@RunWith(RobolectricTestRunner.class)
public class PostAdCampaignTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.useStandIns();
        AppTestSupport.useWorkManager();
    }

    /**
     * Waits until an activity of the given type has been started, then builds it from that same
     * intent and runs it through setup, so it is returned created and resumed.
     */
    private static <A extends Activity> A next(Class<A> type) throws Exception {
        return Robolectric.buildActivity(type, AppTestSupport.waitForStart(type)).setup().get();
    }

    @Test
    public void newCampaignIsCreatedAndWaitsForPayment() throws Exception {
        // The signed-up name is what the moments page shows, and the wait below uses it to tell
        // that the page has loaded.
        UserInfo me = AppTestSupport.signUpAndLogIn("Nyasha");
        Store.account(me.getUserId()).email = "nyasha@example.com";
        Store.account(me.getUserId()).emailState = 3;
        // a card bound before (the stand-in's payment page binds none); the campaign is still not paid
        Ads.bindCard(me.getUserId(), "1111");
        // The moments tab's mine entry leads to the user's own moments page, which holds the ad
        // entry.
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_mine);
        PostUserMomentsActivity mine = next(PostUserMomentsActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(mine).contains("Nyasha"));
        AppTestSupport.tap(mine, R.id.ll_ad);
        // The ad entry first shows the policy dialog, so the test waits for its agree text before
        // clicking anything.
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(main.getString(R.string.post_txt_ad_policy_agree)));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_policy_read));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_policy_agree));

        // Agreeing opens the campaign screen; from there the test picks new campaign, then the
        // promote objective, then enters the moment text.
        PostAdCampaignActivity campaign = next(PostAdCampaignActivity.class);
        AppTestSupport.clickText(campaign.getWindow().getDecorView(), main.getString(R.string.post_txt_new_campagins));
        PostAdObjectiveActivity objective = next(PostAdObjectiveActivity.class);
        AppTestSupport.clickText(objective.getWindow().getDecorView(), main.getString(R.string.post_txt_power_up_post_promote));
        PostAdMomentActivity moment = next(PostAdMomentActivity.class);
        AppTestSupport.type(moment.findViewById(R.id.et_post), "Fresh bread every morning at Nyasha's");
        // titleRightTv is the title bar's right-hand action, which each step here taps to move on
        // to the next screen.
        AppTestSupport.tap(moment, com.belvelio.sasa.common.R.id.titleRightTv);

        // One choice is picked on the behaviour screen and one on the audience screen before each
        // moves on.
        PostAdBehaviorChoiceActivity behavior = next(PostAdBehaviorChoiceActivity.class);
        AppTestSupport.clickText(behavior.getWindow().getDecorView(), main.getString(R.string.post_txt_ad_visit_profile));
        AppTestSupport.tap(behavior, com.belvelio.sasa.common.R.id.titleRightTv);
        PostAdAudienceFeaturesActivity audience = next(PostAdAudienceFeaturesActivity.class);
        AppTestSupport.clickText(audience.getWindow().getDecorView(), main.getString(R.string.post_txt_ad_audience_locals));
        AppTestSupport.tap(audience, com.belvelio.sasa.common.R.id.titleRightTv);

        // budget: today to the first day the end date offers, 20 USD
        PostAdBudgetDurationActivity budget = next(PostAdBudgetDurationActivity.class);
        // Each date picker is accepted with Confirm as soon as it opens, so the dates stay at what
        // the pickers first show.
        AppTestSupport.tap(budget, R.id.ic_item_view_1);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        AppTestSupport.tap(budget, R.id.ic_item_view_2);
        AppTestSupport.clickText(AppTestSupport.topWindowView(), "Confirm");
        // The amount field sits inside the budget screen's third item view.
        EditText amount = budget.findViewById(R.id.ic_item_view_3).findViewById(R.id.et_item_right);
        // a point typed first, before any digit, is dropped
        AppTestSupport.type(amount, ".20");
        // Typing .20 leaves 20: the leading point is dropped and both digits are kept, so the
        // budget is twenty rather than twenty hundredths.
        assertEquals("20", amount.getText().toString());
        AppTestSupport.tap(budget, com.belvelio.sasa.common.R.id.titleRightTv);

        PostAdPaymentActivity payment = next(PostAdPaymentActivity.class);
        // The card row shows the card-ending label, a space and the four digits given to bindCard
        // above, 1111.
        String card = main.getString(R.string.post_txt_ad_card_ending) + " 1111";
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(payment).contains(card));
        AppTestSupport.clickText(payment.getWindow().getDecorView(), card);
        AppTestSupport.tap(payment, com.belvelio.sasa.common.R.id.titleRightTv);
        // Placement is left at its defaults.
        PostAdPlacementActivity placement = next(PostAdPlacementActivity.class);
        AppTestSupport.tap(placement, com.belvelio.sasa.common.R.id.titleRightTv);
        PostAdDetailPreviewActivity preview = next(PostAdDetailPreviewActivity.class);
        // Power up now submits the campaign, and the confirmation dialog's text is what the test
        // waits on.
        AppTestSupport.tap(preview, R.id.tv_power_up_now);

        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(main.getString(R.string.post_txt_ad_confirmation_tips)));
        List<Map<String, Object>> campaigns = Ads.campaignsOf(me.getUserId());
        // Exactly one campaign exists for the user, so get(0) is the one just made.
        assertEquals(1, campaigns.size());
        assertEquals("Fresh bread every morning at Nyasha's", campaigns.get(0).get("adText"));
        // The budget typed as 20 is stored with two decimals, as the text 20.00.
        assertEquals("20.00", campaigns.get(0).get("budget"));
        // created, not paid: it waits for payment
        assertEquals(1, campaigns.get(0).get("status"));
    }

    @Test
    public void ownMomentIsPoweredUpFromItsMenu() throws Exception {
        UserInfo me = AppTestSupport.signUpAndLogIn("Nyasha");
        Store.account(me.getUserId()).email = "nyasha@example.com";
        Store.account(me.getUserId()).emailState = 3;
        // A moment put straight into the store gives the page a row with its own more menu.
        Store.postMoment(me.getUserId(), "Open late on Fridays");
        MainActivity main = MomentsTab.open();
        AppTestSupport.tap(main, R.id.tv_moments_mine);
        PostUserMomentsActivity mine = next(PostUserMomentsActivity.class);
        // scrollTo returns the view that shows the text; climbing parents until the next one is
        // the RecyclerView lands on the whole list row, where the more button lives. If no
        // ancestor is a RecyclerView, the climb reaches the window root, whose parent is not a
        // View, and the cast throws.
        View text = AppTestSupport.scrollTo(mine.getWindow().getDecorView(), "Open late on Fridays");
        while (!(text.getParent() instanceof RecyclerView)) {
            text = (View) text.getParent();
        }
        AppTestSupport.tap(text.findViewById(R.id.btn_more));
        // The menu's power-up item leads to the same policy dialog as the ad entry.
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_edit_power_up));
        AppTestSupport.waitFor(() -> AppTestSupport.latestDialogTexts().contains(main.getString(R.string.post_txt_ad_policy_agree)));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_policy_read));
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_policy_agree));

        // the objectives to power the moment up with
        PostAdObjectiveActivity objective = next(PostAdObjectiveActivity.class);
        // The whole check is reaching the objective screen with its automatic option showing; no
        // campaign is created in this test.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(objective).contains(main.getString(R.string.post_txt_ad_automatic)));
    }

    /** My previous campaigns, from the same entry: the list with each campaign's state, and one opened. */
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
        // Previous campaigns opens the history list.
        AppTestSupport.clickText(campaign.getWindow().getDecorView(), main.getString(R.string.post_txt_previous_campaigns));
        PostAdHistoryCampaignActivity history = next(PostAdHistoryCampaignActivity.class);
        // The row must show the ad text, the review state label, and the budget label followed by
        // $ 20.00.
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(history).containsAll(List.of("Fresh bread every morning",
                main.getString(R.string.post_txt_ad_state_review), main.getString(R.string.post_txt_ad_history_budget) + " $ 20.00")));

        // Clicking the campaign opens a dialog, and its view-details option opens the preview
        // screen showing the campaign's text and budget.
        AppTestSupport.clickText(history.getWindow().getDecorView(), "Fresh bread every morning");
        AppTestSupport.clickText(AppTestSupport.topWindowView(), main.getString(R.string.post_txt_ad_dialog_view_details));
        PostAdDetailPreviewActivity details = next(PostAdDetailPreviewActivity.class);
        AppTestSupport.waitFor(() -> AppTestSupport.visibleTexts(details).containsAll(List.of("Fresh bread every morning", "$ 20.00")));
    }
}
