/*
 * Holds paging state and issues the favorites requests for PodCastFavoriteFragment. loadFavorites
 * pages through the user's favorite audios twenty at a time and posts each response body to
 * favoriteData. addFavorite sends the favorite request for one audio and posts its id to
 * removedAudioId when the server's data flag comes back false. pageNumber is public because the
 * fragment reads it to decide whether a result appends or replaces.
 */
package com.belvelio.fendano.podcast.favorite;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.sub.bean.PodCastFavoriteBean;

public class PodCastFavoriteViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    public int pageNumber = 1;
    private final MutableLiveData<String> removedAudioId = new MutableLiveData<>();
    private final MutableLiveData<PodCastFavoriteBean> favoriteData = new MutableLiveData<>();

    public PodCastFavoriteViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<PodCastFavoriteBean> getFavoriteData() {
        return favoriteData;
    }
    public MutableLiveData<String> getRemovedAudioId() {
        return removedAudioId;
    }
    public void loadFavorites(boolean loadMore) {
        if (loadMore) {
            // Load-more increments the page, for example from 1 to 2. Any other call restarts at
            // 1, so the fragment treats the next result as a replacement.
            ++pageNumber;
        } else {
            pageNumber = 1;
        }
        // The loading indicator is requested only for page 1, so load-more pages are fetched
        // without it.
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/selectAudioFavoritesByApp")
                .asGet()
                .addParam("pageNo", pageNumber + "")
                .addParam("pageSize", "20")
                .addParam("userId", UserCookies.getUserInfo().getUserId())
                .setShowLoading(pageNumber == 1)
                .setType(5);
        getModel().executeRequest(request, this::postFavorites);
    }

    private void postFavorites(BaseResp response) {
        // postValue can be called from any thread, so delivery does not depend on which thread
        // executeRequest calls back on.
        getFavoriteData().postValue(response.getData(PodCastFavoriteBean.class));
    }

    public void addFavorite(String audioId) {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/insertAudioFavoritesByApp")
                .addParam("audioId", audioId)
                .setType(5);
        getModel().executeRequest(request, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResult((BaseResp) o);
            }

            public void handleResult(BaseResp resp) {
                if (resp.isOk()) {
                    // Only a successful response is inspected. A data value of false means the
                    // audio is no longer a favorite, and posting its id lets the fragment drop
                    // that row.
                    boolean isFavorite = (boolean) resp.getBasicValue("data");
                    if (!isFavorite) {
                        getRemovedAudioId().postValue(audioId);
                    }
                }
            }
        });
    }
}
