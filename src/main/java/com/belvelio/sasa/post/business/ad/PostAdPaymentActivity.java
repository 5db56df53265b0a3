/*
 * Payment step of the ad flow: lists the user's payment cards, with ad credits appended as an
 * extra entry, and lets one be chosen before moving on to placement. Advertiser info is requested
 * from the view model in initViews and again in each onResume, and the observer rebuilds the list
 * from every non-null result. Selecting the credits entry is refused when the draft's campaign
 * budget exceeds the credit balance. Next stays disabled until the adapter reports a selection; it
 * then records the chosen card number, empty for credits, in the draft and opens the placement
 * screen.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.adapter.PostAdPayCardListAdapter;
import com.belvelio.sasa.post.business.bean.AdBankCardBean;
import com.belvelio.sasa.post.business.bean.AdUserInfoBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;

import java.util.ArrayList;
import java.util.List;

public class PostAdPaymentActivity extends BasePostAdActivity<PostAdCenterViewModel> {


    private RecyclerView recyclerView;
    private PostAdPayCardListAdapter cardAdapter;
    private LinearLayout customLayout;
    private TextView titleView;
    /**
     * The draft from AdDraftStore: Next writes the card number into it, and the credit check reads
     * its campaign budget.
     */
    private PostMomentAdBean adBean;

    public static void start(Context context){
        context.startActivity(new Intent(context, PostAdPaymentActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ad_payment;
    }

    @Override
    public void initViews() {
        setTitleText(StringUtils2.getString(R.string.common_ctrl_payment));
        titleBar.nextTextView.setTextColor(getResources().getColor(R.color.color_main));
        // The Next listener is attached once here; updateNextButton later sets nextTextView's
        // enabled state and color.
        titleBar.getRightText(StringUtils2.getString(R.string.text_audio_next)).setOnClickListener(view -> onNextClicked(view));

        adBean = AdDraftStore.getInstance().getDraft();

        customLayout = (LinearLayout) findViewById(R.id.ll_custom);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        titleView = (TextView) findViewById(R.id.titleTv);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerViewHelper.getInstance().setup(recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        customLayout.setOnClickListener(view -> onCustomClicked(view));

        // Runs before any adapter exists, so Next starts disabled.
        updateNextButton();
        // Results arrive through userInfoLiveData, observed in observeViewModel.
        viewModel.loadAdvertiser(PostPrefs.getInstance().getUserType());
    }

    private void onNextClicked(View view){
        // -1 means nothing is selected.
        int pos = cardAdapter.getSelectedPosition();
        if (pos == -1){
            return;
        }

        AdBankCardBean bean = cardAdapter.getData().get(pos);
        // The credits entry stores an empty card number; a bank card stores its real number.
        if (bean.isCredits()){
            //账户余额
            adBean.addCardNum("");
        }else {
            //银行卡
            adBean.addCardNum(bean.getCardNumber());
        }

        PostAdPlacementActivity.start(context);
    }

    /**
     * The custom row opens the ad center for the current user type; onResume reloads advertiser
     * data when the user returns.
     */
    private void onCustomClicked(View view){
        PostAdCenterActivity.start(context,PostPrefs.getInstance().getUserType());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.userInfoLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                bindUserInfo((AdUserInfoBean) o);
            }

            public void bindUserInfo(AdUserInfoBean info) {

                // A null result leaves the current list unchanged.
                if (info != null) {

                    //账户余额

                    AdBankCardBean creditsBean = new AdBankCardBean();
                    creditsBean.setAdCredits(info.getAdCredits());
                    creditsBean.setCardNumber(StringUtils2.getString(R.string.post_txt_ad_credits));
                    creditsBean.setCredits(true);



                    // The adapter and its click listener are created on the first non-null result
                    // only; later results just replace the data.
                    if (cardAdapter == null) {
                        cardAdapter = new PostAdPayCardListAdapter();
                        recyclerView.setAdapter(cardAdapter);
                        cardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                                AdBankCardBean bean = cardAdapter.getData().get(position);

                                if (bean.isCredits()){

                                    // An empty credit balance counts as 0. With a budget of "50"
                                    // and credits "", the check 50 > 0 shows the dialog and
                                    // returns, so the selection stays unchanged.
                                    String money = bean.getAdCredits();
                                    if (StringUtils2.isEmpty(money)){
                                       money = "0";
                                    }

                                    if (Double.parseDouble(adBean.getCampaignReq().getBudget()) > Double.parseDouble(money)){
                                        //金额不足
                                        DialogHelper.showDialog(context,0,
                                                StringUtils2.getString(R.string.post_txt_ad_unavailable_balance),
                                                StringUtils2.getString(R.string.post_txt_ad_budget_more_your_ad_credits),
                                                StringUtils2.getString(R.string.common_ctrl_ok),"",null);
                                        return;
                                    }


                                }


                                // Bank cards, and a credits entry that covers the budget, become
                                // the selected row, and Next is re-evaluated.
                                cardAdapter.setSelectedPosition(position);
                                //判断是否可以点击 next
                                updateNextButton();

                            }
                        });
                    }

                    List<AdBankCardBean> cards = info.getCards();

                    // The custom row is hidden once any card exists; nothing here shows it again
                    // if a later result has none.
                    if (cards != null && cards.size() > 0) {
                        customLayout.setVisibility(View.GONE);

                    }

                    // The credits entry is always appended after any bank cards; a null list
                    // becomes a list holding only the credits entry.
                    if (cards == null){
                        cards = new ArrayList<>();
                        cards.add(creditsBean);
                    }else {
                        cards.add(creditsBean);
                    }

                    if (cardAdapter != null){
                        cardAdapter.setNewData(cards);
                    }

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.loadAdvertiser(PostPrefs.getInstance().getUserType());
    }

    /**
     * Resolved lazily on first use, with 0 meaning not yet resolved.
     */
    private int textColorDisabled;
    private int textColorEnabled;

    private void updateNextButton() {
        if (textColorDisabled == 0){
            textColorDisabled = getResources().getColor(R.color.text_color_not_enabled);
        }

        if (textColorEnabled == 0){
            textColorEnabled = getResources().getColor(R.color.color_main);
        }

        boolean currentEnabled = false;
        if (cardAdapter != null){
            int pos = cardAdapter.getSelectedPosition();
            currentEnabled = pos != -1;


        }

        titleBar.nextTextView.setTextColor(currentEnabled? textColorEnabled:textColorDisabled);
        titleBar.nextTextView.setEnabled(currentEnabled);

    }
}
