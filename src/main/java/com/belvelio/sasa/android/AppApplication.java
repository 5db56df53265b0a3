/*
 * Application entry point that fills AppConfig's static fields with versions, hosts and URL
 * templates. It then sets up logging, the GSYVideo player options and the short-video environment.
 * configureSdk runs first, before the base class's onCreate, and its alias block at the end copies
 * values assigned earlier in the same method. unbindService is overridden so that unbinding a
 * connection that is not bound is logged instead of crashing the app.
 */
package com.belvelio.sasa.android;

import android.content.ServiceConnection;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEnv;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.ArrayList;
import java.util.List;

public class AppApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // This call comes before super.onCreate so that all AppConfig fields are already set when
        // BaseApplication.onCreate executes. Swapping the two calls would let that code see
        // whatever the fields held before.
        this.configureSdk();
        super.onCreate();

        // Runs only after the base class's setup and uses this Application as its context.
        LoganUtils.init(this);

        //设置GSYVideo的http协议白名单
        VideoOptionModel whiteList = new VideoOptionModel(1,"protocol_whitelist", "crypto,file,http,https,tcp,tls,udp,hls");
        VideoOptionModel whiteList1 = new VideoOptionModel(1,"allowed_extensions", "ALL");
        // Both options go into one list because setOptionModelList receives the whole set in a
        // single call.
        List<VideoOptionModel> ijkOptions = new ArrayList<>();
        ijkOptions.add(whiteList);
        ijkOptions.add(whiteList1);
        GSYVideoManager.instance().setOptionModelList(ijkOptions);
        // Uses the application context so the short-video environment is tied to the process-wide
        // context rather than a shorter-lived one.
        PLShortVideoEnv.init(getApplicationContext());
    }

    /**
     * Assigns the AppConfig values in one pass with no checks or return value, so each field
     * simply takes the literal written here or, in the final block, a value copied from another
     * field.
     */
    private void configureSdk() {
        AppConfig.runMode                           = 22090201;
        AppConfig.appVersion                        = "2.9.32";
        AppConfig.appPackage                        = "com.belvelio.sasa.android";
        AppConfig.logLevel                          = 3;
        AppConfig.logEnabled                        = false;
        // getPackageName is usable here because the base context is attached before onCreate runs.
        // With this package the result is "com.belvelio.sasa.android_1".
        AppConfig.appStoreUrl                       = getPackageName() + "_1";
        // osVersion holds the main API host. The alias block copies it into baseUrl, osService and
        // CUSTOMER_SERVICE_BASE_URL, and several later paths share the same host and port.
        AppConfig.osVersion                         = "https://api.chat-app.example:8072";
        AppConfig.buildFlavor                       = "https://apiwatch.chat-app.example:18190";
        AppConfig.imei                              = "https://watchportal.chat-app.example:13120";
        AppConfig.macAddress                        = "https://live.chat-app.example";
        AppConfig.helpUrl                           = "https://global.chat-app.example/clause";
        // Strings containing %s are templates whose placeholders must be filled in order. For
        // example, privacyUrl takes one value, and feedbackUrl takes two, the first going into id
        // and the second into userType.
        AppConfig.privacyUrl                        = "https://global.chat-app.example/TransactionDetail/?id=%s";
        AppConfig.agreementUrl                      = "https://livetv.chat-app.example";
        AppConfig.feedbackUrl                       = "https://global.chat-app.example/momentAd/Report?id=%s&userType=%s";
        AppConfig.aboutUrl                          = "https://global.chat-app.example/momentAd/PayDetail?transactionId=%s";
        AppConfig.ipAddress                         = "https://podcastbackend.chat-app.example:12029";
        AppConfig.networkType                       = "https://score.chat-app.example:18720";
        AppConfig.cookie                            = "https://file.chat-app.example:44379";
        AppConfig.carrierName                       = "https://shop.chat-app.example:19012";
        AppConfig.screenSize                        = "https://open.chat-app.example:41890";
        AppConfig.locale                            = "https://smpgateway.chat-app.example:40007";
        AppConfig.timezone                          = "http://gslb.chat-app.example:1006";
        AppConfig.deviceModel                       = "chat.chat-app.example";
        AppConfig.crashCount                        = 1008;
        AppConfig.regionCode                        = "https://momentfile.chat-app.example:32010";
        // This value ends in "?url=", so the target is appended directly to it.
        // ecocashStatementUrl, webViewBaseUrl, wsUrl, paymentUrl and the accountToken pages below
        // work the same way, each ending in "=".
        AppConfig.allIconsUrl                       = "https://iconsrv.chat-app.example/allicons.json?url=";
        AppConfig.supportUrl                        = "https://global.chat-app.example/momentAd/clause";
        AppConfig.cookieDomain                      = "YOUR_APP_ID";
        AppConfig.tokenHeaderName                   = "YOUR_APP_ID";
        AppConfig.sdkVersion                        = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrS8rgFwjjv1ItmnC1Tfhsg02JyQnPXeyb/daurA1sE97U/9fO2J0DJFtCHv2WzV7Zw9p1bfK6eJjei16NBIMJEBteIfKXdQUb47Syphgc9MPGO7172wOUmP1GfMaSAbwsJ0A28oPlrK5WnrQuS3aopCgmuQeNXykhTMtnWxYpuQIDAQAB";
        AppConfig.osName                            = "YOUR_SECRET_KEY";
        AppConfig.referer                           = "https://appgateway.chat-app.example:38012";
        AppConfig.userAgent                         = "https://walletpage.chat-app.example:37090";
        AppConfig.deviceId                          = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxaA0ZiUWniS84k1dbWl8aoLK8oyN3BCAqwoXhew448s3E9b4FB2yknj9u26BZXmlMezVKiigzZECaUSmoqoFKndqlyfY2E3Ev79h6pIsPk3sPz0XEI3+RcBEItch193gkTykvywjalHhaO8v1VmjbkmiEhAL72pXFn5WVKTwhokpw0xlnVAdH8K/UMnqP5GkPDdo0GVjyqbYqMUrmtspV0oM1k9T9BT6EaRujUFMyGc8L5fccSB/fjOHf6/niiPhsOHF5c8Dn/ZbtFFxPpxwgdMosjVMtwIYK0ucQzlJfSk80GLEOVZRHz121l5JzEGn2Va0evUJUy8hYgLv5ng2EwIDAQAB";
        AppConfig.userId                            = "app_salt";
        AppConfig.nickname                          = "server_salt";
        AppConfig.avatarUrl                         = "YOUR_ENCRYPTION_KEY";
        AppConfig.phoneNumber                       = "YOUR_ENCRYPTION_KEY";
        AppConfig.ecocashStatementUrl               = "https://statements.payment-gateway.example/ecocash/statement?userId=";
        AppConfig.brandName                         = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCrS8rgFwjjv1ItmnC1Tfhsg02JyQnPXeyb/daurA1sE97U/9fO2J0DJFtCHv2WzV7Zw9p1bfK6eJjei16NBIMJEBteIfKXdQUb47Syphgc9MPGO7172wOUmP1GfMaSAbwsJ0A28oPlrK5WnrQuS3aopCgmuQeNXykhTMtnWxYpuQIDAQAB";
        AppConfig.accountToken                      = "YOUR_APP_ID";
        AppConfig.serverHost                        = "https://watchfile.chat-app.example:39101";
        AppConfig.voiceCacheDir                     = "https://api.chat-app.example:8072/app/contactUs";
        AppConfig.videoCacheDir                     = "https://api.chat-app.example:8072/app/privacyPolicy";
        AppConfig.fileCacheDir                      = "https://api.chat-app.example:8072/app/termsOfUse";
        AppConfig.mediaBaseUrl                      = "https://explore.chat-app.example:12110/#/fqa/nav-fqa";
        AppConfig.cdnBaseUrl                        = "https://api.chat-app.example:8072/feedback?type=%s&value=%s";
        AppConfig.apiBaseUrl                        = "https://api.chat-app.example:8072/wallet/transactionFeedback?orderId=%s";
        AppConfig.wsBaseUrl                         = "https://api.chat-app.example:8072/v2/wallet/overdraft/loanAgreement";
        // imServerHost takes two arguments, type then value, in the same way as cdnBaseUrl.
        AppConfig.imServerHost                      = "https://watchportal.chat-app.example:13120/watch_complaint/#/complaint-list?type=%s&value=%s";
        AppConfig.socketHost                        = "https://watchportal.chat-app.example:13120/watch_complaint/#/momentReport-list";
        // iconBaseUrl takes three arguments: userId, userType and campaignId. stickerUrl takes six
        // and bannerUrl five; they are identical except that bannerUrl ends before contentId.
        AppConfig.iconBaseUrl                       = "https://watchportal.chat-app.example:13120/watch_complaint/#/adComplaints-list?userId=%s&userType=%s&campaignId=%s";
        AppConfig.stickerUrl                        = "https://watchportal.chat-app.example:13120/watch_complaint/#/momentReportCommon-list?userId=%s&userType=%s&adverseId=%s&adverseType=%s&reportType=%s&contentId=%s";
        AppConfig.bannerUrl                         = "https://watchportal.chat-app.example:13120/watch_complaint/#/momentReportCommon-list?userId=%s&userType=%s&adverseId=%s&adverseType=%s&reportType=%s";
        // sessionId and clientVersion differ only in the type parameter, 0 versus 5. Each takes
        // the destination user id and then a time value.
        AppConfig.sessionId                         = "https://file.chat-app.example:44379/fileservice/download/headimg?type=0&dstuserid=%s&time=%s";
        AppConfig.clientVersion                     = "https://file.chat-app.example:44379/fileservice/download/headimg?type=5&dstuserid=%s&time=%s";
        // channelCode needs three arguments: a path, then width and height. languageCode appends
        // its single argument straight after the port, so that argument has to begin with "/".
        AppConfig.channelCode                       = "https://file.chat-app.example:44379/%s&w=%s&h=%s";
        AppConfig.languageCode                      = "https://file.chat-app.example:44379%s";
        AppConfig.defaultAvatarUrl                  = "https://api.chat-app.example:8072/wallet/transactionDetails?orderId=%s";
        AppConfig.groupIconUrl                      = "https://api.chat-app.example:8072/wallet/transactionhistory";
        AppConfig.emojiUrl                          = "https://api.chat-app.example:8072/wallet/getHelp";
        AppConfig.shareBaseUrl                      = "https://api.chat-app.example:8072/wallet/walletLimits";
        AppConfig.webViewBaseUrl                    = "https://api.chat-app.example:8072/wallet/locateUs?openPaymentId=";
        AppConfig.countryCode                       = "https://momentfile.chat-app.example:32010/moment/file/download";
        AppConfig.emojiPackUrl                      = "https://walletpage.chat-app.example:37090/#/conditions";
        AppConfig.qrCodeUrl                         = "https://walletpage.chat-app.example:37090/#/upgrade-kyc?accountToken=";
        AppConfig.versionCheckUrl                   = "https://walletpage.chat-app.example:37090/#/transaction?accountToken=";
        AppConfig.updateUrl                         = "https://walletpage.chat-app.example:37090/#/statement?accountToken=";
        AppConfig.avatarCacheDir                    = "https://walletpage.chat-app.example:37090/#/kycapproval?accountToken=";
        AppConfig.countryCode                       = "https://momentfile.chat-app.example:32010/moment/file/download";
        AppConfig.authToken                         = "https://logan.chat-app.example:12013";
        AppConfig.imageCacheDir                     = "https://podcast.chat-app.example:12021";
        AppConfig.uploadUrl                         = "https://explore.chat-app.example:12110/#/explore";
        AppConfig.downloadUrl                       = "https://explore.chat-app.example:12110";
        AppConfig.wsUrl                             = "https://api.chat-app.example:8072/view/onlinePreview?url=";
        AppConfig.paymentUrl                        = "https://watchportal.chat-app.example:13120/watch_complaint/#/openpage?id=";
        // buildTag and serverEnvName are given the same string, and the alias block passes them on
        // to the two privacy-policy names.
        AppConfig.buildTag                          = "https://remit-app.example/terms-of-use/za";
        AppConfig.serverEnvName                     = "https://remit-app.example/terms-of-use/za";

        // Other names callers read for the values set above.
        AppConfig.baseUrl                           = AppConfig.osVersion;
        AppConfig.osService                         = AppConfig.osVersion;
        AppConfig.CUSTOMER_SERVICE_BASE_URL         = AppConfig.osVersion;
        // baseWebUrl is userAgent's value with "/#/" appended, so a route name can be concatenated
        // directly after it.
        AppConfig.baseWebUrl                        = AppConfig.userAgent + "/#/";
        AppConfig.transactionHistoryUrl             = AppConfig.versionCheckUrl;
        // avatarUploadUrl inherits sessionId's two %s placeholders, so it needs the same two
        // arguments.
        AppConfig.avatarUploadUrl                   = AppConfig.sessionId;
        AppConfig.tcpDomain                         = AppConfig.deviceModel;
        AppConfig.TERMS_URL                         = AppConfig.wsBaseUrl;
        // PERSONAL_DETAILS_URL still ends in "accountToken=", so the token has to be appended
        // before use.
        AppConfig.PERSONAL_DETAILS_URL              = AppConfig.avatarCacheDir;
        AppConfig.PRIVACY_POLICY_URL_UK             = AppConfig.serverEnvName;
        AppConfig.PRIVACY_POLICY_URL_DEFAULT        = AppConfig.buildTag;

    }

    /**
     * Android's unbindService throws IllegalArgumentException when the connection is not
     * registered, for example on a second unbind of the same connection. Catching it here logs a
     * message and lets the caller continue.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        try {
            super.unbindService(conn);
        }catch (IllegalArgumentException e){
            LogUtils.logMessage("unbindService IllegalArgumentException");
        }
    }
}
