/*
 * Reports an app install with a referral code: it sends the device id and the stored inviter id,
 * and ignores the reply.
 */
package com.belvelio.sasa.main.business.start;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.main.base.MyBaseMvvm;

public class StartViewModel extends AbsViewModel<MyBaseMvvm> {

    public StartViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Reads the inviter id from the cache, so it must be stored first, as SplashActivity does. The
     * request uses a timeout value of 4.
     */
    public void fetchReferralInfo() {
        getModel().request(HttpRequest.post("/activity/referral/install")
                        .setTimeout(4)
                        .addParam("deviceId", (Object) DeviceUtils.getDeviceId())
                        .addParam("inviteBy", Long.valueOf(KeyboardHeightCache.getInstance().getInvitedBy())),
                resp -> onReferralResponse(resp));
    }

    /**
     * Nothing is done with the reply, so failures have no visible effect.
     */
    private static void onReferralResponse(BaseResp resp) {
        // The response is not used.
    }
}
