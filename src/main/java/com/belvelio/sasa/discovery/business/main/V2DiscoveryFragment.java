/*
 * Builds the discovery home screen: an auto-scrolling banner carousel, a 12-span grid of category
 * tiles, a location selector, a header image and an optional native ad. initViews wires the views,
 * subscribes to LiveBus events and to DiscoveryViewModel LiveData, then calls refreshLocation.
 * That call either requests the registration country when none is stored or loads the tree for the
 * stored country. Results come back through observers into bannerItems and categoryItems, which
 * the adapters read directly. bannerHandler drives the carousel with a self-reposting message 0
 * that onDestroy removes.
 */
package com.belvelio.sasa.discovery.business.main;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.discovery.DiscoveryTreeModel;
import com.belvelio.sasa.common.bean.discovery.PodCastQueryUserEntity;
import com.belvelio.sasa.common.user.DiscoveryPrefs;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NavigationHelper;
import com.belvelio.sasa.common.view.indicator.CircleIndicator2;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.business.web.DiscoveryWebActivity;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.nativead.NativeAd;
import com.smaato.soma.ReceivedBannerInterface;

import java.util.ArrayList;
import java.util.List;

public class V2DiscoveryFragment extends AbsLifecycleFragment<DiscoveryViewModel> {
    /**
     * Also used as the region-picker tag, so only region results requested from this screen are
     * applied.
     */
    private static final String logTag = V2DiscoveryFragment.class.getSimpleName();

    /**
     * Persists the selected country id and name; refreshLocation reads it and the region callbacks
     * write to it.
     */
    private DiscoveryPrefs locationHelper;// 发现位置管理器

    /**
     * Five seconds between automatic banner advances.
     */
    private int bannerIntervalMs = 5 * 1000;
    /**
     * Position of the next slide, wrapped modulo the banner count on each tick.
     */
    private int bannerIndex = 0;
    /**
     * Both item lists are refilled in place because the adapters and the span lookup hold these
     * same references.
     */
    private List<DiscoveryTreeModel.TreePartModel> bannerItems = new ArrayList<>();
    private List<DiscoveryTreeModel.TreePartModel> categoryItems = new ArrayList<>();

