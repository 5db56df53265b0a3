package com.belvelio.sasa.main.business.main;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.router.VideoRoomNavigator;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AlarmUtil;
import com.belvelio.sasa.common.util.BadgeUtil;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.sasa.main.R;
import com.belvelio.sasa.main.business.user.V2MeFragment;
import com.belvelio.sasa.main.business.user.login.LoginVisitorByPwdActivity;
import com.belvelio.sasa.main.business.user.register.RegisterActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the five bottom tabs in a pager that cannot be swiped. Also shows the incoming-call bubble
 * and drives it from LiveBus call events.
 */
public class MainFragment extends BaseFragment {

    public LazyViewPager viewPager;
    private NumberLayout chatNumberLayout, postNumberLayout;
    private BaseFragment[] fragments;
    private MainPagerAdapter pagerAdapter;
    /**
     * A user whose mobile code is in this list gets AppConfig.enableAnalytics set to false. That
     * flag also picks the route for tab 0.
     */
    private final String[] mobileCodes = new String[]{"263", "257", "266"};

    /**
     * tabIcons and tabTitles must keep the same length and order. Their length sets the tab count,
     * the fragments array size and the offscreen page limit.
     */
    private int[] tabIcons = new int[]{R.drawable.icon_tab_wallet, R.drawable.icon_tab_chat,
            R.drawable.icon_tab_discovery, R.drawable.icon_tab_post, R.drawable.icon_tab_me};
    private int[] tabTitles = new int[]{R.string.main_tab_wallet, R.string.main_tab_chat,
            R.string.main_tab_discovery, R.string.main_tab_post, R.string.main_tab_setting};


    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Switches without animation. Does nothing until initViews has set viewPager.
     */
    public void setCurrentTab(@IntRange(from = 0, to = 4) int position) {
        if (viewPager != null)
            viewPager.setCurrentItem(position, false);
    }

