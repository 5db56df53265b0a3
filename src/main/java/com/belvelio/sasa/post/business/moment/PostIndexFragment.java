package com.belvelio.sasa.post.business.moment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belvelio.sasa.common.base.BaseFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.notification.PostNotificationActivity;

/**
 * The Moments tab of the main screen ("/post/index/fragment"): a header with the hot moments and
 * topics (where moment search starts), the user's own moments, the notifications (with the unread
 * count) and the post button, above the global feed (a PostListFragment without owner or label).
 */
public class PostIndexFragment extends BaseFragment {
    private static final String FEED_TAG = "moments_feed";

    private TextView noticeCountView;
    /** The feed loads its first page when the tab is first shown, later only while it is empty. */
    private boolean feedLoaded;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_post_moments_index;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        noticeCountView = findView(R.id.tv_moments_notice_count);
        findView(R.id.tv_moments_search).setOnClickListener(v -> MomentNavigator.toMomentHotSearch());
        findView(R.id.tv_moments_mine).setOnClickListener(this::onMineClick);
        findView(R.id.tv_moments_notice).setOnClickListener(this::onNoticeClick);
        findView(R.id.tv_moments_post).setOnClickListener(this::onPostClick);
        if (getChildFragmentManager().findFragmentByTag(FEED_TAG) == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.fl_moments_feed, new PostListFragment(), FEED_TAG)
                    .commitNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The feed subscribed while its view was created, so it receives this.
        LiveBus.get().post("post_refresh_first_moment", !feedLoaded);
        feedLoaded = true;
        showNoticeCount();
    }

    private void showNoticeCount() {
        int count = PostPrefs.getInstance().getTotalNewCount();
        noticeCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        noticeCountView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /** Visitors (KYC "0") are sent to log in instead, as the feed does. */
    private boolean isVisitor() {
        if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
            LiveBus.get().post(LiveBusKey.MAIN_TO_LOGIN_VISITOR, "");
            return true;
        }
        return false;
    }

    private void onMineClick(View view) {
        if (!isVisitor()) {
            MomentNavigator.toUserMomentsByType(UserCookies.getUserInfo().getUserId(), PostPrefs.getInstance().getUserType());
        }
    }

    private void onNoticeClick(View view) {
        if (!isVisitor()) {
            PostNotificationActivity.start(context);
        }
    }

    private void onPostClick(View view) {
        if (!isVisitor()) {
            MomentNavigator.toSendMoment();
        }
    }
}
