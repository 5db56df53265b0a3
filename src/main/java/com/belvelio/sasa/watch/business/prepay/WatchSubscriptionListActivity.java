/*
 * Lists the payment packages for one album, lets the user pick a package and a pay method, and
 * forwards both to the confirm screen. The view model's subscription and pay-type loads fill the
 * vertical package list and the pay-method row. Pressing subscribe goes straight to submitPay, or
 * first to a rate query when the currencies differ; the rate comes back on the swap observer,
 * which then calls submitPay. The selected subscription, pay method, list position and swap are
 * held in fields that these callbacks share.
 */
package com.belvelio.sasa.watch.business.prepay;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import cn.jiguang.imui.chatinput.utils.ViewUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cjt2325.cameralibrary.util.ScreenUtils;
import com.belvelio.sasa.common.config.AppConfig;
import com.belvelio.sasa.common.dialog.BottomDialogBuilder;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.indicator.CircleIndicator2;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.adapter.NewSelectPayMethodAdapter;
import com.belvelio.sasa.watch.business.bean.PaySwapBean;
import com.belvelio.sasa.watch.business.bean.SelectPayMethodBean;
import com.belvelio.sasa.watch.business.bean.WatchSubscriptionBean;
import com.belvelio.sasa.watch.business.bean.WatchSubscriptionConfirmBean;
import com.belvelio.sasa.watch.business.home.WatchSubscriptionAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

public class WatchSubscriptionListActivity extends AbsLifecycleActivity<WatchSubscriptionListViewModel> implements OnLoadMoreListener {

    /**
     * Only load-more is enabled on it; loading more reruns the same initial requests.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private TextView subscribeButton;

    private ImageView payMethodIcon;
    private TextView payMethodName;
    private ImageView closeImage;
    private Dialog payMethodDialog;

    private LinearLayout viewMoreLayout;
    private WatchSubscriptionAdapter subscriptionAdapter;
    private String albumId;
    private String albumName;
    private NewSelectPayMethodAdapter payMethodAdapter;
    private List<SelectPayMethodBean> payMethods;
    private PaySwapBean paySwap;

    /**
     * Index of the chosen pay method in payMethodAdapter; it starts at 0, matching the first
     * method that onPayMethodsLoaded picks by default.
     */
    private int selectedPosition;

    /**
     * Read from the adapter on each subscribe click, so it reflects the row selected at that
     * moment.
     */
    private WatchSubscriptionBean selectedSubscription;
    private SelectPayMethodBean selectedPayMethod;

    /**
     * The two extras written here are read back by initViews under the same keys.
     */
    public static void start(Context context, String albumId, String albumName) {
        Intent intent = new Intent(context, WatchSubscriptionListActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("albumName", albumName);
        context.startActivity(intent);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // A null list means the load failed, and the screen then closes.
        viewModel.getSubscriptions().observe(this, this::onSubscriptionsLoaded);
        // A true value on this bus channel means an order was submitted, and this screen closes.
        LiveBus.getInstance().with("watch_pay_pay_submit_order", Boolean.class).observe(this, this::onSubmitOrderResult);
        viewModel.getPayMethods().observe(this, this::onPayMethodsLoaded);
        // Swap values arrive only after queryRate, and each one resumes the payment flow.
        viewModel.getSwap().observe(this, this::onSwapLoaded);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_subscription_list);
        // Stretches the window over the whole screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        initViews();
    }

    public void initViews() {
        albumId = getIntent().getStringExtra("albumId");
        albumName = getIntent().getStringExtra("albumName");

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(this);

        closeImage = findViewById(R.id.img_close);
        subscribeButton = findViewById(R.id.tv_subscribe);

        payMethodIcon = findViewById(R.id.iv_logo);
        payMethodName = findViewById(R.id.tv_method_payment_name);

        // Setup vertical recycler view
        RecyclerView rvRecyclerView = findViewById(R.id.item_recyclerView);
        viewMoreLayout = findViewById(R.id.ll_view_more);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvRecyclerView.setLayoutManager(layoutManager);
        subscriptionAdapter = new WatchSubscriptionAdapter(R.layout.item_watch_subscription_list, null);
        rvRecyclerView.setAdapter(subscriptionAdapter);

        // Setup horizontal recycler view
        recyclerView = findViewById(R.id.recyclerView);
        CircleIndicator2 indicator2 = findViewById(R.id.indicator);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager2);

        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

