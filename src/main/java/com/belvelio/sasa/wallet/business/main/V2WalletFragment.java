/*
 * Drives the wallet home screen: a collapsing header whose toolbars swap and fade with scroll, a
 * one-card-per-page carousel of bound payment cards grouped by key, a list of biller services for
 * the chosen country, and shortcuts to receive, transfer, bind, scan and settings screens.
 * refreshData asks the ViewModel for services, wallet info and bound cards, and the observers
 * registered in observeViewModel push the results into showBillers, updateWalletInfo and
 * updateCardMap. The cached walletInfo gates almost every action: while it is null a network-error
 * dialog appears, and while its status is not 1 most actions show a link-first dialog instead.
 * Balance enquiries go out through viewModel.checkBalances from one of two dialogs. Result codes
 * later dismiss or reset the PIN dialog, and balance pushes from LiveBus patch the matching card
 * in the shared cardMap.
 */
package com.belvelio.sasa.wallet.business.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.belvelio.sasa.common.user.KeyboardHeightCache;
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
import com.belvelio.sasa.wallet.business.biller.phone.BrundyActivity;
import com.belvelio.sasa.wallet.business.biller.save.SaveListActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashActivity;
import com.belvelio.sasa.wallet.business.bind.BindEcoCashDoneActivity;
import com.belvelio.sasa.wallet.business.bind.V2BindSelectBankTypeActivity;
import com.belvelio.sasa.wallet.business.receive.ReceiveCodeActivity;
import com.belvelio.sasa.wallet.business.receive.ReceiveCodeDisableActivity;
import com.belvelio.sasa.wallet.business.transfer.TransferDisableActivity;
import com.belvelio.sasa.wallet.business.transfer.TransferMethodActivity;
import com.belvelio.sasa.wallet.business.wallet.PaymentManagementActivity;
import com.belvelio.sasa.wallet.business.wallet.lock.WalletLockVerifyActivity;
import com.belvelio.sasa.wallet.business.web.WalletWebActivity;
import com.belvelio.sasa.wallet.view.MyCoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;

import hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.callback.FindCallback;

/**
 * Implements AppBarLayout.OnOffsetChangedListener so the header reacts to every collapse offset,
 * and handles its own clicks through onClick.
 */
