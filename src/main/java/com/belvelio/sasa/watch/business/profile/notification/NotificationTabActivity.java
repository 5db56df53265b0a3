/*
 * Hosts two swipeable tabs, notifications and subscriptions, under a title bar whose right-hand
 * clear button deletes all notices after confirmation. The first time the window gains focus, the
 * unread badge count is reset to zero. On every resume the server is asked to mark notices read.
 * Confirming the clear dialog calls NotificationViewModel, and its success event is what makes the
 * notification list reload.
 */
package com.belvelio.sasa.watch.business.profile.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.belvelio.sasa.watch.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationTabActivity extends BasePostActivity<NotificationViewModel> {
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    /**
     * Resolved when the activity is constructed; the order of titles must match the order in which
     * setupViews adds the fragments, since the pager matches them by position.
     */
    private String[] titles = new String[]{StringUtils2.getString(R.string.watch_txt_notifications), StringUtils2.getString(R.string.watch_txt_subscribes)};
    private List<AbsLifecycleFragment> fragments = new ArrayList<>();

    public static void start(Context context) {
        Intent intent = new Intent(context, NotificationTabActivity.class);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    /**
     * Makes the badge reset run once per activity instance rather than every time focus returns,
     * for example after a dialog closes.
     */
    private boolean focusHandled;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // only on the first time the window gains focus
        if (hasFocus && !focusHandled) {
            focusHandled = true;
            ModuleUnReadCountManager.getInstance().sendWatchUnReadCount(0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_watch_notification_tab;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel != null) {
            // Runs on every resume, including on return from a detail screen; on a 200 response
            // the ViewModel posts a zero notification number.
            viewModel.markNoticeRead();
        }
    }

    @Override
    public void setupViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.watch_notices));
        titleBar.setLeftText("").setOnClickListener(this);
        titleBar.leftIconView.setVisibility(View.GONE);
        titleBar.rightTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_blue_purple));
        // The left side of the title bar is blanked and its icon hidden; the right text becomes
        // the clear action.
        titleBar.setRightText(StringUtils2.getString(R.string.watch_clear)).setOnClickListener(this::showClearDialog);
        viewPager = findViewById(R.id.post_viewpager);
        tabLayout = findViewById(R.id.post_tab_layout);
        fragments.add(NotificationListFragment.newInstance());
        fragments.add(SubscribeListFragment.newInstance());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // A limit of titles.length (2) keeps both tab fragments alive, so switching tabs neither
        // rebuilds them nor reloads their lists.
        viewPager.setOffscreenPageLimit(titles.length);
        tabLayout.setViewPager(viewPager, titles);
    }

    private void showClearDialog(View v) {
        // On OK, deleteAllNotices runs, and its success posts the event that
        // NotificationListFragment answers with a refresh. Cancel does nothing.
        DialogHelper.showDialog(context, 0
                , StringUtils2.getString(R.string.watch_tip_upload_dialog_title)
                , StringUtils2.getString(R.string.watch_tip_clear_notice_dialog_content)
                , StringUtils2.getString(R.string.watch_tip_clear_notice_dialog_continue)
                , StringUtils2.getString(R.string.watch_tip_clear_notice_dialog_cancel)
                , new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        viewModel.deleteAllNotices();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Hands out the prebuilt fragments instead of creating new ones, so getItem and getPageTitle
     * rely on fragments and titles having the same length.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
