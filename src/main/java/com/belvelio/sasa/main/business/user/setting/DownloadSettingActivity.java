/*
 * Lets the user pick one of three download modes for the setting type passed in as fromType: 0 for
 * never, 1 for Wi-Fi, 2 for Wi-Fi or cellular. By the titles shown, types 13 to 16 cover image,
 * video, audio and file. start passes the type and current value as extras, and initViews reads
 * them and marks the current choice. A tap sends setAuthority(fromType, value) and changes nothing
 * itself. The check mark moves only when the view model's authority-update LiveData emits a bean,
 * whose value updateSelection applies.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.main.R;

public class DownloadSettingActivity extends AbsLifecycleActivity<SettingViewModel> {
    private ImageView neverSelectIcon;
    private ImageView wifiSelectIcon;
    private ImageView wifiCellularSelectIcon;

    /**
     * Read from the intent, with 13 as the default. It decides both the title and the type sent
     * with each choice.
     */
    private int fromType;
    private int currentValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_download_type);
        initViews();
    }

    private void initViews() {
        // fromType must be read before getTitleText runs two lines below, because that method
        // switches on it.
        fromType = getIntent().getIntExtra("fromType", 13);
        currentValue = getIntent().getIntExtra("value", 0);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitle(getTitleText());
        titleBar.setLeftText("").setOnClickListener(this);
        neverSelectIcon = findViewById(R.id.iv_never_select);
        wifiSelectIcon = findViewById(R.id.iv_wifi_select);
        wifiCellularSelectIcon = findViewById(R.id.iv_wifi_cellular_select);
        findViewById(R.id.ll_never).setOnClickListener(clickListener);
        findViewById(R.id.ll_wifi).setOnClickListener(clickListener);
        findViewById(R.id.ll_wifi_cellular).setOnClickListener(clickListener);

        updateSelection(currentValue);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getAuthorityUpdateLiveData().observe(this, bean -> applyAuthority(bean));
    }

    /**
     * Uses the value of every emitted bean; its type and status are not checked here.
     */
    private void applyAuthority(SettingAuthorityBean bean) {
        updateSelection(bean.getValue());
    }

    private void updateSelection(int value) {
        // Values other than 0, 1 and 2 leave all three icons as they were.
        switch (value) {
            case 0:
                neverSelectIcon.setVisibility(View.VISIBLE);
                wifiSelectIcon.setVisibility(View.GONE);
                wifiCellularSelectIcon.setVisibility(View.GONE);
                break;
            case 1:
                neverSelectIcon.setVisibility(View.GONE);
                wifiSelectIcon.setVisibility(View.VISIBLE);
                wifiCellularSelectIcon.setVisibility(View.GONE);
                break;
            case 2:
                neverSelectIcon.setVisibility(View.GONE);
                wifiSelectIcon.setVisibility(View.GONE);
                wifiCellularSelectIcon.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void onOptionClicked(View v) {
        int value;
        int id = v.getId();
        // Any other view maps to 2. Besides the never and Wi-Fi rows, only the Wi-Fi-and-cellular
        // row has this listener, so it is the one that lands there. For example, tapping ll_wifi
        // with fromType 14 sends setAuthority(14, 1).
        if (id == R.id.ll_never) {
            value = 0;
        } else if (id == R.id.ll_wifi) {
            value = 1;
        } else {
            value = 2;
        }

        viewModel.setAuthority(fromType, value);
    }

    private String getTitleText() {
        switch (fromType) {
            case 13:
                return StringUtils2.getString(com.belvelio.sasa.main.R.string.me_ctrl_download_image);
            case 14:
                return StringUtils2.getString(com.belvelio.sasa.main.R.string.me_ctrl_download_video);
            case 15:
                return StringUtils2.getString(com.belvelio.sasa.main.R.string.me_ctrl_download_audio);
            case 16:
                return StringUtils2.getString(com.belvelio.sasa.main.R.string.me_ctrl_download_file);
            // An unknown type gives an empty title.
            default:
                return "";
        }
    }

    public static final void start(Activity activity, int fromType, int value) {
        Intent intent = new Intent(activity, DownloadSettingActivity.class);
        intent.putExtra("fromType", fromType);
        intent.putExtra("value", value);
        activity.startActivity(intent);
    }

    /**
     * A field initializer runs when the activity object is built, before onCreate. So the listener
     * exists when initViews attaches it, even though it is declared last.
     */
    private View.OnClickListener clickListener = v -> onOptionClicked(v);
}
