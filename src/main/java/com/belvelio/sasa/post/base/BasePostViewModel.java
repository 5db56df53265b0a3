/*
 * Shared view model for post actions: like and unlike, comment and reply, delete, hide, pin and
 * replace pin, save and unsave, notification and block toggles, share links and share to chat.
 * Each action ends in an HttpRequest to a /moment endpoint, filled with the article id, caller
 * fields from UserCookies and usually the userType from PostPrefs. The request is passed to
 * getModel().execute with a lambda that calls a private on...Result method. Those callbacks report
 * through postValue on the MutableLiveData streams below, on the inherited loading, error and
 * warning LiveData, through ToastUtil, or as LiveBus events. Many actions raise the loading flag
 * before sending and clear it in their callback, but the like, unlike and block calls never touch
 * it.
 */
package com.belvelio.sasa.post.base;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.ErrorCodes;
import com.belvelio.sasa.post.MomentUtils;
import com.belvelio.sasa.post.PostSpanConverter;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.CommentAddLiveData;
import com.belvelio.sasa.post.business.bean.CommentBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentListBean;
import com.belvelio.sasa.post.business.bean.PostLikeCountBean;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.bean.ReplyOrDelReplyCommentLiveData;
import com.belvelio.sasa.post.business.bean.TopMomentBeanList;

import java.util.ArrayList;
import java.util.List;

/**
 * getModel() is typed as BasePostModel through the AbsViewModel argument, and every request below
 * is sent through its execute(request, callback).
 */
public class BasePostViewModel<T extends BasePostModel> extends AbsViewModel<BasePostModel> {

    /**
     * Created lazily in getErrorMessage(), so the field stays null until then; always read it through getErrorMessage().
     */
    private MutableLiveData<String> errorMessage;//只需提示给用户的错误信息
    //文章删除成功
    private MutableLiveData<String> articleDeleted = new MutableLiveData<>();
    //文章隐藏成功
    private MutableLiveData<String> hideSucceeded = new MutableLiveData<>();
    //文章置顶成功
    private MutableLiveData<String> pinSucceeded = new MutableLiveData<>();
    //置顶失败时返回的已置顶动态列表
    private MutableLiveData<TopMomentBeanList> topMomentList = new MutableLiveData<>();
    //评论回复成功
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> replyResult = new MutableLiveData<>();
    //评论成功
    private MutableLiveData<CommentAddLiveData> commentAdded = new MutableLiveData<>();

    //点赞的结果
    //取消点赞成功
    private MutableLiveData<String> likeCancelSucceeded = new MutableLiveData<>();
    //添加点赞成功
    private MutableLiveData<String> likeAddSucceeded = new MutableLiveData<>();
    //取消点赞失败
    private MutableLiveData<String> likeCancelFailed = new MutableLiveData<>();
    //添加点赞失败
    private MutableLiveData<String> likeAddFailed = new MutableLiveData<>();

    //收藏成功
    private MutableLiveData<String> saveSuccess = new MutableLiveData<>();

    //取消收藏成功
    private MutableLiveData<String> unsaveSuccess = new MutableLiveData<>();

    //分享链接
    private MutableLiveData<String> shareUrl = new MutableLiveData<>();

    public BasePostViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The result streams. The callbacks below post through these getters.
     */
    public MutableLiveData<String> getShareUrl() {
        return shareUrl;
    }

    public MutableLiveData<String> getUnsaveSuccess() {
        return unsaveSuccess;
    }

    public MutableLiveData<String> getSaveSuccess() {
        return saveSuccess;
    }

    public MutableLiveData<String> getLikeCancelFailed() {
        return likeCancelFailed;
    }

    public MutableLiveData<String> getLikeAddFailed() {
        return likeAddFailed;
    }

    /**
     * Returns likeAddSucceeded, the stream onLikeResult posts the article id to once adding a like
     * succeeds.
     */
    public MutableLiveData<String> getLikeSucceeded() {
        return likeAddSucceeded;
    }

