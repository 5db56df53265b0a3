/*
 * Drives an anchor's live session and the wallet screens around it: each public method builds an
 * HttpRequest, sends it through the model, and a matching private handler decodes the BaseResp and
 * posts the outcome to a LiveData that the UI observes. Most handlers turn the base class's
 * loading LiveData on before the request and off in the handler, and send failure messages to its
 * error LiveData. Entering a live stores the begin bean, starts the engine, logs into RTM and
 * joins a channel named after the live id; chat sending and the member-count and message LiveData
 * only work after that join. Many requests read the current live id from PrefsStore under "liveId"
 * rather than from a field, so that key must be set first. setLiveConfig must be called before
 * entering a live or calling refreshQuestionDefault, which reads liveConfig.
 */
package com.belvelio.sasa.live.activtiy;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.LiveObsStreamBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.live.LiveFileHttpUtil;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.rtc.LiveEngineManager;
import com.belvelio.sasa.live.rtc.LiveMessageClientManager;
import com.belvelio.sasa.live.base.BaseLiveViewModel;
import com.belvelio.sasa.live.base.LiveModel;
import com.belvelio.sasa.live.bean.BelvelioLiveConfig;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.bean.LiveCommentSaveBean;
import com.belvelio.sasa.live.bean.LiveGetStarReq;
import com.belvelio.sasa.live.bean.LiveLiquidateOrderReq;
import com.belvelio.sasa.live.bean.LivePostArticleInfoBean;
import com.belvelio.sasa.live.bean.LivePostMomentBean;
import com.belvelio.sasa.live.bean.LiveQuestionDefaultBean;
import com.belvelio.sasa.live.bean.LiveSendStarReq;
import com.belvelio.sasa.live.bean.LiveSendStarUserBean;
import com.belvelio.sasa.live.bean.LiveStarAccountInfoReq;
import com.belvelio.sasa.live.bean.LiveStarBillingReq;
import com.belvelio.sasa.live.bean.LiveStarPlaceOrderDetailReq;
import com.belvelio.sasa.live.bean.LiveStarPlaceOrderReq;
import com.belvelio.sasa.live.bean.LiveStarSettingReq;
import com.belvelio.sasa.live.bean.LiveStarTypeReq;
import com.belvelio.sasa.live.bean.MomentUserBean;
import com.belvelio.sasa.live.bean.SendMessageWithStatus;
import com.belvelio.sasa.live.bean.WatchUserBean;
import com.belvelio.sasa.live.views.LiveConfig;
import com.google.gson.reflect.TypeToken;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播 ViewModel
 */

public class LiveAnchorViewModel extends BaseLiveViewModel<LiveModel> {

    //message 相关
    private BelvelioLiveConfig liveConfig;
    /**
     * Set to true only when the RTM channel join succeeds. False is posted on login failure, join
     * failure, or a RuntimeException while creating the channel. Created eagerly, unlike the
     * lazily built LiveData below, so its getter never returns null.
     */
    private final MutableLiveData<Boolean> joinStateLiveData = new MutableLiveData<>();
    /**
     * Receives the channel member count from the RTM listener, plus one when the current user is
     * not yet in the member list (see joinRtmChannel).
     */
    private final MutableLiveData<Integer> memberCountLiveData = new MutableLiveData<>();
    /**
     * Carries each text message received on the joined channel unchanged; image and file messages
     * are never forwarded here.
     */
    private final MutableLiveData<RtmMessage> messageLiveData = new MutableLiveData<>();
    /**
     * Reports each sendChatMessage outcome. A failed send posts a status with a null bean, so
     * observers must check the flag before reading the bean.
     */
    private final MutableLiveData<SendMessageWithStatus> sendMessageLiveData = new MutableLiveData<>();

    /**
     * Built lazily by getBeginBean. It receives the begin bean after a successful enter, or null
     * after a failed one.
     */
    private MutableLiveData<LiveAnchorBeginBean> beginLiveData;
    /**
     * Last begin bean from an enter response. loginRtm and joinRtmChannel read its RTM token and
     * live id, so it must be set before either runs. onEnterLiveByIdResp overwrites it even when
     * the response is not ok.
     */
    private LiveAnchorBeginBean anchorBeginBean;
    /**
     * Stays null until joinRtmChannel creates the channel; sendChatMessage checks it for null
     * before sending.
     */
    private RtmChannel rtmChannel;

    /**
     * This field and those below are created on first use by their getters. Handlers always post
     * through the getter, so none of them is null when a value is posted.
     */
    private MutableLiveData<Integer> quitResultLiveData;
    private MutableLiveData<LiveQuestionDefaultBean> questionDefaultLiveData;
    private MutableLiveData<LiveQuestionDefaultBean> questionDefaultSecondLiveData;
    /**
     * Receives 0 only on failure paths of the rating calls, and only when enterType is 2, so the
     * second rating flow can reset its UI.
     */
    private MutableLiveData<Integer> rateStateLiveData;
    private MutableLiveData<Integer> rateResultLiveData;
    private MutableLiveData<Integer> rateResultSecondLiveData;
    private MutableLiveData<String> rateSuccessLiveData;
    /**
     * Used in place of rateSuccessLiveData when saveRate is called with enterType 2.
     */
    private MutableLiveData<String> rateSuccessAltLiveData;
    private MutableLiveData<String> articleIdLiveData;
    private MutableLiveData<String> followLiveData;
    private MutableLiveData<Integer> followStateLiveData;
    private MutableLiveData<MomentUserBean> momentUserLiveData;
    private MutableLiveData<WatchUserBean> watchUserLiveData;
    private MutableLiveData<String> deleteArticleLiveData;
    private MutableLiveData<String> deleteVideoLiveData;
    private MutableLiveData<String> updateVideoLiveData;
    /**
     * Receives the stream info from fetchObsStream, with the requested stream type stamped in when
     * the server reports that no stream exists.
     */
    private MutableLiveData<LiveObsStreamBean> obsStreamLiveData;
    private MutableLiveData<Integer> liveStatusLiveData;
    private MutableLiveData<Boolean> finishLiveLiveData;

    //星⭐购买
    private MutableLiveData<String> shareUrlLiveData;
    private MutableLiveData<BaseResp> accountSaveLiveData;
    private MutableLiveData<String> rulesLiveData;
    private MutableLiveData<List<LiveStarTypeReq>> transactionTypesLiveData;
    private MutableLiveData<LiveStarPlaceOrderReq> placeOrderLiveData;
    private MutableLiveData<LiveStarPlaceOrderDetailReq> placeOrderDetailLiveData;
    private MutableLiveData<LiveGetStarReq> getStarLiveData;
    private MutableLiveData<String> activateResultLiveData;
    private MutableLiveData<LiveStarAccountInfoReq> starAccountInfoLiveData;
    /**
     * Receives the star account info when checkStarAccount is called with a non-zero userType;
     * userType 0 goes to starAccountInfoLiveData instead.
     */
    private MutableLiveData<LiveStarAccountInfoReq> starAccountInfoAltLiveData;
    private MutableLiveData<BaseResp> judgeStatusLiveData;
    private MutableLiveData<LiveStarBillingReq> billingLiveData;
    private MutableLiveData<BaseResp> liquidateLiveData;
    private MutableLiveData<LiveStarSettingReq> starSettingLiveData;
    private MutableLiveData<LiveLiquidateOrderReq> liquidateOrderLiveData;
    private MutableLiveData<BaseResp> exchangeLiveData;

    private MutableLiveData<LiveSendStarReq> sendStarLiveData;
    private MutableLiveData<LiveSendStarUserBean> sendStarUserLiveData;

