/*
 * Loads a comment's edit history from the podcast backend and publishes it through LiveData.
 * loadHistory turns loading on and sends a request carrying the comment id; handleResponse then
 * turns loading off and posts either the parsed list or the server message.
 */
package com.belvelio.fendano.podcast.home.play;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.home.bean.ViewEditHistoryBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PodCastViewEditHistoryModel extends BasePodCastViewModel<BasePodCastRepository> {

    /**
     * Holds the latest history list that the activity observes; it is only written from
     * handleResponse.
     */
    private final MutableLiveData<List<ViewEditHistoryBean>> historyLiveData = new MutableLiveData<>();

    public PodCastViewEditHistoryModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<ViewEditHistoryBean>> getHistoryLiveData() {
        return historyLiveData;
    }

    public void loadHistory(String commentId) {
        // postValue lets this run from any thread; the loading flag is cleared in handleResponse
        // on both success and failure.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/comment/selectHistoryByApp")
                .addParam("commentId", (Object) commentId)
                .setFlag(true)
                .setMode(5);
        getModel().execute(request, this::handleResponse);
    }

    private void handleResponse(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            // Gson's TypeToken keeps the generic element type, so each entry is parsed as a
            // ViewEditHistoryBean; the raw List cast fits getList's return type to the LiveData.
            getHistoryLiveData().postValue((List) baseResp.getList(new TypeToken<List<ViewEditHistoryBean>>() {
            }.getType()));
        } else {
            // On failure the history LiveData keeps its old value and only the error message is
            // posted.
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }
}
