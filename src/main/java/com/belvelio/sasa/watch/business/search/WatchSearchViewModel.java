/*
 * View model behind the search screens. Each public method builds an HttpRequest for one search
 * endpoint and sends it through the binder returned by getModel(). A private callback then turns
 * the BaseResp into a value and posts it to one of four LiveData fields that the UI observes. The
 * four paged searches (by type, wish, sub-album, premium) share one page counter and all post to
 * resultList, so whichever response arrives last is what observers see. searchAll posts to
 * searchResult, searchSuggest to suggestions, and loadParamTree to filters.
 */
package com.belvelio.sasa.watch.business.search;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.HeaderItemEntity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.PremiumResultEntity;
import com.belvelio.sasa.watch.business.bean.SearchResultBean;
import com.belvelio.sasa.watch.business.bean.VideoDetailsUserBean;
import com.belvelio.sasa.watch.business.bean.WatchDialogSearchFilterBean;
import com.belvelio.sasa.watch.business.bean.WatchSearchSaveBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class WatchSearchViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    /**
     * Zero-based page index shared by the four paged searches, so a footer load in one kind of
     * search continues from the page number left by another unless a fresh load reset it first.
     */
    private int page = 0;
    /**
     * Page size sent by the paged searches; searchAll sends its own fixed size of 3 instead.
     */
    private int pageSize = 20;
    private MutableLiveData<SearchResultBean> searchResult = new MutableLiveData<>();
    private MutableLiveData<List<HeaderItemEntity>> resultList = new MutableLiveData<>();
    private MutableLiveData<SearchFiltersLiveData> filters = new MutableLiveData<>();
    private MutableLiveData<List<String>> suggestions = new MutableLiveData<>();

    public WatchSearchViewModel(@NonNull Application application) {
        super(application);
    }

    public int getPage() {
        return page;
    }

    /**
     * Rolls back one footer increment; the paged callbacks call it only when a footer load fails.
     */
    public void decrementPage() {
        this.page--;
    }

    public MutableLiveData<List<HeaderItemEntity>> getResultList() {
        return resultList;
    }

    public MutableLiveData<List<String>> getSuggestions() {
        return suggestions;
    }

    public MutableLiveData<SearchResultBean> getSearchResult() {
        return searchResult;
    }

    public MutableLiveData<SearchFiltersLiveData> getFilters() {
        return filters;
    }

    //查询具体类型的搜索接口
    public void searchByType(String name, int type, int viewMoreType, boolean isFooter, List<WatchSearchSaveBean> list) {
        // A footer load asks for the next page (after a fresh load page is 0, the first footer
        // makes it 1); any non-footer call starts over at 0.
        if (isFooter) {
            page++;
        } else {
            page = 0;
        }
        // The (Object) cast makes the keyword call resolve to the addParam overload taking Object.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/search")
                .addParam("size", pageSize)
                .addParam("page", page)
                .addParam("type", type)
                .addParam("viewMoreType", viewMoreType)
                .addParam("keyword", (Object) name);
        // Saved filter params are appended after the base params; a saved "type" entry is added
        // with this method's type argument instead of its stored value, so the requested type is
        // what gets sent.
        if (list != null && list.size() > 0) {
            for (WatchSearchSaveBean bean : list) {
                // Each saved bean needs a non-null key, because equals is called on it.
                if (bean.getParamKey().equals("type")) {
                    request.addParam(bean.getParamKey(), type);
                } else {
                    request.addParam(bean.getParamKey(), bean.getParamValue());
                }
            }
        }
        // The lambda captures type and isFooter at send time, so the response is parsed for the
        // type that was actually requested and rolls back the right kind of load.
        getModel().send(request, resp -> onTypedSearchResult(type, isFooter, resp));
    }

    //处理查询具体类型的搜索接口数据返回
    private void onTypedSearchResult(int filter, boolean isFooter, BaseResp resp) {
        // Starts empty so that failures, unknown types and null lists still post an empty list,
        // and observers get one post for each response.
        List<HeaderItemEntity> result = new ArrayList<>();
        if (resp.isOk()) {
            // The type picks the element class for the Gson TypeToken: 1 is VideoDetailsUserBean,
            // 2 is HomeVideoListResultEntity, 3 is AlbumSubscriptionResultEntity; any other value
            // adds nothing.
            switch (filter) {
                case 1: {
                    BaseListRespond baseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<VideoDetailsUserBean>>() {
                    }.getType());
                    if (baseListRespond != null) {
                        // BaseListRespond is used raw, so the parsed elements go into the
                        // HeaderItemEntity list without a compile-time check.
                        result.addAll(baseListRespond.getList());
                    }
                    break;
                }
                case 2: {
                    BaseListRespond baseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<HomeVideoListResultEntity>>() {
                    }.getType());
                    if (baseListRespond != null) {
                        result.addAll(baseListRespond.getList());
                    }
                    break;
                }
                case 3: {
                    BaseListRespond baseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<AlbumSubscriptionResultEntity>>() {
                    }.getType());
                    if (baseListRespond != null) {
                        result.addAll(baseListRespond.getList());
                    }
                    break;
                }
            }
        } else {
            // Undoes a failed footer's increment so the next footer retries the same page; for
            // example page 1→2 fails, returns to 1, and the next footer asks for 2 again. A failed
            // fresh load stays at 0.
            if (isFooter) decrementPage();
        }
        getResultList().postValue(result);
    }

    //查询全部类型的搜索接口
    public void searchAll(String name, List<WatchSearchSaveBean> list) {
        // Overview search across all types: always page 0, size 3, type 0, and it neither reads
        // nor changes the page counter.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/search")
                .addParam("size", 3)
                .addParam("page", 0)
                .addParam("type", 0)
                .addParam("keyword", (Object) name);
        // Remembers the value of the last saved "type" param so the callback knows which response
        // shape to parse; it stays 0 when no such param exists.
        int type = 0;
        if (list != null && list.size() > 0) {
            for (WatchSearchSaveBean bean : list) {
                // Unlike searchByType, the saved type value is sent exactly as stored.
                request.addParam(bean.getParamKey(), bean.getParamValue());
                if (bean.getParamKey().equals("type")) {
                    type = com.belvelio.sasa.common.util.convert.NumberConverter.parseInteger(bean.getParamValue());
                }
            }
        }
        // An effectively final copy is needed for the lambda, since type is reassigned in the
        // loop.
        int finalType = type;
        getModel().send(request, resp -> onSearchAllResult(finalType, resp));
    }

    //处理查询全部类型的搜索接口数据返回
    private void onSearchAllResult(int type, BaseResp resp) {
        // For types 1–3 the response is a single list, which is wrapped into a fresh
        // SearchResultBean with only that section set. Any other type parses the whole data object
        // as a SearchResultBean.
        SearchResultBean entity = new SearchResultBean();
        if (resp.isOk()) {
            if (type == 2) {
                BaseListRespond<HomeVideoListResultEntity> listBaseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<HomeVideoListResultEntity>>() {
                }.getType());
                entity.setVideo(listBaseListRespond);
                getSearchResult().postValue(entity);
            } else if (type == 1) {
                BaseListRespond<VideoDetailsUserBean> listBaseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<VideoDetailsUserBean>>() {
                }.getType());
                entity.setUser(listBaseListRespond);
                getSearchResult().postValue(entity);
            } else if (type == 3) {
                BaseListRespond<AlbumSubscriptionResultEntity> listBaseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<AlbumSubscriptionResultEntity>>() {
                }.getType());
                entity.setAlbum(listBaseListRespond);
                getSearchResult().postValue(entity);
            } else {
                SearchResultBean searchResultBean = resp.getData(SearchResultBean.class);
                getSearchResult().postValue(searchResultBean);
            }
        } else {
            // null tells observers the overview search failed.
            getSearchResult().postValue(null);
        }
    }


    //查询提示接口
    public void searchSuggest(String name, boolean isFuzzyEnable) {
        // Sends type -1 when fuzzy matching is enabled and 0 otherwise, and the request is marked
        // silent.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/searchSuggest")
                .addParam("keyword", (Object) name)
                .addParam("type", isFuzzyEnable ? -1 : 0)
                .setSilent(true);
        getModel().send(request, this::onLiveTvPageLoaded);
    }

    //处理查询提示接口数据返回
    private void onLiveTvPageLoaded(BaseResp resp) {
        if (resp.isOk()) {
            List<String> list = resp.getList(new TypeToken<List<String>>() {
            }.getType());
            getSuggestions().postValue(list);
        } else {
            getSuggestions().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //查询搜索筛选参数树
    public void loadParamTree(boolean isShowOtherOptions, boolean isChineseSeries) {
        // location is 0 when isChineseSeries is true and 1 otherwise.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/param/tree")
                .addParam("location", isChineseSeries ? 0 : 1);
        // isShowOtherOptions travels through the callback so the posted value can tell the
        // observer whether to open the filter dialog.
        getModel().send(request, resp -> onParamTreeResult(isShowOtherOptions, resp));
    }

    private void onParamTreeResult(boolean isShowOtherOptions, BaseResp resp) {
        if (resp.isOk()) {
            List<WatchDialogSearchFilterBean> list = resp.getList(new TypeToken<List<WatchDialogSearchFilterBean>>() {
            }.getType());
            // The filter list and the open-dialog flag are bundled into one posted value, so
            // observers get both together.
            SearchFiltersLiveData searchFiltersLiveData = new SearchFiltersLiveData();
            searchFiltersLiveData.setList(list);
            searchFiltersLiveData.setOpenDialog(isShowOtherOptions);
            getFilters().postValue(searchFiltersLiveData);
        } else {
            // null tells observers that loading the filter tree failed.
            getFilters().postValue(null);
        }
    }

    //查询心愿单搜索接口
    public void searchWish(String name, boolean isFooter) {
        // Same paging rules as searchByType, but with no saved filters and no type param.
        if (isFooter) {
            page++;
        } else {
            page = 0;
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/wish/search")
                .addParam("size", pageSize)
                .addParam("page", page)
                .addParam("keyword", (Object) name);
        getModel().send(request, resp -> onWishResult(isFooter, resp));
    }

    //处理查询心愿单搜索接口数据返回
    private void onWishResult(boolean isFooter, BaseResp resp) {
        List<HeaderItemEntity> result = new ArrayList<>();
        if (resp.isOk()) {
            BaseListRespond baseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<HomeVideoListResultEntity>>() {
            }.getType());
            if (baseListRespond != null) {
                result.addAll(baseListRespond.getList());
            }
        } else {
            if (isFooter) decrementPage();
        }
        getResultList().postValue(result);
    }

    //订阅专辑搜索接口
    public void searchSubAlbum(String name, boolean isFooter) {
        if (isFooter) {
            page++;
        } else {
            page = 0;
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/subalbum/search")
                .addParam("size", pageSize)
                .addParam("page", page)
                .addParam("keyword", (Object) name);
        getModel().send(request, resp -> onSubAlbumResult(isFooter, resp));
    }

    //处理订阅专辑搜索接口数据返回
    private void onSubAlbumResult(boolean isFooter, BaseResp resp) {
        List<HeaderItemEntity> result = new ArrayList<>();
        if (resp.isOk()) {
            BaseListRespond baseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<AlbumSubscriptionResultEntity>>() {
            }.getType());
            if (baseListRespond != null) {
                result.addAll(baseListRespond.getList());
            }
        } else {
            if (isFooter) decrementPage();
        }
        getResultList().postValue(result);
    }

    //付费内容搜索接口
    public void searchPremium(String name, boolean isFooter) {
        if (isFooter) {
            page++;
        } else {
            page = 0;
        }
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/premium/search")
                .addParam("page", page)
                .addParam("size", pageSize)
                .addParam("keyword", (Object) name);
        getModel().send(request, resp -> onPremiumResult(isFooter, resp));
    }

    /**
     * Premium results are parsed as PremiumResultEntity.ListBean items, with the same empty-list
     * and rollback handling as the other paged callbacks.
     */
    private void onPremiumResult(boolean isFooter, BaseResp resp) {
        List<HeaderItemEntity> result = new ArrayList<>();
        if (resp.isOk()) {
            BaseListRespond baseListRespond = resp.getDataByType(new TypeToken<BaseListRespond<PremiumResultEntity.ListBean>>() {
            }.getType());
            if (baseListRespond != null) {
                result.addAll(baseListRespond.getList());
            }
        } else {
            if (isFooter) decrementPage();
        }
        getResultList().postValue(result);

    }

}
