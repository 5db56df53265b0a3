/*
 * Shows the privacy screen: four switch rows tied to authority types 8 to 11, a blocked-users row
 * that shows a count, an ad row, and a switch for direct messages on moments. Switch changes go to
 * SettingViewModel, and the results come back through four LiveData streams observed in
 * observeViewModel, which update the rows. Rows are matched to types in both directions: initTags
 * stores each switch row's type under tagKeyRes for outgoing requests, and findLayoutByType maps
 * an incoming type back to its row. The blocked count is read from FriendDao each time the screen
 * resumes.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.belvelio.sasa.common.bean.MomentSettingBean;
import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.main.R;

import java.util.List;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends AbsLifecycleActivity<SettingViewModel> {

    /**
     * View tag keys: tagKeyRes holds a row's authority type, and tagValueRes holds the value last
     * applied to that row.
     */
    private static final int tagKeyRes = R.id.tag_key;
    private static final int tagValueRes = R.id.tag_value;

    private ItemLayout friendLayout, strangerLayout, blockedLayout, adLayout, displayToFriendLayout, displayToStrangerLayout, momentChatLayout;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);
        initViews();
        initTags();
    }

    private void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.me_txt_privacy));
        titleBar.setLeftText("").setOnClickListener(this);
        friendLayout = findViewById(R.id.il_friend);
        displayToFriendLayout = findViewById(R.id.il_display_to_friend);
        displayToStrangerLayout = findViewById(R.id.il_display_to_stranger);
        strangerLayout = findViewById(R.id.il_stranger);
        blockedLayout = findViewById(R.id.il_blocked);
        adLayout = findViewById(R.id.il_ad);
        momentChatLayout = findViewById(R.id.il_moment_chat);

        blockedLayout.setOnClickListener(this);
        adLayout.setOnClickListener(this);
        // Direct messages send 1 for on and 2 for off, unlike the authority switches below, which
        // send 1 and 0; applyMomentChatState and applyMomentSetting both treat 1 as on.
        momentChatLayout.setOnCheckedChangeListener(new ItemLayout.OnCheckedChangeListener() {
            @Override
            public void onCheckChange(ItemLayout itemLayout, CompoundButton compoundButton, boolean isChecked) {
                int value = isChecked ? 1 : 2;
                viewModel.setMomentSetting("allowDirectMessages", value);
            }
        });

        friendLayout.setOnCheckedChangeListener(checkChangeListener);
        displayToFriendLayout.setOnCheckedChangeListener(checkChangeListener);
        displayToStrangerLayout.setOnCheckedChangeListener(checkChangeListener);
        strangerLayout.setOnCheckedChangeListener(checkChangeListener);
    }

    /**
     * Shared by the four authority rows. The type comes from the row's tagKeyRes tag, so a row
     * registered here without that tag would fail when the null tag is unboxed to int. Turning
     * friendLayout on sends setAuthority(8, 1).
     */
    private ItemLayout.OnCheckedChangeListener checkChangeListener = new ItemLayout.OnCheckedChangeListener() {
        @Override
        public void onCheckChange(ItemLayout itemLayout, CompoundButton compoundButton, boolean isChecked) {
            int key = (int) itemLayout.getTag(tagKeyRes);
            int value = isChecked ? 1 : 0;
            viewModel.setAuthority(key, value);
        }
    };

    private void initTags() {
        // Both loads are asynchronous, and their results arrive through the LiveData observers,
        // not here. The type tags set below must match the cases in findLayoutByType, because one
        // maps outgoing changes and the other maps incoming results.
        viewModel.loadAuthorities();
        viewModel.loadMomentSetting();
        friendLayout.setTag(tagKeyRes, 8);
        displayToFriendLayout.setTag(tagKeyRes, 9);
        displayToStrangerLayout.setTag(tagKeyRes, 10);
        strangerLayout.setTag(tagKeyRes, 11);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the count is fresh after returning from BlackListActivity.
        loadBlockedCount();
    }

    private void loadBlockedCount() {
        FriendDao.getInstance().countBlacklist(this::showBlockedCount);
    }

    private void showBlockedCount(int count) {
        LogUtils.logFormatted("" + count);
        // applyAuthority also writes here when a type-12 result succeeds, so whichever value
        // arrives last is shown.
        blockedLayout.setValue("" + count);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAuthorityLiveData().observe(this, this::applyAuthorityList);
        viewModel.getAuthorityUpdateLiveData().observe(this, this::applyAuthority);
        viewModel.getMomentSettingLiveData().observe(this, this::applyMomentSetting);
        viewModel.getMomentSaveResultLiveData().observe(this, this::applyMomentChatState);
    }

    /**
     * Receives the cached list first and then the server list, because loadAuthorities posts both.
     * A null list is ignored, and types with no row are skipped.
     */
    private void applyAuthorityList(List<SettingAuthorityBean> authorities) {
        if (authorities == null) return;
        for (SettingAuthorityBean bean : authorities) {
            ItemLayout layout = findLayoutByType(bean.getType());
            if (layout == null) continue;

            // type 12 is the blacklist entry, which shows a count instead of a switch
            if (bean.getType() != 12) {
                layout.setChecked(bean.getValue() == 1);
                layout.setTag(tagValueRes, bean.getValue());
            }
        }
    }

    /**
     * Handles the result of one setAuthority call. Status 1 sets the switch to the saved value,
     * and status 2 flips it back with toggleSwitch, so a failed change from off to on returns the
     * switch to off. For type 12, only a successful value is shown.
     */
    private void applyAuthority(SettingAuthorityBean bean) {
        ItemLayout layout = findLayoutByType(bean.getType());
        if (layout == null) return;

        if (bean.getType() == 12) {
            if (bean.isStatus() == 1) {
                layout.setValue("" + bean.getValue());
            }
        } else {
            if (bean.isStatus() == 1) {
                layout.setChecked(bean.getValue() == 1);
                layout.setTag(tagValueRes, bean.getValue());
            } else if (bean.isStatus() == 2) {
                layout.toggleSwitch();
            }
        }
    }

    /**
     * Posted only after a failed save and carries the reverted state: a failed request to turn
     * messages on posts 2, which unchecks the row.
     */
    private void applyMomentChatState(Integer value) {
        if (momentChatLayout != null) {
            momentChatLayout.setChecked(value == 1);
        }
    }

    private void applyMomentSetting(MomentSettingBean setting) {
        momentChatLayout.setChecked(setting.getAllowDirectMessages() == 1);
    }

    /**
     * The inherited clickedViewId is compared only after super.onClick(v) has run with the clicked
     * view.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.titleLeftTv) {
            finish();
        } else if (clickedViewId == R.id.il_blocked) {
            openActivity(BlackListActivity.class);
        } else if (clickedViewId == R.id.il_ad) {
            openActivity(AdSettingActivity.class);
        }
    }

    /**
     * Inverse of the tags set in initTags, plus type 12 for the blocked row. Any other type
     * returns null, which both callers skip.
     */
    private ItemLayout findLayoutByType(int type) {
        switch (type) {
            case 8:
                return friendLayout;
            case 9:
                return displayToFriendLayout;
            case 10:
                return displayToStrangerLayout;
            case 11:
                return strangerLayout;
            case 12:
                return blockedLayout;
            default:
                return null;
        }
    }
}
