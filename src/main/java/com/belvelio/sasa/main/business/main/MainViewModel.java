/*
 * Coordinates the main screen's background work. Each public loader sends one request through the
 * model or the pay client and hands the reply to a matching handler. The handlers mostly persist
 * results into shared preference singletons, DAOs or static fields, or publish them on LiveBus or
 * this view model's LiveData for observers. Calls are independent of each other and need no
 * particular order. The bank card loader retries on its own through a counter, and the language
 * flow checks the stored version, then downloads the strings file on a background handler.
 */
package com.belvelio.sasa.main.business.main;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.LanguageBean;
import com.belvelio.sasa.common.bean.LastSeenConfigBean;
import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.MomentConfigBean;
import com.belvelio.sasa.common.bean.SettingAuthorityBean;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.WalletBindCard;
import com.belvelio.sasa.common.bean.WalletCardInfo;
import com.belvelio.sasa.common.bean.WatchConfigBean;
import com.belvelio.sasa.common.bean.wallet.WalletInfoModel;
import com.belvelio.sasa.common.db.dao.WalletBindCardDao;
import com.belvelio.sasa.common.db.dao.WalletCardInfoDao;
import com.belvelio.sasa.common.friend.BackgroundHandler;
import com.belvelio.sasa.common.friend.FriendManager;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.user.PaySharedPrefs;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.user.WalletSp;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.user.WifiFinderSp;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.pay.PayHttpClient;
import com.belvelio.sasa.common.http.pay.PayRequest;
import com.belvelio.sasa.common.http.pay.PayResp;
import com.belvelio.sasa.common.http.pay.bean.PayTokenBean;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.LocaleUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ContactsHelper;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.wallet.WalletStatus;
import com.belvelio.sasa.common.wififinder.WifiBean;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.belvelio.sasa.main.bean.RatingReqBean;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import sun.mappal.models.HybridLocation;

public class MainViewModel extends AbsViewModel<MyBaseMvvm> {

    /**
     * Attempt counter for loadBankCards. It is reset to 1 on success and incremented on each
     * failure, and a retry is sent only while it stays at 3 or below. Traced from 1: the first
     * failure makes it 2 and retries, the second makes it 3 and retries, and the third makes it 4
     * and stops, so one cycle sends at most three requests. It stays above 3 until a later success
     * resets it.
     */
    private int walletRetryCount = 1;
    /**
     * Created lazily by getObsStreamLiveData, so any code that reads it should use that getter
     * rather than the field.
     */
    private MutableLiveData<LiveObsStreamBean> obsStreamLiveData;
    /**
     * Receives nearby wifi results from loadNearbyWifi through postValue, so it is filled from
     * whatever thread delivers the response.
     */
    public MutableLiveData<List<WifiBean>> wifiListLiveData = new MutableLiveData<>();

    public MainViewModel(@NonNull Application application) {
        super(application);
    }

    protected void onActivityAttached(Activity activity) {

    }

    public void onEnter() {

    }

    public void onExit() {

    }

    /*******************************权限**********************************/

    public void loadAuthority() {
        // The authority list reply is parsed and stored by onAuthorityResponse.
        getModel().sendRequest(HttpRequest.create("/user/getAuthority"), this::onAuthorityResponse);
    }

    private void onAuthorityResponse(@Nullable BaseResp baseResp) {
        if (baseResp.isOk()) {
            List<SettingAuthorityBean> authorities = baseResp.getList(new TypeToken<List<SettingAuthorityBean>>() {
            }.getType());
            // A null or empty list leaves the previously stored authorities in place instead of
            // clearing them.
            if (authorities != null && authorities.size() > 0) {
                UserAuthoritySp.getInstance().setAuthorities(authorities);
            }
        }
    }

