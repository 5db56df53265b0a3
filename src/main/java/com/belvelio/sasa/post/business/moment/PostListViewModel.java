/*
 * View model for the moments screens. It builds paged list requests for the home feed, a user's
 * own articles, another user's articles, hot search and topic lists, sends them through the model,
 * and publishes results through lazily created LiveData holders. For the first page of the home
 * feed it also reads stored failed posts from the database, then merges them at the top of the
 * network list once both answers are in, coordinated by the networkLoaded, localLoaded and
 * needLocalCache flags. pageIndex is shared by the feed, hot search and topic loads: it is
 * incremented before a load-more and stepped back on failure. Other calls turn stored drafts into
 * MomentBean, place ad items into an adapter at intervals, and send translate, follow, ad-click
 * and expired-user requests.
 */
package com.belvelio.sasa.post.business.moment;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.db.dao.PostMomentDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.HttpCachePrefs;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.PostMomentsAdapter;
import com.belvelio.sasa.post.base.BasePostModel;
import com.belvelio.sasa.post.base.BasePostViewModel;
import com.belvelio.sasa.post.business.bean.AdFollowReqData;
import com.belvelio.sasa.post.business.bean.DisableStateBean;
import com.belvelio.sasa.post.business.bean.ExpireUserInfoListRequestData;
import com.belvelio.sasa.post.business.bean.ExpireUserInfoLiveData;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.ForwardViewBean;
import com.belvelio.sasa.post.business.bean.HotTopicLiveData;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentListBean;
import com.belvelio.sasa.post.business.bean.MomentsListReq;
import com.belvelio.sasa.post.business.bean.TranslateMomentLiveData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

/**
 * Every getter below creates its holder on first use, so observers and the response handlers share
 * one instance per view model. Results are published with postValue, which may be called from any
 * thread and delivers to observers on the main thread.
 */
public class PostListViewModel extends BasePostViewModel<BasePostModel> {

    /**
     * Carries the feed list produced by loadMoments, with a flag telling whether it came from the
     * response cache. A null value is posted when the server returns a null list.
     */
    private MutableLiveData<MomentsListReq> momentsListLiveData;
    /**
     * Refresh results of the hot search and topic lists. Their load-more pages go to
     * loadMoreListLiveData, which also receives appended home and user feed pages.
     */
    private MutableLiveData<ArrayList<MomentBean>> refreshListLiveData;
    private MutableLiveData<ArrayList<MomentBean>> loadMoreListLiveData;
    private MutableLiveData<MomentBean> momentDetailLiveData;
    private MutableLiveData<HotTopicLiveData> hotTopicLiveData;
    private MutableLiveData<ExpireUserInfoLiveData> expireUserInfoLiveData;
    /**
     * Only a signal: every post is null, and observers react to the event itself.
     */
    private MutableLiveData<String> refreshFailLiveData;

    private MutableLiveData<TranslateMomentLiveData> translateLiveData;
    private MutableLiveData<MomentBean> adMomentLiveData;
    private MutableLiveData<AdFollowReqData> adFollowLiveData;

    /**
     * Paging cursor for loadMoments: the createTime of the last item on the latest page. It is
     * sent with the next request and reset to 0 on a refresh.
     */
    private long lastTime = 0;
    /**
     * Zero-based page number shared by loadMoments, loadHotSearchMoments and loadTopicMoments, so
     * interleaving these loads moves one counter.
     */
    private int pageIndex = 0;
    /**
     * Separate page number for loadExpireUsers, so expired-user paging does not disturb the feed
     * counter.
     */
    private int expirePageIndex = 0;
    private int reservedCounter = 0;
    private int reservedIndex = 0;
    /**
     * Failed posts read from the database, converted to MomentBean. The list is cleared on each
     * read and replaced only when the read returns rows.
     */
    private ArrayList<MomentBean> localMoments;
    /**
     * Last first-page list served from the response cache. A failed shown refresh places failed
     * posts above it.
     */
    private ArrayList<MomentBean> cachedMoments;
    /**
     * Network first page waiting for the local read. postCachedMoments prepends local posts to
     * this same list and publishes it.
     */
    private ArrayList<MomentBean> mergedMoments;
    /**
     * The merge publishes only when networkLoaded and localLoaded are both true. needLocalCache
     * marks a home first-page load that waits for the database at all.
     */
    private boolean networkLoaded, localLoaded, needLocalCache;

    public PostListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<TranslateMomentLiveData> getTranslateLiveData() {
        if (translateLiveData == null) {
            translateLiveData = new MutableLiveData<>();
        }
        return translateLiveData;
    }

