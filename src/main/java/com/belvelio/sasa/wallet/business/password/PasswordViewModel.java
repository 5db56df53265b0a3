/*
 * Sends the wallet's card-binding, unbinding, password-check, password-change, PIN-setup and
 * clear-all requests through the model's request method, and reports the results through LiveData.
 * Each request except initPin posts loading true before it is sent, and its callback posts loading
 * false. Success is posted on the shared size LiveData with a number per operation: 1 for either
 * kind of bind, 2 for unbind, 3 for a password change and 4 for clear-all. Failures post the
 * server message to the error LiveData, and bind and unbind also post the code to errorCode.
 * loadBindCards reads distinct cards from WalletBindCardDao on an io thread and posts them to
 * bindCards.
 */
package com.belvelio.sasa.wallet.business.password;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.config.AppConfig;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.belvelio.sasa.wallet.bean.EcoCashAccountModel;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PasswordViewModel extends AbsViewModel<WalletViewModel> {
    private MutableLiveData<List<WalletBindCard>> bindCards = new MutableLiveData<>();
    private MutableLiveData<EcoCashAccountModel> ecoCashAccount = new MutableLiveData<>();
    private MutableLiveData<BaseResp> initPinResult = new MutableLiveData<>();
    /**
     * Holds the server code from a failed bind, unbind or verify, and verifyPassword posts 0 here
     * on success, so observers must read 0 as success.
     */
    private MutableLiveData<Integer> errorCode = new MutableLiveData<>();// 错误码

    public MutableLiveData<List<WalletBindCard>> getBindCards() {
        return bindCards;
    }

    public MutableLiveData<EcoCashAccountModel> getEcoCashAccount() {
        return ecoCashAccount;
    }

    public MutableLiveData<BaseResp> getInitPinResult() {
        return initPinResult;
    }

    public MutableLiveData<Integer> getErrorCode() {
        return errorCode;
    }

    public PasswordViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 绑定卡
     *
     * @param mobile       手机号
     * @param countryId    国际
     * @param verifyCode   验证码
     * @param pin          PIN
     * @param payPwd       支付密码
     * @param bankCardType 卡类型
     */
    public void bindCard(String mobile,
                         String countryId,
                         String verifyCode,
                         String pin,
                         String payPwd,
                         int bankCardType) {
        // The loading flag posted here is cleared only in onBindResult, so every response must
        // reach that callback.
        getLoadingLiveData().postValue(true);
        // isForgetPwd is 2 when AppConfig.isRegistered is 0 and 1 for any other value; the payment
        // password is passed through CryptoUtil.encrypt before it is put.
        getModel().request(HttpRequest.create("/wallet/bing")
                         .setFlag(true)
                         .put("mobile", mobile)
                         .put("countryCode", countryId)
                         .put("verify", verifyCode)
                         .put("pin", pin)
                         .put("bankCardType", bankCardType)
                         .put("isForgetPwd", AppConfig.isRegistered == 0 ? 2 : 1)
                         .put("passwd", CryptoUtil.encrypt(payPwd)),
                 resp -> onBindResult(resp));
    }

    /**
     * A bind success posts 1, so observers can tell it apart from the other operations that share
     * the size LiveData.
     */
    private void onBindResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
            errorCode.postValue(resp.getCode());
        }
    }

    /**
     * 绑定Mastercard
     *
     * @param payPwd 支付密码
     */
    public void bindMastercard(String orderNumber,
                               String cardToken,
                               String cardScheme,
                               String payPwd) {
        getLoadingLiveData().postValue(true);
        // Uses the same isForgetPwd rule as bindCard but does not call setFlag.
        getModel().request(HttpRequest.create("/wallet/bingMastercard")
                         .put("orderNumber", orderNumber)
                         .put("cardToken", cardToken)
                         .put("cardScheme", cardScheme)
                         .put("isForgetPwd", AppConfig.isRegistered == 0 ? 2 : 1)
                         .put("passwd", CryptoUtil.encrypt(payPwd)),
                 resp -> onBindMastercardResult(resp));
    }

    /**
     * Unlike onBindResult, a failure here posts only the message and leaves errorCode unchanged.
     */
    private void onBindMastercardResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 解绑卡
     *
     * @param mobile  手机号
     * @param bindId  绑定id
     * @param payPwd 支付密码
     */
    public void unbindCard(String mobile, String bindId, String payPwd) {
        getLoadingLiveData().postValue(true);
        // The bindId argument is sent under the key bingId.
        getModel().request(HttpRequest.create("/wallet/unBing")
                         .setFlag(true)
                         .put("mobile", mobile)
                         .put("bingId", bindId)
                         .put("passwd", CryptoUtil.encrypt(payPwd)),
                 resp -> onUnbindResult(resp));
    }

    private void onUnbindResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Unbind success posts 2, which keeps it distinct from a bind success (1).
            getSizeLiveData().postValue(2);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
            errorCode.postValue(resp.getCode());
        }
    }

    /**
     * 支付密码校验
     *
     * @param payPwd 支付密码
     */
    public void verifyPassword(String payPwd) {
        getLoadingLiveData().postValue(true);
        // The result comes back only through errorCode and never through the error message
        // LiveData.
        getModel().request(HttpRequest.create("/wallet/verifyPassword").setFlag(true).put("passwd", CryptoUtil.encrypt(payPwd)),
                resp -> onVerifyResult(resp));
    }

    private void onVerifyResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // A successful check posts 0 rather than the response code.
            errorCode.postValue(0);
        } else {
            errorCode.postValue(resp.getCode());
        }
    }

    /**
     * 修改密码
     *
     * @param oldPayPwd 原密码
     * @param newPayPwd 新密码
     */
    public void changePassword(String oldPayPwd, String newPayPwd) {
        getLoadingLiveData().postValue(true);
        // The old and new passwords are encrypted separately before they are sent.
        getModel().request(HttpRequest.create("/wallet/changePassword")
                         .put("oldPasswd", CryptoUtil.encrypt(oldPayPwd))
                         .put("newPasswd", CryptoUtil.encrypt(newPayPwd)),
                 resp -> onChangePasswordResult(resp));
    }

    private void onChangePasswordResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // A password change success posts 3 on the shared size LiveData.
            getSizeLiveData().postValue(3);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 设置支付密码
     *
     * @param payWord 支付密码
     * @param bankId  支付方式id
     * @param mobile  手机号
     */
    public void initPin(String payWord, int bankId, String mobile) {
        // Does not touch the loading flag, and the whole response goes to initPinResult, so the
        // observer must check isOk itself.
        getModel().request(HttpRequest.create("/wallet/initPin")
                         .put("payPassword", CryptoUtil.encrypt(payWord))
                         .put("openPaymentId", bankId)
                         .put("mobile", mobile),
                 resp -> onInitPinResult(resp));
    }

    private void onInitPinResult(BaseResp resp) {
        initPinResult.postValue(resp);
    }

    /**
     * 清空所有支付方式
     */
    public void clearAllPaymentMethods() {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/clearAllPaymentMethod").setFlag(true), resp -> onClearAllResult(resp));
    }

    /**
     * Calls setValue instead of postValue, so this callback must run on the main thread. Loading
     * is cleared after the result is posted, while the other callbacks clear it first.
     */
    private void onClearAllResult(BaseResp resp) {
        if (resp.isOk()) {
            // A clear-all success posts 4.
            getSizeLiveData().postValue(4);
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * The Disposable from subscribe is not kept, so the query cannot be cancelled from here.
     */
    @SuppressLint("CheckResult")
    public void loadBindCards() {
        Observable.create(new ObservableOnSubscribe<List<WalletBindCard>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WalletBindCard>> emitter) {
                // Runs on the io scheduler, which keeps the database read off the main thread.
                List<WalletBindCard> cards = WalletBindCardDao.getInstance().getDistinctCards();
                if (cards != null) {
                    emitter.onNext(cards);
                } else {
                    // A null list completes without emitting anything, so bindCards keeps its
                    // previous value.
                    emitter.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<List<WalletBindCard>>() {
              @Override
              public void accept(List<WalletBindCard> cards) {
                  // The result is delivered on the main thread, but it is still posted, so
                  // observers get it on a later main-loop pass.
                  bindCards.postValue(cards);
              }
          }, new Consumer<Throwable>() {
              // Errors from the query are ignored and leave bindCards unchanged.
              @Override
              public void accept(Throwable throwable) {
              }
          });
    }
}
