/*
 * Shows a wallet home screen that switches between a password-entry view and the main content, and
 * renders the content as a row of biller items and a horizontally paged list of bound cards.
 * Lifecycle callbacks (onResume, onFragmentVisible, setUserVisibleHint, onActivityResult) call
 * refreshWallet and updateVerifyState. The view model's queries report back through the LiveData
 * observers registered in dataObserver, which feed setWalletInfo, updateBindCards and
 * renderBillerList. Most click handlers refuse to act while walletInfo is still null and show a
 * poor-network dialog instead. A throttled timer, re-armed by touches and by unlocking, later
 * re-checks whether a password must be entered again.
 */
package com.belvelio.sasa.wallet.business.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.bean.WalletServiceRegion;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.dialog.PayDialog;
import com.belvelio.sasa.common.user.AppSp;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.ItemData;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.common.view.indicator.CircleIndicator2;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.belvelio.sasa.wallet.business.biller.OtherAmountActivity;
import com.belvelio.sasa.wallet.business.biller.phone.AirTimeRechargeActivity;
import com.belvelio.sasa.wallet.business.biller.save.SaveListActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashDoneActivity;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;
import com.belvelio.sasa.wallet.business.receive.ReceiveCodeActivity;
import com.belvelio.sasa.wallet.business.transfer.TransferMethodActivity;
import com.belvelio.sasa.wallet.business.wallet.PaymentManagementActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.WalletLockVerifyActivity;
import com.belvelio.sasa.wallet.business.web.WalletWebActivity;
import com.belvelio.sasa.wallet.view.MyCoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import hubert.guide.NewbieGuide;
import hubert.guide.model.GuidePage;
import hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包主页面, 注意: 该版本不采用
 */
