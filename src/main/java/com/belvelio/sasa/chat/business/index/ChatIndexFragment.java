/*
 * Hosts the chat home screen: a title bar with scan and contacts shortcuts, and a two-page pager
 * for recent chats and the call log, tied to a tab layout whose custom tab views carry unread
 * dots. LiveBus events drive it: a flag to jump to the call tab, a new-friend count for the title
 * badge, and forever-observers for missed calls and new messages that toggle the tab dots. The
 * forever-observers are removed in onDestroy. The fragments list is filled in initViews and read
 * by the adapter, the page listener, dispatchResume and onLazyInit, so initViews must run first. A
 * one-time guide is shown on lazy init, gated by a stored timestamp.
 */
package com.belvelio.sasa.chat.business.index;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.recent.RecentChatFragment;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.google.android.material.tabs.TabLayout;

import hubert.guide.NewbieGuide;
import hubert.guide.model.GuidePage;
import hubert.guide.model.HighLight;

import java.util.ArrayList;
import java.util.List;

public class ChatIndexFragment extends AbsLifecycleFragment<ChatIndexViewModel> {

    TextView titleNameView;
    TextView titleLeftView;
    TextView titleRightView;
    TextView unreadNumberView;
    LazyViewPager viewPager;
    TabLayout tabLayout;

    TextView imUnreadView;
    TextView avUnreadView;

    /**
     * Index 0 is the recent-chat page and index 1 is the call-log page, matching the order of
     * tabTitleResIds.
     */
    List<BaseFragment> fragments = new ArrayList<>();
    /**
     * Holds one title per tab, looked up by tab position in createTabView.
     */
    private int[] tabTitleResIds = new int[]{R.string.main_tab_chat, R.string.main_tab_call};

    @Override
    public int getLayoutId() {
        return R.layout.chat_fragment_index_new;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        initViews();
        // These two observers follow the fragment's lifecycle. The next two are forever-observers
        // that fire even when the fragment is stopped, which is why onDestroy removes them.
        LiveBus.get().with(LiveBusKey.MAIN_CHAT_TO_AV_CALL, Boolean.class).observeEvent(this, this::scheduleTabSwitch);
        LiveBus.get().with(LiveBusKey.MAIN_NEW_FRIEND_UNREAD_NUMBER, Integer.class).observeEvent(this, this::updateNewFriendBadge);
        LiveBus.get().with(LiveBusKey.AV_MEETING_MISS_CALL_PUSH, Boolean.class).observeEventForever(missCallObserver);
        LiveBus.get().with(LiveBusKey.IM_MESSAGE_NOTICE_NEW_PUSH, Boolean.class).observeEventForever(newMessageObserver);
    }

    private void scheduleTabSwitch(Boolean shouldSwitch) {
        // The page switch runs 100 ms later on the looper of the calling thread.
        new Handler().postDelayed(() -> switchToCallTab(shouldSwitch), 100L);
    }

    private void switchToCallTab(Boolean shouldSwitch) {
        // false leaves the current page unchanged.
        if (shouldSwitch) {
            viewPager.setCurrentItem(1);
        }
    }

    private void updateNewFriendBadge(Integer unreadCount) {
        // INVISIBLE keeps the badge's layout space when the count is zero or negative.
        unreadNumberView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    Observer<Boolean> missCallObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object newVAlue) {
            updateAvUnreadVisibility((Boolean) newVAlue);
        }

