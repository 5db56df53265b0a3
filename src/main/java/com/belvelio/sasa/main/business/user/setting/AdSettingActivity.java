/*
 * Shows three on/off switches for ad authority types 20, 21 and 22, each stored as a tag on its
 * ItemLayout. Every switch change is sent to SettingViewModel.setAuthority, with 1 for on and 0
 * for off. Initial switch states come from isAuthorityEnabled. Results return through the
 * authority-update LiveData: status 1 applies the server's value, and status 2 flips the switch
 * back. initViews must run before initTags, because initTags uses the layouts that initViews looks
 * up.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.main.R;

public class AdSettingActivity extends AbsLifecycleActivity<SettingViewModel> {
    private ItemLayout chatsLayout;
    private ItemLayout discoverLayout;
    private ItemLayout momentLayout;

    private static final int TAG_KEY_ID   = com.belvelio.sasa.main.R.id.tag_key;
    private static final int TAG_VALUE_ID = com.belvelio.sasa.main.R.id.tag_value;

    /**
     * One listener serves all three rows and tells them apart by the int stored under TAG_KEY_ID.
     * For example, turning on the moment row sends setAuthority(22, 1).
     */
    private ItemLayout.OnCheckedChangeListener checkChangeListener = new ItemLayout.OnCheckedChangeListener() {
        @Override
        public void onCheckChange(ItemLayout itemLayout, CompoundButton compoundButton, boolean isChecked) {
            int type = (int) itemLayout.getTag(TAG_KEY_ID);
            viewModel.setAuthority(type, isChecked ? 1 : 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.belvelio.sasa.main.R.layout.activity_setting_ad);
        initViews();
        initTags();
    }

    private void initViews() {
        setTitleText(StringUtils2.getString(com.belvelio.sasa.main.R.string.me_ctrl_advertising));
        chatsLayout = (ItemLayout) findViewById(com.belvelio.sasa.main.R.id.il_chats);
        discoverLayout = (ItemLayout) findViewById(com.belvelio.sasa.main.R.id.il_discover);
        momentLayout = (ItemLayout) findViewById(com.belvelio.sasa.main.R.id.il_moment);

        chatsLayout.setOnCheckedChangeListener(checkChangeListener);
        discoverLayout.setOnCheckedChangeListener(checkChangeListener);
        momentLayout.setOnCheckedChangeListener(checkChangeListener);
    }

    private void initTags() {
        // The tags are set before the switches are checked. The listener unboxes
        // getTag(TAG_KEY_ID) to int, which throws for a row with no tag.
        chatsLayout.setTag(TAG_KEY_ID, Integer.valueOf(20));
        discoverLayout.setTag(TAG_KEY_ID, Integer.valueOf(21));
        momentLayout.setTag(TAG_KEY_ID, Integer.valueOf(22));

        chatsLayout.setSwitchChecked(viewModel.isAuthorityEnabled(20));
        discoverLayout.setSwitchChecked(viewModel.isAuthorityEnabled(21));
        momentLayout.setSwitchChecked(viewModel.isAuthorityEnabled(22));
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAuthorityUpdateLiveData().observe(this, bean -> applyAuthority(bean));
    }

    /**
     * Beans for any type other than 20, 21 or 22 are dropped. A status other than 1 or 2 changes
     * nothing.
     */
    private void applyAuthority(SettingAuthorityBean bean) {
        ItemLayout layout = findItemLayout(bean.getType());
        if (layout == null) {
            return;
        }
        if (bean.isStatus() == 1) {
            // 刷新 checked 状态
            layout.setChecked(bean.getValue() == 1);
            // The value from the bean is stored under TAG_VALUE_ID next to the type tag. Nothing
            // in this activity reads it back.
            layout.setTag(TAG_VALUE_ID, bean.getValue());
        } else if (bean.isStatus() == 2) {
            // 回滚当前 switch
            layout.toggleSwitch();
        }
    }

    private ItemLayout findItemLayout(int type) {
        switch (type) {
            case 20: return chatsLayout;
            case 21: return discoverLayout;
            case 22: return momentLayout;
            default: return null;
        }
    }
}
