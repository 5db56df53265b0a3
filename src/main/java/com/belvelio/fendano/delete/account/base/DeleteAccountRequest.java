/*
 * Request type for the delete-account view models. sendRequest passes the HTTP request and the
 * response observer straight to BaseView.
 */
package com.belvelio.fendano.delete.account.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.BaseView;

public class DeleteAccountRequest extends BaseView {

    @Override
    public void sendRequest(HttpRequest httpRequest, @NonNull Observer<BaseResp> observer) {
        super.sendRequest(httpRequest, observer);
    }
}
