/*
 * Builds a discovery screen with an auto-rotating banner and a fixed two-column grid of explore
 * entries. The banner and grid are first filled from bundled asset JSON and then replaced by
 * view-model data. initFragment wires views, banner sizing, local data, a server load and banner
 * clicks in that order. LiveData and LiveBus observers then route results into updateBannerData
 * and updateExploreList, which share exploreEntities and the bannerCache and discoveryPageCache
 * flags that decide what loadData requests. Users whose kyc is "0" skip the asset data and get one
 * visitor payload for both list and banner. Bus events launch watch, podcast, WiFi finder and
 * region-dependent explore flows, and the banner loop follows onResume and onPause.
 */
package com.belvelio.sasa.discovery.business.main;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.InnerWebViewActivity;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.ExploreIndexBannerEntity;
import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.discovery.CustomerServiceUserEntity;
import com.belvelio.sasa.common.bean.discovery.PodCastQueryUserEntity;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.DiscoveryPrefs;
import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.util.NavigationHelper;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.layoutmg.BannerLayoutManager;
import com.belvelio.sasa.common.util.layoutmg.GridSpaceItemDecoration;
import com.belvelio.sasa.common.wififinder.WifiFinderActivity;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.business.main.adapter.CircleIndicatorExplore;
import com.belvelio.sasa.discovery.business.main.adapter.ExploreBannerAdapter;
import com.belvelio.sasa.discovery.business.main.adapter.ExploreBannerItem;
import com.belvelio.sasa.discovery.business.wififinder.WifiFinderWebActivity;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.zhpan.bannerview.BannerViewPager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class V3DiscoveryFragment extends AbsLifecycleFragment<DiscoveryViewModel> {

    private static final String TAG = "V3DiscoveryFragment";
    private BannerViewPager bannerViewPager;
    private TextView msgView;
    private ExploreListAdapter exploreAdapter;
    private DiscoveryPrefs prefs;
    private TextView labelView;
    /**
     * Last page settings applied by updateBannerData; onClick reads its alert type, URL and title
     * when the message view is tapped.
     */
    private ExploreIndexBannerEntity.ExplorePageEntityBean explorePageEntity;

    /**
     * Each observer is created once and kept in a field, so later registrations reuse the same
     * instance; the country services one must also be reachable for removal in onDestroy.
     */
    private Observer<Object> watchLaunchObserver;
    private Observer<Object> podCastLaunchObserver;
    private Observer<Object> openWifiFinderObserver;
    private Observer<String> countryServicesObserver;
    /**
     * Handed to ExploreListAdapter at construction; updateExploreList clears and refills this same
     * instance and then notifies the adapter.
     */
    private List<ExploreViewModel.ExploreEntity> exploreEntities = new ArrayList<>();
    private CircleIndicatorExplore circleIndicator;

    /**
     * Both start true so the first loadData asks for banner and explore pages; a payload carrying
     * false makes later loadData calls skip that request.
     */
    private boolean bannerCache = true;
    private boolean discoveryPageCache = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discovery_index_v3;
    }

    @Override
    public void initFragment(Bundle savedInstanceState) {
        // Views must exist before the banner is sized and the adapter is filled. loadLocalData
        // runs before loadData, so cache flags read from the asset JSON already decide whether
        // loadData requests fresh banner or explore data.
        super.initFragment(savedInstanceState);
        initStatusBar();
        initViews();
        initBannerLayout();
        loadLocalData();
        loadData();
        initBannerClick();
        if (AppConfig.enableFriendRequest) {
            viewModel.loadCustomerServiceDicts();
        }
    }

    /**
     * Shows the bundled default banner and explore list until server data arrives.
     * Skipped for users whose kyc is "0".
     */
    private void loadLocalData() {
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            return;
        }
        // readAssetText returns an empty string when an asset cannot be read; Gson then gives
        // null, which updateBannerData and updateExploreList both ignore.
        String bannerData = readAssetText(context, "explorebannerlistdata.json");
        String exploreData = readAssetText(context, "explorepagelistdata.json");
        ExploreIndexBannerEntity bannerText = GsonProvider.getGson().fromJson(bannerData, ExploreIndexBannerEntity.class);
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ExploreEntity objects for the list.
        List<ExploreViewModel.ExploreEntity> exploreEntityList = GsonProvider.getGson().fromJson(exploreData, new TypeToken<List<ExploreViewModel.ExploreEntity>>() {
        }.getType());
        updateBannerData(bannerText);
        updateExploreList(exploreEntityList);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        prefs = DiscoveryPrefs.getInstance();
        labelView = findView(R.id.tv_exp_label);
        RecyclerView rvServices = findView(R.id.rv_service);
        bannerViewPager = findView(R.id.rv_ex_banner);
        circleIndicator = findView(R.id.indicator_ex);
        msgView = findView(R.id.tv_ex_msg);
        bannerViewPager.setOnClickListener(this);
        msgView.setOnClickListener(this);

        View statusBar = findView(R.id.fake_status_bar);
        setFakeStatusBar(activity, statusBar);

        // Scrolling is switched off in both directions, so the grid never scrolls by itself.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }

            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

        };

        int width = hubert.guide.util.ScreenUtils.getScreenWidth(context);
        int intervalPx = hubert.guide.util.ScreenUtils.dp2px(context, 11);
        // two columns with three gaps between and around them
        int w = (width - intervalPx * 3) / 2;
        // Cells are 11% taller than wide; if the screen is 1080 px and 11 dp comes to 33 px, w =
        // (1080 - 99) / 2 = 490 and h = 543.9, cast to 543 for the adapter.
        double h = w * 1.11D;
        rvServices.setLayoutManager(layoutManager);
        // The spacing arguments use integer division: with 33 px, intervalPx * 2 / 6 is 66 / 6 =
        // 11.
        rvServices.addItemDecoration(new GridSpaceItemDecoration(2, intervalPx * 2 / 6, intervalPx));
        exploreAdapter = new ExploreListAdapter(getActivity(), exploreEntities, w, (int) h, false);
        rvServices.setAdapter(exploreAdapter);

        // Server explore pages go through updateExploreList, which ignores null and the fragment's
        // own list.
        viewModel.getExploreEntities().observe(this, (list) -> {
            updateExploreList(list);
        });

        if (watchLaunchObserver == null) {
            watchLaunchObserver = data -> onWatchLaunch(data);
        }
        registerObserver("watch_launch", watchLaunchObserver);

        if (podCastLaunchObserver == null) {
            podCastLaunchObserver = data -> onPodCastLaunchExplore(data);
        }
        registerObserver("podCast_launch_explore", podCastLaunchObserver);

        if (openWifiFinderObserver == null) {
            openWifiFinderObserver = data -> onOpenWifiFinder(data);
        }
        registerObserver(LiveBusKey.OPEN_WIFI_FINDER_BY_H5, openWifiFinderObserver);
    }

    /**
     * With the welcome switch off it goes home at once; otherwise it asks for the second
     * choice-tags state, whose result reaches onTouristModeChanged, which stores the switch and
     * also goes home.
     */
    private void onWatchLaunch(Object data) {
        boolean visible = WatchSp.getInstance().isWelcomeSwitch();
        if (!visible) {
            NavigationHelper.navigateHome(context);
        } else {
            viewModel.loadChoiceTagsStateSecond();
        }
    }

    private void onPodCastLaunchExplore(Object data) {
        viewModel.loadPodCastUser();
    }

    private void onOpenWifiFinder(Object data) {
        // Scans the grid entries for the first with type 9; a type that does not parse as an
        // integer counts as 0 and is passed over. If nothing matches, or the adapter has no list,
        // the native WiFi finder opens instead, provided the activity is not finishing.
        if(exploreAdapter!=null&&exploreAdapter.getEntities()!=null&&getActivity()!=null&&!getActivity().isFinishing()){
            for (ExploreViewModel.ExploreEntity entity : exploreAdapter.getEntities()) {
                if(entity!=null){
                    String exploreType = entity.getType();
                    int type;
                    try {
                        type = Integer.parseInt(exploreType);
                    } catch (Exception e) {
                        type = 0;
                    }
                    // type 9 is the WiFi finder entry
                    if(type==9){
                        // A non-empty redirect URL opens the web-based finder with that URL; an
                        // empty one falls back to the native screen.
                        if(!TextUtils.isEmpty(entity.getRedirectUrl())) {
                            WebParamsBuilder builder = WebParamsBuilder.getInstance().setLoadUrl(entity.getRedirectUrl());
                            WifiFinderWebActivity.start(getActivity(),builder);
                        }else{
                            WifiFinderActivity.start(getActivity());
                        }
                        // Returning here keeps the fallback after the loop from opening a second
                        // screen.
                        return;
                    }
                }
            }
            WifiFinderActivity.start(getActivity());
        }else if(getActivity()!=null&&!getActivity().isFinishing()) {
            WifiFinderActivity.start(getActivity());
        }
    }

    /**
     * When the list has entries, the first entry's flag sets discoveryPageCache for the next
     * loadData.
     */
    private void updateExploreList(List<ExploreViewModel.ExploreEntity> list) {
        // The identity check matters: clearing exploreEntities and then copying from itself would
        // leave the grid empty.
        if (list == exploreEntities || list == null)
            return;
        // An empty list still empties the grid but leaves discoveryPageCache as it was.
        if (!list.isEmpty())
            discoveryPageCache = list.get(0).getIsDiscoveryPageCache();
        exploreEntities.clear();
        exploreEntities.addAll(list);
        exploreAdapter.notifyDataSetChanged();
    }

    private void initBannerLayout() {
        BannerLayoutManager layoutManager = new BannerLayoutManager(context, 0) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        ExploreBannerAdapter bannerAdapter = new ExploreBannerAdapter(activity);
        int margin = hubert.guide.util.ScreenUtils.dp2px(context, 30);
        int screenWidth = hubert.guide.util.ScreenUtils.getScreenWidth(context) - margin;
        // Width is the screen minus 30 dp and height keeps a 345:160 ratio; e.g. 1080 - 90 = 990
        // px wide gives 990 * 160 / 345 = 459 px high, multiplying first so integer division loses
        // little.
        int height = screenWidth * 160 / 345;
        bannerViewPager.getLayoutParams().width = screenWidth;
        bannerViewPager.getLayoutParams().height = height;
        bannerViewPager.setRoundCorner(8);
        // Each banner page is bound through a new ExploreBannerItem holder; the pages themselves
        // come from the list passed to create in updateBannerData.
        bannerViewPager.setHolderCreator(() -> new ExploreBannerItem());
    }

    private void initBannerClick() {
        bannerViewPager.setOnPageClickListener(new BannerViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                try {
                    // A position outside the pager's list or an item of another type throws, is
                    // caught and only printed, so that click does nothing.
                    ExploreIndexBannerEntity.BannerListBean bannerEntity = (ExploreIndexBannerEntity.BannerListBean) bannerViewPager.getList().get(position);
                    String bannerClickLink = bannerEntity.getRedirectUrl();
                    // Only links that StringUtils2 accepts as URLs open the in-app web view, with
                    // the banner title as page title.
                    if (StringUtils2.isValidUrl(bannerClickLink)) {
                        WebParamsBuilder builder = new WebParamsBuilder();
                        builder.setLoadUrl(bannerClickLink);
                        builder.setTitle(bannerEntity.getTitle());
                        InnerWebViewActivity.launch(context, builder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Alert type 0 opens the page's redirect URL in the in-app web view, 1 goes to the version
        // screen, and any other value does nothing.
        if (v.getId() == R.id.tv_ex_msg) {
            switch (explorePageEntity.getAlertType()) {
                case 0:
                    WebParamsBuilder builder = new WebParamsBuilder();
                    builder.setLoadUrl(explorePageEntity.getRedirectUrl());
                    builder.setTitle(explorePageEntity.getTitle());
                    InnerWebViewActivity.launch(context, builder);
                    break;
                case 1:
                    RouteNavigator.toVersion();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads a bundled asset as UTF-8 and joins its lines after trimming each, so line breaks and
     * edge spaces are dropped. On an IOException the text read so far is returned, empty if open
     * failed, and the reader is closed in finally either way.
     */
    public static String readAssetText(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName), "utf-8"));
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner loops only while the fragment is resumed; onPause stops it.
        startBanner();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Customer service results are cached under the CustomerService preference key so later
        // readers need no request.
        viewModel.getCustomerServiceList().observe(this, new Observer<List<CustomerServiceUserEntity>>() {

            @Override
            public void onChanged(List<CustomerServiceUserEntity> customerServiceUserEntities) {
                updateCustomerService(customerServiceUserEntities);
            }

            // Only the first entry's dict value is stored. A null or empty list stores an empty
            // string.
            public void updateCustomerService(List<CustomerServiceUserEntity> customerServiceUserEntities) {
                if (customerServiceUserEntities != null && !customerServiceUserEntities.isEmpty()) {
                    Log.i(TAG, "onChanged: " + customerServiceUserEntities.get(0).getDictValue());
                    PrefsStore.getInstance().putString("CustomerService", customerServiceUserEntities.get(0).getDictValue());
                } else {
                    PrefsStore.getInstance().putString("CustomerService", "");
                }
            }
        });

        if (countryServicesObserver == null) {
            countryServicesObserver = data -> onCountryServicesLaunch(data);
        }
        // observeForever ignores the fragment lifecycle, which is why this observer is held in a
        // field and removed in onDestroy; the other bus observers below are bound to the fragment.
        LiveBus.get().with("country_services_launch", String.class).observeForever(countryServicesObserver);

        viewModel.getCountryRegResult().observe(this, (reg) -> {
            onCountryRegChanged(reg);
        });

        // Region picks arrive on a shared bus key; onRegionSelected drops any whose tag is not
        // this fragment's TAG.
        LiveBus.get().with(LiveBusKey.COMMON_SELECT_REGION_RESULT, Region.class)
                .observe(this, (region) -> {
                    onRegionSelected(region);
                });
        viewModel.getChoiceTagsStateSecond().observe(this, (mode) -> {
            onTouristModeChanged(mode);
        });

        viewModel.getPodCastUser().observe(this, (data) -> {
            handlePodCastUser(data);
        });

        viewModel.getIndexBanner().observe(this, (data) -> {
            updateBannerData(data);
        });

        // An unread-count update redraws every grid cell.
        LiveBus.get().with(LiveBusKey.UPDATE_FENDANO_MODULE_UNREAD_COUNT, Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean refresh) {
                        if (exploreAdapter != null) {
                            exploreAdapter.notifyDataSetChanged();
                        }
                    }
                });

        viewModel.getVisitorEntity().observe(this, data -> {
            onVisitorDataLoaded(data);
        });
    }

    /**
     * Opens Explore when both country ids are known, otherwise queries the
     * registration country or asks the user to pick a region.
     */
    private void onCountryServicesLaunch(String data) {
        String countryId = prefs.getCountryId();
        String regId = prefs.getRegCountryId();

        if (!TextUtils.isEmpty(countryId) && !TextUtils.isEmpty(regId)) {
            ExploreActivity.start(context, data);
            return;
        }

        // Without a registration country the loading state is shown and the country fetched;
        // onCountryRegChanged carries the flow on when the result arrives.
        if (TextUtils.isEmpty(regId)) {
            viewModel.getLoadingLiveData().postValue(true);
            viewModel.loadRegistrationCountry();
            return;
        }

        // Reached only when regId is known and countryId is empty: the region picker opens with
        // code 3 and this TAG so onRegionSelected accepts its answer.
        RouteNavigator.toRegionWithTag(3, regId, TAG);
    }

    private void onCountryRegChanged(DiscoveryViewModel.CountryReg data) {
        // Hides loading and stores the fetched registration country, then opens the region picker
        // seeded with it, or Explore with the localized title if a country is already chosen.
        viewModel.getLoadingLiveData().postValue(false);
        prefs.setRegCountry(data.countryId, data.region);
        if (TextUtils.isEmpty(prefs.getCountryId())) {
            RouteNavigator.toRegionWithTag(3, data.countryId, TAG);
        } else {
            ExploreActivity.start(context, StringUtils2.getString(R.string.discovery_txt_explore));
        }
    }

    private void onRegionSelected(Region data) {
        if (data == null || !TAG.equals(data.getTag())) {
            return;
        }
        prefs.setCountry(data.getCountryId(), data.getCountryName());
        ExploreActivity.start(context, StringUtils2.getString(R.string.discovery_txt_explore));
    }

    private void onTouristModeChanged(Integer data) {
        // An answer of 0 turns the welcome switch on and any other value turns it off; home opens
        // either way.
        WatchSp.getInstance().setWelcomeSwitch(data == 0);
        NavigationHelper.navigateHome(context);
    }

    private static void handlePodCastUser(PodCastQueryUserEntity data) {
        // Users with no tags go to tag selection unless their kyc is "0"; everyone else reaches
        // the main podcast page, which also clears the podcast welcome switch.
        if (data.getUserTags().size() <= 0 && !TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            PodcastNavigator.openPodcastPage("TagSelect");
        } else {
            PodcastNavigator.openPodcastPage("PodCastMain");
            PodCastPrefs.getInstance().setWelcomeSwitch(false);
        }
    }

    private void onVisitorDataLoaded(ExploreViewModel.ExploreVisitorEntity data) {
        // The visitor payload feeds both halves of the page: its app list replaces the grid, and
        // its banners and tip are wrapped in a new banner entity. That entity has no page entity,
        // so updateBannerData hides the message view and leaves the label set below, the cache
        // flags and the interval alone.
        updateExploreList(data.getAppList());
        ExploreIndexBannerEntity eb = new ExploreIndexBannerEntity();
        eb.setBannerList(data.getBannerList());
        eb.setTip(data.getTip());
        labelView.setText(data.getTitle());
        updateBannerData(eb);
        // The tip is posted for whoever shows the tourist-mode countdown.
        LiveBus.get().post(LiveBusKey.COUNTDOWN_IN_TOURIST_MODE, eb.getTip());
    }

    /**
     * A null entity changes nothing. An empty or null banner list hides pager and indicator;
     * otherwise the indicator is set up for the page count before the pager is created with the
     * list.
     */
    private void updateBannerData(ExploreIndexBannerEntity entity) {
        if (entity != null) {
            if (entity.getBannerList() != null && entity.getBannerList().size() > 0) {
                circleIndicator.setVisibility(View.VISIBLE);
                bannerViewPager.setVisibility(View.VISIBLE);
                circleIndicator.setupWithViewPager(bannerViewPager, entity.getBannerList().size());
                bannerViewPager.create(entity.getBannerList());
            } else {
                bannerViewPager.setVisibility(View.GONE);
                circleIndicator.setVisibility(View.GONE);
            }

            if (entity.getExplorePageEntity() != null) {
                // Status 1 shows the message view; any other value hides it.
                if (entity.getExplorePageEntity().getNotificatinStatus() == 1) {
                    msgView.setVisibility(View.VISIBLE);
                } else {
                    msgView.setVisibility(View.GONE);
                }

                if (entity.getExplorePageEntity() != null) {
                    // False here makes the next loadData skip loadIndexBanner.
                    bannerCache = entity.getExplorePageEntity().isBannerCache();
                }

                // rotation time is given in seconds
                bannerViewPager.setInterval(entity.getExplorePageEntity().getRotaionTime() * 1000);
                // Kept for onClick, which reads the alert type from it when the message view is
                // tapped.
                explorePageEntity = entity.getExplorePageEntity();
                labelView.setText(entity.getExplorePageEntity().getTitle());
                msgView.setText(entity.getExplorePageEntity().getNotificatinDescription());

            } else {
                msgView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBanner();
    }

    private void startBanner() {
        // bannerViewPager is set to null in onDestroy, so loop calls after that do nothing.
        if (bannerViewPager != null) {
            bannerViewPager.startLoop();
        }
    }

    private void stopBanner() {
        if (bannerViewPager != null) {
            bannerViewPager.stopLoop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void loadData() {
        // Nothing is requested while the view model is null. Users with kyc "0" get one visitor
        // request covering banner and list; others request banner and explore pages only while
        // their cache flags are true, as last set by asset data or a previous response.
        if(viewModel!=null) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                viewModel.loadVisitorEntity();
            } else {
                if (bannerCache) {
                    viewModel.loadIndexBanner();
                }
                if (discoveryPageCache) {
                    viewModel.loadExplorePages();
                }
            }
        }
    }

    @Override
    protected void onFragmentHidden() {
        super.onFragmentHidden();
        resetStatusBar();
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        if (BaseApplication.currentTabPosition == 2) {
            // reload when nothing has been loaded yet
            if (exploreAdapter != null && exploreEntities != null && exploreEntities.size() == 0) {
                loadData();
            }
            // Reapplies the light mode that onFragmentHidden replaced with dark mode.
            initStatusBar();
        }
    }


    private void initStatusBar() {
        if (activity != null) {
            StatusBarUtil.setLightMode(activity);
        }
    }

    private void resetStatusBar() {
        if (activity != null) {
            StatusBarUtil.setDarkMode(activity);
        }
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        // Each lazy load asks the shared manager for module unread counts.
        ModuleUnReadCountManager.getInstance().requestUnReadCountSync();
    }

    @Override
    public void onDestroy() {
        // The forever observer is removed so the bus stops calling this destroyed fragment; the
        // loop and click listener are then stopped before the pager reference is dropped.
        super.onDestroy();
        unregisterCountryServicesObserver();
        if (bannerViewPager != null) {
            bannerViewPager.setOnPageClickListener(null);
            bannerViewPager.stopLoop();
            bannerViewPager = null;
        }
    }

    private void unregisterCountryServicesObserver() {
        if (countryServicesObserver != null) {
            LiveBus.get().with("country_services_launch", String.class).removeObserver(countryServicesObserver);
        }
    }
}
