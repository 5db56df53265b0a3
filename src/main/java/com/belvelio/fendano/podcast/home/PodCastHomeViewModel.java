/*
 * Fetches podcast categories and audio details through the repository from getModel() and
 * publishes the results on two LiveData fields for the UI to observe. Each load builds an
 * HttpRequest with HttpRequestFactory and passes it to execute with a callback. The callback posts
 * parsed data with postValue, so results can arrive from any thread. A failed category request is
 * dropped silently, while a failed audio detail request posts its message to the inherited error
 * LiveData. Recording view history sends a request whose reply is ignored.
 */
package com.belvelio.fendano.podcast.home;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsInfoBean;
import com.belvelio.fendano.podcast.home.bean.CategoryListBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PodCastHomeViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    /**
     * Created once in the constructor and never replaced, so observers attached early keep
     * receiving updates.
     */
    private MutableLiveData<List<CategoryListBean>> categoryList;
    private MutableLiveData<AlbumDetailsInfoBean> albumDetails;

    public PodCastHomeViewModel(@NonNull Application application) {
        super(application);
        categoryList = new MutableLiveData<>();
        albumDetails = new MutableLiveData<>();
    }

    public MutableLiveData<List<CategoryListBean>> getCategoryList() {
        return categoryList;
    }

    public MutableLiveData<AlbumDetailsInfoBean> getAlbumDetails() {
        return albumDetails;
    }

    public void loadCategories() {
        HttpRequest request= HttpRequestFactory.create("/podcast/app/category/selectListByApp")
                .asGet()
                .withMode(5);
        getModel().execute(request, new Observer() {
            @Override
            public void onChanged(Object resp) {
                // The raw Observer hands over an Object, which is cast to BaseResp; when isOk is
                // false nothing is posted.
                BaseResp baseResp = (BaseResp) resp;
                if (baseResp.isOk()) {
                    List<CategoryListBean> list = baseResp.getList(new TypeToken<List<CategoryListBean>>() {
                    }.getType());
                    getCategoryList().postValue(list);
                }
            }
        });
    }

    /**
     * add view history
     */
    public void addAlbumHistory(String audioId, int duration) {
        // A zero duration sends nothing; any other value, negative included, is sent.
        if (duration == 0) return;
        HttpRequest request= HttpRequestFactory.create("/podcast/app/aPPAddViewAlbumHistory")
                .addParam("audioId", audioId)
                .addParam("duration", duration)
                .withMode(5);
        getModel().execute(request, resp -> {
            onHistoryAdded(resp);
        });
    }

    /**
     * Obtaining audio Details
     */
    public void loadAudioDetail(String audioId) {
        // The user id is read when the request is built, so it reflects whoever is logged in at
        // call time.
        HttpRequest request= HttpRequestFactory.create("/podcast/app/audio/selectAudioDetailByApp")
                .asGet()
                .addParam("audioId", audioId)
                .addParam("userId", UserCookies.getUserInfo().getUserId());
        getModel().execute(request, resp -> {
            handleAudioDetail(resp);
        });

    }

    private static void onHistoryAdded(BaseResp resp) {

    }

    private void handleAudioDetail(BaseResp baseResp) {
        if (baseResp.isOk()) {
            // getData is called twice, once for the null check and once to post; an ok reply that
            // carries no data posts nothing and raises no error.
            if (baseResp.getData(AlbumDetailsInfoBean.class) != null) {
                getAlbumDetails().postValue(baseResp.getData(AlbumDetailsInfoBean.class));
            }
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }
}
