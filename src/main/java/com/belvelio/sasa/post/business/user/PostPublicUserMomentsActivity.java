/*
 * Shows a user's public account page: a header with cover, avatar, contact details, follower,
 * following and like counters and follow, chat and push controls, above a two-tab pager holding a
 * moments list and an album. setupViews reads the intent extras, wires the views and click
 * handlers, builds the tabs and asks the view model to load the profile and account data. Results
 * come back through the observers registered in observeViewModel, and bindIndexData and
 * bindStatistics fill the header. bindStatistics also stores the block, follow, chat and push
 * fields that the click handlers and visibility methods read. registerCode decides whether the
 * normal page or a review or rejected placeholder is shown. The owner, meaning a matching user id
 * plus a business user, also gets notification, settings and favorites icons and a floating post
 * menu.
 */
package com.belvelio.sasa.post.business.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.KeyboardVisibilityHelper;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostAlbumPagerAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.ad.PostAdCampaignActivity;
import com.belvelio.sasa.post.business.bean.PublicAccountRegisterInfoBean;
import com.belvelio.sasa.post.business.bean.PublicAccountUserIndexBean;
import com.belvelio.sasa.post.business.bean.PublicAccountUserStatisticsBean;
import com.belvelio.sasa.post.business.follow.PostFollowListActivity;
import com.belvelio.sasa.post.business.moment.PostIndexViewModel;
import com.belvelio.sasa.post.business.moment.PostListFragment;
import com.belvelio.sasa.post.business.notification.PostNoticeChatActivity;
import com.belvelio.sasa.post.business.notification.PostNotificationActivity;
import com.belvelio.sasa.post.business.post.PostMomentActivity;
import com.belvelio.sasa.post.business.post.PostSaveListActivity;
import com.belvelio.sasa.post.business.setting.PostSettingActivity;
import com.belvelio.sasa.post.business.view.ActiveIconImageView;
import com.belvelio.sasa.post.business.view.AppBarStateChangeListener;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.belvelio.sasa.post.business.view.PostEmptyBaseView;
import com.belvelio.sasa.post.business.view.audio.ThrottledClickListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.jaeger.library.StatusBarUtil;

import hubert.guide.util.ScreenUtils;

import java.util.ArrayList;

public class PostPublicUserMomentsActivity extends BasePostActivity<PostIndexViewModel> {

    /**
     * Set from statistics. Only the value 3 makes isMomentsBlocked true, and that turns almost
     * every click handler into a no-op.
     */
    private int blockMomentsState = 1; // 1 默认  3 屏蔽朋友圈
    private int blockedByMe = 0;  // 0 未阻止  1 阻止
    /**
     * Like blockedByMe, 1 means blocked. Either flag at 1 hides the content pager, disables chat
     * and push, and greys out an unfollowed follow button.
     */
    private int blockedByTarget;

    /**
     * 关注状态：1 已关注，其他 未关注
     */
    private int followState;

    private boolean canChat;            // 是否可以聊天
    /**
     * Local mirror of the push toggle. setPushEnabled keeps it and the icon in step, and the push
     * click sends the inverted value before flipping it.
     */
    private boolean pushEnabled;
    /**
     * Read once in setupViews from whether the current user is a business user. isOwnProfile
     * requires it, so a matching id alone does not make the viewer the owner.
     */
    private boolean momentsEnabled;
    /**
     * Passed with every view-model call and to both fragments. It is 0 when the intent does not
     * carry it.
     */
    private int targetUserType = 0;
    private String targetUserId;
    private String targetUserName;
    /**
     * Comes from the index data. The value 1 hides email, address, hours and website, and the
     * value is also passed along when opening chat.
     */
    private int accountType;
    /**
     * Avatar URL from the index data, sent with a follow request.
     */
    private String headUrl;

    /**
     * App 头部状态栏
     */
    private AppBarLayout appBarLayout;

    /**
     * Header view
     */
    public TitleBar titleBar;
    private View headRootView;
    private TextView followText;
    private ImageView followAddIcon;
    private LinearLayout followLayout, adLayout;
    private TextView userNameText;
    private TextView usernameText;
    private TextView statusText;
    private HeadImageView headImage;
    private TextView followersCountText;
    private TextView followingCountText;
    private TextView likesCountText;
    /**
     * For other users, the chat icon is shown only while this is true.
     */
    private boolean msgOpen;
    private ImageView pushIcon;
    private ImageView chatIcon;
    private ImageView backgroundImage;
    private TextView categoryText;
    private TextView emailText;
    private TextView phoneView;
    private TextView addressView;
    private TextView timeView;
    private TextView websiteView;
    private ActiveIconImageView activeIcon;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * tabTitles, fragments and tabIcons are parallel by index: 0 is the moments list and 1 is the
     * album. The length of tabIcons sets both the offscreen page limit and how many custom tab
     * views are built.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private int[] tabIcons = {
            R.drawable.post_icon_tab_item_moment,
            R.drawable.post_icon_tab_item_album
    };

    private TabLayout albumTabLayout;
    private ViewPager albumViewPager;
    private RelativeLayout viewPagerRoot;
    private Fragment momentFragment;
    private Fragment albumFragment;
    private PostAlbumPagerAdapter pagerAdapter;

    /**
     * 账号注册后的审核状态
     */
    private int registerCode;
    /**
     * Shown and copied from the rejected placeholder. It is refreshed whenever register info
     * arrives.
     */
    private String registerUrl;

    /**
     * Created lazily by updateNotificationDot, which runs only for the owner.
     * setNotificationDotVisibility tolerates null, so visitor code paths may call it safely.
     */
    private View notificationDot;
    private PostEmptyBaseView emptyView;

