/*
 * Runs the watch section's main screen: a pager of tab fragments tied to a TabLayout with custom
 * tab views. The tab set, two visitor tabs or five full tabs, is chosen in initViews before the
 * fragment array, the adapter and the tabs are sized from it. Fragments are built on first request
 * in getFragmentByPosition and cached in the fragments array, which onResume, page selection and
 * the adapter all read. LiveBus events drive tab switching, the notification dot, the full-screen
 * hand-off to the detail screen, restarts and the video-count popup, and launch extras can open a
 * video detail or a live session once the views exist. When moments are enabled a Handler polls
 * the view model every ten seconds, and onDestroy tears down the players, downloads, the bus
 * observer and pending messages.
 */
package com.belvelio.sasa.watch.business.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaManager;
import com.arialyy.aria.orm.DelegateWrapper;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.router.RouteNavigator2;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.bean.WatchConfigBean;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.user.KidsGuidePrefs;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.CallStateUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.base.BaseWatchFragment;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.business.home.HomeFragment;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;
import com.belvelio.sasa.watch.business.lib.LibFragment;
import com.belvelio.sasa.watch.business.premium.PremiumTabFragment;
import com.belvelio.sasa.watch.business.profile.ProfileFragment;
import com.belvelio.sasa.watch.business.wish.WishListFragment;
import com.belvelio.sasa.watch.skin.LinearItemTitleSkin;
import com.belvelio.sasa.watch.skin.LinearItemDescSkin;
import com.belvelio.sasa.watch.util.ShootOrLiveLauncher;
import com.belvelio.sasa.watch.view.floatUtil.FloatWindowManager;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;

public class WatchMainActivity extends BaseWatchActivity<BaseWatchViewModel> {


    private TabLayout tabLayout;
    /**
     * Holds one of the two icon tables once initViews picks a layout; it is empty until then, so
     * createTabView can only run after that choice.
     */
    private int[] tabIcons = {};
    private final int defaultTab = 1;
    /**
     * One cached fragment per tab slot, sized to tabTitles.length in initViews; a slot is null
     * until first requested, and the whole array is null before initViews, which onResume checks.
     */
    private BaseWatchFragment[] fragments;
    /**
     * Full layout order is home, premium, wish list, libraries, profile. Positions 2 and 4 get the
     * visitor click hook and position 4 carries the red dot, so reordering these arrays moves
     * those behaviours.
     */
    private int[] fullTabIcons = {R.drawable.watch_icon_tab_home, R.drawable.watch_icon_tab_premium, R.drawable.watch_icon_tab_wish,
            R.drawable.watch_icon_tab_lib, R.drawable.watch_icon_tab_profile};
    /**
     * The visitor layout has only home and profile at positions 0 and 1, matching the visitor
     * branch of getFragmentByPosition.
     */
    private int[] visitorTabIcons = {R.drawable.watch_icon_tab_home, R.drawable.watch_icon_tab_profile};
    /**
     * getFragmentByPosition compares this by reference with visitorTabTitles to tell the layouts
     * apart, so it must be assigned that array itself, not a copy.
     */
    private int[] tabTitles = {};
    private int[] visitorTabTitles = {R.string.watch_txt_tab_home_name_v2,  R.string.watch_txt_tab_my_channel_name };
    private int[] fullTabTitles = {R.string.watch_txt_tab_home_name_v2, R.string.watch_txt_premium_title, R.string.watch_txt_tab_wish_list_name,
            R.string.watch_txt_tab_libraries_name,  R.string.watch_txt_tab_my_channel_name};
    private boolean hasStarted = false;
    /**
     * subscribeForever is given no lifecycle owner, unlike the other subscriptions, so the
     * observer is kept here to be removed by hand in onDestroy.
     */
    private Observer<String> fullScreenObserver;
    public LazyViewPager viewPager;
    private View.OnClickListener tabClickListener;
    private TextView videoCountView;
    private View videoCountPopup;
    /**
     * Popup settings from WatchSp, possibly null; state, start time in seconds, frequency in days
     * and display duration in seconds are strings parsed where used.
     */
    private WatchConfigBean.VideoCountPopUpBean videoCountPopUp;
    /**
     * Created only when AppConfig.enableMoments is set; it stays null otherwise, which
     * scheduleRefresh and onDestroy check.
     */
    private Handler refreshHandler;
    /**
     * Both schedulers multiply this by 5, so the poll runs every 10000 ms.
     */
    private final int pollIntervalMs = 2000;
    /**
     * Assigned only for the tab at position 4, so in the two-tab layout it stays null and badge
     * updates are skipped.
     */
    private ImageView redDotView;