    /*******************************用户信息**********************************/
    /**
     * 加载并保存最新的用户信息
     */
    public void loadUserInfo() {
        // Both query parameters come from the user currently cached in UserCookies, so a user must
        // already be stored there before this is called.
        HttpRequest httpRequest = HttpRequest.create("/user/getInformation")
                .addParam("oauthUid", UserCookies.getUserInfo().getOauthUid())
                .addParam("oauthType", UserCookies.getUserInfo().getOauthType());
        getModel().sendRequest(httpRequest, new Observer() {
            @Override
            public void onChanged(@Nullable Object object) {
                onUserInfoResponse((BaseResp) object);
            }

            private void onUserInfoResponse(@Nullable BaseResp baseResp) {
                if (baseResp.isOk()) {
                    UserInfo userInfo = baseResp.getData(UserInfo.class);
                    if (userInfo != null) {
                        // The returned user is handed to UserCookies.mergeAuthFields, and a null
                        // data payload changes nothing. A failed reply sends its message to the
                        // error LiveData instead.
                        UserCookies.mergeAuthFields(userInfo);
                    }
                } else {
                    getErrorLiveData().postValue(baseResp.getMsg());
                }
            }
        });
    }

    /**
     * 查询用户是否已设置 PIN，结果通过 LiveBus 发送（"2000" 已设置，"5000" 未设置）
     */
    public void checkUserHavePin() {
        HttpRequest request = HttpRequest.create("/watch/v1.0/user/checkUserHavePin");
        getModel().sendRequest(request, this::onCheckPinResponse);
    }

