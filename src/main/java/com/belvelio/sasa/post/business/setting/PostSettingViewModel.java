/*
 * Runs the moment-settings network calls and publishes their results through LiveData for the
 * settings screens. Each call builds an HttpRequest, most with the user type from PostPrefs, and
 * hands it with a callback to getModel().execute; loading, error and warning states go through the
 * base class's LiveData. Switch updates map a view id to a server key and send 1 for on or 2 for
 * off, and only a failed update posts to switchResult. Hide lists are loaded and their entries
 * deleted by type 0, 1 or 2, and a successful delete is announced on LiveBus.
 */
package com.belvelio.sasa.post.business.setting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.MomentSettingBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.PostHideMomentsUserInfoBean;

import java.util.ArrayList;

public class PostSettingViewModel extends AbsViewModel<BasePostDefault> {

    private MutableLiveData<MomentSettingBean> momentSettingData;
    /**
     * switchResult is created at its declaration and the other three in the constructor, so every
     * getter returns a non-null LiveData.
     */
    private MutableLiveData<Integer> switchResult = new MutableLiveData<>();
    private MutableLiveData<PostHideMomentsUserInfoBean> blockListData;
    private MutableLiveData<PostHideMomentsUserInfoBean> hideListData;

    public PostSettingViewModel(@NonNull Application application) {
        super(application);
        this.momentSettingData = new MutableLiveData<>();
        this.blockListData = new MutableLiveData<>();
        this.hideListData = new MutableLiveData<>();
    }

    public MutableLiveData<MomentSettingBean> getMomentSettingData() {
        return momentSettingData;
    }

    public MutableLiveData<Integer> getSwitchResult() {
        return switchResult;
    }

    /**
     * 修改动态设置
     *
     * @param key   参数key
     * @param value 参数值        1是开 2是关
     */
    public void updateMomentSetting(String key, int value) {
        // The loading indicator is turned on before the request and turned off in onUpdateResult,
        // whatever the outcome.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/setMoment")
                .addParam(key, value)
                .addParam("userType",PostPrefs.getInstance().getUserType())
                .setPostJson(true);

        // The sent value is captured so that the callback can post its opposite on failure.
        getModel().execute(request, resp -> onUpdateResult(value, resp));
    }

    private void onUpdateResult(int value, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        // On success nothing is posted, so the switch keeps the state the user chose. On failure a
        // sent 1 posts 2 and a sent 2 posts 1.
        if (!resp.isOk()) {
            getErrorLiveData().postValue(resp.getMsg());
            // 失败时回滚开关状态
            getSwitchResult().postValue(value == 1 ? 2 : 1);
        }
    }

    /**
     * 修改开关设置
     */
    public void updateSwitch(int id, boolean isChecked) {
        // The first thirteen keys match the MomentSettingBean getters that
        // PostSettingActivity.bindSettings reads, for example il_follow_me to followMe and
        // getFollowMe. The ids are checked in order, and only the first match sets the key.
        String key = "";
        if (id == R.id.il_follow_me) {
            key = "followMe";
        } else if (id == R.id.il_allow_direct) {
            key = "allowDirectMessages";
        } else if (id == R.id.il_likes_notification) {
            key = "likeMe";
        } else if (id == R.id.il_comment_my_post) {
            key = "commentMe";
        } else if (id == R.id.il_reply_my_comment) {
            key = "replyComment";
        } else if (id == R.id.il_tag_notification) {
            key = "tagMe";
        } else if (id == R.id.il_share_notification) {
            key = "shareMe";
        } else if (id == R.id.il_follow_verification) {
            key = "followValue";
        } else if (id == R.id.il_fendano_friend_following_only) {
            key = "followType";
        } else if (id == R.id.il_view_my_following_details) {
            key = "followLook";
        } else if (id == R.id.il_view_my_moments) {
            key = "homepage";
        } else if (id == R.id.il_follow_only_tag_you) {
            key = "followerTagMe";
        } else if (id == R.id.il_review_tags) {
            key = "auditTag";
        } else if (id == R.id.post_txt_view_stranger_comment) {
            key = "strangercomments";
        } else if (id == R.id.post_txt_view_comment) {
            key = "myComment";
        }
        // Checked sends 1 and unchecked sends 2, the convention that bindSettings reads back as on
        // only for 1.
        updateMomentSetting(key, isChecked ? 1 : 2);
    }

