/*
 * Backs a video detail screen. Each public action builds an HttpRequest and hands it to
 * getModel().request. A private callback then turns the BaseResp into a post on one of the
 * MutableLiveData fields the screen observes, usually clearing the shared loading flag. The toggle
 * actions (follow, subscribe, wish, like, dislike, notify) build their request from a current
 * LiveData or bean value and, on success, post the flipped value, so that value must exist before
 * the toggle runs. The live branch chains enterLive, stream start through LiveEngineManager, RTM
 * login and channel join. It keeps anchorBean and rtmChannel as shared state that later message
 * sends depend on. Comment paging lives in the page field, which fetchComments reads and callers
 * move with nextPage or setPage.
 */
package com.belvelio.sasa.watch.business.home;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.TimeUtils;
import com.belvelio.sasa.live.bean.BelvelioLiveConfig;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.bean.LiveChatBean;
import com.belvelio.sasa.live.bean.LiveCommentSaveBean;
import com.belvelio.sasa.live.bean.SendMessageWithStatus;
import com.belvelio.sasa.live.rtc.LiveEngineManager;
import com.belvelio.sasa.live.rtc.LiveMessageClientManager;
import com.belvelio.sasa.live.views.LiveConfig;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.api.WatchRequestFactory;
import com.belvelio.sasa.watch.base.BaseWatchViewModel;
import com.belvelio.sasa.watch.base.WatchRequestBinder;
import com.belvelio.sasa.watch.business.bean.AlbumDetailsResultEntity;
import com.belvelio.sasa.watch.business.bean.BaseListRespond;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.SpinWinResultEntity;
import com.belvelio.sasa.watch.business.bean.VideoCommentData;
import com.belvelio.sasa.watch.business.bean.VideoDetailsUserBean;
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

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailViewModel extends BaseWatchViewModel<WatchRequestBinder> {

    /**
     * Zero-based page index sent by fetchComments; only setPage and nextPage change it, never a
     * response.
     */
    private int page = 0;
    /**
     * Number of comments asked for per page; fixed at 10.
     */
    private int pageSize = 10;
    private MutableLiveData<HomeVideoListResultEntity> videoDetailLiveData = new MutableLiveData<HomeVideoListResultEntity>();
    private MutableLiveData<VideoDetailsUserBean> userDetailLiveData = new MutableLiveData<VideoDetailsUserBean>();
    private MutableLiveData<AlbumDetailsResultEntity> albumDetailLiveData = new MutableLiveData<AlbumDetailsResultEntity>();
    private MutableLiveData<VideoCommentData> commentLiveData = new MutableLiveData<VideoCommentData>();
    private MutableLiveData<VideoCommentData> replyLiveData = new MutableLiveData<VideoCommentData>();
    private MutableLiveData<BaseListRespond<VideoCommentData>> commentListLiveData = new MutableLiveData<BaseListRespond<VideoCommentData>>();
    /**
     * Current follow state; getFollowType derives the next request value from it, so a value must
     * be posted before followUser runs.
     */
    private MutableLiveData<Integer> followTypeLiveData = new MutableLiveData<Integer>();
    /**
     * Starts empty; toggleSubscribe and onSubscribeResult unbox its value, so it has to be set
     * first.
     */
    private MutableLiveData<Boolean> subscribedLiveData = new MutableLiveData<Boolean>();
    private MutableLiveData<Integer> statusLiveData = new MutableLiveData<Integer>();
    private final MutableLiveData<Integer> countLiveData = new MutableLiveData<Integer>();
    private final MutableLiveData<Boolean> joinStateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> memberCountLiveData = new MutableLiveData<>();
    private final MutableLiveData<RtmMessage> messageLiveData = new MutableLiveData<>();
    private final MutableLiveData<SendMessageWithStatus> sendStatusLiveData = new MutableLiveData<>();
    /**
     * Starts at 0. onLikeToggled and onDislikeToggled post 0, 1 or 2 into it, computed from the
     * loaded detail bean rather than from this value.
     */
    private MutableLiveData<Integer> likeTypeLiveData = new MutableLiveData<>(0);
    /**
     * Starts at 0, so the first toggleWish calls the add endpoint; any other value makes it call
     * del.
     */
    private MutableLiveData<Integer> wishTypeLiveData = new MutableLiveData<>(0);
    /**
     * Public so the screen can observe it directly; onAesTokenLoaded fills it with the plain
     * string under data.
     */
    public MutableLiveData<String> aesTokenLiveData = new MutableLiveData<>();
    private MutableLiveData<String> expireTimeLiveData = new MutableLiveData<String>();
    private MutableLiveData<List<HomeVideoListResultEntity>> recommendLiveData = new MutableLiveData<>();
    private MutableLiveData<String> shareCodeLiveData = new MutableLiveData<String>();
    private MutableLiveData<String> shareLinkLiveData = new MutableLiveData<String>();
    private MutableLiveData<SpinWinResultEntity> spinWinLiveData = new MutableLiveData<>();
    private final MutableLiveData<BaseResp> updateResultLiveData = new MutableLiveData<BaseResp>();
    private final MutableLiveData<BaseResp> rewardResultLiveData = new MutableLiveData<BaseResp>();

    /**
     * Passed to LiveEngineManager.startLive when the enter call allows watching, so setLiveConfig
     * must run before enterLive.
     */
    private BelvelioLiveConfig liveConfig;

    public VideoDetailViewModel(@NonNull Application application) {
        super(application);
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Moves the page that the next fetchComments sends; it must run before that call to get the
     * following block.
     */
    public void nextPage() {
        this.page = page + 1;
    }

    public MutableLiveData<RtmMessage> getMessageLiveData() {
        return messageLiveData;
    }

    public MutableLiveData<Integer> getMemberCountLiveData() {
        return memberCountLiveData;
    }

    public MutableLiveData<Boolean> getJoinStateLiveData() {
        return joinStateLiveData;
    }

    /**
     * Null until joinRtmChannel creates the channel.
     */
    public RtmChannel getRtmChannel() {
        return rtmChannel;
    }

    public void setLiveConfig(BelvelioLiveConfig liveConfig) {
        this.liveConfig = liveConfig;
    }

    public MutableLiveData<List<HomeVideoListResultEntity>> getRecommendLiveData() {
        return recommendLiveData;
    }

    public MutableLiveData<String> getExpireTimeLiveData() {
        return expireTimeLiveData;
    }

    public MutableLiveData<Integer> getLikeTypeLiveData() {
        return likeTypeLiveData;
    }

    public MutableLiveData<Integer> getWishTypeLiveData() {
        return wishTypeLiveData;
    }

    public MutableLiveData<HomeVideoListResultEntity> getVideoDetailLiveData() {
        return videoDetailLiveData;
    }

    public MutableLiveData<Boolean> getSubscribedLiveData() {
        return subscribedLiveData;
    }

    public MutableLiveData<Integer> getFollowTypeLiveData() {
        return followTypeLiveData;
    }

    public MutableLiveData<VideoCommentData> getCommentLiveData() {
        return commentLiveData;
    }

    public MutableLiveData<AlbumDetailsResultEntity> getAlbumDetailLiveData() {
        return albumDetailLiveData;
    }

    public MutableLiveData<VideoCommentData> getReplyLiveData() {
        return replyLiveData;
    }

    public MutableLiveData<BaseListRespond<VideoCommentData>> getCommentListLiveData() {
        return commentListLiveData;
    }

    public MutableLiveData<String> getShareCodeLiveData() {
        return shareCodeLiveData;
    }

    public MutableLiveData<String> getShareLinkLiveData() {
        return shareLinkLiveData;
    }

    public MutableLiveData<SpinWinResultEntity> getSpinWinLiveData() {
        return spinWinLiveData;
    }

    public MutableLiveData<BaseResp> getUpdateResultLiveData() {
        return updateResultLiveData;
    }

    public MutableLiveData<BaseResp> getRewardResultLiveData() {
        return rewardResultLiveData;
    }

    public void fetchVideoDetail(String videoId) {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/get").put("videoId", videoId);
        // Loading is cleared in the callback even though it is not set here. The bean ends up in
        // videoDetailLiveData, which likeVideo and dislikeVideo later read.
        getModel().request(request, resp -> onVideoDetailLoaded(resp));
    }

    private void onVideoDetailLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            HomeVideoListResultEntity homeVideoListResultEntity = resp.getData(HomeVideoListResultEntity.class);
            getVideoDetailLiveData().postValue(homeVideoListResultEntity);
        } else {
            // A code of -2 is handed whole to respLiveData instead of a toast, leaving the
            // reaction to its observer; every other failure shows resp.getMsg().
            if (resp.getCode() == -2) {
                getRespLiveData().postValue(resp);
            } else {
                getToastLiveData().postValue(resp.getMsg());
            }
            // Null is posted on both failure paths so observers can tell a failed load from a
            // pending one.
            getVideoDetailLiveData().postValue(null);
        }
    }

    public void fetchExpireTime(String videoId) {
        // Same endpoint as fetchVideoDetail, but only the expire time is taken from the reply.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/get").put("videoId", videoId);
        getModel().request(request, resp -> onExpireTimeLoaded(resp));
    }

    private void onExpireTimeLoaded(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            HomeVideoListResultEntity homeVideoListResultEntity = resp.getData(HomeVideoListResultEntity.class);
            if (homeVideoListResultEntity != null) {
                // Nothing is posted on failure, a null bean or an empty expire time, so any
                // earlier value stays.
                if (StringUtils2.isNotEmpty(homeVideoListResultEntity.getExpireTime())) {
                    getExpireTimeLiveData().postValue(homeVideoListResultEntity.getExpireTime());
                }
            }
        }
    }

    public void fetchAlbumDetail(String albumId, String CurrentVideoID) {
        // A null album id sends nothing and posts nothing.
        if (albumId == null)
            return;
        // type is fixed at 2, and the current video id goes out as currVdoId.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/album/get").put("albumId", albumId).put("type", 2).put("currVdoId", CurrentVideoID);
        getModel().request(request, resp -> onAlbumDetailLoaded(resp));
    }

    private void onAlbumDetailLoaded(BaseResp resp) {
        // No isOk branch: whatever getData returns for this response is posted as is.
        getAlbumDetailLiveData().postValue(resp.getData(AlbumDetailsResultEntity.class));
    }

    public void fetchRecommendVideos(int videoType) {
        // 获取相关视频列表
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/recommend/getRecommendAiVideo").put("categoryId", "").put("videoType", videoType).put("size", 10);
        // The request above sends an empty categoryId and a fixed size of 10.
        getModel().request(request, resp -> onRecommendLoaded(resp));
    }


    private void onRecommendLoaded(BaseResp resp) {
        if (resp.isOk()) {
            // The TypeToken keeps the generic element type, so Gson builds
            // HomeVideoListResultEntity items instead of untyped maps.
            Type type = new TypeToken<BaseListRespond<HomeVideoListResultEntity>>() {
            }.getType();
            BaseListRespond<HomeVideoListResultEntity> baseListRespond = resp.getDataByType(type);
            // Only a non-null, non-empty list is posted; an empty reply or a failure keeps the
            // earlier recommendations.
            if (baseListRespond.getList() != null) {
                if (baseListRespond.getList().size() > 0) {
                    getRecommendLiveData().postValue(baseListRespond.getList());
                }
            }

        }
    }

    public void followUser(String authorUserId) {
        getLoadingLiveData().postValue(true);
        // followType is the flipped form of the current state, taken from getFollowType.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/follow").put("followFendanoUserId", authorUserId).put("followType", getFollowType());
        getModel().request(request, resp -> onFollowResult(resp));
    }

    private void onFollowResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // getFollowType is evaluated again here against followTypeLiveData; unless that
            // changed in between, this equals the value that was sent. Example: state 3 sends 1
            // and posts 1, and the next follow from 1 sends and posts 0.
            getFollowTypeLiveData().postValue(getFollowType());
            // Broadcasts on the watch_follow_update key with payload 0 so observers of LiveBus can
            // refresh.
            LiveBus.getInstance().post("watch_follow_update", 0);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Maps the stored state to the value to request: 0 or 3 gives 1, any other value gives 0. The
     * LiveData value is unboxed, so it must not be empty.
     */
    public int getFollowType() {
        int followType = getFollowTypeLiveData().getValue();
        return (followType == 0 || followType == 3) ? 1 : 0;
    }

    public void toggleSubscribe(String albumId) {
        getLoadingLiveData().postValue(true);
        // operateType is 1 when not yet subscribed and 0 when subscribed.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/user/subscribe").put("operateType", !getSubscribedLiveData().getValue() ? 1 : 0).put("albumId", albumId);
        getModel().request(request, resp -> onSubscribeResult(resp));
    }

    private void onSubscribeResult(BaseResp resp) {
        if (resp.isOk()) {
            // Flips the stored flag locally instead of reading the new state from the response.
            getSubscribedLiveData().postValue(!getSubscribedLiveData().getValue());
            LiveBus.getInstance().post("watch_album_update", true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    public void addComment(String videoId, String comment, EmoticonImageBean emoticonImageBean) {
        getLoadingLiveData().postValue(true);
        // The emoticon bean goes out as contentInfo alongside the text.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/comment/add").put("videoId", videoId).put("content", comment).put("contentInfo", emoticonImageBean);
        getModel().request(request, resp -> onCommentAdded(resp));
    }

    private void onCommentAdded(BaseResp resp) {
        if (resp.isOk()) {
            getCommentLiveData().postValue(resp.getData(VideoCommentData.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    public void addReply(String commentId, String content, EmoticonImageBean emoticonImageBean) {
        getLoadingLiveData().postValue(true);
        // A reply attaches to a commentId rather than a videoId; otherwise it mirrors addComment
        // and posts to replyLiveData.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/comment/addReply").put("commentId", commentId).put("content", content).put("contentInfo", emoticonImageBean);
        getModel().request(request, resp -> onReplyAdded(resp));
    }

    private void onReplyAdded(BaseResp resp) {
        if (resp.isOk()) {
            getReplyLiveData().postValue(resp.getData(VideoCommentData.class));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }


    public void fetchComments(String videoId) {
        // Reads page at call time, so nextPage or setPage must run before the call to choose which
        // block is fetched.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/comment/page").put("page", page).put("size", pageSize).put("videoId", videoId);
        getModel().request(request, resp -> onCommentsLoaded(resp));
    }

    private void onCommentsLoaded(BaseResp resp) {
        if (resp.isOk()) {
            Type type = new TypeToken<BaseListRespond<VideoCommentData>>() {
            }.getType();
            BaseListRespond<VideoCommentData> baseListRespond = resp.getDataByType(type);
            // Failures post nothing here; on success the whole BaseListRespond is posted, not just
            // its list.
            getCommentListLiveData().postValue(baseListRespond);
        }
    }

    public void toggleWish(String videoId) {
        getLoadingLiveData().postValue(true);
        // The endpoint is chosen from the stored wish state: 0 adds, anything else deletes.
        HttpRequest request = WatchRequestFactory.newMonitorRequest(getWishTypeLiveData().getValue() == 0 ? "/watch/v1.0/wish/add" : "/watch/v1.0/wish/del").put("videoId", videoId);
        getModel().request(request, resp -> onWishToggled(resp));
    }

    private void onWishToggled(BaseResp resp) {
        if (resp.isOk()) {
            // On success 0 becomes 1 and any other value becomes 0.
            getWishTypeLiveData().postValue(getWishTypeLiveData().getValue() == 0 ? 1 : 0);
            LiveBus.getInstance().post("watch_wish_update", true);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    public void likeVideo(String videoId) {
        getLoadingLiveData().postValue(true);
        // Reads likeType from the loaded detail bean, so fetchVideoDetail must have delivered a
        // non-null bean first. A current likeType of 1 sends operateType 0; any other value sends
        // 1.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/like").put("videoId", videoId).put("operateType", getVideoDetailLiveData().getValue().getLikeType() == 1 ? 0 : 1);
        getModel().request(request, resp -> onLikeToggled(resp));
    }

    private void onLikeToggled(BaseResp resp) {
        if (resp.isOk()) {
            // Derives the new state from the detail bean, which is not updated here: from 1 it
            // posts 0, otherwise 1. Example: a disliked video (2) posts 1.
            getLikeTypeLiveData().postValue(getVideoDetailLiveData().getValue().getLikeType() == 1 ? 0 : 1);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    public void dislikeVideo(String videoId) {
        getLoadingLiveData().postValue(true);
        // Same pattern for dislike, keyed on 2: a likeType of 2 sends operateType 0, anything else
        // sends 1.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/dislike").put("videoId", videoId).put("operateType", getVideoDetailLiveData().getValue().getLikeType() == 2 ? 0 : 1);
        getModel().request(request, resp -> onDislikeToggled(resp));
    }

    private void onDislikeToggled(BaseResp resp) {
        if (resp.isOk()) {
            // From 2 it posts 0, otherwise 2; for example a liked video (1) becomes 2.
            getLikeTypeLiveData().postValue(getVideoDetailLiveData().getValue().getLikeType() == 2 ? 0 : 2);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
        getLoadingLiveData().postValue(false);
    }

    public void reportWatchProgress(String videoId, long t, long proc) {
        // The user id comes from UserCookies, and t and proc are passed through unchanged.
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/look").put("uid", UserCookies.getUserInfo().getUserId()).put("vid", videoId).put("t", t).put("proc", proc);
        getModel().request(request, resp -> onWatchReported(resp));
    }

    /**
     * Report results are ignored, success or failure.
     */
    private static void onWatchReported(BaseResp resp) {
    }

    public void fetchAesToken(String videoId) {
        // Built on the watch-file host through forWatchFile and prepare() rather than
        // WatchRequestFactory.
        HttpRequest request = HttpRequest.forWatchFile("/watch-file/v1.0/cloud/aes/token/v1").prepare().put("proId", videoId);
        getModel().request(request, resp -> onAesTokenLoaded(resp));
    }

    private void onAesTokenLoaded(BaseResp resp) {
        if (resp.isOk()) {
            // The token is the bare string under data, not a bean.
            String aesToken = (String) resp.getBasicValue("data");
            aesTokenLiveData.postValue(aesToken);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void shareVideo(String videoId, int type) {
        getLoadingLiveData().postValue(true);
        // Indices 1 and 2 of the returned array are sent as param and sign; index 0 is not used
        // here.
        String[] ipAndMd5 = SignatureUtils.getSignParams();
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/shareVideo").put("videoId", videoId).put("param", ipAndMd5[1]).put("sign", ipAndMd5[2]);
        // type is captured by the lambda so the callback knows which LiveData to fill.
        getModel().request(request, resp -> onShareResult(type, resp));
    }

    private void onShareResult(int type, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            String shareCode = (String) resp.getBasicValue("data");
            if (StringUtils2.isNotEmpty(shareCode)) {
                // type 1 routes the string to shareLinkLiveData and any other value to
                // shareCodeLiveData. An empty string posts nothing, though loading is still
                // cleared.
                if (type == 1) {
                    getShareLinkLiveData().postValue(shareCode);
                } else {
                    getShareCodeLiveData().postValue(shareCode);
                }
            }
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public void fetchHaveActivity(String videoId) {
        HttpRequest request = WatchRequestFactory.newMonitorRequest("/watch/v1.0/video/haveActivity").put("videoId", videoId);
        getModel().request(request, resp -> onActivityLoaded(resp));
    }

    private void onActivityLoaded(BaseResp resp) {
        if (resp.isOk()) {
            SpinWinResultEntity spinWinData = resp.getData(SpinWinResultEntity.class);
            // Only a parsed, non-null entity is posted; failures leave spinWinLiveData untouched.
            if (spinWinData != null) {
                getSpinWinLiveData().postValue(spinWinData);
            }
        }
    }

    public void claimSpinWinReward(String code) {
        getLoadingLiveData().postValue(true);
        // Built directly against AppConfig.baseUrl instead of the watch factory. str and timestamp
        // each read the clock in a separate Calendar call, so they can differ by a millisecond.
        HttpRequest request = new HttpRequest(AppConfig.baseUrl, "/activity/spinwin/rewardClaim").put("id", code).put("str", Calendar.getInstance().getTimeInMillis()).put("userId", UserCookies.getUserInfo().getUserId()).put("deviceId", DeviceUtils.getDeviceId()).put("timestamp", Calendar.getInstance().getTimeInMillis());
        // The full BaseResp is posted to rewardResultLiveData, success or not, for the observer to
        // inspect.
        getModel().request(request, resp -> onMonitorResult(resp));
    }

    private void onMonitorResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        getRewardResultLiveData().postValue(resp);
    }


    public void enterLive(int moduleType, String liveId) {
        getLoadingLiveData().postValue(true);
        // recordType is fixed at 2 and the body is sent as JSON. Loading stays on until the RTM
        // login reports back or the enter call does not lead to a login.
        HttpRequest request = HttpRequest.forLive("/live-agora/agora/live/enter").put("liveId", liveId).put("moduleType", moduleType).put("recordType", 2).put("userType", PostPrefs.getInstance().getUserType()).setJson(true);

        getModel().request(request, resp -> onUpdateOnlyFansTagResult(resp));
    }

    /**
     * Set from each enter response before its status is checked; loginRtm and joinRtmChannel read
     * its token and live id.
     */
    LiveAnchorBeginBean anchorBean;
    /**
     * Created lazily by getAnchorBeginLiveData.
     */
    private MutableLiveData<LiveAnchorBeginBean> anchorBeginLiveData;
    private MutableLiveData<Integer> notifyStatusLiveData;

    private void onUpdateOnlyFansTagResult(BaseResp resp) {
        // anchorBean is overwritten even on failure, so a later loginRtm sees whatever this
        // response parsed to.
        anchorBean = resp.getData(LiveAnchorBeginBean.class);
        if (resp.isOk()) {
            getAnchorBeginLiveData().postValue(anchorBean);
            // An allowWatch of "0" posts the bean and clears loading, but starts neither playback
            // nor RTM. Any other value starts the stream first and then logs in to RTM. liveConfig
            // must have been set through setLiveConfig.
            if (!anchorBean.getAllowWatch().equals("0")) {
                // 开始拉流
                LiveEngineManager.getInstance().startLive(liveConfig, anchorBean);
                // Loading is cleared inside loginRtm's callbacks rather than here.
                loginRtm();
            } else {
                getLoadingLiveData().postValue(false);
            }
        } else {
            getLoadingLiveData().postValue(false);
            // Null tells observers of the anchor bean that the enter call failed.
            getAnchorBeginLiveData().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }

    }

    public void saveLiveComment(LiveCommentSaveBean
                                        saveBean) {
        // Copies every field of the bean into a JSON body.
        HttpRequest request = HttpRequest.forLive("/live-agora/comment/save").put("id", saveBean.getId()).put("liveId", saveBean.getLiveId()).put("fromUserId", saveBean.getFromUserId()).put("fromUserType", saveBean.getFromUserType()).put("type", saveBean.getType()).put("moduleType", saveBean.getModuleType()).put("createTime", saveBean.getCreateTime()).put("content", saveBean.getContent()).put("hintList", saveBean.getHintList()).put("toUserId", saveBean.getToUserId()).put("toUserType", saveBean.getToUserType()).put("msgId", saveBean.getMsgId()).setJson(true);
        // The callback only logs the outcome.
        getModel().request(request, resp -> onOnlyFansTagLoaded(resp));
    }

    private static void onOnlyFansTagLoaded(BaseResp resp) {
        if (resp.isOk()) {
            Log.i("comment/save", "liveCommentSave: 保存评论成功");
        } else {
            Log.i("comment/save", "liveCommentSave: 保存评论失败");
        }
    }

    public LiveCommentSaveBean buildCommentBean(LiveChatBean chatBean, String type, String moduleType, List<LiveCommentSaveBean.HintListDTO> hintList) {
        LiveCommentSaveBean saveBean = new LiveCommentSaveBean();
        saveBean.setId(chatBean.getId());
        // The live id is read from PrefsStore under liveId, not from chatBean.
        saveBean.setLiveId(PrefsStore.getInstance().getString("liveId"));
        saveBean.setFromUserId(chatBean.fromUserId);
        // The sender type is the public account's type only when LiveConfig.enableBeauty is on and
        // the user is a business user; otherwise it is 0.
        if (LiveConfig.enableBeauty && PostPrefs.getInstance().isBusinessUser()) {
            saveBean.setFromUserType(PostPrefs.getInstance().getPublicAccountInfo().getType() + "");
        } else {
            saveBean.setFromUserType("0");
        }
        saveBean.setType(type);

        saveBean.setModuleType(moduleType);
        // createTime is whole seconds since the epoch, as a string.
        saveBean.setCreateTime(getTimestampSeconds() + "");
        saveBean.setContent(chatBean.getContent());
        saveBean.setHintList(hintList);
        return saveBean;
    }

    /**
     * Divides the millisecond clock by 1000, turns it into a string and parses that back to int;
     * for example 5,250 ms gives "5" and then 5. Any exception from the parse is printed and 0 is
     * returned.
     */
    private int getTimestampSeconds() {
        int timestamp = 0;
        try {
            timestamp = TimeUtils.NumberConverter.toInt(System.currentTimeMillis() / 1000 + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    public void quitLive(int moduleType, int recordType) {
        // Uses the live id stored in PrefsStore, the same key buildCommentBean reads; the reply is
        // ignored.
        HttpRequest request = HttpRequest.forLive("/live-agora/agora/live/quit").put("liveId", PrefsStore.getInstance().getString("liveId")).put("moduleType", moduleType).put("recordType", recordType).put("userType", PostPrefs.getInstance().getUserType()).setJson(true);
        getModel().request(request, resp -> onVideoCountLoaded(resp));
    }

    private static void onVideoCountLoaded(BaseResp resp) {

    }

    /**
     * Assigned by joinRtmChannel right after creation, before the join result arrives;
     * sendLiveMessage does nothing while it is null.
     */
    private RtmChannel rtmChannel;

    public void loginRtm() {
        // The client is initialised before the bean check, so this runs even when there is no
        // anchor bean to log in with.
        LiveMessageClientManager.getInstance().initClient();
        if (anchorBean == null) {
            return;
        }
        LiveMessageClientManager.getInstance().login(anchorBean.getRtmToken(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                // The channel join starts only after a successful login.
                joinRtmChannel();
                getLoadingLiveData().postValue(false);
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                getLoadingLiveData().postValue(false);
                // A failed login posts false to the same join-state LiveData as a failed join.
                joinStateLiveData.postValue(false);
            }
        });
    }

    private void joinRtmChannel() {
        try {
            // The channel is named by the anchor bean's live id. The listener forwards member
            // counts and text messages and leaves attribute, image, file, join and leave events
            // unhandled.
            rtmChannel = LiveMessageClientManager.getInstance().getClient().createChannel(anchorBean.getLiveId(), new RtmChannelListener() {
                @Override
                public void onMemberCountUpdated(int i) {
                    memberCountLiveData.postValue(i);
                }

                @Override
                public void onAttributesUpdated(List<RtmChannelAttribute> list) {

                }

                @Override
                public void onMessageReceived(RtmMessage message, RtmChannelMember fromMember) {
                    // Posted from the RTM callback thread through postValue; several messages in
                    // quick succession may reach an observer as only the latest, since pending
                    // posted values are coalesced.
                    messageLiveData.postValue(message);
                }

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
            // Any runtime exception from createChannel or join is reported as a failed join.
            joinStateLiveData.postValue(false);
        }
    }

    public void sendLiveMessage(String content, int color) {
        if (rtmChannel != null) {
            // The text payload is the Gson JSON of a LiveChatBean built from content and color.
            String json = buildChatMessageJson(content, color);

            RtmMessage message = LiveMessageClientManager.getInstance().getClient().createMessage();
            message.setText(json);
            // Neither send callback posts anything.
            rtmChannel.sendMessage(message, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                }
            });
        }
    }

    private String buildChatMessageJson(String content, int color) {
        LiveChatBean chat = new LiveChatBean(content, color);
        return GsonProvider.getGson().toJson(chat);
    }

    public MutableLiveData<LiveAnchorBeginBean> getAnchorBeginLiveData() {
        // Created on first access; onUpdateOnlyFansTagResult also goes through this getter.
        if (anchorBeginLiveData == null) {
            anchorBeginLiveData = new MutableLiveData<>();

        }
        return anchorBeginLiveData;
    }

    /*更新提醒*/
    public void updateNotify(String videoId, int isNotify) {
        // Request the opposite of the current notify state
        if (isNotify == 0) {
            // Example: a current 0 sends 1 and a current 1 sends 0; any other value is sent
            // unchanged.
            isNotify = 1;
        } else if (isNotify == 1) {
            isNotify = 0;
        }
        getLoadingLiveData().postValue(true);
        HttpRequest request =
                HttpRequest.forWatch("/watch/v1.0/video/update")
                        .put("videoId", videoId)
                        .put("isNotify", isNotify)
                        .setJson(true);

        // Copied into an effectively final local because the lambda cannot capture the reassigned
        // parameter.
        int finalIsNotify1 = isNotify;
        getModel().request(request, resp -> onNotifyUpdated(finalIsNotify1, resp));
    }

    private void onNotifyUpdated(int isNotify, @Nullable BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        // isNotify here is the value that was sent, so passing 1 to updateNotify sends 0 and shows
        // the turn-on toast.
        if (resp.isOk()) {
            // 0 is on, 1 off (the bean's isNotify)
            if (isNotify == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_ctrl_moment_turn_on_notification_successfully));
            } else if (isNotify == 1) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_ctrl_moment_turn_off_notification_successfully));
            }
            // The sent value, not the caller's original, is posted as the new state.
            getNotifyStatusLiveData().postValue(isNotify);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    public MutableLiveData<Integer> getNotifyStatusLiveData() {
        if (notifyStatusLiveData == null) {
            notifyStatusLiveData = new MutableLiveData<>();
        }
        return notifyStatusLiveData;
    }

    public void fetchLiveStatus() {
        HttpRequest request = HttpRequest.forLive("/live-agora/video/obs/liveStatus").put("liveId", PrefsStore.getInstance().getString("liveId")).setJson(true);
        getModel().request(request, resp -> onLiveTvPageLoaded(resp));
    }

    private void onLiveTvPageLoaded(BaseResp resp) {
        if (resp.isOk()) {
            try {
                // Reads data.liveStatus from the raw response text rather than through getData; a
                // missing field or bad JSON is printed and nothing is posted.
                JSONObject obj = new JSONObject(resp.getRespResult());
                JSONObject dataObj = obj.getJSONObject("data");
                int data = dataObj.getInt("liveStatus");
                getLiveStatusLiveData().postValue(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Created lazily by getLiveStatusLiveData.
     */
    private MutableLiveData<Integer> liveStatus;

    public MutableLiveData<Integer> getLiveStatusLiveData() {
        if (liveStatus == null) {
            liveStatus = new MutableLiveData<>();
        }
        return liveStatus;
    }

}
