/*
 * Shows the About screen: a row with the app version and a build-type suffix, then rows for
 * version update, privacy policy and contact. One click listener routes taps by row number to a
 * local test notification, an external store page or an in-app web page.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.activity.WebViewActivity;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.util.PushUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.MyListLayout;
import com.belvelio.sasa.common.view.ItemData;
import com.belvelio.sasa.common.view.ItemClickListener;
import com.belvelio.sasa.main.R;

import java.util.ArrayList;
import java.util.List;

public class VersionActivity extends BaseActivity {
    TextView versionView;
    MyListLayout listLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting_version);
        initViews();
    }

    public void initViews() {
        versionView = findViewById(R.id.versionTv);
        listLayout = findViewById(R.id.myListLayout);

        setPageTitle(StringUtils2.getString(R.string.me_txt_about));
        ItemData itemData = new ItemData(0,
                StringUtils2.getString(R.string.me_txt_current_version), 0, null);
        // Display-only row, so no arrow is shown.
        itemData.setShowArrow(false);

        String suffix = "";
        // The suffix depends on AppConfig.logLevel. Values 1, 2 and 4 append -Dev, -Test or -Beta
        // followed by AppConfig.runMode, while 3 and any unlisted value leave it empty. With
        // logLevel 2, the row shows the version label, then appVersion, then -Test and runMode.
        switch (AppConfig.logLevel) {
            case 1:
                suffix = "-Dev" + AppConfig.runMode;
                break;
            case 2:
                suffix = "-Test" + AppConfig.runMode;
                break;
            case 3:
                suffix = "";
                break;
            case 4:
                suffix = "-Beta" + AppConfig.runMode;
                break;
        }

        itemData.setValue(StringUtils2.getString(R.string.me_txt_ver__) + AppConfig.appVersion
                + suffix);

        new ItemData(1,
                StringUtils2.getString(R.string.me_txt_new_features), 0, null);
        ItemData itemData2 = new ItemData(2,
                StringUtils2.getString(R.string.me_txt_version_update), 0, null);
        ItemData itemData3 = new ItemData(3,
                StringUtils2.getString(R.string.login_txt_privacy_policy), 0, null);
        ItemData itemData4 = new ItemData(4,
                StringUtils2.getString(R.string.me_txt_contact_us), 0, null);

        // List order is version, update, privacy policy, contact. The numbers handled in the click
        // listener are the ids given to these items above.
        List<ItemData> datas = new ArrayList<>();
        datas.add(itemData);
        datas.add(itemData2);
        datas.add(itemData3);
        datas.add(itemData4);

        listLayout.setHasIcon(false);
        listLayout.setData(datas, new ItemClickListener() {
            @Override
            public void onItemClick(int module, int subModule) {
                if (module == 0) {
                    // debug builds only: post a local test push notification
                    if (BaseApplication.isDebug()) {
                        // The sender is built in place and passed to createOutgoing with 1 and a
                        // text payload, and the resulting message goes straight to
                        // PushUtil.notifyMessage.
                        Friend friend = new Friend();
                        friend.setUserId("123");
                        friend.setNickname("Google");
                        PushUtil.notifyMessage(ChatMessageFactory.createOutgoing(friend, 1,
                                new MyMessageJson("Test Push")));
                    }
                } else if (module == 2) {
                    // Hands the store page address to BaseActivity.openBrowser instead of
                    // WebViewActivity.
                    BaseActivity.openBrowser(VersionActivity.this.mContext,
                            "https://play.google.com/store/apps/details?id=com.example.messenger");
                } else if (module == 3) {
                    // Rows 3 and 4 open WebViewActivity, titled with the row's string, and load
                    // the address held in the AppConfig field passed to setLoadUrl.
                    WebViewActivity.open(VersionActivity.this.mContext, WebParamsBuilder.getInstance()
                            .setTitle(StringUtils2.getString(R.string.login_txt_privacy_policy))
                            .setLoadUrl(AppConfig.videoCacheDir));
                } else if (module == 4) {
                    WebViewActivity.open(VersionActivity.this.mContext, WebParamsBuilder.getInstance()
                            .setTitle(StringUtils2.getString(R.string.me_txt_contact_us))
                            .setLoadUrl(AppConfig.voiceCacheDir));
                }
            }
        });
    }
}
