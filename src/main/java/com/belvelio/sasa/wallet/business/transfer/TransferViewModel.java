/*
 * Wraps the wallet and third-party pay HTTP endpoints used by the transfer screens. Each public
 * request method builds an HttpRequest and passes it to getModel().sendRequest. A private handler
 * then posts the outcome into one of the MutableLiveData fields, or into the base class's loading,
 * error, size, warning or tip LiveData, which activities observe. The four money-moving calls
 * share one rule set: the password is encrypted unless type is 1, a 22001 failure code goes to the
 * size LiveData, and other failures post the server message. Success posts 0 to size, except the
 * chat transfer, which posts a ChatTransferResult.
 */
package com.belvelio.sasa.wallet.business.transfer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.ChatTransferResult;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.discovery.DiscoveryPagePartModel;
import com.belvelio.sasa.common.bean.discovery.MachSupportCardModel;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.belvelio.sasa.wallet.bean.EcoCashAccountModel;
import com.belvelio.sasa.wallet.bean.ScanQRPayModel;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransferViewModel extends AbsViewModel<WalletViewModel> {
    /**
     * Every update uses postValue, which may be called from any thread; if several posts land
     * before the main thread runs, observers see only the latest.
     */
    private MutableLiveData<ScanQRPayModel> scanResult = new MutableLiveData<ScanQRPayModel>();
    private MutableLiveData<EcoCashAccountModel> ecoCashAccount = new MutableLiveData<EcoCashAccountModel>();
    private MutableLiveData<Integer> payResultCode = new MutableLiveData<Integer>();
    private MutableLiveData<List<WalletBindCard>> bindCards = new MutableLiveData<>();
    private MutableLiveData<WalletInfoModel> walletInfo = new MutableLiveData<>();
    private MutableLiveData<String> ecocashName = new MutableLiveData<>();
    private MutableLiveData<Integer> errorCode = new MutableLiveData<>();
    private MutableLiveData<DiscoveryPagePartModel> discoveryPart = new MutableLiveData<>();
    private MutableLiveData<List<MachSupportCardModel>> machCards = new MutableLiveData<>();
    /**
     * Filled only after a successful single-chat transfer, with the request's own values copied
     * into the server's result.
     */
    private MutableLiveData<ChatTransferResult> chatResult = new MutableLiveData<>();
    public MutableLiveData<ChatTransferResult> getChatResult() {
        return chatResult;
    }

    public TransferViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 提交二维码转账
     */
    public void payByQrCode(String qrCode) {
        // Loading is switched on here and off at the start of handleQrPayResponse, on both success
        // and failure.
        getLoadingLiveData().postValue(true);
        HttpRequest req = HttpRequest.post("/wallet/qrCodePay")
                .needAuth(true)
                .addParam("qrcode", qrCode);
        getModel().sendRequest(req, resp -> handleQrPayResponse(resp));
    }


    private void handleQrPayResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            scanResult.postValue(resp.getData(ScanQRPayModel.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
            // Null is posted on failure so scanResult observers are notified of the failure too,
            // not only the error observer.
            scanResult.postValue(null);
        }
    }

    /**
     * 提交转账
     */
    public void submitTransfer(String toId,
                               String toMobile,
                               int type,
                               String mobile, String openPaymentId, String money, String remarks, String passwd, String clientMsgId) {
        getLoadingLiveData().postValue(true);
        WalletViewModel model = getModel();

        // sequenceId carries the caller's clientMsgId; sendChatTransfer sends the same kind of id
        // under the name clientMsgId.
        HttpRequest req = HttpRequest.post("/wallet/paySubmit")
                .needAuth(true)
                .addParam("toId", toId)
                .addParam("toMobile", toMobile)
                .addParam("type", String.valueOf(type))
                .addParam("mobile", mobile)
                .addParam("openPaymentId", openPaymentId)
                .addParam("money", money)
                .addParam("remarks", remarks)
                .addParam("sequenceId", clientMsgId);

        // Only type 1 sends passwd as given; every other type sends it through CryptoUtil.encrypt.
        // The password is added to the request after this step.
        if (type != 1) {
            passwd = CryptoUtil.encrypt(passwd);
        }
        model.sendRequest(req.addParam("passwd", passwd),
                resp -> handleTransferResponse(resp));
    }

    private void handleTransferResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The size LiveData doubles as a result code here. It gets 0 on success and 22001
            // passed through unchanged, so observers must read it as a code. Every other failure
            // goes to the error LiveData as the server message.
            getSizeLiveData().postValue(0);
        } else {
            if (resp.getCode() == 22001) {
                getSizeLiveData().postValue(resp.getCode());
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }


    /**
     * 单聊中转账
     */
    public void sendChatTransfer(IChat chat, String toMobile, int type, String myMobile, String openPaymentId, String money, String remarks,String passwd,String clientMsgId) {
        getLoadingLiveData().postValue(true);
        WalletViewModel model = getModel();

        // toId comes from chat.getTargetId(), so chat must not be null.
        HttpRequest req = HttpRequest.post("/wallet/singleChatTransfer")
                .needAuth(true)
                .addParam("toId", chat.getTargetId())
                .addParam("toMobile",toMobile)
                .addParam("type", String.valueOf(type))
                .addParam("mobile", myMobile)
                .addParam("openPaymentId", openPaymentId)
                .addParam("money", money)
                .addParam("remarks", remarks)
                .addParam("clientMsgId", clientMsgId);

        if (type != 1) {
            passwd = CryptoUtil.encrypt(passwd);
        }
        // The callback captures every request argument so the handler can copy them into the
        // result without storing extra state.
        model.sendRequest(req.addParam("passwd", passwd),
                resp -> handleChatTransferResponse(chat, toMobile,type, myMobile, openPaymentId, money, remarks,clientMsgId, resp));
    }


    private void handleChatTransferResponse(IChat chat, String toMobile,
                                            int type, String mobile, String openPaymentId, String money, String remarks,String clientMsgId, BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            // Example: after sending money "10" with remarks "rent", the posted result holds those
            // values, the chat's target id, a fresh Snowflake message id, and the current server
            // time in seconds as text.
            ChatTransferResult data = baseResp.getData(ChatTransferResult.class);
            data.setToId(chat.getTargetId());
            data.setToMobile(toMobile);
            data.setType(String.valueOf(type));
            data.setMobile(mobile);
            data.setOpenPaymentId(openPaymentId);
            data.setMoney(money);
            data.setRemarks(remarks);
            data.setClientMsgId(clientMsgId);
            data.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText());
            data.setMsgTime(TimeUtil.serverSecondsString());
            getChatResult().postValue(data);
        } else {
            // Same failure routing as handleTransferResponse: 22001 goes to the size LiveData, and
            // chatResult is not posted.
            if (baseResp.getCode() == 22001) {
                getSizeLiveData().postValue(baseResp.getCode());
            } else {
                getErrorLiveData().postValue(baseResp.getMsg());
            }
        }
    }


    public void loadWalletInfo() {
        // This request is not marked needAuth and does not touch the loading flag; a failure posts
        // only the error message.
        getModel().sendRequest(HttpRequest.post("/wallet/info"),
                resp -> handleWalletInfoResponse(resp));
    }

    private void handleWalletInfoResponse(BaseResp resp) {
        if (resp.isOk()) {
            walletInfo.postValue(resp.getData(WalletInfoModel.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 查找ecocash名称
     */
    public void findEcocashName(String mobile, String openPaymentId) {
        // TransferToEcoCashActivity calls this whenever the keyboard is hidden with a non-empty
        // number, or after a contact is picked.
        getModel().sendRequest(HttpRequest.post("/wallet/ecocashFindMobile")
                        .needAuth(true)
                        .addParam("mobile", mobile)
                        .addParam("openPaymentId", openPaymentId),
                resp -> handleEcocashNameResponse(resp));
    }

    private void handleEcocashNameResponse(BaseResp resp) {
        if (resp.isOk()) {
            // The response is parsed into the private EcocashName holder, and only its name is
            // posted.
            ecocashName.postValue(resp.getData(EcocashName.class).getName());
        }else{
            // An empty string is posted before the error so the screen clears any name left from a
            // previous lookup.
            ecocashName.postValue("");
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    /**
     * 转账到 EcoCash
     */
    public void submitEcocashPayment(String toMobile,
                                     int type,
                                     String mobile, String openPaymentId, String money, String remarks, String passwd, String nickName) {
        getLoadingLiveData().postValue(true);
        WalletViewModel model = getModel();

        // Unlike the wallet transfer, this carries the recipient's nickName and sends no sequence
        // id.
        HttpRequest req = HttpRequest.post("/wallet/ecocashPaySubmit")
                .needAuth(true)
                .addParam("toMobile", toMobile)
                .addParam("type", String.valueOf(type))
                .addParam("mobile", mobile)
                .addParam("openPaymentId", openPaymentId)
                .addParam("nickName", nickName)
                .addParam("money", money)
                .addParam("remarks", remarks);

        if (type != 1) {
            passwd = CryptoUtil.encrypt(passwd);
        }

        model.sendRequest(req.addParam("passwd", passwd),
                resp -> handleEcocashPaymentResponse(resp));
    }

    private void handleEcocashPaymentResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(0);
        } else {
            if (resp.getCode() == 22001) {
                getSizeLiveData().postValue(resp.getCode());
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }


    /**
     * 拉取好友的钱包绑定信息
     */
    public void loadFriendBinds(String friendId) {
        // The result lands in bindCards, the same LiveData that handleMerchantAccountsResponse
        // fills, so an observer cannot tell which call produced a list.
        getModel().sendRequest(HttpRequest.post("/wallet/friendBinds")
                        .needAuth(true)
                        .addParam("friendId", friendId),
                resp -> handleFriendBindsResponse(resp));
    }

    /**
     * The Gson TypeToken keeps the element type, so the list comes back as WalletBindCard objects
     * rather than generic maps.
     */
    private void handleFriendBindsResponse(BaseResp resp) {
        if (resp.isOk()) {
            bindCards.postValue((List<WalletBindCard>) resp.getList(new TypeToken<List<WalletBindCard>>() {
            }.getType()));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 推送付款邀请
     */
    public void pushInvitation(String friendId, String openPaymentId) {
        getModel().sendRequest(HttpRequest.post("/wallet/pushInvitation")
                        .needAuth(true)
                        .addParam("friendId", friendId)
                        .addParam("openPaymentId", openPaymentId),
                resp -> handlePushInvitationResponse(resp));
    }

    private void handlePushInvitationResponse(BaseResp resp) {
        if (resp.isOk()) {
            // Success posts the common_tip_sent_sus string through the warning LiveData; no field
            // changes.
            getWarningLiveData().postValue(StringUtils2.getString(R.string.common_tip_sent_sus));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    public void loadDiscoveryPart(String appId) {
        // Example: appId "abc" requests /v2/discovery/findByAppId/abc/1 with GET, marked cache()
        // and needAuth.
        getModel().sendRequest(HttpRequest.get(String.format("/v2/discovery/findByAppId/%s/1", appId)).cache().needAuth(true),
                resp -> handleDiscoveryResponse(resp));
    }

    private void handleDiscoveryResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            List<DiscoveryPagePartModel> models = (List<DiscoveryPagePartModel>) resp.getList(new TypeToken<List<DiscoveryPagePartModel>>() {
            }.getType());
            // Only the first model is posted; a null or empty list posts nothing, so observers
            // keep whatever value they already had.
            if (models != null && models.size() > 0)
                discoveryPart.postValue(models.get(0));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 商家账号
     */
    public void loadMerchantAccounts(JSONObject qrCodeJson) {
        // Missing keys in qrCodeJson become empty strings through optString, so the request is
        // still sent. The JSON key is merchId, while the parameter sent is merchantId.
        getModel().sendRequest(HttpRequest.post("/third/pay/getMerchantAccountList")
                        .needAuth(true)
                        .addParam("merchantId", qrCodeJson.optString("merchId"))
                        .addParam("appId", qrCodeJson.optString("appId"))
                        .addParam("feeType", qrCodeJson.optString("feeType"))
                        .addParam("orderId", qrCodeJson.optString("orderId"))
                        .addParam("deviceInfo", "WEB"),
                resp -> handleMerchantAccountsResponse(resp));
    }

    private void handleMerchantAccountsResponse(BaseResp resp) {
        if (resp.isOk()) {
            List<MachSupportCardModel> models = (List<MachSupportCardModel>) resp.getList(new TypeToken<List<MachSupportCardModel>>() {
            }.getType());
            List<WalletBindCard> walletBindCards = new ArrayList<>();
            if (models != null) {
                // Each merchant account becomes a WalletBindCard with only openPaymentId and
                // mobile (the merchant account) set. Two models yield two cards, and a null list
                // posts an empty list rather than null.
                for (MachSupportCardModel model : models) {
                    WalletBindCard card = new WalletBindCard();
                    card.setOpenPaymentId(model.getOpenPaymentId());
                    card.setMobile(model.getMerchantAccount());
                    walletBindCards.add(card);
                }
            }
            bindCards.postValue(walletBindCards);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    /**
     * 提交商家支付
     */
    public void payOrder(JSONObject qrCodeJson, String merchantId, String mobile, String money, String openPaymentId, int type, String passwd) {
        // Progress is signalled with the wallet_tip_processing tip rather than the loading flag.
        getTipResIdLiveData().postValue(R.string.wallet_tip_processing);

        WalletViewModel model = getModel();

        HttpRequest req = HttpRequest.post("/third/pay/payOrder")
                .needAuth(true)
                .addParam("appId", qrCodeJson.optString("appId"))
                .addParam("merchantId", merchantId)
                .addParam("deviceInfo", "WEB")
                .addParam("orderId", qrCodeJson.optString("orderId"))
                .addParam("mobile", mobile)
                .addParam("money", money)
                .addParam("openPaymentId", openPaymentId)
                .addParam("type", String.valueOf(type));

        if (type != 1) {
            passwd = CryptoUtil.encrypt(passwd);
        }
        // timestamp and sign are copied from the scanned JSON as they are; nothing here computes
        // them.
        model.sendRequest(req
                        .addParam("passwd", passwd)
                        .addParam("timestamp", qrCodeJson.optString("timestamp"))
                        .addParam("sign", qrCodeJson.optString("sign")),
                resp -> handlePayOrderResponse(qrCodeJson, resp));
    }

    private void handlePayOrderResponse(JSONObject qrCodeJson, BaseResp resp) {
        if (resp.isOk()) {
            getSizeLiveData().postValue(0);
            // On success the order id is also broadcast on LiveBus under H5_PAY_RESULT, so
            // listeners outside this ViewModel learn which order was paid.
            LiveBus.getInstance().post(LiveBusKey.H5_PAY_RESULT, qrCodeJson.optString("orderId"));
        } else {
            if (resp.getCode() == 22001) {
                getSizeLiveData().postValue(resp.getCode());
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

    public MutableLiveData<ScanQRPayModel> getScanResult() {
        return scanResult;
    }

    public MutableLiveData<Integer> getPayResultCode() {
        return payResultCode;
    }

    public MutableLiveData<List<WalletBindCard>> getBindCards() {
        return bindCards;
    }

    public MutableLiveData<WalletInfoModel> getWalletInfo() {
        return walletInfo;
    }

    public MutableLiveData<String> getEcocashName() {
        return ecocashName;
    }

    public MutableLiveData<DiscoveryPagePartModel> getDiscoveryPart() {
        return discoveryPart;
    }

    private static class EcocashInfo implements Serializable {
        String nickName;

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    /**
     * Response shape for the ecocash name lookup; only name is read.
     */
    private class EcocashName implements Serializable {
        String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
