/*
 * Loads the home tab's paged video feeds and publishes each result through its own LiveData for
 * the screen to observe. Every paged load either advances the shared page counter for a load-more
 * or resets it to 0, and each failure callback steps it back so the next attempt asks for the same
 * page again. The horizontal home rows and the AI recommendations load separately, and the two
 * failure flags let whichever callback finishes second report a page-level error only when both
 * failed. buildAiList then merges the cached horizontal rows with the AI result into one list for
 * the first page.
 */
package com.belvelio.sasa.watch.business.home;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.BannerDataBean;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.HomeHorizontalBean;
import com.belvelio.sasa.watch.business.bean.HomeVideoListAIBean;
import com.belvelio.sasa.watch.business.bean.HomeVideoListBean;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class HomeTabListViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    /**
     * Size sent with every paged request and with loadHomeDatas; being static, a change applies to
     * every instance.
     */
    public static int pageSize = 20;

    /**
     * Shared by loadVideoList, loadYoungAiVideos, loadLiveVideos and loadAiVideos, so mixing these
     * feeds on one instance moves one counter; buildAiList also reads it to decide whether to add
     * header rows.
     */
    private int page = 0;

    /**
     * Horizontal rows from the last successful loadHomeDatas, wrapped by toEntities and placed at
     * the top of the first AI page in buildAiList; a null bean keeps the previous value.
     */
    private List<HomeVideoListResultEntity> cachedVideos;
    /**
     * First-page AI result, stored when page 0 succeeds and also set to the empty bean built when
     * the first AI load fails.
     */
    private HomeVideoListAIBean cachedAiBean;
    /**
     * Each is set by one result callback and read by the other: onLiveTvPageLoaded posts the error
     * only if aiLoadFailed, and the AI callbacks only if horizontalLoadFailed, so one failed
     * source alone does not post a page-level error.
     */
    private boolean horizontalLoadFailed, aiLoadFailed;

    //普通视频列表（推荐或最新）
    private MutableLiveData<BaseListRespond<HomeVideoListResultEntity>> videoLiveData = new MutableLiveData<>();
    private MutableLiveData<List<BannerDataBean>> bannerLiveData = new MutableLiveData<>();
    private MutableLiveData<HomeVideoListBean> horizontalLiveData = new MutableLiveData<>();
    //AI推荐视频列表
    private MutableLiveData<HomeVideoListAIBean> recommendLiveData = new MutableLiveData<>();

    //青少年模式AI推荐视频列表
    private MutableLiveData<HomeVideoListAIBean> youngAiLiveData = new MutableLiveData<>();


    public HomeTabListViewModel(@NonNull Application application) {
        super(application);
    }

    public int getPage() {
        return page;
    }

    public void decrementPage() {
        page -= 1;
    }

    public HomeVideoListAIBean getCachedAiBean() {
        return cachedAiBean;
    }

    public MutableLiveData<HomeVideoListAIBean> getYoungAiLiveData() {
        return youngAiLiveData;
    }

    public MutableLiveData<HomeVideoListAIBean> getRecommendLiveData() {
        return recommendLiveData;
    }

    public MutableLiveData<HomeVideoListBean> getHorizontalLiveData() {
        return horizontalLiveData;
    }

    public MutableLiveData<List<BannerDataBean>> getBannerLiveData() {
        return bannerLiveData;
    }

    public MutableLiveData<BaseListRespond<HomeVideoListResultEntity>> getVideoLiveData() {
        return videoLiveData;
    }

    /**
     * 获取视频列表
     *
     * @param categoryId 分类ID
     * @param touchRefresh 是否加载下一页
     * @param isRecommend -1或0时请求推荐列表
     * @param isNewest 1：最新
     * @param isAi 是否AI推荐
     */
    public void loadVideoList(String categoryId, boolean touchRefresh, int isRecommend, int isNewest, boolean isAi,int videoType,String homeType) {
        if (touchRefresh) {
            page++;
        } else {
            page = 0;
        }

        String recommendUrl = "/watch/v1.0/recommend/getRecommendVideo";
        String listUrl = "/watch/v1.0/category/videos";
        // Example: isRecommend 1 selects the category list URL, while -1 or 0 selects the
        // recommend URL.
        String requestUrl = (isRecommend == -1 || isRecommend == 0) ? recommendUrl : listUrl;
        // An AI request overrides both, choosing the typed page endpoint only when homeType is
        // non-empty.
        if(isAi){
            requestUrl = StringUtils2.isEmpty(homeType)?"/watch/v1.0/recommend/getRecommendAiVideo":"/watch/v1.0/recommend/getPageByType";
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest(requestUrl)
                .addParam("categoryId", categoryId)
                .addParam("isNewest", isNewest == 1)
                .addParam("videoType",videoType)
                .addParam("homeType",homeType)
                .addParam("page", page)
                .addParam("size", pageSize);
        getModel().request(request, resp -> onVideoListResult(touchRefresh, resp));
    }

    private void onVideoListResult(boolean touchRefresh, BaseResp resp) {
        if (resp.isOk()) {
            BaseListRespond<HomeVideoListResultEntity> listRespond = resp.getDataByType(new TypeToken<BaseListRespond<HomeVideoListResultEntity>>() {
            }.getType());
            getVideoLiveData().postValue(listRespond);
        } else {
            // Undo the increment from loadVideoList so the failed page is requested again next
            // time.
            if (touchRefresh) {
                decrementPage();
            }
            //使上拉刷新恢复正常状态
            getVideoLiveData().postValue(null);
            // Checked after the step back, so a failed load of page 1 also reports the response;
            // deeper load-more failures only end the pull-up state.
            if (page == 0) {
                getRespLiveData().postValue(resp);
            }
        }
    }

    public void loadYoungAiVideos(boolean touchRefresh) {
        if (touchRefresh) {
            page++;
        } else {
            page = 0;
        }
        // Young-mode AI feed; it always sends videoType 1 and shares page with the other feeds.
        HttpRequest request = WatchRequestFactory
                .newMonitorRequest("/watch/v1.0/recommend/getYoungAIDatas")
                .addParam("videoType", 1)
                .addParam("page", page)
                .addParam("size", pageSize)
                .useCache(page == 0);
        getModel().request(request, resp -> onYoungAiResult(touchRefresh, resp));
    }

    private void onYoungAiResult(boolean touchRefresh, BaseResp resp) {
        // Recorded before branching so onLiveTvPageLoaded, if it finishes later, can see this
        // failure.
        aiLoadFailed = !resp.isOk();
        if (resp.isOk()) {
            HomeVideoListAIBean bean = resp.getData(HomeVideoListAIBean.class);
            // Only page 0 is kept, matching what buildAiList treats as the first page.
            if (page == 0) {
                cachedAiBean = bean;
            }
            getYoungAiLiveData().postValue(bean);
        } else {
            if (touchRefresh) {
                decrementPage();
            }
            //使上拉刷新恢复正常状态
            getYoungAiLiveData().postValue(null);
            // The error is reported only when the horizontal rows also failed; otherwise only the
            // null value is posted.
            if (page == 0 && horizontalLoadFailed) {
                getRespLiveData().postValue(resp);
            }
        }
    }
    //直播频道页面数据加载
    public void loadLiveVideos(boolean touchRefresh) {
        if (touchRefresh) {
            page++;
        } else {
            page = 0;
        }
        // Live channel feed; its results go to videoLiveData, the same LiveData loadVideoList
        // uses.
        HttpRequest request = WatchRequestFactory
                .newMonitorRequest("/watch/v1.0/video/pageLive")
                .addParam("page", page)
                .addParam("size", pageSize)
                .useCache(page == 0);
        getModel().request(request, resp -> onLiveVideosResult(touchRefresh, resp));

    }

    private void onLiveVideosResult(boolean touchRefresh, BaseResp resp) {
        if(resp.isOk()){
            BaseListRespond<HomeVideoListResultEntity> listRespond = resp.getDataByType(new TypeToken<BaseListRespond<HomeVideoListResultEntity>>() {
            }.getType());
            getVideoLiveData().postValue(listRespond);
        }else{
            if (touchRefresh) {
                decrementPage();
            }
            //使上拉刷新恢复正常状态
            getVideoLiveData().postValue(null);
            // Same page-0 rule as onVideoListResult: a failed first load, or a failed page-1 load
            // after the step back, reports the response.
            if (page == 0) {
                getRespLiveData().postValue(resp);
            }

        }
    }

    /**
     * Not paged: it neither reads nor changes page, and its result fills cachedVideos for
     * buildAiList.
     */
    public void loadHomeDatas(String categoryId, int videoType) {
        HttpRequest request = WatchRequestFactory
                .newMonitorRequest("/watch/v1.0/recommend/getHomeDatas")
                .addParam("categoryId", categoryId)
                .addParam("videoType", videoType)
                .addParam("size", pageSize);
        getModel().request(request, resp -> onLiveTvPageLoaded(resp));
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        // Set before anything is posted so an AI callback that arrives afterward sees the outcome.
        horizontalLoadFailed = !resp.isOk();
        if (resp.isOk()) {
            HomeVideoListBean bean = resp.getData(HomeVideoListBean.class);
            if (bean != null) {
                // Wrapping each horizontal bean as an entity lets these rows share one list with
                // the video items.
                cachedVideos = toEntities(bean.getList());
            }
            getHorizontalLiveData().postValue(bean);
        } else {
            // Reports the error only when the AI load already failed; if the AI callback comes
            // later, it makes the same check against horizontalLoadFailed.
            if (aiLoadFailed) {
                getRespLiveData().postValue(resp);
            }
            getHorizontalLiveData().postValue(null);
        }
    }

    /**
     * 加载AI推荐视频
     */
    public void loadAiVideos(String categoryId, boolean touchRefresh, int videoType) {
        if (touchRefresh) {
            page++;
        } else {
            page = 0;
        }

        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/recommend/getAIDatas")
                .addParam("categoryId", categoryId)
                .addParam("videoType", videoType)
                .addParam("page", page)
                .addParam("size", pageSize);
        getModel().request(request, resp -> onAiVideosResult(touchRefresh, resp));
    }

    private void onAiVideosResult(boolean touchRefresh, BaseResp resp) {
        // Same flag as the young-mode feed, read by onLiveTvPageLoaded.
        aiLoadFailed = !resp.isOk();
        if (resp.isOk()) {
            HomeVideoListAIBean bean = resp.getData(HomeVideoListAIBean.class);
            if (page == 0) {
                cachedAiBean = bean;
            }
            getRecommendLiveData().postValue(bean);
        } else {
            if (touchRefresh) {
                decrementPage();
            }

            // Checked after the step back, so a failed load-more from page 0 to 1 also lands here
            // when the horizontal load failed too; otherwise it only restores the pull-up state.
            if (page == 0 && (horizontalLoadFailed || !touchRefresh)) {
                if (horizontalLoadFailed) {
                    getRespLiveData().postValue(resp);
                } else {
                    // A first load that fails while the horizontal rows succeeded still posts a
                    // bean with an empty recommend list, so buildAiList builds a page from the
                    // cached rows alone.
                    HomeVideoListAIBean bean = new HomeVideoListAIBean();
                    HomeVideoListAIBean.RecommendBean recommendBean = new HomeVideoListAIBean.RecommendBean();
                    recommendBean.setList(new ArrayList<>());
                    bean.setRecommend(recommendBean);
                    if (page == 0) {
                        cachedAiBean = bean;
                    }
                    getRecommendLiveData().postValue(bean);
                }

            } else {
                //使上拉刷新恢复正常状态
                getRecommendLiveData().postValue(null);
            }
        }
    }

    /**
     * 解析视频列表中指定视频的位置
     */
    public int indexOfVideo(List<HomeVideoListResultEntity> videoList, String videoId) {
        // Returns the index of the first item whose id equals videoId, or -1 for a null or empty
        // list, an empty id, or no match; items with a null id never match.
        if (videoList != null && videoList.size() > 0 && !TextUtils.isEmpty(videoId)) {
            for (int i = 0; i < videoList.size(); i++) {
                HomeVideoListResultEntity item = videoList.get(i);
                if (videoId.equals(item.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    public List<HomeVideoListResultEntity> toEntities(List<HomeHorizontalBean> categories) {
        // Always returns a new list, empty for null or empty input, so callers need no null check.
        List<HomeVideoListResultEntity> videoList = new ArrayList<>();
        if (categories != null && categories.size() > 0) {
            for (HomeHorizontalBean category : categories) {
                HomeVideoListResultEntity item = new HomeVideoListResultEntity();
                // Each entity carries one horizontal bean and nothing else.
                item.setHorizontalBean(category);
                videoList.add(item);
            }
        }
        return videoList;
    }

    public List<HomeVideoListResultEntity> buildAiList(HomeVideoListAIBean videoListAIBean) {
        // Null in gives null out, unlike the empty list returned when the recommend part or its
        // list is missing.
        if (videoListAIBean == null) {
            return null;
        }

        HomeVideoListAIBean.RecommendBean recommendBean = videoListAIBean.getRecommend();
        HomeHorizontalBean horizontalBean = videoListAIBean.getForYou();

        if (recommendBean != null) {
            // This local copy shadows the field; it holds the value left by the last load or
            // failure step-back.
            int page = getPage();
            // Load-more pages return the raw recommend list, possibly null, so they can be
            // appended without header rows.
            if (page != 0) {
                return recommendBean.getList();
            }

            if (recommendBean.getList() != null) {
                // Example for page 0: 2 cached rows, a For You bean with 3 items and 5 recommended
                // videos give 2 + 1 + 1 + 5 = 9 entries, since the For You bean and the title each
                // take one row.
                List<HomeVideoListResultEntity> videoList = new ArrayList<>();

                //先添加横滑分类列表
                if (cachedVideos != null) {
                    videoList.addAll(cachedVideos);
                }

                //For You/猜你喜欢
                if (horizontalBean != null && horizontalBean.getList() != null && horizontalBean.getList().size() > 0) {
                    HomeVideoListResultEntity item = new HomeVideoListResultEntity();
                    item.setHorizontalBean(horizontalBean);
                    videoList.add(item);
                }

                //AI推荐标题
                if (recommendBean.getList().size() > 0) {
                    HomeVideoListResultEntity item = new HomeVideoListResultEntity();
                    // A marker entry with no video data, flagged only to show the recommended
                    // heading; it is skipped when the recommend list is empty.
                    item.setRecommendedTitle(true);
                    videoList.add(item);
                }

                videoList.addAll(recommendBean.getList());
                return videoList;
            }
        }
        return new ArrayList<>();
    }


}
