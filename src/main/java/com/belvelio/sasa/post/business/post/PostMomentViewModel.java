/*
 * Holds the state behind the post-moment screen and exposes each result as LiveData that the
 * screen observes. saveDraft turns the bean's lists into JSON string fields and hands the bean to
 * PostMomentDao; the DAO's callback then posts success or an error message. loadMoment and
 * deleteMoment also go through the DAO. The remind and label lists are loaded a page at a time
 * over HttpRequest, with the page number and search text kept between calls. verifySensitiveWords
 * shows loading while the server checks the text. Every result is posted with postValue, so
 * callbacks can run on any thread.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.post.FeelingListBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostSettingViewableBean;
import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.common.db.dao.PostMomentDao;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.LabelBean;
import com.belvelio.sasa.post.business.bean.LabelListLiveData;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.bean.RemindListLiveData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class PostMomentViewModel extends AbsViewModel<BasePostDefault> {

    /**
     * Only ever set to true, after a draft save succeeds; a failed save goes to the error LiveData
     * instead.
     */
    private MutableLiveData<Boolean> publishResult = new MutableLiveData<>();

    private MutableLiveData<PostMomentBean> momentLiveData = new MutableLiveData<>();

    private MutableLiveData<Boolean> deleteResult = new MutableLiveData<>();

    /**
     * Set only to true; a failed check posts its message to the error LiveData and leaves this
     * untouched.
     */
    private MutableLiveData<Boolean> verifyResult = new MutableLiveData<>();

    /**
     * Created lazily by their getters, and the result callbacks always go through those getters,
     * so they never meet a null field.
     */
    private MutableLiveData<RemindListLiveData> remindLiveData;
    private MutableLiveData<LabelListLiveData> labelLiveData;

    /**
     * Pages start at 0; the search text from the last fresh load is kept so that later pages query
     * the same text.
     */
    private int labelPage = 0;
    private String labelSearchText;
    private int remindPage = 0;
    private String remindSearchText;


    public PostMomentViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Boolean> getVerifyResult() {
        return verifyResult;
    }

    public MutableLiveData<Boolean> getDeleteResult() {
        return deleteResult;
    }

    public MutableLiveData<PostMomentBean> getMomentLiveData() {
        return momentLiveData;
    }

    public MutableLiveData<Boolean> getPublishResult() {
        return publishResult;
    }

    public MutableLiveData<RemindListLiveData> getRemindLiveData() {
        if (remindLiveData == null) {
            remindLiveData = new MutableLiveData<>();
        }
        return remindLiveData;
    }

    public MutableLiveData<LabelListLiveData> getLabelLiveData() {
        if (labelLiveData == null) {
            labelLiveData = new MutableLiveData<>();
        }
        return labelLiveData;
    }


    /**
     * Does nothing when the bean is null, and then posts no result at all. Otherwise it writes
     * each list as a JSON string on the bean before the DAO saves it.
     */
    public void saveDraft(PostMomentBean postMomentBean, List<FileInfoBean> fileInfoBeans) {
        if (postMomentBean != null) {
            postMomentBean.setIsDraft(1);

            Gson gson = new Gson();

            // A null or empty list is stored as "" rather than "[]", so code that reads the draft
            // back must treat "" as having no items.
            if (fileInfoBeans != null && fileInfoBeans.size() > 0) {
                postMomentBean.setUploadFileIndexBeansString(gson.toJson(fileInfoBeans));
            } else {
                postMomentBean.setUploadFileIndexBeansString("");
            }

            List<PostMomentBean.AtPart> atList = postMomentBean.getHintUserList();
            if (atList != null && atList.size() > 0) {
                postMomentBean.setHintUserListString(gson.toJson(atList));
            } else {
                postMomentBean.setHintUserListString("");
            }

            List<PostMomentBean.LabelPart> labelPartList = postMomentBean.getLabelList();
            if (labelPartList != null && labelPartList.size() > 0) {
                postMomentBean.setLabelListString(gson.toJson(labelPartList));
            } else {
                postMomentBean.setLabelListString("");
            }

            List<PostArticleInfoBean> articleInfoBeanList = postMomentBean.getArticleInfo();
            if (articleInfoBeanList != null && articleInfoBeanList.size() > 0) {
                postMomentBean.setArticleInfoString(gson.toJson(articleInfoBeanList));
            } else {
                postMomentBean.setArticleInfoString("");
            }

            List<PostTagUserBean> postTagUserBeanList = postMomentBean.getTagList();
            if (postTagUserBeanList != null && postTagUserBeanList.size() > 0) {
                postMomentBean.setPostTagUserListBeanString(gson.toJson(postTagUserBeanList));
            } else {
                postMomentBean.setPostTagUserListBeanString("");
            }

            // The feeling is a single object, not a list, so only null maps to "".
            FeelingListBean feelingBean = postMomentBean.getEmoji();
            if (feelingBean != null) {
                postMomentBean.setFeelingBeanString(gson.toJson(feelingBean));
            } else {
                postMomentBean.setFeelingBeanString("");
            }


            // The save finishes asynchronously, and onPublished turns the DAO's flag into either
            // publishResult or an error message.
            PostMomentDao.getInstance().saveMoment(postMomentBean, (isSuccess) -> onPublished(isSuccess));
        }
    }

    private void onPublished(boolean isSuccess) {
        if (isSuccess) {
            getPublishResult().postValue(true);
        } else {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.common_tip_on_error));
        }
    }

    /**
     * The flag is passed straight to the DAO's lookup. The bean it finds, or null, reaches
     * observers of momentLiveData, so they must handle null.
     */
    public void loadMoment(boolean loadDraft) {
        PostMomentDao.getInstance().findLastDraft((postMomentBean) -> onMomentLoaded(postMomentBean), loadDraft);
    }

    private void onMomentLoaded(PostMomentBean postMomentBean) {
        if (postMomentBean != null) {
            getMomentLiveData().postValue(postMomentBean);
        } else {
            getMomentLiveData().postValue(null);
        }
    }

    /**
     * Posts true as soon as the DAO reports it has finished, whatever rowsAffected is, including
     * zero.
     */
    public void deleteMoment(boolean isDraft) {
        PostMomentDao.getInstance().deleteDrafts(new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                getDeleteResult().postValue(true);
            }
        }, isDraft);
    }


    /**
     * With loadMore the page moves up by one and the searchText argument is ignored, so the stored
     * text is reused; otherwise the page goes back to 0 and the new text is stored. For example, a
     * fresh load of "ab" followed by two loadMore calls asks for pages 0, 1 and 2, all with "ab".
     */
    public void loadRemindList(boolean loadMore, String searchText) {
        if (loadMore) {
            remindPage++;
        } else {
            remindPage = 0;
            remindSearchText = searchText;
        }
        // This page size has to equal the size used in onRemindListResult, because that method
        // judges hasMoreData from it.
        final int size = 3;
        HttpRequest request = HttpRequest.create("/moment/v1.0/getRemind")
                .addParam("page", remindPage)
                .addParam("size", size)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("searchText", (Object) remindSearchText);
        // loadMore is captured here so that the result handler knows whether to append the page or
        // replace the list.
        getModel().sendRequest(request, (resp) -> onRemindListResult(loadMore, resp));
    }

    /**
     * On success it posts a bean that carries the append flag, the page and hasMoreData. On
     * failure it posts a bean with requestSuccess false, so the list can stop loading, and then
     * posts the server message as an error.
     */
    private void onRemindListResult(boolean loadMore, BaseResp resp) {
        final int size = 3;
        RemindListLiveData remindListLiveData = new RemindListLiveData();
        if (resp.isOk()) {
            remindListLiveData.setRequestSuccess(resp.isOk());
            remindListLiveData.setAppend(loadMore);
            ArrayList<RemindBean> list = (ArrayList<RemindBean>) resp.getList(new TypeToken<ArrayList<RemindBean>>() {
            }.getType());
            remindListLiveData.setDatas(list);
            remindListLiveData.setHasMoreData((list.size() >= size) ? false : true);
            getRemindLiveData().postValue(remindListLiveData);
        } else {
            remindListLiveData.setRequestSuccess(resp.isOk());
            getRemindLiveData().postValue(remindListLiveData);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    /**
     * Works the same way as loadRemindList, but for labels, with its own page counter and stored
     * search text.
     */
    public void loadLabelList(boolean loadMore, String labelName) {
        if (loadMore) {
            labelPage++;
        } else {
            labelPage = 0;
            labelSearchText = labelName;
        }
        final int size = 3;
        HttpRequest request = HttpRequest.create("/moment/v1.0/getLabelList")
                .addParam("page", labelPage)
                .addParam("size", size)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("searchText", (Object) labelSearchText);
        getModel().sendRequest(request, (resp) -> onLabelListResult(loadMore, resp));

    }

    private void onLabelListResult(boolean loadMore, BaseResp resp) {
        final int size = 3;
        LabelListLiveData labelListLiveData = new LabelListLiveData();
        if (resp.isOk()) {
            labelListLiveData.setRequestSuccess(resp.isOk());
            labelListLiveData.setAppend(loadMore);
            ArrayList<LabelBean> list = (ArrayList<LabelBean>) resp.getList(new TypeToken<ArrayList<LabelBean>>() {
            }.getType());
            labelListLiveData.setDatas(list);
            labelListLiveData.setHasMoreData((list.size() >= size) ? false : true);
            getLabelLiveData().postValue(labelListLiveData);
        } else {
            labelListLiveData.setRequestSuccess(resp.isOk());
            getLabelLiveData().postValue(labelListLiveData);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Takes expireDate in seconds, judging by its units. It names the largest whole unit (30-day
     * month, day or hour) and sets the index to 3, 2 or 1 to match. Anything under one hour, 0
     * included, keeps index 0 and the "always" text.
     */
    public static PostSettingViewableBean createExpireSetting(long expireDate) {
        String dateText = StringUtils2.getString(R.string.post_txt_always);
        long oneMonth = 30 * 24 * 60 * 60l;
        long oneDay = 24 * 60 * 60l;
        long oneHour = 60 * 60l;
        // Each unit is worked out on its own and the first non-zero one wins. For example, 90000
        // gives month 0 and day 1, so the result is "1 day" with index 2. And 3456000 (40 days)
        // gives month 1, so the ten extra days are dropped.
        long month = expireDate / oneMonth;
        long day = expireDate / oneDay;
        long hour = expireDate / oneHour;
        int timeIndex = 0;
        if (month > 0) {
            timeIndex = 3;
            dateText = month + " " + StringUtils2.getString(R.string.post_txt_month);
        } else if (day > 0) {
            timeIndex = 2;
            dateText = day + " " + StringUtils2.getString(R.string.post_txt_day);
        } else if (hour > 0) {
            dateText = hour + " " + StringUtils2.getString(R.string.post_txt_hour);
            timeIndex = 1;
        }
        PostSettingViewableBean bean = new PostSettingViewableBean();
        bean.setExpireDate(expireDate);
        bean.setTimeText(dateText);
        bean.setIndex(timeIndex);
        return bean;
    }

    /**
     * Turns loading on before the request. onVerifyResult always turns it off, whether the check
     * passed or failed.
     */
    public void verifySensitiveWords(String words) {
        getLoadingLiveData().postValue(true);
        // The words go in a JSON body, not as form parameters.
        HttpRequest request = HttpRequest.create("/moment/v1.0/contentfilter/sensitive/word/app/verify")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("words", (Object) words)
                .setJsonBody(true);
        getModel().sendRequest(request, (resp) -> onVerifyResult(resp));
    }

    private void onVerifyResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getVerifyResult().postValue(true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

}