    /**
     * Created on first use by getHandler and used only for the delayed menu actions.
     */
    private Handler handler;
    private FloatingActionsMenu actionsMenu;
    private TextView closeMomentText;

    private boolean showMoreMenu = true;

    /**
     * Last known like state. It is loaded from statistics and replaced whenever the report result
     * carries a non-null value.
     */
    private boolean liked;

    /**
     * Last loaded statistics. updateFollowerCount and updateLikeCount compute from its counts, so
     * they need bindStatistics to have run first.
     */
    private PublicAccountUserStatisticsBean statistics;

    /**
     * Opens the screen with a known registration state. targetUserType is not passed, so it reads
     * as 0, and the state decides whether a placeholder replaces the profile.
     */
    public static void startWithRegisterInfo(Context context, String userId, PublicAccountRegisterInfoBean registerInfo) {
        Intent intent = new Intent(context, PostPublicUserMomentsActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("registerCode", registerInfo.getState());
        intent.putExtra("registerUrl", registerInfo.getUrl());
        context.startActivity(intent);
    }

    /**
     * Opens the screen without registration info, so registerCode reads as -1 and the normal
     * profile is shown.
     */
    public static void startWithUserType(Context context, String userId, int userType) {
        Intent intent = new Intent(context, PostPublicUserMomentsActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("targetUserType", userType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_public_user_moments;
    }

    /**
     * Steps run in this order: read extras, bind views and listeners, style the title bar for
     * owner or visitor, build both tabs, then start loading. momentsEnabled is read before the
     * owner check further down because isOwnProfile depends on it.
     */
    @Override
    public void setupViews() {
        ImmersionBar.with(this).init();
        targetUserId = getIntent().getStringExtra("userId");
        // -1 means no registration state was passed. Everywhere in this class, -1 and 2 are
        // treated alike as an approved, normal profile.
        registerCode = getIntent().getIntExtra("registerCode", -1);
        registerUrl = getIntent().getStringExtra("registerUrl");
        momentsEnabled = PostPrefs.getInstance().isBusinessUser();
        targetUserType = getIntent().getIntExtra("targetUserType", 0);
        actionsMenu = findViewById(R.id.fam_multiple_actions);

        // Each post button launches the editor with its own type code: album 1, audio 3, camera 2,
        // text 0. Rapid repeat clicks go to the empty onRapidClick and do nothing.
        findViewById(R.id.fab_action_album).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                openPostEditor(1);
            }

            @Override
            protected void onRapidClick(View v) {
            }
        });

        findViewById(R.id.fab_action_audio).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                openPostEditor(3);
            }

