/*
 * Holds the state and server calls behind the ad campaign screens. It covers paging the campaign
 * list, loading one campaign or article, stopping, resuming, deleting and appealing a campaign,
 * and fetching the advertiser record with its cards and credits. Most actions follow one path:
 * post loading true, send a token-bearing HttpRequest through the model, then let a private
 * handler post loading false. The handler turns the reply into a value on that action's LiveData,
 * or into a message on the shared error LiveData. buildMoment is separate and makes no request; it
 * turns a draft post into a MomentBean for display.
 */
package com.belvelio.sasa.post.business.ad;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.base.BasePostModel;
import com.belvelio.sasa.post.base.BasePostViewModel;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;
import com.belvelio.sasa.post.business.bean.AdUserInfoBean;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.ForwardViewBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.PostAdHistoryReq;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PostAdViewModel extends BasePostViewModel<BasePostModel> {
    /**
     * Zero-based index of the most recently requested campaign page. loadCampaigns advances or
     * resets it, and handleCampaigns rolls it back when an appended page fails.
     */
    private int page;
    private MutableLiveData<String> campaignIdLiveData;
    private MutableLiveData<PostAdHistoryReq> historyLiveData;
    private MutableLiveData<MomentBean> articleLiveData;
    private MutableLiveData<String> appealUrlLiveData;
    private MutableLiveData<String> stopMessageLiveData;
    private MutableLiveData<String> stoppedCampaignIdLiveData;
    private MutableLiveData<AdUserInfoBean> userInfoLiveData;
    private MutableLiveData<String> resumedCampaignIdLiveData;
    private MutableLiveData<BaseResp> unavailableBalanceLiveData;
    private MutableLiveData<String> deletedCampaignIdLiveData;
    private MutableLiveData<String> bannerLiveData;
    private MutableLiveData<MomentBean> campaignLiveData;

    public PostAdViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each getter below creates its LiveData on first call, so an observer and a handler get the
     * same instance whichever of them asks first.
     */
    public MutableLiveData<String> getBannerLiveData() {
        if (bannerLiveData == null) {
            bannerLiveData = new MutableLiveData<>();
        }
        return bannerLiveData;
    }

    public MutableLiveData<String> getDeletedCampaignIdLiveData() {
        if (deletedCampaignIdLiveData == null) {
            deletedCampaignIdLiveData = new MutableLiveData<>();
        }
        return deletedCampaignIdLiveData;
    }

    public MutableLiveData<String> getAppealUrlLiveData() {
        if (appealUrlLiveData == null) {
            appealUrlLiveData = new MutableLiveData<>();
        }
        return appealUrlLiveData;
    }

    public MutableLiveData<String> getResumedCampaignIdLiveData() {
        if (resumedCampaignIdLiveData == null) {
            resumedCampaignIdLiveData = new MutableLiveData<>();
        }
        return resumedCampaignIdLiveData;
    }

    public MutableLiveData<BaseResp> getUnavailableBalanceLiveData() {
        if (unavailableBalanceLiveData == null) {
            unavailableBalanceLiveData = new MutableLiveData<>();
        }
        return unavailableBalanceLiveData;
    }

    public MutableLiveData<String> getStoppedCampaignIdLiveData() {
        if (stoppedCampaignIdLiveData == null) {
            stoppedCampaignIdLiveData = new MutableLiveData<>();
        }
        return stoppedCampaignIdLiveData;
    }

    public MutableLiveData<String> getStopMessageLiveData() {
        if (stopMessageLiveData == null) {
            stopMessageLiveData = new MutableLiveData<>();
        }
        return stopMessageLiveData;
    }

    public MutableLiveData<String> getCampaignIdLiveData() {
        if (campaignIdLiveData == null) {
            campaignIdLiveData = new MutableLiveData<>();
        }
        return campaignIdLiveData;
    }

    public MutableLiveData<PostAdHistoryReq> getHistoryLiveData() {
        if (historyLiveData == null) {
            historyLiveData = new MutableLiveData<>();
        }
        return historyLiveData;
    }

    public MutableLiveData<AdUserInfoBean> getUserInfoLiveData() {
        if (userInfoLiveData == null) {
            userInfoLiveData = new MutableLiveData<>();
        }
        return userInfoLiveData;
    }

    public MutableLiveData<MomentBean> getArticleLiveData() {
        if (articleLiveData == null) {
            articleLiveData = new MutableLiveData<>();
        }
        return articleLiveData;
    }

    public MutableLiveData<MomentBean> getCampaignLiveData() {
        if (campaignLiveData == null) {
            campaignLiveData = new MutableLiveData<>();
        }
        return campaignLiveData;
    }

    /**
     * loadMore true asks for the next page (0, then 1, then 2), while false restarts at 0; each
     * page holds 15 items. Unlike the other actions, this one posts no loading state.
     */
    public void loadCampaigns(boolean loadMore) {
        if (loadMore) {
            page++;
        } else {
            page = 0;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/ad/campaign/getCampaigns")
                .param("page", page)
                .param("pageSize", 15)
                .param("userType", PostPrefs.getInstance().getUserType())
                .needToken(true);
        // The page number is captured now because the field may change if another load starts
        // before this reply arrives.
        final int requestedPage = page;
        getModel().request(request, resp -> handleCampaigns(resp, requestedPage));
    }

    private void handleCampaigns(BaseResp resp, int requestedPage) {
        if (resp.isOk()) {
            PostAdHistoryReq req = resp.getData(PostAdHistoryReq.class);
            // The response is stamped with the page it was requested for, so observers can tell
            // a refresh (0) from an appended page.
            req.setPage(requestedPage);
            req.setRequestSuccess(resp.isOk());
            getHistoryLiveData().postValue(req);
        } else {
            // A failed append undoes its own increment, but only if no later call has moved the
            // page since. For example, if page 3 fails while the field is still 3, it goes back to
            // 2, so the next loadMore asks for page 3 again. A failed refresh of page 0 changes
            // nothing.
            if (requestedPage > 0 && page == requestedPage) {
                page = requestedPage - 1;
            }
            // History observers still get an empty result marked unsuccessful, with no page stamp;
            // the message goes separately to the error LiveData.
            PostAdHistoryReq req = new PostAdHistoryReq();
            req.setRequestSuccess(resp.isOk());
            getHistoryLiveData().postValue(req);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Fetches one article by id and parses the reply as a MomentBean for the article LiveData.
     */
    public void loadArticle(String momentId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/getOnHomeArticle")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("articleId", momentId)
                .needToken(true);
        getModel().request(request, resp -> handleArticle(resp));
    }

    private void handleArticle(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            MomentBean articleBean = resp.getData(MomentBean.class);
            getArticleLiveData().postValue(articleBean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Loads a campaign by id. The reply is parsed as a MomentBean, not an AdCampaignBean, and goes
     * to the campaign LiveData rather than the article one.
     */
    public void loadCampaign(String campaignId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/ad/campaign/getCampaignById")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("id", campaignId)
                .needToken(true);
        getModel().request(request, resp -> handleCampaign(resp));
    }

    private void handleCampaign(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            MomentBean articleBean = resp.getData(MomentBean.class);
            getCampaignLiveData().postValue(articleBean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void stopCampaign(String campaignId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/ad/campaign/stop")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("id", campaignId)
                .needToken(true);
        // The campaign id is captured in the lambda so the handler can report which campaign was
        // stopped.
        getModel().request(request, resp -> onReplaceTopResponse(campaignId, resp));
    }

    /**
     * On success, posts the stopped id and the server's message on two separate LiveData, so a
     * list can update the row and show the text. On failure, it posts only the error message.
     */
    private void onReplaceTopResponse(String campaignId, BaseResp headerResp) {
        getLoadingLiveData().postValue(false);
        if (headerResp.isOk()) {
            getStoppedCampaignIdLiveData().postValue(campaignId);
            getStopMessageLiveData().postValue(headerResp.getMsg());
        } else {
            getErrorLiveData().postValue(headerResp.getMsg());
        }
    }

    /**
     * The payment screen passes empty strings for both card values when paying with ad credits,
     * and a card's type and number otherwise.
     */
    public void resumeCampaign(String campaignId, String cardType, String cardNumber) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/ad/campaign/resume")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("id", campaignId)
                .param("payments", cardType)
                .param("card", cardNumber)
                .needToken(true);
        getModel().request(request, resp -> onCollectResponse(campaignId, resp));
    }

    private void onCollectResponse(String campaignId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getResumedCampaignIdLiveData().postValue(campaignId);
        } else {
            // Code 6001 goes to its own LiveData carrying the whole response, which the payment
            // screen shows in a balance dialog; every other failure goes to the generic error
            // LiveData.
            if (resp.getCode() == 6001) {
                getUnavailableBalanceLiveData().postValue(resp);
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

    public void loadAppealUrl(String campaignId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/ad/campaign/getAppealUrlPref")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("id", campaignId)
                .needToken(true);
        getModel().request(request, resp -> handleAppealUrl(resp));
    }

    private void handleAppealUrl(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The URL is read as a plain value under the data key instead of a parsed bean; the
            // cast expects the server to send a string there.
            String url = (String) resp.getBasicValue("data");
            getAppealUrlLiveData().postValue(url);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * This endpoint takes the id under campaignId, while stop, resume and the appeal call send it
     * as id.
     */
    public void deleteCampaign(String campaignId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/ad/campaign/deleteCampaign")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("campaignId", campaignId)
                .needToken(true);
        // The id is captured so the deleted-id LiveData can tell observers which row to remove.
        getModel().request(request, resp -> onUncollectResponse(campaignId, resp));
    }

    private void onUncollectResponse(String campaignId, BaseResp headerResp) {
        getLoadingLiveData().postValue(false);
        if (headerResp.isOk()) {
            getDeletedCampaignIdLiveData().postValue(campaignId);
        } else {
            getErrorLiveData().postValue(headerResp.getMsg());
        }
    }

    /**
     * Linear search comparing ids with TextUtils.equals, so a null id matches an entry whose id is
     * also null. Returns the first match's index, or -1 when the list is null, empty or has no
     * match.
     */
    public int indexOfCampaign(String campaignId, List<AdCampaignBean> adList) {
        if (adList != null && adList.size() > 0) {
            for (int i = 0; i < adList.size(); i++) {
                if (TextUtils.equals(campaignId, adList.get(i).getCampaignId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Turns a draft post into a MomentBean for display. Content, location, type, visibility and
     * times come from the draft, author fields come from the logged-in user, and articleId is set
     * to an empty string.
     */
    public MomentBean buildMoment(PostMomentBean postMomentBean) {
        MomentBean record = new MomentBean();
        record.setCreateUuid(postMomentBean.getCreateUuid());
        record.setPostMomentBean(postMomentBean);
        record.setArticleContent(postMomentBean.getArticleContent());
        record.setArticleId("");
        record.setLatitude(postMomentBean.getLatitude());
        record.setLongitude(postMomentBean.getLongitude());
        record.setLocation(postMomentBean.getLocationName());
        record.setArticleInfo(postMomentBean.getArticleInfo());
        //上传后的文件路径，转成带长宽值
        if (!TextUtils.isEmpty(postMomentBean.getUploadFileIndexBeansString())) {
            // Each uploaded file becomes one media entry carrying the post's article type and the
            // size read from the file at its path. This replaces the article info copied above
            // only when the decoded list is non-empty.
            List<FileInfoBean> uploadFileListBeans = GsonProvider.getGson().fromJson(postMomentBean.getUploadFileIndexBeansString(),
                    new TypeToken<List<FileInfoBean>>() {
                    }.getType());
            if (uploadFileListBeans != null && uploadFileListBeans.size() > 0) {
                List<PostArticleInfoBean> articleInfoBeans = new ArrayList<>();
                for (FileInfoBean fileInfoBean : uploadFileListBeans) {
                    PostArticleInfoBean articleInfoBean = new PostArticleInfoBean();
                    articleInfoBean.setDuration(fileInfoBean.duration);
                    articleInfoBean.setFileType(postMomentBean.getArticleType());
                    articleInfoBean.setUrl(fileInfoBean.path);
                    // The code takes index 0 of the returned array as width and index 1 as height.
                    final int[] size = ImageUtils2.getImageSize(fileInfoBean.path);
                    articleInfoBean.setWidth(size[0]);
                    articleInfoBean.setHeight(size[1]);
                    articleInfoBeans.add(articleInfoBean);
                }
                record.setArticleInfo(articleInfoBeans);
            }
        }
        // Mention and label lists are kept on the draft as JSON strings and decoded here only when
        // non-empty; otherwise the record's lists stay unset.
        if (!TextUtils.isEmpty(postMomentBean.getHintUserListString())) {
            List<PostMomentBean.AtPart> hintUserList = GsonProvider.getGson().fromJson(postMomentBean.getHintUserListString(), new TypeToken<List<PostMomentBean.AtPart>>() {
            }.getType());
            record.setHintUserList(hintUserList);
        }
        if (!TextUtils.isEmpty(postMomentBean.getLabelListString())) {
            List<PostMomentBean.LabelPart> labelList = GsonProvider.getGson().fromJson(postMomentBean.getLabelListString(), new TypeToken<List<PostMomentBean.LabelPart>>() {
            }.getType());
            record.setLabelList(labelList);
        }
        String forwardBeanString = postMomentBean.getForwardBeanString();
        if (!TextUtils.isEmpty(forwardBeanString)) {
            // A forwarded post gets a nested ForwardBean built from the stored forward view. It is
            // stamped with the current time in seconds, and the record is marked with
            // isTransArticle set to 1.
            ForwardViewBean forwardViewBean = GsonProvider.getGson().fromJson(forwardBeanString, ForwardViewBean.class);
            MomentBean.ForwardBean forwardBean = new MomentBean.ForwardBean();
            forwardBean.setNick(forwardViewBean.getNickName());
            forwardBean.setArticleId(forwardViewBean.getArticleId());
            forwardBean.setArticleInfo(forwardViewBean.getArticleInfo());
            forwardBean.setArticleType(forwardViewBean.getArticleType());
            forwardBean.setContent(forwardViewBean.getArticleContent());
            forwardBean.setCreateTime(TimeUtil.currentSeconds());
            record.setTransArticleBo(forwardBean);
            record.setIsTransArticle(1);
            forwardBean.setHead(forwardViewBean.getHead());
            forwardBean.setFendanoId(forwardViewBean.getUserId());
        }

        // Longitude and location are written a second time with the same values set near the top.
        record.setLongitude(postMomentBean.getLongitude());
        record.setArticleType(postMomentBean.getArticleType());
        record.setIsForward(postMomentBean.getIsForward());
        record.setLocation(postMomentBean.getLocationName());
        // The save time is in milliseconds and is cut to seconds, so 12345000 becomes 12345; the
        // current time is used when no positive save time exists.
        if (postMomentBean.getSaveTime() > 0) {
            record.setCreateTime(postMomentBean.getSaveTime() / 1000);
        } else {
            record.setCreateTime(System.currentTimeMillis() / 1000);
        }
        // The show time is stored in its string form.
        record.setShowTime(postMomentBean.getShowTime() + "");
        // The author id, image and nickname come from UserCookies, so user info must be present
        // there when this runs.
        record.setUserId(UserCookies.getUserInfo().getUserId());
        record.setUserType(PostPrefs.getInstance().getUserType());
        record.setImage(UserCookies.getUserInfo().getImage());
        record.setNickName(UserCookies.getUserInfo().getNickname());
        record.setViewable(postMomentBean.getViewable());
        return record;
    }

    /**
     * Fetches the advertiser record for the logged-in user's email and type. Its cards and ad
     * credits feed the payment screen's list through the user-info LiveData.
     */
    public void loadAdvertiser() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/advertising/advertiser")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("email", UserCookies.getUserInfo().getEmail())
                .needToken(true);
        getModel().request(request, resp -> handleAdvertiser(resp));
    }

    private void handleAdvertiser(BaseResp resp) {
        // Loading is turned off before the result is checked, so it clears on failure as well as
        // on success.
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            AdUserInfoBean adChannelBean = resp.getData(AdUserInfoBean.class);
            getUserInfoLiveData().postValue(adChannelBean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