    public MutableLiveData<String> getRefreshFailLiveData() {
        if (refreshFailLiveData == null) {
            refreshFailLiveData = new MutableLiveData<>();
        }
        return refreshFailLiveData;
    }

    public MutableLiveData<ExpireUserInfoLiveData> getExpireUserInfoLiveData() {
        if (expireUserInfoLiveData == null) {
            expireUserInfoLiveData = new MutableLiveData<>();
        }
        return expireUserInfoLiveData;
    }

    public MutableLiveData<MomentBean> getMomentDetailLiveData() {
        if (momentDetailLiveData == null) {
            momentDetailLiveData = new MutableLiveData<>();
        }
        return momentDetailLiveData;
    }

    public MutableLiveData<ArrayList<MomentBean>> getRefreshListLiveData() {
        if (refreshListLiveData == null) {
            refreshListLiveData = new MutableLiveData<>();
        }
        return refreshListLiveData;
    }

    public MutableLiveData<MomentsListReq> getMomentsListLiveData() {
        if (momentsListLiveData == null) {
            momentsListLiveData = new MutableLiveData<>();
        }
        return momentsListLiveData;
    }

    public MutableLiveData<MomentBean> getAdMomentLiveData() {
        if (adMomentLiveData == null) {
            adMomentLiveData = new MutableLiveData<>();
        }
        return adMomentLiveData;
    }

    public MutableLiveData<AdFollowReqData> getAdFollowLiveData() {
        if (adFollowLiveData == null) {
            adFollowLiveData = new MutableLiveData<>();
        }
        return adFollowLiveData;
    }

    public MutableLiveData<ArrayList<MomentBean>> getLoadMoreListLiveData() {
        if (loadMoreListLiveData == null) {
            loadMoreListLiveData = new MutableLiveData<>();
        }
        return loadMoreListLiveData;
    }

    public MutableLiveData<HotTopicLiveData> getHotTopicLiveData() {
        if (hotTopicLiveData == null) {
            hotTopicLiveData = new MutableLiveData<>();
        }
        return hotTopicLiveData;
    }

    /**
     * Starts one list load. An empty userId selects the home feed. Otherwise the own-articles
     * endpoint is used when userId is the logged-in user and either the account is a business
     * account or targetUserType is 0, and the other-user endpoint in every remaining case. The
     * result arrives in onMomentsLoaded. A home first page also starts a database read that is
     * merged with it.
     */
    public void loadMoments(String userId, int targetUserType, boolean append, boolean showLoading) {
        // userType ends up equal to isBusinessUser(). It is used only inside cache keys, so
        // business and normal accounts keep separate cached first pages.
        boolean userType = true;
        if (PostPrefs.getInstance().isBusinessUser() && userType) {
            userType = true;
        } else {
            userType = false;
        }
        // The response cache is used only for silent loads of the first page (the copy kept under
        // the cache key is the first page). A load that shows the loading indicator always goes
        // to the network.
        boolean loadCache = !showLoading && !append;
        // A refresh restarts both the page and the time cursor. An append moves to the next page
        // before the request is built, and the failure paths in onMomentsLoaded undo that step.
        if (!append) {
            pageIndex = 0;
            lastTime = 0;
        } else {
            pageIndex++;
        }

        HttpRequest req = null;
        String loginUserId = UserCookies.getUserInfo().getUserId();
        if (TextUtils.isEmpty(userId)) {
            //拉取首页列表
            req = HttpRequest.create("/moment/v1.0/getArticleList")
                    .addParam("page", pageIndex)
                    .addParam("size", 10)
                    .addParam("lastTime", lastTime)
                    .addParam("targetUserType", PostPrefs.getInstance().getUserType())
                    .addParam("userType", PostPrefs.getInstance().getUserType())
                    .setUseCache(loadCache)
                    .setCacheKey("toGetMomentsList" + targetUserType + userType)
                    .setShowLoading(showLoading);
            // Opens a new merge round. needLocalCache is true only for page 0, so appended home
            // pages never wait for the database.
            networkLoaded = false;
            needLocalCache = pageIndex == 0;
        } else if (TextUtils.equals(loginUserId, userId) && (!TextUtils.equals(loginUserId, userId) || userType || targetUserType == 0)) {
            //拉取用户自己文章
            if (TextUtils.equals(loginUserId, userId)) {
                req = HttpRequest.create("/moment/v1.0/getOneselfArticle")
                        .addParam("page", pageIndex)
                        .addParam("userType", targetUserType)
                        .addParam("size", 20)
                        .addParam("lastTime", lastTime)
                        .setUseCache(loadCache)
                        .setCacheKey("toGetUserMomentsList" + targetUserType + userType)
                        .setShowLoading(showLoading);
                // The own-articles list never merges local posts.
                needLocalCache = false;
            }
        } else {
            //查看他人拉取文章列表
            req = HttpRequest.create("/moment/v1.0/getOtherArticle")
                    .addParam("otherId", userId)
                    .addParam("targetUserType", targetUserType)
                    .addParam("userType", PostPrefs.getInstance().getUserType())
                    .addParam("page", pageIndex)
                    .addParam("size", 20)
                    .addParam("lastTime", lastTime)
                    .setUseCache(loadCache)
                    .setCacheKey("toGetMomentsList_user_" + userId + targetUserType + userType)
                    .setShowLoading(showLoading);
            // The other-user list never merges local posts.
            needLocalCache = false;
        }
        // The lambda needs an effectively final variable, and req was assigned in branches.
        HttpRequest finalReq = req;
        // The network callback and the database callback can finish in either order. Each sets its
        // own flag and calls postCachedMoments, which publishes only after both have arrived.
        getModel().sendRequest(req, resp -> onMomentsLoaded(userId, append, finalReq, showLoading, resp));

        //查询数据库
        if (needLocalCache) {
            localLoaded = false;
            // Runs the DAO query named findFailedPosts; its rows become MomentBean items through
            // toMomentBeans.
            PostMomentDao.getInstance().findFailedPosts(new FindMultiCallback<PostMomentBean>() {
                @Override
                public void onFinish(List<PostMomentBean> allPosts) {
                    // Stale local moments from an earlier load are cleared before this result is
                    // stored. The merge is attempted whether or not failed posts exist, so a
                    // network answer that came first is still posted.
                    localLoaded = true;
                    if (localMoments != null) {
                        localMoments.clear();
                    }
                    if (allPosts.size() > 0) {
                        localMoments = toMomentBeans(allPosts);
                    }
                    postCachedMoments(true);
                }
            });
        }
    }

