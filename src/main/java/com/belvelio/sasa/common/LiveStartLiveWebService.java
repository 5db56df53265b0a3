/*
 * ARouter provider contract that starts the live web flow from a given activity.
 */
package com.belvelio.sasa.common;

import android.app.Activity;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface LiveStartLiveWebService extends IProvider {

    void startLiveWeb(Activity activity);

}