    public int getCurrentTab() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        try {
            // Checks for a missing fragment at the current index, because fragments are created
            // lazily. Exceptions are swallowed so this visibility callback cannot fail its caller.
            if (fragments != null && viewPager != null && fragments[viewPager.getCurrentItem()] != null) {
                fragments[viewPager.getCurrentItem()].onFragmentVisible();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the global tab position, then notifies that tab's fragment, creating it if needed.
     * Finally broadcasts MAIN_TAB_CLICK with the position.
     */
    private void selectTab(int position) {
        LogUtils.logFormatted("addPositionTask--" + position);
        BaseApplication.currentTabPosition = position;
        BaseFragment fragment = getFragmentByPosition(position);
        if (fragment != null) {
            fragment.onFragmentVisible();
        }
        LiveBus.getInstance().post(LiveBusKey.MAIN_TAB_CLICK, position);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        initViews();

        // The observers registered here without a lifecycle owner must be removed in onDestroy.
        // Those observed with this as owner are not removed there.
        LiveBus.getInstance().channel(LiveBusKey.MAIN_MESSAGE_UNREAD_NUMBER, Integer[].class).observe(unreadObserver);

        //是否显示新图片提醒
        LiveBus.getInstance().channel("POST_NEW_MOMENT", Integer.class).observe(this, this::onNewMoment);
        //是否显示新通知提醒
        LiveBus.getInstance().channel("post_new_notice", Integer.class).observe(this, this::onNewNotice);
        //获取视频通话信息
        LiveBus.getInstance().channel("video_no_permi_float_action", VideoRoomBean.class).observe(videoRoomObserver);
        //判断对方是否主动挂断了视频
        LiveBus.getInstance().channel(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, String.class).observe(callHandUpObserver);
        //清理通知的Timer
        LiveBus.getInstance().channel(LiveBusKey.CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, MyMessage.class).observe(stopRingtoneObserver);
        // Built only once, so the instance registered here is the same one onDestroy removes.
        if (missCallObserver == null) {
            missCallObserver = new Observer<String>() {
                @Override
                public void onChanged(@Nullable String bean) {
                    // 取消已有的提醒
                    missCall(bean);
                }

                void missCall(@Nullable String bean) {
                    if (callTimer != null) {
                        callTimer.cancel();
                    }
                    hideCallView();
                }
            };
        }
        LiveBus.getInstance().channel(LiveBusKey.CHAT_IS_ON_THE_CALL_VIEW_MISS_CALL_ION, String.class).observe(missCallObserver);
        //判断等待对方接通电话的信息广播
        LiveBus.getInstance().channel(LiveBusKey.CHAT_AV_MEETING_HAND_UP_CALL_GONE_INFO_RESULT, Boolean.class).observe(callGoneObserver);
        // 接收底部导航栏切换消息事件
        LiveBus.getInstance().channel(LiveBusKey.MAIN_TAB_SWITCH, Integer.class).observe(this, this::onTabSwitch);
    }

    private void onNewMoment(Integer integer) {
        refreshRedDot();
    }

    private void onNewNotice(Integer integer) {
        refreshRedDot();
    }

    private void onTabSwitch(Integer pos) {
        // A negative position is ignored, so -1 can be posted without switching tabs.
        if (pos > -1) {
            setCurrentTab(pos);
        }
    }

    private void initViews() {
        this.viewPager = findView(R.id.viewPager);
        TabLayout tabLayout = findView(R.id.tabLayout);
        TextView toLoginView = findView(R.id.toLoginTv);
        callInnerView = findView(R.id.callInnerView);


        // Filled lazily by getFragmentByPosition.
        this.fragments = new BaseFragment[tabTitles.length];
        //实例化适配器
        this.pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setNoScroll(true);
        viewPager.setNoAnim(true);
        this.viewPager.setLazyLoad(false);
        // The limit equals the tab count, so every page stays alive once created.
        this.viewPager.setOffscreenPageLimit(tabTitles.length);
        this.viewPager.setAdapter(pagerAdapter);
        // Tab 2 is the start page. currentTabPosition is set to match before the default item is
        // applied.
        BaseApplication.currentTabPosition = 2;
        viewPager.setDefaultItem(viewPager, pagerAdapter, 2); //默认打开下标为2的页面

        toLoginView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        toLoginView.getPaint().setAntiAlias(true);//抗锯齿

        findView(R.id.tv_sign_up).setOnClickListener(this::onSignUpClick);
        // kyc 为 0 时为游客
        findView(R.id.rl_tab).setVisibility(!TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0") ? View.VISIBLE : View.GONE);
        findView(R.id.ll_guest_access).setVisibility(TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0") ? View.VISIBLE : View.GONE);

        toLoginView.setOnClickListener(this::onToLoginClick);

        // Sets enableAnalytics, which getFragmentByPosition reads when it first builds tab 0.
        updateGuestFlag();

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views are attached
        // after it.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (int index = 0; index < tabTitles.length; index++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(index);
            if (tabAt != null) {
                tabAt.setCustomView(createTabView(index));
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
                // Reselecting the post tab (3) posts "post_refresh_moment" with the tab position.
                if (tab.getPosition() == 3) {
                    LiveBus.getInstance().post("post_refresh_moment", tab.getPosition());
                }
            }
        });

        //页面切换事件
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // selectTab is driven by page changes. Both tab taps and setCurrentTab end up
                // here.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void onSignUpClick(View view) {
        RegisterActivity.start(getContext(), null);
    }

    private void onToLoginClick(View view) {
        LoginVisitorByPwdActivity.launchWithType(getContext(), 1, false, null);
    }

    /**
     * Sets the flag to false on the first matching code and to true when none match.
     */
    private void updateGuestFlag() {
        for (String mobileCode : mobileCodes) {
            if (mobileCode.equals(UserCookies.getUserInfo().getMobileCode())) {
                AppConfig.enableAnalytics = false;
                return;
            }
        }
        AppConfig.enableAnalytics = true;
    }

    private View createTabView(int position) {
        View tabView = View.inflate(mContext, R.layout.activity_main_tablayout_item, null);
        ImageView tabIv = tabView.findViewById(R.id.tabIv);
        TextView tabTv = tabView.findViewById(R.id.tabTv);

        tabIv.setImageResource(tabIcons[position]);
        tabTv.setText(StringUtils2.getString(tabTitles[position]));

        // Keeps the badge views of the chat tab (1) and the post tab (3) for later count updates.
        if (position == 1) {
            chatNumberLayout = tabView.findViewById(R.id.numberLayout);
        }

        if (position == 3) {
            postNumberLayout = tabView.findViewById(R.id.numberLayout);
            // postNumberLayout exists only from this point, so the post badge is first filled
            // here.
            refreshRedDot();
        }
        return tabView;
    }

    /**
     * 刷新红点
     */
    private void refreshRedDot() {
        // Depends on postNumberLayout, which is assigned only when the view for tab 3 is built.
        int count = PostPrefs.getInstance().getTotalNewCount();
        postNumberLayout.setRedDot(count);
    }

    /**
     * Creates each tab fragment on first request and caches it in fragments. The route for tab 0
     * depends on enableAnalytics at that moment.
     */
    private BaseFragment getFragmentByPosition(int position) {
        LogUtils.logFormatted("getFragmentByPosition" + position);
        if (fragments[position] == null) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0") && position == 2) {
                fragments[position] = (BaseFragment) RouteNavigator.getRouter().build("/discovery/index/fragment_v3").navigation();
            } else {
                switch (position) {
                    case 0:
                        fragments[position] = (BaseFragment) RouteNavigator.getRouter().build(AppConfig.enableAnalytics ? "/pay/index/v3fragment" : "/wallet/index/fragment").navigation();
                        break;
                    case 1:
                        fragments[position] = (BaseFragment) RouteNavigator.getRouter().build("/chat/index/fragment").navigation();
                        break;
                    case 2:
                        fragments[position] = (BaseFragment) RouteNavigator.getRouter().build("/discovery/index/fragment_v3").navigation();
                        break;
                    case 3:
                        fragments[position] = (BaseFragment) RouteNavigator.getRouter().build("/post/index/fragment").navigation();
                        break;
                    case 4:
                        fragments[position] = new V2MeFragment();
                        break;
                }
            }
        }
        return fragments[position];
    }