    /**
     * Handles every list response of loadMoments. It checks a disabled state first, then routes
     * the list to the merge, to momentsListLiveData or to loadMoreListLiveData, then advances the
     * time cursor. On an exception or an error response it resets the merge flags, steps pageIndex
     * back and signals refreshFailLiveData.
     */
    private void onMomentsLoaded(String userId, boolean append, HttpRequest req, boolean showLoading, BaseResp resp) {
        if (resp.isOk()) {
            try {
                // The data is first read as DisableStateBean. When its state is set, no list is
                // published, and only the home feed (empty userId) reacts: it posts the close
                // event and zeroes the new-moment count of the current account kind.
                DisableStateBean disableState = (DisableStateBean) resp.getDataByType(DisableStateBean.class);
                if (disableState != null && disableState.isState()) {
                    //发帖被禁用，通知关闭入口
                    if (TextUtils.isEmpty(userId)) {
                        disableState.setCloseValue(1);
                        LiveBus.getInstance().post("post_close_my_moments", disableState);
                        if (PostPrefs.getInstance().isBusinessUser()) {
                            PostPrefs.getInstance().setPublicAccountMomentCount(0);
                        } else {
                            PostPrefs.getInstance().setNewMomentCount(0);
                        }
                        LiveBus.getInstance().post("POST_NEW_MOMENT", 0);
                    }
                } else {
                    MomentListBean listBean = null;
                    // A null server list posts null and leaves lastTime and pageIndex unchanged.
                    if (resp.getData(MomentListBean.class).getList() == null) {
                        getMomentsListLiveData().postValue(null);
                    } else {
                        if (TextUtils.isEmpty(userId)) {
                            // The home feed posts a default DisableStateBean under the same event
                            // key used in the disabled case above.
                            LiveBus.getInstance().post("post_close_my_moments", new DisableStateBean());
                        }
                        listBean = resp.getData(MomentListBean.class);
                        // A null bean returns without publishing anything and without undoing the
                        // page step.
                        if (listBean == null) return;
                        ArrayList<MomentBean> tempMoments = listBean.getList();
                        if (!append) {
                            // Only a network answer for a home first page enters the merge.
                            // resp.isCache() is false on this path, so the merged list is
                            // published as non-cached. A cached answer is published at once and
                            // remembered in cachedMoments, so the later network answer can still
                            // merge.
                            if (needLocalCache && !resp.isCache()) {
                                networkLoaded = true;
                                mergedMoments = tempMoments;
                                postCachedMoments(resp.isCache());
                            } else {
                                //将数据丢到上层去
                                MomentsListReq req2 = new MomentsListReq();
                                req2.setCache(resp.isCache());
                                req2.setMomentBeans(tempMoments);
                                getMomentsListLiveData().postValue(req2);
                                if (resp.isCache()) {
                                    cachedMoments = tempMoments;
                                }
                            }
                            // Any refresh of the home feed zeroes the new-moment counter and
                            // announces 0, whether the list came from cache or network.
                            if (TextUtils.isEmpty(userId)) {
                                //首页刷新，清空新动态计数并发通知
                                if (PostPrefs.getInstance().isBusinessUser()) {
                                    PostPrefs.getInstance().setPublicAccountMomentCount(0);
                                } else {
                                    PostPrefs.getInstance().setNewMomentCount(0);
                                }
                                LiveBus.getInstance().post("POST_NEW_MOMENT", 0);
                            }
                            //保存第一页数据
                            if (req != null) {
                                // The raw response text of the first page is stored under the
                                // request's cache key; later silent loads read it. This step is
                                // skipped when req is null, and it also runs for cached answers.
                                HttpCachePrefs.getInstance().setHttpCache(req.getCacheKey(), resp.getRespResult());
                            }
                        } else {
                            getLoadMoreListLiveData().postValue(tempMoments);
                        }

                        // An empty page keeps the old cursor. If the last item has createTime 500,
                        // the next append sends lastTime=500.
                        if (tempMoments.size() > 0) {
                            lastTime = tempMoments.get(tempMoments.size() - 1).getCreateTime();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading or routing the data is handled like an error
                // response. For example, an append that moved pageIndex from 1 to 2 falls back to
                // 1, so the next append requests page 2 again.
                resetLoadFlags();
                e.printStackTrace();
                pageIndex--;
                getRefreshFailLiveData().postValue(null);
                getErrorLiveData().postValue(e.getMessage());
            }
        } else {
            resetLoadFlags();
            getRefreshFailLiveData().postValue(null);
            // Code 4002 still signals refreshFailLiveData but shows no error message.
            if (resp.getCode() != 4002) {
                getErrorLiveData().postValue(resp.getMsg());
            }
            //只有当刷新失败时，需要去查询失败的数据库数据
            if (pageIndex == 0 && showLoading) {
                PostMomentDao.getInstance().findFailedPosts(new FindMultiCallback<PostMomentBean>() {
                    @Override
                    public void onFinish(List<PostMomentBean> allPosts) {
                        if (allPosts.size() > 0) {
                            //有发送失败的数据
                            if (cachedMoments == null)
                                cachedMoments = new ArrayList<>();
                            ArrayList<MomentBean> tempMoments = toMomentBeans(allPosts);
                            tempMoments.addAll(cachedMoments);

                            MomentsListReq req2 = new MomentsListReq();
                            req2.setCache(resp.isCache());
                            req2.setMomentBeans(tempMoments);
                            getMomentsListLiveData().postValue(req2);
                        }
                    }
                });
            }
            // Steps back the page taken by this request, so the next append requests the same page
            // again.
            pageIndex--;
        }
    }

    /**
     * Pages share pageIndex with the feed loads, with 20 items per page and one fixed cache key.
     * The result goes to refreshListLiveData or loadMoreListLiveData.
     */
    public void loadHotSearchMoments(boolean append, boolean showLoading) {
        // the one cache key holds the first page: a load-more goes to the network
        boolean loadCache = !showLoading && !append;
        if (!append) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        HttpRequest req = HttpRequest.create("/moment/v1.0/detail")
                .addParam("page", pageIndex)
                .addParam("size", 20)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .setUseCache(loadCache)
                .setCacheKey("toGetMomentsHotSearchList")
                .setShowLoading(showLoading);
        getModel().sendRequest(req, resp -> onHotSearchLoaded(append, resp));
    }

    /**
     * On success the list is published without a null check on the parsed bean. On failure the
     * page step is undone and both the fail signal and the server message are posted.
     */
    private void onHotSearchLoaded(boolean append, BaseResp resp) {
        if (resp.isOk()) {
            ArrayList<MomentBean> tempMoments = resp.getData(MomentListBean.class).getList();
            if (!append) {
                getRefreshListLiveData().postValue(tempMoments);
            } else {
                getLoadMoreListLiveData().postValue(tempMoments);
            }
        } else {
            pageIndex--;
            getRefreshFailLiveData().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Like loadHotSearchMoments, except that the cache key includes topicId, so each topic keeps
     * its own cached first page.
     */
    public void loadTopicMoments(String topicId, boolean append, boolean showLoading) {
        // the one cache key holds the first page: a load-more goes to the network
        boolean loadCache = !showLoading && !append;
        if (!append) {
            pageIndex = 0;
        } else {
            pageIndex++;
        }
        HttpRequest req = HttpRequest.create("/moment/v1.0/getTopicArticleList")
                .addParam("page", pageIndex)
                .addParam("size", 20)
                .addParam("topicId", topicId)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .setUseCache(loadCache)
                .setCacheKey("toGetMomentsTopicList" + topicId)
                .setShowLoading(showLoading);
        getModel().sendRequest(req, resp -> onTopicLoaded(append, resp));
    }

    /**
     * Same routing as onHotSearchLoaded: refresh or append on success; on failure, page step-back,
     * fail signal and server message.
     */
    private void onTopicLoaded(boolean append, BaseResp resp) {
        if (resp.isOk()) {
            ArrayList<MomentBean> tempMoments = resp.getData(MomentListBean.class).getList();
            if (!append) {
                getRefreshListLiveData().postValue(tempMoments);
            } else {
                getLoadMoreListLiveData().postValue(tempMoments);
            }
        } else {
            pageIndex--;
            getRefreshFailLiveData().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * There is no paging here: page 0 is always requested, so pageIndex is not touched. The cache
     * is used only when no loading indicator is shown.
     */
    public void loadHotTopics(boolean showLoading) {
        boolean loadCache = !showLoading;
        HttpRequest req = HttpRequest.create("/moment/v1.0/topic")
                .addParam("page", 0)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .setUseCache(loadCache)
                .setCacheKey("toGetMomentsHotTopicList")
                .setShowLoading(showLoading);
        getModel().sendRequest(req, resp -> onHotTopicsLoaded(resp));
    }

    /**
     * Errors post only the server message. No fail signal is sent and no paging state changes.
     */
    private void onHotTopicsLoaded(BaseResp resp) {
        if (resp.isOk()) {
            HotTopicLiveData listBean = resp.getData(HotTopicLiveData.class);
            getHotTopicLiveData().postValue(listBean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Publishes the merged first page once both the network and the database have answered. Local
     * posts whose createUuid also appears in the network list are dropped from the copy, and their
     * database rows are deleted. The rest are put on top. Example: local [A,B] and network [B2,C],
     * with B2 sharing B's uuid, give [A,B2,C], and B's row is deleted. The isCach argument becomes
     * the cache flag of the published request.
     */
    private void postCachedMoments(boolean isCach) {
        if (localLoaded && networkLoaded) {
            ArrayList<MomentBean> mergedList = null;
            //复制本地动态列表
            if (localMoments != null && localMoments.size() > 0) {
                // A copy is taken so that removing matches does not change localMoments while it
                // is being walked.
                mergedList = new ArrayList<>(localMoments);
            }
            // A null network list becomes empty, so the local posts can still be published on
            // their own.
            if (mergedMoments == null) {
                mergedMoments = new ArrayList<>();
            } else {
                //去掉已在网络列表中的本地动态
                if (localMoments != null && localMoments.size() > 0 && mergedMoments.size() > 0) {
                    for (int i = 0; i < localMoments.size(); i++) {
                        for (MomentBean momentBean : mergedMoments) {
                            MomentBean local = localMoments.get(i);
                            // TextUtils.equals treats two null uuids as equal.
                            if (TextUtils.equals(momentBean.getCreateUuid(), local.getCreateUuid())) {
                                mergedList.remove(local);
                                //删除本地记录
                                PostMomentDao.getInstance().deleteMoment(local.getPostMomentBean());
                            }
                        }
                    }
                }
            }
            //本地动态放到列表顶部
            if (mergedList != null) {
                mergedMoments.addAll(0, mergedList);
            }
            //通知上层页面
            MomentsListReq req2 = new MomentsListReq();
            req2.setCache(isCach);
            req2.setMomentBeans(mergedMoments);
            getMomentsListLiveData().postValue(req2);

            // Clearing the flags ends the round, so a late callback of this round cannot publish
            // the list a second time.
            resetLoadFlags();
        }
    }

    private void resetLoadFlags() {
        needLocalCache = false;
        networkLoaded = false;
        localLoaded = false;
    }

    /**
     * Converts each row in order with toMomentBean.
     */
    private ArrayList<MomentBean> toMomentBeans(List<PostMomentBean> allPosts) {
        ArrayList<MomentBean> momentBeans = new ArrayList<>();
        for (PostMomentBean postMoment : allPosts) {
            momentBeans.add(toMomentBean(postMoment));
        }
        return momentBeans;
    }

    /**
     * Builds a display MomentBean from a stored post. The author fields come from the current
     * logged-in user and prefs, not from the row. articleId comes from buildArticleId, so the item
     * can be found later with indexOfArticle or indexesOfArticle.
     */
    public MomentBean toMomentBean(PostMomentBean postMoment) {
        MomentBean bean = new MomentBean();
        bean.setCreateUuid(postMoment.getCreateUuid());
        bean.setPostMomentBean(postMoment);
        bean.setArticleContent(postMoment.getArticleContent());
        bean.setArticleId(buildArticleId(postMoment));
        bean.setLatitude(postMoment.getLatitude());
        bean.setLongitude(postMoment.getLongitude());
        bean.setLocation(postMoment.getLocationName());
        bean.setArticleInfo(postMoment.getArticleInfo());
        //用上传文件信息重建附件列表
        String json = postMoment.getUploadFileIndexBeansString();
        // The stored article info is kept unless the upload file JSON parses to a non-empty list,
        // which then replaces it.
        if (!TextUtils.isEmpty(json)) {
            List<FileInfoBean> list = GsonProvider.getGson().fromJson(json, new TypeToken<List<FileInfoBean>>() {
            }.getType());
            if (list != null && list.size() > 0) {
                List<PostArticleInfoBean> articleInfoBeans = new ArrayList<>();
                for (FileInfoBean indexBean : list) {
                    PostArticleInfoBean articleInfoBean = new PostArticleInfoBean();
                    articleInfoBean.setDuration(indexBean.duration);
                    // Every attachment gets the post's article type as its file type.
                    articleInfoBean.setFileType(postMoment.getArticleType());
                    articleInfoBean.setUrl(indexBean.path);
                    // Dimensions are read from the local file path of each upload.
                    int[] size = ImageUtils2.getImageSize(indexBean.path);
                    articleInfoBean.setWidth(size[0]);
                    articleInfoBean.setHeight(size[1]);//[0] 宽 [1] 高

                    articleInfoBean.setMd5(indexBean.getMd5());//记录文件的MD5
                    articleInfoBean.setAzureUrl(indexBean.getAzureUrl());

                    articleInfoBeans.add(articleInfoBean);
                }
                bean.setArticleInfo(articleInfoBeans);
            }
        }
        if (!TextUtils.isEmpty(postMoment.getHintUserListString())) {
            bean.setHintUserList(GsonProvider.getGson().fromJson(postMoment.getHintUserListString(), new TypeToken<List<PostMomentBean.AtPart>>() {
            }.getType()));
        }
        if (!TextUtils.isEmpty(postMoment.getLabelListString())) {
            bean.setLabelList(GsonProvider.getGson().fromJson(postMoment.getLabelListString(), new TypeToken<List<PostMomentBean.LabelPart>>() {
            }.getType()));
        }
        String fjson = postMoment.getForwardBeanString();
        if (!TextUtils.isEmpty(fjson)) {
            // The forwarded post's createTime is set to the current time in seconds, not taken
            // from stored data.
            ForwardViewBean viewBean = GsonProvider.getGson().fromJson(fjson, ForwardViewBean.class);
            MomentBean.ForwardBean forwardBean = new MomentBean.ForwardBean();
            forwardBean.setNick(viewBean.getNickName());
            forwardBean.setArticleId(viewBean.getArticleId());
            forwardBean.setArticleInfo(viewBean.getArticleInfo());
            forwardBean.setArticleType(viewBean.getArticleType());
            forwardBean.setContent(viewBean.getArticleContent());
            forwardBean.setCreateTime(TimeUtil.currentSeconds());
            bean.setTransArticleBo(forwardBean);
            bean.setIsTransArticle(1);

            forwardBean.setHead(viewBean.getHead());
            forwardBean.setFendanoId(viewBean.getUserId());
        }

        bean.setLongitude(postMoment.getLongitude());
        bean.setArticleType(postMoment.getArticleType());
        bean.setIsForward(postMoment.getIsForward());
        bean.setLocation(postMoment.getLocationName());
        // saveTime is in milliseconds and createTime in seconds: a saveTime of 5000 gives 5.
        // Without a save time, the current time is used.
        if (postMoment.getSaveTime() > 0) {
            bean.setCreateTime(postMoment.getSaveTime() / 1000);
        } else {
            bean.setCreateTime(System.currentTimeMillis() / 1000);
        }
        bean.setShowTime(postMoment.getShowTime() + "");
        bean.setUserId(UserCookies.getUserInfo().getUserId());
        bean.setUserType(PostPrefs.getInstance().getUserType());
        bean.setImage(UserCookies.getUserInfo().getImage());
        bean.setNickName(UserCookies.getUserInfo().getNickname());
        bean.setViewable(postMoment.getViewable());
        return bean;
    }

    /**
     * Joins id and saveTime as text. For example, id 12 and saveTime 34000 give "1234000", and a
     * null bean gives an empty string.
     */
    public String buildArticleId(PostMomentBean bean) {
        String ret = "";
        if (bean != null) {
            ret = bean.getId() + "" + bean.getSaveTime();
        }
        return ret;
    }

    /**
     * Returns the first index whose articleId matches, skipping null entries. It returns -1 for a
     * null or empty list, an empty id, or no match.
     */
    public int indexOfArticle(List<MomentBean> list, String articleId) {
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(articleId)) {
            for (int i = 0; i < list.size(); i++) {
                MomentBean b = list.get(i);
                if (b != null) {
                    if (articleId.equals(b.getArticleId())) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * No cache or loading flags are set. A failed response is dropped without any signal.
     */
    public void loadHomeArticle(String articleId) {
        HttpRequest req = HttpRequest.create("/moment/v1.0/getOnHomeArticle")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("articleId", articleId);
        getModel().sendRequest(req, resp -> onHomeArticleLoaded(resp));
    }

    private void onHomeArticleLoaded(BaseResp resp) {
        if (resp.isOk()) {
            MomentBean bean = resp.getData(MomentBean.class);
            getMomentDetailLiveData().postValue(bean);
        }
    }

    /**
     * Uses its own page counter. lastTime is the current server time on every call, and the cache
     * is enabled only for appended pages.
     */
    public void loadExpireUsers(boolean append) {
        if (!append) {
            expirePageIndex = 0;
        } else {
            expirePageIndex++;
        }
        HttpRequest req = HttpRequest.create("/moment/v1.0/getExpireUserInfo")
                .addParam("page", expirePageIndex)
                .addParam("size", 10)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("lastTime", TimeUtil.serverSeconds())
                .setUseCache(append);
        getModel().sendRequest(req, resp -> onExpireUsersLoaded(append, resp));
    }

    /**
     * A result object is always posted, even on failure, so observers can stop their paging UI.
     * hasMoreData is true while the page number is below 40: page 39 reports more, page 40 does
     * not. count is the size of the returned list.
     */
    private void onExpireUsersLoaded(boolean append, BaseResp resp) {
        ExpireUserInfoLiveData infoListBean = new ExpireUserInfoLiveData();
        infoListBean.setRequestSuccess(resp.isOk());
        infoListBean.setAppend(append);
        if (resp.isOk()) {
            ExpireUserInfoListRequestData infoList = resp.getData(ExpireUserInfoListRequestData.class);
            infoListBean.setExpirePostSimpleDataList(infoList.getList());
            infoListBean.setHasMoreData(expirePageIndex < 40);
            infoListBean.setCount(infoList.getList().size());
        } else {
            expirePageIndex--;
        }
        getExpireUserInfoLiveData().postValue(infoListBean);
    }

    /**
     * The loading indicator is turned on before the request and turned off by onTranslateLoaded.
     * The target language is the app's current language code.
     */
    public void translateMoment(String content, String articleId) {
        getLoadingLiveData().postValue(true);
        HttpRequest req = HttpRequest.create("/moment/v1.0/translate")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("target", LanguageManager.getInstance().getLanguageCode())
                .addParam("text", content);
        getModel().sendRequest(req, resp -> onTranslateLoaded(articleId, resp));
    }

    /**
     * Loading is switched off first, whatever the outcome. The articleId passed in ties the
     * translated text back to its item.
     */
    private void onTranslateLoaded(String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            TranslateMomentLiveData liveData = new TranslateMomentLiveData();
            String text = resp.getDataBasicValue("text");
            liveData.setArticleId(articleId);
            liveData.setText(text);
            liveData.setRequestSuccess(resp.isOk());
            getTranslateLiveData().postValue(liveData);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * The request uses the video host builder. The response is discarded by ignoreResponse.
     */
    public void requestVideoDownload(String liveId) {
        HttpRequest request = HttpRequest.createVideo("/video/inc/download")
                .addParam("liveId", liveId);
        getModel().sendRequest(request, resp -> ignoreResponse(resp));
    }

    private static void ignoreResponse(BaseResp resp) {
        //ignore
    }

    //获取活动详情
    public void loadAdCampaign() {
        // Returns without any request when the wallet feature is disabled.
        if (!AppConfig.enableWallet) return;
        HttpRequest req = HttpRequest.create("/moment/v1.0/ad/campaign/display")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .setUseCache(false)
                .setRequestMode(2);
        getModel().sendRequest(req, resp -> onAdCampaignLoaded(resp));
    }

    /**
     * Failures publish nothing.
     */
    private void onAdCampaignLoaded(BaseResp resp) {
        if (resp.isOk()) {
            MomentBean bean = resp.getData(MomentBean.class);
            getAdMomentLiveData().postValue(bean);
        }
    }

    /**
     * Inserts one ad item into the adapter at a distance of interval rows after the last ad that
     * is not the user's own post, or at row interval when there is none. Example: size 25, last ad
     * at 5, interval 10 gives insertIndex 15, and the ad is added at 16. It returns whether the
     * rows not counted as ads exceed insertIndex + interval: here 24 > 25 is false. Synchronized,
     * so concurrent calls do not interleave their insertions.
     */
    public synchronized boolean insertAdIntoList(PostMomentsAdapter adapter, MomentBean itemBean) {
        boolean mayMore = false;
        if (adapter != null && itemBean != null) {
            List<MomentBean> list = adapter.getData();
            if (list != null && list.size() > 0) {
                // equals is called on the user id, so a logged-in user is required.
                String myId = UserCookies.getUserInfo().getUserId();
                int myType = PostPrefs.getInstance().getUserType();
                int size = list.size();
                int indexAd = -1, countAd = 0, interval = 0, insertIndex;
                MomentBean item = null;
                boolean isMine;
                for (int i = 0; i < size; i++) {
                    item = list.get(i);
                    isMine = myId.equals(item.getUserId()) && myType == item.getUserType();
                    if (item.isMomentAd() && !isMine) {
                        countAd++;
                        indexAd = i;
                    }
                }
                interval = itemBean.getCampaign().getAdIntervalRow();
                // An interval of zero or less falls back to 10.
                interval = interval <= 0 ? 10 : interval;
                if (indexAd != -1) {
                    insertIndex = indexAd + interval;
                    // An ad that would land at or past the last row is appended at the end
                    // instead.
                    if (insertIndex >= size - 1) {
                        adapter.addData(itemBean);
                    } else {
                        adapter.addData(insertIndex + 1, itemBean);
                    }
                } else {
                    insertIndex = interval;
                    // With no earlier ad and fewer rows than interval, nothing is inserted, but
                    // mayMore is still computed: size 6 with interval 10 gives 6 > 20, false.
                    if (size >= interval) {
                        adapter.addData(interval, itemBean);
                    }
                }
                mayMore = (size - countAd) > (insertIndex + interval);
            }
        }
        return mayMore;
    }

    /**
     * Like indexOfArticle, but returns every matching index in ascending order. It returns an
     * empty list when there is nothing to match.
     */
    public List<Integer> indexesOfArticle(List<MomentBean> list, String articleId) {
        List<Integer> ret = new ArrayList<>();
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(articleId)) {
            for (int i = 0; i < list.size(); i++) {
                MomentBean b = list.get(i);
                if (b != null) {
                    if (articleId.equals(b.getArticleId())) {
                        ret.add(i);
                    }
                }
            }
        }
        return ret;
    }

    public void followUser(String followId, String followName, String followPic,
                           int followType, String campaignId, String articleId) {
        getLoadingLiveData().postValue(true);
        // codeMobile is always sent as an empty string.
        String codeMobile = "";
        HttpRequest request = HttpRequest.create("/moment/v1.0/follow")
                .addParam("followId", followId)
                .addParam("followName", followName)
                .addParam("followPic", followPic)
                .addParam("codeMobile", codeMobile)
                .addParam("targetUserType", followType)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .setUseCache(true);
        getModel().sendRequest(request, resp -> onFollowResult(campaignId, followId, articleId, resp));
    }

    /**
     * The data field is cast to Integer. Statuses 2 and 3 publish an AdFollowReqData carrying the
     * campaign, user and article ids. Status 1 shows the waiting-for-acceptance text, and any
     * other value shows the server message.
     */
    private void onFollowResult(String campaignId, String userId, String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        //status: 1 等待对方接受；2、3 通知关注结果
        if (resp.isOk()) {
            int status = (Integer) resp.getBasicValue("data");
            if (status == 2) {
                AdFollowReqData data = new AdFollowReqData();
                data.setStatus(status);
                data.setCampaignId(campaignId);
                data.setUserId(userId);
                data.setArticleId(articleId);
                getAdFollowLiveData().postValue(data);
            } else if (status == 1) {
                getErrorLiveData().postValue(StringUtils2.getString(R.string.post_tip_waiting_acceptance));
            } else if (status == 3) {
                AdFollowReqData data = new AdFollowReqData();
                data.setStatus(status);
                data.setCampaignId(campaignId);
                data.setUserId(userId);
                data.setArticleId(articleId);
                getAdFollowLiveData().postValue(data);
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * The cache is turned off so that every click is sent. Only failures are reported, through
     * onAdClickResult.
     */
    public void reportAdClick(String id) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/ad/metrics/click")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("id", id)
                .setUseCache(false);
        getModel().sendRequest(request, resp -> onAdClickResult(resp));
    }

    private void onAdClickResult(BaseResp resp) {
        if (!resp.isOk()) {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
