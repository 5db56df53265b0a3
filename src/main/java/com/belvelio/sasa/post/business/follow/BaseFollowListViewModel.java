/*
 * Wraps the follow-related server calls for a user list (follow, cancel follow, remove a follower,
 * mute a follower) and the paged theme list and theme save. Each public method builds an
 * HttpRequest that carries the current user's type from PostPrefs and hands it to
 * getModel().execute. A private handler then turns the BaseResp into a value on one of the
 * LiveData channels, or puts the server message on the error LiveData. Most calls turn the loading
 * indicator on before the request and off in the handler; the theme list does not. Theme paging
 * keeps currentPage between calls and resets it whenever a load is not an append.
 */
package com.belvelio.sasa.post.business.follow;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.FollowListBean;
import com.belvelio.sasa.post.business.bean.SelectThemeLiveData;

public class BaseFollowListViewModel<T extends BasePostDefault> extends AbsViewModel<BasePostDefault> {
    /**
     * Zero-based page counter used only by loadThemeList. It is reset by a non-append load,
     * advanced before an append request, and stepped back if that request fails.
     */
    private int currentPage = 0;

    // 关注用户 通知所有界面刷新
    private MutableLiveData<FollowListBean> followLiveData;
    // 关注结果为 3 时通知，携带被关注用户 id
    private MutableLiveData<String> alreadyFollowedLiveData;

    // 移除粉丝成功
    private MutableLiveData<FollowListBean> unfollowLiveData;
    // 粉丝免打扰状态变更
    private MutableLiveData<FollowListBean> muteLiveData;

    /**
     * Unlike the four channels above, the two theme channels are not built in the constructor.
     * They are created on first use by their getters, so always reach them through
     * getThemeListLiveData and getSaveThemeLiveData.
     */
    private MutableLiveData<SelectThemeLiveData> themeListLiveData;
    private MutableLiveData<String> saveThemeLiveData;

    public BaseFollowListViewModel(@NonNull Application application) {
        super(application);

        followLiveData = new MutableLiveData<>();
        alreadyFollowedLiveData = new MutableLiveData<>();

        unfollowLiveData = new MutableLiveData<>();
        muteLiveData = new MutableLiveData<>();
    }

    public MutableLiveData<FollowListBean> getFollowLiveData() {
        return followLiveData;
    }

    public MutableLiveData<String> getAlreadyFollowedLiveData() {
        return alreadyFollowedLiveData;
    }

    public MutableLiveData<FollowListBean> getUnfollowLiveData() {
        return unfollowLiveData;
    }

    public MutableLiveData<FollowListBean> getMuteLiveData() {
        return muteLiveData;
    }

