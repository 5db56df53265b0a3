/*
 * Podcast repository base whose request override only passes each request and its observer on to
 * the inherited BaseView request method.
 */
package com.belvelio.fendano.podcast.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.BaseView;

public class BasePodCastRepository extends BaseView {
    @Override
    public void request(HttpRequest request, @NonNull Observer<BaseResp> observer) {
        super.request(request, observer);
    }
}
