/*
 * Backs a screen of expired posts. It requests one user's expired article list and publishes the
 * parsed page along with the caller's position. It also flattens a page into display rows and
 * sends like, unlike and share requests, whose outcomes arrive on separate LiveData channels.
 * fillExpireMoments and updateLikeState change the caller's ExpirePostData objects in place: the
 * row list built by the first is the list the second later searches. Every callback publishes
 * through postValue, so observers receive results on the main thread.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.ErrorCodes;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.ExpirePostData;
import com.belvelio.sasa.post.business.bean.ExpirePostLiveData;
import com.belvelio.sasa.post.business.bean.ExpireUserInfoListRequestData;
import com.belvelio.sasa.post.business.bean.MomentBean;

import java.util.ArrayList;
import java.util.List;

public class PostExpiredViewModel extends AbsViewModel<BasePostDefault> {

    /**
     * Each of these channels carries the article id of the request it reports, except
     * shareSuccess, which carries the moment id returned by the server, and errorMessage, which
     * carries the server message.
     */
    private final MutableLiveData<String> cancelSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> likeSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> cancelFailure = new MutableLiveData<>();
    private final MutableLiveData<String> likeFailure = new MutableLiveData<>();
    private final MutableLiveData<String> shareSuccess = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    /**
     * Holds a fetched page wrapped with the position passed to loadExpireArticles, so an observer
     * can tell which request a page answers.
     */
    private MutableLiveData<ExpirePostLiveData> expirePostLiveData = new MutableLiveData<>();
    public PostExpiredViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 获取分享成功
     */
    public final MutableLiveData<String> getShareSuccess() {
        return this.shareSuccess;
    }

    public MutableLiveData<String> getCancelFailure(){
        return this.cancelFailure;
    }

    public MutableLiveData<String> getLikeFailure(){
        return this.likeFailure;
    }

    public MutableLiveData<String> getLikeSuccess(){
        return this.likeSuccess;
    }

    /**
     * 获取取消点赞成功
     */
    public MutableLiveData<String> getCancelSuccess(){
        return this.cancelSuccess;
    }

    public MutableLiveData<ExpirePostLiveData> getExpirePostLiveData() {
        return expirePostLiveData;
    }

    public MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    /**
     * 判断横坐标是否超过屏幕宽度的一半
     * @param x 横坐标
     * @param y 纵坐标（未使用）
     */
    public boolean isBeyondHalfScreen(int x, int y) {
        // Integer division sets the threshold: on a screen 1080 wide it is 540, and x = 540 itself
        // returns false.
        return x > ScreenUtil.getScreenWidth() / 2;
    }
    /**
     * 获取往期公开帖子列表
     *
     * @param position       当前位置
     * @param userId         发帖用户ID
     * @param toUserType     发帖用户类型
     */
    public void loadExpireArticles(final int position, String userId, final int toUserType) {
        // lastTime is taken from TimeUtil.serverSeconds() when the call is made, not from any
        // earlier page.
        HttpRequest request = HttpRequest.create("/moment/v1.0/getExpireArticleList")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("lastTime", TimeUtil.serverSeconds())
                .param("toUserId", (Object) userId)
                .param("toUserType", toUserType);

        // The loading flag goes on here and goes off in the callback after every response, whether
        // it succeeded or failed.
        getLoadingLiveData().postValue(true);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp baseResp) {
                onResponse(baseResp);
            }

            private void onResponse(BaseResp resp) {
                // A failed response posts nothing to expirePostLiveData and publishes no message,
                // so observers see only the loading flag drop.
                if(resp.isOk()) {
                    ExpirePostLiveData expirePostLiveData = new ExpirePostLiveData();
                    expirePostLiveData.setPosition(position);
                    ExpirePostData postData = resp.getData(ExpirePostData.class);
                    expirePostLiveData.setExpirePostData(postData);
                    getExpirePostLiveData().postValue(expirePostLiveData);
                }
                getLoadingLiveData().postValue(false);
            }
        });
    }

    /**
     * Appends display rows for one user's page to that page's own expire moment list, creating the
     * list when it is null; calling this twice on the same data appends the rows twice. Each post
     * becomes one row, or one row per article info entry when it, or the post it forwards, has
     * article type 1. Example: two posts, the first of type 1 with three entries, the second of
     * another type, with hasNextPage set, give 3 + 1 + 1 = 5 rows.
     */
    public void fillExpireMoments(ExpirePostData expirePostData, ExpireUserInfoListRequestData.ExpirePostSimpleData data) {
        List<MomentBean> momentBeanList = expirePostData.getExpireMomentBeanList();
        if (momentBeanList == null) {
            momentBeanList = new ArrayList<>();
            expirePostData.setExpireMomentBeanList(momentBeanList);
        }
        boolean hasNextPage = expirePostData.isHasNextPage();
        List<MomentBean> list = expirePostData.getList();
        if(list == null || list.size() == 0) {
            // 无帖子时添加空占位项
            MomentBean emptyData = new MomentBean();
            // The placeholder takes its user id, nick and head from the request data rather than
            // from the empty page, and is marked with article type 101.
            emptyData.setUserId(data.getUserId());
            emptyData.setNickName(data.getNick());
            emptyData.setImage(data.getHead());
            emptyData.setArticleType(101);
            momentBeanList.add(emptyData);
        } else {
            int size = list.size();
            for(int j = 0; j < size; j++) {
                MomentBean tempBean = list.get(j);
                boolean isTransArticle = tempBean.isTransArticle();
                int articleType = tempBean.getArticleType();
                if(isTransArticle) {
                    // For a forwarded post only the forwarded post's type decides splitting, and
                    // the split rows are cut from the forwarded post's article info.
                    MomentBean.ForwardBean forwardBean = tempBean.getTransArticleBo();
                    if(forwardBean.getArticleType() == 1) {
                        splitArticleMoments(momentBeanList, tempBean, forwardBean.getArticleInfo());
                    } else {
                        momentBeanList.add(tempBean);
                    }
                } else {
                    if(articleType == 1) {
                        splitArticleMoments(momentBeanList, tempBean, tempBean.getArticleInfo());
                    } else {
                        momentBeanList.add(tempBean);
                    }
                }
                // 还有下一页时在末尾追加加载更多项
                if(j == size - 1 && hasNextPage) {
                    // The load-more row is a deep copy made by a Gson round trip, so changing its
                    // type to 100 leaves the last post's own row unchanged.
                    String json = GsonProvider.getGson().toJson(tempBean);
                    MomentBean loadBean = GsonProvider.getGson().fromJson(json, MomentBean.class);
                    loadBean.setArticleType(100);
                    momentBeanList.add(loadBean);
                }
            }
        }
    }
    /**
     * Adds one row per article info entry, each a Gson deep copy of the post whose info list is
     * cut down to only the i-th entry. Example: three entries give three rows holding entries 0, 1
     * and 2. The copy is needed because clear() runs on the copy's list; clearing tempBean's list
     * would empty the list still being indexed. A null or empty list adds no rows for that post.
     */
    private void splitArticleMoments(List<MomentBean> momentBeanList, MomentBean tempBean, List<PostArticleInfoBean> articleInfoBeans) {
        if(articleInfoBeans != null && articleInfoBeans.size() > 0) {
            for (int i = 0; i < articleInfoBeans.size(); i++) {
                String json = GsonProvider.getGson().toJson(tempBean);
                MomentBean images = GsonProvider.getGson().fromJson(json, MomentBean.class);
                List<PostArticleInfoBean> articleInfoList;
                // The list to trim is read from the fresh copy, not from articleInfoBeans, so this
                // method leaves the original post unchanged.
                if(images.isTransArticle()) {
                    articleInfoList = images.getTransArticleBo().getArticleInfo();
                } else {
                    articleInfoList = images.getArticleInfo();
                }
                PostArticleInfoBean articleInfo = articleInfoList.get(i);
                articleInfoList.clear();
                articleInfoList.add(articleInfo);
                momentBeanList.add(images);
            }
        }
    }

    /**
     * The liker is the current user, sent by id and nickname with an empty icon, as a JSON body.
     * No loading flag is shown for this request.
     */
    public void addLike(final String articleId) {
        String userId = UserCookies.getUserInfo().getUserId();
        String nickname = UserCookies.getUserInfo().getNickname();
        HttpRequest request = HttpRequest.create("/moment/v1.0/like/add")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("articleId", (Object) articleId)
                .param("likeId", (Object) userId)
                .param("likeName", (Object) nickname)
                .param("likeIcon", (Object) "")
                .setJsonBody(true);

        getModel().execute(request, resp -> onLikeResponse(articleId, resp));
    }

    /**
     * Failure routing: codes that ErrorCodes.shouldShowMessage accepts send the server message to
     * errorMessage, and all other codes send it to the base error channel. likeFailure receives
     * the id on every failure, so the view can react per article.
     */
    private void onLikeResponse(String articleId, BaseResp resp) {
        if (resp.isOk()) {
            getLikeSuccess().postValue(articleId);
        } else {
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
            getLikeFailure().postValue(articleId);
        }
    }

    public void cancelLike(final String articleId) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/like/cancel")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("articleId", (Object) articleId)
                .setJsonBody(true);

        getModel().execute(request, resp -> onCancelLikeResponse(articleId, resp));
    }

    /**
     * A failure whose code shouldShowMessage rejects publishes no message here, unlike
     * onLikeResponse; only cancelFailure receives the id.
     */
    private void onCancelLikeResponse(String articleId, BaseResp resp) {
        if (resp.isOk()) {
            getCancelSuccess().postValue(articleId);
        } else {
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                getErrorMessage().postValue(resp.getMsg());
            }
            getCancelFailure().postValue(articleId);
        }
    }

    /**
     * 更新点赞/取消点赞状态（列表）
     *
     * @param expirePostDataList
     * @param articleId
     * @param like
     */
    public void updateLikeState(List<ExpirePostData> expirePostDataList, String articleId, boolean like) {
        // Stops after the first ExpirePostData whose moment list contains the article. Inside that
        // list every matching row is updated, including split rows, which share one article id. On
        // unlike the count never drops below zero. articleId must be non-null; a user whose page
        // is not loaded yet (no moment list) is skipped.
        boolean done = false;

        for (ExpirePostData expirePostData : expirePostDataList) {
            List<MomentBean> momentBeanList = expirePostData.getExpireMomentBeanList();
            if (momentBeanList == null) {
                continue;
            }

            for (MomentBean momentBean : momentBeanList) {
                if (articleId.equals(momentBean.getArticleId())) {
                    if (like) {
                        momentBean.setIsLike(1);
                        momentBean.setLikeCount(momentBean.getLikeCount() + 1);
                    } else {
                        momentBean.setIsLike(0);
                        int likeCount = momentBean.getLikeCount() - 1;
                        if (likeCount < 0) {
                            likeCount = 0;
                        }
                        momentBean.setLikeCount(likeCount);
                    }
                    done = true;
                }
            }
            if (done) {
                break;
            }
        }
    }
    /**
     * Delegates with share type 1; other share types go through shareArticleByType directly.
     */
    public void shareArticle(String articleId) {
        shareArticleByType(articleId, 1);
    }

    public void shareArticleByType(final String articleId, final int shareType) {
        getLoadingLiveData().postValue(true);
        // Only elements 1 and 2 of the signature array are sent, as param and sign, so the array
        // must hold at least three elements.
        String[] params = SignatureUtils.getSignParams();
        HttpRequest request = HttpRequest.create("/moment/v1.0/share")
                .param("articleId", (Object) articleId)
                .param("shareType", shareType)
                .param("fromId", (Object) UserCookies.getUserInfo().getUserId())
                .param("fromType", PostPrefs.getInstance().getUserType())
                .param("param", (Object) params[1])
                .param("sign", (Object) params[2]);

        getModel().execute(request, resp -> onShareResponse(resp));
    }

    private void onShareResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The new moment id is read from the basic data field and cast to String. A null or
            // empty id posts nothing, so observers get no signal for that response beyond the
            // loading flag.
            String momentId = (String) resp.getBasicValue("data");
            if (StringUtils2.isNotEmpty(momentId)) {
                getShareSuccess().postValue(momentId);
            }
        } else {
            // Displayable failures go out on the app-wide LiveBus key post_public_delete instead
            // of this view model's channels, so every subscriber to that key receives the message.
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                LiveBus.getDefault().post("post_public_delete", resp.getMsg());
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

}
