/*
 * View model with no model of its own that collects separate server and database actions: the
 * welcome-tag switch, card binding, podcast account setup, clearing notices and deleting a chat
 * message. Requests go through the shared HttpClient, and each reply is handled in a private or
 * anonymous callback. The podcast path chains into itself: fetchPodcastUser checks the account,
 * and a failed check downloads the user's avatar and uploads it to the podcast file service.
 * addStockUser then registers the account with that upload's URL, and a successful registration
 * calls fetchPodcastUser again to route to the podcast screens. Only clearUserNotice drives the
 * loading channel.
 */
package com.belvelio.sasa.common.mvvm.base;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.discovery.PodCastQueryUserEntity;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileHttpUtil;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadBean;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadCallback;
import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.WatchSp;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.CryptoUtil;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.PodcastNavigator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.NavigationHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class EmptyViewModel extends AbsViewModel<BaseView> {

    public EmptyViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * On an ok reply it reads data.state from the raw JSON, stores whether it equals 0 as the
     * welcome switch, then navigates home. A missing key or malformed body throws JSONException,
     * which is only printed, so no navigation happens.
     */
    public void fetchChoiceTagsState() {
        HttpRequest httpRequest = new HttpRequest(AppConfig.buildFlavor,"/watch/v1.0/getChoiceTagsState");

        HttpClient.getInstance().execute(httpRequest, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResponse((BaseResp) o);
            }

            public void handleResponse(BaseResp resp) {
                if (resp.isOk()) {
                    JSONObject dataObject = null;
                    try {
                        JSONObject object = new JSONObject(resp.getRespResult());
                        dataObject = object.getJSONObject("data");
                        if (dataObject!=null){
                            int state = dataObject.getInt("state");
                            // Example: state 0 turns the welcome switch on; any other value, such
                            // as 1, turns it off.
                            WatchSp.getInstance().setWelcomeSwitch(state == 0);
                            NavigationHelper.navigateHome(getApplication());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The password is encrypted with CryptoUtil before it is added; the other values are sent as
     * given.
     */
    public void bindMastercard(Activity activity, String orderNumber, String cardScheme, String cardToken, String passwd) {
        HttpRequest request = HttpRequest.get("/wallet/bingMastercard")
                .param("orderNumber", (Object) orderNumber)
                .param("cardScheme", (Object) cardScheme)
                .param("passwd", (Object) CryptoUtil.encrypt(passwd))
                .param("cardToken", (Object) cardToken);
        HttpClient.getInstance().execute(request, resp -> handleBindResult(activity, resp));
    }

    /**
     * On success it opens the linked-card list and finishes the calling activity; on failure only
     * the server message is toasted and the activity stays open.
     */
    private static void handleBindResult(Activity activity, BaseResp resp) {
        if (resp.isOk()) {
            RouteNavigator.toWalletLinkList();
            activity.finish();
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    public void fetchPodcastUser(){
        // Sent to the AppConfig.ipAddress base with a timeout of 5.
        HttpRequest request = new HttpRequest(AppConfig.ipAddress,"/podcast/app/aPPQueryUser").setTimeout(5);
        HttpClient.getInstance().execute(request,resp->{
            handlePodcastUser(resp);
        });
    }
    /**
     * A non-ok reply is taken to mean no podcast account exists and starts the avatar upload that
     * leads to account creation. An ok reply with a code other than 200 does nothing.
     */
    private void handlePodcastUser(BaseResp resp) {
        if (resp.isOk()) {
            int code = resp.getCode();
            if (code != 200) {

            } else if (resp.getData(PodCastQueryUserEntity.class) != null) {
                if (resp.getData(PodCastQueryUserEntity.class).getUserTags().size() > 0) {
                    PodcastNavigator.openPodcastPage("PodCastMain");
                    PodCastPrefs.getInstance().setWelcomeSwitch(false);
                } else if (TextUtils.equals(UserCookies.getUserInfo().getKyc(), "0")) {
                    PodcastNavigator.openPodcastPage("PodCastMain");
                    PodCastPrefs.getInstance().setWelcomeSwitch(false);
                } else {
                    PodcastNavigator.openPodcastPage("TagSelect");
                }
            }
        }else { //没有用户
            uploadAvatar();
        }
    }

    /**
     * 上传头像到播客
     */
    public void uploadAvatar(){
        // The download URL is built by substituting the user id and then the image into
        // AppConfig.avatarUploadUrl, in that order.
        String url = String.format(AppConfig.avatarUploadUrl,UserCookies.getUserInfo().getUserId(),UserCookies.getUserInfo().getImage());
        FileHttpUtil.downFile(FileUtils2.getDownloadDir(), url, new FileDownloadCallback() {
            @Override
            public void onMainFailure(int code, String e) {
                ToastUtil.showCustomToastRes(R.string.podcast_common_tip_message_error);
            }

            @Override
            public void onMainProgress(long total, long progress, boolean done) {

            }

            @Override
            public void onMainResponse(File file) {
                // Only a file with a non-empty path is uploaded; otherwise nothing further
                // happens.
                if (StringUtils2.isNotEmpty(file.getAbsolutePath())) {
                    // On success the upload bean goes to addStockUser; a failure in either the
                    // download or the upload only shows the podcast error toast.
                    PodCastFileHttpUtil.uploadImage(file, 1, new PodCastFileUploadCallback() {
                        @Override
                        public void onMainFailure(int code, String e) {
                            ToastUtil.showCustomToastRes(R.string.podcast_common_tip_message_error);
                        }

                        @Override
                        public void onMainProgress(long total, long progress, boolean done) {

                        }

                        @Override
                        public void onMainResponse(PodCastFileUploadBean podCastFileUploadBean) {
                            addStockUser(podCastFileUploadBean);
                        }
                    });
                }
            }
        });
    }

    /**
     * 添加库存用户
     */
    public void addStockUser(PodCastFileUploadBean podCastFileUploadBean) {
        // Copies the cached user's profile fields into the request, with the uploaded image's URL
        // as avatarId; birthday and description are sent empty and the app version is included.
        HttpRequest request = new HttpRequest(AppConfig.ipAddress, "/podcast/app/userInfo/aPPAddStockUser")
                .setTimeout(5)
                .param("gender", Integer.valueOf(UserCookies.getUserInfo().getGender()))
                .param("mobile", (Object) UserCookies.getUserInfo().getMobile())
                .param("avatarId", (Object) podCastFileUploadBean.getUrl())
                .param("nick", (Object) UserCookies.getUserInfo().getNickname())
                .param("countryId", (Object) UserCookies.getUserInfo().getCountryId())
                .param("birthday", (Object) "")
                .param("unEncry", (Object) UserCookies.getUserInfo().getEncryption())
                .param("token", (Object) UserCookies.getUserInfo().getToken())
                .param("mobileAreaCode", (Object) UserCookies.getUserInfo().getMobileCode())
                .param("description", (Object) "")
                .param("version", (Object) AppConfig.appVersion)
                .setTimeout(5);

        HttpClient.getInstance().execute(request, resp -> handleAddUser(resp));
    }

    /**
     * Success runs fetchPodcastUser again so routing uses the newly created account; failure
     * toasts the server message.
     */
    private void handleAddUser(BaseResp resp) {
        if (resp.isOk()) {
            fetchPodcastUser();
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    /**
     * Shows the loading indicator until handleClearNotice hides it on either outcome.
     */
    public void clearUserNotice() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.post("/podcast/app/aPPClearUserNotice").setTimeout(5);

        HttpClient.getInstance().execute(request, resp -> handleClearNotice(resp));
    }

    private void handleClearNotice(BaseResp resp) {
        if (resp.isOk()) {
            // Size 0 tells observers that no notices remain; a failure goes to the error channel
            // instead.
            getSizeLiveData().postValue(0);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Deletes locally through MessageDao and, only when at least one row was removed, posts the
     * client id on LiveBus under CHAT_DEL_MESSAGE_SUCCESS_UPDATE_ITEM; zero rows posts nothing.
     */
    public void deleteMessage(String clientId){
        MessageDao.getInstance().deleteMessage(clientId, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                if (rowsAffected >= 1){
                    LiveBus.getInstance().post(LiveBusKey.CHAT_DEL_MESSAGE_SUCCESS_UPDATE_ITEM,clientId);
                }
            }
        });
    }
}