    /**
     * Zero-based page counter for fetchTransactions, shared across calls. A fresh fetch resets it
     * to 0 and each "more" fetch increments it before the request is built.
     */
    private int pageIndex = 0;

    public LiveAnchorViewModel(@NonNull Application application) {
        super(application);
    }

    //分享
    public MutableLiveData<String> getShareUrl(){
        // Lazy creation: the first call builds the instance and later calls return the same one,
        // so observers and handlers share it.
        if(shareUrlLiveData==null){
            shareUrlLiveData = new MutableLiveData<>();
        }
        return shareUrlLiveData;
    }

    public MutableLiveData<BaseResp> getAccountSave(){
        if(accountSaveLiveData==null){
            accountSaveLiveData = new MutableLiveData<>();
        }
        return accountSaveLiveData;
    }
    public MutableLiveData<String> getRules(){
        if(rulesLiveData==null){
            rulesLiveData = new MutableLiveData<>();
        }
        return rulesLiveData;
    }
    public MutableLiveData<List<LiveStarTypeReq>> getTransactionTypes() {
        if (transactionTypesLiveData == null) {
            transactionTypesLiveData = new MutableLiveData<>();
        }
        return transactionTypesLiveData;
    }
    public MutableLiveData<LiveStarPlaceOrderReq> getPlaceOrder() {
        if (placeOrderLiveData == null) {
            placeOrderLiveData = new MutableLiveData<>();
        }
        return placeOrderLiveData;
    }
    public MutableLiveData<LiveStarPlaceOrderDetailReq> getPlaceOrderDetail() {
        if (placeOrderDetailLiveData == null) {
            placeOrderDetailLiveData = new MutableLiveData<>();
        }
        return placeOrderDetailLiveData;
    }
    public MutableLiveData<LiveGetStarReq> getStar() {
        if (getStarLiveData == null) {
            getStarLiveData = new MutableLiveData<>();
        }
        return getStarLiveData;
    }
    public MutableLiveData<String> getActivateResult() {
        if (activateResultLiveData == null) {
            activateResultLiveData = new MutableLiveData<>();
        }
        return activateResultLiveData;
    }
    public MutableLiveData<LiveStarAccountInfoReq> getStarAccountInfo() {
        if (starAccountInfoLiveData == null) {
            starAccountInfoLiveData = new MutableLiveData<>();
        }
        return starAccountInfoLiveData;
    }
    public MutableLiveData<LiveStarAccountInfoReq> getStarAccountInfoAlt() {
        if (starAccountInfoAltLiveData == null) {
            starAccountInfoAltLiveData = new MutableLiveData<>();
        }
        return starAccountInfoAltLiveData;
    }
    public MutableLiveData<BaseResp> getJudgeStatus() {
        if (judgeStatusLiveData == null) {
            judgeStatusLiveData = new MutableLiveData<>();
        }
        return judgeStatusLiveData;
    }
    public MutableLiveData<LiveStarBillingReq> getBilling() {
        if (billingLiveData == null) {
            billingLiveData = new MutableLiveData<>();
        }
        return billingLiveData;
    }

    public MutableLiveData<LiveLiquidateOrderReq> getLiquidateOrder() {
        if (liquidateOrderLiveData == null) {
            liquidateOrderLiveData = new MutableLiveData<>();
        }
        return liquidateOrderLiveData;
    }
    public MutableLiveData<LiveStarSettingReq> getStarSetting() {
        if (starSettingLiveData == null) {
            starSettingLiveData = new MutableLiveData<>();
        }
        return starSettingLiveData;
    }
    public MutableLiveData<BaseResp> getLiquidate() {
        if (liquidateLiveData == null) {
            liquidateLiveData = new MutableLiveData<>();
        }
        return liquidateLiveData;
    }

    public MutableLiveData<BaseResp> getExchange() {
        if (exchangeLiveData == null) {
            exchangeLiveData = new MutableLiveData<>();
        }
        return exchangeLiveData;
    }

    //message 相关
    public MutableLiveData<SendMessageWithStatus> getSendMessage() {
        // The four message getters return instances created at construction, so no null check is
        // needed.
        return sendMessageLiveData;
    }
    public MutableLiveData<RtmMessage> getMessage() {
        return messageLiveData;
    }
    public MutableLiveData<Integer> getMemberCount() {
        return memberCountLiveData;
    }
    public MutableLiveData<Boolean> getJoinState(){
        return joinStateLiveData;
    }

    //送星赠送
    public MutableLiveData<LiveSendStarReq>  getSendStar(){
        if(sendStarLiveData==null){
            sendStarLiveData = new MutableLiveData<>();
        }
        return sendStarLiveData;
    }
    public MutableLiveData<LiveSendStarUserBean>  getSendStarUser(){
        if(sendStarUserLiveData==null){
            sendStarUserLiveData = new MutableLiveData<>();
        }
        return sendStarUserLiveData;
    }

    //直播开始
    public MutableLiveData<LiveAnchorBeginBean> getBeginBean(){
        if(beginLiveData==null){
            beginLiveData = new MutableLiveData<>();
        }
        return beginLiveData;
    }

    public MutableLiveData<Integer> getRateResult(){
        if(rateResultLiveData==null){
            rateResultLiveData = new MutableLiveData<>();
        }
        return rateResultLiveData;
    }

    public MutableLiveData<Integer> getRateResultSecond(){
        if(rateResultSecondLiveData==null){
            rateResultSecondLiveData = new MutableLiveData<>();
        }
        return rateResultSecondLiveData;
    }

    public MutableLiveData<Integer> getRateState(){
        if(rateStateLiveData==null){
            rateStateLiveData = new MutableLiveData<>();
        }
        return rateStateLiveData;
    }

    public MutableLiveData<String> getRateSuccess(){
        if(rateSuccessLiveData==null){
            rateSuccessLiveData = new MutableLiveData<>();
        }
        return rateSuccessLiveData;
    }
    public MutableLiveData<String> getRateSuccessAlt(){
        if(rateSuccessAltLiveData==null){
            rateSuccessAltLiveData = new MutableLiveData<>();
        }
        return rateSuccessAltLiveData;
    }

    public MutableLiveData<LiveQuestionDefaultBean> getQuestionDefault(){
        if(questionDefaultLiveData==null){
            questionDefaultLiveData = new MutableLiveData<>();
        }
        return questionDefaultLiveData;
    }

    public MutableLiveData<LiveQuestionDefaultBean> getQuestionDefaultSecond(){
        if(questionDefaultSecondLiveData==null){
            questionDefaultSecondLiveData = new MutableLiveData<>();
        }
        return questionDefaultSecondLiveData;
    }

    public MutableLiveData<Integer> getQuitResult(){
        if(quitResultLiveData==null){
            quitResultLiveData = new MutableLiveData<>();
        }
        return quitResultLiveData;
    }

    public MutableLiveData<String> getArticleId(){
        if(articleIdLiveData==null){
            articleIdLiveData = new MutableLiveData<>();
        }
        return articleIdLiveData;
    }

    public MutableLiveData<String> getDeleteArticle(){
        if(deleteArticleLiveData==null){
            deleteArticleLiveData = new MutableLiveData<>();
        }
        return deleteArticleLiveData;
    }

    public MutableLiveData<String> getDeleteVideo(){
        if(deleteVideoLiveData==null){
            deleteVideoLiveData = new MutableLiveData<>();
        }
        return deleteVideoLiveData;
    }

