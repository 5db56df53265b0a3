/*
 * Drives the advertiser ad center screen, which shows the ad credit balance, a horizontal row of
 * linked payment cards and a paged list of transactions that can be filtered by month. initViews
 * reads the user type from the launching intent and wires the views, adapters and pull-to-refresh.
 * It then requests the first page of transactions and the advertiser info. Results come back
 * through the view model's LiveData streams handled in observeViewModel. The selected month and
 * the user type are shared state, reused by every refresh, load-more, payment and card request.
 */
package com.belvelio.sasa.post.business.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.live.bean.LiveStarTypeReq;
import com.belvelio.sasa.live.interfaces.LiveAppBarStateChangeListener;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.adapter.PostAdCenterCardListAdapter;
import com.belvelio.sasa.post.business.ad.adapter.PostAdCenterListAdapter;
import com.belvelio.sasa.post.business.bean.AdBankCardBean;
import com.belvelio.sasa.post.business.bean.AdOrderBean;
import com.belvelio.sasa.post.business.bean.AdOrdersReq;
import com.belvelio.sasa.post.business.bean.AdUserInfoBean;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PostAdCenterActivity extends BasePostAdActivity<PostAdCenterViewModel> {

    private TitleBar titleBar;
    private RecyclerView starRecycler;
    private PostAdCenterListAdapter orderAdapter;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private LiveStarTypeReq starTypeReq;
    /**
     * Month picked in the picker, in yyyy-MM form; it starts empty and is sent unchanged with
     * every refresh and load-more request.
     */
    private String selectedDate = "";
    /**
     * Built on the first showDatePicker call and reused afterwards, so its range and styling are
     * set only once.
     */
    private TimePickerView datePicker;
    private TextView dateView;
    private RecyclerView cardRecycler;
    private PostAdCenterCardListAdapter cardAdapter;
    private TextView creditsView;
    /**
     * Latest advertiser info from the view model; replaced on each non-null update.
     */
    private AdUserInfoBean userInfo;
    private TextView learnMoreView;
    /**
     * Read from the launching intent and forwarded to every view model request.
     */
    private int userType;

    @Override
    public int getLayoutId() {
        return R.layout.activity_moment_ad_center;
    }

    /**
     * The extra key must match the one read in initViews, otherwise the user type falls back to 0.
     */
    public static void start(Context context, int userType) {
        Intent intent = new Intent(context, PostAdCenterActivity.class);
        intent.putExtra("userType", userType);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        userType = getIntent().getIntExtra("userType", 0);
        // Hides the inherited title bar; this layout's own TitleBar is used instead.
        titleBar2.setVisibility(View.GONE);
        titleBar = (TitleBar) findViewById(R.id.my_title_bar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout_root);
        emptyView = (TextView) findViewById(R.id.live_data_page_null);
        creditsView = (TextView) findViewById(R.id.tv_ad_credits);
        learnMoreView = (TextView) findViewById(R.id.tv_learn_more);
        dateView = (TextView) findViewById(R.id.live_date_show);
        dateView.setOnClickListener(this);
        findViewById(R.id.tv_transaction).setOnClickListener(this);
        starRecycler = (RecyclerView) findViewById(R.id.rv_live_star);

        titleBar.init();
        titleBar.rootView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        titleBar.setLeftIcon(R.drawable.common_icon_back_black).setOnClickListener(this::onBackClick);
        titleBar.rightView.setVisibility(View.GONE);

        com.jaeger.library.StatusBarUtil.setLightMode(hostActivity);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white));
        titleBar.setTitle(StringUtils2.getString(R.string.post_txt_title_ad_center));

        cardRecycler = (RecyclerView) findViewById(R.id.rv_bank_card);

        learnMoreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        learnMoreView.getPaint().setAntiAlias(true);
        learnMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.open(context, WebParamsBuilder.getInstance()
                        .setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy))
                        .setLoadUrl(AppConfig.supportUrl));
            }
        });

        // Adapters and refresh listeners are set up before the first loads so the observers have
        // somewhere to put the data when it arrives.
        initAdapters();
        initSwipeRefresh();
        refreshData();
        loadUserInfo();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void initAdapters() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        starRecycler.setLayoutManager(manager);
        ((SimpleItemAnimator) starRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        orderAdapter = new PostAdCenterListAdapter(null);
        // Fires when the list scrolls to its end and fetches the next page with the same month and
        // type filters.
        orderAdapter.setOnLoadMoreListener(this::loadMore, starRecycler);
        orderAdapter.closeLoadAnimation();
        orderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                AdOrderBean orderBean = orderAdapter.getItem(position);
                if (orderBean != null) {
                    String url = AppConfig.aboutUrl;
                    String title = StringUtils2.getString(R.string.live_title_transaction_detail);
                    // the configured URL is a format pattern taking the transaction id
                    url = String.format(url, orderBean.getTransactionId());

                    // Opens the transaction detail in the in-app web view with uid and token
                    // cookies enabled.
                    InnerWebViewActivity.launch(context,
                            WebParamsBuilder.getInstance().setTitle(title).setLoadUrl(url).setSupportUidAndRSATokenCookie(true));
                }
            }
        });
        starRecycler.setAdapter(orderAdapter);


        LinearLayoutManager cardManager = new LinearLayoutManager(this);
        cardManager.setOrientation(RecyclerView.HORIZONTAL);
        cardRecycler.setLayoutManager(cardManager);
        cardRecycler.setNestedScrollingEnabled(false);

        cardAdapter = new PostAdCenterCardListAdapter(null);
        cardRecycler.setAdapter(cardAdapter);
        // The root view of a card item starts a payment request, whose URL arrives through
        // urlLiveData. The unlink button asks for confirmation, then deletes the card. A
        // successful delete reloads the advertiser info, which rebuilds this card list.
        cardAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                int id = view.getId();
                if (id == R.id.cl_root) {
                    viewModel.requestPayment(userType);
                } else if (id == R.id.tv_unlink) {

                    // The header placeholder that the view model puts at position 0 is also an
                    // AdBankCardBean, so the item is read through the adapter and checked for
                    // null.
                    AdBankCardBean card = (AdBankCardBean) adapter.getItem(position);
                    if (card != null) {
                        DialogHelper.showDialog(context, 0, "", StringUtils2.getString(R.string.post_txt_ad_sure_unlink),
                                StringUtils2.getString(R.string.post_txt_ad_unlink), StringUtils2.getString(R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        viewModel.deleteCard(card.getCardNumber(), userType);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Keeps the current month and type so the next page continues the same filtered list.
     */
    private void loadMore() {
        loadOrders(true, selectedDate, starTypeReq);
    }

    /**
     * Shows the spinner before the request; the orders observer clears it on every result,
     * including a failed one.
     */
    private void refreshData() {
        refreshLayout.setRefreshing(true);
        loadOrders(false, selectedDate, starTypeReq);
    }

    private void initSwipeRefresh() {
        appBarLayout.addOnOffsetChangedListener(new LiveAppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int i) {
                // pull-to-refresh only works while the app bar is fully expanded
                if (state == State.EXPANDED) {
                    setTitleVisible(false);
                    refreshLayout.setEnabled(true);
                } else if (state == State.COLLAPSED) {
                    setTitleVisible(true);
                    refreshLayout.setEnabled(false);
                } else {
                    // Intermediate states also disable refresh, so a pull made while the bar is
                    // part-way collapsed cannot start a reload.
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // Converts 65dp to pixels for the spinner's end offset; for example, at a display density
        // of 3.0 this gives 195 px.
        refreshLayout.setProgressViewOffset(true, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics()));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(context, R.color.color_main));
    }

    /**
     * Maps the optional type to an id, using -1 when none is set, and passes it on with the date
     * and user type.
     */
    private void loadOrders(boolean loadMore, String date, LiveStarTypeReq starType) {
        int bizType = starType != null ? starType.getId() : -1;
        viewModel.loadTransactions(loadMore, date, bizType, "", userType);
    }

    private void loadUserInfo() {
        viewModel.loadAdvertiser(userType);
    }

    private void setTitleVisible(boolean isVisible) {
    }

    /**
     * The transaction label and the date label both open the same month picker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_transaction) {
            showDatePicker();
        } else if (id == R.id.live_date_show) {
            showDatePicker();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // A replace result (not append) either fills the list or shows the empty view. An append
        // result adds its items at the end. hasNextPage decides whether load-more stays active or
        // ends. A null result means the request failed, and load-more is only marked complete so
        // the user can scroll to retry.
        viewModel.ordersLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                AdOrdersReq starOrderBeans = (AdOrdersReq) o;
                refreshLayout.setRefreshing(false);
                if (starOrderBeans != null) {
                    if (!starOrderBeans.isAppend()) {
                        // For example, a first page with zero items hides the list and shows the
                        // empty text.
                        if (starOrderBeans.getList().size() > 0) {
                            starRecycler.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            List<AdOrderBean> list = starOrderBeans.getList();
                            orderAdapter.setNewData(list);
                        } else {
                            starRecycler.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (starOrderBeans.getList().size() > 0) {
                            List<AdOrderBean> list = starOrderBeans.getList();
                            orderAdapter.addData(list);
                        }
                    }

                    if (starOrderBeans.isHasNextPage()) {
                        orderAdapter.loadMoreComplete();
                    } else {
                        orderAdapter.loadMoreEnd();
                    }

                } else {
                    orderAdapter.loadMoreComplete();
                }
            }
        });

        // Opens the payment URL returned by requestPayment in the in-app web view; an empty URL is
        // ignored.
        viewModel.urlLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                String url = (String) o;
                if (StringUtils2.isNotEmpty(url)) {

                    InnerWebViewActivity.launch(context,
                            WebParamsBuilder.getInstance().setLoadUrl(url).setTitle("").setSupportUidAndRSATokenCookie(true));
                }
            }
        });

        // The posted value is not read; a delete is only a signal to reload the advertiser info
        // and card list.
        viewModel.cardDeletedLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                loadUserInfo();
            }
        });

        // Fills in the credits text and rebuilds the card row, with the header placeholder always
        // put first.
        viewModel.userInfoLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                AdUserInfoBean adUserInfoBean = (AdUserInfoBean) o;
                if (adUserInfoBean != null) {
                    userInfo = adUserInfoBean;
                    creditsView.setText(userInfo.getAdCredits());
                    creditsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    creditsView.getPaint().setAntiAlias(true);

                    // Without a binding an empty list is passed, so the placeholder is the only
                    // item and gets type 2.
                    if (userInfo.getHasBinding() == 1) {
                        cardAdapter.setNewData(viewModel.addCardPlaceholder(userInfo.getCards()));
                    } else {
                        cardAdapter.setNewData(viewModel.addCardPlaceholder(new ArrayList<>()));
                    }
                }
            }
        });
    }

    /**
     * Lets the user pick a year and month; confirming stores the month and reloads the list from
     * the first page.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            Calendar currentDate = Calendar.getInstance();
            Calendar startDate = Calendar.getInstance();
            // Calendar months are zero-based, so 0 and 11 are the first and last months of the
            // year.
            startDate.set(2010, 0, 23);
            Calendar endDate = Calendar.getInstance();
            endDate.set(2030, 11, 28);

            // The type array shows only the year and month wheels, matching the yyyy-MM format
            // used in the callback.
            datePicker = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {//选中事件回调
                    String str = new SimpleDateFormat("yyyy-MM").format(date);
                    dateView.setText(str);
                    selectedDate = str;
                    refreshData();
                }
            }).setType(new boolean[]{true, true, false, false, false, false})
                    .setLabel("", "", "", "", "", "")
                    .isCyclic(false)
                    .setTextColorCenter(0xFF444444)
                    .setContentSize(21)
                    .setDate(currentDate)
                    .setRangDate(startDate, endDate)
                    .setBgColor(0x00FFFFFF)
                    .setSubmitText(StringUtils2.getString(R.string.common_ctrl_confirm))
                    .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                    .build();
        }

        // Skipping when already shown keeps repeated taps from opening the picker twice.
        if (!datePicker.isShowing()) {
            datePicker.show();
        }
    }

    /**
     * Reloads the advertiser info every time the screen comes back to the front, so credits and
     * cards reflect changes made on other screens such as the payment page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }
}
