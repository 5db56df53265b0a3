/*
 * Loads the library screen's data through the shared request model: a paged video list, the
 * category list and banners, each pushed to its own LiveData for the view to observe. Each
 * callback parses the response with a Gson TypeToken and posts the result with postValue, so it
 * can run off the main thread. Only the video list keeps state between calls: a page counter that
 * loadVideos advances or resets and that its handler rolls back on failure.
 */
package com.belvelio.sasa.watch.business.lib;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.BannerDataBean;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LibViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    /**
     * Zero-based page index, sent as the page parameter with pageSize items per request.
     */
    private int page = 0;
    private int pageSize = 10;

    private MutableLiveData<BaseListRespond<HomeVideoListResultEntity>> videoListLiveData = new MutableLiveData<>();

    private MutableLiveData<List<BannerDataBean>> bannerLiveData = new MutableLiveData<>();

    private MutableLiveData<List<CategoryResultEntity>> categoryLiveData = new MutableLiveData<>();

    public LibViewModel(@NonNull Application application) {
        super(application);
    }

    public int getPage() {
        return page;
    }

    public void decrementPage() {
        --page;
    }

    public MutableLiveData<List<BannerDataBean>> getBannerLiveData() {
        return bannerLiveData;
    }

    public MutableLiveData<List<CategoryResultEntity>> getCategoryLiveData() {
        return categoryLiveData;
    }

    public MutableLiveData<BaseListRespond<HomeVideoListResultEntity>> getVideoListLiveData() {
        return videoListLiveData;
    }


    /**
     * 视频列表 (分页)
     */
    public void loadVideos(boolean loadMore) {
        // A refresh restarts at page 0; load more asks for the next page, so after page 2 it
        // requests page 3.
        if (loadMore) {
            ++page;
        } else {
            page = 0;
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/libVideos")
                .addParam("page", page)
                .addParam("size", pageSize);
        // The callback is handed loadMore so the handler knows whether to roll the page counter
        // back.
        getModel().execute(request, (resp) -> handleVideoResp(loadMore, resp));
    }

    private void handleVideoResp(boolean loadMore, BaseResp resp) {
        if (resp.isOk()) {
            BaseListRespond<HomeVideoListResultEntity> dataByType = resp.getDataByType(new TypeToken<BaseListRespond<HomeVideoListResultEntity>>() {
            }.getType());
            getVideoListLiveData().postValue(dataByType);
        } else {
            if (loadMore) {
                // Undoing the increment lets the next load more retry the same page: a failed
                // request for page 3 leaves page at 2.
                decrementPage();
            }
            // Null tells observers the load failed.
            getVideoListLiveData().postValue(null);
            // The error response is raised only when the counter is 0 after the rollback, which
            // covers a failed refresh and a failed load of page 1; later failures only post null.
            if (page == 0) {
                getRespLiveData().postValue(resp);
            }
        }
    }



    /**
     * 分类列表
     */
    public void loadCategories() {
        // The category LiveData is posted only on success; a failed response leaves it unchanged.
        getModel().execute(WatchRequestFactory.newMonitorRequest("/watch/v1.0/category/list"), (resp) -> onVideoCountLoaded(resp));
    }

    private void onVideoCountLoaded(BaseResp resp) {
        if (resp.isOk()) {
            getCategoryLiveData().postValue(resp.getList(new TypeToken<List<CategoryResultEntity>>() {
            }.getType()));
        }

    }


    /**
     * banner
     */
    public void loadBanners() {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/banner/list")
                .addParam("type", 2);
        getModel().execute(request, (resp) -> onLiveTvPageLoaded(resp));
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        // On failure nothing is posted, so observers keep their last banner list.
        if (resp.isOk()) {
            getBannerLiveData().postValue(resp.getList(new TypeToken<List<BannerDataBean>>() {
            }.getType()));
        }

    }

    /**
     * 在当前的列表中寻找当前vid的下标
     */
    public int indexOfVideo(List<HomeVideoListResultEntity> videoListResultEntityList, String vid) {
        // Scans in order and returns the first match; a null or empty list or an empty vid gives
        // -1, and an item with a null id never matches because vid is the receiver of equals.
        if (videoListResultEntityList != null && videoListResultEntityList.size() > 0
                && !TextUtils.isEmpty(vid)) {
            for (int i = 0; i < videoListResultEntityList.size(); i++) {
                String id = videoListResultEntityList.get(i).getId();
                if (vid.equals(id)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
