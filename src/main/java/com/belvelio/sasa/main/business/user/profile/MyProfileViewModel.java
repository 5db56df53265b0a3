/*
 * Runs the profile screen's network calls. Each public method builds an HttpRequest for a user
 * endpoint and hands it to the model's request method with a callback. The callback turns the
 * BaseResp into a post on a LiveData the view observes. Data results go to LiveData for user info,
 * the password check, linked platforms and one bound platform. Writes and unbinds report success
 * by posting 1 to the shared size LiveData, and failures by posting the server message to the
 * shared error LiveData. Some callbacks lower the shared loading flag that their caller raised
 * before sending.
 */
package com.belvelio.sasa.main.business.user.profile;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.PlatformBean;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MyProfileViewModel extends AbsViewModel<MyBaseMvvm> {

    /**
     * Created lazily by getUserInfoLiveData and stays null until first access, so read it only
     * through that getter, as the callbacks do.
     */
    private MutableLiveData<UserInfo> userInfoLiveData;
    /**
     * Unlike the other LiveData fields, this one is created eagerly, so its getter needs no null
     * check.
     */
    private MutableLiveData<VerifyPasswordBean> verifyPasswordLiveData = new MutableLiveData<>();

    private MutableLiveData<List<PlatformBean>> platformsLiveData;
    private MutableLiveData<PlatformBean> platformLiveData;


    public MyProfileViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<UserInfo> getUserInfoLiveData() {
        if (userInfoLiveData == null) {
            userInfoLiveData = new MutableLiveData<>();
        }
        return userInfoLiveData;
    }

    public MutableLiveData<VerifyPasswordBean> getVerifyPasswordLiveData() {
        return verifyPasswordLiveData;
    }

    /**
     * The request identifies the user by the OAuth uid and type held in UserCookies, so a user
     * must be stored there before this is called.
     */
    public void fetchInformation() {
        HttpRequest request = HttpRequest.create("/user/getInformation")
                .put("oauthUid", UserCookies.getUserInfo().getOauthUid())
                .put("oauthType", UserCookies.getUserInfo().getOauthType());
        getModel().request(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp result) {
                handleResponse(result);
            }

            public void handleResponse(@Nullable BaseResp result) {
                if (result.isOk()) {
                    UserInfo userInfo = result.getData(UserInfo.class);
                    // If the data is missing, nothing is posted. Otherwise the auth fields are
                    // merged through UserCookies before observers see the object.
                    if (userInfo != null) {
                        UserCookies.mergeAuthFields(userInfo);
                        getUserInfoLiveData().postValue(userInfo);
                    }
                } else {
                    getErrorLiveData().postValue(result.getMsg());
                }
            }
        });
    }

    public void updateInformation(UserInfo userInfo) {
        getLoadingLiveData().postValue(true);
        // An empty or null background image is sent as the string "0" rather than left out. Gender
        // is turned into text by concatenation, so 2 is sent as "2".
        HttpRequest request = HttpRequest.create("/user/setInformation").showLoading(true)
                .put("nickName", userInfo.getNickname())
                .put("image", userInfo.getImage())
                .put("backImage", TextUtils.isEmpty(userInfo.getBgImage()) ? "0" : userInfo.getBgImage())
                .put("autograph", userInfo.getAutograph())
                .put("gender", "" + userInfo.getGender())
                .put("region", userInfo.getRegion())
                .put("userName", userInfo.getUserName())
                .put("dateOfBirth", userInfo.getDateOfBirth());
        getModel().request(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp result) {
                handleResponse(result);
            }

            public void handleResponse(@Nullable BaseResp result) {
                getLoadingLiveData().postValue(false);
                if (result.isOk()) {
                    // This endpoint returns no payload, so posting 1 to the size LiveData is the
                    // only success signal the view gets.
                    getSizeLiveData().postValue(1);
                } else {
                    getErrorLiveData().postValue(result.getMsg());
                }
            }

        });
    }

    /*Oauth*/

    public MutableLiveData<List<PlatformBean>> getPlatformsLiveData() {
        if (platformsLiveData == null) {
            platformsLiveData = new MutableLiveData<>();
        }
        return platformsLiveData;
    }

    public MutableLiveData<PlatformBean> getPlatformLiveData() {
        if (platformLiveData == null) {
            platformLiveData = new MutableLiveData<>();
        }
        return platformLiveData;
    }

    /**
     * Failures are not reported here: nothing reaches the error LiveData, and the list LiveData
     * keeps its previous value.
     */
    public void fetchOauthAccounts() {
        HttpRequest request = HttpRequest.create("/user/oauth/getOauthAccount");
        getModel().request(request, resp -> handleOauthAccounts(resp));
    }

    private void handleOauthAccounts(BaseResp resp) {
        if (resp.isOk()) {
            // The anonymous TypeToken subclass keeps the generic List<PlatformBean> type, so Gson
            // parses the items as PlatformBean instead of untyped maps.
            List<PlatformBean> list = resp.getList(new TypeToken<List<PlatformBean>>() {
            }.getType());
            getPlatformsLiveData().postValue(list);
        }
    }

    public void bindOauthAccount(PlatformBean platform) {
        HttpRequest request = HttpRequest.create("/user/oauth/bingOauthAccount")
                .put("uid", platform.getAuthUserId())
                .put("type", platform.getType())
                .put("userId", UserCookies.getUserInfo().getUserId())
                .put("uname", platform.getAuthUserName());
        getModel().request(request, resp -> onBindOauthResult(platform, resp));
    }

    /**
     * On success this posts the PlatformBean that was sent, not data from the server, so the view
     * gets back exactly the platform it asked to bind.
     */
    private void onBindOauthResult(PlatformBean platform, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getPlatformLiveData().postValue(platform);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Sends only the platform's uid and type, with no userId, unlike unbindCurrentOauthAccount.
     */
    public void unbindOauthAccount(PlatformBean platform) {
        HttpRequest request = HttpRequest.create("/user/oauth/unbingOauthAccount")
                .put("uid", platform.getAuthUserId())
                .put("type", platform.getType());
        getModel().request(request, resp -> onUnbindOauthResult(resp));
    }

    private void onUnbindOauthResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Success is signalled the same way as a profile update, so a view watching the size
            // LiveData cannot tell the two apart by value.
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /*Password*/

    public void fetchPassword() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/getPassword");
        getModel().request(request, resp -> onPasswordFetched(resp));
    }

    private void onPasswordFetched(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The response data is parsed into VerifyPasswordBean and posted to the LiveData that
            // was created at construction.
            getVerifyPasswordLiveData().postValue(resp.getData(VerifyPasswordBean.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Unbinds the account the user is signed in with. Its uid, type and userId come from
     * UserCookies rather than from a PlatformBean, and it hits the same endpoint as
     * unbindOauthAccount.
     */
    public void unbindCurrentOauthAccount() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/user/oauth/unbingOauthAccount")
                .put("uid", UserCookies.getUserInfo().getOauthUid())
                .put("type", UserCookies.getUserInfo().getOauthType())
                .put("userId", UserCookies.getUserInfo().getUserId());
        getModel().request(request, resp -> onUnbindCurrentResult(resp));
    }

    private void onUnbindCurrentResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
