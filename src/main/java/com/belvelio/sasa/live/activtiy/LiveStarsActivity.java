/*
 * Runs the star-account page: a balance, a paged transaction list filtered by month and type, and
 * buttons for rules, purchase and liquidation. Clicks and filter choices only call
 * LiveAnchorViewModel fetch methods, and the results arrive through the LiveData observers
 * registered in observeViewModel, which update the list and balance or open dialogs. Purchase is a
 * chain: the star list dialog asks for package detail, the order dialog places an order, a
 * successful order goes to payment pre-verification, and the pay-submit event on LiveBus shows a
 * done dialog and reloads the bills. selectedMonth and selectedType are shared by every bill
 * request.
 */
package com.belvelio.sasa.live.activtiy;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.wallet.PrePayStateReq;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.PayEvents;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.adapter.LiveStarsListAdapter;
import com.belvelio.sasa.live.base.BaseLiveActivity;
import com.belvelio.sasa.live.bean.LiveGetStarReq;
import com.belvelio.sasa.live.bean.LiveStarBillingBean;
import com.belvelio.sasa.live.bean.LiveStarBillingReq;
import com.belvelio.sasa.live.bean.LiveStarPlaceOrderDetailReq;
import com.belvelio.sasa.live.bean.LiveStarPlaceOrderReq;
import com.belvelio.sasa.live.bean.LiveStarSettingReq;
import com.belvelio.sasa.live.bean.LiveStarTypeReq;
import com.belvelio.sasa.live.util.WalletDialogs;
import com.belvelio.sasa.live.dialog.LiveStarGetDialogFragment;
import com.belvelio.sasa.live.dialog.LiveStarGetOrderDialogFragment;
import com.belvelio.sasa.live.dialog.LiveStarPayDoneDialogFragment;
import com.belvelio.sasa.live.dialog.LiveStarsFilterDialogFragment;
import com.belvelio.sasa.live.interfaces.LiveAppBarStateChangeListener;
import com.google.android.material.appbar.AppBarLayout;
import com.shuyu.gsyvideoplayer.video.base.CustomClickListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LiveStarsActivity extends BaseLiveActivity<LiveAnchorViewModel> {
    private View topInfoView;
    private TextView ruleText;
    private TextView moneyText;
    private TextView purchaseText;
    private TextView liquidateText;
    private TextView dateText;
    private ImageView dateSelectIcon;
    private TextView allText;
    private ImageView typeSelectIcon;

    private RecyclerView recyclerView;
    private LiveStarsListAdapter adapter;

    private TextView emptyText;

    private com.belvelio.sasa.common.view.TitleBar titleBar;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeRefresh;

    private TimePickerView datePicker;
    /**
     * Transaction types cached from the first non-empty types response, so later filter clicks
     * open the dialog without another fetch.
     */
    private List<LiveStarTypeReq> typeList;
    /**
     * Null until the user picks a type; while null, requestBills sends id -1.
     */
    private LiveStarTypeReq selectedType;

    /**
     * Starts empty and becomes the picker's year-month text; every bill request passes it
     * unchanged.
     */
    private String selectedMonth = "";

    /**
     * Rules dialog, built on the first rules response and shown again on later ones.
     */
    private Dialog dialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveStarsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_stars_main);
        // A transparent status bar and the jaeger library's dark mode match the expanded header;
        // setTitleStyle swaps both when the app bar collapses or expands.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        com.jaeger.library.StatusBarUtil.setDarkMode(hostActivity);

        initViews();
    }

    private void initViews() {
        topInfoView = findViewById(R.id.top_info);
        // The top spacer is given the status bar's height, so the content below starts under the
        // transparent status bar.
        topInfoView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil
                .getStatusBarHeight(hostActivity)));

        // 规则
        ruleText = findViewById(R.id.live_stars_rule);
        // CustomClickListener separates single clicks from fast repeats; the fast-click bodies
        // here are empty, so quick repeated taps send no further requests.
        ruleText.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                viewModel.fetchLiquidateRules();
            }

            @Override
            protected void onFastClick(View view) {

            }
        });
        titleBar = findViewById(R.id.my_title_bar);
        appBarLayout = findViewById(R.id.app_bar_layout);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_root);

        emptyText = findViewById(R.id.live_data_page_null);
        moneyText = findViewById(R.id.live_money_num);
        purchaseText = findViewById(R.id.live_purchase);
        purchaseText.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                viewModel.fetchPurchaseList();
            }

            @Override
            protected void onFastClick(View view) {

            }
        });
        liquidateText = findViewById(R.id.live_liquidate);
        liquidateText.setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View view) {
                viewModel.liquidateStar();
            }

            @Override
            protected void onFastClick(View view) {}
        });
        dateText = findViewById(R.id.live_date_show);
        dateSelectIcon = findViewById(R.id.live_date_select);
        // These four views route to onClick below, which tells them apart by view id.
        dateSelectIcon.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText = findViewById(R.id.live_all);
        allText.setOnClickListener(this);
        typeSelectIcon = findViewById(R.id.live_type_select);
        typeSelectIcon.setOnClickListener(this);
        recyclerView = findViewById(R.id.rv_live_star);

        // The starting style matches the expanded app bar, the same as setTitleStyle(false).
        titleBar.setDarkMode();
        titleBar.titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        titleBar.setLeftIcon(R.drawable.common_icon_return).setOnClickListener(this::onBackClick);
        titleBar.rightView.setVisibility(View.GONE);
        titleBar.setTitle("");

        initRecyclerView();
        initAppBar();
        // The spinner is shown before the first bill request and handleBills turns it off when any
        // result arrives. The balance is requested here and again in onResume.
        swipeRefresh.setRefreshing(true);
        refreshBills();
        requestSettings();
    }

    private void onBackClick(View view) {
        this.finish();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        //取消RecyclerView默认动画
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter starts empty; handleBills fills it with setNewData on refresh and addData on
        // load-more.
        adapter = new LiveStarsListAdapter(null);
        // Load-more asks for the next page with the same month and type as the current list.
        adapter.setOnLoadMoreListener(this::loadMoreBills, recyclerView);
        adapter.closeLoadAnimation();
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LiveStarBillingBean mBean = LiveStarsActivity.this.adapter.getItem(position);
                // A tapped row opens an in-app web page titled as transaction detail; its URL is
                // AppConfig.privacyUrl formatted with the row's id, with uid and token cookies
                // enabled.
                InnerWebViewActivity.launch(LiveStarsActivity.this.context,
                        WebParamsBuilder.getInstance()
                                .setTitle(StringUtils2.getString(R.string.live_title_transaction_detail))
                                .setLoadUrl(String.format(AppConfig.privacyUrl, mBean.getId()))
                                .setSupportUidAndRSATokenCookie(true));
            }
        });

        recyclerView.setAdapter(adapter);
    }

    private void loadMoreBills() {
        // isAppend true marks this as a next-page request, so its result is added after the
        // current rows.
        requestBills(true, selectedMonth, selectedType);
    }

    private void refreshBills() {
        // isAppend false marks a first-page request, so its result replaces the list.
        requestBills(false, selectedMonth, selectedType);
    }

    private void initAppBar() {
        appBarLayout.addOnOffsetChangedListener(new LiveAppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                // Refresh is enabled only in the EXPANDED state and disabled in COLLAPSED and
                // in-between states. The title style changes only in the two end states, so it
                // stays unchanged while the app bar moves between them.
                if (state == State.EXPANDED) {
                    setTitleStyle(false);
                    swipeRefresh.setEnabled(true);
                } else if (state == State.COLLAPSED) {
                    setTitleStyle(true);
                    swipeRefresh.setEnabled(false);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });
        // The spinner's end position is 65 dp converted to pixels for this screen, e.g. 195 px at
        // a density of 3.0.
        swipeRefresh.setProgressViewOffset(true, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics()));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshBills();
            }
        });
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(context, R.color.color_main));
    }

    /**
     * Collapsed gives a white bar, a black back icon and a white light-mode status bar; expanded
     * gives a transparent bar and status bar with the return icon. Any style added to one branch
     * has to be undone in the other.
     */
    private void setTitleStyle(boolean isCollapsed) {
        if (isCollapsed) {
            titleBar.setLightMode();
            titleBar.titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            titleBar.setLeftIcon(R.drawable.common_icon_back_black);
            titleBar.rightView.setVisibility(View.GONE);

            com.jaeger.library.StatusBarUtil.setLightMode(hostActivity);
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.white));
        } else {
            titleBar.setDarkMode();
            titleBar.titleLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            titleBar.setLeftIcon(R.drawable.common_icon_return);
            titleBar.rightView.setVisibility(View.GONE);

            com.jaeger.library.StatusBarUtil.setDarkMode(hostActivity);
            StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.transparent));
        }
    }

    /**
     * A null type becomes id -1, e.g. before any filter is chosen; otherwise the type's id is sent
     * along with the month and the append flag.
     */
    private void requestBills(boolean isAppend, String month, LiveStarTypeReq typeReq) {
        int id = -1;
        if (typeReq != null) id = typeReq.getId();
        viewModel.fetchTransactions(isAppend, month, id);
    }

    private void requestSettings() {
        viewModel.fetchLiquidateSetting();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The date text and its icon both open the month picker; the type text and its icon both
        // open the type filter.
        if (id == R.id.live_date_show || id == R.id.live_date_select) {
            showDatePicker();
        } else if (id == R.id.live_all || id == R.id.live_type_select) {
            // With no cached types, fetchTransactionTypes is called instead, and the types
            // observer caches the list and opens the filter, so the first click waits for one
            // response.
            if (typeList != null && typeList.size() > 0) {
                showTypeFilter(typeList);
            } else {
                viewModel.fetchTransactionTypes();
            }
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getBilling().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleBills((LiveStarBillingReq) o);
            }

            public void handleBills(@Nullable LiveStarBillingReq billingModel) {
                // The spinner stops for every result, including a null one.
                swipeRefresh.setRefreshing(false);
                if (null != billingModel) {
                    // hasNextPage keeps load-more active; otherwise loadMoreEnd shows the end of
                    // the list and stops further load-more calls.
                    if (billingModel.isHasNextPage()) {
                        adapter.loadMoreComplete();
                    } else {
                        adapter.loadMoreEnd();
                    }

                    //下拉刷新
                    if (!billingModel.isAppend()) {
                        if (null != billingModel && billingModel.getList().size() > 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.GONE);
                            List<LiveStarBillingBean> data = billingModel.getList();
                            adapter.setNewData(data);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //上拉加载
                        if (null != billingModel && billingModel.getList()
                                .size() > 0) {
                            List<LiveStarBillingBean> data = billingModel.getList();
                            adapter.addData(data);
                        }
                    }
                } else {
                    // On a null result the load-more state is reset to complete, so scrolling to
                    // the end can request again.
                    adapter.loadMoreComplete();
                }
            }
        });

        viewModel.getLiquidate().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleWithdrawResp((BaseResp) o);
            }

            // Success opens the withdrawal screen, code 504 opens the wallet activation dialog,
            // and any other code shows an error dialog with the server message whose buttons have
            // no listener.
            public void handleWithdrawResp(BaseResp baseResp) {
                // 根据实际的返回结果，做对应的UI处理
                if (baseResp.isOk()) { // 进入下一步
                    LiveStarsWithdrawalActivity.start(LiveStarsActivity.this.context);
                } else if (baseResp.getCode() == 504) {
                    WalletDialogs.showWalletActivateDialog(LiveStarsActivity.this.context);
                } else {

                    DialogHelper.showDialog(LiveStarsActivity.this.context, 0, StringUtils2
                                    .getString(R.string.common_oops), baseResp.getMsg(), StringUtils2
                                    .getString(R.string.common_ctrl_ok),
                            StringUtils2
                                    .getString(R.string.common_ctrl_cancel), null).show();
                }
            }
        });
        viewModel.getStar().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleGetStar((LiveGetStarReq) o);
            }

            // A non-null star list opens the star list dialog, whose confirm requests package
            // detail.
            public void handleGetStar(LiveGetStarReq req) {
                if (null != req) {
                    showGetDialog(req);
                }
            }
        });

        viewModel.getPlaceOrder().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handlePlaceOrder((LiveStarPlaceOrderReq) o);
            }

            // Success passes the pre-number to payment pre-verification, code 504 opens wallet
            // activation, and other codes show the message as a toast. The payment result comes
            // back later through the LiveBus paySubmitOrder event.
            public void handlePlaceOrder(LiveStarPlaceOrderReq req) {
                if (req.getBaseResp().isOk()) { // 进入下一步
                    PaymentNavigator.toPreVerify((Context) hostActivity, req.getPreNo());
                } else if (req.getBaseResp().getCode() == 504) {
                    WalletDialogs.showWalletActivateDialog(LiveStarsActivity.this.context);
                } else {
                    ToastUtil.showCustomToastText(req.getBaseResp().getMsg());
                }
            }
        });

        viewModel.getPlaceOrderDetail().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleOrderDetail((LiveStarPlaceOrderDetailReq) o);
            }

            // Success opens the order dialog, whose confirm calls placeOrder; the failure handling
            // matches the place-order observer.
            public void handleOrderDetail(LiveStarPlaceOrderDetailReq req) {
                if (req.getBaseResp().isOk()) { // 进入下一步
                    showOrderDialog(req);
                } else if (req.getBaseResp().getCode() == 504) {
                    WalletDialogs.showWalletActivateDialog(LiveStarsActivity.this.context);
                } else {
                    ToastUtil.showCustomToastText(req.getBaseResp().getMsg());
                }
            }
        });

        // Payment results are posted on LiveBus rather than through the view model, and arrive in
        // onPrePayState while this activity's lifecycle is active.
        LiveBus.get().with(PayEvents.paySubmitOrder, PrePayStateReq.class)
                .observe(this, this::onPrePayState);

        viewModel.getStarSetting().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleSetting((LiveStarSettingReq) o);
            }

            public void handleSetting(LiveStarSettingReq req) {
                if (null != req) {
                    // The amount is joined with "" to turn it into text; a null response leaves
                    // the previous balance shown.
                    moneyText.setText(req.getStarAccount().getAmount() + "");
                }
            }
        });

        viewModel.getTransactionTypes().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleTypeList((List<LiveStarTypeReq>) o);
            }

            // Only a non-empty list is cached and shown; an empty or null response changes
            // nothing, so the next click fetches again.
            public void handleTypeList(List<LiveStarTypeReq> typeReqList) {
                if (null != typeReqList && typeReqList.size() > 0) {
                    typeList = typeReqList;
                    showTypeFilter(typeList);
                }
            }
        });

        viewModel.getRules().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleRule((String) o);
            }

            public void handleRule(String rule) {
                // The dialog is built only on the first response; later responses reuse it and
                // show it only if it is not already showing.
                if (null == dialog) {
                    dialog = DialogHelper.showDialog(context, 0, StringUtils2.getString(R.string.live_title_liquidation_rule_rule),
                            rule, StringUtils2.getString(R.string.common_ctrl_ok),
                            StringUtils2.getString(R.string.common_ctrl_cancel), null);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });

        // A successful withdrawal is announced under this key and reloads the bills from the first
        // page.
        LiveBus.get().with("live_star_withdraw_successfully", Boolean.class)
                .observe(this, this::onWithdrawSuccess);
    }

    /**
     * The done dialog opens for every payment result, but the bills reload only when the result is
     * ok.
     */
    private void onPrePayState(PrePayStateReq resp) {
        showPayDoneDialog(resp);
        if (resp.isOk()) {
            refreshBills();
        }
    }

    private void onWithdrawSuccess(Boolean aBoolean) {
        refreshBills();
    }

    /**
     * Null is ignored. show only commits a fragment transaction, so the listener set right after
     * it is in place before that transaction runs.
     */
    private void showGetDialog(LiveGetStarReq model) {
        if (null == model) return;
        LiveStarGetDialogFragment dialog = new LiveStarGetDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_get_star_list", model);
        dialog.setArguments(bundle);
        dialog.show(context.getSupportFragmentManager(), "LiveStarGetDialogFragment");
        dialog.setLifecycleListener(new LiveStarGetDialogFragment.StarGetListener() {
            @Override
            public void onConfirm(String id) {
                // Confirm asks for the detail of the chosen package with 3; the result reaches the
                // getPlaceOrderDetail observer.
                viewModel.fetchPackageDetail(3, id);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showOrderDialog(LiveStarPlaceOrderDetailReq model) {
        if (null == model) return;

        LiveStarGetOrderDialogFragment dialog = new LiveStarGetOrderDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("LiveStarPlaceOrderDetailReq", model);
        dialog.setArguments(bundle);
        dialog.show(context.getSupportFragmentManager(), "LiveStarGetDialogFragment");
        dialog.setLifecycleListener(new LiveStarGetOrderDialogFragment.OrderListener() {
            @Override
            public void onConfirm(String account, String phone) {
                // The order uses the package id from the detail that opened this dialog plus the
                // entered account and phone; the result reaches the getPlaceOrder observer.
                viewModel.placeOrder(3, model.getPackageId(), account, phone);
            }

            @Override
            public void onClose() {

            }
        });
    }

    /**
     * Shows the payment result passed in under the "live_get_star_pay_done" key; null is ignored.
     */
    private void showPayDoneDialog(PrePayStateReq model) {
        if (null == model) return;
        LiveStarPayDoneDialogFragment dialogFragment = new LiveStarPayDoneDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_get_star_pay_done", model);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(context.getSupportFragmentManager(), "LiveStarPayDoneDialogFragment");
    }

    /**
     * A new filter dialog is made for each click. A selection stores the type, shows its name in
     * allText and reloads the first page with the current month; cancel keeps the previous filter.
     */
    private void showTypeFilter(List<LiveStarTypeReq> dataList) {
        LiveStarsFilterDialogFragment dialog = new LiveStarsFilterDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("liveStarTypeReqList", (Serializable) dataList);
        dialog.setArguments(bundle);
        dialog.show(context.getSupportFragmentManager(), "LiveStarsFilterDialogFragment");
        dialog.setLifecycleListener(new LiveStarsFilterDialogFragment.FilterListener() {
            @Override
            public void onFilterSelected(LiveStarTypeReq selected) {
                selectedType = selected;
                allText.setText(selectedType.getName());
                requestBills(false, selectedMonth, selectedType);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showDatePicker() {
        // The picker is built once, set to the current date and reused. Calendar months are
        // zero-based, so 0 and 11 are the first and last months of the range bounds.
        if (null == datePicker) {
            Calendar selectedDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            startDate.set(2010, 0, 23);
            Calendar endDate = Calendar.getInstance();
            endDate.set(2030, 11, 28);
            datePicker = new TimePickerView.Builder(context,
                    new TimePickerView.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            // The picked date becomes a four-digit year, a dash and a two-digit
                            // month, in the default locale. It is shown, stored as selectedMonth,
                            // and the first page reloads with the current type.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                            String time = sdf.format(date);
                            dateText.setText(time);
                            selectedMonth = time;
                            requestBills(false, selectedMonth, selectedType);
                        }
                    })
                    .setType(new boolean[]{true, true, false, false, false, false})
                    .setLabel("", "", "", "", "", "")
                    .isCyclic(false)
                    .setTextColorCenter(0xFF444444)
                    .setContentSize(21)
                    .setDate(selectedDate)
                    .setRangDate(startDate, endDate)
                    .setBgColor(0xffffff)
                    .setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))
                    .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                    .build();

        }
        // The check stops the picker from being shown a second time while it is already open.
        if (!datePicker.isShowing()) {
            datePicker.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is requested each time the activity resumes, e.g. on return from the
        // withdrawal screen; on first launch this follows the request already made in initViews.
        requestSettings();
    }
}
