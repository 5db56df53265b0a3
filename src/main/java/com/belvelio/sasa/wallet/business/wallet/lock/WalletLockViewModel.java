/*
 * Holds the lock settings for the lock screens and sends PIN checks to the server. The appLock
 * flag, set by each activity from its app_lock extra, decides whether the lock kind and pattern go
 * to LockManager or to WalletLockSp. It must be set before any getter or setter runs, or the
 * wallet store is used. verifyPassword raises the loading flag and sends the encrypted PIN with
 * auth. On reply it drops the flag and posts to the verify result: 0 for success, otherwise the
 * server code.
 */
package com.belvelio.sasa.wallet.business.wallet.lock;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.wallet.base.WalletViewModel;

public class WalletLockViewModel extends AbsViewModel<WalletViewModel> {
    private boolean appLock;
    /**
     * Observed by WalletLockVerifyActivity, where 0 means a correct PIN.
     */
    private MutableLiveData<Integer> resultLiveData = new MutableLiveData<>();

    public WalletLockViewModel(@NonNull Application application) {
        super(application);
    }

    public void setAppLock(boolean appLock) {
        this.appLock = appLock;
    }

    public void verifyPassword(String pwd) {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/verifyPassword")
                .setAuth(true)
                .addParam("passwd", (Object) CryptoUtil.encrypt(pwd)), this::handleVerifyResponse);
    }

    private void handleVerifyResponse(BaseResp resp) {
        // The loading flag is dropped before the result is posted, on success and failure alike.
        getLoadingLiveData().postValue(false);
        if(resp.isOk()) {
            resultLiveData.postValue(0);
        }else {
            // A failure passes on the server's own code, which the screen shows as a wrong PIN
            // whatever its value.
            resultLiveData.postValue(resp.getCode());
        }
    }

    public int getLockType() {
        if(appLock) {
            return LockManager.getInstance().getLockType();
        }else {
            return WalletLockSp.getInstance().getLockMode();
        }
    }

    public void setLockType(int lockType) {
        if(appLock) {
            LockManager.getInstance().setLockType(lockType);
        }else {
            WalletLockSp.getInstance().setLockType(lockType);
        }
    }

    public String getPassword() {
        if(appLock) {
            return LockManager.getInstance().getPattern();
        }else {
            return WalletLockSp.getInstance().getPattern();
        }
    }

    public void setPassword(String pattern) {
        if(appLock) {
            LockManager.getInstance().setPattern(pattern);
        }else {
            WalletLockSp.getInstance().setPattern(pattern);
        }
    }

    public MutableLiveData<Integer> getVerifyResult() {
        return resultLiveData;
    }
}
