/*
 * Shows a user's moments profile: header, follow and chat controls, and a two-tab pager holding a
 * moments list and an album. setupViews reads the target user from the launching intent and builds
 * the title bar, tabs and fragments, then refreshData asks the view model for the public-account
 * state and the user index. The observers in observeViewModel take those results and bus events
 * and redraw the header. Block, follow and moments-visibility state is kept in fields, and each
 * click handler reads it before acting. Whether the page shows the signed-in user's own profile is
 * decided by comparing userId with the stored login user and the business-user flag.
 */
package com.belvelio.sasa.post.business.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.IMomentCheckEmailService;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.MomentDialogHelper;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostAlbumPagerAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.post.business.bean.PublicAccountRegisterInfoBean;
import com.belvelio.sasa.post.business.bean.UserIndexBean;
import com.belvelio.sasa.post.business.follow.PostFollowListActivity;
import com.belvelio.sasa.post.business.moment.PostIndexViewModel;
import com.belvelio.sasa.post.business.moment.PostListFragment;
import com.belvelio.sasa.post.business.notification.PostNotificationActivity;
import com.belvelio.sasa.post.business.post.PostSaveListActivity;
import com.belvelio.sasa.post.business.setting.PostSettingActivity;
import com.belvelio.sasa.post.business.view.ActiveIconImageView;
import com.belvelio.sasa.post.business.view.HeadImageView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;

public class PostUserMomentsActivity extends BasePostActivity<PostIndexViewModel> {
    /**
     * Target user id from the launching intent; it is passed to both fragments and to every
     * view-model request.
     */
    private String userId;
    /**
     * Nickname and avatar of the target, filled by showUserIndex; they stay null until the first
     * user index arrives, yet the follow and chat clicks still read them.
     */
    private String nickname;
    private String avatarUrl;
    /**
     * Parallel to fragments and tabIcons by index: position 0 is the moments list and position 1
     * the album, and createTabView reads all three with the same position.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private Fragment momentsFragment;
    private Fragment albumFragment;
    private PostAlbumPagerAdapter pagerAdapter;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView followButton;
    private ImageView followAddIcon;
    private LinearLayout adLayout;
    private ImageView chatIcon;
    private LinearLayout followLayout;
    private LinearLayout followingLayout;
    private LinearLayout followerLayout;

    private TextView userNameView;
    private TextView usernameView;
    private HeadImageView headImage;
    private TextView statusView;
    private TextView followingCountView;
    private TextView followersCountView;
    private AppBarLayout appBarLayout;
    private ActiveIconImageView activeIconView;
    private TextView closeMomentView;
    private View notificationDot;

    /**
     * Passed on unchanged to the album fragment, loadUserIndex and setBlockState; it defaults to 0
     * when the intent has no extra.
     */
    private int targetUserType;
    /**
     * 1 means the signed-in user follows the target; any other value is treated as not following,
     * by both the follow button and the click handler.
     */
    private int followStatus;

    /**
     * Block flags from the user index, where 1 means blocked; while either is 1, chat is disabled
     * and the follow button is disabled unless already following.
     */
    private int blockedByTarget;
    private int blockedByMe = 0;
    /**
     * Moments visibility from the user index: 1 shows the tabs, 2 shows the closed-moments notice,
     * 3 shows the admin-block notice and makes isMomentsBlocked true. The default of 1 lets clicks
     * through before the index loads.
     */
    private int blockMoments = 1;


    /**
     * Holds the last value received on the post_close_my_moments_flags bus key; it stays null
     * until one arrives, and onPause posts it back on the same key.
     */
    private Integer closeMomentsFlag;//close My Moments for this account

    /**
     * Shared between the chat click and the sizeLiveData observer: the click stores the friend,
     * and the observer later opens the chat with whatever friend is stored.
     */
    private Friend friend;
    /**
     * Icon order must match the tab order built in setupViews; its length also sets the tab loop
     * count and the pager's offscreen limit.
     */
    private int[] tabIcons = {
            R.drawable.post_icon_tab_item_moment,
            R.drawable.post_icon_tab_item_album
    };