            @Override
            protected void onRapidClick(View v) {
            }
        });

        findViewById(R.id.fab_action_camera).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                openPostEditor(2);
            }

            @Override
            protected void onRapidClick(View v) {
            }
        });

        findViewById(R.id.fab_action_text).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                openPostEditor(0);
            }

            @Override
            protected void onRapidClick(View v) {
            }
        });

        // The post menu is hidden while the soft keyboard is up and shown again shortly after it
        // closes, where showActionsMenu allows it.
        KeyboardVisibilityHelper.attach(activity, new KeyboardVisibilityHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown(int calculatedKeyboardHeight) {
                // Collapsing as well as hiding means the menu comes back closed after the keyboard
                // goes away.
                actionsMenu.setVisibility(View.GONE);
                actionsMenu.collapse();
            }

            @Override
            public void onKeyboardHidden(int calculatedKeyboardHeight) {
                // The 100 ms delay lets the layout settle first. showActionsMenu then re-checks
                // owner, block and registration state, so visitors never get the menu back.
                getHandler().postDelayed(PostPublicUserMomentsActivity.this::showActionsMenu, 100);
            }
        });

        titleBar = findViewById(R.id.my_title_bar);
        followText = findViewById(R.id.tv_follow);
        followLayout = findViewById(R.id.ll_follow);
        adLayout = findViewById(R.id.ll_ad);
        followAddIcon = findViewById(R.id.iv_follow_add);
        userNameText = findViewById(R.id.tv_user_name);
        usernameText = findViewById(R.id.tv_username);
        headImage = findViewById(R.id.header_img);
        statusText = findViewById(R.id.tv_user_status);
        followingCountText = findViewById(R.id.tv_following_value);
        followersCountText = findViewById(R.id.tv_followers_value);
        likesCountText = findViewById(R.id.tv_likes_value);
        headRootView = findViewById(R.id.head_root_view);
        viewPagerRoot = findViewById(R.id.rl_view_pager_root);
        closeMomentText = findViewById(R.id.post_close_my_moment);
        emptyView = findViewById(R.id.post_empty_view);
        appBarLayout = findViewById(R.id.app_bar_layout);
        chatIcon = findViewById(R.id.iv_public_account_chat);
        pushIcon = findViewById(R.id.iv_public_push);
        backgroundImage = findViewById(R.id.iv_bg_account);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_root);
        // The refresh spinner's end position is 65 dp, converted to pixels for the current screen
        // density.
        swipeRefreshLayout.setProgressViewOffset(
                true, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics()));

        // The cover keeps a 375:200 ratio to the screen width. For example, a 1080 px wide screen
        // gives a height of 1080 * 200 / 375 = 576 px.
        int width = ScreenUtils.getScreenWidth(context);
        int height = width * 200 / 375;
        backgroundImage.getLayoutParams().width = width;
        backgroundImage.getLayoutParams().height = height;
        categoryText = findViewById(R.id.tv_user_category);
        emailText = findViewById(R.id.tv_public_account_email);
        phoneView = findViewById(R.id.tv_public_account_phone);
        addressView = findViewById(R.id.tv_public_account_address);
        timeView = findViewById(R.id.tv_public_account_time);
        websiteView = findViewById(R.id.tv_public_account_website);
        albumTabLayout = findViewById(R.id.tl_album);
        albumViewPager = findViewById(R.id.vp_album);
        activeIcon = findViewById(R.id.iv_active_icon);

        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.ll_follow).setOnClickListener(this);
        findViewById(R.id.ll_following).setOnClickListener(this);
        findViewById(R.id.ll_follower).setOnClickListener(this);
        adLayout.setOnClickListener(this);
        // Ignored while moments are blocked. It sends the inverted value to the view model and
        // flips the icon immediately. onPushStatusChanged later confirms the value or, on null,
        // flips it back.
        findViewById(R.id.iv_public_push).setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onClickAccepted(View v) {
                if (isMomentsBlocked()) {
                    return;
                }
                viewModel.toggleToast(targetUserId, targetUserType, !pushEnabled);
                setPushEnabled(!pushEnabled);
            }

            @Override
            protected void onRapidClick(View v) {
            }
        });

        chatIcon.setOnClickListener(this);
        // The base activity's title bar is hidden; this screen's own transparent TitleBar overlays
        // the cover instead.
        baseTitleBar.setVisibility(View.GONE);
        StatusBarUtil.setDarkMode(activity);
        titleBar.showShadowStyle();
        titleBar.barLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        titleBar.setLeftIcon(R.drawable.post_icon_return_shadow).setOnClickListener(v -> onBackClicked(v));
        titleBar.titleView.setVisibility(View.GONE);
        titleBar.setTitle("");
        // Owner view: calls register(0) on the view model and shows the message, settings and
        // favorites icons plus the post menu. Visitors get only the more icon and never the post
        // menu.
        if (isOwnProfile()) {
            viewModel.register(0);
            titleBar.setRightIcon(R.drawable.post_icon_title_message_shadow);
            titleBar.rightView.setOnClickListener(this);
            titleBar.setRightIcon2(R.drawable.icon_moment_setting_shadow);
            titleBar.rightView2.setOnClickListener(this);
            titleBar.setRightIcon3(R.drawable.icon_moment_favorites).setOnClickListener(this);
            updateNotificationDot();
            actionsMenu.setVisibility(View.VISIBLE);
        } else {
            if (showMoreMenu) {
                titleBar.setRightIcon(R.drawable.post_icon_more_black);
                titleBar.rightView.setOnClickListener(this);
            }
            actionsMenu.setVisibility(View.GONE);
        }
        // Both fragments get the same user, but under different argument keys: userId for the list
        // and targetUserId for the album.
        momentFragment = new PostListFragment();
        Bundle args = new Bundle();
        args.putString("userId", targetUserId);
        args.putInt("targetUserType", targetUserType);

        momentFragment.setArguments(args);
        albumFragment = new PostAlbumFragment();

        Bundle albumArgs = new Bundle();
        albumArgs.putInt("targetUserType", targetUserType);
        albumArgs.putString("targetUserId", targetUserId);
        albumFragment.setArguments(albumArgs);

        fragments.add(momentFragment);
        fragments.add(albumFragment);

        tabTitles.add(StringUtils2.getString(R.string.post_ctrl_public_account_list));
        tabTitles.add(getString(R.string.post_ctrl_public_account_album));

        pagerAdapter = new PostAlbumPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        albumViewPager.setAdapter(pagerAdapter);
        // With a limit equal to the tab count (2), both pages stay alive when the user switches
        // tabs.
        albumViewPager.setOffscreenPageLimit(tabIcons.length);
        albumTabLayout.setupWithViewPager(albumViewPager);
        for (int i = 0; i < tabIcons.length; i++) {
            TabLayout.Tab tab = albumTabLayout.getTabAt(i);
            // getTabAt can return null, so a missing tab is skipped rather than dereferenced.
            if (tab == null) {
                continue;
            }
            tab.setCustomView(createTabView(i));
        }

        // The collapse listener is only added for approved states. The review and rejected views
        // set the collapsed title style themselves.
        listenAppBarOffset(registerCode);
        refreshStatistics();

        // Same condition under which listenAppBarOffset returns early: any real state other than 2
        // gets the review/rejected handling.
        if (registerCode != -1 && registerCode != 2) {
            updateReviewState();
        }

        // The ad entry appears only on the owner's own business account, and only when the wallet
        // is enabled. Any other viewer has it hidden.
        if (TextUtils.equals(targetUserId, UserCookies.getUserInfo().getUserId()) && PostPrefs.getInstance().isBusinessUser()) {
            if (AppConfig.enableWallet) {
                adLayout.setVisibility(View.VISIBLE);
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * Each call with code -1 or 2 adds a new listener. setupViews calls it, and so does
     * onRegisterInfoChanged each time register info arrives.
     */
    private void listenAppBarOffset(int registerCode) {
        if (registerCode != -1 && registerCode != 2) {
            return;
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                // Fully expanded: shadowed icons over the cover, and pull-to-refresh is allowed.
                // Collapsed: plain icons. In every non-expanded state refresh is disabled, so
                // pulling while scrolled does not trigger it.
                if (state == State.EXPANDED) {
                    updateTitleBarState(false);
                    swipeRefreshLayout.setEnabled(true);
                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    updateTitleBarState(true);
                    swipeRefreshLayout.setEnabled(false);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * position indexes the parallel tabIcons and tabTitles lists, so it must be 0 or 1.
     */
    private View createTabView(int position) {
        View view = View.inflate(context, R.layout.activity_post_album_tab_item, null);
        ImageView tabIcon = view.findViewById(R.id.iv_tab);
        TextView tabTitle = view.findViewById(R.id.tv_tab);
        tabIcon.setImageResource(tabIcons[position]);
        tabTitle.setText(tabTitles.get(position));
        return view;
    }

    /**
     * All three must hold: a non-empty target id, a match with the logged-in user's id, and the
     * business-user flag read in setupViews.
     */
    private boolean isOwnProfile() {
        return !TextUtils.isEmpty(targetUserId)
                && UserCookies.getUserInfo().getUserId().equals(targetUserId)
                && momentsEnabled;
    }

    /**
     * 根据 AppBarLayout 折叠状态切换标题栏图标样式
     */
    private void updateTitleBarState(boolean hasBackground) {
        // true gives the collapsed look, with plain icons and StatusBarUtil light mode. false
        // gives the look over the cover, with shadowed icons and dark mode. The owner or visitor
        // icon set is chosen again on every call.
        if (hasBackground) {
            titleBar.showLightStyle();
            titleBar.barLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            titleBar.setLeftIcon(R.drawable.post_icon_back);
            if (isOwnProfile()) {
                titleBar.setRightIcon(R.drawable.post_icon_title_message);
                titleBar.setRightIcon2(R.drawable.icon_moment_setting);
                titleBar.setRightIcon3(R.drawable.icon_moment_favorites);
            } else {
                if (showMoreMenu) {
                    titleBar.setRightIcon(R.drawable.post_icon_more_black);
                }
            }
            titleBar.titleView.setVisibility(View.GONE);
            StatusBarUtil.setLightMode(activity);
        } else {
            titleBar.showShadowStyle();
            titleBar.barLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            titleBar.setLeftIcon(R.drawable.post_icon_return_shadow);
            if (isOwnProfile()) {
                titleBar.setRightIcon(R.drawable.post_icon_title_message_shadow);
                titleBar.setRightIcon2(R.drawable.icon_moment_setting_shadow);
                titleBar.setRightIcon3(R.drawable.icon_moment_user_favorites_shadow);
            } else {
                if (showMoreMenu) {
                    titleBar.setRightIcon(R.drawable.icon_post_more_white);
                }
            }
            titleBar.titleView.setVisibility(View.GONE);
            StatusBarUtil.setDarkMode(activity);
        }
    }

    /**
     * Builds the dot once: 10 dp square, aligned to the top-right of titleRightTv with a top
     * margin of 10 dp and a right margin of 5 + 10 = 15 dp. It is added to the parent of the right
     * view. Later calls only toggle its visibility from the stored notification count.
     */
    private void updateNotificationDot() {
        if (notificationDot == null) {
            notificationDot = new View(this);
            notificationDot.setBackgroundResource(R.drawable.post_notification_dot);
            int dotSize = ScreenUtil.dpToPx(10.0F);
            RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
            dotParams.addRule(RelativeLayout.ALIGN_TOP, R.id.titleRightTv);
            dotParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.titleRightTv);
            dotParams.rightMargin = ScreenUtil.dpToPx(5.0F) + dotSize;
            dotParams.topMargin = dotSize;
            notificationDot.setLayoutParams(dotParams);
            ((ViewGroup) titleBar.rightView.getParent()).addView(notificationDot);
        }
        int count = PostPrefs.getInstance().getPublicAccountNotificationCount();
        setNotificationDotVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Requests both loads. Their results reach the index and statistics observers registered in
     * observeViewModel.
     */
    private void refreshStatistics() {
        viewModel.loadProfile(targetUserId, targetUserType);
        viewModel.loadMainAccount(targetUserId, targetUserType);
    }

    /**
     * 更新认证状态
     */
    private void updateReviewState() {
        // Codes 1 and 5 show the review placeholder and code 4 shows the rejected one; other codes
        // leave the layout alone. The title bar's right icon is hidden for every code except 2.
        switch (registerCode) {
            case 1:
            case 5:
                showReviewState();
                break;
            case 4:
                showRejectedState();
                break;
        }
        if (registerCode != 2) {
            titleBar.rightView.setVisibility(View.GONE);
        } else {
            titleBar.rightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only state 3 counts as blocked. Other non-default values such as 2 do not block clicks.
     */
    private boolean isMomentsBlocked() {
        return blockMomentsState == 3;
    }

    /**
     * One handler serves every view registered with this. Except for back, each branch returns
     * early while moments are blocked. Follow, message/more, the follower lists and chat first
     * send users whose KYC value is "0" to login over LiveBus.
     */
    @Override
    public void onClick(View v) {
        hideKeyboard();
        clickedId = v.getId();
        if (clickedId == com.belvelio.sasa.common.R.id.titleLeftTv) {
            if (!handleBackPressed()) {
                finish();
            }
        } else if (clickedId == R.id.ll_follow) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) {
                return;
            }
            // followState 1 means already followed, so the click unfollows. The outcome arrives
            // through the follow-result and unfollow-id observers, which update the button and
            // count.
            if (followState == 1) {
                viewModel.cancelFollow(targetUserId, targetUserType);
            } else {
                viewModel.follow(targetUserId, targetUserName, headUrl, "", targetUserType);
            }
        } else if (clickedId == R.id.titleRightTv) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isOwnProfile()) {
                PostNotificationActivity.start(PostPublicUserMomentsActivity.this);
                // Clears the stored count and hides the dot. It also posts 0 on the two
                // notification keys so that any observers of those keys see a zero count.
                PostPrefs.getInstance().setPublicAccountNotificationCount(0);
                setNotificationDotVisibility(View.GONE);
                LiveBus.get().post("POST_NEW_MOMENT", 0);
                LiveBus.get().post("POST_MOMENT_NOTIFICATION_UPDATE", 0);
            } else {
                if (isMomentsBlocked()) {
                    return;
                }
                showMoreDialog();
            }
        } else if (clickedId == R.id.ll_follower) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) {
                return;
            }
            String name = userNameText.getText().toString().trim();
            // The list title uses the name currently displayed. List type 1 comes from the
            // follower row and 0 from the following row.
            PostFollowListActivity.start(context, name, targetUserId, 1, targetUserType);
        } else if (clickedId == R.id.ll_following) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) {
                return;
            }
            String name = userNameText.getText().toString().trim();
            PostFollowListActivity.start(context, name, targetUserId, 0, targetUserType);
        } else if (clickedId == R.id.titleRightTv2) {
            if (isMomentsBlocked()) {
                return;
            }
            PostSettingActivity.start(context);
        } else if (clickedId == R.id.iv_public_account_chat) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) {
                return;
            }
            // canChat comes from statistics. The chat gets the viewer's own user type and the
            // target's accountType from the index data.
            if (canChat) {
                int momentType = PostPrefs.getInstance().getUserType();
                PostNoticeChatActivity.startChat(context, targetUserId, targetUserName, momentType, accountType);
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_moment_you_are_muted));
            }
        } else if (clickedId == R.id.titleRightTv3) {
            if (isMomentsBlocked()) {
                return;
            }
            PostSaveListActivity.start(context);
        } else if (clickedId == R.id.ll_ad) {
            if (isMomentsBlocked()) {
                return;
            }
            PostAdCampaignActivity.start(context);
        }
    }

    /**
     * The menu is collapsed 1 s after the editor launches, so it is closed when the user returns.
     */
    private void openPostEditor(int type) {
        PostMomentActivity.launch(context, type);
        getHandler().postDelayed(PostPublicUserMomentsActivity.this::collapseFabMenu, 1000);
    }

    private void collapseFabMenu() {
        actionsMenu.collapse();
    }

    /**
     * Created lazily, on whichever thread first asks for it; here that is always a UI callback.
     */
    private Handler getHandler() {
        if (handler == null) {
            handler = new Handler();
        }
        return handler;
    }

    private void showActionsMenu() {
        // All three are needed: owner, moments not blocked, and an approved registration state (-1
        // or 2).
        if (isOwnProfile() && !isMomentsBlocked() && (registerCode == -1 || registerCode == 2)) {
            actionsMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getFollowResult().observe(this, this::onFollowEvent);
        viewModel.getUnfollowId().observe(this, this::resetPublicAccountState);
        viewModel.getPublicAccountUserIndex().observe(this, this::onIndexLoaded);
        viewModel.getPublicAccountStatistics().observe(this, this::onStatisticsLoaded);
        LiveBus.get()
                .with("post_new_notice", Integer.class)
                .observe(this, this::onNewNotice);
        LiveBus.get()
                .with("post_user_list_scroll", Integer.class)
                .observe(this, this::onUserListScroll);
        LiveBus.get()
                .with("post_user_index_update", Integer.class)
                .observe(this, this::onUserIndexUpdate);
        LiveBus.get()
                .with("post_refresh_block", String.class)
                .observe(this, this::onRefreshBlock);
        viewModel.getReportResult().observe(this, this::onLikeStateChanged);
        LiveBus.get()
                .with("post_emoji_keyboard_status", Boolean.class)
                .observe(this, this::onEmojiKeyboardToggled);
        viewModel.getRegisterInfo().observe(this, this::onRegisterInfoChanged);
        viewModel.getToastResult().observe(this, this::onPushStatusChanged);
        viewModel.getErrorMessage().observe(this, this::showErrorDialog);
    }

    private void onFollowEvent(Integer followState) {
        // 2 means followed: the button switches and the count gains one. 3 opens the not-friend
        // dialog. Any other value is ignored.
        if (followState == 2) {
            updateFollowButton(1);
            updateFollowerCount(true);
        } else if (followState == 3) {
            MomentDialogHelper.showNotFriendDialog(context, targetUserId);
        }
    }

    /**
     * The unfollow id is not compared with targetUserId. Any emitted value resets the follow
     * button and count and turns push off.
     */
    private void resetPublicAccountState(String unfollowId) {
        updateFollowButton(0);
        updateFollowerCount(false);
        setPushEnabled(false);
    }

    private void onIndexLoaded(PublicAccountUserIndexBean data) {
        if (data != null) {
            bindIndexData(data);
        }
    }

    /**
     * Without statistics, the follow, chat and push controls are hidden rather than left in a
     * stale state.
     */
    private void onStatisticsLoaded(PublicAccountUserStatisticsBean data) {
        if (data != null) {
            bindStatistics(data);
        } else {
            followLayout.setVisibility(View.GONE);
            chatIcon.setVisibility(View.GONE);
            pushIcon.setVisibility(View.GONE);
        }
    }

    private void onNewNotice(Integer o) {
        if (isOwnProfile()) {
            updateNotificationDot();
        }
    }

    private void onUserListScroll(Integer position) {
        try {
            // Collapse failures are caught and printed, so a scroll event from the list cannot
            // crash the screen.
            collapseAppBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUserIndexUpdate(Integer o) {
        viewModel.loadProfile(targetUserId, targetUserType);
        viewModel.loadMainAccount(targetUserId, targetUserType);
    }

    /**
     * Besides reloading both data sets, it posts 3 on post_refresh_moment so that listeners of
     * that key can refresh their content.
     */
    private void onRefreshBlock(String s) {
        viewModel.loadProfile(targetUserId, targetUserType);
        viewModel.loadMainAccount(targetUserId, targetUserType);
        LiveBus.get().post("post_refresh_moment", 3);
    }

    private void onLikeStateChanged(Integer result) {
        // A non-null result only records the state, with 1 meaning liked. A null result re-applies
        // the stored state and recomputes the count from the loaded total: 5 loaded and liked
        // shows 6.
        if (result == null) {
            onLikeToggled(liked);
            updateLikeCount(liked);
        } else {
            liked = result == 1;
        }
    }

    private void onEmojiKeyboardToggled(Boolean toggle) {
        // Showing always hides the menu. Hiding goes through showActionsMenu's checks. The menu is
        // collapsed either way.
        if (toggle) {
            actionsMenu.setVisibility(View.GONE);
        } else {
            showActionsMenu();
        }
        actionsMenu.collapse();
    }

    private void onRegisterInfoChanged(PublicAccountRegisterInfoBean info) {
        if (info == null) {
            return;
        }
        // The new state replaces the intent's state. The placeholder and the collapse listener are
        // then re-evaluated against it.
        registerCode = info.getState();
        registerUrl = info.getUrl();
        updateReviewState();
        listenAppBarOffset(registerCode);
    }

    private void onPushStatusChanged(Integer enabled) {
        // A non-null value sets push on only for 1. A null value flips the current state, which
        // undoes the optimistic flip made by the push click.
        if (enabled != null) {
            setPushEnabled(enabled == 1);
        } else {
            setPushEnabled(!pushEnabled);
        }
    }

    private void showErrorDialog(String message) {
        // The dialog cannot be cancelled, and OK closes the whole screen, so an error message
        // always ends this page.
        DialogHelper.showDialog(context, 0, "", message, StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        }).setCancelable(false);
    }

    /**
     * 更新关注按钮
     */
    private void updateFollowButton(int type) {
        followState = type;
        if (type == 1) {
            followText.setText(StringUtils2.getString(R.string.post_ctrl_user_un_follow));
            followAddIcon.setVisibility(View.GONE);
            followText.setTextColor(getResources().getColor(R.color.text_color_gray2));
            followLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.post_bg_user_un_follow));
            pushIcon.setVisibility(View.VISIBLE);
        } else {
            followText.setText(StringUtils2.getString(R.string.post_ctrl_user_follow));
            followAddIcon.setVisibility(View.VISIBLE);
            followText.setTextColor(getResources().getColor(R.color.text_color_white));
            followLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.post_bg_user_follow));
            pushIcon.setVisibility(View.GONE);
        }

        // 拉黑状态下，未关注时关注按钮置灰且不可点击
        if (blockedByMe == 1 || blockedByTarget == 1) {
            if (type == 1) {
                followLayout.setFocusable(true);
                followLayout.setEnabled(true);
            } else {
                followLayout.setFocusable(false);
                followLayout.setEnabled(false);
                followText.setTextColor(getResources().getColor(R.color.text_color_white));
                followLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.post_bg_user_follow_gray));
            }
        } else {
            followLayout.setFocusable(true);
            followLayout.setEnabled(true);
        }
    }

    /**
     * Owner and business: chat and push are hidden. Owner but not business: only the follow button
     * is shown. Others: the follow button is shown and chat follows msgOpen. Blocking then hides
     * the pager, and blocked moments add the closed-moments view.
     */
    private void updateOwnerVisibility() {
        if (TextUtils.equals(targetUserId, UserCookies.getUserInfo().getUserId())) {
            if (momentsEnabled) {
                chatIcon.setVisibility(View.GONE);
                pushIcon.setVisibility(View.GONE);
            } else {
                followLayout.setVisibility(View.VISIBLE);
            }
        } else {
            followLayout.setVisibility(View.VISIBLE);
            chatIcon.setVisibility(msgOpen ? View.VISIBLE : View.GONE);
        }

        //如果拉黑了对方或者被对方拉黑，隐藏内容并禁用聊天和推送按钮
        if (blockedByMe == 1 || blockedByTarget == 1) {
            viewPagerRoot.setVisibility(View.GONE);
            chatIcon.setFocusable(false);
            chatIcon.setEnabled(false);
            pushIcon.setFocusable(false);
            pushIcon.setEnabled(false);
        } else {
            // Unblocking alone does not bring back the pager for review or rejected codes; only -1
            // and 2 show it.
            if (registerCode == -1 || registerCode == 2) {
                viewPagerRoot.setVisibility(View.VISIBLE);
            }
            chatIcon.setFocusable(true);
            chatIcon.setEnabled(true);
            pushIcon.setFocusable(true);
            pushIcon.setEnabled(true);
        }

        if (isMomentsBlocked()) {
            showBlockedMomentsView();
        }
    }

    /**
     * 显示关闭了朋友圈的界面
     */
    private void showBlockedMomentsView() {
        albumTabLayout.setVisibility(View.GONE);
        actionsMenu.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);
        setNotificationDotVisibility(View.GONE);
        viewPagerRoot.setVisibility(View.GONE);

        if (blockMomentsState == 2) {
            closeMomentText.setText(StringUtils2.getString(R.string.post_close_my_wechat_moments));
            Drawable drawableTop = getResources().getDrawable(R.drawable.post_icon_close_my_moments);
            // setCompoundDrawables draws using the drawable's current bounds, unlike the
            // WithIntrinsicBounds variant. Setting the bounds first is what makes the icon appear.
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            closeMomentText.setCompoundDrawables(null, drawableTop, null, null);
            closeMomentText.setVisibility(View.VISIBLE);
        } else if (blockMomentsState == 3) {
            closeMomentText.setText(StringUtils2.getString(R.string.post_moments_blocked_system_admin));
            Drawable drawableTop = getResources().getDrawable(R.drawable.post_icon_close_my_moments_block);
            drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight());
            closeMomentText.setCompoundDrawables(null, drawableTop, null, null);
            closeMomentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores type, name and avatar for later follow, chat and dialog calls, then fills the header.
     * The cover is saved to prefs before it is loaded.
     */
    private void bindIndexData(PublicAccountUserIndexBean data) {
        accountType = data.getType();
        targetUserName = data.getName();
        headUrl = data.getHead();

        userNameText.setText(data.getName());
        headImage.setHeadImage(data.getType(), targetUserId, headUrl, data.getActiveType());

        //保存并加载背景图
        PostPrefs.getInstance().setPublicAccountBgImage(data.getCover());
        ImageLoadHelper.loadImageWithPlaceholder(backgroundImage,
                data.getCover(), "",
                R.drawable.post_bg_user_default,
                R.drawable.post_bg_user_default,
                null);

        categoryText.setText(data.getCategory());
        setTextOrEmpty(phoneView, data.getPhone_vw());

        if (StringUtils2.isEmpty(data.getIntro())) {
            statusText.setVisibility(View.INVISIBLE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(data.getIntro());
        }

        //类型为 1 的账号不显示邮箱、地址、营业时间、网站
        if (accountType == 1) {
            emailText.setVisibility(View.GONE);
            addressView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            websiteView.setVisibility(View.GONE);
        } else {
            setTextOrEmpty(emailText, data.getEmail_vw());
            PublicAccountUserIndexBean.Location location = data.getLocation();

            // Joins the non-empty parts with " , ". Address "12 Main St", city "Lyon" and an empty
            // postal code give "12 Main St , Lyon"; city and postal code alone give "Lyon ,
            // 69001". Without a location, address and hours keep their previous text.
            if (location != null) {
                String addressText = "";
                if (StringUtils2.isNotEmpty(location.getAddress())) {
                    addressText = location.getAddress();
                }
                if (StringUtils2.isNotEmpty(location.getCity())) {
                    String separator = getSeparator(addressText);
                    addressText += separator;
                    addressText += location.getCity();
                }
                if (StringUtils2.isNotEmpty(location.getPostal())) {
                    String separator = getSeparator(addressText);
                    addressText += separator;
                    addressText += location.getPostal();
                }

                setTextOrEmpty(addressView, addressText);

                String timeText = "";
                // Hours are shown only when both times exist, each formatted as HH:mm, for example
                // "09:00-18:00". Otherwise the view is cleared.
                if (StringUtils2.isNotEmpty(data.getWorkingStartTime()) && StringUtils2.isNotEmpty(data.getWorkingEndTime())) {
                    timeText = TimeUtil.formatWithPattern(data.getWorkingStartTime(), "HH:mm");
                    timeText += "-";
                    timeText += TimeUtil.formatWithPattern(data.getWorkingEndTime(), "HH:mm");
                }
                setTextOrEmpty(timeView, timeText);
            }

            setTextOrEmpty(websiteView, data.getWebsite());
        }

        String username = data.getUsername();

        // An empty username leaves the view's visibility as the layout set it. A present one is
        // shown with an @ prefix.
        if (!TextUtils.isEmpty(username)) {
            usernameText.setVisibility(View.VISIBLE);
            usernameText.setText("@" + username);
        }

        activeIcon.setActiveIcon(data.getActiveIcon(), data.getActiveType());
    }

    /**
     * Returns the separator only once something precedes it, so a leading " , " never appears.
     */
    private String getSeparator(String addressText) {
        if (StringUtils2.isNotEmpty(addressText)) {
            return " , ";
        } else {
            return "";
        }
    }

    /**
     * extra is trimmed before the check, so it must not be null. Whitespace-only text clears the
     * view.
     */
    private void setTextOrEmpty(TextView form, String extra) {
        if (StringUtils2.isEmpty(extra.trim())) {
            form.setText("");
        } else {
            form.setText(extra);
        }
    }

    /**
     * The block, moments and chat fields are stored before updateOwnerVisibility and
     * updateFollowButton run, because both read them.
     */
    private void bindStatistics(PublicAccountUserStatisticsBean data) {
        statistics = data;
        blockedByMe = data.getBlockByMe();
        blockedByTarget = data.getBlockedByTarget();
        blockMomentsState = data.getBlockMoments();
        canChat = data.isCanChat();
        msgOpen = data.isOpenMsg();
        updateOwnerVisibility();

        updateFollowButton(data.getFollowed());
        followingCountText.setText(StringUtils2.formatNumber(data.getCount().getFollowing()));
        followersCountText.setText(StringUtils2.formatNumber(data.getCount().getFollower()));
        likesCountText.setText(StringUtils2.formatNumber(data.getCount().getLike()));
        liked = data.isLike();
        onLikeToggled(liked);
        pushEnabled = data.isPush();
        setPushEnabled(pushEnabled);
    }

    /**
     * Stores the flag and swaps the icon background, so the field and the icon always change
     * together.
     */
    private void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
        if (pushEnabled) {
            pushIcon.setBackgroundResource(R.drawable.post_icon_public_push_hover);
        } else {
            pushIcon.setBackgroundResource(R.drawable.post_icon_public_push);
        }
    }

    /**
     * Adjusts the loaded count by one, not the last shown value. With 5 loaded, true shows 6 and
     * false shows 4.
     */
    private void updateLikeCount(boolean liked) {
        int likeCount = statistics.getCount().getLike();
        likeCount += liked ? 1 : -1;

        likesCountText.setText(StringUtils2.formatNumber(likeCount));
    }

    /**
     * 更新粉丝数量
     *
     * @param followed 是否关注
     */
    private void updateFollowerCount(boolean followed) {
        // This starts from the loaded count and the loaded follow state. With 10 loaded while not
        // following, true shows 11 and false shows 10.
        int followerCount = statistics.getCount().getFollower();
        // The loaded follow state is subtracted so the result does not double count. With 10
        // loaded while following, true shows 10 and false shows 9.
        followerCount += (followed ? 1 : 0) - (statistics.getFollowed() == 1 ? 1 : 0);
        followersCountText.setText(StringUtils2.formatNumber(followerCount));
    }

    // 显示未通过审核的账号内容
    private void showRejectedState() {
        // Rejected also hides the header and forces the collapsed title style. The empty view
        // shows registerUrl, and its button copies that URL.
        albumTabLayout.setVisibility(View.GONE);
        actionsMenu.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);
        setNotificationDotVisibility(View.GONE);
        headRootView.setVisibility(View.GONE);
        viewPagerRoot.setVisibility(View.GONE);

        updateTitleBarState(true);

        emptyView.setVisibility(View.VISIBLE);
        emptyView.setEmptyContent(StringUtils2.getString(R.string.post_tip_public_account_rejected),
                StringUtils2.getString(R.string.post_tip_public_account_reapply),
                registerUrl, StringUtils2.getString(R.string.post_txt_public_account_go),
                R.drawable.post_icon_public_account_state_error,
                this::copyRegisterUrl);
    }

    /**
     * Copies the stored URL and confirms with a toast.
     */
    private void copyRegisterUrl(View v) {
        StringUtils2.copyToClipboard(registerUrl);
        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_copy_success));
    }

    private void setNotificationDotVisibility(int visibility) {
        if (notificationDot != null) {
            notificationDot.setVisibility(visibility);
        }
    }

    // 显示审核中的账号内容
    private void showReviewState() {
        albumTabLayout.setVisibility(View.GONE);
        actionsMenu.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);
        setNotificationDotVisibility(View.GONE);
        headRootView.setVisibility(View.GONE);
        viewPagerRoot.setVisibility(View.GONE);

        updateTitleBarState(true);

        emptyView.setVisibility(View.VISIBLE);
        String str1 = StringUtils2.getString(R.string.post_tip_public_account_submitted_tips);
        String str2;
        // Code 5 gets the edit tip as its second line. Code 1 repeats the first tip string.
        if (registerCode == 5) {
            str2 = StringUtils2.getString(R.string.post_tip_public_account_submitted_edit_tips);
        } else {
            str2 = str1;
        }
        emptyView.setEmptyContent(StringUtils2.getString(R.string.post_tip_public_account_submitted),
                str2, "",
                "", R.drawable.post_icon_public_account_state_review, null);
    }

    /**
     * Reused for every report and overwritten each time: target id, target type, own id, own user
     * type, all as strings.
     */
    private final String[] shareArgs = new String[4];

    /**
     * Item extra 0 is block/unblock and 1 is report. Only blockedByMe values 0 or 1 add the block
     * item, so any other value leaves report only.
     */
    public void showMoreDialog() {
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        if (blockedByMe == 0) {
            items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_block_user), 0, R.drawable.post_icon_block));
        } else if (blockedByMe == 1) {
            items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_unblock_user), 0, R.drawable.post_icon_unblock));
        }
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_report), 1, R.drawable.post_icon_dialog_report));

        DialogBottom dialogBottom = new DialogBottom(activity, items);
        dialogBottom.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom source, DialogBottom.BottomItem item, int position) {
                // The name gets a leading space so it joins the surrounding dialog text. It relies
                // on targetUserName having been set by the index data.
                String name = " " + targetUserName;

                if (((int) item.extra) == 0) {
                    if (blockedByMe == 0) {
                        DialogHelper.showDialog(context,
                                0, StringUtils2.getString(R.string.post_ctrl_moment_block)
                                        + name + "?",
                                name + " " + StringUtils2.getString(R.string.post_tip_moment_block_tips) + name,
                                StringUtils2.getString(R.string.post_ctrl_moment_block),
                                StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        // 1 requests a block and 0 (below) an unblock, for the
                                        // same target and user type.
                                        viewModel.setBlockState(targetUserId, 1, targetUserType);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else if (blockedByMe == 1) {
                        DialogHelper.showDialog(context,
                                0, StringUtils2.getString(R.string.post_ctrl_moment_unblock),
                                StringUtils2.getString(R.string.post_tip_moment_unblock_tips)
                                        + name + "?",
                                StringUtils2.getString(R.string.post_ctrl_moment_unblock),
                                StringUtils2.getString(R.string.post_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        viewModel.setBlockState(targetUserId, 0, targetUserType);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    }
                } else if (((int) item.extra) == 1) {
                    shareArgs[0] = targetUserId;
                    shareArgs[1] = targetUserType + "";
                    shareArgs[2] = UserCookies.getUserInfo().getUserId();
                    shareArgs[3] = PostPrefs.getInstance().getUserType() + "";
                    MomentUtils.reportWithReasons(context, shareArgs);
                }
            }
        });

        dialogBottom.show();
    }

    /**
     * Collapses instantly, with no animation, by setting the behavior's offset to minus the total
     * scroll range. For example, a range of 400 gives an offset of -400. Nothing happens if the
     * behavior differs or there is nothing to scroll.
     */
    public void collapseAppBar() {
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = lp.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            if (totalScrollRange > 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(-totalScrollRange);
            }
        }
    }

    private void onLikeToggled(boolean liked) {

    }
}