    /**
     * getItem returns the cached fragments. FragmentPagerAdapter calls it only when no fragment
     * for that position is attached yet.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A tab whose module is not in the build has no route: an empty page stands in.
            Fragment fragment = getFragmentByPosition(position);
            return fragment != null ? fragment : new Fragment();
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }

    /**
     * 视频通话查询Observer
     */
    Observer<VideoRoomBean> videoRoomObserver = new Observer<VideoRoomBean>() {
        @Override
        public void onChanged(@Nullable VideoRoomBean bean) {
            handleVideoRoom(bean);
        }

        void handleVideoRoom(@Nullable VideoRoomBean bean) {
            try {
                showCallView(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Acts only while the bubble is hidden, so repeated events do not restart the animation or the
     * timer. The tag stores the call's sid so hang-up events can be matched against it.
     */
    protected void showCallView(VideoRoomBean bean) {
        if (callInnerView != null && callInnerView.getVisibility() == View.GONE) {
            callInnerView.setVisibility(View.VISIBLE);
            Animation mRotateAnim = AnimationUtils.loadAnimation(BaseApplication.getAppContext(),
                    R.anim.av_answer_call_bt_shap);
            callInnerView.startAnimation(mRotateAnim);
            callInnerView.setTag(bean.getSid());
            startCallTimer();
            callInnerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptCall(bean);
                }
            });
        }
    }

    private View callInnerView;

    public void acceptCall(VideoRoomBean bean) {
        VideoRoomNavigator.toRoomVideoReceive(bean);
    }

    /**
     * Audio playback is stopped even when callInnerView is absent. The call state is reset only
     * when no call is connected.
     */
    public void hideCallView() {

        CallManager.initHandlers().stopAudioPlayback();

        if (callInnerView == null) {
            return;
        }

        if (callInnerView != null) {
            callInnerView.setVisibility(View.GONE);
            callInnerView.clearAnimation();
        }
        if (!CallManager.initHandlers().isCallConnected()) {
            CallManager.initHandlers().resetCallState();
        }
    }

    /////////////////////////////////Timer///////////////////////////////////
    /**
     * 停止铃声
     */
    Observer<MyMessage> stopRingtoneObserver = new Observer<MyMessage>() {
        @Override
        public void onChanged(@Nullable MyMessage bean) {
            handleMessage(bean);
        }

        // Cancels the timeout and stops the alarm, but leaves the bubble visible.
        void handleMessage(@Nullable MyMessage bean) {
            if (callTimer != null) {
                callTimer.cancel();
            }
            //清除timer
            LogUtils.logFormattedWithTag("samRingstone", "------------stopRingtone-----------");
            AlarmUtil.stopAlarm();

        }
    };

    /**
     * 判断等待对方接通电话的广播
     */
    Observer<String> callHandUpObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String bean) {
            handleHandUp(bean);
        }

