/*
 * Shows another user's profile screen: a header with name, signature, follower count, avatar and
 * blurred background, above two tabs for works and albums. start puts the user id in the intent.
 * initViews reads that id, builds both tab fragments with it and asks the view model to load the
 * profile. The profile and follow-state LiveData then drive showProfile and updateFollowButton.
 * The title bar's right icon opens a report menu, and a click on the tv_follow view toggles
 * following through the view model; both actions first send users whose kyc value is "0" to login.
 */
package com.belvelio.sasa.watch.business.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flyco.tablayout.SlidingTabLayout;
import com.belvelio.sasa.common.activity.FeedBackActivity;
import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.dialog.DialogBottom;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.lazyviewpager.LazyViewPager;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.ProfileBean;

import java.util.ArrayList;
import java.util.List;

public class WatchPersonalCenterActivity extends BaseWatchActivity<WatchPersonalCenterViewModel> {

    private LazyViewPager viewPager;
    private SlidingTabLayout tabLayout;

    private TextView userNameText;
    private TextView signText;
    private TextView followerCountText;
    private CircleImageView userIcon;
    private TextView followButton;
    private ImageView backgroundImage;

    /**
     * Holds the tab pages in tab order, and the pager adapter serves pages straight from this
     * list, so index 0 is the works tab and index 1 the albums tab.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    /**
     * Resolved when the activity object is constructed; its order must match createTabFragment,
     * where position 0 builds WorksFragment and any other position builds AlbumsFragment.
     */
    private String[] tabTitles = {
            StringUtils2.getString(com.belvelio.sasa.watch.R.string.watch_txt_works),
            StringUtils2.getString(com.belvelio.sasa.watch.R.string.watch_txt_albums)};
    private String userId;

    @Override
    public View getStatusBarView() {
        return titleBar2;
    }

    @Override
    public int getLayoutId() {
        return com.belvelio.sasa.watch.R.layout.activity_watch_personal_center;
    }

    @Override
    public void initViews() {
        // Must be read before the tab loop below, because createTabFragment copies userId into
        // each fragment's arguments.
        userId = getIntent().getStringExtra("userId");

        titleBar2.setRightIcon(R.drawable.watch_icon_more);
        // The activity handles this click itself; onClick tells the right icon apart by comparing
        // view identity.
        titleBar2.rightView.setOnClickListener(this);
        titleBar2.setLeftIcon(R.drawable.watch_icon_white_back_arrow);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);

        userNameText = findViewById(R.id.tv_user_name);
        signText = findViewById(R.id.tv_sign);
        followerCountText = findViewById(R.id.tv_follower_count);
        userIcon = findViewById(R.id.img_user_icon);
        followButton = findViewById(R.id.tv_follow);
        backgroundImage = findViewById(R.id.img_person_bg);

        for (int i = 0; i < tabTitles.length; i++) {
            BaseFragment fragment = createTabFragment(i, tabTitles[i]);
            fragments.add(fragment);
        }
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        viewPager.setNoScroll(false);
        viewPager.setNoAnim(true);
        // A limit equal to the page count keeps both tab fragments alive, so switching tabs does
        // not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setViewPager(viewPager, tabTitles);

