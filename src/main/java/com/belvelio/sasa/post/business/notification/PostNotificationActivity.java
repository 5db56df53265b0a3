/*
 * Hosts two notification tabs in a ViewPager, each a NotificationListFragment told which list to
 * show through its list_type argument. The first time the window gains focus, it reports a moment
 * unread count of 0. The title bar's clear action asks for confirmation and then has the view
 * model delete notices. The resulting count is sent out on LiveBus as post_empty_message.
 */
package com.belvelio.sasa.post.business.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostAlbumPagerAdapter;
import com.belvelio.sasa.post.base.BasePostActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class PostNotificationActivity extends BasePostActivity<PostNotificationViewModel> {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private PostAlbumPagerAdapter pagerAdapter;
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Set on the first focus gain so later focus changes, such as after a dialog or on return from
     * another screen, do not send the zero count again.
     */
    private boolean hasWindowFocused;

    @Override
    public int getLayoutId() {
        return R.layout.activity_post_notification;
    }

    public static void start(Context ctx){
        ctx.startActivity(new Intent(ctx, PostNotificationActivity.class));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !hasWindowFocused){
            hasWindowFocused = true;
            // Reports zero unread once the screen is actually visible, whatever the lists contain.
            ModuleUnReadCountManager.getInstance().sendMomentUnReadCount(0);
        }
    }

    @Override
    public void setupViews() {
        setTitle(R.string.post_txt_notification);
        titleBar2.setRightText(StringUtils2.getString(R.string.post_txt_notification_clear));
        titleBar2.rightTv.setOnClickListener(this);

        tabLayout = findViewById(R.id.tl_notification);
        viewPager = findViewById(R.id.vp_notification);

        // Titles and fragments pair up by position: moments gets list_type 1 and messages gets
        // list_type 0, so reordering one list without the other mismatches the tabs.
        tabTitles.add(StringUtils2.getString(R.string.post_ctrl_notification_moments));
        tabTitles.add(StringUtils2.getString(R.string.post_ctrl_notification_messages));

        NotificationListFragment notificationFragment = new NotificationListFragment();
        Bundle args = new Bundle();
        args.putInt("list_type", 1);
        notificationFragment.setArguments(args);

        NotificationListFragment listFragment = new NotificationListFragment();
        Bundle args2 = new Bundle();
        args2.putInt("list_type", 0);
        listFragment.setArguments(args2);

        fragments.add(notificationFragment);
        fragments.add(listFragment);


        pagerAdapter = new PostAlbumPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so switching tabs does not tear down either fragment's
        // view.
        viewPager.setOffscreenPageLimit(2);

        tabLayout.setupWithViewPager(viewPager);
        // Tab texts are set again straight from tabTitles after setupWithViewPager creates the
        // tabs; a missing tab is skipped.
        for (int i = 0; i < tabTitles.size(); i++) {
            TabLayout.Tab item = tabLayout.getTabAt(i);
            if (item != null) {
                item.setText(tabTitles.get(i));
            }
        }
    }



    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // The count from refreshUnreadCount is not shown here; postEmptyEvent forwards it.
        viewModel.getUnreadCountLiveData().observe(this, PostNotificationActivity::postEmptyEvent);
    }

    private static void postEmptyEvent(Integer count){
        LiveBus.getInstance().post("post_empty_message", count);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(viewId == R.id.titleRightTv){
            // Clearing runs only on OK; cancel does nothing.
            DialogHelper.showConfirmWithCallback(activity, StringUtils2.getString(R.string.post_txt_clear_notification_tips),
                    new DialogHelper.OkCancelCallback() {
                        @Override
                        public void onOk() {
                            viewModel.refreshUnreadCount();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
        }
    }
}
