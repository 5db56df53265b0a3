/*
 * Backs a post detail screen. Each load or action method builds an HttpRequest and hands it to the
 * model with a callback. The callback turns the BaseResp into a value posted on one of many
 * MutableLiveData fields that the screen observes. Loads cover the post, paged comments, and paged
 * remind and label suggestions. Actions cover deleting, hiding, showing, liking and unliking
 * comments and replies, translating text, and fetching a token. The request state shared between
 * calls is three page counters and two stored search strings, so a paging call must follow a fresh
 * load.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.ErrorCodes;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostModel;
import com.belvelio.sasa.post.base.BasePostViewModel;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.bean.DelReplyResultBean;
import com.belvelio.sasa.post.business.bean.LabelBean;
import com.belvelio.sasa.post.business.bean.LabelListLiveData;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentDetailLiveData;
import com.belvelio.sasa.post.business.bean.PostCommentBean;
import com.belvelio.sasa.post.business.bean.PostCommentBeanLiveData;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.bean.RemindListLiveData;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.bean.ReplyOrDelReplyCommentLiveData;
import com.belvelio.sasa.post.business.bean.TranslateMomentLiveData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class PostDetailViewModel extends BasePostViewModel<BasePostModel> {
    /**
     * Zero-based page index sent as pageNum. loadComments resets it to 0 for a fresh load and adds
     * 1 before each paging request, so successive calls ask for pages 0, 1, 2.
     */
    private int commentPage = 0;//评论页
    /**
     * Carries every post load result, failures included, so the observer always gets
     * requestSuccess and a code.
     */
    private MutableLiveData<MomentDetailLiveData> momentDetail = new MutableLiveData<>();

    /**
     * Event channels carrying only a comment id. postValue is called from the request callback; if
     * two posts land before the main thread dispatches, observers see only the last one.
     */
    private MutableLiveData<String> commentDeleted = new MutableLiveData<>();//评论被删除事件
    private MutableLiveData<String> commentLikeFailure = new MutableLiveData<>();//评论点赞失败事件
    private MutableLiveData<String> commentUnlikeFailure = new MutableLiveData<>();//评论取消点赞失败事件

    /**
     * Posted only when a like or unlike request for a reply fails, carrying both the parent
     * comment id and the reply id.
     */
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> replyLike = new MutableLiveData<>();
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> replyUnlike = new MutableLiveData<>();

    /**
     * A new wrapper is posted per page, with append true for paging loads and false for fresh
     * loads.
     */
    private MutableLiveData<PostCommentBeanLiveData> commentList = new MutableLiveData<>();

    private MutableLiveData<ReplyOrDelReplyCommentLiveData> replyCommentResult = new MutableLiveData<>();
    /**
     * Posted after a reply is deleted, with the parent comment id and the server's
     * DelReplyResultBean.
     */
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> replyDelete = new MutableLiveData<>();

    /**
     * Hide and show events. The comment variants carry only the comment id; the reply variants
     * carry the parent comment id plus the reply id.
     */
    private MutableLiveData<String> commentHide = new MutableLiveData<>();//评论被屏蔽
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> replyHide = new MutableLiveData<>();

    private MutableLiveData<String> commentShow = new MutableLiveData<>();//评论被取消屏蔽
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> replyShow = new MutableLiveData<>();

    /**
     * These start null and are created by their getters. Every callback posts through the getter,
     * so posting never reaches a null field.
     */
    private MutableLiveData<TranslateMomentLiveData> translateMoment;
    private MutableLiveData<TranslateMomentLiveData> translateComment;
    private MutableLiveData<TranslateMomentLiveData> translateReply;

    /**
     * Public and read directly by observers; onAesToken is the only writer in this class.
     */
    public MutableLiveData<String> aesToken = new MutableLiveData<>();


    /**
     * The field is already assigned at its declaration, so this returns the same instance on every
     * call.
     */
    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getReplyShow() {
        if (replyShow == null) {
            replyShow = new MutableLiveData<>();
        }
        return replyShow;
    }

    public MutableLiveData<String> getCommentShow() {
        if (commentShow == null) {
            commentShow = new MutableLiveData<>();
        }
        return commentShow;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getReplyHide() {
        if (replyHide == null) {
            replyHide = new MutableLiveData<>();
        }
        return replyHide;
    }

    public MutableLiveData<String> getCommentHide() {
        if (commentHide == null) {
            commentHide = new MutableLiveData<>();
        }
        return commentHide;
    }

    public MutableLiveData<TranslateMomentLiveData> getTranslateReply() {
        if (translateReply == null) {
            translateReply = new MutableLiveData<>();
        }
        return translateReply;
    }

    public MutableLiveData<TranslateMomentLiveData> getTranslateComment() {
        if (translateComment == null) {
            translateComment = new MutableLiveData<>();
        }
        return translateComment;
    }

    /**
     * Lazily creates the channel. Whichever call comes first, from the screen or from
     * onHideOtherResponse, fixes the instance that later calls return.
     */
    public MutableLiveData<TranslateMomentLiveData> getTranslateMoment() {
        if (translateMoment == null) {
            translateMoment = new MutableLiveData<>();
        }
        return translateMoment;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getReplyDelete() {
        return replyDelete;
    }

    public MutableLiveData<MomentDetailLiveData> getMomentDetail() {
        return momentDetail;
    }

    @Override
    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getReplyResult() {
        return replyCommentResult;
    }

    public MutableLiveData<String> getCommentDeleted() {
        return commentDeleted;
    }

    public MutableLiveData<String> getCommentLikeFailure() {
        return commentLikeFailure;
    }

    public MutableLiveData<String> getCommentUnlikeFailure() {
        return commentUnlikeFailure;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getReplyLike() {
        return replyLike;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getReplyUnlike() {
        return replyUnlike;
    }

    public MutableLiveData<PostCommentBeanLiveData> getCommentList() {
        return commentList;
    }

    public PostDetailViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 加载评论
     *
     * @param articleId
     */
    public void loadComments(String articleId, boolean paging) {
        // The counter changes before sending and stays changed whatever the response, so the next
        // paging call asks for the page after this one.
        if (paging) {
            commentPage += 1;
        } else {
            commentPage = 0;
        }
        int pageSize = 20;
        // Sends the current user id, userType, articleId, the page index and a fixed page size of
        // 20.
        HttpRequest request = HttpRequest.of("/moment/v1.0/comment/list")
                .param("userId", (Object) UserCookies.getUserInfo().getUserId())
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("articleId", (Object) articleId)
                .param("pageNum", commentPage)
                .param("pageSize", pageSize);
        // The callback captures paging, so the response is tagged with the mode of the call that
        // sent it, even if a later call has changed commentPage.
        getModel().request(request, resp -> onCommentsLoaded(paging, resp));
    }

    /**
     * Always posts exactly one wrapper. Data is set only on success, so a failed load carries
     * requestSuccess false and no data.
     */
    private void onCommentsLoaded(boolean paging, BaseResp resp) {
        PostCommentBeanLiveData liveData = new PostCommentBeanLiveData();
        liveData.setAppend(paging);
        if (resp.isOk()) {
            liveData.setRequestSuccess(true);
            liveData.setData(resp.getData(PostCommentBean.class));
        } else {
            liveData.setRequestSuccess(false);
        }
        getCommentList().postValue(liveData);
    }

    /**
     * 加载帖子数据
     *
     * @param articleId
     */
    public void loadMoment(String articleId, boolean showLoading) {
        // Unlike loadComments, no user id is sent and no token flag is set.
        HttpRequest request = HttpRequest.of("/moment/v1.0/getOnHomeArticle")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("articleId", (Object) articleId);
        // showLoading only decides whether the spinner is raised. onMomentLoaded always posts
        // false first, so a call with showLoading false still ends by posting false.
        getLoadingLiveData().postValue(showLoading);
        getModel().request(request, responseBean -> onMomentLoaded(responseBean));
    }

    private void onMomentLoaded(BaseResp responseBean) {
        getLoadingLiveData().postValue(false);
        MomentDetailLiveData liveData = new MomentDetailLiveData();
        liveData.setRequestSuccess(responseBean.isOk());
        if (responseBean.isOk()) {
            MomentBean momentBean = responseBean.getData(MomentBean.class);
            // On success the code field holds the post's state from the response body, not the
            // response code. On failure it holds the response code, so observers read one field in
            // both cases.
            liveData.setCode(momentBean.getState());
            liveData.setMomentBean(momentBean);
        } else {
            liveData.setCode(responseBean.getCode());
            // The server message is surfaced only for codes that ErrorCodes.shouldShowMessage
            // accepts. Other failures reach the UI only through the code field.
            if (ErrorCodes.shouldShowMessage(responseBean.getCode())) {
                getErrorMessage().postValue(responseBean.getMsg());
            }
        }
        getMomentDetail().postValue(liveData);
    }

    /**
     * 删除评论
     *
     * @param commentId
     */
    public void deleteComment(String commentId) {
        // Every delete, hide, show, like and unlike request here sets needsToken(true); the loads
        // and translations do not.
        HttpRequest request = HttpRequest.of("/moment/v1.0/comment/delById")
                .param("id", (Object) commentId)
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        // commentId is captured so that the success event names the removed comment.
        getModel().request(request, resp -> onAddCommentResponse(commentId, resp));
    }

    private void onAddCommentResponse(String commentId, BaseResp resp) {
        if (resp.isOk()) {
            getCommentDeleted().postValue(commentId);
        } else {
            // Codes accepted by ErrorCodes.shouldShowMessage show the server message. Every other failure
            // shows the generic delete-failure toast instead.
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                ToastUtil.showCustomToastText(StringUtils2.resToString(R.string.post_txt_del_fail));
            }
        }
    }

    /**
     * 删除回复
     *
     * @param commentId
     * @param replyId
     */
    public void deleteReply(String commentId, String replyId) {
        // Sends the reply id as id, with returnReply true and the user id. The parent commentId is
        // not sent; it is kept only for the callback.
        HttpRequest request = HttpRequest.of("/moment/v1.0/reply/del")
                .param("id", (Object) replyId)
                .param("returnReply", true)
                .param("userId", (Object) UserCookies.getUserInfo().getUserId())
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onDeleteArticleResponse(commentId, resp));
    }

    private void onDeleteArticleResponse(String commentId, BaseResp resp) {
        if (resp.isOk()) {
            // The parsed result travels with the parent comment id, so observers know which
            // comment the deleted reply belonged to.
            DelReplyResultBean replyResultBean = resp.getData(DelReplyResultBean.class);
            ReplyOrDelReplyCommentLiveData liveData = new ReplyOrDelReplyCommentLiveData();
            liveData.setCommentId(commentId);
            liveData.setDelReplyResultBean(replyResultBean);
            getReplyDelete().postValue(liveData);
        } else {
            // Same failure split as deleteComment: the server message for codes that
            // ErrorCodes.shouldShowMessage accepts, and the generic delete-failure toast
            // otherwise.
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                ToastUtil.showCustomToastText(StringUtils2.resToString(R.string.post_txt_del_fail));
            }
        }
    }

    /**
     * 屏蔽评论
     *
     * @param commentId
     */
    public void hideComment(String commentId) {
        HttpRequest request = HttpRequest.of("/moment/v1.0/comment/hide")
                .param("commentId", (Object) commentId)
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onHideArticleResponse(commentId, resp));
    }

    /**
     * Failure always shows the hide-failure toast; the server message is never shown here.
     */
    private void onHideArticleResponse(String commentId, BaseResp resp) {
        if (resp.isOk()) {
            getCommentHide().postValue(commentId);
        } else {
            ToastUtil.showCustomToastText(StringUtils2.resToString(R.string.post_txt_hide_fail));
        }
    }

    /**
     * 屏蔽回复
     *
     * @param commentId
     */
    public void hideReply(String commentId, String replayCommentId) {
        // Uses the same endpoint as hideComment, sending the reply id as commentId. The parent
        // comment id stays local and goes into the event.
        HttpRequest request = HttpRequest.of("/moment/v1.0/comment/hide")
                .param("commentId", (Object) replayCommentId)
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onHideReply(commentId, replayCommentId, resp));
    }

    private void onHideReply(String commentId, String replayCommentId, BaseResp resp) {
        if (resp.isOk()) {
            ReplyOrDelReplyCommentLiveData liveData = new ReplyOrDelReplyCommentLiveData();
            liveData.setCommentId(commentId);
            liveData.setReplyCommentId(replayCommentId);
            getReplyHide().postValue(liveData);
        } else {
            ToastUtil.showCustomToastText(StringUtils2.resToString(R.string.post_txt_hide_fail));
        }
    }


    /**
     * Linear search returning the index of the first entry whose getCommentId equals commentId.
     * Null entries are skipped but still counted. A null or empty list, an empty id or no match
     * gives -1. Example: entries [a, null, b] with commentId b returns 2.
     */
    public int indexOfComment(List<CommentBean> commentBeans, String commentId) {
        if (commentBeans != null && commentBeans.size() > 0 && !TextUtils.isEmpty(commentId)) {
            for (int i = 0; i < commentBeans.size(); i++) {
                CommentBean commentBean = commentBeans.get(i);
                if (commentBean != null && commentId.equals(commentBean.getCommentId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Same search over replies by getReplyCommentId. equals runs on the argument, so a null id on
     * an entry never throws.
     */
    public int indexOfReply(List<ReplyCommentBean> commentBeans, String replyCommentId) {
        if (commentBeans != null && commentBeans.size() > 0 && !TextUtils.isEmpty(replyCommentId)) {
            for (int i = 0; i < commentBeans.size(); i++) {
                ReplyCommentBean commentBean = commentBeans.get(i);
                if (commentBean != null && replyCommentId.equals(commentBean.getReplyCommentId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Suggestion list channels, created on first use by their getters.
     */
    private MutableLiveData<RemindListLiveData> remindList;
    private MutableLiveData<LabelListLiveData> labelList;

    public MutableLiveData<RemindListLiveData> getRemindList() {
        if (remindList == null) {
            remindList = new MutableLiveData<>();
        }
        return remindList;
    }

    public MutableLiveData<LabelListLiveData> getLabelList() {
        if (labelList == null) {
            labelList = new MutableLiveData<>();
        }
        return labelList;
    }

    /**
     * Remind paging state. remindPage is zero-based, and remindSearchText keeps the text from the
     * last fresh load.
     */
    private int remindPage = 0;
    private String remindSearchText;

    public void loadRemind(boolean paging, String searchText) {
        if (paging) {
            remindPage += 1;
        } else {
            remindPage = 0;
            // The search text is stored only on a fresh load; paging calls ignore their searchText
            // argument. Example: loadRemind(false, "ab") asks for page 0 with "ab", then
            // loadRemind(true, "xyz") asks for page 1 still with "ab".
            this.remindSearchText = searchText;
        }
        // Page size is 3, the same number compared against in onRemindLoaded.
        HttpRequest request = HttpRequest.of("/moment/v1.0/getRemind")
                .param("page", remindPage)
                .param("size", 3)
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("searchText", (Object) remindSearchText);
        getModel().request(request, resp -> onRemindLoaded(paging, resp));
    }

    private void onRemindLoaded(boolean paging, BaseResp resp) {
        RemindListLiveData liveData = new RemindListLiveData();
        if (resp.isOk()) {
            liveData.setRequestSuccess(resp.isOk());
            liveData.setAppend(paging);
            // The Gson TypeToken gives the element type RemindBean; the result is used as a raw
            // ArrayList.
            ArrayList list = (ArrayList) resp.getList(new TypeToken<ArrayList<RemindBean>>() {
            }.getType());
            liveData.setDatas(list);
            // hasMoreData is true when fewer than 3 items come back: 2 items give true, 3 give
            // false.
            liveData.setHasMoreData(list.size() < 3);
            getRemindList().postValue(liveData);
        } else {
            // On failure the wrapper is still posted, with requestSuccess false and no data or
            // append flag. The message goes to getErrorLiveData rather than the getErrorMessage
            // channel used by the post and delete handlers.
            liveData.setRequestSuccess(resp.isOk());
            getRemindList().postValue(liveData);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    //标签短语
    private int labelPage = 0;
    private String labelSearchText;

    /**
     * Mirrors loadRemind with its own counter and stored text, so remind paging and label paging
     * never affect each other.
     */
    public void loadLabels(boolean paging, String searchText) {
        if (paging) {
            labelPage += 1;
        } else {
            labelPage = 0;
            this.labelSearchText = searchText;
        }
        HttpRequest request = HttpRequest.of("/moment/v1.0/getLabelList")
                .param("page", labelPage)
                .param("size", 3)
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("searchText", (Object) labelSearchText);
        // onShareResponse builds a LabelListLiveData the same way onRemindLoaded builds the remind
        // list, including the size-3 test.
        getModel().request(request, resp -> onShareResponse(paging, resp));
    }

    private void onShareResponse(boolean paging, BaseResp resp) {
        LabelListLiveData liveData = new LabelListLiveData();
        if (resp.isOk()) {
            liveData.setRequestSuccess(resp.isOk());
            liveData.setAppend(paging);
            ArrayList list = (ArrayList) resp.getList(new TypeToken<ArrayList<LabelBean>>() {
            }.getType());
            liveData.setDatas(list);
            liveData.setHasMoreData(list.size() < 3);
            getLabelList().postValue(liveData);
        } else {
            liveData.setRequestSuccess(resp.isOk());
            getLabelList().postValue(liveData);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 翻译文章
     */
    public void translateMoment(String articleId, String currentContent) {
        // The spinner is raised before sending and lowered first thing in the callback, on success
        // and on failure.
        getLoadingLiveData().postValue(true);
        // target is the current language from LanguageManager, and the articleId argument is what
        // is sent as text.
        HttpRequest request = HttpRequest.of("/moment/v1.0/translate")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("target", (Object) LanguageManager.getInstance().getLanguage())
                .param("text", (Object) articleId);
        getModel().request(request, resp -> onHideOtherResponse(currentContent, resp));
    }

    /**
     * The translated value comes from the text key of the response data, and currentContent is
     * returned in the event's articleId field.
     */
    private void onHideOtherResponse(String currentContent, BaseResp baseResponse) {
        getLoadingLiveData().postValue(false);
        if (baseResponse.isOk()) {
            TranslateMomentLiveData liveData = new TranslateMomentLiveData();
            String trans = baseResponse.getDataBasicValue("text");
            liveData.setArticleId(currentContent);
            liveData.setText(trans);
            liveData.setRequestSuccess(baseResponse.isOk());
            getTranslateMoment().postValue(liveData);
        } else {
            // A failure posts no translation event, only the message on the error channel.
            getErrorLiveData().postValue(baseResponse.getMsg());
        }
    }

    /**
     * 翻译评论
     *
     * @param text
     */
    public void translateComment(String text, String commentId, String currentContent) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.of("/moment/v1.0/translate")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("target", (Object) LanguageManager.getInstance().getLanguage())
                .param("text", (Object) text);
        // commentId and currentContent are not sent; they only ride along into the result event.
        getModel().request(request, resp -> onTranslateComment(commentId, currentContent, resp));
    }

    private void onTranslateComment(String commentId, String currentContent, BaseResp baseResponse) {
        getLoadingLiveData().postValue(false);
        if (baseResponse.isOk()) {
            TranslateMomentLiveData liveData = new TranslateMomentLiveData();
            String trans = baseResponse.getDataBasicValue("text");
            // Field mapping: commentId goes into articleId, and currentContent goes into
            // commentId.
            liveData.setArticleId(commentId);
            liveData.setCommentId(currentContent);
            liveData.setText(trans);
            liveData.setRequestSuccess(baseResponse.isOk());
            getTranslateComment().postValue(liveData);
        } else {
            getErrorLiveData().postValue(baseResponse.getMsg());
        }
    }

    /**
     * 翻译回复
     *
     * @param text
     */
    public void translateReply(String text, String replyId, String currentContent) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.of("/moment/v1.0/translate")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("target", (Object) LanguageManager.getInstance().getLanguage())
                .param("text", (Object) text);
        getModel().request(request, resp -> onTranslateReply(replyId, currentContent, resp));
    }

    private void onTranslateReply(String replyId, String currentContent, BaseResp baseResponse) {
        getLoadingLiveData().postValue(false);
        if (baseResponse.isOk()) {
            TranslateMomentLiveData liveData = new TranslateMomentLiveData();
            String trans = baseResponse.getDataBasicValue("text");
            // Field mapping: replyId goes into commentId, and currentContent goes into replyId.
            liveData.setCommentId(replyId);
            liveData.setReplyId(currentContent);
            liveData.setText(trans);
            liveData.setRequestSuccess(baseResponse.isOk());
            getTranslateReply().postValue(liveData);
        } else {
            getErrorLiveData().postValue(baseResponse.getMsg());
        }
    }

    /**
     * 评论点赞
     *
     * @param commentId
     */
    public void likeComment(String commentId) {
        // likeId is the current user's id; commentId is the comment being liked.
        HttpRequest request = HttpRequest.of("/moment/v1.0/commentlike/add")
                .param("commentId", (Object) commentId)
                .param("likeId", (Object) UserCookies.getUserInfo().getUserId())
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onReplaceTopResponse(commentId, resp));
    }

    /**
     * Success posts nothing. On failure the comment id goes to commentLikeFailure, and only code
     * 4002 also puts the server message on getErrorMessage.
     */
    private void onReplaceTopResponse(String commentId, BaseResp resp) {
        if (!resp.isOk()) {
            if (resp.getCode() == 4002) {
                getErrorMessage().postValue(resp.getMsg());
            }
            getCommentLikeFailure().postValue(commentId);
        }
    }

    /**
     * 评论取消点赞
     *
     * @param commentId
     */
    public void unlikeComment(String commentId) {
        HttpRequest request = HttpRequest.of("/moment/v1.0/commentlike/cancel")
                .param("commentId", (Object) commentId)
                .param("likeId", (Object) UserCookies.getUserInfo().getUserId())
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onCollectResponse(commentId, resp));
    }

    /**
     * Same pattern as onReplaceTopResponse, posting to the unlike failure channel.
     */
    private void onCollectResponse(String commentId, BaseResp resp) {
        if (!resp.isOk()) {
            if (resp.getCode() == 4002) {
                getErrorMessage().postValue(resp.getMsg());
            }
            getCommentUnlikeFailure().postValue(commentId);
        }
    }

    /**
     * 回复点赞
     *
     * @param commentId
     */
    public void likeReply(String commentId, String replyId) {
        // Reply likes reuse the comment like endpoint, with the reply id sent as commentId.
        HttpRequest request = HttpRequest.of("/moment/v1.0/commentlike/add")
                .param("commentId", (Object) replyId)
                .param("likeId", (Object) UserCookies.getUserInfo().getUserId())
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onLikeReply(commentId, replyId, resp));
    }

    private void onLikeReply(String commentId, String replyId, BaseResp resp) {
        if (!resp.isOk()) {
            if (resp.getCode() == 4002) {
                getErrorMessage().postValue(resp.getMsg());
            }
            // The event is built only on failure and carries the parent comment id and the reply
            // id.
            ReplyOrDelReplyCommentLiveData liveData = new ReplyOrDelReplyCommentLiveData();
            liveData.setCommentId(commentId);
            liveData.setReplyCommentId(replyId);
            getReplyLike().postValue(liveData);
        }
    }

    /**
     * 回复取消点赞
     */
    public void unlikeReply(String commentId, String replyId) {
        // Same endpoint as unlikeComment, again sending the reply id as commentId.
        HttpRequest request = HttpRequest.of("/moment/v1.0/commentlike/cancel")
                .param("commentId", (Object) replyId)
                .param("likeId", (Object) UserCookies.getUserInfo().getUserId())
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onUnlikeReply(commentId, replyId, resp));
    }

    private void onUnlikeReply(String commentId, String replyId, BaseResp resp) {
        if (!resp.isOk()) {
            if (resp.getCode() == 4002) {
                getErrorMessage().postValue(resp.getMsg());
            }
            ReplyOrDelReplyCommentLiveData liveData = new ReplyOrDelReplyCommentLiveData();
            liveData.setCommentId(commentId);
            liveData.setReplyCommentId(replyId);
            getReplyUnlike().postValue(liveData);
        }
    }

    /**
     * 非屏蔽的评论
     *
     * @param commentId
     */
    public void showComment(String commentId) {
        // Reverses hideComment through comment/show; onUncollectResponse handles the result.
        HttpRequest request = HttpRequest.of("/moment/v1.0/comment/show")
                .param("commentId", (Object) commentId)
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onUncollectResponse(commentId, resp));
    }

    /**
     * "非屏蔽"回复
     *
     * @param commentId
     * @param replayCommentId
     */
    public void showReply(String commentId, String replayCommentId) {
        // Same endpoint as showComment, with the reply id sent as commentId and the parent id kept
        // for the event.
        HttpRequest request = HttpRequest.of("/moment/v1.0/comment/show")
                .param("commentId", (Object) replayCommentId)
                .param("userType", PostPrefs.getInstance().getUserType())
                .needsToken(true);
        getModel().request(request, resp -> onShowReply(commentId, replayCommentId, resp));
    }

    private void onShowReply(String commentId, String replayCommentId, BaseResp resp) {
        if (resp.isOk()) {
            ReplyOrDelReplyCommentLiveData liveData = new ReplyOrDelReplyCommentLiveData();
            liveData.setCommentId(commentId);
            liveData.setReplyCommentId(replayCommentId);
            getReplyShow().postValue(liveData);
        } else {
            // Failure shows the post_txt_del_fail toast, the same string the delete handlers use.
            ToastUtil.showCustomToastText(StringUtils2.resToString(R.string.post_txt_del_fail));
        }
    }

    /**
     * Success posts the comment id on commentShow; failure shows the post_txt_del_fail toast.
     */
    private void onUncollectResponse(String commentId, BaseResp resp) {
        if (resp.isOk()) {
            getCommentShow().postValue(commentId);
        } else {
            ToastUtil.showCustomToastText(StringUtils2.resToString(R.string.post_txt_del_fail));
        }
    }

    public void fetchAesToken(String proid) {
        // Unlike the other requests, this one is built with ofJson, is marked with encrypt(), and
        // sends only proId without userType.
        HttpRequest request = HttpRequest.ofJson("/watch-file/v1.0/cloud/aes/token/v1").encrypt().param("proId", (Object) proid);
        getModel().request(request, resp -> onAesToken(resp));
    }

    private void onAesToken(BaseResp resp) {
        if (resp.isOk()) {
            // The token is read from the top-level data value and cast to String, so a non-String
            // value would throw ClassCastException here.
            aesToken.postValue((String) resp.getBasicValue("data"));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
