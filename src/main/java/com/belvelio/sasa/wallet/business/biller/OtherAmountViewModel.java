/*
 * Backs the wallet payment and lookup screens. Each public method builds an HttpRequest and hands
 * it to getModel().request with a callback, and the callback turns the BaseResp into LiveData
 * updates. Lookups post the parsed bean on success. On failure they post an error message, and
 * every lookup except wallet info also posts null. Payment submissions report success through the
 * inherited size LiveData (0 from the v2 merchant and bill payments, 1 from the other pay
 * endpoints) and report failures through the error LiveData. Agent info and account lookup post
 * the raw response unexamined through getBaseResult.
 */
package com.belvelio.sasa.wallet.business.biller;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.belvelio.sasa.wallet.bean.BillerInfo;
import com.belvelio.sasa.wallet.bean.EcoCashAccountModel;
import com.belvelio.sasa.wallet.bean.MerchantInfo;
import com.belvelio.sasa.wallet.bean.FendanoMerchantPayQRInfo;

public class OtherAmountViewModel extends AbsViewModel<WalletViewModel> {
    private final MutableLiveData<EcoCashAccountModel> baseResult = new MutableLiveData<>();
    private final MutableLiveData<MerchantInfo> merchantInfo = new MutableLiveData<>();
    private final MutableLiveData<FendanoMerchantPayQRInfo> merchantPayQrInfo = new MutableLiveData<>();
    private final MutableLiveData<BillerInfo> billerInfo = new MutableLiveData<>();
    private final MutableLiveData<BillerInfo> accountBillerInfo = new MutableLiveData<>();
    private final MutableLiveData<WalletInfoModel> walletInfo = new MutableLiveData<>();
    /**
     * Set only when a payment reply has code 22002, holding the loanMoney value read from the
     * response data.
     */
    private final MutableLiveData<String> loanMoney = new MutableLiveData<>();
    /**
     * Carries unparsed responses from fetchAgentInfo and lookupAccount, success or failure alike.
     */
    private final MutableLiveData<BaseResp> resultResp = new MutableLiveData<>();

    public OtherAmountViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Hands out resultResp, not the baseResult field, so observers receive the agent info and
     * account lookup replies.
     */
    public MutableLiveData<BaseResp> getBaseResult() {
        return resultResp;
    }

    public MutableLiveData<MerchantInfo> getMerchantInfo() {
        return merchantInfo;
    }

    public MutableLiveData<BillerInfo> getBillerInfo() {
        return billerInfo;
    }

    public MutableLiveData<BillerInfo> getAccountBillerInfo() {
        return accountBillerInfo;
    }

    public MutableLiveData<WalletInfoModel> getWalletInfo() {
        return walletInfo;
    }

    public MutableLiveData<String> getLoanMoney() {
        return loanMoney;
    }

    /**
     * 请求商家付款
     *
     * @param merchantAccount 商家账户
     * @param password        支付密码，type 不为 1 时先加密
     */
    public void submitMerchantPayment(String qrCode, String merchantAccount, String mobile, String openPaymentId, String money, String password, int type, int isLoan, String loanMoney) {
        // Loading is switched on before the request, and onMerchantPaymentResult switches it off
        // first on every outcome.
        getLoadingLiveData().postValue(true);

        // Uses the v2 path with setNewApi(true), and type goes out as its decimal string, so type
        // 1 is sent as "1".
        HttpRequest request = HttpRequest.create("/v2/wallet/merchantPayment")
                .setNewApi(true)
                .addParam("qrCode", qrCode)
                .addParam("merchantAccount", merchantAccount)
                .addParam("mobile", mobile)
                .addParam("openPaymentId", openPaymentId)
                .addParam("money", money)
                .addParam("type", String.valueOf(type));
        // The passwd param is appended only after this step, so the request always carries the
        // final, possibly encrypted, value.
        if (type != 1) {
            password = CryptoUtil.encrypt(password);
        }

        // isLoan is sent as the loan param and the caller's loanMoney string as loanMoney,
        // alongside the password.
        getModel().request(request.addParam("passwd", password).addParam("loan", isLoan).addParam("loanMoney", loanMoney), OtherAmountViewModel.this::onMerchantPaymentResult);
    }