    /**
     * 加载动态设置
     */
    public void loadMomentSetting() {
        // Unlike the other calls here, this one does not post to the loading indicator.
        HttpRequest request = HttpRequest.create("/moment/v1.0/getAcquireMoment")
                .addParam("userType",PostPrefs.getInstance().getUserType())
                .appendPath()
                .setUseCache(true);

        getModel().execute(request, resp -> onMomentSettingLoaded(resp));
    }

    /**
     * Success posts the parsed bean, which the settings screen binds to its switches; failure
     * posts only the message, so the switches keep their current state.
     */
    private void onMomentSettingLoaded(BaseResp resp) {
        assert resp != null;
        if (resp.isOk()) {
            MomentSettingBean momentSettingBean = resp.getData(MomentSettingBean.class);
            getMomentSettingData().postValue(momentSettingBean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    public MutableLiveData<PostHideMomentsUserInfoBean> getBlockListData() {
        return blockListData;
    }

    /**
     * 屏蔽列表
     */
    public void loadBlockList() {
        // Sent as a JSON post without the userType parameter the other calls add.
        HttpRequest request = HttpRequest.create("/moment/v1.0/blockList").setPostJson(true);

        getLoadingLiveData().postValue(true);
        getModel().execute(request, resp -> onBlockListLoaded(resp));
    }

    private void onBlockListLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getBlockListData().postValue(resp.getData(PostHideMomentsUserInfoBean.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public MutableLiveData<PostHideMomentsUserInfoBean> getHideListData() {
        return hideListData;
    }


    /**
     * 隐藏列表
     *
     * @param type 0 隐藏我的动态，1 隐藏他们的动态，2 不允许评论
     */
    public void loadHideList(int type) {
        // The type selects the endpoint: 0 for hiding my moments, 1 for hiding theirs, 2 for users
        // not allowed to comment.
        String url = "";
        if (type == 0) {
            url = "/moment/v1.0/hidemymoments/show";
        } else if (type == 1) {
            url = "/moment/v1.0/hidetheirmoments/show";
        } else if (type == 2) {
            url = "/moment/v1.0/comment/notallowcomment/show";
        }

        HttpRequest request = HttpRequest.create(url)
                .addParam("userType",PostPrefs.getInstance().getUserType())
                ;
        getLoadingLiveData().postValue(true);
        getModel().execute(request, resp -> onHideListLoaded(resp));
    }

    private void onHideListLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getHideListData().postValue(resp.getData(PostHideMomentsUserInfoBean.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    /**
     * Uses the same type-to-endpoint mapping as loadHideList and sends the ids under
     * "targetuserids".
     */
    public void deleteHideUsers(int type, ArrayList<String> targetIds) {
        String url = "";
        if (type == 0) {
            url = "/moment/v1.0/hidemymoments/delte";
        } else if (type == 1) {
            url = "/moment/v1.0/hidetheirmoments/delte";
        } else if (type == 2) {
            url = "/moment/v1.0/comment/notallowcomment/delById";
        }
        HttpRequest request = HttpRequest.create(url)
                .addParam("userType",PostPrefs.getInstance().getUserType())
                .addParam("targetuserids", targetIds);

        getLoadingLiveData().postValue(true);
        getModel().execute(request, resp -> onDeleteResult(type, resp));
    }

    private void onDeleteResult(int type, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getWarningLiveData().postValue(resp.getMsg());
            // For each of the three types, success shows the server message as a warning and
            // broadcasts the type as a string, for example 1 becomes "1", on
            // "post_delete_comment_success".
            LiveBus.getInstance().post("post_delete_comment_success", String.valueOf(type));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
