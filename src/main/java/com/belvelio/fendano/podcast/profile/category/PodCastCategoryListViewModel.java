/*
 * Fetches the podcast category list from the server and publishes it to categoriesLiveData for the
 * category screen to observe.
 */
package com.belvelio.fendano.podcast.profile.category;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.profile.bean.PodCastCategoryResultEntity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class PodCastCategoryListViewModel extends BasePodCastViewModel<BasePodCastRepository> {
    private MutableLiveData<List<PodCastCategoryResultEntity>> categoriesLiveData = new MutableLiveData<>();

    public MutableLiveData<List<PodCastCategoryResultEntity>> getCategoriesLiveData() {
        return categoriesLiveData;
    }

    public PodCastCategoryListViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadCategories() {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPlistCategory")
                .setFlag(true);
        getModel().request(request, this::handleCategoryResponse);
    }

    private void handleCategoryResponse(BaseResp resp) {
        // A failed response posts nothing, so observers keep whatever value they last received and
        // get no error signal.
        if (resp.isOk()) {
            // An anonymous TypeToken subclass keeps the generic element type that erasure would
            // lose, so resp.getList is told to build PodCastCategoryResultEntity items.
            Type type = new TypeToken<List<PodCastCategoryResultEntity>>() {
            }.getType();
            List<PodCastCategoryResultEntity> beans = resp.getList(type);
            getCategoriesLiveData().postValue(beans);
        }
    }

}
