/*
 * Backs the podcast player details screen: it sends the screen's HTTP requests and posts each
 * outcome into MutableLiveData fields that the view observes. Most actions post true to the
 * inherited loading LiveData before the request and false in the callback. Failures are usually
 * posted to the inherited error LiveData. The comment paging and the following search keep their
 * page numbers in fields between calls. For downloaded audio, loadLocalRecords matches files in a
 * directory to Aria download tasks and rebuilds each record from the JSON that downloadAudioRecord
 * stored on the task.
 */
package com.belvelio.fendano.podcast.home.play;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaDownloadDataHelper;
import com.arialyy.aria.core.RecordsBean;
import com.arialyy.aria.core.download.DownloadEntity;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.bean.RemindListLiveData;
import com.belvelio.sasa.watch.business.bean.SpinWinResultEntity;
import com.belvelio.fendano.podcast.PodCastPrefs;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.base.BasePodCastRepository;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsBean;
import com.belvelio.fendano.podcast.home.bean.AlbumDetailsInfoBean;
import com.belvelio.fendano.podcast.home.bean.PodCastAudioListBean;
import com.belvelio.fendano.podcast.home.bean.PodCastCommentBean;
import com.belvelio.fendano.podcast.home.bean.PodCastCommentData;
import com.belvelio.fendano.podcast.home.bean.PodCastCommentRequest;
import com.belvelio.fendano.podcast.home.bean.QueryCommentSwitchBean;
import com.belvelio.fendano.podcast.util.PodCastUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

/**
 * Results leave this class only through postValue. postValue may be called from any thread, so the
 * request callbacks can publish without switching to the main thread. Observers receive the latest
 * value on the main thread.
 */
public class PodCastPlayerDetailsViewModel extends BasePodCastViewModel<BasePodCastRepository> {
    private static int firstPage = 1;
    /**
     * Starts at 1. loadComments either resets it to 1 or increments it before each request, so it
     * always holds the page that was last requested.
     */
    private int commentPageNo = 1;
    /**
     * Sent as pageSize with every comment request. Nothing in this class changes it.
     */
    private int commentPageSize = 10;
    /**
     * Holds the boolean that the like endpoint returns in its data field, not a value computed on
     * the client.
     */
    private final MutableLiveData<Boolean> likedState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> favoriteState = new MutableLiveData<>();
    private final MutableLiveData<String> shareUrl = new MutableLiveData<>();
    private final MutableLiveData<String> shareText = new MutableLiveData<>();
    /**
     * Receives params[0] from shieldComment after a successful response, so the view can remove
     * that comment by id.
     */
    private final MutableLiveData<String> shieldedCommentId = new MutableLiveData<>();
    /**
     * Receives params[0] from deleteComment after a successful response.
     */
    private final MutableLiveData<String> deletedCommentId = new MutableLiveData<>();
    private final MutableLiveData<Boolean> albumUnsubscribed = new MutableLiveData<>();
    private final MutableLiveData<Boolean> albumSubscribed = new MutableLiveData<>();
    private final MutableLiveData<List<String>> keywordSuggestions = new MutableLiveData<>();
    private final MutableLiveData<PodCastAudioListBean> audioList = new MutableLiveData<>();
    private final MutableLiveData<RemindListLiveData> remindList = new MutableLiveData<>();
    private final MutableLiveData<AlbumDetailsInfoBean> albumDetails = new MutableLiveData<>();
    /**
     * Each comment page result is wrapped with its append flag, success flag and hasMoreData flag.
     * One posted value therefore tells the view whether to replace or extend its list.
     */
    private final MutableLiveData<PodCastCommentRequest> commentRequest = new MutableLiveData<>();
    private final MutableLiveData<PodCastCommentBean> replyComment = new MutableLiveData<>();
    private final MutableLiveData<SpinWinResultEntity> spinWinResult = new MutableLiveData<>();
    private final MutableLiveData<AlbumDetailsBean> albumDetailsBean = new MutableLiveData<>();
    private final MutableLiveData<PodCastEditCommentLiveData> editCommentResult = new MutableLiveData<>();
    private final MutableLiveData<QueryCommentSwitchBean> commentSwitch = new MutableLiveData<>();
    private final MutableLiveData<PodCastCommentBean> newComment = new MutableLiveData<>();
    private final MutableLiveData<BaseResp> rewardClaimResult = new MutableLiveData<>();
    /**
     * claimReward posts the raw response here whether or not the claim succeeded.
     */
    private final MutableLiveData<BaseResp> rewardClaimEvent = new MutableLiveData<>();
    /**
     * Defaults to 0, and searchFollowing resets it to 0 on a new search. Following pages therefore
     * count from 0, while comment pages count from 1.
     */
    private int followingPageNo;
    /**
     * Set only by a non-append searchFollowing call. Append calls reuse it and ignore the keyword
     * they are passed.
     */
    private String searchKeyword;