    // 轮播图自动滚动
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0 is the carousel tick. It scrolls, advances the index, drops any other
            // pending tick and reposts itself, so only one loop runs at a time. updateBanners
            // posts the first tick only when banners exist.
            if (msg.what == 0) {
                // With 3 banners, ticks scroll to 0, 1, 2, then index 3 wraps back to 0.
                bannerRecyclerView.smoothScrollToPosition(bannerIndex = bannerIndex % bannerItems.size());
                bannerIndex++;
                bannerHandler.removeMessages(0);
                bannerHandler.sendEmptyMessageDelayed(0, bannerIntervalMs);
            }
        }
    };

    private RecyclerView bannerRecyclerView, serviceRecyclerView;
    private BannerAdapter bannerAdapter;
    private DiscoveryCategoryAdapter categoryAdapter;
    private CircleIndicator2 bannerIndicator;
    private RelativeLayout nativeAdContainer;
    private TextView locationText;
    private ImageView statusBarImage;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery_index_v2;
    }

    @Override
    public void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);

        setFakeStatusBar(activity, findView(R.id.fake_status_bar));

        initViews();
    }

    private void initViews() {
        locationHelper = DiscoveryPrefs.getInstance();

        bannerRecyclerView = (RecyclerView) findView(R.id.rv_banner);
        serviceRecyclerView = (RecyclerView) findView(R.id.rv_service);
        bannerIndicator = (CircleIndicator2) findView(R.id.indicator);
        nativeAdContainer = (RelativeLayout) findView(R.id.nativeAdLayout);
        statusBarImage = (ImageView) findView(R.id.fake_status_bar_iv);
        locationText = (TextView) findView(R.id.tv_loc);


        LinearLayoutManager bannerLayoutManager = new LinearLayoutManager(getContext());
        bannerLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bannerRecyclerView.setLayoutManager(bannerLayoutManager);
        // The PagerSnapHelper settles each swipe on a single banner, giving one banner per page.
        PagerSnapHelper bannerSnapHelper = new PagerSnapHelper();
        bannerSnapHelper.attachToRecyclerView(bannerRecyclerView);
        bannerAdapter = new BannerAdapter();
        bannerRecyclerView.setAdapter(bannerAdapter);

        // The indicator follows the same snap helper, and the registered data observer lets its
        // dot count track notifyDataSetChanged on the banner adapter.
        bannerIndicator.attachToRecyclerView(bannerRecyclerView, bannerSnapHelper);
        bannerAdapter.registerAdapterDataObserver(bannerIndicator.getAdapterDataObserver());

        // Twelve spans let a row hold one, three or four tiles; vertical scrolling is turned off
        // on the grid itself.
        GridLayoutManager categoryLayoutManager = new GridLayoutManager(getContext(), 12) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        categoryLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // uiType 1 or 3 fills the row with 12 spans, and 2 takes 3 spans for four per row.
                // Any other value takes 4 spans for three per row.
                DiscoveryTreeModel.TreePartModel item = categoryItems.get(position);
                int uiType = item.getUiType();
                if (uiType == 1 || uiType == 3) {
                    return 12;
                } else if (uiType == 2) {
                    return 3;
                }
                return 4;
            }
        });
        serviceRecyclerView.setLayoutManager(categoryLayoutManager);
        // The adapter receives the same categoryItems list that updateCategories refills.
        categoryAdapter = new DiscoveryCategoryAdapter(getActivity(), categoryItems, false);
        serviceRecyclerView.setAdapter(categoryAdapter);

        findView(R.id.ll_loc).setOnClickListener(this::onLocationClick);
        // Region results arrive from the bus and are filtered by tag in onRegionSelected.
        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class)
                .subscribe(this, region -> onRegionSelected(region));

        // 分类
        viewModel.getCategoryList().observe(this, this::updateCategories);
        // When the welcome switch is on, the choice-tag state is loaded and setWatchEnabled
        // handles the result; otherwise it goes straight home.
        LiveBus.get().with("watch_launch", Boolean.class).subscribe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean flag) {
                if (WatchSp.getInstance().isWelcomeSwitch()) {
                    viewModel.loadChoiceTagsState();
                } else {
                    //直接跳会主页
                    NavigationHelper.navigateHome(context);
                }
            }
        });
        // 播客服务
        LiveBus.get().with("podCast_launch", Boolean.class).subscribe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean flag) {
                // The loaded podcast user reaches openPodCastPage through the observer registered
                // below.
                viewModel.loadPodCastUser();
            }
        });
        // 进入播客
        viewModel.getPodCastUser().observe(this, V2DiscoveryFragment::openPodCastPage);
        // The choice-tag state sets the welcome switch and then opens home.
        viewModel.getChoiceTagsState().observe(this, this::setWatchEnabled);
        viewModel.getBannerList().observe(this, this::updateBanners);
        // 地区变化
        viewModel.getCountryRegResult().observe(this, this::onCountryChanged);
        // 获取图片
        viewModel.getBackgroundPage().observe(this, this::loadHeaderImage);
        // 获取国家区号
        viewModel.getRegistrationCountry().observe(this, this::onCountryReg);

        // 广告
        if (AppConfig.logLevel != Log.DEBUG && UserAuthoritySp.getInstance().isAuthorityEnabled(21)) {
            // Reached only when logging is not at DEBUG and user authority 21 is enabled.
            showNativeAd();
        }

        // Runs after every observer is registered, so the first country or tree result already has
        // a listener.
        refreshLocation();
    }

    private void onLocationClick(View v) {
        // Opens the region picker with this screen's tag and the current country id. The tag
        // returns on the Region so onRegionSelected can recognise its own request.
        RouteNavigator.toRegionWithTag(3, locationHelper.getCountryId(), logTag);
    }

    private void onRegionSelected(Region region) {
        // Ignores null results and results carrying another screen's tag; a match stores the
        // country, updates the label and reloads.
        if (region != null && logTag.equals(region.getTag())) {
            locationHelper.setCountry(region.getCountryId(), region.getCountryName());
            locationText.setText(region.getCountryName());
            refreshLocation();
        }
    }

    /**
     * Refills the shared list in place and redraws the whole grid.
     */
    private void updateCategories(List categories) {
        categoryItems.clear();
        categoryItems.addAll(categories);
        categoryAdapter.notifyDataSetChanged();
    }

    private static void openPodCastPage(PodCastQueryUserEntity content) {
        // A user with at least one tag goes to the podcast main page, others go to tag selection.
        // The method is static because it reads no fragment state.
        if (content.getUserTags().size() > 0) {
            PodcastNavigator.openPodcastPage("PodCastMain");
        } else {
            PodcastNavigator.openPodcastPage("TagSelect");
        }
    }

    private void setWatchEnabled(Integer flag) {
        // A flag of 0 turns the welcome switch on and any other value turns it off; home is opened
        // either way.
        WatchSp.getInstance().setWelcomeSwitch(flag == 0);
        NavigationHelper.navigateHome(context);
    }


    private void updateBanners(List<DiscoveryTreeModel.TreePartModel> banners) {
        bannerItems.clear();
        // A null or empty list clears the carousel and leaves it stopped.
        boolean hasBanner = banners != null && banners.size() > 0;
        if (hasBanner) {
            bannerItems.addAll(banners);
        }
        bannerAdapter.notifyDataSetChanged();
        // Pending ticks are removed first so a refresh never leaves two loops running. bannerIndex
        // is not reset; the next tick wraps it into the new list's range.
        bannerHandler.removeMessages(0);
        if (hasBanner) {
            bannerHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Stores the region's country, shows its name and reloads the tree for it.
     */
    private void onCountryChanged(DiscoveryViewModel.CountryReg region) {
        locationText.setText(region.region);
        locationHelper.setCountry(region.countryId, region.region);
        refreshLocation();
    }

    private void loadHeaderImage(String image) {
        // A null or empty URL falls back to the bundled discovery_bg_big image.
        if (!TextUtils.isEmpty(image)) {
            ImageUtils.loadImageWithDefault(statusBarImage, image);
        } else {
            ImageUtils.loadResource(statusBarImage, R.drawable.discovery_bg_big);
        }
    }

    /**
     * Stores and shows the registration country without calling refreshLocation, so no tree load
     * starts here.
     */
    private void onCountryReg(DiscoveryViewModel.CountryReg country) {
        locationText.setText(country.region);
        locationHelper.setCountry(country.countryId, country.region);
    }

    /**
     * With no stored country id the registration country is requested first; otherwise the tree
     * loads for the stored country.
     */
    private void refreshLocation() {
        String countryId = locationHelper.getCountryId();


        if (TextUtils.isEmpty(countryId)) {
            viewModel.loadRegistrationCountry();
        } else {
            locationText.setText(locationHelper.getCountryName());
            viewModel.loadTree(locationHelper.getCountryId(), locationHelper.getCountryName());
        }
    }

    @Override
    public void onDestroy() {
        // Stops the carousel so no tick runs after the fragment is gone.
        bannerHandler.removeMessages(0);
        super.onDestroy();
    }

    private void showNativeAd() {
        // The container is shown before loading starts and is handed to the ad library as its main
        // layout.
        nativeAdContainer.setVisibility(View.VISIBLE);

        NativeAd nativeAd = new NativeAd(getContext());
        nativeAd.setAdListener(new com.smaato.soma.AdListenerInterface() {
            @Override
            public void onReceiveAd(AdDownloaderInterface sender, ReceivedBannerInterface banner) {}
        });
        nativeAd.getAdSettings().setPublisherId(0L);
        nativeAd.getAdSettings().setAdspaceId(0L);

        nativeAd.setMainLayout(nativeAdContainer);
        // Errors are only logged. On a non-null response the title text is set blue at size 10 and
        // the body text blue before binding.
        nativeAd.asyncLoadNativeType(NativeAd.NativeType.CHAT_LIST, new NativeAd.NativeAdTypeListener() {
            @Override
            public void onError(ErrorCode errorCode, String errorMessage) {
                LogUtils.logFormatted(errorCode + " " + errorMessage);
            }

            @Override
            public void onAdResponse(ViewGroup viewGroup) {
                if (viewGroup != null) {
                    if (nativeAd.getTitleView() != null) {
                        nativeAd.getTitleView().setTextColor(Color.BLUE);
                        nativeAd.getTitleView().setTextSize(10);
                    }
                    if (nativeAd.getTextView() != null) {
                        nativeAd.getTextView().setTextColor(Color.BLUE);
                    }
                    nativeAd.bindAdResponse(viewGroup);
                }
            }
        });
    }

    /**
     * 打开组织树组件
     */
    private void openTreePart(DiscoveryTreeModel.TreePartModel part) {
        // Action 0 opens the redirect URL in DiscoveryWebActivity when it is non-empty, passing
        // the part's take-token flag for the uid/token cookie. Action 1 launches the Android app
        // by package name, or opens its download address if the app is not installed. Other values
        // do nothing.
        if (part.getActionType() == 0) {
            if (!TextUtils.isEmpty(part.getRedirectUrl())) {
                WebParamsBuilder params = WebParamsBuilder.getInstance()
                        .setTitle(part.getName())
                        .setLoadUrl(part.getRedirectUrl())
                        .setSupportUidAndTokenCookie(part.isTakeToken())
                        .setSupportPhoneCookie(true)
                        .setSupportOpenAuthLogin(true)
                        .setSupportSubscription(true);

                DiscoveryWebActivity.start(getActivity(), params);
            }
        } else if (part.getActionType() == 1) {
            if (DeviceUtils.isAppInstalled(getActivity(), part.getAndroidPackageName())) {
                DeviceUtils.launchApp(getActivity(), part.getAndroidPackageName());
            } else {
                DeviceUtils.openDownloadPage(getActivity(), part.getAndroidDownAddress());
            }
        }
    }

    /**
     * Caches the banner image view so binding skips the lookup.
     */
    public static final class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public BannerViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_img);
        }
    }

    /**
     * An inner class, so it reads the fragment's bannerItems and activity directly.
     */
    public class BannerAdapter extends RecyclerView.Adapter<BannerViewHolder> {
        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BannerViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_discovery_banner, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            DiscoveryTreeModel.TreePartModel item = bannerItems.get(position);
            ImageUtils.loadImageWithDefault(holder.image, item.getIcon());

            holder.itemView.setOnClickListener(v -> {
                // Debug builds open the bundled asset page index.html with every web option on;
                // other builds follow openTreePart.
                if (BaseApplication.isDebug()) {
                    DiscoveryWebActivity.start(getActivity(), WebParamsBuilder.getInstance()
                            .setTitle(item.getName())
                            .setLoadUrl("file:///android_asset/index.html")
                            .setSupportOpenAuthLogin(true)
                            .setSupportPhoneCookie(true)
                            .setSupportUidAndTokenCookie(true)
                            .setSupportSubscription(true));
                } else {
                    openTreePart(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // This count also sets the number of indicator dots.
            return bannerItems.size();
        }
    }

}