    public MutableLiveData<String> getUpdateVideo(){
        if(updateVideoLiveData==null){
            updateVideoLiveData = new MutableLiveData<>();
        }
        return updateVideoLiveData;
    }

    public MutableLiveData<Integer> getFollowState(){
        if(followStateLiveData==null){
            followStateLiveData = new MutableLiveData<>();
        }
        return followStateLiveData;
    }

    public MutableLiveData<String> getFollow(){
        if(followLiveData==null){
            followLiveData = new MutableLiveData<>();
        }
        return followLiveData;
    }

    public MutableLiveData<MomentUserBean> getMomentUser(){
        if(momentUserLiveData==null){
            momentUserLiveData = new MutableLiveData<>();
        }
        return momentUserLiveData;
    }

    public MutableLiveData<WatchUserBean> getWatchUser(){
        if(watchUserLiveData==null){
            watchUserLiveData = new MutableLiveData<>();
        }
        return watchUserLiveData;
    }

    public RtmChannel getRtmChannel() {
        return rtmChannel;
    }

    public void setLiveConfig(BelvelioLiveConfig liveConfig){
        this.liveConfig = liveConfig;
    }

    //销毁
    public void quitLive(int type ,int rate){
        // Loading is cleared in onQuitLiveResp whatever the outcome.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora( "/live-agora/agora/live/quit")
                .put("liveId", (Object) PrefsStore.getInstance().getString("liveId"))
                .put("moduleType",type)
                .put("recordType",rate)
                .put("userType",PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        // rate is captured by the lambda so the handler can echo it back on success.
        getModel().sendRequest(request, resp -> onQuitLiveResp(rate,resp));
    }

    /**
     * On success the quit result is the rate that was sent. On failure it is null, so observers
     * must tell null from a real rate value.
     */
    private void onQuitLiveResp(int rate,BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getQuitResult().postValue(rate);
        } else {
            getQuitResult().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //分享至首页
    public void postLiveMoment(String articleContent, String dynamicContent, PostMomentBean postMomentBean, int state) {
        // The live id from prefs becomes the single article-info entry of the moment, typed 5, and
        // is sent as articleInfo.
        String liveId = PrefsStore.getInstance().getString("liveId");

        LivePostMomentBean bean = new LivePostMomentBean();
        List<LivePostArticleInfoBean> articleInfo = new ArrayList<>();
        articleInfo.add(new LivePostArticleInfoBean(5,liveId));
        bean.setArticleInfo(articleInfo);

        String avatarUrl = UserCookies.getUserInfo().getImage();
        String nickname = UserCookies.getUserInfo().getNickname();

        HttpRequest request = HttpRequest.forMoment( "/moment/v1.0/postArticle");

        // isPublish is sent only when state is 2; for any other state the key is left out of the
        // body.
        if (state == 2) {
            request.put("isPublish",1);
        }
        // streamType is 2 when LiveConfig.useAltLayout is set and 0 otherwise, the same rule
        // enterLive uses.
        request.put("articleType",5)
                .put("viewable",postMomentBean.getViewable())
                .put("articleContent", (Object) articleContent)
                .put("nickName",(Object) nickname)
                .put("image",(Object) avatarUrl)
                .put("theme",(Object) dynamicContent)
                .put("isForward",1)
                .put("postArticleState",postMomentBean.getPostArticleState())
                .put("articleInfo",bean.getArticleInfo())
                .put("userType",PostPrefs.getInstance().getUserType())
                .put("tagList",postMomentBean.getTagList())
                .put("adminList",postMomentBean.getAdminList())
                .put("emoji",postMomentBean.getEmoji())
                .put("longitude",(Object) postMomentBean.getLongitude())
                .put("streamType",LiveConfig.useAltLayout ? 2 : 0)
                .put("latitude",(Object) postMomentBean.getLatitude())
                .put("locationName",(Object) postMomentBean.getLocationName())
                .put("viewable",postMomentBean.getViewable())
                .put("expireDate",postMomentBean.getExpireDate())
                .put("articleId",(Object) postMomentBean.getArticleId())
                .put("liveNotify",postMomentBean.getLiveNotify())
                .put("othersUserId",(Object) postMomentBean.getOthersUserId())
                .put("othersUserType",(Object) postMomentBean.getOthersUserType())
                .put("cover",(Object) postMomentBean.getCover())
                .setJsonBody(true);

        Log.i("ldw", "liveToSendMoment: "+postMomentBean.getTagList());

        // The response handler turns the reply into an article id or null on getArticleId.
        getModel().sendRequest(request, resp -> onPostMomentResp(resp));
    }

    //判断是否成功
    private void onPostMomentResp(BaseResp resp) {
        // The new article id is read from data.articleId in the raw response JSON. A missing field
        // or bad JSON posts null, the same signal as a failed request, but only the failed request
        // also posts an error message.
        if (resp.isOk()) {
            Log.i("ldw", "liveToSendMoment: "+"请求成功"+resp.toString());
            try {
                JSONObject respResult = new JSONObject(resp.getRespResult());
                JSONObject data = respResult.getJSONObject("data");
                String articleId = data.getString("articleId");
                getArticleId().postValue(articleId);

            } catch (JSONException e) {
                getArticleId().postValue(null);
                e.printStackTrace();
            }
        } else {
            getArticleId().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //是否是打分弹框
    public void fetchQuestionDefault(int moduleType, int enterType){
        // No loading indicator is shown for this lookup. enterType is passed through so the
        // handler can choose which LiveData gets the result.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/rate/question/default")
                .put("moduleType",moduleType)
                .put("userType",PostPrefs.getInstance().getUserType());

        getModel().sendRequest(request, resp -> onQuestionDefaultResp(enterType,resp));
    }

    private void onQuestionDefaultResp(int enterType ,BaseResp resp) {
        // getData runs before the isOk check, but its result is used only on the success path.
        LiveQuestionDefaultBean bean = resp.getData(LiveQuestionDefaultBean.class);
        if (resp.isOk()) {

            // enterType 2 routes the question to the second LiveData; every other value goes to
            // the first one.
            if(enterType==2){
                getQuestionDefaultSecond().postValue(bean);

            }else{
                getQuestionDefault().postValue(bean);
            }

        } else {
            // On failure the error message is always posted, and enterType 2 also resets the rate
            // state to 0.
            if(enterType==2){
                getRateState().postValue(0);
            }

            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void checkRated(int moduleType, long defaultId, int enterType){
        String liveId = PrefsStore.getInstance().getString("liveId");
        // questionId is the id of the default question, normally taken from a fetchQuestionDefault
        // result; the live id comes from prefs.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/rate/record/isRated")
                .put("liveId",(Object) liveId)
                .put("questionId",defaultId)
                .put("moduleType",moduleType)
                .put("userType",PostPrefs.getInstance().getUserType());

        getModel().sendRequest(request, resp -> onCheckRatedResp(enterType,resp));
    }

    /**
     * The answer is the top-level "data" field read as an int, for example {"data":1} posts 1. If
     * it is missing or not an int, enterType 2 resets the rate state to 0 and any other enterType
     * posts nothing at all.
     */
    private void onCheckRatedResp(int enterType,BaseResp resp) {
        if (resp.isOk()) {
            JSONObject respResult = null;
            try {
                respResult = new JSONObject(resp.getRespResult());
                if(enterType==2){
                    getRateResultSecond().postValue(respResult.getInt("data"));
                }else{
                    getRateResult().postValue(respResult.getInt("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if(enterType==2){
                    getRateState().postValue(0);
                }
            }
        } else {

            if(enterType==2){
                getRateState().postValue(0);
            }

            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Sends the chosen rate for one question; loading is cleared in onSaveRateResp.
     */
    public void saveRate(int moduleType, long defaultId, int rate, int enterType){
        getLoadingLiveData().postValue(true);
        String liveId = PrefsStore.getInstance().getString("liveId");
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/rate/record/save")
                .put("liveId",(Object) liveId)
                .put("rate",rate)
                .put("questionId",defaultId)
                .put("moduleType",moduleType)
                .put("userType",PostPrefs.getInstance().getUserType());

        getModel().sendRequest(request, resp -> onSaveRateResp(enterType,resp));
    }

    /**
     * Success posts the fixed string "success" to one of two LiveData chosen by enterType. Failure
     * posts the error and, for enterType 2, resets the rate state to 0.
     */
    private void onSaveRateResp(int enterType,BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            if(enterType==2){
                getRateSuccessAlt().postValue("success");
            }else{
                getRateSuccess().postValue("success");
            }

        } else {
            if(enterType==2){
                getRateState().postValue(0);
            }

            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Enters an existing live by id with recordType 2 and no streamType. Loading is not cleared on
     * success here; loginRtm's callback clears it.
     */
    public void enterLiveById(int type , String liveId){
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora( "/live-agora/agora/live/enter")
                .put("liveId",(Object) liveId)
                .put("moduleType", type)
                .put("recordType",2)
                .put("userType",PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onEnterLiveByIdResp(type,resp));
    }

    /**
     * The begin bean is stored before the ok check, so a failed response can still replace the
     * earlier bean.
     */
    private void onEnterLiveByIdResp(int type,BaseResp resp) {
        anchorBeginBean = resp.getData(LiveAnchorBeginBean.class);
        if(resp.isOk()){
            // When type is 1, the engine is not started and no begin bean is posted, but RTM login
            // still runs. Any other type starts the engine first and then posts the bean.
            if(type!=1){
                if (anchorBeginBean != null && anchorBeginBean.getAllowWatch() != null) {
                    // An allowWatch value of "0" only shows a toast; the engine still starts and
                    // the bean is still posted.
                    if (anchorBeginBean.getAllowWatch().equals("0")) {
                        ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_dialog_fragment_blocked_video));
                    }
                }
                LiveEngineManager.getInstance().startLive(liveConfig,anchorBeginBean);
                getBeginBean().postValue(anchorBeginBean);
            }

            //rtm
            loginRtm();

        }else{
            // Failure clears loading here because loginRtm, which would otherwise clear it, is
            // never reached.
            getLoadingLiveData().postValue(false);
            getBeginBean().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    //开始直播
    public void enterLive(int type){
        // Starts the anchor's own live with recordType 0. Loading stays on until loginRtm's
        // callback or the failure branch clears it.
        getLoadingLiveData().postValue(true);

        HttpRequest request = HttpRequest.forLiveAgora( "/live-agora/agora/live/enter")
                .put("moduleType",type)
                .put("recordType",0)
                .put("streamType",LiveConfig.useAltLayout ? 2 : 0)
                .put("userType",PostPrefs.getInstance().getUserType())
                .setJsonBody(true);

        // The stored live id is sent only when recording is enabled and the prefs value is
        // non-empty; otherwise the server gets no liveId.
        if (LiveConfig.recordEnabled && !TextUtils.isEmpty(PrefsStore.getInstance().getString("liveId"))) {
            request.put("liveId",(Object) PrefsStore.getInstance().getString("liveId"));
        }

        getModel().sendRequest(request, resp -> onEnterLiveResp(resp));
    }
    /**
     * The success path runs in a fixed order: store the bean, warn if allowWatch is "0", start the
     * engine, log into RTM, then post the bean. loginRtm needs the stored bean, so the bean must
     * be stored first.
     */
    private void onEnterLiveResp(BaseResp resp){
        if(resp.isOk()){
            anchorBeginBean = resp.getData(LiveAnchorBeginBean.class);
            if (anchorBeginBean != null && anchorBeginBean.getAllowWatch() != null) {
                if (anchorBeginBean.getAllowWatch().equals("0")) {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_dialog_fragment_blocked_video));
                }
            }
            LiveEngineManager.getInstance().startLive(liveConfig,anchorBeginBean);
            //rtm
            loginRtm();

            getBeginBean().postValue(anchorBeginBean);

        }else{
            // Failure turns off LiveConfig.recordEnabled, so the next enterLive call omits the
            // stored live id.
            LiveConfig.recordEnabled=false;
            getLoadingLiveData().postValue(false);
            getBeginBean().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    /**
     * Initialises the RTM client and logs in with the token from anchorBeginBean, which must
     * already be set. Login success leads to joinRtmChannel; both outcomes clear loading.
     */
    private void loginRtm() {
        LiveMessageClientManager.getInstance().initClient();
        LiveMessageClientManager.getInstance().login(anchorBeginBean.getRtmToken(), new ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                joinRtmChannel();
                getLoadingLiveData().postValue(false);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // A failed login reports a failed join, because the channel is never joined
                // without a login.
                joinStateLiveData.postValue(false);
                getLoadingLiveData().postValue(false);
            }
        });
    }

    private void joinRtmChannel() {
        try {
            // The channel is named after the begin bean's live id, and the listener is attached
            // when the channel is created, before join is called.
            rtmChannel = LiveMessageClientManager.getInstance().getClient().createChannel(anchorBeginBean.getLiveId(), new RtmChannelListener() {
                @Override
                public void onMemberCountUpdated(int i) {

                    // The callback's count is checked against the member list: if the current
                    // user, from prefs "userId", is absent, one is added. For example, a count of
                    // 4 without the user posts 5, and with the user posts 4. If getMembers fails,
                    // nothing is posted.
                    rtmChannel.getMembers(new ResultCallback<List<RtmChannelMember>>() {
                        @Override
                        public void onSuccess(List<RtmChannelMember> rtmChannelMembers) {
                            //成员列表中没有自己时人数加一
                            boolean isAnchor = false;
                            for (RtmChannelMember item : rtmChannelMembers) {
                                if (item.getUserId().equals(PrefsStore.getInstance().getString("userId"))) {
                                    isAnchor = true;
                                }
                            }

                            if (isAnchor) {
                                memberCountLiveData.postValue(i);
                            } else {
                                memberCountLiveData.postValue(i + 1);
                            }

                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {

                        }
                    });
                }

                @Override
                public void onAttributesUpdated(List<RtmChannelAttribute> list) {

                }

                @Override
                public void onMessageReceived(RtmMessage rtmMessage, RtmChannelMember rtmChannelMember) {
                    // Called off the main thread by the RTM SDK, hence postValue rather than
                    // setValue.
                    messageLiveData.postValue(rtmMessage);
                }

                // Image and file messages, attribute changes and single join or leave events are
                // received but not acted on; member changes reach the UI only through
                // onMemberCountUpdated.
                @Override
                public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember rtmChannelMember) {

                }

                @Override
                public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember rtmChannelMember) {

                }

                @Override
                public void onMemberJoined(RtmChannelMember rtmChannelMember) {

                }

                @Override
                public void onMemberLeft(RtmChannelMember rtmChannelMember) {

                }
            });

            // joinState reports the outcome of the asynchronous join; a channel object alone does
            // not mean the join worked.
            rtmChannel.join(new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    joinStateLiveData.postValue(true);
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    joinStateLiveData.postValue(false);
                }
            });

        } catch (RuntimeException e) {
            // A RuntimeException while creating or joining the channel is reported as a failed
            // join instead of being thrown.
            joinStateLiveData.postValue(false);
        }
    }


    //删除动态
    public void deleteArticle(String articleId){
        // On success the handler echoes the article id so the UI knows which item to remove.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forMoment( "/moment/v1.0/deleteArticle")
                .put("userType",PostPrefs.getInstance().getUserType())
                .put("articleId", (Object) articleId)
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onDeleteArticleResp(articleId,resp));
    }
    /**
     * Success posts the deleted id; failure posts null and the server message.
     */
    private void onDeleteArticleResp(String articleId ,BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            getDeleteArticle().postValue(articleId);
        } else {
            getDeleteArticle().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //删除直播视频
    public void deleteLiveVideo(){
        // Deletes the video of the live whose id is stored in prefs.
        String liveId = PrefsStore.getInstance().getString("liveId");
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forWatch( "/watch/v1.0/video/del")
                .put("liveId", (Object) liveId);
        getModel().sendRequest(request, resp -> onDeleteVideoResp(resp));
    }
    /**
     * The result is the string "Success" or "fail"; observers must compare these exact spellings,
     * which differ in case from the "success" used elsewhere in this class.
     */
    private void onDeleteVideoResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getDeleteVideo().postValue("Success");
        } else {
            getDeleteVideo().postValue("fail");
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void updateVideo(PostMomentBean postMomentBean) {
        String liveId = PrefsStore.getInstance().getString("liveId");
        getLoadingLiveData().postValue(true);
        // permission takes the moment's viewable value; liveState and isPublish are always sent as
        // 1.
        HttpRequest request = HttpRequest.forWatch( "/watch/v1.0/video/update")
                .put("liveId", (Object) liveId)
                .put("permission",postMomentBean.getViewable())
                .put("liveState",1)
                .put("isPublish",1)
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onUpdateVideoResp(resp));
    }
    /**
     * Failure posts only the error message, so the updateVideo LiveData receives nothing in that
     * case.
     */
    private void onUpdateVideoResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            getUpdateVideo().postValue("success");
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    /**
     * liveType 1 looks the user up through the watch service and posts to getWatchUser; any other
     * value uses the moment account index and posts to getMomentUser.
     */
    public void viewAccount(String userId ,int targetUserType,int liveType){
        if(liveType==1){
            fetchWatchUserInfo(userId);
        }else{
            fetchAccountIndex(userId,targetUserType);
        }

    }

    //查看账号
    public void fetchAccountIndex(String userId, int targetUserType) {
        // Marked cacheable and shows no loading indicator, unlike fetchWatchUserInfo.
        HttpRequest request = HttpRequest.forMoment( "/moment/v1.0/account/index")
                .put("browsedUserId", (Object) userId)
                .put("targetUserType", targetUserType)
                .put("userType", PostPrefs.getInstance().getUserType())
                .setCacheable(true)
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onAccountIndexResp(resp));
    }
    private void onAccountIndexResp(BaseResp resp) {
        if (resp.isOk()) {
            MomentUserBean bean = resp.getData(MomentUserBean.class);
            getMomentUser().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //查看watch用户
    public void fetchWatchUserInfo(String userId){
        getLoadingLiveData().postValue(true);
        // The device time zone is sent along with the other user's id.
        HttpRequest request = HttpRequest.forWatch( "/watch/v1.0/user/proInfo")
                .put("otherId", (Object) userId)
                .put("timeZone", (Object) DeviceUtils.getTimeZone());
        getModel().sendRequest(request, resp -> onWatchUserInfoResp(resp));
    }
    private void onWatchUserInfoResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            WatchUserBean bean = resp.getData(WatchUserBean.class);
            getWatchUser().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    //关注用户
    public void followUser(String userId ,String userName , String userPic , int targetUserType,int liveType) {

        // liveType 1 delegates to the watch follow endpoint with followType 1 and does not send
        // the name, picture or targetUserType.
        if(liveType==1){
            followWatchUser(userId,1);
            return;
        }

        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forMoment( "/moment/v1.0/follow")
                .put("followId", (Object) userId)
                .put("followName",(Object) userName)
                .put("followPic",(Object) userPic)
                .put("targetUserType",targetUserType)
                .put("userType",PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onFollowResp(resp));
    }
    private void onFollowResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The numeric "data" value picks the outcome: 2 or 3 go to the follow state, 1 shows
            // the waiting-for-acceptance text on the error LiveData, and any other value shows the
            // server message.
            int returnData = (int)resp.getBasicValue("data");
            if (returnData == 2) {
                getFollowState().postValue(returnData);
            } else if(returnData == 1){
                getErrorLiveData().postValue(StringUtils2.getString(R.string.post_tip_waiting_acceptance));
            } else if(returnData == 3){
                getFollowState().postValue(returnData);
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //取关用户
    public void unfollowUser(String userId, int targetUserType, int liveType) {

        // liveType 1 delegates to the watch follow endpoint with followType 0, which means
        // unfollow there.
        if(liveType==1){
            followWatchUser(userId,0);
            return;
        }

        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forMoment( "/moment/v1.0/cancelFollow")
                .put("followId", (Object) userId)
                .put("targetUserType", targetUserType)
                .put("userType", PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onUnfollowResp(userId,resp));
    }
    /**
     * Success posts the unfollowed user's id to getFollow, the same LiveData the watch unfollow
     * path uses.
     */
    private void onUnfollowResp(String userId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getFollow().postValue(userId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //关注用户 watch
    public void followWatchUser(String otherId,int type) {
        getLoadingLiveData().postValue(true);
        // type 1 follows and 0 unfollows; the handler maps each result onto the same LiveData the
        // moment follow paths use.
        HttpRequest request = HttpRequest.forWatch( "/watch/v1.0/user/follow")
                .put("followFendanoUserId",(Object) otherId)
                .put("followType",type);
        getModel().sendRequest(request, resp -> onFollowWatchUserResp(type,otherId,resp));
    }
    /**
     * A successful follow posts 2 to the follow state, matching the value the moment follow path
     * posts; a successful unfollow posts the user id to getFollow. Failures show a toast instead
     * of using the error LiveData, with a generic retry text when the message is empty.
     */
    private void onFollowWatchUserResp(int follow,String otherId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            if(follow==1){
                getFollowState().postValue(2);
            }else{
                getFollow().postValue(otherId);
            }
        }else{
            if(StringUtils2.isEmpty(resp.getMsg())){
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_tip_live_please_try_again));
            }else{
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        }
    }


    //保存评论
    public void saveComment(LiveCommentSaveBean bean) {
        // Every field is copied from the bean as built by buildCommentBean or the caller. The
        // request shows no loading indicator, and its result is only logged.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/comment/save")
                .put("id", (Object) bean.getId())
                .put("liveId", (Object) bean.getLiveId())
                .put("fromUserId", (Object) bean.getFromUserId())
                .put("fromUserType", (Object) bean.getFromUserType())
                .put("type", (Object) bean.getType())
                .put("moduleType", (Object) bean.getModuleType())
                .put("createTime", (Object) bean.getCreateTime())
                .put("content", (Object) bean.getContent())
                .put("hintList", bean.getHintList())
                .put("toUserId", (Object) bean.getToUserId())
                .put("toUserType", (Object) bean.getToUserType())
                .put("msgId", (Object) bean.getMsgId())
                .setJsonBody(true);

        getModel().sendRequest(request, resp -> onSaveCommentResp(resp));

    }
    /**
     * Static because it touches no instance state; success and failure are only logged, so the UI
     * never learns the outcome.
     */
    private static void onSaveCommentResp(BaseResp resp) {
        if (resp.isOk()) {
            Log.i("ldw", "liveCommentSave: "+"保存评论成功");
        } else {
            Log.i("ldw", "liveCommentSave: "+"保存评论失败");

        }
    }

    //保存观众的赠送（时间线）
    public void postThankMoment(String money) {

        // Records a viewer's gift as a moment through the moment service; thankLive sends the same
        // pair of fields to the watch service.
        String liveId = PrefsStore.getInstance().getString("liveId");

        HttpRequest request = HttpRequest.forMoment( "/moment/v1.0/postThankMessage")
                .put("liveId",(Object) liveId)
                .put("thank",(Object) money)
                .setJsonBody(true);

        getModel().sendRequest(request, resp -> onThankMomentResp(resp));
    }

    /**
     * A toast is shown only on success; failures are silent.
     */
    private static void onThankMomentResp(BaseResp resp) {
        if (resp.isOk()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_tips_wallet_send_successfully));
        }

    }

    //保存观众的赠送 watch用户
    public void thankLive(String money) {

        String liveId = PrefsStore.getInstance().getString("liveId");

        // Same body as postThankMoment, sent to the watch video service instead.
        HttpRequest request = HttpRequest.forWatch( "/watch/v1.0/video/thankLive")
                .put("liveId",(Object) liveId)
                .put("thank",(Object) money)
                .setJsonBody(true);

        getModel().sendRequest(request, resp -> onThankLiveResp(resp));
    }

    private static void onThankLiveResp(BaseResp resp) {
        if (resp.isOk()) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_tips_wallet_send_successfully));
        }
    }

    //获取流
    public MutableLiveData<LiveObsStreamBean> getObsStream(){
        if(obsStreamLiveData==null){
            obsStreamLiveData = new MutableLiveData<>();
        }
        return obsStreamLiveData;
    }
    public void fetchObsStream(int streamType){
        getLoadingLiveData().postValue(true);
        // Sent as a non-JSON request, unlike most calls in this class.
        HttpRequest request =HttpRequest.forLiveAgora("/live-agora/video/obs/living")
                .put("streamType",streamType)
                .setJsonBody(false);

        getModel().sendRequest(request, resp -> onObsStreamResp(streamType,resp));
    }

    /**
     * If the server reports that no stream exists, the requested streamType is stamped onto the
     * bean so observers still know which type was asked for. An existing stream keeps whatever
     * type the server returned.
     */
    private void onObsStreamResp(int streamType,BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {

            LiveObsStreamBean bean = resp.getData(LiveObsStreamBean.class);
            if (!bean.getExist()) {

                bean.setStreamType(streamType);
            }

            getObsStream().postValue(bean);

        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    // Set to true when the anchor ends the live from the stream settings panel.
    public MutableLiveData<Boolean> getFinishLive(){
        if(finishLiveLiveData ==null){
            finishLiveLiveData =new MutableLiveData<>();
        }
        return finishLiveLiveData;
    }

    //主动获取直播间状态
    public MutableLiveData<Integer> getLiveStatus(){
        if(liveStatusLiveData ==null){
            liveStatusLiveData =new MutableLiveData<>();
        }
        return liveStatusLiveData;
    }

    public void fetchLiveStatus(){

        // Polls the status of the live stored in prefs, with no loading indicator.
        String liveId = PrefsStore.getInstance().getString("liveId");

        HttpRequest request =HttpRequest.forLiveAgora("/live-agora/video/obs/liveStatus")
                .put("liveId",(Object) liveId);

        getModel().sendRequest(request, resp -> onLiveStatusResp(resp));

    }

    /**
     * The status is read from data.liveStatus as an int. A parse failure is only printed, so
     * nothing is posted and the observer keeps its previous value.
     */
    private void onLiveStatusResp(BaseResp resp) {

        if (resp.isOk()) {
            Log.i("ldw", "liveObsStream: "+"直播间状态  liveStatus  请求接口成功");
            try {
                JSONObject respResult = new JSONObject(resp.getRespResult());
                JSONObject data = respResult.getJSONObject("data");
                int liveStatus = data.getInt("liveStatus");

                getLiveStatus().postValue(liveStatus);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {

            getErrorLiveData().postValue(resp.getMsg());
        }

    }


    /**
     * Re-requests the default question for the configured live type through the second flow
     * (enterType 2); setLiveConfig must have been called first.
     */
    public void refreshQuestionDefault(){
        fetchQuestionDefault(liveConfig.getType(),2);
    }


    //rtm 消息
    private String serializeChat(LiveChatBean liveChatBean) {
        // Chat payloads travel as JSON text inside an RTM text message.
        return GsonProvider.getGson().toJson(liveChatBean);
    }

    public void sendChatMessage(String message , int type , LiveChatBean bean) {
        // Without a joined channel the send fails at once, posting a failed status with a null
        // bean.
        if (rtmChannel != null) {

            LiveChatBean chatBean = new LiveChatBean(message, type);

            // The @-mention list is copied whenever a source bean is given, whatever the type.
            if (bean!=null){
                chatBean.setAtPartList(bean.getAtPartList());
            }

            // Types 5 and 6 replace the text with the fixed content "Block" or "UnBlock" and carry
            // the target user's picture and id. Type 1 carries the replied-to user and message id.
            // These fields need a non-null source bean.
            if (bean!=null && type == 5){
                chatBean.setUserPic(bean.getUserPic());
                chatBean.setUserId(bean.getUserId());
                chatBean.setContent("Block");
            }else if(bean!=null&&type==6){
                chatBean.setUserPic(bean.getUserPic());
                chatBean.setUserId(bean.getUserId());
                chatBean.setContent("UnBlock");
            } else if(bean!=null&&type==1){
                chatBean.setToFromUserId(bean.getUserId());
                chatBean.setToFromUserName(bean.getUserNiceName());
                chatBean.setToFromUserType(bean.getFromUserType());
                chatBean.setMsgId(bean.getId());
            }

            // The prefs "isAdmin" string is mapped to the sender's role: "100" becomes "2", "1"
            // stays "1", and anything else, including a missing value, becomes "0".
            String isAdmin = PrefsStore.getInstance().getString("isAdmin");
            if(TextUtils.equals(isAdmin,"100")){
                chatBean.setUserType("2");
            }else if(TextUtils.equals(isAdmin,"1")){
                chatBean.setUserType("1");
            }else{
                chatBean.setUserType("0");
            }

            //设置用户认证类型
            if(LiveConfig.enableBeauty && PostPrefs.getInstance().isBusinessUser()){
                chatBean.setFromUserType(PostPrefs.getInstance().getPublicAccountInfo().getType());
            }else{
                chatBean.setFromUserType(0);
            }


            //共同设置    getRewardNum  getRewardType
            if(bean!=null&&chatBean.messageType==9){
                chatBean.setRewardNum(bean.getRewardNum());
                chatBean.setRewardType(bean.getRewardType());
            }

            String string = serializeChat(chatBean);
            // A fresh RTM message is created from the logged-in client for each send.
            RtmMessage rtmMessage = LiveMessageClientManager.getInstance().getClient().createMessage();
            rtmMessage.setText(string);


            rtmChannel.sendMessage(rtmMessage, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    // Types 2, 4, 7 and 8 are sent without echoing a success status, so the UI
                    // does not add them to the chat list; every other type posts the sent bean.
                    // Any failure posts false with a null bean.
                    if (type != 2 && type != 4 && type != 7 && type != 8) {
                        sendMessageLiveData.postValue(new SendMessageWithStatus(true, chatBean));
                    }
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    sendMessageLiveData.postValue(new SendMessageWithStatus(false, null));
                }
            });

        } else {
            sendMessageLiveData.postValue(new SendMessageWithStatus(false, null));
        }
    }


    public LiveCommentSaveBean buildCommentBean(LiveChatBean liveChatBean, String type, String moduleType, List<LiveCommentSaveBean.HintListDTO> hintList) {

        // Builds the payload for saveComment: id, sender id and content come from the chat bean,
        // and the live id from prefs. createTime is the current time in whole seconds, as a
        // string.
        LiveCommentSaveBean liveCommentBean = new LiveCommentSaveBean();
        liveCommentBean.setId(liveChatBean.getId());
        liveCommentBean.setLiveId(PrefsStore.getInstance().getString("liveId"));
        liveCommentBean.setFromUserId(liveChatBean.fromUserId);

        // Same account-type rule as sendChatMessage, stored here as a string.
        if(LiveConfig.enableBeauty && PostPrefs.getInstance().isBusinessUser()){
            liveCommentBean.setFromUserType( PostPrefs.getInstance().getPublicAccountInfo().getType()+"");
        }else{
            liveCommentBean.setFromUserType("0");
        }

        liveCommentBean.setType(type);
        liveCommentBean.setModuleType(moduleType);
        liveCommentBean.setCreateTime(getTimestampSeconds() + "");

        liveCommentBean.setContent(liveChatBean.getContent());

        liveCommentBean.setHintList(hintList);

        return liveCommentBean;
    }

    private int getTimestampSeconds() {
        try {
            // Milliseconds divided by 1000 give whole seconds, for example 12,345,678 ms gives
            // "12345" and then 12345. If the conversion throws, 0 is returned, so the comment's
            // createTime becomes "0".
            return TimeUtils.NumberConverter.toInt(System.currentTimeMillis() / 1000 + "");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // -----------------送星赠送 ---------------------------

    public void fetchStarSettingList(){
        getLoadingLiveData().postValue(true);
        // Loads the star amounts offered for gifting; the handler posts them to getSendStar.
        HttpRequest request =HttpRequest.forLiveAgora("/live-agora/star/setting/list/purchase")
                .put("userType",PostPrefs.getInstance().getUserType())
                .setJsonBody(true);

        getModel().sendRequest(request, resp -> onStarSettingListResp(resp));
    }

    /**
     * The response code is copied onto the bean so observers can branch on it. A failure with code
     * 504 still posts an empty bean carrying that code; other failures go only to the error
     * LiveData.
     */
    private void onStarSettingListResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            LiveSendStarReq bean = resp.getData(LiveSendStarReq.class);
            bean.setCode(resp.getCode());
            getSendStar().postValue(bean);
        } else {
            if(resp.getCode()==504){
                LiveSendStarReq bean = new LiveSendStarReq();
                bean.setCode(resp.getCode());
                getSendStar().postValue(bean);
            }else{
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

    public void sendStar(String assistId,int assistUserType ,long quantity,int source,int anonymous){
        getLoadingLiveData().postValue(true);
        // digitalCurrency is always 0; the amount, recipient, anonymity flag and source come from
        // the caller.
        HttpRequest request =HttpRequest.forLiveAgora("/live-agora/star/account/send")
                .put("assistId",(Object) assistId)
                .put("assistUserType",assistUserType)
                .put("digitalAmount",quantity)
                .put("digitalCurrency",0)
                .put("anonymous",anonymous)
                .put("source",source)
                .put("userType",PostPrefs.getInstance().getUserType());

        // The request arguments are captured so the handler can rebuild the gift details without
        // reading them from the response.
        getModel().sendRequest(request, resp -> onSendStarResp(assistId,assistUserType,anonymous,quantity,source,resp));
    }

    /**
     * On success the posted bean is built from the request arguments, not from the response. On
     * failure loading is cleared and the server message goes to the error LiveData.
     */
    private void onSendStarResp(String assistId,int assistUserType,int anonymous,long quantity,int source, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            LiveSendStarUserBean bean = new LiveSendStarUserBean();
            bean.setAssistId(assistId);
            bean.setAssistUserType(assistUserType);
            bean.setAnonymous(anonymous);
            bean.setDigitalAmount(quantity);
            bean.setSource(source);
            getSendStarUser().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    // -----------------星⭐购买---------------------------
    public void fetchTransactions(boolean isMore,String time , int position) {
        // For example, the first call with isMore false asks for page 0, and two later calls with
        // isMore true ask for pages 1 and 2. The counter advances before the request is sent,
        // whatever its result.
        if (!isMore) {
            pageIndex = 0;
        } else {
            ++pageIndex;
        }
        // Pages hold 30 records, filtered by type (the caller's position) and search time.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/transaction/record/page")
                .put("page", pageIndex)
                .put("size", 30)
                .put("type", position)
                .put("searchTime",(Object) time)
                .setJsonBody(true);

        getModel().sendRequest(request, resp -> onTransactionsResp(isMore,resp));
    }

    /**
     * The append flag tells the observer whether to add the page to the list or replace it.
     * Failure posts null along with the error.
     */
    private void onTransactionsResp(boolean isMore,BaseResp resp) {
        if (resp.isOk()) {
            LiveStarBillingReq bean = resp.getData(LiveStarBillingReq.class);
            bean.setAppend(isMore);
            getBilling().postValue(bean);
        } else {
            getBilling().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void activateAppreciate(String code,String name ,String image ,int source){
        getLoadingLiveData().postValue(true);
        // userType is always sent as 0 here, while applyDonate uses the public account type.
        HttpRequest request =HttpRequest.forLiveAgora("/live-agora/appreciate/record/activate")
                .put("license",(Object) code)
                .put("licenseImg",(Object) image)
                .put("source",source)
                .put("username",(Object) name)
                .put("userType",0);

        getModel().sendRequest(request, resp -> onActivateResp(resp));
    }

    /**
     * An empty string is the success signal; observers react to the emission, not to its content.
     */
    private void onActivateResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getActivateResult().postValue("");
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //捐赠主播
    public void applyDonate(String code,String name ,String image ,String merchantNumber){
        getLoadingLiveData().postValue(true);
        // source is always 0, and userType comes from the public account info instead of the post
        // prefs user type.
        HttpRequest request =HttpRequest.forLiveAgora("/live-agora/donate/record/apply")
                .put("license",(Object) code)
                .put("licenseImg",(Object) image)
                .put("source",0)
                .put("organizationName",(Object) name)
                .put("vatNo",(Object) merchantNumber)
                .put("userType",PostPrefs.getInstance().getPublicAccountInfo().getType());

        getModel().sendRequest(request, resp -> onApplyDonateResp(resp));
    }
    /**
     * Posts to the same activation LiveData as activateAppreciate, so an observer of it cannot
     * tell which call succeeded.
     */
    private void onApplyDonateResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getActivateResult().postValue("");
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Asks whether the star account is activated for the given user type; the handler picks the
     * LiveData by that type.
     */
    public void checkStarAccount(int userType) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/account/isActivated")
                .put("userType", userType);
        getModel().sendRequest(request, resp -> onCheckStarAccountResp(userType,resp));
    }
    /**
     * userType 0 posts to getStarAccountInfo; any other value posts to getStarAccountInfoAlt.
     */
    private void onCheckStarAccountResp(int userType,BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            LiveStarAccountInfoReq bean = resp.getData(LiveStarAccountInfoReq.class);
            if(userType!=0){
                getStarAccountInfoAlt().postValue(bean);
            }else{
                getStarAccountInfo().postValue(bean);
            }

        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void uploadLicenseImage(String path, FileUploadCallback fileUploadCallback) {
        // Bypasses the model and the loading LiveData; the upload result goes straight to the
        // caller's callback.
        LiveFileHttpUtil.uploadImage(new File(path), fileUploadCallback);
    }

    public void fetchJudgeStatus(){
        getLoadingLiveData().postValue(true);
        HttpRequest request =HttpRequest.forLiveAgora("/live-agora/wallet/judge/status");

        getModel().sendRequest(request, resp -> onJudgeStatusResp(resp));
    }
    /**
     * The raw response is posted whether or not it is ok, so the observer must check it and
     * nothing goes to the error LiveData.
     */
    private void onJudgeStatusResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        getJudgeStatus().postValue(resp);
    }

    public void saveStarAccount() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/account/save")
                .put("userType", PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onSaveStarAccountResp(resp));
    }

    /**
     * Success posts the whole response; failure posts only the message to the error LiveData.
     */
    private void onSaveStarAccountResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            getAccountSave().postValue(resp);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * amount and currency are sent as strings exactly as the caller gives them.
     */
    public void placeOrder(int type , String packageId, String amount,String currency) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/order/placeOrder")
                .put("moduleType",type)
                .put("packageId",(Object) packageId)
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("amount",(Object) amount)
                .put("currency",(Object) currency)
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onPlaceOrderResp(resp));
    }

    /**
     * A bean is always posted with the response attached, even on failure, and missing data is
     * replaced by an empty bean. Observers therefore never get null and must check the attached
     * response.
     */
    private void onPlaceOrderResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            LiveStarPlaceOrderReq bean = resp.getData(LiveStarPlaceOrderReq.class);
            if (bean == null) {
                bean = new LiveStarPlaceOrderReq();
            }
            bean.setBaseResp(resp);
            getPlaceOrder().postValue(bean);
        } else {
            LiveStarPlaceOrderReq bean = new LiveStarPlaceOrderReq();
            bean.setBaseResp(resp);
            getPlaceOrder().postValue(bean);
        }
    }
    public void fetchPackageDetail(int type ,String packageId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/package/detail")
                .put("moduleType",type)
                .put("packageId",(Object) packageId)
                .put("userType", PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        // The package id is captured so the handler can stamp it on the result even when the
        // response carries no data.
        getModel().sendRequest(request, resp -> onPackageDetailResp(packageId , resp));
    }
    /**
     * Same always-post pattern as onPlaceOrderResp, with the requested package id also set on the
     * bean.
     */
    private void onPackageDetailResp(String packageId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            LiveStarPlaceOrderDetailReq bean = resp.getData(LiveStarPlaceOrderDetailReq.class);
            if (bean == null) {
                bean = new LiveStarPlaceOrderDetailReq();
            }
            bean.setBaseResp(resp);
            bean.setPackageId(packageId);
            getPlaceOrderDetail().postValue(bean);
        } else {
            LiveStarPlaceOrderDetailReq bean = new LiveStarPlaceOrderDetailReq();
            bean.setBaseResp(resp);
            bean.setPackageId(packageId);
            getPlaceOrderDetail().postValue(bean);

        }
    }

    public void fetchPurchaseList() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/package/list/purchase")
                .put("userType", PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onPurchaseListResp(resp));
    }

    /**
     * Success posts the package list; failure posts only the error message.
     */
    private void onPurchaseListResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            LiveGetStarReq bean = resp.getData(LiveGetStarReq.class);
            getStar().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
    public void liquidateStar() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/order/liquidate")
                .put("userType", PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onLiquidateResp(resp));
    }

    /**
     * Like onJudgeStatusResp, the raw response is posted on both paths and the observer decides.
     */
    private void onLiquidateResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        getLiquidate().postValue(resp);
    }

    public void exchangeStar(long quantity, String exchangeRate, String paymentCurrency, String amount, String currency) {
        getLoadingLiveData().postValue(true);
        // The exchangeRate argument is sent as paymentAmount, next to paymentCurrency, amount and
        // currency.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/order/exchange")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("quantity",quantity)
                .put("paymentAmount",(Object) exchangeRate)
                .put("paymentCurrency",(Object) paymentCurrency)
                .put("amount",(Object) amount)
                .put("currency",(Object) currency)
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onExchangeResp(resp));

    }