    public MutableLiveData<SpinWinResultEntity> getSpinWinResult() {
        return spinWinResult;
    }

    public MutableLiveData<BaseResp> getRewardClaimResult() {
        return rewardClaimResult;
    }

    public MutableLiveData<BaseResp> getRewardClaimEvent() {
        return rewardClaimEvent;
    }

    public MutableLiveData<RemindListLiveData> getRemindList() {
        return remindList;
    }

    public MutableLiveData<List<String>> getKeywordSuggestions() {
        return keywordSuggestions;
    }

    public MutableLiveData<PodCastCommentBean> getReplyComment() {
        return replyComment;
    }

    public MutableLiveData<PodCastCommentBean> getNewComment() {
        return newComment;
    }

    public MutableLiveData<Boolean> getLikedState() {
        return likedState;
    }

    public MutableLiveData<Boolean> getFavoriteState() {
        return favoriteState;
    }

    public MutableLiveData<PodCastCommentRequest> getCommentRequest() {
        return commentRequest;
    }

    public MutableLiveData<AlbumDetailsInfoBean> getAlbumDetails() {
        return albumDetails;
    }

    public MutableLiveData<QueryCommentSwitchBean> getCommentSwitch() {
        return commentSwitch;
    }

    public MutableLiveData<PodCastAudioListBean> getAudioList() {
        return audioList;
    }

    public MutableLiveData<Boolean> getAlbumSubscribed() {
        return albumSubscribed;
    }

    public MutableLiveData<Boolean> getAlbumUnsubscribed() {
        return albumUnsubscribed;
    }

    public MutableLiveData<String> getDeletedCommentId() {
        return deletedCommentId;
    }

    public MutableLiveData<String> getShieldedCommentId() {
        return shieldedCommentId;
    }

    public MutableLiveData<PodCastEditCommentLiveData> getEditCommentResult() {
        return editCommentResult;
    }

    public MutableLiveData<String> getShareText() {
        return shareText;
    }

    public MutableLiveData<String> getShareUrl() {
        return shareUrl;
    }

    public PodCastPlayerDetailsViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Set to true only after a successful followUser response.
     */
    private MutableLiveData<Boolean> followed = new MutableLiveData<>();
    public MutableLiveData<Boolean> getFollowed() {
        return followed;
    }

    /**
     * Set to true only after a successful unfollowUser response.
     */
    private MutableLiveData<Boolean> unfollowed = new MutableLiveData<>();
    public MutableLiveData<Boolean> getUnfollowed() {
        return unfollowed;
    }

