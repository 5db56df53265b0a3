/*
 * Loads the category list from the server and publishes it to observers through
 * categoriesLiveData.
 */
package com.belvelio.sasa.watch.business.profile.category;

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

public class CategoryListViewModel extends BaseWatchViewModel<WatchRequestBinder> {
    private MutableLiveData<List<CategoryResultEntity>> categoriesLiveData = new MutableLiveData<>();

    public CategoryListViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<CategoryResultEntity>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    /**
     * 加载分类列表
     */
    public void loadCategories() {
        // The request goes to the category list endpoint with its flag turned on, and the response
        // is handled in onLiveTvPageLoaded.
        HttpRequest req = WatchRequestFactory.newMonitorRequest("/watch/v1.0/category/list").withFlag(true);
        getModel().request(req,
                baseResp -> onLiveTvPageLoaded(baseResp));
    }

    private void onLiveTvPageLoaded(BaseResp baseResp) {
        // Only a successful response is published, so after a failure observers receive nothing
        // and the screen keeps what it had. The body is parsed into a list of CategoryResultEntity
        // through the TypeToken, and postValue allows the callback to run off the main thread.
        if (baseResp.isOk()) {
            getCategoriesLiveData().postValue(baseResp.getList(new TypeToken<List<CategoryResultEntity>>() {
            }.getType()));
        }
    }
}
