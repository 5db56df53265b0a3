/*
 * Shows a full-window picker of payment methods for resuming an ad campaign, and on confirm asks
 * the view model to resume the campaign with the chosen method. The list holds the user's bank
 * cards plus one ad-credits entry. The campaign arrives through the intent extra that start sets.
 * initView wires the views and calls loadAdvertiser, and onResume calls it again. Each advertiser
 * reply on the user-info LiveData fills the list. A successful resume finishes the screen and
 * broadcasts the campaign id on LiveBus, while an insufficient-balance reply opens a dialog.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.RecyclerViewHelper;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.adapter.PostAdSelectPayCardListAdapter;
import com.belvelio.sasa.post.business.bean.AdBankCardBean;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.AdUserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class PostAdSelectPaymentActivity extends AbsLifecycleActivity<PostAdViewModel> {
    private PostAdSelectPayCardListAdapter cardListAdapter;
    /**
     * Set on each row tap, together with the adapter's selected position. updateConfirmButton
     * enables confirm only once a position is selected, which is what lets the click handler read
     * this field.
     */
    private AdBankCardBean selectedCard;
    private AdCampaignBean campaignBean;
    private RelativeLayout rootLayout;
    private LinearLayout customLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView confirmView;
    /**
     * Both colors are resolved lazily on the first updateConfirmButton call; 0 means not loaded
     * yet.
     */
    private int notEnabledColor;
    private int mainColor;

    /**
     * Passes the campaign as a Serializable extra under the same key that onCreate reads back.
     */
    public static void start(Context context, AdCampaignBean campaignBean) {
        Intent intent = new Intent(context, PostAdSelectPaymentActivity.class);
        intent.putExtra("adCampaignBean", campaignBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_select_payment_method);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        // The campaign must be present, since the confirm handler reads its id.
        campaignBean = (AdCampaignBean) getIntent().getSerializableExtra("adCampaignBean");
        initView();
    }

    public void initView() {
        setTitle(StringUtils2.getString(R.string.common_ctrl_payment));
        rootLayout = findViewById(R.id.rl_root);
        // The whole panel stays hidden until the first advertiser reply fills the list.
        rootLayout.setVisibility(View.GONE);
        customLayout = findViewById(R.id.ll_custom);
        confirmView = findViewById(R.id.tv_confirm);
        recyclerView = findViewById(R.id.recycler_view);
        titleView = findViewById(R.id.titleTv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        RecyclerViewHelper.getInstance().applyDefaults(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // This row opens the ad center; it is hidden once the advertiser has at least one card.
        customLayout.setOnClickListener(this::openAdCenter);
        // Runs before any data arrives: with no adapter yet, confirm starts disabled and grey.
        updateConfirmButton();
        // onResume requests this again, so coming back from the ad center refreshes the list.
        viewModel.loadAdvertiser();
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The credits entry sends an empty card type and number; a real card sends its
                // type and number, which become the payments and card request parameters.
                if (selectedCard.isCredits()) {
                    viewModel.resumeCampaign(campaignBean.getCampaignId(), "", "");
                } else {
                    viewModel.resumeCampaign(campaignBean.getCampaignId(), selectedCard.getCardType(), selectedCard.getCardNumber());
                }
            }
        });
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void openAdCenter(View v) {
        PostAdCenterActivity.start(context, PostPrefs.getInstance().getUserType());
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getUserInfoLiveData().observe(this, new Observer<AdUserInfoBean>() {
            @Override
            public void onChanged(AdUserInfoBean adChannelBean) {
                if (adChannelBean != null) {
                    // A made-up row for paying with ad credits: its card-number slot holds a label
                    // string, and setCredits(true) lets the confirm handler tell it from a card.
                    AdBankCardBean creditsBean = new AdBankCardBean();
                    creditsBean.setAdCredits(adChannelBean.getAdCredits());
                    creditsBean.setCardNumber(StringUtils2.getString(R.string.post_txt_ad_credits));
                    creditsBean.setCredits(true);
                    // The adapter and its click listener are created on the first non-null reply
                    // only; later replies just replace the data.
                    if (cardListAdapter == null) {
                        cardListAdapter = new PostAdSelectPayCardListAdapter();
                        recyclerView.setAdapter(cardListAdapter);
                        cardListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                List<AdBankCardBean> list = cardListAdapter.getData();
                                // Reads from the adapter's current data, so the position matches
                                // the rows shown after a refill.
                                selectedCard = list.get(position);
                                cardListAdapter.setSelectedPosition(position);
                                updateConfirmButton();
                            }
                        });
                    }
                    List<AdBankCardBean> cards = adChannelBean.getCards();
                    // Nothing in this screen makes the row visible again after it is hidden here.
                    if (cards != null && cards.size() > 0) {
                        customLayout.setVisibility(View.GONE);
                    }

                    // The credits row is always appended last: two cards give three rows, with
                    // credits at index 2. A list that came in the response is extended in place.
                    if (cards == null) {
                        cards = new ArrayList<>();
                        cards.add(creditsBean);
                    } else {
                        cards.add(creditsBean);
                    }

                    if (cardListAdapter != null) {
                        cardListAdapter.setNewData(cards);
                    }
                    if (rootLayout.getVisibility() != View.VISIBLE) {
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        viewModel.getResumedCampaignIdLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String campaignId) {
                // Finishes first, then posts the id under post_ad_resume_ok for screens listening
                // on LiveBus.
                finish();
                LiveBus.getInstance().post("post_ad_resume_ok", campaignId);
            }
        });
        viewModel.getUnavailableBalanceLiveData().observe(this, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp resp) {
                // Shows the server message under the unavailable-balance title, with an OK label
                // and empty cancel text. Both callbacks do nothing, so the user stays on this
                // screen and can pick another method.
                DialogHelper.showDialog(context, 0,
                        StringUtils2.getString(R.string.post_txt_ad_unavailable_balance),
                        resp.getMsg(),
                        StringUtils2.getString(com.belvelio.sasa.common.R.string.common_ctrl_ok),
                        "",
                        new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewModel.loadAdvertiser();
    }

    private void updateConfirmButton() {
        if (notEnabledColor == 0) {
            notEnabledColor = getResources().getColor(R.color.text_color_not_enabled);
        }
        if (mainColor == 0) {
            mainColor = getResources().getColor(R.color.color_main);
        }
        // Enabled only when an adapter exists and has a selection other than -1, so the button
        // stays disabled until the first reply arrives and a row is tapped.
        boolean selected = cardListAdapter != null && cardListAdapter.getSelectedPosition() != -1;
        confirmView.setEnabled(selected);
        confirmView.setTextColor(selected ? mainColor : notEnabledColor);
    }
}