    /**
     * Does nothing unless PodCastPrefs reports download mode. The task is the one whose file is the
     * record's audioUrl, as loadLocalRecords set it. The record is serialized to JSON and saved as
     * the task's extend field.
     */
    public void downloadAudioRecord(int position, RecordsBean record) {
        if (PodCastPrefs.getInstance().isDownloaded() && record.getAudioUrl() != null) {
            for (DownloadEntity entity : AriaDownloadDataHelper.getTaskList(this, 1)) {
                if (entity.getFilePath() != null && new File(entity.getFilePath()).getAbsolutePath().equals(new File(record.getAudioUrl()).getAbsolutePath())) {
                    Aria.download(this).load(entity.getId()).setExtendField(GsonProvider.getGson().toJson(record)).save();
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the playlist from the files in downloadDir. If the list is non-empty and the record
     * at PodCastUtils.indexOfAudio's index has the requested audioId, that list is posted as
     * audioList. Otherwise 1 is posted to the position LiveData. An empty or null downloadDir
     * returns before anything is posted.
     */
    public void playAudio(String downloadDir, String audioId) {
        if (StringUtils2.isEmpty(downloadDir)) {
            return;
        }
        Vector<RecordsBean> localRecords = loadLocalRecords(downloadDir);
        if (localRecords != null && localRecords.size() > 0 && TextUtils.equals(localRecords.get(PodCastUtils.indexOfAudio(localRecords, audioId)).getAudioId(), audioId)) {
            PodCastAudioListBean audioListBean = new PodCastAudioListBean();
            audioListBean.setRecords(localRecords);
            getAudioList().postValue(audioListBean);
        } else {
            getPositionLiveData().postValue(1);
        }
    }

    /**
     * Copies the album's cover URL and author into every record, modifying the list in place. It
     * does this only when PodCastPrefs is not in download mode. In download mode the records keep
     * the values parsed from their stored JSON. A null list or a null album leaves everything
     * unchanged.
     */
    public void applyAlbumInfo(List<RecordsBean> records, AlbumDetailsInfoBean albumInfo) {
        if (records != null && albumInfo != null && !PodCastPrefs.getInstance().isDownloaded()) {
            for (RecordsBean record : records) {
                record.setCoverUrl(albumInfo.getAlbumCoverUrl());
                record.setAuthor(albumInfo.getAuthor());
            }
        }
    }

    /**
     * Sends a cacheable GET request with the audio id and the current user's id.
     * UserCookies.getUserInfo() must therefore return a user before this is called.
     */
    public void loadAudioDetail(String audioId) {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/selectAudioDetailByApp").useGetMethod()
                .setCacheable(true).addParam("audioId", audioId).addParam("userId", UserCookies.getUserInfo().getUserId());
        getModel().execute(request, (it) -> handleAudioDetail(it));
    }

    private void handleAudioDetail(BaseResp response) {
        if (response.isOk()) {
            // getData is called twice. When the data is null nothing is posted, so observers keep
            // the previous album details.
            if (response.getData(AlbumDetailsInfoBean.class) != null) {
                getAlbumDetails().postValue(response.getData(AlbumDetailsInfoBean.class));
            }
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }
    }

    /**
     * Sends a GET request for the album's settings. On success the result is posted to
     * commentSwitch even if the parsed data is null.
     */
    public void loadAlbumSettings(String albumId) {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/album/selectSettingsByApp").useGetMethod().addParam("albumId", albumId);
        getModel().execute(request, (it) -> handleAlbumSettings(it));
    }

    private void handleAlbumSettings(BaseResp response) {
        if (response.isOk()) {
            getCommentSwitch().postValue(response.getData(QueryCommentSwitchBean.class));
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

    }

    public int passThrough(int taskId) {
        return taskId;
    }

    /**
     * Asks for page 1 with a page size of 1000, so one request is meant to return the whole album.
     * No useGetMethod call is made, so the factory's default method is used.
     */
    public void loadAlbumAudios(String albumId) {
        HttpRequest request =
                HttpRequestFactory.create("/podcast/app/album/selectAudioPageByApp")
                        .setCacheable(true).addParam("albumId", albumId)
                        .addParam("pageNo", 1)
                        .addParam("pageSize", 1000).setTimeout(5);
        getModel().execute(request, (it) -> handleAlbumAudios(it));
    }

    /**
     * A successful response with no records posts nothing. A failure posts 2 to the position
     * LiveData along with the message. Position 1 comes from playAudio's local miss, so observers
     * can tell the two paths apart.
     */
    private void handleAlbumAudios(BaseResp response) {
        if (response.isOk()) {
            PodCastAudioListBean audioListBean = response.getData(PodCastAudioListBean.class);
            if (audioListBean != null && audioListBean.getRecords() != null && audioListBean.getRecords().size() > 0) {
                getAudioList().postValue(audioListBean);
            }
        } else  {
            getPositionLiveData().postValue(2);
            getErrorLiveData().postValue(response.getMsg());
        }

    }

    /**
     * The like state is published only when isOk is true and the code is 200. Otherwise the
     * message goes to the error LiveData. The loading flag is cleared on every path.
     */
    public void likeAudio(String audioId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/insertAudioLikeByApp").addParam("audioId", audioId).setTimeout(5);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp response) {
                handleResponse(response);
            }

            public void handleResponse(BaseResp response) {
                if (response.isOk()) {
                    if (response.getCode() == 200) {
                        // The data field is read as a Boolean and unboxed. The posted value is
                        // whatever the server reports.
                        boolean isLiked = ((Boolean)response.getBasicValue("data")).booleanValue();
                        getLikedState().postValue(isLiked);
                    } else {
                        getErrorLiveData().postValue(response.getMsg());
                    }
                } else {
                    getErrorLiveData().postValue(response.getMsg());
                }

                getLoadingLiveData().postValue(false);
            }
        });
    }

    /**
     * Works like likeAudio, except that failures are shown directly as a toast instead of through
     * the error LiveData.
     */
    public void favoriteAudio(String audioId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/insertAudioFavoritesByApp").addParam("audioId", audioId).setTimeout(5);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp response) {
                handleResponse(response);
            }

            public void handleResponse(BaseResp response) {
                if (response.isOk()) {
                    if (response.getCode() == 200) {
                        boolean isFavorite = ((Boolean)response.getBasicValue("data")).booleanValue();
                        getFavoriteState().postValue(isFavorite);
                    } else {
                        ToastUtil.showCustomToastText(response.getMsg());
                    }
                } else {
                    ToastUtil.showCustomToastText(response.getMsg());
                }

                getLoadingLiveData().postValue(false);
            }
        });
    }

    /**
     * An append call increments the page before the request, and any other call resets it to 1.
     * For example, calls with false, true, true request pages 1, 2 and 3. The increment happens
     * before the response arrives, so a failed append still advances the page.
     */
    public void loadComments(String audioId, boolean append) {
        if (append) {
            ++this.commentPageNo;
        } else {
            this.commentPageNo = 1;
        }

        // The page number and page size are sent as strings, while other methods in this class
        // pass ints to addParam.
        HttpRequest request = HttpRequestFactory.create("/podcast/app/comment/selectPageCommentByApp").useGetMethod()
                .addParam("audioId", audioId)
                .addParam("pageNo", String.valueOf(this.commentPageNo))
                .addParam("pageSize", String.valueOf(this.commentPageSize))
                .addParam("userId", UserCookies.getUserInfo().getUserId());
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp response) {
                handleResponse(response);
            }

            public void handleResponse(BaseResp response) {
                PodCastCommentRequest requestData = new PodCastCommentRequest();
                requestData.setAppend(append);
                requestData.setRequestSuccess(response.isOk());
                if (response.isOk()) {
                    // The TypeToken keeps the generic type information for parsing
                    // PodCastCommentData from the response data.
                    PodCastCommentData commentData = (PodCastCommentData) response.getDataByType((new TypeToken<PodCastCommentData>() {
                    }).getType());
                    // More data is assumed whenever a page returns at least one record. The end of
                    // the list is only detected when a later request comes back empty.
                    if (commentData.getRecords() != null && commentData.getRecords().size() != 0) {
                        requestData.setHasMoreData(true);
                    } else {
                        requestData.setHasMoreData(false);
                    }
                    requestData.setPodCastCommentBean(commentData);
                }
                // Posted on failure too, with requestSuccess false and no comment data, so the
                // view can still stop its paging indicator.
                getCommentRequest().postValue(requestData);
            }
        });
    }

    /**
     * Creates a top-level comment. The request carries no parentId, and the comment the server
     * returns is posted to newComment. The emoticon and the mentioned users are added as
     * contentInfo and hintUserList without conversion here.
     */
    public void postComment(String audioId, String commentText, String commenteeId, EmoticonImageBean emoticonImage, List<PostMomentBean.AtPart> atParts) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/comment/insertByApp").addParam("userId", UserCookies.getUserInfo().getUserId()).addParam("audioId", audioId).addParam("comment", commentText).addParam("commenteeId", commenteeId).addParam("sourceInfo", 2).addParam("contentInfo", emoticonImage).addParam("hintUserList", atParts).setTimeout(5);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp response) {
                handleResponse(response);
            }

            public void handleResponse(BaseResp response) {
                // The loading flag is cleared before the result is inspected, so it is cleared on
                // both success and failure.
                getLoadingLiveData().postValue(false);
                if (response.isOk()) {
                    PodCastCommentBean commentBean = response.getData(PodCastCommentBean.class);
                    getNewComment().postValue(commentBean);
                } else {
                    getErrorLiveData().postValue(response.getMsg());
                }

            }
        });
    }

    /**
     * Sends the same request to the same endpoint as postComment, plus parentId. Because of the
     * parentId the result goes to replyComment instead of newComment, so the view can insert it
     * under its parent.
     */
    public void postReply(String audioId, String commentText, String commenteeId, String parentId, EmoticonImageBean emoticonImage, List<PostMomentBean.AtPart> atParts) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/comment/insertByApp").addParam("userId", UserCookies.getUserInfo().getUserId()).addParam("audioId", audioId).addParam("comment", commentText).addParam("commenteeId", commenteeId).addParam("sourceInfo", 2).addParam("parentId", parentId).addParam("contentInfo", emoticonImage).addParam("hintUserList", atParts).setTimeout(5);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp response) {
                handleResponse(response);
            }

            public void handleResponse(BaseResp response) {
                getLoadingLiveData().postValue(false);
                if (response.isOk()) {
                    PodCastCommentBean commentBean = response.getData(PodCastCommentBean.class);
                    getReplyComment().postValue(commentBean);
                } else {
                    getErrorLiveData().postValue(response.getMsg());
                }

            }
        });
    }

    /**
     * A duration of zero returns without sending anything. Any other value is sent, and the
     * response is discarded by ignoreResponse.
     */
    public void addViewHistory(String audioId, int duration) {
        if (duration == 0) {
            return;
        }

        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPAddViewAlbumHistory").addParam("audioId", audioId).addParam("duration", duration).setTimeout(5);
        getModel().execute(request, (it) -> ignoreResponse(it));
    }

    /**
     * Callback with an empty body, used where only sending the request matters.
     */
    private static void ignoreResponse(BaseResp response) {

    }

    /**
     * On success posts true to albumSubscribed. The loading flag is cleared after either outcome.
     */
    public void subscribeAlbum(String albumId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPAlbumSubscriber").addParam("albumId", albumId).setTimeout(5);
        getModel().execute(request, (it) -> handleSubscribe(it));
    }

    private void handleSubscribe(BaseResp response) {
        if (response.isOk()) {
            getAlbumSubscribed().postValue(true);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

        getLoadingLiveData().postValue(false);
    }

    /**
     * Mirrors subscribeAlbum against the unsubscribe endpoint, posting true to albumUnsubscribed.
     */
    public void unsubscribeAlbum(String albumId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPAlbumUnSubscriber").addParam("albumId", albumId).setTimeout(5);
        getModel().execute(request, (it) -> handleUnsubscribe(it));
    }

    private void handleUnsubscribe(BaseResp response) {
        if (response.isOk()) {
            getAlbumUnsubscribed().postValue(true);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

        getLoadingLiveData().postValue(false);
    }

    /**
     * Scans only the top-level comments, not their children, and returns the index of the first
     * comment whose id equals commentId. It returns -1 for a null or empty list, an empty id, or
     * no match.
     */
    public int findCommentIndex(String commentId, List<PodCastCommentBean> commentList) {
        if (commentList != null && commentList.size() != 0 && !TextUtils.isEmpty(commentId)) {
            int index = -1;

            for(int i = 0; i < commentList.size(); ++i) {
                if (commentId.equals(commentList.get(i).getId())) {
                    index = i;
                    break;
                }
            }

            return index;
        }
        return -1;
    }

    /**
     * Looks at each top-level comment and then at that comment's direct children. Deeper replies
     * are never examined. It returns null for a null or empty list, an empty id, or when nothing
     * matches.
     */
    public PodCastCommentBean findComment(String commentId, List<PodCastCommentBean> commentList) {
        if (commentList != null && commentList.size() != 0 && !TextUtils.isEmpty(commentId)) {
            PodCastCommentBean foundComment = null;
            for(int i = 0; i < commentList.size(); ++i) {
                PodCastCommentBean comment = commentList.get(i);
                if (commentId.equals(comment.getId())) {
                    foundComment = comment;
                    break;
                }

                List<PodCastCommentBean> children = comment.getChildren();
                if (children != null && children.size() > 0) {
                    for(int j = 0; j < children.size(); ++j) {
                        PodCastCommentBean child = children.get(j);
                        if (commentId.equals(child.getId())) {
                            foundComment = child;
                            break;
                        }
                    }
                }
            }

            return foundComment;
        }
        return null;
    }

    /**
     * params must hold at least two entries: the comment id at index 0 and the user id at index 1.
     * The same layout is used by deleteComment and shieldComment.
     */
    public void updateComment(String content, String[] params, EmoticonImageBean emoticonImage) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/comment/updateByApp").addParam("comment", content).addParam("commentId", params[0]).addParam("userId", params[1]).addParam("contentInfo", emoticonImage).setTimeout(5);
        getModel().execute(request, (it) -> handleUpdateComment(content, params, emoticonImage, it));
    }

    /**
     * The edit result is built from the values that were sent, not from the response body. The
     * view therefore shows the local text and emoticon once the server accepts the edit.
     */
    private void handleUpdateComment(String content, String[] params, EmoticonImageBean emoticonImage, BaseResp response) {
        if (response.isOk()) {
            PodCastEditCommentLiveData editResult = new PodCastEditCommentLiveData();
            editResult.setComment(content);
            editResult.setCommentId(params[0]);
            editResult.setEmoticonImageBean(emoticonImage);
            getEditCommentResult().postValue(editResult);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

        getLoadingLiveData().postValue(false);
    }

    /**
     * On success posts params[0] as the deleted id. The loading flag is cleared after either
     * outcome.
     */
    public void deleteComment(String[] params) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/comment/deleteByApp").addParam("commentId", params[0]).addParam("userId", params[1]).setTimeout(5);
        getModel().execute(request, (it) -> handleDeleteComment(params, it));
    }

    private void handleDeleteComment(String[] params, BaseResp response) {
        if (response.isOk()) {
            getDeletedCommentId().postValue(params[0]);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

        getLoadingLiveData().postValue(false);
    }

    /**
     * Same flow as deleteComment against the shield endpoint. The id is posted to
     * shieldedCommentId.
     */
    public void shieldComment(String[] params) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/comment/shield").addParam("commentId", params[0]).addParam("userId", params[1]).setTimeout(5);
        getModel().execute(request, (it) -> handleShieldComment(params, it));
    }

    private void handleShieldComment(String[] params, BaseResp response) {
        if (response.isOk()) {
            getShieldedCommentId().postValue(params[0]);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

        getLoadingLiveData().postValue(false);
    }

    /**
     * Sends a GET request with no loading indicator. On success the parsed string list is posted
     * as it is, and failures go to the error LiveData.
     */
    public void searchKeywords(String keyword) {
        HttpRequest request = HttpRequestFactory.create("/podcast/content/systemTopic/findByKeyWord").useGetMethod().addParam("keyWord", keyword).setTimeout(5);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp response) {
                handleResponse(response);
            }

            public void handleResponse(BaseResp response) {
                if (response.isOk()) {
                    List<String> keywordList = (List)response.getList((new TypeToken<ArrayList<String>>() {
                    }).getType());
                    getKeywordSuggestions().postValue(keywordList);
                } else {
                    getErrorLiveData().postValue(response.getMsg());
                }

            }
        });
    }

    /**
     * Pages through followed users three at a time. For example, a new search for "ab" requests
     * page 0 with keyword "ab", and the next append call requests page 1, still with "ab".
     */
    public void searchFollowing(boolean append, String keyword) {
        if (append) {
            ++this.followingPageNo;
        } else {
            this.followingPageNo = 0;
            this.searchKeyword = keyword;
        }

        HttpRequest request = HttpRequestFactory.create("/podcast/app/user/userFollower/aPPSearchFollowing").addParam("pageNo", this.followingPageNo).addParam("pageSize", 3).addParam("keyword", this.searchKeyword).setTimeout(5);
        getModel().execute(request, (it) -> handleFollowingSearch(append, it));
    }

    private void handleFollowingSearch(boolean append, BaseResp response) {
        RemindListLiveData liveData = new RemindListLiveData();
        if (response.isOk()) {
            liveData.setRequestSuccess(response.isOk());
            liveData.setAppend(append);
            ArrayList<RemindBean> items = (ArrayList)response.getList((new TypeToken<ArrayList<RemindBean>>() {
            }).getType());
            liveData.setDatas(items);
            liveData.setHasMoreData(items.size() < 3);
            getRemindList().postValue(liveData);
        } else {
            // On failure only the success flag is set. Append keeps its default, and no data list
            // is attached.
            liveData.setRequestSuccess(response.isOk());
            getRemindList().postValue(liveData);
            getErrorLiveData().postValue(response.getMsg());
        }

    }

    /**
     * SignatureUtils.getSignParams returns an array, and only its elements at index 1 and 2 are
     * sent, as param and sign.
     */
    public void shareAudio(String audioId, int shareType) {
        getLoadingLiveData().postValue(true);
        String[] params = SignatureUtils.getSignParams();
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/insertAudioShareByApp").addParam("audioId", audioId).addParam("param", params[1]).addParam("sign", params[2]).setTimeout(5);
        getModel().execute(request, (it) -> handleShareAudio(shareType, it));
    }

    /**
     * A shareType of 1 posts the returned string as a URL, and any other value posts it as share
     * text. An empty or null string posts nothing. The loading flag is cleared first on every
     * path.
     */
    private void handleShareAudio(int shareType, BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            String shareContent = (String)response.getBasicValue("data");
            if (StringUtils2.isNotEmpty(shareContent)) {
                if (shareType == 1) {
                    getShareUrl().postValue(shareContent);
                } else  {
                    getShareText().postValue(shareContent);
                }
            }
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

    }

    /**
     * Shows no loading indicator. A failed response or null data posts nothing, so the view gets
     * no signal in those cases.
     */
    public void checkSpinWinActivity(String audioId) {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/haveActivity").addParam("audioId", audioId).setTimeout(5);
        getModel().execute(request, (it) -> handleActivity(it));
    }

    private void handleActivity(BaseResp response) {
        if (response.isOk()) {
            SpinWinResultEntity entity = response.getData(SpinWinResultEntity.class);
            if (entity != null) {
                getSpinWinResult().postValue(entity);
            }
        }

    }

    /**
     * Builds the request directly with the HttpRequest constructor and AppConfig.osVersion instead
     * of HttpRequestFactory. The str and timestamp values come from two separate Calendar calls,
     * so they can differ by a millisecond.
     */
    public void claimReward(String id) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = new HttpRequest(AppConfig.osVersion, "/activity/spinwin/rewardClaim");
        getModel().execute(request.addParam("id", id).addParam("str", Calendar.getInstance().getTimeInMillis()).addParam("userId", UserCookies.getUserInfo().getUserId()).addParam("deviceId", DeviceUtils.getDeviceId()).addParam("timestamp", Calendar.getInstance().getTimeInMillis()), (it) -> handleRewardClaim(it));
    }

    /**
     * Passes the whole response on without checking isOk. Observers of rewardClaimEvent must judge
     * success themselves.
     */
    private void handleRewardClaim(BaseResp response) {
        getLoadingLiveData().postValue(false);
        getRewardClaimEvent().postValue(response);
    }

    /**
     * Sends the shared mark. The callback evaluates isOk and discards the result, so nothing is
     * posted.
     */
    public void markAudioShared(String audioId) {
        HttpRequest request = HttpRequestFactory.create("/podcast/app/audio/sharedAudioByApp").addParam("audioId", audioId).setTimeout(5);
        getModel().execute(request, (it) -> onSharedAudio(it));
    }

    private static void onSharedAudio(BaseResp response) {
        response.isOk();
    }

    /**
     * 获取下载过的音频数据
     */
    public Vector<RecordsBean> loadLocalRecords(String dir) {
        // Returned even when nothing is found, so callers get an empty Vector rather than null.
        Vector<RecordsBean> beAlreadyDownLoadEntities = new Vector<>();
        // listFiles can return null even for an existing path, for example when the path is not a
        // directory. Both cases end in the empty result.
        File[] files = (new File(dir)).exists() ? (new File(dir)).listFiles() : null;
        if (files == null) {
            return beAlreadyDownLoadEntities;
        } else {
            // Loaded once, outside the file loop. The matching work is therefore files times
            // tasks, with no extra lookups per file.
            List<?> tasks = AriaDownloadDataHelper.getTaskList(this, 1);
            for (int i = 0; i < files.length; ++i) {
                // Subdirectories are skipped. A file with no download task at the same absolute
                // path is also skipped, so the order of the result follows listFiles.
                if (files[i].isFile()) {
                    for (Object task : tasks) {
                        DownloadEntity entity = (DownloadEntity) task;
                        if (entity.getFilePath() != null && new File(entity.getFilePath()).getAbsolutePath().equals(files[i].getAbsolutePath())) {
                            // The task's string field holds the RecordsBean JSON that
                            // downloadAudioRecord saved as the extend field.
                            RecordsBean recordsBean = GsonProvider.getGson().fromJson(entity.getStr(), RecordsBean.class);
                            // Replaces the audio URL with the local file path. downloadAudioRecord
                            // later compares this path with task paths to find the same task
                            // again.
                            recordsBean.setAudioUrl(files[i].getPath());
                            beAlreadyDownLoadEntities.add(recordsBean);
                            break;
                        }
                    }
                }
            }

            return beAlreadyDownLoadEntities;
        }
    }

    /**
     * Sends the id of the user to follow as followingUserId. The result goes to followed, and the
     * loading flag is cleared after either outcome.
     */
    public void followUser(String userId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/user/userFollower/aPPFollowingUser").addParam("followingUserId", userId).setTimeout(5);
        getModel().execute(request, (it) -> handleFollow(it));
    }

    private void handleFollow(BaseResp response) {
        if (response.isOk()) {
            getFollowed().postValue(true);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

        getLoadingLiveData().postValue(false);
    }

    /**
     * Mirrors followUser against the unfollow endpoint, posting true to unfollowed on success.
     */
    public void unfollowUser(String userId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequestFactory.create("/podcast/app/user/userFollower/aPPUnFollowingUser").addParam("followingUserId", userId).setTimeout(5);
        getModel().execute(request, (it) -> handleUnfollow(it));
    }

    private void handleUnfollow(BaseResp response) {
        if (response.isOk()) {
            getUnfollowed().postValue(true);
        } else {
            getErrorLiveData().postValue(response.getMsg());
        }

        getLoadingLiveData().postValue(false);
    }
}
