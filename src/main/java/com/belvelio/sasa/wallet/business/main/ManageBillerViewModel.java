/*
 * Loads the wallet's services, wallet info and bound cards over HTTP through the parent model and
 * publishes each result on its own LiveData for the screen to observe. It also runs the balance
 * check and decides whether the lock password must be verified. The service and bound-card
 * callbacks keep the last raw response string and ignore an identical one that arrives next, so
 * observers see no repeat. Bound cards replace the stored cards in WalletBindCardDao; the stored
 * cards are then reloaded and grouped by WalletBindCard.getFormatCard, and the map is posted.
 */
package com.belvelio.sasa.wallet.business.main;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.user.LockManager;
import com.belvelio.sasa.common.user.WalletLockSp;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.belvelio.sasa.wallet.bean.BillerModel;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ManageBillerViewModel extends AbsViewModel<WalletViewModel> {

    private MutableLiveData<BillerModel.BillerListModel> billerListLiveData = new MutableLiveData(); // 账单列表
    private MutableLiveData<BillerModel.BillerListModel> countryBillerListLiveData = new MutableLiveData(); // 当前国家的账单列表
    private MutableLiveData<Map<String, ArrayList<WalletBindCard>>> bindCardsLiveData = new MutableLiveData(); // 绑定卡片列表
    private MutableLiveData<WalletInfoModel> walletInfoLiveData = new MutableLiveData(); // 钱包信息
    private MutableLiveData<Integer> resultCodeLiveData = new MutableLiveData(); // 处理结果编码

    public ManageBillerViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<BillerModel.BillerListModel> getBillerListLiveData() {
        return billerListLiveData;
    }

    public MutableLiveData<BillerModel.BillerListModel> getCountryBillerListLiveData() {
        return countryBillerListLiveData;
    }

    public MutableLiveData<WalletInfoModel> getWalletInfoLiveData() {
        return walletInfoLiveData;
    }

    public MutableLiveData<Map<String, ArrayList<WalletBindCard>>> getBindCardsLiveData() {
        return bindCardsLiveData;
    }

    public MutableLiveData<Integer> getResultCodeLiveData() {
        return resultCodeLiveData;
    }

    // 是否需要验证密码
    public boolean needVerifyPassword() {
        // Every call clears a pending lock flag as a side effect. Lock mode 3 never needs
        // verification; otherwise it is needed once more than AppConfig.defaultTimeoutMs has
        // passed since the last recorded verification, which updateVerifyTime resets.
        if(LockManager.getInstance().isPendingFlag()){
            LockManager.getInstance().setPendingFlag(false);
        }

        if(getLockMode() == 3){
            return false;
        }

        return (System.currentTimeMillis() - WalletLockSp.getInstance().getLastVerifyTime()) > AppConfig.defaultTimeoutMs;
    }

    public int getLockMode() {
        return WalletLockSp.getInstance().getLockMode();
    }

    public String getLockStatus() {
        return WalletLockSp.getInstance().getLockStatus();
    }

    public void updateVerifyTime() {
        WalletLockSp.getInstance().updateVerifyTime();
    }

    /**
     * 查询服务列表
     */
    private String lastServiceResp = "";
    public void queryServices() {
        BillerModel.BillerListModel billerListModel = new BillerModel.BillerListModel();
        billerListModel.setCountryId(WalletSp.getInstance().getCountryId());
        billerListModel.setCountry(WalletSp.getInstance().getCountry());

        // Captured by the callback and cleared before each refill, so an accepted response
        // replaces the services instead of appending to them.
        List billerModels = new ArrayList<>();
        HttpRequest request = HttpRequest.create("/v2/wallet/service")
                .useCache(true)
                .addParam("countryId", (Object) billerListModel.getCountryId());

        getModel().request(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                if(resp.isOk()){
                    if(!TextUtils.isEmpty(lastServiceResp) && lastServiceResp.equals(resp.getRespResult())){
                        return;
                    }
                    lastServiceResp = resp.getRespResult();

                    BillerModel.BillerListModel respBillerListModel = resp.getData(BillerModel.BillerListModel.class);
                    billerModels.clear();
                    billerModels.addAll(respBillerListModel.getServices());

                    // With no stored country, the response's country is saved as the service
                    // country. When a country is stored but the response names a different one,
                    // the response is also posted on countryBillerListLiveData.
                    if(StringUtils2.isEmpty(WalletSp.getInstance().getCountryId())){
                        WalletSp.getInstance().setServiceCountry(respBillerListModel.getCountryId(), respBillerListModel.getCountry());
                    } else if(!respBillerListModel.getCountryId().equals(billerListModel.getCountryId())){
                        countryBillerListLiveData.postValue(respBillerListModel);
                    }

                    // The posted object is the model built before the request, now filled with the
                    // response's services and country fields.
                    billerListModel.getServices().clear();
                    billerListModel.getServices().addAll(billerModels);
                    billerListModel.setCountryId(respBillerListModel.getCountryId());
                    billerListModel.setCountry(respBillerListModel.getCountry());
                    billerListModel.setCountryCode(respBillerListModel.getCountryCode());
                    getBillerListLiveData().postValue(billerListModel);
                }
            }
        });
    }

    /**
     * 钱包信息
     */
    public void queryWalletInfo() {
        HttpRequest request = HttpRequest.create("/wallet/info");
        getModel().request(request, this::onWalletInfoLoaded);
    }

    private void onWalletInfoLoaded(BaseResp resp) {
        if(resp.isOk()){
            WalletInfoModel infoModel = resp.getData(WalletInfoModel.class);
            // The security mobile and its code are saved to WalletSp before observers are
            // notified.
            WalletSp.getInstance().setSecurityMobileCode(infoModel.getSecurityMobileCode());
            WalletSp.getInstance().setSecurityMobile(infoModel.getSecurityMobile());
            walletInfoLiveData.postValue(infoModel);
        }
    }

    /**
     * 查询绑定卡片列表
     */
    private String lastBindCardResp = "";
    public void queryBindCards() {
        HttpRequest request = HttpRequest.create("/wallet/obtainBing")
                .useCache(true);
        getModel().request(request, this::onBindCardsLoaded);
    }

    private void onBindCardsLoaded(BaseResp resp) {
        if(resp.isOk()){
            if(!TextUtils.isEmpty(lastBindCardResp) && lastBindCardResp.equals(resp.getRespResult())){
                return;
            }
            lastBindCardResp = resp.getRespResult();
            List<WalletBindCard> list = (List<WalletBindCard>) resp.getList(new TypeToken<List<WalletBindCard>>() {}.getType());
            // replaceAll writes the new list and then calls queryCardsFromDb. That reloads all
            // stored cards asynchronously and passes them to onCardsGrouped, which formats them
            // into the keyed map posted on bindCardsLiveData.
            WalletBindCardDao.getInstance().replaceAll(list, this::queryCardsFromDb);
        } else {
            // A failed bound-card request posts the server message on the error LiveData and
            // leaves the cached response untouched.
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void onCardsGrouped(List list) {
        WalletBindCard.getFormatCard(list, this::onCardsFormatted);
    }

    private void onCardsFormatted(Map map) {
        bindCardsLiveData.postValue(map);
    }

    private void queryCardsFromDb(boolean isFromFront) {
        WalletBindCardDao.getInstance().loadAllAsync(this::onCardsGrouped);
    }

    /**
     * 查询卡片余额；type 不为 1 时密码加密后提交
     */
    public void checkBalances(String mobile, String bingId, String openPaymentId, int type, String password) {
        // The processing tip and loading state are posted before the request; onCheckBalanceResult
        // clears loading on every response.
        getTipResIdLiveData().postValue(R.string.wallet_tip_processing);
        getLoadingLiveData().postValue(true);

        HttpRequest request = HttpRequest.create("/wallet/checkBalances")
                .setSecure(true)
                .addParam("mobile", (Object) mobile)
                .addParam("bingId", (Object) bingId)
                .addParam("openPaymentId", (Object) openPaymentId)
                .addParam("type", (Object) String.valueOf(type));

        String passwd = (type == 1) ? password : CryptoUtil.encrypt(password);
        getModel().request(request.addParam("passwd", (Object) passwd), this::onCheckBalanceResult);
    }

    private void onCheckBalanceResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if(resp.isOk()){
            // A success and code 22001 both post the code for the screen to act on; any other
            // failure only shows the server message as a toast.
            resultCodeLiveData.postValue(resp.getCode());
        } else if(resp.getCode() == 22001){
            resultCodeLiveData.postValue(resp.getCode());
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }
}