    /**
     * Sends the target's display name, picture and mobile along with its id. The loading flag set
     * here is cleared in handleFollowResp whatever the outcome.
     */
    public void follow(String followId, String followName, String followPic,
                       String codeMobile, int targetUserType) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/follow")
                .param("followId", (Object) followId)
                .param("followName", (Object) followName)
                .param("followPic", (Object) followPic)
                .param("codeMobile", (Object) codeMobile)
                .param("targetUserType", targetUserType)
                .param("userType", PostPrefs.getInstance().getUserType());
        // The lambda captures followId and targetUserType, so the handler can build its
        // FollowListBean without reading any user data from the response body.
        getModel().execute(request, resp -> handleFollowResp(followId, targetUserType, resp));
    }

    private void handleFollowResp(String followId, int targetUserType, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // 1 等待对方同意，2 关注成功，3 交由界面提示
            int result = (int) resp.getBasicValue("data");
            // Example: data 2 posts a bean with the id and type on followLiveData, 1 shows the
            // localized waiting text, 3 posts only the id, and any other value such as 0 falls
            // through to the server message.
            if (result == 2) {
                FollowListBean bean = new FollowListBean();
                bean.setUserId(followId);
                bean.setUserType(targetUserType);
                getFollowLiveData().postValue(bean);
            } else if (result == 1) {
                // A pending request is reported through the error channel as a tip, and no
                // relation change is posted, so list rows keep their current state.
                getErrorLiveData().postValue(StringUtils2.getString(R.string.post_tip_waiting_acceptance));
            } else if (result == 3) {
                getAlreadyFollowedLiveData().postValue(followId);
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void cancelFollow(String followId, int targetUserType) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/cancelFollow")
                .param("followId", (Object) followId)
                .param("targetUserType", targetUserType)
                .param("userType", PostPrefs.getInstance().getUserType());
        getModel().execute(request, resp -> handleCancelFollowResp(followId, targetUserType, resp));
    }

    private void handleCancelFollowResp(String followId, int targetUserType, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            FollowListBean bean = new FollowListBean();
            bean.setUserId(followId);
            bean.setUserType(targetUserType);
            // A successful cancel posts to the same followLiveData as a successful follow. The
            // bean carries only id and type, not the new relation, so observers must work out the
            // change from their own row data.
            getFollowLiveData().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Removes someone from the current user's followers. A success is reported on
     * unfollowLiveData, separate from the follow and cancel results.
     */
    public void deleteFollower(String targetId, int targetType) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/follower/delete")
                .param("targetId", (Object) targetId)
                .param("targetType", targetType)
                .param("userType", PostPrefs.getInstance().getUserType());
        getModel().execute(request, resp -> handleDeleteFollowerResp(targetId, targetType, resp));
    }

    private void handleDeleteFollowerResp(String targetId, int targetType, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            FollowListBean bean = new FollowListBean();
            bean.setUserId(targetId);
            bean.setUserType(targetType);
            getUnfollowLiveData().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void muteFollower(String targetId, int targetType, boolean mute) {
        getLoadingLiveData().postValue(true);
        // oper is sent as 1 to mute and 0 to unmute. The handler posts only the id and type, not
        // the new mute state.
        HttpRequest request = HttpRequest.create("/moment/v1.0/follower/mute")
                .param("targetId", (Object) targetId)
                .param("targetType", targetType)
                .param("oper", mute ? 1 : 0)
                .param("userType", PostPrefs.getInstance().getUserType());
        getModel().execute(request, resp -> handleMuteResp(targetId, targetType, resp));
    }

    private void handleMuteResp(String targetId, int targetType, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            FollowListBean bean = new FollowListBean();
            bean.setUserId(targetId);
            bean.setUserType(targetType);
            getMuteLiveData().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Example: a first call with isAppend false requests page 0, and two append calls then request
     * pages 1 and 2. If page 2 fails, the handler sets the counter back to 1, so the next append
     * asks for page 2 again. Page size is fixed at 40.
     */
    public void loadThemeList(int moduleType, String theme, boolean isAppend) {
        if (isAppend) {
            currentPage++;
        } else {
            currentPage = 0;
        }
        HttpRequest request = HttpRequest.createLive("/live-agora/agora/live/themeList")
                .param("moduleType", moduleType)
                .param("theme", (Object) theme)
                .param("page", currentPage)
                .param("size", 40);
        getModel().execute(request, resp -> handleThemeListResp(isAppend, resp));
    }

    private void handleThemeListResp(boolean isAppend, BaseResp resp) {
        assert resp != null;
        if (resp.isOk()) {
            SelectThemeLiveData data = resp.getData(SelectThemeLiveData.class);
            // A success without a body is replaced by an empty SelectThemeLiveData, so observers
            // still receive the success and append flags.
            if (data == null) {
                data = new SelectThemeLiveData();
            }
            // resp.isOk() is always true in this branch.
            data.setRequestSuccess(resp.isOk());
            data.setAppend(isAppend);
            getThemeListLiveData().postValue(data);
        } else {
            // The > 0 check keeps the counter from going below zero when a failed append started
            // from page 0.
            if (isAppend && currentPage > 0) {
                currentPage--;
            }
            // A failure still posts a theme result, flagged unsuccessful, so the list screen can
            // end its loading state. The server message is posted to the error channel as well.
            SelectThemeLiveData data = new SelectThemeLiveData();
            data.setRequestSuccess(resp.isOk());
            data.setAppend(isAppend);
            getThemeListLiveData().postValue(data);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void saveTheme(String themeName, int moduleType)
    {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.createLive("/live-agora/agora/live/saveTheme")
                .param("moduleType", moduleType)
                .param("theme", (Object) themeName)
                .param("userType", PostPrefs.getInstance().getUserType());
        getModel().execute(request, resp -> handleSaveThemeResp(resp));
    }

    private void handleSaveThemeResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            // Observers receive only the literal "success", not the saved theme.
            getSaveThemeLiveData().postValue("success");
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public MutableLiveData<SelectThemeLiveData> getThemeListLiveData() {
        // Created on the first call. The response handler and the observers both go through this
        // getter, so they share the same instance.
        if (themeListLiveData == null) {
            themeListLiveData = new MutableLiveData<>();
        }
        return themeListLiveData;
    }

    public MutableLiveData<String> getSaveThemeLiveData() {
        if (saveThemeLiveData == null) {
            saveThemeLiveData = new MutableLiveData<>();
        }
        return saveThemeLiveData;
    }
}