    private void onCheckPinResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            // The server returns a bare boolean under "data". It is cast directly, and each
            // outcome is posted under the same LiveBus key.
            boolean pin = (Boolean) baseResp.getBasicValue("data");
            if (pin) {
                LiveBus.getInstance().post("post_watch_get_check_user_is_open", "2000");
            } else {
                LiveBus.getInstance().post("post_watch_get_check_user_is_open", "5000");
            }
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    /**
     * 获取 Firebase 推送 token 并上传到服务器
     */
    public void uploadPushToken() {
        // Fetching the token is asynchronous. The server upload happens inside the completion
        // listener, and only after the token task has succeeded.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // On failure the exception is only logged, and no request is sent to the server.
                if (!task.isSuccessful()) {
                    LogUtils.logMessage("pushToken--> getInstanceId failed:" + task.getException());
                    return;
                }

                // Get new Instance ID token
                String pushToken = task.getResult();
                LogUtils.logMessage("pushToken-req-->" + pushToken);
                HttpRequest httpRequest = HttpRequest.create("/user/modifyPushToken")
                        .setMethod(0)
                        .addParam("pushToken", StringUtils2.isNotEmpty(pushToken) ? pushToken : "")
                        .addParam("appType", "2")
                        .addParam("timeZone", TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.SHORT));
                // The lambda captures pushToken so the response log can show which token the
                // result code belongs to.
                getModel().sendRequest(httpRequest, response -> onPushTokenResponse(pushToken, response));
            }

            private void onPushTokenResponse(String pushToken, BaseResp baseResp) {
                LogUtils.logMessage("pushToken-resultCode=" + baseResp.getCode() + "-->" + pushToken);
            }
        });
    }

    /**
     * 上传登录的设备型号
     */
    public void uploadLoginDevice() {
        HttpRequest httpRequest = HttpRequest.create("/user/logindevice/upload")
                .addParam("appType", AppConfig.platformType)
                .addParam("deviceId", DeviceUtils.getDeviceId())
                .addParam("deviceName", DeviceUtils.getDeviceName());
        // The response is only logged. The callback logs the device id again and does not inspect
        // the reply.
        getModel().sendRequest(httpRequest, MainViewModel::onLoginDeviceUploaded);
    }

    private static void onLoginDeviceUploaded(@Nullable BaseResp baseResp) {
        LogUtils.logMessage("uploadLoginDevice->" + DeviceUtils.getDeviceId());
    }

    /*******************************钱包相关**********************************/
    public void loadBindCards() {
        getModel().sendRequest(HttpRequest.create("/wallet/obtainBing"), this::onBindCardsResponse);
    }

    private void onBindCardsResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            List<WalletBindCard> bindCardList = baseResp.getList(new TypeToken<List<WalletBindCard>>() {
            }.getType());
            // Replaces the locally stored bound cards with the server list. This happens only on
            // an ok reply, so a failure keeps the old rows.
            WalletBindCardDao.getInstance().replaceAll(bindCardList, null);
        }
    }

    /**
     * 获取客户的绑定银行卡列表，同步保存在本地数据库
     */
    public void loadBankCards() {
        HttpRequest httpRequest = HttpRequest.create("/wallet/bankCards/V3");
        httpRequest.addParam("versionId", AppConfig.appVersion);
        // The reply is handled by onBankCardsResponse, which may call this method again, as
        // counted by walletRetryCount.
        getModel().sendRequest(httpRequest, this::onBankCardsResponse);
    }

    private void onBankCardsResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            walletRetryCount = 1;
            List<WalletCardInfo> bankCardInfoList = baseResp.getList(new TypeToken<List<WalletCardInfo>>() {
            }.getType());
            // The local card table is replaced in full only on success, so a failed attempt leaves
            // the previous cards in the database.
            WalletCardInfoDao.getInstance().replaceAll(bankCardInfoList);
        } else {
            walletRetryCount++;
            if (walletRetryCount <= 3) {
                // Recursive retry. It is sent right away with no delay, and each new reply comes
                // back through this same handler.
                loadBankCards();
            }
        }
    }

    /**
     * 检查钱包的开通状态
     */
    public void loadWalletInfo() {
        getModel().sendRequest(HttpRequest.create("/wallet/info"), MainViewModel::onWalletInfoResponse);
    }

    private static void onWalletInfoResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            WalletInfoModel walletInfoModel = baseResp.getData(WalletInfoModel.class);
            // The secure phone fields go to WalletSp, while the status is written to a static
            // field of com.belvelio.sasa.common.config.AppConfig. That is a different class from
            // the imported AppConfig, which this file uses for request parameters.
            WalletSp.getInstance().setSecurePhoneCode(walletInfoModel.getSecurityMobileCode());
            WalletSp.getInstance().setSecurePhoneNumber(walletInfoModel.getSecurityMobile());
            com.belvelio.sasa.common.config.AppConfig.walletStatus = walletInfoModel.getStatus();
        }
    }

    /************************** 存储权限 *****************************/

    /**
     * 申请存储权限
     */
    public void requestStoragePermission(Activity activity) {
        // Only triggers the storage permission request. Both callbacks are empty, so the outcome
        // is not reported back to the caller.
        XXPermissions.with(activity).permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {

            }

            @Override
            public void noPermission(List<String> denied, boolean never) {

            }

        });
    }

    /**************************** 多语言同步 *********************************/
    public void updateLanguage(String language) {
        // versionNo is always sent as 0 and no loading indicator is shown. The decision whether to
        // download is made locally in onLanguageUpdated, using the version the server returns.
        HttpRequest request = HttpRequest.create("/common/updataLanguage")
                .setMethod(2)
                .addParam("appType", AppConfig.platformType)
                .addParam("language", language)
                .addParam("versionNo", 0)
                .setShowLoading(false);
        getModel().sendRequest(request, response -> onLanguageUpdated(language, response));
    }

    private void onLanguageUpdated(String language, BaseResp baseResp) {
        if (baseResp.isOk()) {
            LanguageBean langBean = baseResp.getData(LanguageBean.class);

            int currentVersion = LanguageManager.getInstance().getLanguageVersion(language);
            int newVersion = langBean.getVersionNo();

            String fileName = LocaleUtils.getStringsFileName(language);
            File storageFile = new File(FileUtils2.getDownloadDir(), fileName);
            // A download starts when the server version is newer than the stored one, or when the
            // local strings file is missing. For example, stored 3 and server 5 downloads. Stored
            // 5 and server 5 with the file present does nothing. If that file is deleted, it is
            // downloaded again at the same version.
            if (currentVersion < newVersion || !storageFile.exists()) {
                // The remote file name comes from the server bean, while the local file name comes
                // from LocaleUtils, so the two names can differ.
                String downloadUrl = AppConfig.osVersion + "/common/downLanguage?fileName=" + langBean.getFileName();
                downloadLanguage(language, newVersion, fileName, downloadUrl);
            }
        }
    }

    public void downloadLanguage(String language, int version, String fileName, String downloadUrl) {
        // Posts the download to the shared background work handler so it does not run on the
        // thread that delivered the response.
        BackgroundHandler.getInstance().getWorkHandler().post(() -> downloadFile(fileName, downloadUrl, language, version));
    }

    private void downloadFile(String fileName, String downloadUrl, String language, int version) {
        FileHttpUtil.downFile(FileUtils2.getDownloadDir(), fileName, downloadUrl, new FileDownloadCallback() {
            @Override
            public void onMainProgress(long download, long total, boolean isFinish) {
                LogUtils.logFormattedWithTag("onMainProgress->", "total=" + total + "\ndownload=" + download);
            }

            @Override
            public void onMainFailure(int statusCode, String errMsg) {
                LogUtils.logFormattedWithTag("onMainFailure->", errMsg);
            }

            @Override
            public void onMainResponse(File file) {
                LogUtils.logFormattedWithTag("onMainResponse->", file.getAbsolutePath());
                // The version is saved only after a successful download. After a failure the old
                // version stays, and the next updateLanguage call tries again.
                LanguageManager.getInstance().saveLanguageVersion(language, version);
            }
        });
    }

    /******************************* 评分活动问题反馈 **********************************/
    public void loadRatingRecommend() {
        // Built with the constructor and an explicit AppConfig.networkType rather than
        // HttpRequest.create.
        HttpRequest httpRequest = new HttpRequest(AppConfig.networkType, "/rating/rate/rateQuestion/recommend");
        httpRequest.setMethod(0);
        getModel().sendRequest(httpRequest, MainViewModel::onRatingRecommendResponse);
    }

    private static void onRatingRecommendResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            RatingReqBean ratingBean = baseResp.getData(RatingReqBean.class);
            // Observers of this LiveBus key receive the parsed rating bean. Nothing is posted on
            // failure.
            LiveBus.getInstance().post(LiveBusKey.MAIN_TO_RATING_GET_DATA_SUCCESS, ratingBean);
        }
    }

    /********************************** 钱包支付 *********************************/

    public void loadWalletInitData() {
        PayRequest httpRequest = PayRequest.create("/api-query/api-query/wallet/getWalletInitData");
        // Sent through PayHttpClient rather than getModel, so this request and its PayResp reply
        // follow the payment client's path.
        PayHttpClient.getInstance().sendRequest(httpRequest, MainViewModel::onWalletInitResponse);
    }

    private static void onWalletInitResponse(PayResp baseResp) {
        if (baseResp.isOk()) {
            PayTokenBean tokenData = baseResp.getData(PayTokenBean.class);

            PaySharedPrefs payPrefs = PaySharedPrefs.getInstance();
            payPrefs.setOpenId(tokenData.getOpenId());
            payPrefs.setCountryName(tokenData.getCountryName());
            payPrefs.setCountry(tokenData.getCountry());
            payPrefs.setSecurityMobile(tokenData.getSecurityMobile());
            payPrefs.setSecurityMobileCode(tokenData.getSecurityMobileCode());
            payPrefs.setTokensAmount(tokenData.getTokensAmount());
            // Each field of the pay token is copied into PaySharedPrefs one by one. Other screens
            // read these values from the preferences afterwards.
            payPrefs.setBlockChain(tokenData.getBlockChain());

            // Like the wallet status, this is static state shared across the app.
            WalletStatus.accountStatus = tokenData.getAccountStatus();
        }
    }

    /*********************** wifi推荐 ********************************/

    /**
     * 加载附近的wifi
     */
    public void loadNearbyWifi(HybridLocation location) {
        // Without a location no request is made, and wifiListLiveData keeps its last value.
        if (location == null) return;
        getModel().sendRequest(HttpRequest.create("/common/search/nearbywifi")
                        .addParam("lat", String.valueOf(location.getLatitude()))
                        .addParam("lon", String.valueOf(location.getLongitude()))
                        .addParam("range", WifiFinderSp.getInstance().getDistanceWithPopUpTrigger() <= 0 ? "2.0" : String.valueOf(WifiFinderSp.getInstance().getDistanceWithPopUpTrigger()))
                        .setCacheable(false)
                , (BaseResp baseResp) -> {
                    if (baseResp.isOk()) {
                        List<WifiBean> wifiBeans = baseResp.getList(new TypeToken<List<WifiBean>>() {
                        }.getType());
                        // Only an ok reply posts, and the parsed list is posted as returned.
                        wifiListLiveData.postValue(wifiBeans);
                    }
                });
    }


    /**************************** watch ************************************/

    /**
     * 检查用户的 watch 开启状态，结果通过 LiveBus 发送
     */
    public void checkWatchOpen() {
        HttpRequest httpRequest = HttpRequest.create("/watch/v1.0/user/checkUserIsOpen")
                .addParam("userId", UserCookies.getUserInfo().getUserId());
        getModel().sendRequest(httpRequest, MainViewModel::onWatchOpenResponse);
    }

    private static void onWatchOpenResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            // Same boolean-under-"data" pattern as the PIN check, but posted under the watch guide
            // key. A failed reply posts nothing.
            boolean watchOpen = (Boolean) baseResp.getBasicValue("data");
            if (watchOpen) {
                LiveBus.getInstance().post("post_watch_kids_watch_guide", "2000");
            } else {
                LiveBus.getInstance().post("post_watch_kids_watch_guide", "5000");
            }
        }
    }

    /**
     * 请求隐私信息（响应不做处理）
     */
    public void loadPrivacy() {
        HttpRequest httpRequest = HttpRequest.create("/user/privacy");
        getModel().sendRequest(httpRequest, MainViewModel::onPrivacyResponse);
    }

    /**
     * Empty handler. The request is sent, but nothing is done with its reply.
     */
    private static void onPrivacyResponse(BaseResp baseResp) {
    }

    /**
     * 获取 obs 直播流信息
     */
    public void loadObsStream() {
        HttpRequest request = HttpRequest.createPost("/live-agora/video/obs/living").setShowLoading(false);
        getModel().sendRequest(request, this::onObsStreamResponse);
    }

    private void onObsStreamResponse(BaseResp baseResp) {
        if (baseResp.isOk()) {
            // The parsed bean goes through the lazy getter, so the LiveData exists even if no
            // observer asked for it yet.
            getObsStreamLiveData().postValue(baseResp.getData(LiveObsStreamBean.class));
        }
    }

    public void quitLive(int moduleType, int recordType) {
        // The loading state is set before sending. onLiveQuitResponse clears it on both success
        // and failure.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.createPost("/live-agora/agora/live/quit")
                .addParam("liveId", PrefsStore.getInstance().getString("liveId"))
                .addParam("moduleType", moduleType)
                .addParam("recordType", recordType)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .setShowLoading(true);
        getModel().sendRequest(request, this::onLiveQuitResponse);
    }

    private void onLiveQuitResponse(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            Log.i("jdoe", "liveQuit: 关闭成功");
        } else {
            Log.i("jdoe", "liveQuit: 关闭失败");
        }
    }

    public MutableLiveData<LiveObsStreamBean> getObsStreamLiveData() {
        // The first call creates the instance, and later calls return the same object.
        if (obsStreamLiveData == null) {
            obsStreamLiveData = new MutableLiveData<>();
        }
        return obsStreamLiveData;
    }

    //加载 watch 模块的配置信息（视频时长、上传大小限制等）
    public void loadWatchConfig() {
        HttpRequest request = HttpRequest.createGet("/watch/v1.0/commonConfig")
                .setCacheable(true);
        getModel().sendRequest(request, MainViewModel::onWatchConfigResponse);
    }

    private static void onWatchConfigResponse(BaseResp resp) {
        if (resp.isOk()) {
            WatchConfigBean watchConfigBean = resp.getData(WatchConfigBean.class);
            if (watchConfigBean != null) {
                // The three watch limits are written to WatchSp only when the data payload parsed
                // to a non-null bean.
                WatchSp.getInstance().setVideoMaxDuration(watchConfigBean.getDuration());
                WatchSp.getInstance().setVideoMaxSize(watchConfigBean.getUploadLimitSize());
                WatchSp.getInstance().setVideoCountPopUpBean(watchConfigBean.getVideoCountPopUp());
            }
        }
    }

    //获取动态的设置项
    public void loadMomentConfig() {
        HttpRequest request = HttpRequest.create("/moment/v1.0/common/config")
                .setCacheable(true);
        getModel().sendRequest(request, MainViewModel::onMomentConfigResponse);
    }

    private static void onMomentConfigResponse(BaseResp resp) {
        if (resp.isOk()) {
            MomentConfigBean momentConfigBean = resp.getData(MomentConfigBean.class);
            if (momentConfigBean != null) {
                PostPrefs.getInstance().setMomentVideoMaxDuration(momentConfigBean.getDuration());
                PostPrefs.getInstance().setMomentVideoMaxSize(momentConfigBean.getUploadLimitSize());
            }
        }
    }

    public void loadCacheClearTime() {
        HttpRequest request = HttpRequest.create("/common/cache/queryCacheClearTime").setCacheable(true).build();
        getModel().sendRequest(request, MainViewModel::onCacheClearTimeResponse);
    }

    private static void onCacheClearTimeResponse(BaseResp resp) {
        if (resp.isOk()) {
            // "day" is read as a string from the data payload and written only when it is not
            // empty. For example, "7" is stored as 7 days.
            String day = resp.getDataBasicValue("day");
            if (StringUtils2.isNotEmpty(day)) {
                int cacheClearDays = Integer.parseInt(day);
                KeyboardHeightCache.getInstance().setCacheClearDays(cacheClearDays);
            }
        }
    }

    //加载 last seen 配置
    public void loadLastSeenConfig() {
        HttpRequest request = HttpRequest.create("/common/lastseen").setCacheable(true).build();
        getModel().sendRequest(request, MainViewModel::onLastSeenConfigResponse);
    }

    private static void onLastSeenConfigResponse(BaseResp resp) {
        if (resp.isOk()) {
            LastSeenConfigBean data = resp.getData(LastSeenConfigBean.class);
            // Stores the bean whenever the reply is ok, without checking it for null first.
            KeyboardHeightCache.getInstance().saveLastSeenConfig(data);
        }
    }

    public void uploadContactsIfPermitted() {
        // Both the contact upload setting and the READ_CONTACTS permission must hold. If either is
        // false, nothing is read or uploaded.
        if (ContactsHelper.isContactUploadAllowed() && XXPermissions.isHasPermission(BaseApplication.getInstance(), Permission.READ_CONTACTS)) {
            //读取本地通讯录后回调上传
            ContactsHelper.loadContacts(true, MainViewModel::uploadContacts);
        }
    }

    private static void uploadContacts(List appContactList) {
        // The contacts state is saved first, then the list loaded by ContactsHelper is passed to
        // FriendManager for syncing.
        KeyboardHeightCache.getInstance().saveContactsState(1, "");
        FriendManager.initHandlers().syncContacts(appContactList, null);
    }

}