        // Hides the bubble when the value matches the shown call's sid tag, ignoring case, or when
        // it equals "0". "0" hides it even when no tag is set.
        void handleHandUp(@Nullable String bean) {
            if (!TextUtils.isEmpty(bean) && callInnerView != null && callInnerView.getTag() != null) {
                if (bean.equalsIgnoreCase("" + callInnerView.getTag())) {
                    if (callTimer != null) {
                        callTimer.cancel();
                    }
                    hideCallView();
                } else if (bean.equalsIgnoreCase("" + 0)) {
                    if (callTimer != null) {
                        callTimer.cancel();
                    }
                    hideCallView();
                }
            } else if (!TextUtils.isEmpty(bean) && bean.equalsIgnoreCase("" + 0)) {
                if (callTimer != null) {
                    callTimer.cancel();
                }
                hideCallView();
            }

        }
    };
    private Observer<String> missCallObserver;
    /**
     * 判断等待对方接通电话的广播
     */
    Observer<Boolean> callGoneObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean bean) {
            handleCallGone(bean);
        }

        // Any value, including null, cancels the timer, stops the alarm and hides the bubble.
        void handleCallGone(@Nullable Boolean bean) {
            if (callTimer != null) {
                callTimer.cancel();
            }
            //清除timer
            AlarmUtil.stopAlarm();
            hideCallView();
        }
    };

    private CountDownTimer callTimer;

    /**
     * One 60-second timer (1000 * 60 * 1 ms, ticking every 1000 ms) is reused for every call, and
     * start restarts the countdown. On finish it hides the bubble only if the call never
     * connected.
     */
    private void startCallTimer() {
        if (callTimer == null) {
            //初始化我们的定时器和每隔1秒自动变化，传递过来的参数是毫秒
            callTimer = new CountDownTimer(1000 * 60 * 1, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (!CallManager.initHandlers().isCallConnected()) {
                        hideCallView();
                    }
                }
            };
        }
        callTimer.start();
    }

    Observer<Integer[]> unreadObserver = new Observer<Integer[]>() {
        @Override
        public void onChanged(Integer[] unread) {
            handleUnread(unread);
        }

        // unread[0] is shown first. When it is <= 0, unread[1] is shown as a group tip. For
        // example, [5, 3] shows 5, and [0, 3] shows 3 as a group tip. The same number goes to the
        // app badge.
        void handleUnread(Integer[] unread) {
            LogUtils.logFormattedWithTag("unReadObserver", "------------unReadObserver-----------");
            if (chatNumberLayout != null && unread != null) {
                boolean isGroupTip = unread[0] <= 0;
                chatNumberLayout.updateDisplay(isGroupTip ? unread[1] : unread[0], isGroupTip);
                BadgeUtil.setBadgeCount(BaseApplication.getAppContext(), isGroupTip ? unread[1] : unread[0]);
            }

        }
    };

    /**
     * Removes the observers that were registered without an owner.
     */
    @Override
    public void onDestroy() {
        LiveBus.getInstance().channel("video_no_permi_float_action", VideoRoomBean.class).removeObserver(videoRoomObserver);
        LiveBus.getInstance().channel(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, String.class).removeObserver(callHandUpObserver);
        LiveBus.getInstance().channel(LiveBusKey.CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, MyMessage.class).removeObserver(stopRingtoneObserver);
        LiveBus.getInstance().channel(LiveBusKey.CHAT_AV_MEETING_HAND_UP_CALL_GONE_INFO_RESULT, Boolean.class).removeObserver(callGoneObserver);
        LiveBus.getInstance().channel(LiveBusKey.MAIN_MESSAGE_UNREAD_NUMBER, Integer[].class).removeObserver(unreadObserver);
        LiveBus.getInstance().channel(LiveBusKey.CHAT_IS_ON_THE_CALL_VIEW_MISS_CALL_ION, String.class).removeObserver(missCallObserver);
        super.onDestroy();
    }
}
