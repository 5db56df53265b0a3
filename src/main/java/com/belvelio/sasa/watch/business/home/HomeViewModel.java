/*
 * Loads the video category list with caching allowed and routes the parsed list to one of two
 * LiveData depending on whether the response came from cache.
 */
package com.belvelio.sasa.watch.business.home;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HomeViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    //视频分类
    private MutableLiveData<List<CategoryResultEntity>> cachedCategories = new MutableLiveData<>();
    private MutableLiveData<List<CategoryResultEntity>> categories = new MutableLiveData<>();

    public HomeViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<CategoryResultEntity>> getCachedCategories() {
        return cachedCategories;
    }

    public MutableLiveData<List<CategoryResultEntity>> getCategories() {
        return categories;
    }

    public void loadCategories() {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/category/list");
        request.useCache(true);
        getModel().request(request,resp -> onLiveTvPageLoaded(resp));
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        if(resp.isOk()){
            List<CategoryResultEntity> list = resp.getList(new TypeToken<List<CategoryResultEntity>>() {
            }.getType());
            // isCache picks the target: cached lists go to getCategories(), network lists to
            // getCachedCategories().
            if(resp.isCache()){
                getCategories().postValue(list);
            }else{
                getCachedCategories().postValue(list);
            }
        }else{
            // A failure posts null only to cachedCategories, so observers of that LiveData also
            // see failures while categories is left unchanged.
            getCachedCategories().postValue(null);
        }
    }
}