public class V2WalletFragment extends AbsLifecycleFragment<ManageBillerViewModel> implements AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = "V2WalletFragment";
    private View toolbarOpenView, toolbarCloseView;
    private View bgToolbarOpen, bgToolbarClose, bgContent;
    private MyCoordinatorLayout rootLayout;
    private CircleIndicator2 indicator;
    private RecyclerView recyclerView;
    private CardAdapter cardAdapter;
    /**
     * Each key is a card group id, matched against WalletBindCard.getBingId(), and each value
     * holds the cards in that group. The adapter is built on this same instance, so it is only
     * ever cleared and refilled in place. Page index i always means the i-th key of keySet()
     * iteration, both in the scroll listener and in updateCardMap.
     */
    private final Map<String, ArrayList<WalletBindCard>> cardMap = new HashMap<>();
    private TextView addBillerText;
    private LinearLayout serviceLayout;
    /**
     * Stays null until the first wallet-info emission. Every action except switching wallet and
     * going back checks it first.
     */
    private WalletInfoModel walletInfo;
    /**
     * Overwritten by each asynchronous top-card lookup, so it holds whichever lookup finished
     * last.
     */
    private WalletBindCard bindCard;
    private View lineLayout;
    /**
     * Last snapped carousel page. It starts at 0, so settling back on the first page before any
     * other page was reached writes nothing.
     */
    private int currentPosition;

    public static V2WalletFragment newInstance() {
        return new V2WalletFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallet_index_v2;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Must be set before initViews, because initViews ends in refreshData, which returns early
        // while this flag is false.
        viewCreated = true;
        initViews();
    }

    public void initViews() {
        // Looked up first, because refreshData only queries while this root is visible.
        rootLayout = findView(R.id.rl_root);

        this.toolbarOpenView = findView(R.id.include_toolbar_open);
        this.toolbarCloseView = findView(R.id.include_toolbar_close);
        this.bgToolbarOpen = findView(R.id.bg_toolbar_open);
        this.bgToolbarClose = findView(R.id.bg_toolbar_close);
        this.bgContent = findView(R.id.bg_content);
        AppBarLayout appBarLayout = findView(R.id.app_bar);
        Toolbar toolbar = findView(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Every vertical offset of the app bar now reaches onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);
        serviceLayout = findView(R.id.ll_service);
        recyclerView = findView(R.id.recyclerView);
        lineLayout = findView(R.id.lineLL);
        indicator = findView(R.id.indicator);

        // These header and shortcut views all route to this fragment's onClick, which dispatches
        // on clickId.
        findView(R.id.itemMobileLL).setOnClickListener(this);
        findView(R.id.itemCodeLL).setOnClickListener(this);
        findView(R.id.itemBindLL).setOnClickListener(this);
        findView(R.id.itemScanLL).setOnClickListener(this);

        findView(R.id.iv_head_setting1).setOnClickListener(this);
        findView(R.id.iv_head_scan).setOnClickListener(this);
        findView(R.id.iv_head_qr).setOnClickListener(this);
        findView(R.id.iv_head_transfer).setOnClickListener(this);
        findView(R.id.iv_head_link).setOnClickListener(this);
        findView(R.id.iv_head_setting).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.iv_wallet_2).setOnClickListener(this);
        findView(R.id.iv_head_wallet_2).setOnClickListener(this);
        findView(R.id.itemCardService).setOnClickListener(this);

        addBillerText = findView(R.id.tv_add_biller);
        // Shows the stored country name right away, and showBillers replaces it with the loaded
        // list's country.
        addBillerText.setText(WalletSp.getInstance().getServiceCountryName());
        addBillerText.setOnClickListener(this);

        // A horizontal layout manager combined with PagerSnapHelper makes the carousel settle on
        // exactly one card per page.
        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext());
        linearLayout.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayout);
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(recyclerView);
        // The adapter receives cardMap itself, so updateCardMap only has to mutate the map and
        // call notifyDataSetChanged.
        recyclerView.setAdapter(cardAdapter = new CardAdapter(context, cardMap));
        indicator.attachToRecyclerView(recyclerView, pagerSnapHelper);
        // Lets the page dots follow adapter changes as well as scrolling.
        cardAdapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());
        cardAdapter.setOnCardActionListener(cardAdapterListener);
        // Persists whichever card group the user snaps to as the top card, which later lookups
        // through loadTopCardAsync read back.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView2, int dx, int dy) {
                // The indicator works out which page is snapped. The -1 check below covers the
                // case where no page is snapped.
                int position = indicator.getSnapPosition(recyclerView2.getLayoutManager());
                if (position == currentPosition) {
                    return;
                }
                currentPosition = position;
                LogUtils.logFormattedWithTag("onScrolled", "--->" + position);

                // Maps the page index to a group key by keySet() order, e.g. keys [A, B] with page
                // 1 snapped marks group B as top.
                Object[] keys = cardMap.keySet().toArray();
                if (keys.length > 0 && position > -1) {
                    WalletBindCardDao.getInstance().setTopCard((String) keys[position]);
                }
            }
        });

        // First load, which runs only if the ViewModel already exists and the root is visible.
        refreshData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Rebuilds the carousel from the local card table on every start.
        // WalletBindCard.getFormatCard groups the rows into a map before updateCardMap, and
        // queryBindCards feeds the same method, so whichever result arrives last is shown.
        WalletBindCardDao.getInstance().loadAllAsync(walletBindCards -> {
            WalletBindCard.getFormatCard(walletBindCards, this::updateCardMap);
        });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Switching wallet and going back are handled before the walletInfo check, so they work
        // even without loaded wallet data.
        if (clickId == R.id.iv_wallet_2 || clickId == R.id.iv_head_wallet_2) {
            launchActivity(V3WalletIndexActivity.class);
            return;
        } else if (clickId == R.id.iv_back) {
            getActivity().finish();
            return;
        }

        if (walletInfo == null) {
            showNetworkError();
            return;
        }
        // While the wallet status is not 1, only bind, country choice and settings pass.
        // Everything else gets the generic link dialog, whose empty arguments select the generic
        // text and the unfiltered bind flow.
        if (!isWalletEnabled() && clickId != R.id.itemBindLL && clickId != R.id.tv_add_biller &&
                clickId != R.id.iv_head_setting && clickId != R.id.iv_head_setting1) {
            showLinkDialog("", "");
            return;
        }

        if (clickId == R.id.itemMobileLL || clickId == R.id.iv_head_qr) {
            if (this.walletInfo != null) {
                // The QR code is read now, before the asynchronous top-card lookup, and handed to
                // the receive screen once it finishes.
                final String qrCode = this.walletInfo.getQrCode();
                WalletBindCardDao.getInstance().loadTopCardAsync(new FindCallback<WalletBindCard>() {
                    @Override
                    public void onFinish(WalletBindCard walletBindCard) {
                        bindCard = walletBindCard;
                        // A payment id that is not a number throws, and the throw is caught here,
                        // so the normal receive screen still opens. For example, "5" opens the
                        // disabled screen, while "2" or "abc" open ReceiveCodeActivity.
                        try {
                            // Payment channels with an id above 4 open the disabled screen
                            if (bindCard != null && Integer.valueOf(bindCard.getOpenPaymentId()) > 4) {
                                launchActivity(ReceiveCodeDisableActivity.class);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ReceiveCodeActivity.start(activity, qrCode);
                    }
                });
            }
        } else if (clickId == R.id.itemCodeLL || clickId == R.id.iv_head_transfer) {
            // Same rule as receiving: a top card whose payment id parses above 4 leads to the
            // disabled transfer screen, and any other value, or no top card, leads to the transfer
            // method screen.
            WalletBindCardDao.getInstance().loadTopCardAsync(new FindCallback<WalletBindCard>() {
                @Override
                public void onFinish(WalletBindCard walletBindCard) {
                    bindCard = walletBindCard;
                    try {
                        if (bindCard != null && Integer.parseInt(bindCard.getOpenPaymentId()) > 4) {
                            launchActivity(TransferDisableActivity.class);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    launchActivity(TransferMethodActivity.class);
                }
            });
        } else if (clickId == R.id.itemBindLL || clickId == R.id.iv_head_link) {
            WalletInfoModel walletInfo = this.walletInfo;
            if (walletInfo != null) {
                // Status 1 opens the bind-done screen, and any other status opens the bind screen.
                if (walletInfo.getStatus() != 1) {
                    launchActivity(BindEcoCashActivity.class);
                } else {
                    BindEcoCashDoneActivity.start(activity);
                }
            } else {
                ToastUtil.showCustomToastRes(R.string.common_txt_empty_network_not_good);
            }
        } else if (clickId == R.id.itemScanLL || clickId == R.id.iv_head_scan) {
            // Scanning goes through the router path rather than a direct activity launch.
            RouteNavigator.navigate("/user/code/scan");
        } else if (clickId == R.id.iv_head_setting || clickId == R.id.iv_head_setting1) {
            WalletInfoModel walletInfo = this.walletInfo;
            if (walletInfo != null) {
                // Status 0 asks the user to link first. Any other status goes to payment
                // management with the primary card, and nothing happens when there is no primary
                // card.
                if (walletInfo.getStatus() == 0) {
                    showLinkDialog("", "");
                } else {
                    WalletBindCard primaryCard = WalletBindCardDao.getInstance().getPrimaryCard();
                    if (primaryCard != null) {
                        PaymentManagementActivity.launchWithCard(activity, this.walletInfo.getStatus(), primaryCard);
                    }
                }
            } else {
                ToastUtil.showCustomToastRes(R.string.common_txt_empty_network_not_good);
            }
        } else if (clickId == R.id.tv_add_biller) {
            // The picker is tagged with TAG, and the COMMON_SELECT_REGION_RESULT observer ignores
            // results carrying any other tag.
            RouteNavigator.toRegionWithTag(2, WalletSp.getInstance().getServiceCountryId(), TAG);
        } else if (clickId == R.id.itemCardService) {
            // Opens the card service web page with the logged-in user's id as a query parameter,
            // and asks for the uid and RSA token cookies.
            WalletWebActivity.start(activity, WebParamsBuilder.getInstance().setTitle(StringUtils2.getString(R.string.pay_txt_card_service))
                    .setLoadUrl("http://203.0.113.10:6500/get-user-info?userid=" + UserCookies.getUserInfo().getUserId())
                    .setSupportUidAndRSATokenCookie(true));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only while the first bottom tab is current and a user is logged in.
        if (BaseApplication.currentTabPosition == 0 && UserCookies.isLoggedIn()) {
            refreshData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onVisible() {
        super.onVisible();

        // Same reload rule as onResume. The first-use guide is checked on every show.
        if (BaseApplication.currentTabPosition == 0 && UserCookies.isLoggedIn()) {
            refreshData();
        }
        showGuide();
    }

    private void refreshData() {
        // viewCreated is tested first, so rootLayout is never dereferenced before initViews has
        // assigned it.
        if (!viewCreated || rootLayout.getVisibility() != View.VISIBLE || viewModel == null) return;

        addBillerText.setText(WalletSp.getInstance().getServiceCountryName());
        // The three queries answer asynchronously through the LiveData observers wired in
        // observeViewModel.
        viewModel.queryServices();
        viewModel.queryWalletInfo();
        viewModel.queryBindCards();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible while resumed reloads the data. Becoming hidden while resumed with the
        // root shown records the verification time in the ViewModel.
        if (isVisibleToUser && isResumed()) {
            refreshData();
        } else if (!isVisibleToUser && isResumed() && rootLayout.getVisibility() == View.VISIBLE) {
            viewModel.updateVerifyTime();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // Code 4 is the one onForgot passes to WalletLockVerifyActivity. An OK result counts
            // as a fresh verification, so the time is recorded before reloading.
            if (requestCode == 4 || requestCode == 4096) {
                viewModel.updateVerifyTime();
                refreshData();
            }
        }
    }

    private void showBillers(BillerModel.BillerListModel list) {
        // An empty or missing list returns before removeAllViews, so the previously shown billers
        // stay on screen.
        if (list == null || list.getServices() == null || list.getServices().size() == 0) return;
        List<BillerModel.BillerItem> serviceList = list.getServices();
        serviceLayout.removeAllViews();

        for (BillerModel.BillerItem item : serviceList) {
            // Each item is stamped with the list's country code and id, so the screen it opens
            // knows which country it belongs to.
            item.setCountryCode(list.getCountryCode());
            item.setCountryId(list.getCountryId());
            View itemView = createBillerItemView(new ItemData(item.getType(), item.getName(), item.getImage(), null), item);
            serviceLayout.addView(itemView);
        }

        // The divider is shown only when at least one biller row was added.
        lineLayout.setVisibility(serviceLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        addBillerText.setText(list.getCountry());
    }

    /**
     * Builds one biller row. A resource icon is applied first and a non-empty image URL then loads
     * over it, and the view id taken from itemData is what onBillerItemClick dispatches on.
     */
    private View createBillerItemView(ItemData itemData, BillerModel.BillerItem item) {
        ItemLayout _v = new ItemLayout(getActivity());

        if (itemData.getIconRes() > 0) {
            _v.iconView.setImageResource(itemData.getIconRes());
        }
        if (!TextUtils.isEmpty(itemData.getImageUrl())) {
            ImageUtils.loadImageWithDefault(_v.iconView, itemData.getImageUrl());
        }
        _v.iconView.setVisibility(View.VISIBLE);
        _v.setArrowVisibility(itemData.getArrowVisibility());
        _v.setLabelText(itemData.getLabel());
        _v.setValue(itemData.getValue());
        _v.setId(itemData.getId());
        _v.setOnClickListener(view -> onBillerItemClick(item, view));

        return _v;
    }

    /**
     * Items with check equal to 1 whose payment channel has no bound card lead to a link dialog
     * named after that channel, with the name looked up in the local card-info table. All other
     * items dispatch on the row id: 1 opens airtime, 5 opens a web page, 2, 3, 7, 8, 10 and 11
     * open the other-amount screen, -1 and -2 open the save list, 9 opens BrundyActivity, and any
     * other id does nothing.
     */
    private void onBillerItemClick(BillerModel.BillerItem item, View view) {
        if (walletInfo == null) {
            showNetworkError();
            return;
        }
        if (item.getCheck() == 1 && !isCardBound(item.getOpenPaymentId())) {
            WalletCardInfoDao.getInstance().loadByOpenPaymentId(item.getOpenPaymentId(), new FindCallback<WalletCardInfo>() {
                @Override
                public void onFinish(WalletCardInfo walletCardInfo) {
                    String name = "";
                    if (walletCardInfo != null) {
                        name = walletCardInfo.getOpenPaymentName();
                    }
                    showLinkDialog(item.getOpenPaymentId(), name);
                }
            });
        } else {
            if (view.getId() == 1) {
                AirTimeRechargeActivity.start(getActivity(), item);
            } else if (view.getId() == 5) {
                String url = item.getUrl();
                // Relative URLs get AppConfig.osVersion prepended, e.g. "/pay" becomes
                // AppConfig.osVersion + "/pay", while URLs starting with "http" are used as they
                // are.
                if (!url.startsWith("http")) {
                    url = AppConfig.osVersion + url;
                }
                WalletWebActivity.start(getActivity(), WebParamsBuilder.getInstance().setTitle(item.getName())
                        .setLoadUrl(url).setSupportUidAndTokenCookie(true).setSupportPhoneCookie(true)
                        .setSupportOpenAuthLogin(true));
            } else if (view.getId() == 2 || view.getId() == 3
                    || view.getId() == 7 || view.getId() == 8 ||
                    view.getId() == 10 || view.getId() == 11) {
                if (this.walletInfo == null) return;
                OtherAmountActivity.start(getActivity(), item);
            } else if (view.getId() == -1 || view.getId() == -2) {
                if (this.walletInfo == null) return;
                SaveListActivity.start(getActivity(), item);
            } else if (view.getId() == 9) {
                BrundyActivity.start(getActivity(), item);
            }
        }
    }

    /**
     * Refills the shared map in place, so a null or empty map leaves the carousel empty. It then
     * loads the top card and scrolls to the page whose key equals its group id. With keys [A, B,
     * C] and a top card in group C, the carousel scrolls to position 2, and at most one key can
     * match because map keys are unique.
     */
    private void updateCardMap(Map<String, ArrayList<WalletBindCard>> map) {
        cardMap.clear();
        if (map != null && map.size() > 0) {
            cardMap.putAll(map);
        }
        cardAdapter.notifyDataSetChanged();
        WalletBindCardDao.getInstance().loadTopCardAsync(new FindCallback<WalletBindCard>() {
            @Override
            public void onFinish(WalletBindCard walletBindCard) {
                bindCard = walletBindCard;
                if (bindCard != null) {
                    Object[] keys = cardMap.keySet().toArray();
                    for (int i = 0; i < keys.length; i++) {
                        if (bindCard.getBingId().equals(keys[i])) {
                            recyclerView.scrollToPosition(i);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // The biller list for the stored country goes to onCountryChanged, while the list offered
        // for another country goes to confirmCountrySwitch.
        viewModel.getBillerListLiveData().observe(this, this::onCountryChanged);
        viewModel.getCountryBillerListLiveData().observe(this, this::confirmCountrySwitch);
        viewModel.getWalletInfoLiveData().observe(this, this::updateWalletInfo);
        viewModel.getBindCardsLiveData().observe(this, this::updateCardMap);
        // Balance pushes arrive as notices whose message is a JSON card.
        LiveBus.getInstance().with(LiveBusKey.CHAT_NOTICE_WALLET_BALANCE_RESULT, MyNotice.class).observe(this, this::updateCardBalance);
        // Result codes from balance checks decide what happens to the open PIN dialog.
        viewModel.getResultCodeLiveData().observe(this, this::handleVerifyResult);
        LiveBus.getInstance().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class).observe(this, new Observer<Region>() {
            @Override
            public void onChanged(@Nullable Region region) {
                // Only picker results tagged with this fragment's TAG are applied. The chosen
                // country is stored, then services are queried again.
                if (region != null && TAG.equals(region.getTag())) {
                    WalletServiceRegion data = new WalletServiceRegion();
                    data.setCountryId(region.getCountryId());
                    data.setCountry(region.getCountryName());
                    WalletSp.getInstance().setServiceCountry(data.getCountryId(), data.getCountry());
                    viewModel.queryServices();
                }
            }
        });
        LiveBus.getInstance().with("isActivateWallet", Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // A true value on the "isActivateWallet" key opens the wallet index screen.
                if (aBoolean) {
                    launchActivity(V3WalletIndexActivity.class);
                }
            }
        });
    }

    private void onCountryChanged(BillerModel.BillerListModel model) {
        // The country code is saved before the rows are drawn.
        WalletSp.getInstance().setServiceCountryCode(model.getCountryCode());
        showBillers(model);
    }

    private void confirmCountrySwitch(BillerModel.BillerListModel model) {
        // Confirming stores the offered country and queries services again. Cancelling keeps the
        // current country.
        DialogHelper.showConfirmWithCallback(activity, "Switch to the current country?", new DialogHelper.OkCancelCallback() {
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

    private void updateWalletInfo(WalletInfoModel data) {
        this.walletInfo = data;
        // Mirrors the status into the global config field, which onRefreshClick reads instead of
        // walletInfo.
        com.belvelio.sasa.common.config.AppConfig.walletStatus = this.walletInfo.getStatus();
    }

    /**
     * Parses the pushed JSON into a card and queues a database update. It then copies money and
     * update time onto the in-memory card with the same bind card id inside the group keyed by its
     * group id. If no group has that id, the lookup returns null and the loop throws. The catch
     * swallows that throw and any parse failure, so the carousel is not redrawn even though the
     * database update was already queued.
     */
    private void updateCardBalance(MyNotice myNotice) {
        try {
            LogUtils.logFormatted(myNotice.getMsg());
            WalletBindCard card = new Gson().fromJson(myNotice.getMsg(), WalletBindCard.class);
            WalletBindCardDao.getInstance().updateFieldsAsync(card);

            ArrayList<WalletBindCard> cardList = cardMap.get(card.getBingId());
            for (WalletBindCard c : cardList) {
                if (c.getBindCardId().equals(card.getBindCardId())) {
                    c.setMoney(card.getMoney());
                    c.setUpdateTime(card.getUpdateTime());
                }
            }

            cardAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleVerifyResult(Integer integer) {
        // Code 200 closes the PIN dialog and 22001 calls reset on it. Any other code leaves it
        // alone.
        if (integer == 200) {
            if (balanceDialog != null) {
                balanceDialog.dismiss();
            }
        } else if (integer == 22001) {
            if (balanceDialog != null) {
                balanceDialog.reset();
            }
        }
    }

    /****************** card *****************************************************************/

    private final CardAdapter.OnCardActionListener cardAdapterListener = new CardAdapter.OnCardActionListener() {
        // Same branching as the bind shortcut, but it reads the status from the global config
        // field set in updateWalletInfo.
        @Override
        public void onRefreshClick() {
            if (walletInfo == null) {
                showNetworkError();
                return;
            }
            if (walletInfo != null) {
                if (com.belvelio.sasa.common.config.AppConfig.walletStatus != 1) {
                    launchActivity(BindEcoCashActivity.class);
                } else {
                    BindEcoCashDoneActivity.start(activity);
                }
            } else {
                ToastUtil.showCustomToastRes(R.string.common_txt_empty_network_not_good);
            }
        }

        @Override
        public void onCardClicked(WalletBindCard card) {
            if (walletInfo == null) {
                showNetworkError();
                return;
            }
            if (card.getCardInfo() != null) {
                if (card.getCardInfo().getPinFreePay() == 1) {
                    showRefreshDialog(card);
                } else {
                    showBalanceDialog(card);
                }
            }
        }
    };

    private boolean isWalletEnabled() {
        // Only status 1 counts as an enabled wallet.
        return walletInfo != null && walletInfo.getStatus() == 1;
    }

    private boolean isCardBound(String cardId) {
        // A payment channel counts as bound when the local card table holds a row with that open
        // payment id.
        return WalletBindCardDao.getInstance().existsByOpenPaymentId(cardId);
    }

    /**
     * Confirming starts a pin-free balance check, mode 0 with an empty credential, and the dialog
     * closes right away.
     */
    private void showRefreshDialog(WalletBindCard card) {
        new ConfirmDialog(getActivity())
                .setIconRes(R.drawable.wallet_icon_refresh_balance)
                .setTitle(StringUtils2.getString(R.string.wallet_txt_balance_enquiry))
                .setContent(StringUtils2.getString(R.string.wallet_txt_refresh_tip))
                .setOkText(StringUtils2.getString(R.string.common_ctrl_confirm))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        viewModel.checkBalances(card.getMobile(), card.getBingId(), card.getOpenPaymentId(), 0, "");
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Holds the latest PIN dialog so handleVerifyResult can dismiss or reset it once the check
     * result arrives.
     */
    private PayDialog balanceDialog;

    private void showBalanceDialog(WalletBindCard card) {
        PayDialog.PayDialogInfo info = new PayDialog.PayDialogInfo();
        info.setLargeAmount(true);
        // The large amount field shows the card's mobile number, with the label color and currency
        // name taken from the card info.
        info.setAmount(card.getMobile());
        info.setPayee(StringUtils2.getString(R.string.wallet_txt_balance_enquiry));
        info.setLabelColor(card.getCardInfo().getCurrencyColor());
        info.setCurrencyLabel(card.getCardInfo().getCurrencyName());

        balanceDialog = new PayDialog(getActivity(), rootLayout, info, new PayDialog.PayDialogListener() {
            @Override
            public void onConfirm(PayDialog dialog) {
                // Fingerprint confirmation sends mode 1 with the stored finger token. The dialog
                // stays open until handleVerifyResult reacts.
                viewModel.checkBalances(card.getMobile(), card.getBingId(), card.getOpenPaymentId(), 1, WalletSp.getInstance().getFingerToken());
            }

            @Override
            public void onPasswordEntered(PayDialog dialog, String password) {
                // A typed password is sent as mode 2.
                viewModel.checkBalances(card.getMobile(), card.getBingId(), card.getOpenPaymentId(), 2, password);
            }
        });
        balanceDialog.show();
    }

    /**
     * An empty name selects the generic message, and otherwise the name is formatted into the
     * service-specific one. On OK, an empty payment id opens the unfiltered bind type screen, and
     * a given id limits that screen to that one channel.
     */
    private void showLinkDialog(String openPaymentId, String name) {
        new ConfirmDialog(getActivity())
                .setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title))
                .setContent(TextUtils.isEmpty(name) ? StringUtils2.getString(R.string.wallet_tip_please_link_first) : StringUtils2.format(R.string.wallet_tip_please_link_first_service, new Object[]{name}))
                .setOkText(StringUtils2.getString(R.string.wallet_link_now))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        if (walletInfo != null) {
                            if (TextUtils.isEmpty(openPaymentId)) {
                                V2BindSelectBankTypeActivity.startForget(getActivity(), false);
                            } else {
                                V2BindSelectBankTypeActivity.startWithIds(getActivity(), new String[]{openPaymentId});
                            }
                        } else {
                            ToastUtil.showCustomToastRes(R.string.common_txt_empty_network_not_good);
                        }
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Worked example with a scroll range of 200, so a half range of 100. At offset -50, the
        // open toolbar shows with alpha 50/100*255 = 127. At offset -150, the closed toolbar shows
        // with alpha (200-150)/100*255 = 127, falling to 0 when fully collapsed. The content
        // background alpha is offset/range, 150/200*255 = 191 at -150. A range of 0 makes the
        // float division NaN, which casts to alpha 0.
        int absVerticalOffset = Math.abs(verticalOffset);
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int halfTotalScrollRange = totalScrollRange / 2;

        // Fade the open toolbar in over the first half of the scroll and the closed one over the second half
        if (absVerticalOffset <= halfTotalScrollRange) {
            toolbarOpenView.setVisibility(View.VISIBLE);
            toolbarCloseView.setVisibility(View.GONE);
            bgToolbarOpen.setBackgroundColor(Color.argb(((int) ((absVerticalOffset * 1.0f / halfTotalScrollRange) * 255)), 21, 175, 159));
        } else {
            toolbarCloseView.setVisibility(View.VISIBLE);
            toolbarOpenView.setVisibility(View.GONE);
            bgToolbarClose.setBackgroundColor(Color.argb(((int) (((totalScrollRange - absVerticalOffset) * 1.0f / halfTotalScrollRange) * 255)), 21, 175, 159));
        }

        int alpha = (int) ((absVerticalOffset * 1.0f / totalScrollRange) * 255);
        bgContent.setBackgroundColor(Color.argb(alpha, 21, 175, 159));
    }

    /**
     * Refresh reruns refreshData before closing, and back only closes.
     */
    public void showNetworkError() {
        new ConfirmDialog(getActivity())
                .setTitle(StringUtils2.getString(R.string.wallet_tip_please_link_first_title))
                .setContent(StringUtils2.getString(R.string.wallet_tip_net_poor))
                .setOkText(StringUtils2.getString(R.string.common_ctrl_refresh))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_back))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        refreshData();
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * On success, the verification time is recorded and the data reloaded. Forgot opens lock
     * verification with request code 4, which onActivityResult handles the same way. Failures are
     * ignored.
     */
    private WalletEnterVerifyView.VerifyCallback verifyViewListener = new WalletEnterVerifyView.VerifyCallback() {
        @Override
        public void onSuccess() {
            viewModel.updateVerifyTime();
            refreshData();
        }

        @Override
        public void onForgot() {
            WalletLockVerifyActivity.start(V2WalletFragment.this, 4);
        }

        @Override
        public void onFailure(int retryCount) {
        }
    };

    /**
     * Guards refreshData until initView has run.
     */
    private boolean viewCreated = false;
    private boolean hasLoaded = false;

    /**
     * Shows the first-use guide only when no flag is stored under the guide key and the lock mode
     * equals 3. The flag, the current time in seconds, is written before the guide shows, so it
     * never shows twice. alwaysShow(true) leaves that once-only decision to this flag, and the
     * page highlights the bind shortcut and the settings icon and can only be closed through its
     * confirm view.
     */
    private void showGuide() {
        String flag = KeyboardHeightCache.getInstance().get("Guide-WalletFragment001");
        if (!StringUtils2.isNotEmpty(flag) && WalletLockSp.getInstance().getLockMode() == 3) {
            KeyboardHeightCache.getInstance().put("Guide-WalletFragment001", TimeUtil.currentSecondsString());
            hubert.guide.NewbieGuide.with(this)
                    .setLabel("Guide-WalletFragment001")
                    .alwaysShow(true)
                    .addGuidePage(hubert.guide.model.GuidePage.newInstance().addHighLight(findView(R.id.itemBindLL), HighLight.Shape.CIRCLE)
                            .addHighLight(findView(R.id.iv_head_setting1), HighLight.Shape.CIRCLE)
                            .setLayoutRes(R.layout.view_guide_wallet, R.id.guideConfirmTv).setEverywhereCancelable(false))
                    .show();
        }
    }
}
