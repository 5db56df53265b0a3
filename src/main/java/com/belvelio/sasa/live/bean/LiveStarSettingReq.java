/*
 * Serializable pair that groups a LiveStarAccountBean with a LiveStarSettingBean so both travel as
 * one object; both start null and are stored and returned as given.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;

public class LiveStarSettingReq implements Serializable {

    private LiveStarAccountBean starAccount;
    private LiveStarSettingBean setting;

    public LiveStarAccountBean getStarAccount() {
        return starAccount;
    }

    public void setStarAccount(LiveStarAccountBean starAccount) {
        this.starAccount = starAccount;
    }

    public LiveStarSettingBean getSetting() {
        return setting;
    }

    public void setSetting(LiveStarSettingBean setting) {
        this.setting = setting;
    }
}
