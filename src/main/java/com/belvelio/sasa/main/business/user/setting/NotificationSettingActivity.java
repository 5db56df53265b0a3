/*
 * Shows the notification switches and keeps them in step with the server through SettingViewModel.
 * initTags requests the stored values and tags each switch with its type code, 1 to 7.
 * applyAuthorities then sets each switch from the loaded values, and every toggle goes through
 * checkListener to setAuthority. Turning off the type 1 switch first asks for confirmation, and
 * update results come back in onAuthorityChanged.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.ItemLayout;
import com.belvelio.sasa.main.R;

import java.util.List;

public class NotificationSettingActivity extends AbsLifecycleActivity<SettingViewModel> {

    /**
     * Tag slots on each switch: TAG_KEY holds its type code and TAG_VALUE holds the last value
     * known for it.
     */
    private final static int TAG_KEY = R.id.tag_key;
    private final static int TAG_VALUE = R.id.tag_value;

    private ItemLayout chatNoticeItem;
    private ItemLayout walletMsgItem;
    private ItemLayout voiceVideoItem;
    private ItemLayout previewItem;
    private ItemLayout nightModeItem;
    private ItemLayout alertSoundItem;
    private ItemLayout vibrateItem;

    private ItemLayout alertSound26Item;
    private LinearLayout apiLow26Layout;
    private TextView soundVibrateText;

    /**
     * One listener serves all seven switches and tells them apart by the type code in TAG_KEY, so
     * initTags must run before any switch changes. Values are sent as 1 for on and 0 for off.
     */
    private ItemLayout.OnCheckedChangeListener checkListener = new ItemLayout.OnCheckedChangeListener() {
        @Override
        public void onCheckChange(ItemLayout item, CompoundButton v, boolean isChecked) {
            int type = (int) item.getTag(TAG_KEY);
            if(type==1 && !isChecked){
                //关闭正常通知,需要确认提示
                showCloseNotifyDialog();
            }else{
                viewModel.setAuthority(type, isChecked ? 1:0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_notification);
        initViews();
        initTags();
    }


    private void initViews(){
        titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(StringUtils2.getString(R.string.me_txt_notification));
        titleBar.setLeftText("").setOnClickListener(this);

        chatNoticeItem = findViewById(R.id.il_chat_notice);
        walletMsgItem = findViewById(R.id.il_wallet_msg);
        voiceVideoItem = findViewById(R.id.il_voic_video_call);
        previewItem = findViewById(R.id.il_show_preview);
        nightModeItem = findViewById(R.id.il_night_model);
        alertSoundItem = findViewById(R.id.il_alert_sound);
        vibrateItem = findViewById(R.id.il_alert_wibrate);
        soundVibrateText=findViewById(R.id.tv_sound_vibrate);

        alertSound26Item = findViewById(R.id.il_alert_sound_26);
        apiLow26Layout = findViewById(R.id.ll_api_low_26);

        chatNoticeItem.setOnCheckedChangeListener(checkListener);
        walletMsgItem.setOnCheckedChangeListener(checkListener);
        voiceVideoItem.setOnCheckedChangeListener(checkListener);
        previewItem.setOnCheckedChangeListener(checkListener);
        nightModeItem.setOnCheckedChangeListener(checkListener);
        alertSoundItem.setOnCheckedChangeListener(checkListener);
        vibrateItem.setOnCheckedChangeListener(checkListener);

        // Only this row opens the system settings; the switches above report through
        // checkListener.
        alertSound26Item.setOnClickListener(settingsClickListener);

        // The visibility is fixed here: the block holding the sound and vibrate switches is shown
        // and the system settings row is hidden.
        soundVibrateText.setText(StringUtils2.getString(R.string.me_txt_sasa_opend));
        apiLow26Layout.setVisibility(View.VISIBLE);
        alertSound26Item.setVisibility(View.GONE);
    }

    /**
     * Runs once from onCreate after initViews, since the switches must exist before they are
     * tagged. The codes must match getItemByType.
     */
    private void initTags(){
        viewModel.loadAuthorities();
        chatNoticeItem.setTag(TAG_KEY, 1);
        walletMsgItem.setTag(TAG_KEY, 2);
        voiceVideoItem.setTag(TAG_KEY, 3);
        previewItem.setTag(TAG_KEY, 4);
        nightModeItem.setTag(TAG_KEY, 5);
        alertSoundItem.setTag(TAG_KEY, 6);
        vibrateItem.setTag(TAG_KEY, 7);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAuthorityLiveData().observe(this, this::applyAuthorities);
        viewModel.getAuthorityUpdateLiveData().observe(this, this::onAuthorityChanged);
    }

    /**
     * A null list is ignored, and types without a switch are skipped. Each switch is checked
     * exactly when its value is 1, and the raw value is stored under TAG_VALUE.
     */
    private void applyAuthorities(List<SettingAuthorityBean> authorityBeans){
        if(authorityBeans!=null){
            ItemLayout item;
            for(SettingAuthorityBean authorityBean : authorityBeans) {
                item = getItemByType(authorityBean.getType());
                if(item==null)continue;

                item.setChecked(authorityBean.getValue()==1);
                item.setTag(TAG_VALUE, authorityBean.getValue());
            }
        }
    }

    /**
     * Status 2 flips the switch's checked state; status 1 records the new value under TAG_VALUE.
     */
    private void onAuthorityChanged(SettingAuthorityBean authorityBean){
        ItemLayout item = getItemByType(authorityBean.getType());
        if(authorityBean.isStatus()==2) {
            item.toggleSwitch();
        }else if(authorityBean.isStatus()==1){
            item.setTag(TAG_VALUE, authorityBean.getValue());
        }
    }

    /**
     * The single action, at index 0, sends type 1 as off. Cancelling re-checks the type 1 switch,
     * since the user had already moved it to off before the dialog opened.
     */
    private void showCloseNotifyDialog(){
        DialogHelper.showActionDialog(this, "", StringUtils2.getString(R.string.me_tip_notify_close),
                new String[]{StringUtils2.getString(R.string.common_ctrl_close)}, false,
                new DialogHelper.SelectCancelListener() {
                    @Override
                    public void onSelect(String[] which, int index) {
                        if(index==0){
                            viewModel.setAuthority(1, 0);
                        }
                    }

                    @Override
                    public void onCancel() {
                        ItemLayout item = getItemByType(1);
                        if(item==null) return;
                        item.setChecked(true);
                    }
                });
    }



    @SuppressLint("NewApi")
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the system channel notification settings for this package, passing
            // AppConfig.appStoreUrl as the channel id.
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, AppConfig.appStoreUrl);
            startActivity(intent);
        }
    };


    /**
     * Returns null for any code outside 1 to 7.
     */
    private ItemLayout getItemByType(int type){
        ItemLayout item = null;
        switch (type){
            case 1:
                item = chatNoticeItem;
                break;
            case 2:
                item = walletMsgItem;
                break;
            case 3:
                item = voiceVideoItem;
                break;
            case 4:
                item = previewItem;
                break;
            case 5:
                item = nightModeItem;
                break;
            case 6:
                item = alertSoundItem;
                break;
            case 7:
                item = vibrateItem;
                break;
        }
        return item;
    }

}
