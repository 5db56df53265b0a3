/*
 * Model-side request binder for watch view models; its request override only forwards to BaseView,
 * and it is the model type named by BaseWatchViewModel's generic bound.
 */
package com.belvelio.sasa.watch.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.BaseView;

public class WatchRequestBinder extends BaseView {

    @Override
    public void request(HttpRequest req, @NonNull Observer<BaseResp> observer) {
        super.request(req, observer);
    }
}