    /**
     * Maps the reply to one of four outcomes. Success posts 0 to the size LiveData. Code 22001
     * posts 22001 itself to the size LiveData, so observers see a nonzero value distinct from
     * success. Code 22002 posts the loanMoney data value. Any other code posts the message to the
     * error LiveData.
     */
    private void onMerchantPaymentResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(0);
        } else if (resp.getCode() == 22001) {
            getSizeLiveData().postValue(resp.getCode());
        } else if(resp.getCode() == 22002) {
            // Only this branch fills loanMoney, and it posts no error message.
            loanMoney.postValue(resp.getDataBasicValue("loanMoney"));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public MutableLiveData<FendanoMerchantPayQRInfo> getMerchantPayQrInfo() {
        return merchantPayQrInfo;
    }

    /**
     * 查询商家收款码信息
     */
    public void fetchFendanoMerchantInfo(String M, String T, String S) {
        // Of the lookups, only this one toggles loading, and it builds the request with
        // createSmpApi instead of create.
        getLoadingLiveData().postValue(true);
        // The caller's M, T and S values are sent under the keys "M", "T" and "S" unchanged.
        getModel().request(HttpRequest.createSmpApi("/smp-api/merchant/getInfo")
                .setNewApi(true).addParam("M", M)
                .addParam("T", T)
                .addParam("S", S), OtherAmountViewModel.this::onFendanoMerchantInfoResult);
    }

    /**
     * On failure, null is posted after the message, so observers of getMerchantPayQrInfo also
     * learn that the lookup failed.
     */
    private void onFendanoMerchantInfoResult(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            merchantPayQrInfo.postValue(baseResp.getData(FendanoMerchantPayQRInfo.class));
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
            merchantPayQrInfo.postValue(null);
        }
    }

    /**
     * 账单支付
     *
     * @param account       账户号码
     * @param password      支付密码，type 不为 1 时先加密
     */
    public void submitBillPayment(String billerAccount, String account, String money, int type, String mobile, String openPaymentId, String password, String serviceId, String information, int isLoan, String loanMoney) {
        // Follows the same flow as submitMerchantPayment against /v2/wallet/payment, with
        // billerAccount, account, serviceId and information in place of qrCode and
        // merchantAccount.
        getLoadingLiveData().postValue(true);

        HttpRequest request = HttpRequest.create("/v2/wallet/payment")
                .setNewApi(true)
                .addParam("billerAccount", billerAccount)
                .addParam("account", account)
                .addParam("money", money)
                .addParam("type", String.valueOf(type))
                .addParam("mobile", mobile)
                .addParam("openPaymentId", openPaymentId)
                .addParam("serviceId", serviceId)
                .addParam("information", information);
        if (type != 1) {
            password = CryptoUtil.encrypt(password);
        }
        getModel().request(request.addParam("passwd", password).addParam("loan", isLoan).addParam("loanMoney", loanMoney), OtherAmountViewModel.this::onBillPaymentResult);
    }

    /**
     * Maps replies exactly as onMerchantPaymentResult does: success posts 0, 22001 passes through
     * as the size value, 22002 fills loanMoney, and anything else posts the message.
     */
    private void onBillPaymentResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(0);
        } else if (resp.getCode() == 22001) {
            getSizeLiveData().postValue(resp.getCode());
        } else if(resp.getCode() == 22002) {
            loanMoney.postValue(resp.getDataBasicValue("loanMoney"));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Shows no loading indicator, and the reply is parsed into WalletInfoModel.
     */
    public void fetchWalletInfo() {
        getModel().request(HttpRequest.create("/wallet/info"), OtherAmountViewModel.this::onWalletInfoResult);
    }

    /**
     * Failure posts only the message, so walletInfo keeps its previous value, unlike the other
     * lookups, which post null.
     */
    private void onWalletInfoResult(BaseResp resp) {
        if (resp.isOk()) {
            walletInfo.postValue(resp.getData(WalletInfoModel.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 查询商家信息
     */
    public void fetchMerchantInfo(String merchantAccount) {
        // countryId is read from WalletSp's stored service country at call time rather than taken
        // from the caller; the biller and account-biller lookups do the same.
        getModel().request(HttpRequest.create("/wallet/merchantInfo")
                .addParam("merchantAccount", merchantAccount)
                .addParam("countryId", WalletSp.getInstance().getServiceCountryId()), OtherAmountViewModel.this::onMerchantInfoResult);
    }

    /**
     * Posting null on failure lets an observer of getMerchantInfo clear any merchant shown from an
     * earlier lookup.
     */
    private void onMerchantInfoResult(BaseResp baseResp) {
        if (baseResp.isOk()) {
            merchantInfo.postValue(baseResp.getData(MerchantInfo.class));
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
            merchantInfo.postValue(null);
        }
    }

    /**
     * 查询账单商家信息
     */
    public void fetchBillerInfo(String billerCode) {
        // Looks up by billerCode and publishes to billerInfo, which getBillerInfo exposes.
        getModel().request(HttpRequest.create("/wallet/billerInfo")
                .addParam("billerCode", billerCode)
                .addParam("countryId", WalletSp.getInstance().getServiceCountryId()), OtherAmountViewModel.this::onBillerInfoResult);
    }

    private void onBillerInfoResult(BaseResp baseResp) {
        if (baseResp.isOk()) {
            billerInfo.postValue(baseResp.getData(BillerInfo.class));
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
            billerInfo.postValue(null);
        }
    }

    /**
     * 根据account_no及mobile查询账单商家信息
     */
    public void fetchAccountBillerInfo(String accountNo, String mobile, String serviceId) {
        // The result is parsed into the same BillerInfo type as fetchBillerInfo but is published
        // on the separate accountBillerInfo, so the two lookups never overwrite each other's
        // value.
        getModel().request(HttpRequest.create("/wallet/accountNoInfo")
                .addParam("accountNo", accountNo)
                .addParam("mobile", mobile)
                .addParam("serviceId", serviceId)
                .addParam("countryId", WalletSp.getInstance().getServiceCountryId()), OtherAmountViewModel.this::onAccountBillerInfoResult);
    }

    private void onAccountBillerInfoResult(BaseResp baseResp) {
        if (baseResp.isOk()) {
            accountBillerInfo.postValue(baseResp.getData(BillerInfo.class));
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
            accountBillerInfo.postValue(null);
        }
    }

    /**
     * 查询代理信息
     */
    public void fetchAgentInfo(String agentCode, String openPaymentId, int agentCategoryType) {
        // agentCategoryType is added as an int param, and the reply is passed on without being
        // checked.
        getModel().request(HttpRequest.create("/wallet/agentInfo")
                .addParam("agentCode", agentCode)
                .addParam("agentCategoryType", agentCategoryType)
                .addParam("openPaymentId", openPaymentId), OtherAmountViewModel.this::onAgentInfoResult);
    }

    /**
     * Posts the whole response whether it succeeded or not, so observers of getBaseResult must
     * check isOk themselves, and nothing is posted to the error LiveData.
     */
    private void onAgentInfoResult(BaseResp baseResp) {
        getBaseResult().postValue(baseResp);
    }
    /**
     * 请求学校缴费
     */
    public void submitSchoolPayment(String agentCode, String argentName, String amount, String countryId, int paymentType, String password
            , String academicYear, String walletType, String studentCode) {
        // Loading stays on until handleResult runs in the observer below.
        getLoadingLiveData().postValue(true);
        // Arguments go out under different keys: countryId as mobile, amount as money,
        // academicYear as uniqueCode, walletType as openPaymentId and studentCode as memberCode;
        // the password is added as received under password.
        HttpRequest request = HttpRequest.create("/wallet/paySchoolSubmit")
                .addParam("agentCode", agentCode)
                .addParam("agentName", argentName)
                .addParam("mobile", countryId)
                .addParam("money", amount)
                .addParam("type", paymentType)
                .addParam("password", password)
                .addParam("uniqueCode", academicYear)
                .addParam("openPaymentId", walletType)
                .addParam("memberCode", studentCode);
        // An anonymous Observer is used instead of a method reference, and onChanged only
        // delegates to handleResult.
        getModel().request(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp resp) {
                handleResult(resp);
            }
            public void handleResult(BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    // Success posts 1 here, whereas the v2 payment callbacks post 0.
                    getSizeLiveData().postValue(1);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }
    /**
     * 教会请求付款
     */
    public void submitChurchPayment(String agentcode,String agentname,String money,String num,
                                    int type,String password ,String ste,String str,String str2,String str3)
    {
        getLoadingLiveData().postValue(true);
        // Key mapping: num is sent as mobile, ste as uniqueCode, str as openPaymentId, str2 as
        // memberCode and str3 as churchPaymentType; the password is added as received.
        HttpRequest request = HttpRequest.create("/wallet/payChurchSubmit")
                .addParam("agentCode",agentcode)
                .addParam("agentName",agentname)
                .addParam("mobile",num)
                .addParam("money",money)
                .addParam("type",type)
                .addParam("password",password)
                .addParam("uniqueCode",ste)
                .addParam("openPaymentId",str)
                .addParam("memberCode",str2)
                .addParam("churchPaymentType",str3);
        // Handles the result the same way as submitSchoolPayment: loading is cleared first, then 1
        // is posted on success or the message otherwise.
        getModel().request(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp resp) {
                handleResult(resp);
            }
            public void handleResult(BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(1);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });



    }
    /**
     * 查询账户信息
     */
    public void lookupAccount(String phone2, String countryId, String cardNumber, String localId, String username, int type) {
        // Arguments are sent under these keys: phone2 as accountNumber, countryId as mobile,
        // cardNumber as type, localId as countryId, username as accountNo, and type as serviceId.
        getModel().request(HttpRequest.create("/wallet/accountLookup")
                .addParam("accountNumber", phone2)
                .addParam("mobile", countryId)
                .addParam("type", cardNumber)
                .addParam("countryId", localId)
                .addParam("accountNo", username)
                .addParam("serviceId", type), OtherAmountViewModel.this::onAccountLookupResult);
    }

    /**
     * Like onAgentInfoResult, it forwards the raw response with no loading or error handling.
     */
    private void onAccountLookupResult(BaseResp baseResp) {
        getBaseResult().postValue(baseResp);
    }
    /**
     * 账单请求付款
     *
     * @param amount        汇款金额
     * @param serviceId     服务ID
     * @param s             密码
     */
    public void payBill(String localId, String mobile,String username,String amount,
                                    int type,String countryId,String serviceId,String s)
    {
        getLoadingLiveData().postValue(true);
        // Key mapping: localId is sent as openPaymentId, mobile as account, username as
        // accountName, countryId as mobile, and s under payPassword rather than passwd or
        // password.
        getModel().request(HttpRequest.create("/wallet/payBill")
                .addParam("openPaymentId",localId)
                .addParam("account",mobile)
                .addParam("accountName",username)
                .addParam("money",amount)
                .addParam("type",type)
                .addParam("mobile",countryId)
                .addParam("serviceId",serviceId)
                .addParam("payPassword",s), OtherAmountViewModel.this::onPayBillResult);
    }

    /**
     * Posts 1 on success, like the school and church flows.
     */
    private void onPayBillResult(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }
    /**
     * 商家请求付款
     *
     * @param bilNumber     支付金额
     * @param s             密码
     */
    public void payMerchant(String localId,String bilNumber,int sn,String payType,
                                    String openPaymentId,String s)
    {
        getLoadingLiveData().postValue(true);
        // Key mapping: localId is sent as openPaymentId, bilNumber as money, sn as type, payType
        // as mobile, openPaymentId as serviceId, and s as payPassword.
        getModel().request(HttpRequest.create("/wallet/payMerchant")
                .addParam("openPaymentId",localId)
                .addParam("money",bilNumber)
                .addParam("type",sn)
                .addParam("mobile",payType)
                .addParam("serviceId",openPaymentId)
                .addParam("payPassword",s), OtherAmountViewModel.this::onPayMerchantResult);
    }

    /**
     * Handles the result like onPayBillResult: loading is cleared, then 1 is posted on success or
     * the message otherwise.
     */
    private void onPayMerchantResult(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }
}