        public void updateAvUnreadVisibility(@Nullable Boolean show) {
            try {
                // avUnreadView is only set once createTabView has run for index 1; before that the
                // event has no visible effect.
                if (avUnreadView != null) {
                    avUnreadView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    Observer<Boolean> newMessageObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object newVAlue) {
            handleNewMessageNotice((Boolean) newVAlue);
        }

        public void handleNewMessageNotice(@Nullable Boolean show) {
            try {
                // A new message lights the chat dot only while a page other than 0 is showing. A
                // false value always hides the dot.
                if (show) {
                    if (viewPager != null && viewPager.getCurrentItem() != 0) {
                        updateImUnread(true);
                    }
                } else {
                    updateImUnread(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void dispatchResume() {
        super.dispatchResume();
        try {
            // This forwards resume to the current page's fragment. If it runs before initViews
            // fills the list, get throws and the catch logs it.
            if (fragments != null && viewPager != null && fragments.get(viewPager.getCurrentItem()) != null) {
                fragments.get(viewPager.getCurrentItem()).dispatchResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Becoming visible while the chat page is current clears the chat dot.
        if (viewPager != null && viewPager.getCurrentItem() == 0) {
            updateImUnread(false);
        }
    }

    @Override
    public void onLazyInit() {
        super.onLazyInit();

        // Index 1 is the call-log page from createCallLogFragment, and this check covers the
        // router returning no fragment.
        if (fragments.get(1) != null) {
            onRecentFragmentReady(fragments.get(1));
        }
        showGuide();
    }

    public void onRecentFragmentReady(BaseFragment recentFragment) {
        // Polls every 1000 ms until page 1's view is initialized, then calls its onLazyInit. The
        // checks use fragments.get(1); the parameter is only carried along into each retry.
        if (fragments.get(1).viewInitialized) {
            fragments.get(1).onLazyInit();
        } else {
            // 页面尚未初始化，稍后重试
            new Handler().postDelayed(() -> scheduleFragmentReady(recentFragment), 1000L);
        }
    }

    private void scheduleFragmentReady(BaseFragment recentFragment) {
        onRecentFragmentReady(recentFragment);
    }

    @Override
    public void onDestroy() {
        // Forever-observers are not removed automatically, so without this they would keep calling
        // into this destroyed fragment's views.
        LiveBus.get().with(LiveBusKey.AV_MEETING_MISS_CALL_PUSH, Boolean.class).removeEventObserver(missCallObserver);
        LiveBus.get().with(LiveBusKey.IM_MESSAGE_NOTICE_NEW_PUSH, Boolean.class).removeEventObserver(newMessageObserver);
        super.onDestroy();
    }

    public void initViews() {
        setFakeStatusBar(activity, findViewById(R.id.fake_status_bar));
        titleNameView = (TextView) findViewById(R.id.titleNameTv);
        titleLeftView = (TextView) findViewById(R.id.titleLeftTv);
        titleRightView = (TextView) findViewById(R.id.titleRightTv);
        unreadNumberView = (TextView) findViewById(R.id.numberLayout);
        titleNameView.setText(StringUtils2.getString(R.string.chat_title_index));
        titleNameView.setText("");

        // Static handlers that only navigate and touch no fragment state.
        titleLeftView.setOnClickListener(ChatIndexFragment::onLeftTitleClick);
        titleRightView.setOnClickListener(ChatIndexFragment::onRightTitleClick);

        tabLayout = (TabLayout) findViewById(R.id.chatIndexTabLayout);
        GradientDrawable indicatorDrawable = new GradientDrawable();
        // Gives the tab indicator 2 dp rounded corners.
        indicatorDrawable.setCornerRadius(ScreenUtil.dpToPx(2f));
        tabLayout.setSelectedTabIndicator(indicatorDrawable);

        viewPager = (LazyViewPager) findViewById(R.id.chatIndexViewPager);

        fragments.add(createRecentChatFragment());
        fragments.add(createCallLogFragment());

        viewPager.setAdapter(new ChatPagerAdapter(getChildFragmentManager()));
        viewPager.setNoScroll(true);
        viewPager.setNoAnim(true);
        viewPager.setLazyLoad(false);
        // With two pages, an offscreen limit of 2 keeps both page fragments alive instead of
        // recreating them on switch.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Selecting page 0 posts false to IM_MESSAGE_NOTICE_NEW_PUSH, which
                // newMessageObserver handles by hiding the chat dot.
                fragments.get(position).dispatchResume();
                if (position == 0) {
                    LiveBus.get().post(LiveBusKey.IM_MESSAGE_NOTICE_NEW_PUSH, Boolean.valueOf(false));
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        // setupWithViewPager creates one tab per adapter page. The adapter supplies no page
        // titles, so the custom views set below carry the labels.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabTitleResIds.length; i++) {
            TabLayout.Tab currentTab = tabLayout.getTabAt(i);
            if (currentTab != null) {
                // Each custom view also captures the unread-dot reference for its tab.
                currentTab.setCustomView(createTabView(i));
            }
        }
    }

    //添加点击
    private static void onLeftTitleClick(View view) {
        RouteNavigator.navigate("/user/code/scan");
    }

    //添加点击
    private static void onRightTitleClick(View view) {
        RouteNavigator.toContactListV2Default();
    }


    private View createTabView(int index) {
        View tabView = View.inflate(context, R.layout.activity_chat_tablayout_item, null);
        TextView tabTitleTv = (TextView) tabView.findViewById(R.id.tabTv);
        tabTitleTv.setText(StringUtils2.getString(tabTitleResIds[index]));
        // Only indexes 0 and 1 store unread views, which are the references that updateImUnread
        // and missCallObserver use.
        if (index == 0) {
            imUnreadView = tabView.findViewById(R.id.imUnreadTv);
        } else if (index == 1) {
            avUnreadView = tabView.findViewById(R.id.avUnreadTv);
        }
        return tabView;
    }

    /**
     * 创建最近聊天
     */
    private BaseFragment createRecentChatFragment() {
        return new RecentChatFragment();
    }

    //通话记录
    private BaseFragment createCallLogFragment() {
        // The call-log fragment comes from a router path and is cast to BaseFragment so it fits
        // the fragments list.
        return (BaseFragment) RouteNavigator.getRouter()
                .build("/video/call/log/list")
                .navigation();
    }

    //显示或隐藏 im 未读提示
    private void updateImUnread(Boolean show) {
        if (imUnreadView != null) {
            imUnreadView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    //显示教程
    private void showGuide() {

        String lastStr = KeyboardHeightCache.getInstance().getString("Guide-RecentChatFragment001");
        // Any non-empty stored value means the guide was already shown, so it is skipped.
        if (StringUtils2.isNotEmpty(lastStr)) {
            return;
        }

        // The key is written before the guide is shown, so every later call returns early.
        KeyboardHeightCache.getInstance().putString("Guide-RecentChatFragment001", TimeUtil.currentSecondsString());


        // alwaysShow(true) leaves the show-once rule to the stored key above. The page highlights
        // both title buttons plus a third view with 5 dp padding, and can only be dismissed via
        // guideConfirmTv.
        NewbieGuide.with(this).setLabel("Guide-RecentChatFragment001")
                .alwaysShow(true)
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(titleLeftView, HighLight.Shape.CIRCLE)
                        .addHighLight(titleRightView, HighLight.Shape.CIRCLE)
                        .addHighLight(findViewById(R.id.addHighLightView), HighLight.Shape.CIRCLE, ScreenUtil.dpToPx(5.0F))
                        .setLayoutRes(R.layout.view_guide_chat, new int[]{R.id.guideConfirmTv})
                        .setEverywhereCancelable(false))
                .show()
        ;

    }


    /**
     * Serves pages straight from the shared fragments list, so its count equals that list's size.
     */
    private class ChatPagerAdapter extends FragmentPagerAdapter {

        public ChatPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
