/*
 * Routes a SaSaCall by its action string, either straight to a navigation target or to a lookup
 * request whose reply picks the screen. Lookups go through the model's execute with an anonymous
 * Observer. They raise the inherited loading flag before the request and clear it in the reply.
 * Outcomes arrive on three channels: navigation on success, messageLiveData for a missing result
 * or a failed reply without text, and the inherited error channel plus resultCode 1 for a failed
 * reply that carries a server message.
 */
package com.belvelio.sasa.common.mvvm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.router.PaymentNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.bean.SaSaCall;
import com.belvelio.sasa.common.bean.UserContactCardBean;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;

public class SaSaCallViewModel extends AbsViewModel<CallModel> {

    /**
     * Set to 1 after a transfer is dispatched or when a lookup fails with a server message; the
     * code here posts no other value, so observers cannot tell those cases apart by value alone.
     */
    private MutableLiveData<Integer> resultCode = new MutableLiveData<>();

    public MutableLiveData<Integer> getResultCode() {
        return resultCode;
    }

    private MutableLiveData<String> messageLiveData;

    /**
     * Created lazily on first access, so the field stays null until a caller or a lookup reply
     * asks for it.
     */
    public MutableLiveData<String> getMessageLiveData() {
        if (messageLiveData == null) {
            messageLiveData = new MutableLiveData<>();
        }
        return messageLiveData;
    }

    public SaSaCallViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The action is compared by calling equals on the literal, so a null action falls through
     * every branch and nothing happens; an unknown action is ignored the same way. Only transfer
     * posts resultCode directly here; userinfo and usercard report later from their replies, and
     * groupinfo navigates without posting anything.
     */
    public void dispatchCall(SaSaCall call) {
        if ("userinfo".equals(call.getA())) {
            loadUserInfo(call.getP().getToken());
        } else if ("usercard".equals(call.getA())) {
            loadContactCard(call.getP().getToken());
        } else if ("transfer".equals(call.getA())) {
            // Version "2.0" addresses the payee by open id and passes 2 as the third argument; any
            // other version, including null, uses the token-based transfer screen.
            if ("2.0".equals(call.getV())) {
                SaSaCall.Param param = call.getP();
                PaymentNavigator.toTransferByOpenId(param.getOpenId(), param.getMoney(), 2);
            } else {
                RouteNavigator.toTransferFragmentByToken(call.getP().getToken(), call.getP().getMoney());
            }
            resultCode.postValue(1);
        }else if ("groupinfo".equals(call.getA())) {
            RouteNavigator.toJoinGroupByQr(call.getP().getToken(), call.getP().getFromid());
        }
    }

    public void loadUserInfo(String qrCode) {
        getLoadingLiveData().postValue(true);
        // The call's token is sent as the qrCode query parameter.
        HttpRequest httpRequest = HttpRequest.get("/user/informationCodeGet").param("qrCode", (Object) qrCode);
        getModel().execute(httpRequest, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((BaseResp) o);
            }

            public void handleResult(@Nullable BaseResp resp) {
                // Cleared first so the loading indicator is hidden on every reply path.
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    UserInfo userInfo = resp.getData(UserInfo.class);
                    // An ok reply whose data does not yield a UserInfo is treated as no result
                    // rather than as an error.
                    if (userInfo != null) {
                        RouteNavigator.toContactProfile(userInfo.getUserId());
                    } else {
                        getMessageLiveData().postValue(StringUtils2.getString(R.string.common_tip_no_result));
                    }
                } else {
                    // A server message goes to the error channel together with resultCode 1;
                    // without one, a generic error string goes to messageLiveData and resultCode
                    // is left untouched.
                    if (StringUtils2.isNotEmpty(resp.getMsg())) {
                        getErrorLiveData().postValue(resp.getMsg());
                        getResultCode().postValue(1);
                    } else {
                        getMessageLiveData().postValue(StringUtils2.getString(R.string.common_tip_on_error));
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadUserInfo but against the contact-card endpoint; on success the whole card
     * bean is handed to the card screen rather than just a user id.
     */
    public void loadContactCard(String qrCode) {
        getLoadingLiveData().postValue(true);
        HttpRequest httpRequest = HttpRequest.get("/user/contactCodeGet").param("qrCode", (Object) qrCode);
        getModel().execute(httpRequest, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((BaseResp) o);
            }

            public void handleResult(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    UserContactCardBean cardBean = resp.getData(UserContactCardBean.class);
                    if (cardBean != null) {
                        RouteNavigator.toContactCardShow(cardBean);
                    } else {
                        getMessageLiveData().postValue(StringUtils2.getString(R.string.common_tip_no_result));
                    }
                } else {
                    if (StringUtils2.isNotEmpty(resp.getMsg())) {
                        getErrorLiveData().postValue(resp.getMsg());
                        getResultCode().postValue(1);
                    } else {
                        getMessageLiveData().postValue(StringUtils2.getString(R.string.common_tip_on_error));
                    }
                }
            }
        });
    }

}