        payMethodAdapter = new NewSelectPayMethodAdapter();

        this.subscribeButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                // Both the package and the pay method must be chosen; otherwise the click is
                // ignored.
                selectedSubscription = subscriptionAdapter.getSelectedItem();
                if (selectedSubscription == null || selectedPayMethod == null) {
                    return;
                }
                // For pay type "1", a currency mismatch between method and package needs a rate
                // first, so submitPay is deferred until onSwapLoaded. Example: a USD method and a
                // package priced in EUR query the rate; two USD values go straight to submitPay.
                if (TextUtils.equals(selectedPayMethod.getPayType(), "1")) {
                    if (!TextUtils.equals(selectedPayMethod.getCurrency(), subscriptionAdapter.getSelectedItem().getCurrency())) {
                        //如果币种不同，需要请求接口查询汇率
                        viewModel.queryRate(selectedPayMethod.getCurrency(), selectedSubscription.getCurrency(), selectedSubscription.getPrice());
                        return;
                    }
                }
                submitPay();
            }

            @Override
            protected void onRapidClick(View v) {
                // 快速点击时的反馈（可选）
            }
        });
        findViewById(R.id.rl_item).setOnClickListener(this::showPayMethodDialog);
        payMethodAdapter.setOnItemClickListener(this::onPayMethodItemClick);

        // Starts both network loads; their results come back through the observers registered in
        // observeViewModel.
        loadData(false);
        bindClickListeners();
    }

    /**
     * Builds a new bottom dialog on every call and stores it in payMethodDialog, which the item
     * click and onClickPaySdk later dismiss.
     */
    private void showPayMethodDialog(View view) {
        payMethodDialog = new BottomDialogBuilder(context)
                .setLayoutRes(R.layout.dialog_pay_sdk_payment_method)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .showDialog();
        RecyclerView rlvRecyclerView = payMethodDialog.findViewById(R.id.rlv_recyclerView);

        TextView tvAddPayMe = payMethodDialog.findViewById(R.id.tv_add_pay_me);
        tvAddPayMe.setOnClickListener(this::onAddPayMethodClick);

        // With more than three methods, the list height is capped at 28% of the screen height,
        // e.g. 2000 px gives 560 px, so the list scrolls inside the dialog.
        if (payMethods != null && payMethods.size() > 3) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            rlvRecyclerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            rlvRecyclerView.getLayoutParams().height = metrics.heightPixels * 28 / 100;
        }
        rlvRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rlvRecyclerView.setAdapter(payMethodAdapter);
        // Restores the last chosen row so the dialog opens on the current method.
        payMethodAdapter.setSelectedPosition(selectedPosition);
        rlvRecyclerView.smoothScrollToPosition(selectedPosition);
    }

    private void onAddPayMethodClick(View view) {
        // A bankMode of 1 opens the bank-type selection route; any other value opens wallet
        // activation.
        if (AppConfig.bankMode != 1) {
            RouteNavigator.toMainWalletActivated();
        } else {
            RouteNavigator.getInstance().build("/pay/select/bank/type/activity").navigation(this);
        }
    }

    /**
     * Takes the method from the adapter's data at the tapped position and mirrors it in the row
     * under the list. An empty icon URL is passed as "" so that the default image is shown.
     */
    private void onPayMethodItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectedPosition = position;
        selectedPayMethod = (SelectPayMethodBean) adapter.getData().get(position);
        if (selectedPayMethod != null) {
            ImageUtils.loadImageWithDefault(payMethodIcon, StringUtils2.isNotEmpty(selectedPayMethod.getCardIconUrl()) ? selectedPayMethod.getCardIconUrl() : "");
            payMethodName.setText(payMethodAdapter.getPayMethodName(selectedPayMethod));
            payMethodAdapter.changeSelection(selectedPosition);
        }
        // Runs even when the item is null, so the dialog always closes after a tap.
        payMethodDialog.dismiss();
    }


    private void onCloseClick(View view) {
        finish();
    }

    private void bindClickListeners() {
        closeImage.setOnClickListener(this::onCloseClick);
    }

    /**
     * Reloads both packages and pay types for albumId whether or not this is a load-more.
     */
    private void loadData(boolean isLoadMore) {
        viewModel.loadSubscriptions(albumId);
        viewModel.loadPayTypes();
    }

    /**
     * Only a view with id iv_art_close does anything here; it closes the pay-method dialog, which
     * must already have been created by showPayMethodDialog.
     */
    public void onClickPaySdk( View view) {
        int id = view.getId();
        if (id == R.id.iv_art_close) {
            payMethodDialog.dismiss();
        }
    }


    /**
     * A non-null list turns off load-more, replaces the rows and preselects the first one; null,
     * which the view model posts on failure, ends the activity.
     */
    private void onSubscriptionsLoaded(List<WatchSubscriptionBean> subscriptions) {
        if (subscriptions != null) {
            refreshLayout.finishRefresh(true);
            refreshLayout.setEnableLoadMore(false);
            subscriptionAdapter.setNewData(subscriptions);
            subscriptionAdapter.selectItem(0);
        } else {
            finish();
        }
    }

    private void onSubmitOrderResult(Boolean success) {
        if (success) {
            finish();
        }
    }

    /**
     * --------------------------------------------------------------------------------------支付相关处理------------------------------------------------------------------------------------
     */
    private void onPayMethodsLoaded(List<SelectPayMethodBean> data) {
        payMethods = data;
        if (payMethods != null && payMethods.size() > 0) {
            viewMoreLayout.setVisibility(View.VISIBLE);
            payMethodAdapter.initCheckedStates(data.size());
            payMethodAdapter.setNewData(payMethods);
            if (payMethods.get(0) != null) {
                selectedPayMethod = payMethods.get(0);
                ImageUtils.loadImageWithDefault(payMethodIcon, StringUtils2.isNotEmpty(selectedPayMethod.getCardIconUrl()) ? selectedPayMethod.getCardIconUrl() : "");
                payMethodName.setText(payMethodAdapter.getPayMethodName(selectedPayMethod));
            }
        }
    }

    /**
     * Stores the rate result so goToConfirm can pass it on, then continues the payment that the
     * subscribe click deferred.
     */
    private void onSwapLoaded(PaySwapBean swapBean) {
        paySwap = swapBean;
        submitPay();
    }

    /**
     * Expects selectedPayMethod to be non-null, which the subscribe click checks. Types "3" and
     * "4" with a card number that passes isValidCardNumber first ask for a phone number in a
     * centered dialog that is 80 dp narrower than the screen; every other case confirms at once.
     */
    @SuppressLint("SetTextI18n")
    private void submitPay() {
        String payType = selectedPayMethod.getPayType();
        String cardNumber = selectedPayMethod.getCardNumber();
        if ((TextUtils.equals("3", payType) || TextUtils.equals("4", payType)) && StringUtils2.isValidCardNumber(cardNumber)) {
            Dialog dialog = new BottomDialogBuilder(context).setGravity(Gravity.CENTER)
                    .setTheme(R.style.InputDialogStyle)
                    .setWidth(ScreenUtils.getScreenWidth(context) - ViewUtil.dpToPx(80))
                    .setLayoutRes(R.layout.dialog_direct_payment_option)
                    .showDialog();
            TextView tvAreaCode = dialog.findViewById(R.id.tv_area_code);
            EditText etPhone = dialog.findViewById(R.id.et_phone);
            tvAreaCode.setText("+" + UserCookies.getUserInfo().getMobileCode());
            // An empty phone field leaves the dialog open. Otherwise the phone number replaces the
            // method's card number before confirming.
            dialog.findViewById(R.id.tv_pay).setOnClickListener((v) -> {
                        if (StringUtils2.isNotEmpty(etPhone.getText().toString())) {
                            selectedPayMethod.setCardNumber(etPhone.getText().toString());
                            goToConfirm();
                        }
                    }
            );
        } else {
            goToConfirm();
        }
    }


    /**
     * Calls finish before starting the confirm screen, which receives the album, package, method
     * and paySwap. paySwap holds the last rate query result, or null if no rate was ever queried.
     */
    private void goToConfirm() {
        finish();

        WatchSubscriptionConfirmBean orderBean = new WatchSubscriptionConfirmBean();
        orderBean.setAlbumId(albumId);
        orderBean.setAlbumName(albumName);
        orderBean.setWatchSubscriptionBean(selectedSubscription);
        orderBean.selectPayMethodBean = selectedPayMethod;
        WatchSubscriptionConfirmActivity.start(context, orderBean, paySwap);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadData(true);
    }

}