    /**
     * Returns likeCancelSucceeded, which onCancelLikeResult posts to when removing a like
     * succeeds.
     */
    public MutableLiveData<String> getUnlikeSucceeded() {
        return likeCancelSucceeded;
    }

    public MutableLiveData<CommentAddLiveData> getCommentAdded() {
        return commentAdded;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getReplyResult() {
        return replyResult;
    }

    public MutableLiveData<String> getArticleDeleted() {
        return articleDeleted;
    }

    public MutableLiveData<String> getHideSucceeded() {
        return hideSucceeded;
    }

    public MutableLiveData<String> getPinSucceeded() {
        return pinSucceeded;
    }

    public MutableLiveData<TopMomentBeanList> getTopMomentList() {
        return topMomentList;
    }

    /**
     * Callbacks go through this getter rather than the field, so the stream exists by the time
     * they post to it.
     */
    public MutableLiveData<String> getErrorMessage() {
        if (errorMessage == null) {
            errorMessage = new MutableLiveData<>();
        }
        return errorMessage;
    }

    /**
     * 点赞操作
     */
    public void likeArticle(String articleId, boolean useErrorMessage) {

        // The liker's id and nickname are read from UserCookies at call time; no loading flag is
        // raised for likes.
        String userId = UserCookies.getUserInfo().getUserId();
        String nickname = UserCookies.getUserInfo().getNickname();
        // The icon field is sent blank instead of the user's image that addComment and
        // replyComment read from UserCookies.
        String uimg = "";
        HttpRequest request = HttpRequest.create("/moment/v1.0/like/add")
                .put("articleId", articleId)
                .put("likeId", userId)
                .put("likeName", nickname)
                .put("likeIcon", uimg)
                .put("userType", PostPrefs.getInstance().getUserType())
                .needToken(true);
        // articleId is captured in the lambda, so each response reports which post it belongs to.
        getModel().execute(request, resp -> onLikeResult(articleId, useErrorMessage, resp));
    }

    /**
     * 点赞请求回调
     */
    private void onLikeResult(String articleId, boolean useErrorMessage, BaseResp resp) {
        // On success only the article id is posted; no count or other data is read from resp.
        if (resp.isOk()) {
            getLikeSucceeded().postValue(articleId);
        } else {
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                // useErrorMessage true sends the text to getErrorMessage(), false to the shared error LiveData.
                // Unlike and share use the same switch.
                if (!useErrorMessage) {
                    getErrorLiveData().postValue(resp.getMsg());
                } else {
                    getErrorMessage().postValue(resp.getMsg());
                }
            }
            // getLikeAddFailed() is posted on every failure, even when shouldShowMessage hides the text.
            getLikeAddFailed().postValue(articleId);
        }
    }


    /**
     * 取消点赞操作
     */
    public void cancelLike(String articleId, boolean useErrorMessage) {
        // Unlike likeArticle, no user id, nickname or icon is put on this request.
        HttpRequest request = HttpRequest.create("/moment/v1.0/like/cancel")
                .put("articleId", articleId)
                .put("userType", PostPrefs.getInstance().getUserType())
                .needToken(true);
        getModel().execute(request, resp -> onCancelLikeResult(articleId, useErrorMessage, resp));
    }