    /**
     * Only successful exchanges reach getExchange; failures go to the error LiveData.
     */
    private void onExchangeResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if(resp.isOk()){
            getExchange().postValue(resp);
        }else{
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void confirmLiquidate(long quantity) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/star/order/liquidateConfirm")
                .put("quantity", quantity)
                .put("userType", PostPrefs.getInstance().getUserType())
                .setJsonBody(true);
        // On success the handler posts the order details decoded from the response data.
        getModel().sendRequest(request, resp -> onLiquidateConfirmResp(resp));
    }

    private void onLiquidateConfirmResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            LiveLiquidateOrderReq bean = resp.getData(LiveLiquidateOrderReq.class);
            getLiquidateOrder().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void fetchLiquidateSetting() {
        // Cacheable and shown without a loading indicator; the handler posts the settings to
        // getStarSetting.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/liquidate/setting/get/setting")
                .put("userType", PostPrefs.getInstance().getUserType())
                .setJsonBody(true)
                .setCacheable(true);
        getModel().sendRequest(request, resp -> onLiquidateSettingResp(resp));
    }

    private void onLiquidateSettingResp(BaseResp resp) {
        if (resp.isOk()) {
            LiveStarSettingReq bean = resp.getData(LiveStarSettingReq.class);
            getStarSetting().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    public void fetchTransactionTypes() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/transaction/record/transactionType/list")
                .setJsonBody(true);
        getModel().sendRequest(request, resp -> onTransactionTypesResp(resp));
    }

    private void onTransactionTypesResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The anonymous TypeToken subclass keeps the List element type at runtime, so Gson
            // builds LiveStarTypeReq objects rather than maps.
            List<LiveStarTypeReq> types = (List<LiveStarTypeReq>) resp.getList(new TypeToken<List<LiveStarTypeReq>>() {
            }.getType());
            getTransactionTypes().postValue(types);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
    public void fetchLiquidateRules() {
        // Cacheable and shown without a loading indicator.
        HttpRequest request = HttpRequest.forLiveAgora("/live-agora/liquidate/setting/rules")
                .setJsonBody(true)
                .setCacheable(true);
        getModel().sendRequest(request, resp -> onLiquidateRulesResp(resp));
    }
    private void onLiquidateRulesResp(BaseResp resp) {
        if (resp.isOk()) {
            // The rules text is taken from the response message, not from its data field.
            getRules().postValue(resp.getMsg());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //分享
    public void shareVideo(String liveId) {
        getLoadingLiveData().postValue(true);
        // Only entries 1 and 2 of the signature parameters are sent, as param and sign. The
        // request is built with the build flavor instead of a service-specific factory.
        String[] params = SignatureUtils.getSignParams();
        HttpRequest request = new HttpRequest(AppConfig.buildFlavor, "/watch/v1.0/video/shareVideo")
                .put("videoId", (Object) liveId)
                .put("param", (Object) params[1])
                .put("sign", (Object) params[2]);
        getModel().sendRequest(request, resp -> onShareVideoResp(resp));
    }
    /**
     * The share URL is the string in "data". A null or empty URL posts nothing, so the observer
     * only sees loading cleared.
     */
    private void onShareVideoResp(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            String shareUrl = (String) resp.getBasicValue("data");
            if (StringUtils2.isNotEmpty(shareUrl)) {
                getShareUrl().postValue(shareUrl);
            }
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
