/*
 * Full-screen confirmation for buying a subscription package for an album. It reads the confirm
 * bean and an optional exchange-rate bean from the intent, shows price, currency, album name,
 * package title and a swap line, and places the order through the view model when pay is tapped.
 * The order's result string goes to PaymentNavigator.toPreVerify. A paySubmitOrder event on
 * LiveBus opens PrePayDoneActivity and, on success, is re-posted under
 * "watch_pay_pay_submit_order" before this screen closes.
 */
package com.belvelio.sasa.watch.business.prepay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.PayEvents;
import com.belvelio.sasa.common.payrelated.PrePayDoneActivity;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.PaySwapBean;
import com.belvelio.sasa.watch.business.bean.WatchSubscriptionConfirmBean;

public class WatchSubscriptionConfirmActivity extends AbsLifecycleActivity<WatchSubscriptionConfirmViewModel> {
    private TextView priceView;
    private TextView tokenView;
    private TextView valueView;
    private TextView swapView;
    private TextView payButton;
    private ImageView closeButton;
    private TextView packageView;


    /**
     * Kept as a field because the pay click sends it to placeOrder. It is null if the intent
     * carried no bean.
     */
    private WatchSubscriptionConfirmBean confirmBean;

    /**
     * Both beans travel as Serializable extras under keys that initViews reads back, so the keys
     * here and there must match.
     */
    public static void start(Context context, WatchSubscriptionConfirmBean item, PaySwapBean paySwapBean) {
        Intent intent = new Intent(context, WatchSubscriptionConfirmActivity.class);
        intent.putExtra("watchSubscriptionConfirmBean", item);
        intent.putExtra("pay_swap_bean", paySwapBean);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_subscription_confirm);
        // Makes the window fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.transparent));

        initViews();
    }

    @SuppressLint("SetTextI18n")
    public void initViews() {
        confirmBean = (WatchSubscriptionConfirmBean) getIntent().getSerializableExtra("watchSubscriptionConfirmBean");
        PaySwapBean paySwapBean = (PaySwapBean) getIntent().getSerializableExtra("pay_swap_bean");
        priceView = findViewById(R.id.tv_price);
        tokenView = findViewById(R.id.tv_token);
        valueView = findViewById(R.id.tv_value);
        swapView = findViewById(R.id.tv_swap);
        payButton = findViewById(R.id.tv_pay);
        closeButton = findViewById(R.id.img_close);
        packageView = findViewById(R.id.tv_value_package);
        // Without a bean, the text views keep their layout defaults.
        if (confirmBean != null) {
            priceView.setText(confirmBean.getWatchSubscriptionBean().getPrice());
            tokenView.setText(confirmBean.getWatchSubscriptionBean().getCurrency());
            valueView.setText(confirmBean.getAlbumName());
            packageView.setText(confirmBean.getWatchSubscriptionBean().getTitle());
        }
        // The swap line is made visible only when the bean and both amounts are present. Otherwise
        // it keeps its layout visibility.
        if (paySwapBean != null && paySwapBean.getSourceAmount() != null && paySwapBean.getTargetAmount() != null) {
            swapView.setVisibility(View.VISIBLE);
            swapView.setText(paySwapBean.getSourceAmount() + " " + paySwapBean.getTargetCurrency() + " = " + paySwapBean.getTargetAmount() + " " + paySwapBean.getSourceCurrency());
        }
        // Taps the listener classes as rapid go to onRapidClick, which is empty, so only accepted
        // taps place an order.
        payButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                // placeOrder dereferences the bean, so this needs the intent to have supplied
                // confirmBean.
                viewModel.placeOrder(confirmBean);
            }

            @Override
            protected void onRapidClick(View v) {
            }
        });


        bindListeners();
    }

    private void onCloseClick(View view) {
        finish();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(view -> onCloseClick(view));
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getResultLiveData().observe(this, data -> showToast(data));
        // The LiveBus observer is tied to this activity's lifecycle, so results that arrive after
        // it is destroyed are not delivered here.
        LiveBus.get().with(PayEvents.paySubmitOrder, PrePayStateReq.class).observe(this, data -> onPayStateResult(data));

    }

    /**
     * Shows no toast. It forwards the order's result string to PaymentNavigator.toPreVerify.
     */
    private void showToast(String data) {
        PaymentNavigator.toPreVerify(activity, data);
    }

    /**
     * PrePayDoneActivity opens for every result. Only a successful one is re-posted for other
     * listeners and closes this screen.
     */
    private void onPayStateResult(PrePayStateReq data) {
        PrePayDoneActivity.start(activity, data);
        if (data.isOk()) {
            LiveBus.get().post("watch_pay_pay_submit_order", data);
            finish();
        }

    }

}
