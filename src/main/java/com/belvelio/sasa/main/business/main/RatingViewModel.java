/*
 * Sends a star rating, loads a list of recommended issues and submits the issues a user picked.
 * Each request runs through the model, and its result reaches the caller through one of three
 * LiveData fields. Every request carries its path and AppConfig.networkType. The rating and
 * feedback requests also add the device model and an "Android <release>" system string. Callbacks
 * use postValue, which hands the value to observers on the main thread whatever thread the model
 * calls back on.
 */
package com.belvelio.sasa.main.business.main;

import android.app.Application;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.belvelio.sasa.main.bean.RatingListReqBean;

import java.util.List;

public class RatingViewModel extends AbsViewModel<MyBaseMvvm> {

    /**
     * Receives 1 after a successful rating; a failed rating posts nothing, so observers only ever
     * hear of success.
     */
    private MutableLiveData<Integer> starResult = new MutableLiveData<>();
    /**
     * Receives the loaded issue data, or null when the request fails or returns no issues.
     */
    private MutableLiveData<RatingListReqBean> issueList = new MutableLiveData<>();
    /**
     * Receives 1 when the feedback request succeeds and 0 when it does not, so observers always
     * get an answer.
     */
    private MutableLiveData<Integer> feedbackResult = new MutableLiveData<>();

    public RatingViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getStarResult() {
        return starResult;
    }

    public MutableLiveData<RatingListReqBean> getIssueList() {
        return issueList;
    }

    public MutableLiveData<Integer> getFeedbackResult() {
        return feedbackResult;
    }

    /**
     * 评分上传
     */
    public void rateQuestion(String questionContent, String questionId, int handled) {
        HttpRequest request = new HttpRequest(AppConfig.networkType, "/rating/rate/rateQuestion/star");
        request.addParam("device_model", (Object) DeviceUtils.getDeviceModel());
        request.addParam("device_system_version", (Object) ("Android " + Build.VERSION.RELEASE));
        request.addParam("question", (Object) questionContent);
        request.addParam("questionId", (Object) questionId);
        // The handled argument is the value sent under the key star.
        request.addParam("star", Integer.valueOf(handled));
        request.setMode(0);
        getModel().execute(request, resp -> {
            onStarRated(resp);
        });
    }

    private void onStarRated(BaseResp resp) {
        if (resp.isOk()) {
            getStarResult().postValue(1);
        }
    }

    /**
     * 查询问题列表
     */
    public void fetchRecommendIssues() {
        HttpRequest request = new HttpRequest(AppConfig.networkType, "/rating/rate/rateIssue/recommend");
        request.setMode(0);
        getModel().execute(request, resp -> {
            onIssuesLoaded(resp);
        });
    }

    private void onIssuesLoaded(BaseResp resp) {
        if (resp.isOk()) {
            RatingListReqBean data = resp.getData(RatingListReqBean.class);
            // An issues list that is null or has size 0 counts as no data and posts null, the same
            // as a failed request, so observers only need to test for null.
            if (null != data && null != data.getIssues() && data.getIssues().size() > 0) {
                getIssueList().postValue(data);
            } else {
                getIssueList().postValue(null);
            }
        } else {
            getIssueList().postValue(null);
        }
    }

    /**
     * 上报问题
     */
    public void submitFeedback(List<Integer> selectedIds) {
        HttpRequest request = new HttpRequest(AppConfig.networkType, "/rating/rate/rateIssue/feedback");
        request.addParam("device_model", (Object) DeviceUtils.getDeviceModel());
        request.addParam("device_system_version", (Object) ("Android " + Build.VERSION.RELEASE));
        // The chosen ids are sent as one list under the key issues.
        request.addParam("issues", selectedIds);
        request.setMode(0);
        getModel().execute(request, resp -> {
            onFeedbackSubmitted(resp);
        });
    }

    private void onFeedbackSubmitted(BaseResp resp) {
        if (resp.isOk()) {
            getFeedbackResult().postValue(1);
        } else {
            getFeedbackResult().postValue(0);
        }
    }
}
