/*
 * Loads the user's subscribed albums 20 per page and unsubscribes single albums, reporting both
 * through LiveData that the fragment observes. Each load posts a PodCastSubBean carrying a
 * PodCastSubRecordRequestResult built from the success flag and isLoadMore. A failed load posts an
 * empty bean, and its message goes to the error LiveData. unsubscribeAlbum toggles the loading
 * flag around a POST and posts the album id only when the server reports success.
 */
package com.belvelio.fendano.podcast.sub;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.sub.bean.PodCastSubBean;
import com.belvelio.fendano.podcast.sub.bean.PodCastSubRecordRequestResult;

public class PodCastSubViewModel extends BasePodCastViewModel<BasePodCastRepository> {

    /**
     * Static, so the counter is shared by every instance of this view model and outlives any one
     * of them.
     */
    private static int pageNumber = 1;
    private MutableLiveData<PodCastSubBean> subscriptionData = new MutableLiveData<>();
    private MutableLiveData<String> unsubscribedAlbumId = new MutableLiveData<>();

    public PodCastSubViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<PodCastSubBean> getSubscriptionData() {
        return subscriptionData;
    }

    public void loadSubscriptions(boolean isLoadMore) {
        // Example: with pages 1 and 2 loaded, load-more asks for 3; if that fails, the callback
        // steps back to 2 so the next load-more asks for 3 again.
        if (isLoadMore) {
            pageNumber++;
        } else {
            pageNumber = 1;
        }

        HttpRequest httpRequest = HttpRequestFactory.create("/podcast/app/aPPQueryMySubscriber")
                .addParam("pageNo", pageNumber)
                .addParam("pageSize", 20)
                .setFirstPage(pageNumber == 1)
                .setServiceType(5);

        getModel().request(httpRequest, resp -> {
            // Built before the branch so success and failure deliver the same pair of flags to the
            // observer.
            PodCastSubRecordRequestResult result = new PodCastSubRecordRequestResult(resp.isOk(), isLoadMore);
            if (resp.isOk()) {
                PodCastSubBean bean = resp.getData(PodCastSubBean.class);
                bean.setPodCastSubRecordRequestResult(result);

                getSubscriptionData().postValue(bean);
            } else {
                if (isLoadMore) {
                    pageNumber--;
                }
                PodCastSubBean tmpBean = new PodCastSubBean();
                tmpBean.setPodCastSubRecordRequestResult(result);
                getSubscriptionData().postValue(tmpBean);
                getErrorLiveData().postValue(resp.getMsg());
            }
        });
    }

    public MutableLiveData<String> getUnsubscribedAlbumId() {
        return unsubscribedAlbumId;
    }


    public void unsubscribeAlbum(final String albumId) {
        getLoadingLiveData().postValue(true);

        HttpRequest httpRequest = HttpRequestFactory.create("/podcast/app/aPPAlbumUnSubscriber")
                .addParam("albumId", (Object) albumId)
                .setPost(true)
                .setServiceType(5);

        getModel().request(httpRequest, resp -> {
            // The loading flag is cleared before either outcome is posted, so the spinner ends
            // even on failure.
            getLoadingLiveData().postValue(false);
            if (resp.isOk()) {
                getUnsubscribedAlbumId().postValue(albumId);
            } else {
                // An empty server message falls back to the generic error string, so the user
                // never sees a blank error.
                if (StringUtils2.isEmpty(resp.getMsg())) {
                    getErrorLiveData().postValue(StringUtils2.getString(R.string.common_tip_on_error));
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }
}