@Deprecated
public class V3WalletFragment extends AbsLifecycleFragment<ManageBillerViewModel> implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Tag sent with region-selection requests and compared against the returned Region, so only
     * results from this fragment's own request change its service country.
     */
    private static final String fragmentTag = "V3WalletFragment";
    private View toolbarOpenView;
    private View toolbarCloseView;
    private View bgToolbarOpenView;
    private View bgToolbarCloseView;
    private View bgContentView;
    private View fakeStatusBarView;
    private WalletEnterVerifyView enterVerifyView;
    private MyCoordinatorLayout rootLayout;

    private LinearLayout servicesLayout;
    private View lineView;
    private CircleIndicator2 pageIndicator;
    private RecyclerView cardRecyclerView;
    private CardAdapter cardAdapter;

    private TextView addBillerTextView;
    /**
     * Last wallet info delivered by the view model. It stays null until the first query returns,
     * and most click paths stop while it is null.
     */
    private WalletInfoModel walletInfo;
    /**
     * Cards grouped by bing id, with key order deciding page order in the card list. CardAdapter
     * is given this same instance, so it is cleared and refilled in place, never replaced.
     */
    private Map<String, ArrayList<WalletBindCard>> bindCardMap = new HashMap<>();

    /**
     * Last snapped page index, so the scroll listener stores a top card only when the page
     * actually changes.
     */
    private int lastCardPosition;
    /**
     * The balance PayDialog last shown, kept so status codes and a switch to the locked state can
     * dismiss or reset it.
     */
    private PayDialog balanceDialog;
    /**
     * Set in initView; refreshWallet returns early while it is false because the views it touches
     * are not bound yet.
     */
    private boolean initialized = false;
    /**
     * Message 0 is posted by refreshIfDue after AppConfig.defaultTimeoutMs. When it arrives while
     * the content is visible, the verify state is recomputed, so the screen switches to the
     * password view once the view model reports that a password is needed.
     */
    private Handler throttleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (rootLayout.getVisibility() == View.VISIBLE) {
                    updateVerifyState(!viewModel.needVerifyPassword());
                }
            }
        }
    };

    private CardAdapter.OnCardActionListener cardAdapterListener = new CardAdapter.OnCardActionListener() {
        @Override
        public void onRefreshClick() {
            if (walletInfo == null) {
                showNetworkPoorDialog();
                return;
            }

            if (walletInfo != null) {
                if (com.belvelio.sasa.common.config.AppConfig.walletStatus != 1) {
                    openActivity(BindEcoCashActivity.class);
                } else {
                    BindEcoCashDoneActivity.start(getActivity());
                }
            } else {
                ToastUtil.showCustomToastRes(R.string.common_txt_empty_network_not_good);
            }
        }

        @Override
        public void onCardClicked(final WalletBindCard card) {
            if (walletInfo == null) {
                showNetworkPoorDialog();
                return;
            }

            if (card.getCardInfo() != null) {
                if (card.getCardInfo().getPinFreePay() == 1) {
                    showRefreshBalanceDialog(card);
                } else {
                    showBalanceEnquiryDialog(card);
                }
            }
        }
    };

    private WalletEnterVerifyView.VerifyCallback enterVerifyListener = new WalletEnterVerifyView.VerifyCallback() {
        // On success the verify time is stamped before the state is updated, so later
        // needVerifyPassword checks start from this unlock. After that the content is shown and
        // reloaded.
        @Override
        public void onSuccess() {
            viewModel.updateVerifyTime();
            updateVerifyState(true);
            refreshWallet();
        }

        @Override
        public void onForgot() {
            WalletLockVerifyActivity.start(V3WalletFragment.this, 4);
        }

        @Override
        public void onFailure(int maxErrorCount) {

        }
    };

    /**
     * Milliseconds of the last accepted refreshIfDue call. The initial 0 lets the first call pass
     * the throttle.
     */
    private long lastRefreshTime = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallet_index_v3;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        initialized = true;
        initViews();
    }

    /**
     * Binds views, wires the click targets and builds the card pager. It ends by loading cached
     * cards from the database, so the pager has content before network results arrive, and by
     * routing every touch on the root layout to refreshIfDue.
     */
    public void initViews() {
        setFakeStatusBar(activity, findView(R.id.fake_status_bar));
        rootLayout = (MyCoordinatorLayout) findView(R.id.rl_root);
        toolbarOpenView = findView(R.id.include_toolbar_open);
        toolbarCloseView = findView(R.id.include_toolbar_close);
        bgToolbarOpenView = findView(R.id.bg_toolbar_open);
        bgToolbarCloseView = findView(R.id.bg_toolbar_close);
        bgContentView = findView(R.id.bg_content);

        fakeStatusBarView = findView(R.id.fake_status_bar);

        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.app_bar);

        // The host activity must be an AppCompatActivity, because the toolbar is installed as its
        // support action bar.
        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        appBarLayout.addOnOffsetChangedListener(this);

        servicesLayout = (LinearLayout) findView(R.id.ll_service);
        cardRecyclerView = (RecyclerView) findView(R.id.recyclerView);
        lineView = findView(R.id.lineLL);
        pageIndicator = (CircleIndicator2) findView(R.id.indicator);
        enterVerifyView = (WalletEnterVerifyView) findView(R.id.enter_verify);
        enterVerifyView.setup(this, viewModel, enterVerifyListener);


        findView(R.id.itemMobileLL).setOnClickListener(this);
        findView(R.id.itemCodeLL).setOnClickListener(this);
        findView(R.id.itemBindLL).setOnClickListener(this);
        findView(R.id.itemScanLL).setOnClickListener(this);

        findView(R.id.iv_head_setting1).setOnClickListener(this);
        findView(R.id.iv_wallet_2).setOnClickListener(this);
        findView(R.id.iv_head_wallet_2).setOnClickListener(this);
        findView(R.id.iv_head_scan).setOnClickListener(this);
        findView(R.id.iv_head_qr).setOnClickListener(this);
        findView(R.id.iv_head_transfer).setOnClickListener(this);
        findView(R.id.iv_head_link).setOnClickListener(this);
        findView(R.id.iv_head_setting).setOnClickListener(this);

        addBillerTextView = (TextView) findView(R.id.tv_add_biller);
        // Shows the stored service country name until a biller list arrives and renderBillerList
        // replaces it with the list's country.
        addBillerTextView.setText(WalletSp.getInstance().getServiceCountryName());
        addBillerTextView.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        cardRecyclerView.setLayoutManager(linearLayoutManager);

        // The snap helper makes the horizontal list stop on one card per page. The same helper is
        // given to the indicator so it can work out the current page.
        PagerSnapHelper pagerSnapHelperStart = new PagerSnapHelper();
        pagerSnapHelperStart.attachToRecyclerView(cardRecyclerView);
        cardRecyclerView.setAdapter(cardAdapter = new CardAdapter(getActivity(), bindCardMap));
        pageIndicator.attachToRecyclerView(cardRecyclerView, pagerSnapHelperStart);
        // Registering the indicator's observer keeps its dot count in step with the
        // notifyDataSetChanged calls in updateBindCards.
        cardAdapter.registerAdapterDataObserver(pageIndicator.getAdapterDataObserver());
        cardAdapter.setOnCardActionListener(cardAdapterListener);
        cardRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // The page index maps to a key of bindCardMap. For example, with keys [A, B],
                // snapping to page 1 stores B as the top card, and updateBindCards later scrolls
                // back to it. A position of -1 stores nothing.
                int pagePosition = pageIndicator.getSnapPosition(recyclerView.getLayoutManager());
                if (pagePosition == lastCardPosition) return;
                lastCardPosition = pagePosition;
                LogUtils.d("onScrolled", "--->" + pagePosition);

                Object[] keys = bindCardMap.keySet().toArray();
                if (keys.length > 0 && pagePosition > -1) {
                    WalletBindCardDao.getInstance().setTopCard((String) keys[pagePosition]);
                }
            }
        });
        // Cached cards are read asynchronously and grouped by getFormatCard. They reach
        // updateBindCards, the same method the view model's bind-card LiveData uses.
        WalletBindCardDao.getInstance().loadAllAsync(dbList -> WalletBindCard.getFormatCard(dbList, cards -> updateBindCards(cards)));
        // Every touch re-arms the lock timer through refreshIfDue. Returning false leaves the
        // event to normal dispatch.
        rootLayout.setDispatchTouchListener((v, ev) -> {
            refreshIfDue();
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (clickId == R.id.iv_wallet_2 || clickId == R.id.iv_head_wallet_2) {
            openActivity(V3WalletIndexActivity.class);
            return;
        }
        if (walletInfo == null) {
            showNetworkPoorDialog();
            return;
        }
        if (!isWalletActive()
                && clickId != R.id.itemBindLL
                && clickId != R.id.tv_add_biller
                && clickId != R.id.iv_head_setting
                && clickId != R.id.iv_head_setting1) {
            showLinkFirstDialog("", "");
            return;
        }

        if (clickId == R.id.itemMobileLL
                || clickId == R.id.iv_head_qr) {
            if (walletInfo != null) {
                ReceiveCodeActivity.start(getActivity(), walletInfo.getQrCode());
            }
        } else if (clickId == R.id.itemCodeLL
                || clickId == R.id.iv_head_transfer) {
            openActivity(TransferMethodActivity.class);

        } else if (clickId == R.id.itemBindLL
                || clickId == R.id.iv_head_link) {
            if (walletInfo != null) {
                if (walletInfo.getStatus() != 1) {
                    openActivity(BindEcoCashActivity.class);
                } else {
                    BindEcoCashDoneActivity.start(getActivity());
                }
            } else {
                ToastUtil.showCustomToastRes(R.string.common_txt_empty_network_not_good);
            }

        } else if (clickId == R.id.itemScanLL
                || clickId == R.id.iv_head_scan) {
            RouteNavigator.navigate("/user/code/scan");
        } else if (clickId == R.id.iv_head_setting
                || clickId == R.id.iv_head_setting1) {
            // Status 0 asks the user to link first. Any other status opens payment management with
            // the primary card, and nothing happens if no primary card is stored.
            if (walletInfo != null) {
                if (walletInfo.getStatus() == 0) {
                    showLinkFirstDialog("", "");
                } else {
                    WalletBindCard card = WalletBindCardDao.getInstance().getPrimaryCard();
                    if (card != null) {
                        PaymentManagementActivity.launchWithCard(getActivity(), walletInfo.getStatus(), card);
                    }
                }
            } else {
                ToastUtil.showCustomToastRes(R.string.common_txt_empty_network_not_good);
            }
        } else if (clickId == R.id.tv_add_biller) {
            // The region picker is tagged with fragmentTag. Its answer returns through
            // COMMON_SELECT_REGION_RESULT in dataObserver.
            RouteNavigator.toRegionWithTag(2, WalletSp.getInstance().getServiceCountryId(), fragmentTag);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when BaseApplication.currentTabPosition is 0 and a user is logged in. The
        // verify state is updated after the loads are started.
        if (BaseApplication.currentTabPosition != 0 || !UserCookies.isLoggedIn()) {
            return;
        }

        refreshWallet();

        updateVerifyState(!viewModel.needVerifyPassword());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        if (BaseApplication.currentTabPosition == 0 && UserCookies.isLoggedIn()) {
            refreshWallet();

            updateVerifyState(!viewModel.needVerifyPassword());
        }

        showGuide();
    }

    private void refreshWallet() {
        // Does nothing before initViews or while the password view hides the content. The success
        // path of the verify view calls it again once the content is visible. The three queries
        // report back through the observers in dataObserver.
        if (!initialized || rootLayout.getVisibility() != View.VISIBLE || viewModel == null) {
            return;
        }

        addBillerTextView.setText(WalletSp.getInstance().getServiceCountryName());
        viewModel.queryServices();
        viewModel.queryWalletInfo();
        viewModel.queryBindCards();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            refreshWallet();
            updateVerifyState(!viewModel.needVerifyPassword());
        } else if (!isVisibleToUser && isResumed()) {
            if (rootLayout.getVisibility() == View.VISIBLE) {
                viewModel.updateVerifyTime();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4 || requestCode == 4096) {
                viewModel.updateVerifyTime();
                updateVerifyState(true);
                refreshWallet();
            }
        }
    }

    private void updateVerifyState(boolean isVerified) {
        // Returns for a missing or finishing activity, because both branches read resources and
        // change views.
        if (getActivity() == null || getActivity().isFinishing()) return;

        if (isVerified) {
            // Re-arms the lock timer before the content is shown. The handler checks rootLayout
            // visibility only when its message arrives.
            refreshIfDue();
            enterVerifyView.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
            fakeStatusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            // An open balance dialog is closed so it does not stay on top of the password view.
            if (balanceDialog != null) {
                balanceDialog.dismiss();
            }
            rootLayout.setVisibility(View.GONE);
            enterVerifyView.updateView();
            enterVerifyView.setVisibility(View.VISIBLE);
            fakeStatusBarView.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * A null or empty list returns before removeAllViews, so the billers already shown stay on
     * screen.
     */
    private void renderBillerList(BillerModel.BillerListModel model) {
        if (model == null || model.getServices() == null || model.getServices().size() == 0) return;

        List<BillerModel.BillerItem> billerList = model.getServices();
        servicesLayout.removeAllViews();
        for (BillerModel.BillerItem item : billerList) {
            // Country code and id are copied into each item, so the item passed on when it is
            // clicked carries them.
            item.setCountryCode(model.getCountryCode());
            item.setCountryId(model.getCountryId());
            ItemData data = new ItemData(item.getType(), item.getName(), item.getImage(), null);
            View view = createBillerItemView(data, item);
            servicesLayout.addView(view);
        }
        // The divider is shown only when at least one biller view was added.
        lineView.setVisibility(servicesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        addBillerTextView.setText(model.getCountry());
    }

    /**
     * The icon URL is applied after the resource icon, so a URL takes over when both are set.
     * onBillerItemClick dispatches on the view id set here from itemData.getId().
     */
    private View createBillerItemView(ItemData itemData, BillerModel.BillerItem item) {
        ItemLayout itemLayout = new ItemLayout(getActivity());
        if (itemData.getIconRes() > 0) {
            itemLayout.iconView.setImageResource(itemData.getIconRes());
        }
        if (!TextUtils.isEmpty(itemData.getIconUrl())) {
            ImageUtils.loadImageWithDefault(itemLayout.iconView, itemData.getIconUrl());
        }
        itemLayout.iconView.setVisibility(View.VISIBLE);
        itemLayout.setArrowVisibility(itemData.getArrowVisibility());
        itemLayout.setLabelText(itemData.getLabel());
        itemLayout.setValue(itemData.getValue());
        itemLayout.setId(itemData.getId());

        itemLayout.setOnClickListener((v) -> onBillerItemClick(item, v));
        return itemLayout;
    }

    /**
     * An item whose check is 1 needs a bound card for its open payment id. Without one, the
     * link-first dialog opens with the cached payment name, and a missing cache entry gives an
     * empty name and the generic text. Otherwise the view id selects the screen: 1 airtime, 5 web
     * page, 2, 3, 7 or 8 other amount, and -1 or -2 save list. Any other id does nothing.
     */
    private void onBillerItemClick(BillerModel.BillerItem item, View v) {
        if (walletInfo == null) {
            showNetworkPoorDialog();
            return;
        }

        if (item.getCheck() == 1 && !hasOpenPayment(item.getOpenPaymentId())) {
            WalletCardInfo data = WalletCardInfoDao.getInstance().getByOpenPaymentId(item.getOpenPaymentId());
            String payName = data != null ? data.getOpenPaymentName() : "";
            showLinkFirstDialog(item.getOpenPaymentId(), payName);
        } else {
            if (v.getId() == 1) {
                AirTimeRechargeActivity.start(getActivity(), item);
            } else if (v.getId() == 5) {
                String url = item.getUrl();
                // A URL that does not start with "http" is treated as relative and prefixed with
                // AppConfig.baseWebUrl; for example "pay/index" becomes baseWebUrl followed by
                // "pay/index".
                if (!url.startsWith("http")) {
                    url = AppConfig.baseWebUrl + url;
                }
                WalletWebActivity.start(getActivity(), WebParamsBuilder.getInstance()
                        .setTitle(item.getName())
                        .setLoadUrl(url)
                        .setSupportUidAndTokenCookie(true)
                        .setSupportPhoneCookie(true)
                        .setSupportOpenAuthLogin(true));
            } else if (v.getId() == 2 || v.getId() == 3 || v.getId() == 7 || v.getId() == 8) {
                if (walletInfo != null) {
                    OtherAmountActivity.start(getActivity(), item);
                }
            } else if (v.getId() == -1 || v.getId() == -2) {
                if (walletInfo != null) {
                    SaveListActivity.start(getActivity(), item);
                }
            }
        }
    }

    /**
     * A null or empty map leaves the list empty. After the redraw, the list scrolls to the index
     * of the saved top card's bing id among the keys; for example, keys [A, B, C] with top card C
     * scroll to position 2.
     */
    private void updateBindCards(Map<String, ArrayList<WalletBindCard>> cards) {
        bindCardMap.clear();
        if (cards != null && cards.size() > 0) {
            bindCardMap.putAll(cards);
        }
        cardAdapter.notifyDataSetChanged();

        WalletBindCard tmpCard = WalletBindCardDao.getInstance().getTopCard();
        if (tmpCard != null) {
            Object[] keys = bindCardMap.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                if (tmpCard.getBingId().equals(keys[i])) {
                    cardRecyclerView.scrollToPosition(i);
                }
            }
        }
    }

    @Override
    protected void dataObserver() {
        super.dataObserver();
        // A plain biller list result stores the country code and renders. A country-specific
        // result asks the user first through confirmSwitchCountry.
        viewModel.getBillerListLiveData().observe(this, model -> onCountrySelected(model));

        viewModel.getCountryBillerListLiveData().observe(this, model -> confirmSwitchCountry(model));

        viewModel.getWalletInfoLiveData().observe(this, new Observer<WalletInfoModel>() {
            @Override
            public void onChanged(@Nullable WalletInfoModel walletInfoModel) {
                setWalletInfo(walletInfoModel);
            }
        });
        viewModel.getBindCardsLiveData().observe(this, cards -> updateBindCards(cards));
        // Balance notices carry an updated card as JSON, which onBalanceNotice merges into the
        // shown cards.
        LiveBus.get().with(LiveBusKey.CHAT_NOTICE_WALLET_BALANCE_RESULT, MyNotice.class).subscribe(this, notice -> onBalanceNotice(notice));
        viewModel.getResultCodeLiveData().observe(this, code -> onStatusCode(code));
        // A MAIN_TAB_CLICK value of 0 offers touch unlock, and only while the content is hidden.
        LiveBus.get().with(LiveBusKey.MAIN_TAB_CLICK, Integer.class).subscribe(this, close -> onVerifyStateChanged(close));
        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).subscribe(this, new Observer<Region>() {
            @Override
            public void onChanged(@Nullable Region data) {
                // Results without this fragment's tag belong to other pickers and are ignored.
                // Matching ones store the chosen country and reload the services.
                if (data != null && fragmentTag.equals(data.getTag())) {
                    WalletServiceRegion walletCountry = new WalletServiceRegion();
                    walletCountry.setCountryId(data.getCountryId());
                    walletCountry.setCountry(data.getCountryName());
                    walletCountry.setCountryCode(data.getCountryCode());
                    WalletSp.getInstance().setServiceCountry(walletCountry.getCountryId(), walletCountry.getCountry());
                    viewModel.queryServices();
                }
            }
        });
    }

    private void onCountrySelected(BillerModel.BillerListModel model) {
        // The country code is stored before rendering, in step with the list being shown.
        WalletSp.getInstance().setServiceCountryCode(model.getCountryCode());
        renderBillerList(model);
    }

    private void confirmSwitchCountry(BillerModel.BillerListModel model) {
        // Only confirming stores the offered country and reloads the services. Cancelling keeps
        // the current country and its billers.
        DialogHelper.showConfirmWithCallback(context, "Switch to the current country?", new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                WalletSp.getInstance().setServiceCountry(model.getCountryId(), model.getCountry());
                viewModel.queryServices();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void setWalletInfo(WalletInfoModel walletInfoModel) {
        walletInfo = walletInfoModel;
        // Mirrored into config.AppConfig.walletStatus (also read by chat and QR pay), which
        // onRefreshClick reads instead of walletInfo.
        com.belvelio.sasa.common.config.AppConfig.walletStatus = walletInfoModel.getStatus();
    }

    private void onBalanceNotice(MyNotice notice) {
        // The message is parsed as a WalletBindCard and saved asynchronously. Money and update
        // time are then copied into the in-memory card with the same bind card id, under the same
        // bing id, and the list is redrawn. Any exception during these steps is caught and the
        // notice is dropped.
        try {
            LogUtils.d(notice.getMsg());
            Gson gson = new Gson();
            WalletBindCard card = gson.fromJson(notice.getMsg(), WalletBindCard.class);
            WalletBindCardDao.getInstance().updateFieldsAsync(card);

            List<WalletBindCard> cards = bindCardMap.get(card.getBingId());
            for (WalletBindCard item : cards) {
                if (item.getBindCardId().equals(card.getBindCardId())) {
                    item.setMoney(card.getMoney());
                    item.setUpdateTime(card.getUpdateTime());
                }
            }
            cardAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    private void onStatusCode(Integer statusCode) {
        // 200 closes the balance dialog. 22001 resets it and leaves it open. Other codes do
        // nothing.
        if (statusCode == 200) {
            if (balanceDialog != null) {
                balanceDialog.dismiss();
            }
        } else if (statusCode == 22001) {
            if (balanceDialog != null) {
                balanceDialog.reset();
            }
        }
    }

    private void onVerifyStateChanged(Integer state) {
        if (state == 0) {
            if (rootLayout.getVisibility() == View.GONE) {
                enterVerifyView.showTouchUnlock();
            }
        }
    }


    private boolean isWalletActive() {
        // Only status 1 counts as active; a null walletInfo is inactive.
        return walletInfo != null && walletInfo.getStatus() == 1;
    }

    private boolean hasOpenPayment(String openPayId) {
        // True when the database holds a bound card for this open payment id.
        return WalletBindCardDao.getInstance().existsByOpenPaymentId(openPayId);
    }

    private void showRefreshBalanceDialog(final WalletBindCard card) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setIconRes(R.drawable.wallet_icon_refresh_balance);
        dialog.setTitle(StringUtils2.getString(R.string.wallet_txt_balance_enquiry));
        dialog.setContent(StringUtils2.getString(R.string.wallet_txt_refresh_tip));
        dialog.setOkText(StringUtils2.getString(R.string.common_ctrl_confirm));
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                // Mode 0 with an empty credential: this path asks for no fingerprint or password.
                viewModel.checkBalances(card.getMobile(), card.getBingId(), card.getOpenPaymentId(), 0, "");
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).buildDialog().show();
    }

    private void showBalanceEnquiryDialog(final WalletBindCard card) {
        // The card's mobile goes into the amount field, shown large, with the card's currency name
        // and color as the label. The dialog is kept in balanceDialog so onStatusCode and
        // updateVerifyState can reset or close it.
        PayDialog.PayDialogInfo info = new PayDialog.PayDialogInfo();
        info.setLargeAmount(true);
        info.setAmount(card.getMobile());
        info.setPayee(StringUtils2.getString(R.string.wallet_txt_balance_enquiry));
        info.setLabelColor(card.getCardInfo().getCurrencyColor());
        info.setCurrencyLabel(card.getCardInfo().getCurrencyName());
        balanceDialog = new PayDialog(getActivity(), rootLayout, info, new PayDialog.PayDialogListener() {
            @Override
            public void onConfirm(PayDialog dialog) {
                // Mode 1 sends the stored finger token.
                viewModel.checkBalances(card.getMobile(), card.getBingId(), card.getOpenPaymentId(), 1, WalletSp.getInstance().getFingerToken());
            }

            @Override
            public void onPasswordEntered(PayDialog dialog, String pwd) {
                // Mode 2 sends the entered password.
                viewModel.checkBalances(card.getMobile(), card.getBingId(), card.getOpenPaymentId(), 2, pwd);
            }
        });
        balanceDialog.show();
    }

    private void showLinkFirstDialog(String openPayId, String openPayName) {
        // An empty name selects the generic message, and a given name selects the service-specific
        // one.
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title));
        String content;
        if (TextUtils.isEmpty(openPayName)) {
            content = StringUtils2.getString(R.string.wallet_tip_please_link_first);
        } else {
            content = StringUtils2.format(R.string.wallet_tip_please_link_first_service, openPayName);
        }
        dialog.setContent(content);
        dialog.setOkText(StringUtils2.getString(R.string.wallet_link_now));
        dialog.setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel));
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                dialog.dismiss();
                // walletInfo is checked again when the button is tapped. An empty openPayId opens
                // the general bank selection, and a given one opens it limited to that id.
                if (walletInfo != null) {
                    if (TextUtils.isEmpty(openPayId)) {
                        V2BindSelectBankTypeActivity.startForget(getActivity(), false);
                    } else {
                        V2BindSelectBankTypeActivity.startWithIds(getActivity(), new String[]{openPayId});
                    }
                } else {
                    ToastUtil.showCustomToastRes(R.string.common_txt_empty_network_not_good);
                }
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        }).buildDialog().show();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fades the toolbar colours as the app bar collapses. Example with totalScrollRange 200
        // (half 100): offset 50 keeps the open toolbar at alpha (50/100)*255 = 127; offset 150
        // shows the closed toolbar at alpha ((200-150)/100)*255 = 127; and the content background
        // reaches 150/200*255 = 191. The open toolbar's background darkens up to the halfway
        // point, and the closed one's fades out toward full collapse.
        int offset = Math.abs(verticalOffset);
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int halfTotalScroll = totalScrollRange / 2;

        if (offset <= halfTotalScroll) {
            toolbarOpenView.setVisibility(View.VISIBLE);
            toolbarCloseView.setVisibility(View.GONE);
            float  progress = (float)offset / (float)halfTotalScroll;
            bgToolbarOpenView.setBackgroundColor(Color.argb((int)(progress * 255), 21, 175, 159));
        } else {
            toolbarCloseView.setVisibility(View.VISIBLE);
            toolbarOpenView.setVisibility(View.GONE);
            float  progress = (float)(totalScrollRange - offset) / (float)halfTotalScroll;
            bgToolbarCloseView.setBackgroundColor(Color.argb((int)(progress * 255), 21, 175, 159));
        }

        float alphaProgress = (float) offset / (float) totalScrollRange;
        bgContentView.setBackgroundColor(Color.argb((int) (alphaProgress * 255), 21, 175, 159));
    }

    public void showNetworkPoorDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title))
                .setContent(StringUtils2.getString(R.string.wallet_tip_net_poor))
                .setOkText(StringUtils2.getString(R.string.common_ctrl_refresh))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_back))
                .setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOkClick(ConfirmDialog dialog) {
                // Refresh goes through refreshWallet, so it does nothing before init or while the
                // password view is showing.
                refreshWallet();
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(ConfirmDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.buildDialog().show();
    }

    private void refreshIfDue() {
        // 限制触发频率
        if (System.currentTimeMillis() - lastRefreshTime < (BaseApplication.isDebugBuild() ? 3 * 1000 : 30 * 1000)) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        // An accepted call first cancels the pending check. Lock mode 3 stops there, so no timer
        // is posted, though the timestamp has already been updated. Any other mode records the
        // lock's last time and posts a new check.
        throttleHandler.removeMessages(0);
        if (WalletLockSp.getInstance().getLockMode() == 3) {
            return;
        }
        WalletLockSp.getInstance().updateLastTime();
        throttleHandler.sendEmptyMessageDelayed(0, AppConfig.defaultTimeoutMs);
    }

    private void showGuide() {
        // The guide runs at most once. It needs no stored time under its key and lock mode 3, and
        // the current time is saved before showing so later calls return early. It highlights the
        // bind and setting buttons and can only be closed through its confirm view.
        String timeString = AppSp.getInstance().getString("Guide-WalletFragment001");
        if (!StringUtils2.isEmpty(timeString) || WalletLockSp.getInstance().getLockMode() != 3) return;

        AppSp.getInstance().putString("Guide-WalletFragment001", TimeUtil.currentSecondsString());
        NewbieGuide.with(this).setLabel("Guide-WalletFragment001")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(findView(R.id.itemBindLL), HighLight.Shape.CIRCLE)
                        .addHighLight(findView(R.id.iv_head_setting1), HighLight.Shape.CIRCLE)
                        .setLayoutRes(R.layout.view_guide_wallet, new int[]{R.id.guideConfirmTv})
                        .setEverywhereCancelable(false))
                .show();
    }
}
