/*
 * Backs the profile screens with four request methods that each build an HttpRequest through
 * HttpRequestFactory, send it with a callback and return at once. Callbacks post their results to
 * LiveData: the queried profile, the outcome of an edit, and the unread notice count through the
 * base class's count LiveData. A failed profile or unread-count response posts nothing, so
 * observers keep their previous values. A failed save posts false and the server message to the
 * error LiveData. Marking notices read sends its request and ignores the reply.
 */
package com.belvelio.fendano.podcast.profile;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.profile.bean.PodCastProfileBean;
import com.belvelio.fendano.podcast.profile.bean.PodCastTagResultEntity;
import com.google.gson.JsonArray;

public class PodCastProfileViewModel extends BasePodCastViewModel<BasePodCastRepository> {
    private MutableLiveData<PodCastProfileBean> profileLiveData;
    private MutableLiveData<Boolean> modifyResultLiveData;

    public PodCastProfileViewModel(@NonNull Application application) {
        super(application);
        profileLiveData = new MutableLiveData<>();
        modifyResultLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<PodCastProfileBean> getProfileLiveData() {
        return profileLiveData;
    }

    public MutableLiveData<Boolean> getModifyResultLiveData() {
        return modifyResultLiveData;
    }


    /**
     * 加载用户信息
     */
    public void loadProfile() {
        // The request requires a signed-in user and uses a timeout of 5. The response is handled
        // in onProfileResponse.
        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPQueryUser")
                .setNeedLogin(true)
                .setTimeout(5);
        HttpClient.getInstance().send(request, this::onProfileResponse);
    }

    private void onProfileResponse(BaseResp response) {
        if (response.isOk()) {
            // Only an ok response updates the profile. The parsed bean may still be null, which
            // the fragment skips.
            getProfileLiveData().postValue(response.getData(PodCastProfileBean.class));
        }
    }

    /**
     * 保存用户信息
     */
    public void saveProfile(PodCastProfileBean bean) {
        // Loading is set to true before the request. onSaveResponse clears it for both success and
        // failure.
        getLoadingLiveData().postValue(true);

        JsonArray jsonArray = new JsonArray();
        // Only tag ids are sent. Null tags give an empty tagIds array, for example [] rather than
        // an omitted parameter.
        if (null != bean.getUserTags()) {
            for (int i = 0; i < bean.getUserTags().size(); i++) {
                jsonArray.add(bean.getUserTags().get(i).getId());
            }
        }
        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPEditUser")
                .addParam("name", (Object) bean.getName())
                .addParam("gender", Integer.valueOf(bean.getGender()))
                .addParam("avatarId", (Object) bean.getAvatarId())
                .addParam("description", (Object) bean.getDescription())
                .addParam("tagIds", jsonArray)
                .setTimeout(5);
        HttpClient.getInstance().send(request, this::onSaveResponse);
    }

    private void onSaveResponse(BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            getModifyResultLiveData().postValue(true);
        } else {
            getModifyResultLiveData().postValue(false);
            getErrorLiveData().postValue(response.getMsg());
        }
    }

    /**
     * 加载未读消息数量
     */
    public void loadUnreadNoticeCount() {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/selectNoticeNotReaderByApp")
                .setPost()
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId())
                .setTimeout(5);
        HttpClient.getInstance().send(request, this::onUnreadCountResponse);
    }

    private void onUnreadCountResponse(BaseResp response) {
        if (response.isOk()) {
            // The "data" value is cast straight to Integer, so the server must return a whole
            // number there.
            getCountLiveData().postValue((Integer) response.getBasicValue("data"));
        }
    }

    /**
     * 标记已读消息
     */
    public void markNoticesRead() {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/settingNoticeReaderByApp")
                .setPost()
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId())
                .setTimeout(5);
        // The reply is passed to an empty handler, so success and failure look the same to the
        // caller.
        HttpClient.getInstance().send(request, PodCastProfileViewModel::onMarkReadResponse);
    }

    private static void onMarkReadResponse(BaseResp response) {
    }

}