        // The result comes back through getProfile and is handled by the observer set in
        // observeViewModel.
        viewModel.loadProfile(userId);
    }

    private void loadBackground(String url) {
        // The blurred drawable is set as the background of the header image view rather than as
        // its image content.
        ImageUtils.loadBlurred(this, url, new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                backgroundImage.setBackground(resource);
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        viewModel.getProfile().observe(this, bean -> {
            showProfile(bean);
        });

        // The follow state is posted by showProfile from the loaded profile and again after each
        // successful toggle, and this observer redraws the button each time.
        viewModel.getFollowState().observe(this, followType -> {
            updateFollowButton(followType);
        });
    }

    private void showProfile(ProfileBean bean) {
        // The view model posts null when the profile request fails, so a failed load closes the
        // screen.
        if (bean == null) {
            finish();
            return;
        }

        userNameText.setText(bean.getUserName());
        signText.setText(bean.getSign());
        followerCountText.setText(StringUtils2.formatCount(bean.getFollowsMe()));
        ImageUtils.loadAvatar(userIcon, bean.getUserId(), bean.getImage());
        loadBackground(bean.getImage());

        // The follow button is hidden for a profile without a user id and for the signed-in user's
        // own profile. Otherwise the server's isFollow value seeds the follow state, which
        // updateFollowButton then renders.
        if (bean.getUserId() == null || bean.getUserId().equals(UserCookies.getUserInfo().getUserId())) {
            followButton.setVisibility(View.GONE);
        } else {
            viewModel.getFollowState().postValue(bean.getIsFollow());
        }

        // User status 1 shows the server's status message as a toast, or a default hint when that
        // message is empty, and then closes the screen; status 2 and any other value leave the
        // screen open.
        if (bean.getUserStatus() == 1) {
            if (StringUtils2.isNotEmpty(bean.getUserStatusMessage())) {
                ToastUtil.showCustomToastText(bean.getUserStatusMessage());
            } else {
                ToastUtil.showCustomToastRes(R.string.podcast_locking_hints_desc);
            }
            activity.finish();
        } else if (bean.getUserStatus() == 2) {
        }
    }

    private void updateFollowButton(Integer followType) {
        // States 0 and 3 show the follow label and background, and any other value shows the
        // unfollow label. This matches getFollowType, which turns 0 and 3 into a follow request
        // (1).
        if (followType == 0 || followType == 3) {
            followButton.setBackgroundResource(com.belvelio.sasa.watch.R.drawable.subscribe_album_bg);
            followButton.setText(StringUtils2.getString(R.string.watch_personal_follow));
        } else {
            followButton.setBackgroundResource(com.belvelio.sasa.watch.R.drawable.subscribed_album_bg);
            followButton.setText(StringUtils2.getString(R.string.watch_personal_unfollow));
        }
    }

    @Override
    public boolean useImmersiveStatusBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == titleBar2.rightView) {

            // A kyc value of "0" posts a login event instead of showing the menu; the follow
            // branch below makes the same check.
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }

            ArrayList<DialogBottom.BottomItem> items = new ArrayList<>();
            items.add(DialogBottom.createItem(StringUtils2.getString(com.belvelio.sasa.post.R.string.post_ctrl_moment_report),
                    0,
                    com.belvelio.sasa.post.R.drawable.post_icon_dialog_report));

            DialogBottom dialog = new DialogBottom(activity, items);
            dialog.setListener(new DialogBottom.BottomItemListener() {
                @Override
                public void onItemSelected(DialogBottom dialog, DialogBottom.BottomItem item, int position) {
                    // The report item was created with extra 0, so this selects it and opens the
                    // feedback screen with code 13 and the shown user's id.
                    if ((int) item.extra == 0) {
                        FeedBackActivity.openFeedbackOrReport(context, 13, userId);
                    }
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.tv_follow) {
            if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                LiveBus.getInstance().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
                return;
            }
            // getFollowType 0 means the next request would unfollow, because the current state is
            // neither 0 nor 3, so the user confirms first; a follow request goes out without a
            // dialog. For example, state 1 gives type 0 and shows the dialog, while state 0 gives
            // type 1 and toggles straight away.
            if (viewModel.getFollowType() == 0) {
                DialogHelper.showDialog(context, 0,
                        "",
                        StringUtils2.getString(com.belvelio.sasa.watch.R.string.watch_tip_unfollow),
                        StringUtils2.getString(com.belvelio.sasa.watch.R.string.common_ctrl_confirm),
                        StringUtils2.getString(com.belvelio.sasa.watch.R.string.common_ctrl_cancel), new DialogHelper.OkCancelCallback() {
                            @Override
                            public void onOk() {
                                // Uses the user id of the loaded profile rather than the intent
                                // extra.
                                viewModel.toggleFollow(viewModel.getProfile().getValue().getUserId());
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            } else {
                viewModel.toggleFollow(viewModel.getProfile().getValue().getUserId());
            }
        }
    }

    /**
     * Each fragment gets its tab position, title and the user id in its arguments bundle; position
     * 0 becomes the works list and every other position the albums list.
     */
    private BaseFragment createTabFragment(int position, String pageName) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        bundle.putString("name", pageName);
        bundle.putString("userId", userId);

        if (position == 0) {
            WorksFragment worksFragment = new WorksFragment();
            worksFragment.setArguments(bundle);
            return worksFragment;
        } else {
            AlbumsFragment albumsFragment = new AlbumsFragment();
            albumsFragment.setArguments(bundle);
            return albumsFragment;
        }
    }

    /**
     * Pages come from the shared fragments list, so that list must be filled before this adapter
     * is set on the pager.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * The extra key "userId" must match the key initViews reads.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, WatchPersonalCenterActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }
}
