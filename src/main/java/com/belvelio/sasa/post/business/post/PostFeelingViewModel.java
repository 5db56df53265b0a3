/*
 * Loads the list of feeling entries from the emoji list endpoint. It also submits edits, either to
 * a video through the watch service or to a live article. Both edits show the loading flag while
 * in flight and post the string success to one shared result channel, so the value alone does not
 * say which edit succeeded. The feeling list receives null when its request fails, which its
 * observers must handle.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.follow.BaseFollowListViewModel;
import com.google.common.reflect.TypeToken;

import java.util.List;

public class PostFeelingViewModel extends BaseFollowListViewModel<BasePostDefault> {

    private MutableLiveData<List<FeelingListBean>> feelingList;
    private MutableLiveData<String> result;

    public PostFeelingViewModel(@NonNull Application application) {
        super(application);
        feelingList = new MutableLiveData<>();
    }
    public MutableLiveData<List<FeelingListBean>> getFeelingList() {
        return feelingList;
    }

    public void loadFeelingList() {
        HttpRequest request = HttpRequest.create("/moment/v1.0/emoji/getEmojiList").setCache(true);
        getModel().execute(request, resp -> onFeelingListResponse(resp));
    }

    private void onFeelingListResponse(BaseResp resp) {
        if (resp.isOk()) {
            // The raw List is parsed with a TypeToken for List<FeelingListBean>; the unchecked
            // assignment relies on the parser producing elements of that type.
            List list = (List) resp.getList(new TypeToken<List<FeelingListBean>>() {}.getType());

            getFeelingList().postValue(list);
        }else {
            getFeelingList().postValue(null);
        }
    }

    public void updateVideo(String liveId, int permission, String desc) {
        getLoadingLiveData().postValue(true);
        // The description is sent as both desc and title, and isPublish is always 1.
        HttpRequest request = HttpRequest.createWatch("/watch/v1.0/video/update")
                .param("liveId", (Object) liveId)
                .param("permission", permission)
                .param("desc", (Object) desc)
                .param("title", (Object) desc)
                .param("isPublish", 1)
                .setJsonBody(true);

        getModel().execute(request, resp -> onUpdateVideoResponse(resp));
    }

    private void onUpdateVideoResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        // This assert has no effect unless Java assertions are enabled; otherwise a null resp
        // throws at the isOk call below.
        assert null != resp;

        if (resp.isOk()) {
            getResult().postValue("success");
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void editArticle(PostMomentBean momentData) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/editLiveArticle")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("viewable", momentData.getViewable())
                .param("articleContent", (Object) momentData.getArticleContent())
                .param("othersUserId", (Object) momentData.getOthersUserId())
                .param("othersUserType", (Object) momentData.getOthersUserType())
                .param("articleId", (Object) momentData.getArticleId())
                .setJsonBody(true);

        getModel().execute(request, resp -> handleSaveThemeResp(resp));
    }

    private void handleSaveThemeResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert null != resp;

        if (resp.isOk()) {
            getResult().postValue("success");
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * The result channel is created on the first call and reused after that, so both edit handlers
     * and every observer share one instance.
     */
    public MutableLiveData<String> getResult() {
        if (result == null) {
            result = new MutableLiveData<>();
        }
        return result;
    }
}