    /**
     * Entry point; the extra keys written here must match the ones setupViews reads back.
     */
    public static void start(Context context, String userId, int targetUserType) {
        Intent intent = new Intent(context, PostUserMomentsActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("targetUserType", targetUserType);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_user_moments;
    }

    @Override
    public void setupViews() {
        // A missing userId extra leaves this null, which the own-profile checks treat as another
        // user's page.
        userId = getIntent().getStringExtra("userId");
        targetUserType = getIntent().getIntExtra("targetUserType", 0);

        tabLayout = findViewById(R.id.tl_album);
        viewPager = findViewById(R.id.vp_album);
        followButton = findViewById(R.id.tv_follow);
        chatIcon = findViewById(R.id.ll_chat);
        followLayout = findViewById(R.id.ll_follow);
        adLayout = findViewById(R.id.ll_ad);
        followAddIcon = findViewById(R.id.iv_follow_add);
        userNameView = findViewById(R.id.tv_user_name);
        usernameView = findViewById(R.id.tv_username);
        headImage = findViewById(R.id.header_img);
        statusView = findViewById(R.id.tv_user_status);
        followingCountView = findViewById(R.id.tv_following_value);
        followersCountView = findViewById(R.id.tv_followers_value);
        appBarLayout = findViewById(R.id.app_bar_layout);
        activeIconView = findViewById(R.id.iv_active_icon);

        closeMomentView = findViewById(R.id.post_close_my_moment);

        findViewById(R.id.ll_chat).setOnClickListener(this);
        findViewById(R.id.ll_follow).setOnClickListener(this);
        followingLayout = findViewById(R.id.ll_following);
        followingLayout.setOnClickListener(this);
        followerLayout = findViewById(R.id.ll_follower);
        followerLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        // The left (back) view is hidden by default and only gets an icon in the own-profile
        // branch below.
        titleBar.leftView.setVisibility(View.GONE);
        if (AppConfig.enableReadReceipt) {
            titleBar.setTitle("").setVisibility(View.GONE);
        } else {
            titleBar.setTitle(StringUtils2.getString(R.string.post_txt_title));
        }

        // Own profile means a non-empty userId that equals the signed-in user's id, for a user who
        // is not a business account. Any other case gets only the more-menu icon and no
        // public-account entry.
        if (TextUtils.isEmpty(userId) || !UserCookies.getUserInfo().getUserId().equals(userId) || PostPrefs.getInstance().isBusinessUser()) {
            titleBar.rightView4.setVisibility(View.GONE);
            titleBar.setRightIcon(R.drawable.post_icon_more_black);
            titleBar.rightView.setOnClickListener(this);
        } else {
            // Own profile: the title-bar icons open notifications, settings and favorites, and the
            // red dot for unread notices is set up.
            if (AppConfig.enableReadReceipt) {
                titleBar.setTitle(StringUtils2.getString(R.string.post_txt_title), R.drawable.post_icon_back);
            } else {
                titleBar.setLeftIcon(R.drawable.post_icon_back);
            }
            titleBar.setRightIcon(R.drawable.post_icon_title_message);
            titleBar.rightView.setOnClickListener(this);
            titleBar.setRightIcon2(R.drawable.icon_moment_setting);
            titleBar.rightView2.setOnClickListener(this);
            titleBar.setRightIcon3(R.drawable.icon_moment_favorites).setOnClickListener(this);
            updateNotificationDot();
        }

        // The moments list gets its user under the key userId, while the album reads targetUserId
        // and targetUserType, so the two bundles use different keys for the same id.
        momentsFragment = new PostListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        momentsFragment.setArguments(bundle);
        albumFragment = new PostAlbumFragment();

        fragments.add(momentsFragment);

        Bundle bundle2 = new Bundle();
        bundle2.putInt("targetUserType", targetUserType);
        bundle2.putString("targetUserId", userId);
        albumFragment.setArguments(bundle2);

        fragments.add(albumFragment);

        tabTitles.add(StringUtils2.getString(R.string.post_ctrl_public_account_list));
        tabTitles.add(getString(R.string.post_ctrl_public_account_album));
        pagerAdapter = new PostAlbumPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);

        // With only two pages this keeps both fragments alive, so switching tabs does not rebuild
        // them.
        viewPager.setOffscreenPageLimit(tabIcons.length);

        // The tabs are created here from the adapter's titles, so the custom views below must be
        // set after this call; before it, getTabAt would find no tabs.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabIcons.length; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(createTabView(i));
            }
        }

        // Loads the header data only after the pager exists, because the user-index observer
        // toggles the tab and pager views.
        refreshData();
    }

    private void updateNotificationDot() {
        //是公众号用户则点不出来
        if (PostPrefs.getInstance().isBusinessUser()) {
            if (notificationDot != null) {
                notificationDot.setVisibility(View.GONE);
            }
            return;
        }
        // The dot is created once and reused; later calls only change its visibility.
        if (notificationDot == null) {
            notificationDot = new View(this);
            notificationDot.setBackgroundResource(R.drawable.post_notification_dot);
            // With dotSize = 10dp, the dot sits 10dp below the top of the right icon and 15dp (5dp
            // + 10dp) in from its right edge. The align rules only take effect when the icon's
            // parent is a RelativeLayout.
            int dotSize = ScreenUtil.dpToPx(10.0F);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dotSize, dotSize);
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.titleRightTv);
            params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.titleRightTv);
            params.rightMargin = ScreenUtil.dpToPx(5.0F) + dotSize;
            params.topMargin = dotSize;

            notificationDot.setLayoutParams(params);
            ((ViewGroup) titleBar.rightView.getParent()).addView(notificationDot);
        }
        // Shown only for a positive unread moment count; a count of 0 hides it again.
        notificationDot.setVisibility(ModuleUnReadCountManager.getInstance().getMomentUnReadCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void refreshData() {
        //刷新公众号入口
        viewModel.register(0);
        viewModel.loadUserIndex(userId, targetUserType);
    }

    /**
     * Inflates one tab's custom view, taking the icon and title at the same index; tabPos must be
     * below the sizes of both tabIcons and tabTitles.
     */
    private View createTabView(int tabPos) {
        View view = View.inflate(context, R.layout.activity_post_album_tab_item, null);
        ImageView imageView = view.findViewById(R.id.iv_tab);
        TextView textView = view.findViewById(R.id.tv_tab);
        imageView.setImageResource(tabIcons[tabPos]);
        textView.setText(tabTitles.get(tabPos));
        return view;
    }

    /**
     * True only after a loaded user index reports blockMoments 3; most click handlers return early
     * on it.
     */
    private boolean isMomentsBlocked() {
        //封禁
        return blockMoments == 3;
    }

    @Override
    public void onClick(View view) {
        // viewId is stored in a field from outside this class before the branches compare it.
        dismissInput();
        viewId = view.getId();
        if (viewId == R.id.titleLeftTv) {
            if (!interceptBack()) {
                finish();
            }
        } else if (viewId == R.id.ll_chat) {
            //visitor 判断
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) return;

            // A non-friend gets a friend-verification message with a temporary Friend built from
            // the loaded nickname and avatar, and the chat then opens from the sizeLiveData
            // observer. An existing friend opens the chat directly.
            friend = FriendDao.getInstance().findFriend(userId);
            if (friend == null || !friend.isFriend()) {
                friend = new Friend();
                friend.setUserId(userId);
                friend.setNickname(nickname);
                friend.setImage(avatarUrl);
                String message = StringUtils2.getFormattedString(R.string.contacts_txt_friend_verification_hint, UserCookies.getUserInfo().getNickname());
                viewModel.sendMessage(friend, message);
            } else {
                // Looks the friend up again before navigating, so the chat gets the record as
                // stored in the database.
                friend = FriendDao.getInstance().findFriend(userId);
                RouteNavigator.toChatDetailFromMoment(friend);
            }
        } else if (viewId == R.id.ll_follow) {
            //visitor 判断
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) return;

            // The button only sends the request; the label changes later through the followResult
            // and unfollowId observers.
            if (followStatus == 1) {
                viewModel.cancelFollow(userId, 0);
            } else {
                viewModel.follow(userId, nickname, avatarUrl, "", 0);
            }
        } else if (viewId == R.id.titleRightTv) {
            //visitor 判断
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }

            // Same own-profile test as setupViews, so this icon acts as the notifications button
            // on one's own page and as the more menu on anyone else's.
            if (!TextUtils.isEmpty(userId) && UserCookies.getUserInfo().getUserId().equals(userId) && !PostPrefs.getInstance().isBusinessUser()) {
                PostNotificationActivity.start(this);
                // Clears the unread count and the dot right away, then posts 0 on both bus keys so
                // other screens showing the count reset too.
                ModuleUnReadCountManager.getInstance().setMomentUnReadCount(0);
                if (notificationDot != null) {
                    notificationDot.setVisibility(View.GONE);
                }
                //消除未读和点
                LiveBus.getInstance().post("POST_NEW_MOMENT", 0);
                LiveBus.getInstance().post("POST_MOMENT_NOTIFICATION_UPDATE", 0);
            } else {
                if (isMomentsBlocked()) return;
                showMoreMenu();
            }
        } else if (viewId == R.id.ll_follower) {
            //visitor 判断
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) return;

            // The local nickname shadows the field and takes the text shown on screen. The fourth
            // argument is 1 here for followers and 0 in the following branch.
            String nickname = userNameView.getText().toString().trim();
            PostFollowListActivity.start(context, nickname, userId, 1, 0);
        } else if (viewId == R.id.ll_following) {
            //visitor 判断
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) return;

            String nickname = userNameView.getText().toString().trim();
            PostFollowListActivity.start(context, nickname, userId, 0, 0);
        } else if (viewId == R.id.titleRightTv2) {
            if (isMomentsBlocked()) return;
            PostSettingActivity.start(context);
        } else if (viewId == R.id.titleRightTv3) {
            if (isMomentsBlocked()) return;

            PostSaveListActivity.start(context);
        } else if (viewId == R.id.titleRightTv4) {
            //register
            viewModel.register(1);
        } else if (viewId == R.id.ll_ad) {
            //visitor 判断
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            if (isMomentsBlocked()) return;

            // Gets the email-check service through the router by path and starts verification; the
            // result is handled by that service, not here.
            IMomentCheckEmailService emailService = (IMomentCheckEmailService) RouteNavigator.getRouter().build("/post/moment/ad/check").navigation();
            emailService.verifyEmail(activity, 2, "");
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Result 2 marks the follow as done and 3 shows the not-a-friend dialog; any other result
        // leaves the button as it was.
        viewModel.getFollowResult().observe(this, status -> {
            if (status == 2) {
                updateFollowState(1);
            } else if (status == 3) {
                MomentDialogHelper.showNotFriendDialog(context, userId);
            }
        });

        // Any emission switches the button back to "follow". The lambda's userId shadows the field
        // and is not read.
        viewModel.getUnfollowId().observe(this, userId -> {
            updateFollowState(0);
        });

        viewModel.getUserIndex().observe(this, userIndexBean -> {
            if (userIndexBean != null) {
                // Paired with GSYVideoManager.releaseAllVideos() in onDestroy.
                GSYVideoManager.onPause();
                showUserIndex(userIndexBean);
            }
        });

        // 监听通知小红点
        LiveBus.getInstance().with("post_new_notice", Integer.class).observe(this, integer -> {
            // Only the signed-in user's own page reacts. Business users pass this check, but
            // updateNotificationDot hides the dot for them.
            if (TextUtils.isEmpty(userId) || !UserCookies.getUserInfo().getUserId().equals(userId)) return;
            updateNotificationDot();
        });

        // Scrolling in the list fragment collapses the header. The try keeps a layout-params cast
        // failure in collapseAppBar from escaping the observer.
        LiveBus.getInstance().with("post_user_list_scroll", Integer.class).observe(this, integer -> {
            try {
                collapseAppBar();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        LiveBus.getInstance().with("post_close_my_moments_flags", Integer.class).observe(this, integer -> {
            // A null flag is dropped, which also covers onPause posting the field before any value
            // has arrived.
            if (integer == null) return;
            // Keeps the flag so onPause can post it again, then reloads the register state and the
            // user index.
            closeMomentsFlag = integer;
            refreshData();
        });

        LiveBus.getInstance().with("post_user_index_update", Integer.class).observe(this, integer -> {
            //update userIndex
            viewModel.loadUserIndex(userId, targetUserType);
        });

        LiveBus.getInstance().with("post_refresh_block", String.class).observe(this, s -> {
            //update userIndex
            viewModel.loadUserIndex(userId, targetUserType);
            // After a block change the index is reloaded so the header and buttons show it, and 3
            // is posted so moment lists refresh.
            LiveBus.getInstance().post("post_refresh_moment", 3);
        });

        viewModel.getRegisterInfo().observe(this, registerInfo -> {
            if (registerInfo == null) {
                return;
            }
            // State 2 is the one state that keeps the public-account entry hidden; every other
            // state calls updatePublicAccountEntry before the branches below.
            if (registerInfo.getState() != 2) {
                updatePublicAccountEntry();
            }

            // reqType 1 comes from a tap on the entry: state 0 offers to copy the registration
            // URL, 2 hides the entry, and any other state opens the signed-in user's
            // public-account moments.
            if (registerInfo.getReqType() == 1) {
                //点击注册公众号入口来的，根据公众号状态做不同的交互
                if (registerInfo.getState() == 0) {
                    //未注册 提示复制公众号注册信息
                    DialogHelper.showDialog(
                            context,
                            R.drawable.post_icon_dialog_public_account,
                            "",
                            StringUtils2.getString(R.string.post_txt_moment_public_account_tips) + registerInfo.getUrl(),
                            StringUtils2.getString(R.string.post_txt_public_account_go),
                            StringUtils2.getString(R.string.post_txt_public_account_not_now),
                            new DialogHelper.OkCancelCallback() {
                                @Override
                                public void onOk() {
                                    // The URL shown in the dialog message is the same one copied
                                    // to the clipboard.
                                    StringUtils2.copyText(registerInfo.getUrl());
                                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_copy_success));
                                }

                                @Override
                                public void onCancel() {

                                }
                            }
                    );
                } else if (registerInfo.getState() == 2) {
                    titleBar.rightView4.setVisibility(View.GONE);
                } else {
                    //进入公众号朋友圈
                    PostPublicUserMomentsActivity.startWithRegisterInfo(context, UserCookies.getUserInfo().getUserId(), registerInfo);
                }
            } else {
                // For the silent refresh, the entry icon is only set when read receipts are
                // enabled and this is the user's own page. updatePublicAccountEntry handles the
                // other config mode, so the entry appears in both.
                if (registerInfo.getState() == 2) {
                    titleBar.rightView4.setVisibility(View.GONE);
                } else {
                    if (AppConfig.enableReadReceipt && userId.equals(UserCookies.getUserInfo().getUserId())) {
                        titleBar.setRightIcon4(R.drawable.post_icon_title_public_account).setOnClickListener(this);
                    }
                }
            }
        });

        viewModel.getErrorMessage().observe(this, message -> {
            // Errors end the page: the dialog cannot be dismissed and its only button finishes the
            // activity.
            DialogHelper.showDialog(
                    context, 0, "", message, StringUtils2.getString(R.string.common_ctrl_ok), "", new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }
            ).setCancelable(false);
        });

        // Its value is ignored; any emission, expected after sendMessage in the chat click, opens
        // the chat with the stored friend.
        viewModel.getSizeLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                RouteNavigator.toChatDetailFromMoment(friend);
            }
        });
    }

    /**
     * Redraws the follow button for the given status and stores it. The block check runs last so
     * its gray, disabled style replaces the colors set above.
     */
    private void updateFollowState(int followStatus) {
        this.followStatus = followStatus;
        if (followStatus == 1) {
            followButton.setText(StringUtils2.getString(R.string.post_ctrl_user_un_follow));
            followAddIcon.setVisibility(View.GONE);
            followButton.setTextColor(getResources().getColor(R.color.text_color_gray2));
            followLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.post_bg_user_un_follow));
        } else {
            followButton.setText(StringUtils2.getString(R.string.post_ctrl_user_follow));
            followAddIcon.setVisibility(View.VISIBLE);
            followButton.setTextColor(getResources().getColor(R.color.text_color_white));
            followLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.post_bg_user_follow));
        }
        // The own page swaps the follow button for the ad entry, which shows only when the wallet
        // feature is enabled.
        if (TextUtils.equals(userId, UserCookies.getUserInfo().getUserId()) && !PostPrefs.getInstance().isBusinessUser()) {
            followLayout.setVisibility(View.GONE);
            if (AppConfig.enableWallet) {
                adLayout.setVisibility(View.VISIBLE);
            }
        } else {
            followLayout.setVisibility(View.VISIBLE);
            adLayout.setVisibility(View.GONE);
        }
        if (blockedByMe == 1 || blockedByTarget == 1) {
            //访问我或者我访问它的状态下，是不可以点击关注的 blockedByMe  blockedByTarget
            if (followStatus == 1) {
                followLayout.setFocusable(true);
                followLayout.setEnabled(true);
            } else {
                followLayout.setFocusable(false);
                followLayout.setEnabled(false);
                followButton.setTextColor(getResources().getColor(R.color.text_color_white));
                followLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.post_bg_user_follow_gray));
            }
        } else {
            followLayout.setFocusable(true);
            followLayout.setEnabled(true);
        }
    }

    /**
     * Copies the index into the fields before calling updateFollowState, because that method reads
     * blockedByMe and blockedByTarget.
     */
    private void showUserIndex(UserIndexBean userIndex) {
        nickname = userIndex.getNickname();
        avatarUrl = userIndex.getImage();
        blockedByMe = userIndex.getBlockedByMe();
        blockedByTarget = userIndex.getBlockedByTarget();
        blockMoments = userIndex.getBlockMoments();
        updateFollowState(userIndex.getFollowingByMe());
        userNameView.setText(userIndex.getNickname());

        headImage.setHeadImage(userIndex.getUserType(), userId, avatarUrl, userIndex.getActiveType());
        statusView.setText(userIndex.getAutograph());
        followingCountView.setText(StringUtils2.formatCount(userIndex.getFollowingCount()));
        followersCountView.setText(StringUtils2.formatCount(userIndex.getFollwersCount()));
        activeIconView.setActiveIcon(userIndex.getActiveIcon(), userIndex.getActiveType());

        //hide or show moments tab
        if (blockMoments == 1) {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            closeMomentView.setVisibility(View.GONE);
        } else if (blockMoments == 2) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            closeMomentView.setText(StringUtils2.getString(R.string.post_close_my_wechat_moments));
            Drawable dw = getResources().getDrawable(R.drawable.post_icon_close_my_moments);
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first; without this the icon would have empty bounds.
            dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
            closeMomentView.setCompoundDrawables(null, dw, null, null); //设置到哪个位置，可以是上左右下...
            closeMomentView.setVisibility(View.VISIBLE);
        } else if (blockMoments == 3) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            closeMomentView.setText(StringUtils2.getString(R.string.post_moments_blocked_system_admin));
            Drawable dw = getResources().getDrawable(R.drawable.post_icon_close_my_moments_block);
            dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
            closeMomentView.setCompoundDrawables(null, dw, null, null); //设置到哪个位置，可以是上左右下...
            closeMomentView.setVisibility(View.VISIBLE);
        }

        //hide setView  if it's not your own moment
        if (!TextUtils.isEmpty(userId) && !UserCookies.getUserInfo().getUserId().equals(userId) && !PostPrefs.getInstance().isBusinessUser()) {
            titleBar.rightView4.setVisibility(View.GONE);
        }

        //if have blocked other or been blocked by other
        if (blockedByMe == 1 || blockedByTarget == 1 || blockMoments == 3) {
            viewPager.setVisibility(View.GONE);
            chatIcon.setFocusable(false);
            chatIcon.setEnabled(false);
        } else {
            viewPager.setVisibility(blockMoments == 2 ? View.GONE : View.VISIBLE);
            chatIcon.setFocusable(true);
            chatIcon.setEnabled(true);
        }
        // Chat appears only when the target allows direct messages (1) and is not the signed-in
        // user.
        if (userIndex.getAllowDirectMessages() == 1 && !TextUtils.equals(userId, UserCookies.getUserInfo().getUserId())) {
            chatIcon.setVisibility(View.VISIBLE);
        } else {
            chatIcon.setVisibility(View.GONE);
        }
        // 是否使用了搜索id
        String username = userIndex.getUsername();
        // A username "abc" is shown as "@abc"; an empty one leaves the view as it was.
        if (!TextUtils.isEmpty(username)) {
            usernameView.setVisibility(View.VISIBLE);
            usernameView.setText("@" + username);
        }
    }

    public void showMoreMenu() {
        ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
        // Item extra 0 toggles the block and 1 reports. A blockedByMe value other than 0 or 1
        // leaves only the report item.
        if (blockedByMe == 0) {
            items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_block_user), 0, R.drawable.post_icon_block));
        } else if (blockedByMe == 1) {
            items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_unblock_user), 0, R.drawable.post_icon_unblock));
        }
        items.add(DialogBottom.createItem(StringUtils2.getString(R.string.post_ctrl_moment_report), 1, R.drawable.post_icon_dialog_report));

        DialogBottom dialog = new DialogBottom(activity, items);
        dialog.setListener(new DialogBottom.BottomItemListener() {
            @Override
            public void onItemSelected(DialogBottom dialog1, DialogBottom.BottomItem item, int position) {
                // With nickname "Ann", append is " Ann", so the block title reads as the block
                // label followed by " Ann?".
                String append = " " + nickname;
                if ((int) item.extra == 0) {
                    if (blockedByMe == 0) {
                        DialogHelper.showDialog(
                                context,
                                0,
                                StringUtils2.getString(R.string.post_ctrl_moment_block) + append + "?",
                                append + " " + StringUtils2.getString(R.string.post_tip_moment_block_tips) + append,
                                StringUtils2.getString(R.string.post_ctrl_moment_block),
                                StringUtils2.getString(R.string.post_ctrl_cancel),
                                new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        // 1 asks the view model to block and 0, below, to unblock;
                                        // the page itself waits for later data to show the change.
                                        viewModel.setBlockState(userId, 1, targetUserType);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                }
                        );
                    } else if (blockedByMe == 1) {
                        DialogHelper.showDialog(
                                context,
                                0,
                                StringUtils2.getString(R.string.post_ctrl_moment_unblock),
                                StringUtils2.getString(R.string.post_tip_moment_unblock_tips) + append + "?",
                                StringUtils2.getString(R.string.post_ctrl_moment_unblock),
                                StringUtils2.getString(R.string.post_ctrl_cancel),
                                new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        viewModel.setBlockState(userId, 0, targetUserType);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }
                                }
                        );
                    }
                } else if ((int) item.extra == 1) {
                    MomentUtils.reportContent(context, userId);
                }
            }
        });
        dialog.show();
    }

    /**
     * 收起AppBar
     */
    public void collapseAppBar() {
        // The cast assumes the app bar sits in a CoordinatorLayout; otherwise it throws, which the
        // scroll observer catches.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int totalScrollRange = appBarLayout.getTotalScrollRange();
            // Moving the offset to minus the full scroll range collapses the bar at once, without
            // animation; a range of 0 means there is nothing to collapse.
            if (totalScrollRange > 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(-totalScrollRange);
            }
        }
    }

    private void updatePublicAccountEntry() {
        // Business users get a 0 on the account-switch key whenever the register state is not 2.
        if (PostPrefs.getInstance().isBusinessUser()) {
            LiveBus.getInstance().post("post_public_account_switch", 0);
        }
        // Covers the mode without read receipts; the read-receipt mode sets icon 4 in the register
        // observer instead.
        if (!AppConfig.enableReadReceipt && TextUtils.equals(userId, UserCookies.getUserInfo().getUserId())) {
            titleBar.rightView4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posts the stored flag, which may still be null, on the same key this activity observes,
        // and that observer ignores null.
        LiveBus.getInstance().post("post_close_my_moments_flags", closeMomentsFlag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the video players paused in the user-index observer.
        GSYVideoManager.releaseAllVideos();
    }
}