    /**
     * 取消点赞请求回调
     */
    private void onCancelLikeResult(String articleId, boolean useErrorMessage, BaseResp resp) {
        if (resp.isOk()) {
            getUnlikeSucceeded().postValue(articleId);
        } else {
            // getLikeCancelFailed() is posted on every failure, before the optional message, which is the reverse of
            // the like callback.
            getLikeCancelFailed().postValue(articleId);
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                if (!useErrorMessage) {
                    getErrorLiveData().postValue(resp.getMsg());
                } else {
                    getErrorMessage().postValue(resp.getMsg());
                }
            }
        }
    }

    /**
     * 评论添加
     *
     * @param articleId 动态id
     */
    public void addComment(String articleId, int articleType, String content, List<PostMomentBean.AtPart> hintList,
                  List<PostMomentBean.LabelPart> labelList, EmoticonImageBean contentInfo) {
        // The loading flag is cleared in onCommentAddResult after whichever result is posted, so
        // it also goes off on failure.
        getLoadingLiveData().postValue(true);
        String userId = UserCookies.getUserInfo().getUserId();
        String nickname = UserCookies.getUserInfo().getNickname();
        // Unlike the like request, the commenter's image is sent here as fromUimg.
        String uimg = UserCookies.getUserInfo().getImage();
        // Mention and label spans are turned into request beans by PostSpanConverter before being
        // put on the request.
        HttpRequest request = HttpRequest.create("/moment/v1.0/comment/add")
                .put("articleId", articleId)
                .put("articleType", articleType)
                .put("content", content)
                .put("fromUid", userId)
                .put("fromUnickname", nickname)
                .put("fromUimg", uimg)
                .put("hintList", PostSpanConverter.toHintBeans(hintList))
                .put("labelList", PostSpanConverter.toLabelBeans(labelList))
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("contentInfo", contentInfo)
                .needToken(true);
        getModel().execute(request, resp -> onCommentAddResult(articleId, resp));
    }

    private void onCommentAddResult(String articleId, BaseResp resp) {
        if (resp.isOk()) {
            // The created comment is read from the response data as a CommentBean.
            CommentBean bean = resp.getData(CommentBean.class);
            // A new PostLikeCountBean is attached, so observers receive the comment with a count
            // object set.
            bean.setCount(new PostLikeCountBean());
            // The wrapper pairs the comment with its article id, so observers know which post the
            // comment belongs to.
            CommentAddLiveData commentAddLiveData = new CommentAddLiveData();
            commentAddLiveData.setArticleId(articleId);
            commentAddLiveData.setCommentBean(bean);
            getCommentAdded().postValue(commentAddLiveData);
        } else {
            // Code 4002 goes to getErrorMessage(). Every other failure goes to the shared error LiveData, with
            // no shouldShowMessage filter.
            if (resp.getCode() == 4002) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
        // Cleared after the result is posted here, whereas the delete, notification, hide, pin,
        // save, reply and share callbacks clear it first.
        getLoadingLiveData().postValue(false);
    }

    /**
     * 删除帖子
     */
    public void deleteArticle(String articleId) {
        // Deletion is reported only by article id through getArticleDeleted(); failures always go
        // to the shared error LiveData with no code filter.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/deleteArticle")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("articleId", articleId).needToken(true);
        getModel().execute(request, resp -> onDeleteResult(articleId, resp));
    }

    private void onDeleteResult(String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        // A Java assert has effect only when assertions are enabled for the runtime; the same
        // holds for the other callbacks using it.
        assert resp != null;
        if (resp.isOk()) {
            getArticleDeleted().postValue(articleId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 开关文章的消息通知
     *
     * @param infom 0开启1关闭
     */
    public void turnOnOffNotification(String articleId, String userId, int infom) {
        // infom is sent unchanged and also captured for the callback, which picks its toast by it.
        // userId comes from the caller, not from UserCookies, and no userType is sent.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/getMessage")
                .put("articleId", articleId)
                .put("userId", userId)
                .put("infom", infom)
                .needToken(true);
        getModel().execute(request, resp -> onNotificationResult(infom, articleId, resp));
    }

    private void onNotificationResult(int infom, String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        // The bean is only the LiveBus payload; it is filled and posted on success alone.
        MomentBean momentBean = new MomentBean();
        if (resp.isOk()) {
            // Values other than 0 and 1 show no toast, yet the event below is still posted with
            // that value.
            if (infom == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_ctrl_moment_turn_on_notification_successfully));
            } else if (infom == 1) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_ctrl_moment_turn_off_notification_successfully));
            }
            //发布通知开关事件
            momentBean.setInfom(infom);
            momentBean.setArticleId(articleId);
            // Observers of this LiveBus key get the article id and the new infom value.
            LiveBus.getInstance().post("turn_on_off_notification", momentBean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 隐藏帖子
     */
    public void hideArticle(String articleId) {
        // oper is the constant 1 here, so this method only ever hides.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/article/hide")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("articleId", articleId)
                .put("oper", 1).needToken(true);
        getModel().execute(request, resp -> onHideResult(articleId, resp));
    }

    /**
     * Hiding an own post and hiding another user's post both report through getHideSucceeded(), so observers
     * cannot tell them apart.
     */
    private void onHideResult(String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            getHideSucceeded().postValue(articleId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 隐藏别人的帖子
     */
    public void hideOtherArticle(String articleId) {
        // This endpoint takes a hide field set to 1 rather than the oper field the own-post hide
        // uses.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/article/hideother")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("articleId", articleId)
                .put("hide", 1).needToken(true);
        getModel().execute(request, resp -> onHideOtherResult(articleId, resp));
    }

    /**
     * Same result handling as hiding an own post; success also goes to getHideSucceeded().
     */
    private void onHideOtherResult(String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            getHideSucceeded().postValue(articleId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 置顶
     *
     * @param topFlag 0未置顶  非0已置顶
     */
    public void topArticle(String articleId,
                  int topFlag) {
        // topFlag is the current state, so oper is its inverse: topFlag 0 sends oper 1 to pin,
        // while 1 or any other non-zero value sends oper 0 to unpin. The endpoint path depends on
        // AppConfig.enableLiveStream.
        getLoadingLiveData().postValue(true);
        //开启了直播站点，调用新的置顶接口
        HttpRequest request = HttpRequest.create(AppConfig.enableLiveStream ? "/moment/v1.0/tops" : "/moment/v1.0/article/top")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("articleId", articleId)
                //0取消 1置顶
                .put("oper", topFlag == 0 ? 1 : 0).needToken(true);
        // topFlag is captured so the callback can pick the unpin or the pin message.
        getModel().execute(request, resp -> onTopResult(articleId, topFlag, resp));
    }

    private void onTopResult(String articleId, int topFlag, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            // Pinning and unpinning both post to getPinSucceeded(), and observers receive only the
            // article id, not which way it went.
            getPinSucceeded().postValue(articleId);
            if (topFlag != 0) {//取消了置顶
                getWarningLiveData().postValue(StringUtils2.getString(R.string.post_txt_edit_unpin_successfully));
            } else {//置顶了
                getWarningLiveData().postValue(StringUtils2.getString(R.string.post_txt_edit_pin_on_top_successfully));
            }
        } else {
            //错误码201时返回已置顶的动态列表
            if (resp.getCode() == 201 && AppConfig.enableLiveStream) {
                // Only for code 201 with enableLiveStream on is the response data read as a
                // MomentListBean, whose list holds the already pinned moments.
                ArrayList<MomentBean> momentBeanList = resp.getData(MomentListBean.class).getList();
                TopMomentBeanList topMomentBeanList = new TopMomentBeanList();
                topMomentBeanList.setMomentBeanList(momentBeanList);
                // The requested articleId is stored with that list, so an observer of
                // getTopMomentList() has both the post that failed to pin and the pinned ones.
                topMomentBeanList.setTopArticleId(articleId);
                getTopMomentList().postValue(topMomentBeanList);
            } else {
                // Code 201 with enableLiveStream off also ends up here, as a plain error message.
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

    /**
     * 置顶文章替换
     */
    public void replaceTopArticle(String tarArticleId, String articleId) {
        // tarArticleId and articleId go out as separate fields, and the callback reports only
        // articleId through getPinSucceeded().
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/replace")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("articleId", articleId)
                .put("tarArticleId", tarArticleId)
                .needToken(true);
        getModel().execute(request, resp -> onReplaceTopResult(articleId, resp));
    }

    /**
     * Success reuses the pin toast and getPinSucceeded(), just as a plain pin does.
     */
    private void onReplaceTopResult(String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            getPinSucceeded().postValue(articleId);
            getWarningLiveData().postValue(StringUtils2.getString(R.string.post_txt_edit_pin_on_top_successfully));
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 收藏
     */
    public void collectArticle(String articleId) {
        // Saving reports a warning string and the article id; failure goes to the shared error
        // LiveData with no code filter.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/collect/addCollect")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("articleId", articleId).needToken(true);
        getModel().execute(request, resp -> onCollectResult(articleId, resp));
    }

    /**
     * The toast and getSaveSuccess() are both posted only on success, with the toast first.
     */
    private void onCollectResult(String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            getWarningLiveData().postValue(StringUtils2.getString(R.string.post_ctrl_moment_save_tips));
            getSaveSuccess().postValue(articleId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 取消收藏
     */
    public void uncollectArticle(String articleId) {
        // Same request shape as collectArticle, sent to the delete-collect endpoint.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/collect/deleteCollect")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("articleId", articleId).needToken(true);
        getModel().execute(request, resp -> onUncollectResult(articleId, resp));
    }

    /**
     * Mirrors the save callback, but success goes to getUnsaveSuccess().
     */
    private void onUncollectResult(String articleId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        assert resp != null;
        if (resp.isOk()) {
            getWarningLiveData().postValue(StringUtils2.getString(R.string.post_ctrl_moment_un_save_tips));
            getUnsaveSuccess().postValue(articleId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * 回复评论
     */
    public void replyComment(String articleId, String content,
                  ReplyOrDelReplyCommentLiveData replyData,
                  List<PostMomentBean.AtPart> hintList,
                  List<PostMomentBean.LabelPart> labelList, EmoticonImageBean contentInfo) {
        getLoadingLiveData().postValue(true);
        // commentId is always sent from replyData, whichever reply type is chosen below.
        String commentId = replyData.getCommentId();
        String replyId;
        int replyType;
        // TextUtils.isEmpty treats null and "" alike: with no reply comment id the request answers
        // the comment itself with replyType 0 and replyId "0", while an id such as "r9" sends
        // replyType 1 and replyId "r9".
        if (TextUtils.isEmpty(replyData.getReplyCommentId())) {//评论
            replyType = 0;
            replyId = "0";
        } else {//回复
            replyType = 1;
            replyId = replyData.getReplyCommentId();
        }

        // Sender id, nickname and image are read from UserCookies here, at request time.
        HttpRequest request = HttpRequest.create("/moment/v1.0/reply/add")
                .put("articleId", articleId)
                .put("commentId", commentId)
                .put("replyId", replyId)
                .put("replyType", replyType)
                .put("content", content)
                .put("fromUid", UserCookies.getUserInfo().getUserId())
                .put("fromUnickname", UserCookies.getUserInfo().getNickname())
                .put("fromUimg", UserCookies.getUserInfo().getImage())
                .put("hintList", PostSpanConverter.toHintBeans(hintList))
                .put("labelList", PostSpanConverter.toLabelBeans(labelList))
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("contentInfo", contentInfo)
                .needToken(true);
        // replyData itself is handed to the callback, which fills it and posts that same object.
        getModel().execute(request, resp -> onReplyResult(replyData, resp));
    }

    private void onReplyResult(ReplyOrDelReplyCommentLiveData replyData, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        //回复成功
        if (resp.isOk()) {
            // The new reply from the response is set on the caller's replyData before posting, so
            // the caller's own object changes too.
            replyData.setNewReplyCommentBean(resp.getData(ReplyCommentBean.class));
            getReplyResult().postValue(replyData);
        } else {
            // Unlike the other callbacks, a code that shouldShowMessage rejects still reaches the
            // user, as a toast. Accepted codes go to getErrorMessage().
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        }
    }

    /**
     * 分享链接
     */
    public void shareMoment(String articleId) {
        // Share type 0, with errors always sent to the shared error LiveData.
        requestShareUrl(articleId, 0, false);
    }

    /**
     * 获取分享类型为1的分享链接
     */
    public void sharePost(String articleId, boolean useErrorMessage) {
        // Share type 1; the caller picks which error stream is used.
        requestShareUrl(articleId, 1, useErrorMessage);
    }

    /**
     * 获取分享链接
     */
    public void requestShareUrl(String articleId, int shareType, boolean useErrorMessage) {
        getLoadingLiveData().postValue(true);
        // Only index 1, sent as param, and index 2, sent as sign, are used, so getSignParams must
        // return at least three entries.
        String[] sign = SignatureUtils.getSignParams();
        // No needToken(true) here; the request carries fromId and fromType plus the signature
        // fields instead.
        HttpRequest request = HttpRequest.create("/moment/v1.0/share")
                .put("articleId", articleId)
                .put("shareType", shareType)
                .put("fromId", UserCookies.getUserInfo().getUserId())
                .put("fromType", PostPrefs.getInstance().getUserType())
                .put("param", sign[1])
                .put("sign", sign[2]);

        getModel().execute(request, resp -> onShareUrlResult(useErrorMessage, resp));
    }

    private void onShareUrlResult(boolean useErrorMessage, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // The URL is read as a String from the data field; a null or empty value posts nothing
            // and raises no error, so the observer gets no result.
            String cdnUrl = (String) resp.getBasicValue("data");
            if (StringUtils2.isNotEmpty(cdnUrl))
                getShareUrl().postValue(cdnUrl);
        } else if (ErrorCodes.shouldShowMessage(resp.getCode())) {
            if (useErrorMessage) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

    //分享到聊天
    public void decideShareType(MomentBean momentBean, boolean useErrorMessage) {
        // Only the article id is sent, with no token, user fields or userType.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/share/decidetype")
                .put("articleId", momentBean.getArticleId());
        getModel().execute(request, resp -> onDecideShareTypeResult(momentBean, useErrorMessage, resp));
    }

    private void onDecideShareTypeResult(MomentBean momentBean, boolean useErrorMessage, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Success hands the original bean to MomentUtils.sendMomentToChat; no LiveData result
            // is posted, though loading was cleared above.
            MomentUtils.sendMomentToChat(momentBean);
        } else if (ErrorCodes.shouldShowMessage(resp.getCode())) {
            if (useErrorMessage) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

    /**
     * 屏蔽
     *
     * @param block 1屏蔽 0取消屏蔽
     */
    public void setBlockState(String otherId, int block, int targetUserType) {
        // No loading flag is raised; results come back only as a toast, a LiveBus event or an
        // error message.
        HttpRequest request = HttpRequest.create("/moment/v1.0/getBlockArticle")
                .needToken(true)
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("otherId", otherId).put("targetUserType", targetUserType)
                .put("block", block);
        getModel().execute(request,
                resp -> onBlockResult(block, otherId, resp));
    }

    private void onBlockResult(int block, String otherId, BaseResp resp) {
        if (resp.isOk()) {
            // Block values other than 1 and 0 show no toast but still post the refresh event. The
            // strings come from the common module's R class.
            if (block == 1) {
                ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_moment_block_successfully));
            } else if (block == 0) {
                ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.post_ctrl_moment_unblock_successfully));
            }
            // Listeners on "post_refresh_block" receive the other user's id after either blocking
            // or unblocking.
            LiveBus.getInstance().post("post_refresh_block", otherId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }
}
