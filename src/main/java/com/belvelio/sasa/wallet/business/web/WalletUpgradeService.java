/*
 * Opens the wallet web page in a new task when asked to check for an upgrade, with no version
 * check of its own. init does nothing, and checkUpgrade builds web parameters from a localized
 * title and a URL made of AppConfig.qrCodeUrl followed by a signed form of the saved session
 * token.
 */
package com.belvelio.sasa.wallet.business.web;

import android.content.Context;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.IUpgradeService;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TokenSignUtil;
import com.belvelio.sasa.wallet.R;

public class WalletUpgradeService implements IUpgradeService {

    @Override
    public void init(Context context) { }

    @Override
    public void checkUpgrade() {
        // The application context is not an activity, so the new-task launcher is used here.
        WalletWebActivity.startWithNewTask(BaseApplication.getAppContext(),
                WebParamsBuilder.getInstance()
                        .setTitle(StringUtils2.getString(R.string.pay_txt_manage_personal_details))
                        .setLoadUrl(AppConfig.qrCodeUrl + TokenSignUtil.buildH5Token(PaySharedPrefs.getInstance().getToken()))
        );
    }
}