    /**
     * Builds an explicit intent; videoId and startLive are read in initViews once the views exist,
     * and videoId also from intents passed to onNewIntent.
     */
    public static void launch(Context context, String videoID, boolean startLive, boolean openKids) {
        Intent intent = new Intent();
        intent.putExtra("videoId", videoID);
        intent.putExtra("startLive", startLive);
        intent.putExtra("openKids", openKids);
        intent.setClass(context, WatchMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_main;
    }

    /**
     * 切换tab
     *
     * @param position position位置
     */
    public void switchTab(@IntRange(from = 0, to = 4) int position) {
        // Before initViews assigns the pager this does nothing. Passing false jumps without smooth
        // scrolling, and when the page changes, onPageSelected refreshes that fragment.
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try
        {
            // Returns early until initViews has built the pager. Otherwise the visible fragment is
            // refreshed, and any exception is only printed so resuming continues.
            if (fragments == null || viewPager == null) {
                return;
            }
            // Reads the cache directly rather than through getFragmentByPosition, so a slot not
            // yet created is skipped instead of built here.
            BaseWatchFragment targetFragment = fragments[viewPager.getCurrentItem()];
            if (targetFragment != null){
                targetFragment.onResumeRefresh();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Goes through getFragmentByPosition, so selecting a page creates its fragment first if needed
     * before onResumeRefresh is called.
     */
    private void refreshFragment(int position) {
        BaseFragment currentFragment = getFragmentByPosition(position);
        currentFragment.onResumeRefresh();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        //未读消息数监听
        LiveBus.get().with("watch_notification_number", Integer.class).subscribe(this, number -> updateNotificationBadge(number));
        //tab切换监听
        LiveBus.get().with("watch_main_tab_switch", Integer.class).subscribe(this, position -> onTabSwitchEvent(position));
        //全屏播放监听
        fullScreenObserver = this::onFullScreenVideo;
        // The matching unsubscribe is in onDestroy; without it this observer would outlive the
        // activity's subscriptions.
        LiveBus.get().with("watch_video_full_screen", String.class).subscribeForever(fullScreenObserver);
        //重新启动监听
        LiveBus.get().with("watch_main_restart", Integer.class).subscribe(this, type -> restart(type));
        // show Video Count
        LiveBus.get().with("watch_get_total_videos", String.class).subscribe(this, number -> showTotalVideos(number));
    }


    /**
     * Any count above zero shows the dot; zero or a negative count hides it.
     */
    private void updateNotificationBadge(Integer state) {
        if (redDotView != null) {
            if (state > 0){
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.GONE);
            }
        }
    }

    private void onTabSwitchEvent(Integer position) {
        // Negative positions are ignored, so posting -1 does nothing.
        if (position > -1) {
            switchTab(position);
        }
    }

    private void onFullScreenVideo(String videoId) {
        if (StringUtils2.isNotEmpty(videoId)) {
            // The GSY manager reports milliseconds; for example 95500 of 600000 ms becomes 95 s of
            // 600 s, integer division dropping the fraction.
            long current = GSYVideoManager.instance().getCurrentPosition();
            long duration = GSYVideoManager.instance().getDuration();
            // The duration and current position are handed over, in seconds as the watch history
            // passes them, so the detail screen can continue from the same point.
            VideoDetailActivity.startWithProgress(mContext, videoId, duration / 1000, current / 1000);
        }
    }

    /**
     * Any restart event, whatever its type, finishes this activity and asks the router to open the
     * main screen with an empty argument.
     */
    private void restart(Integer type) {
        finish();
        RouteNavigator2.startMain("");
    }

    private void showTotalVideos(String number) {
        // The count arrives as a decimal string, is parsed to an int and formatted, then the
        // localised word for videos is appended.
        videoCountView.setText(StringUtils2.formatCount(Integer.parseInt(number)) + " " + StringUtils2.getString(R.string.common_ctrl_video));
        WatchMainActivity mActivity = this;
        if (this.videoCountPopUp != null) {
            // Hides the popup after the configured duration, e.g. "5" gives 5000 ms; this is
            // scheduled whether or not setupVideoCountPopup made it visible.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                mActivity.hideVideoCountPopup();
            }, Integer.parseInt(this.videoCountPopUp.getDuration()) * 1000); //  1000=1sec
        }
    }

    private void hideVideoCountPopup() {
        videoCountPopup.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {

        // The handler must exist before scheduleRefresh posts the first message, so these two
        // calls keep this order.
        initRefreshHandler();

        setupVideoCountPopup ();

        // Paired with viewModel.logout in onDestroy.
        viewModel.login();

        viewModel.loadVideoCount();

        scheduleRefresh();

        initStatusBar(findViewById(R.id.fake_status_bar));
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("itemTitle", new LinearItemTitleSkin());
        solid.ren.skinlibrary.SkinConfig.addSupportAttr("itemDesc", new LinearItemDescSkin());

        // The visitor layout is used only when beta features are on and the kids guide still needs
        // completing; every other case gets the five full tabs.
        if (AppConfig.enableBetaFeatures) {
            if (KidsGuidePrefs.getInstance().isGuideRequired()) {
                tabTitles = visitorTabTitles;
                tabIcons = visitorTabIcons;
            } else {
                tabTitles = fullTabTitles;
                tabIcons = fullTabIcons;
            }
        } else {
            tabTitles = fullTabTitles;
            tabIcons = fullTabIcons;
        }

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        // Sized after the layout choice, so its length matches tabTitles and the adapter count.
        fragments = new BaseWatchFragment[tabTitles.length];
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setNoScroll(true);
        viewPager.setNoAnim(true);
        viewPager.setLazyLoad(false);
        // With the limit equal to the tab count, every page lies within the limit of any other, so
        // all tab fragments are populated and kept alive.
        viewPager.setOffscreenPageLimit(tabTitles.length);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setInitialItem(viewPager, pagerAdapter, 0);
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are attached
        // only afterwards, one per title.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only reselecting the first tab posts a refresh request carrying position 0;
                // other reselections do nothing.
                if (tab.getPosition() == 0) {
                    LiveBus.get().post("post_refresh_watch_main", tab.getPosition());
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                refreshFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // These are static fields, so the localised texts apply to every ClassicsHeader and
        // ClassicsFooter created afterwards in the process.
        ClassicsHeader.REFRESH_HEADER_PULLING = StringUtils2.getString(R.string.watch_refresh_pull_down);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = StringUtils2.getString(R.string.watch_refresh_ing);
        ClassicsHeader.REFRESH_HEADER_RELEASE = StringUtils2.getString(R.string.watch_refresh_hans_up);
        ClassicsHeader.REFRESH_HEADER_FINISH = StringUtils2.getString(R.string.watch_refresh_finish);

        ClassicsFooter.REFRESH_FOOTER_LOADING = StringUtils2.getString(R.string.watch_load_ing);
        ClassicsFooter.REFRESH_FOOTER_FINISH = StringUtils2.getString(R.string.watch_refresh_finish);

        // Launch extras are handled after the pager and tabs are built, so the main screen is
        // complete beneath any detail screen or live session it opens.
        handleVideoIntent(getIntent());
        handleLiveIntent(getIntent());
    }

    private void setupVideoCountPopup () {

        // video count popup
        videoCountPopup = findViewById(R.id.brl_view);
        // Null is allowed here; the visibility check below tests it before reading any field.
        videoCountPopUp = WatchSp.getInstance().getVideoCountPopUpBean();
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoCountPopup.getLayoutParams();
        // centres the 140dp popup over the second tab from the end
        int sixth = ScreenUtil.getScreenWidth() / 5;
        // For a 1080 px wide screen one fifth is 216, so the margin is 216 + 108 minus half of
        // dp2px(140); if that is 420 px the margin is 324 - 210 = 114 px.
        layoutParams.setMarginEnd(sixth + sixth / 2 - ScreenUtil.dp2px(140.0F) / 2);
        videoCountView = findViewById(R.id.tv_video);
        findViewById(R.id.iv_video).setOnClickListener(this::onPopupCloseClicked);

        String WriteTimeRequest = WatchSp.getInstance().getVideoWriteTime();
        String PatternTimeRequest = "yyyy-MM-dd HH:mm:ss";
        // Both the stored write time and the current time are formatted with the same pattern so
        // elapsedDays can compare them.
        String WriteTimeFormated = TimeUtil.formatWithPattern(WriteTimeRequest, PatternTimeRequest);
        String PatternTimeCurrentInFormat = "yyyy-MM-dd HH:mm:ss";
        String CurrentTimeFormated = TimeUtil.formatWithPattern(TimeUtil.currentSecondsString(), PatternTimeCurrentInFormat);

        // Shows only when the bean exists, its state is "1", its start time is already past, and
        // the popup was never shown or more days than the frequency have passed; with frequency
        // "3" it returns once elapsedDays reaches 4. Showing it stores the current time,
        // restarting that interval.
        if (this.videoCountPopUp != null
                && TextUtils.equals(this.videoCountPopUp.getState(), "1")
                && Long.parseLong(this.videoCountPopUp.getStarTime()) < TimeUtil.currentSeconds()
                && (StringUtils2.isEmpty(WatchSp.getInstance().getVideoWriteTime())
                || (TimeUtil.elapsedDays(WriteTimeFormated, CurrentTimeFormated, PatternTimeRequest) > Integer.parseInt(this.videoCountPopUp.getFrequency())))) {
            WatchSp.getInstance().setVideoWriteTime(TimeUtil.currentSecondsString());
            videoCountPopup.setVisibility(View.VISIBLE);
        }

    }

    private void onPopupCloseClicked (View v) {
        videoCountPopup.setVisibility(View.GONE);
    }

    private void handleVideoIntent(Intent intent) {
        String videoID = intent.getStringExtra("videoId");
        if (StringUtils2.isNotEmpty(videoID)) {
            // Clearing the extra after use means the same Intent object does not open the detail
            // screen a second time if handled again.
            intent.putExtra("videoId", "");
            VideoDetailActivity.start(mContext, videoID);
        }
    }

    private void handleLiveIntent(Intent intent) {
        // Defaults to false when absent; only initViews calls this, so onNewIntent never starts a
        // live session.
        boolean isLive = intent.getBooleanExtra("startLive",false);
        if (isLive) {
            startLiveMeeting();
        }
    }


    private void startLiveMeeting() {

        // Permissions are checked first, then whether a call can start; each failure shows its own
        // toast and returns without launching anything.
        if (!RtcCallHelper.checkAllPermissions(this)){
            ToastUtil.showCustomToastRes(R.string.permission_not_granted);
            return;
        }

        if (!CallStateUtils.canStartCall()) {
            ToastUtil.showCustomToastRes(R.string.av_you_are_meeting_please_try_later);
            return;
        }

        ShootOrLiveLauncher.startShootOrLiveWithoutMute(mActivity);

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleVideoIntent(intent);
    }

    private View createTabView(final int position) {
        View tab = View.inflate(mContext, R.layout.activity_watch_main_tablayout_item, null);

        ImageView img = tab.findViewById(R.id.tabIv);
        TextView title = tab.findViewById(R.id.tabTv);
        img.setImageResource(tabIcons[position]);
        title.setText(tabTitles[position]);
        // Position 4 exists only in the five-tab layout.
        if (position == 4) {
            redDotView = tab.findViewById(R.id.img_dot);
        }

        // Only users whose kyc value is "0" get the hook, on positions 2 and 4; in the two-tab
        // layout neither position exists, so no tab receives it.
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            // Created once and shared by both tabs; it posts MAIN_TO_LOGIN_VISITOR through
            // setTranslucentStatusBar.
            if (tabClickListener == null)
                tabClickListener = v -> setTranslucentStatusBar(v);

            if ((position == 2) || (position == 4))
                tab.setOnClickListener(tabClickListener);
        }
        return tab;
    }

    /**
     * Ignores the view and posts an empty payload; it touches no activity state, so it can be
     * static.
     */
    private static void setTranslucentStatusBar(View view) {
        LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
    }

    /**
     * Inner class, so getItem and getCount read the activity's current tabTitles and fragment
     * cache. FragmentPagerAdapter calls getItem only for a slot whose fragment its FragmentManager
     * does not already hold.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragmentByPosition(position);
        }


        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    private BaseFragment getFragmentByPosition(int position) {
        LogUtils.logFormatted("getFragmentByPosition" + position);
        // Fragments are created once per slot. Which class fills a slot depends on the tab layout
        // chosen in initViews. A position not covered by the switch stays null.
        if (fragments[position] == null)
            if (tabTitles == visitorTabTitles) {
                // The null check above has no braces and governs this whole if/else, so a cached
                // slot skips both switches.
                switch (position) {
                    case 0: {
                        fragments[position] = new HomeFragment();
                    }
                    break;
                    case 1: {
                        fragments[position] = new ProfileFragment();
                    }
                    break;
                }
            } else {
                switch (position) {
                    case 0: {
                        fragments[position] = new HomeFragment();
                    }
                    break;
                    case 1: {
                        fragments[position] = new PremiumTabFragment();
                    }
                    break;
                    case 2: {
                        fragments[position] = new WishListFragment();
                    }
                    break;
                    case 3: {
                        fragments[position] = new LibFragment();
                    }
                    break;
                    case 4: {
                        fragments[position] = new ProfileFragment();
                    }
                }
            }

        // A cached slot returns the same instance every time, so onResume, page selection and the
        // adapter share one fragment per tab.
        return fragments[position];
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the session started by login in initViews, then closes the floating window and
        // releases the GSY players.
        viewModel.logout();
        FloatWindowManager.destroy();
        GSYVideoManager.releaseAllVideos();
        // Download teardown errors are logged and swallowed so the later steps still run:
        // resetting the player show type, removing the forever observer and clearing poll
        // messages.
        try {
            releaseDownloads();
        } catch (Exception e) {
            LogUtils.logFormatted("Aria onDestroy error");
        }
        GSYVideoType.setShowType(0);
        if (fullScreenObserver != null) {
            LiveBus.get().with("watch_video_full_screen", String.class).unsubscribe(fullScreenObserver);
            fullScreenObserver = null;
        }
        // Passing null removes every pending message, which ends the self-reposting poll loop.
        if (refreshHandler != null)
            refreshHandler.removeCallbacksAndMessages(null);
    }

    private void releaseDownloads() {
        // Tasks are stopped and this activity unregistered before the manager and delegate wrapper
        // are destroyed; if a step throws, the rest are skipped and onDestroy logs it.
        Aria.download(this).stopAllTask();
        Aria.download(this).unRegister();
        AriaManager.getInstance().destroy();
        DelegateWrapper.init(mContext).destroy();
    }

    @Override
    protected void applyTransparentStatusBar() {
        // Applied only on API 21 and above; on older devices the status bar is left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            com.jaeger.library.StatusBarUtil.setTranslucentForImageViewInFragment(this, null);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes the back key-down and finishes the activity, so neither fragments nor the
        // default back handling see that press.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void exit() {
        finish();
    }

    private void initRefreshHandler () {
        if (AppConfig.enableMoments && refreshHandler == null) {
            // Each message calls viewModel.up only when a network is available, then always
            // reposts itself 10000 ms later, so once started the loop runs until onDestroy clears
            // the queue.
            refreshHandler = new android.os.Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (DeviceUtils.isNetworkAvailable(BaseApplication.getInstance())){
                        viewModel.up();
                    }
                    refreshHandler.sendEmptyMessageDelayed(1,pollIntervalMs*5);
                }
            };
        }
    }

    private void scheduleRefresh() {
        // Starts the loop with message code 1; handleMessage does not look at the code.
        if (AppConfig.enableMoments && refreshHandler != null){
            refreshHandler.sendEmptyMessageDelayed(1, pollIntervalMs * 5);
        }
    }
    

}
