/*
 * Backs the reply screen of a comment. Each public action builds an HttpRequest for one moment
 * endpoint and hands it to getModel().request. A private on...Result callback then turns the
 * BaseResp into a bean posted on that action's own LiveData: reply list, new reply, delete, like,
 * unlike, hide, show, translate, and remind or label suggestions. Failures go to a toast, to
 * errorMessage or to the base error LiveData, depending on the action. The only state kept between
 * calls is three page counters (replies, reminds, labels) and two remembered search texts, so each
 * load-more call depends on the counter the earlier calls left behind.
 */
package com.belvelio.sasa.post.business.post;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.post.EmoticonImageBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.post.ErrorCodes;
import com.belvelio.sasa.post.PostSpanConverter;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.DelReplyResultBean;
import com.belvelio.sasa.post.business.bean.LabelBean;
import com.belvelio.sasa.post.business.bean.LabelListLiveData;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.bean.RemindListLiveData;
import com.belvelio.sasa.post.business.bean.ReplyCommentBean;
import com.belvelio.sasa.post.business.bean.ReplyListBean;
import com.belvelio.sasa.post.business.bean.ReplyListLiveData;
import com.belvelio.sasa.post.business.bean.ReplyOrDelReplyCommentLiveData;
import com.belvelio.sasa.post.business.bean.TranslateMomentLiveData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PostReplyListViewModel extends AbsViewModel<BasePostDefault> {

    /**
     * Page sent as pageNum by loadReplies, starting at 0 and raised by one on each load-more call.
     */
    private int replyPage = 0;
    private MutableLiveData<ReplyListLiveData> replyListLiveData = new MutableLiveData<>();
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> newReplyLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> requestResultLiveData = new MutableLiveData<>();
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> deleteReplyLiveData = new MutableLiveData<>();
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> likeLiveData = new MutableLiveData<>();
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> unlikeLiveData = new MutableLiveData<>();
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> hideLiveData = new MutableLiveData<>();
    private MutableLiveData<ReplyOrDelReplyCommentLiveData> showLiveData = new MutableLiveData<>();
    /**
     * Created lazily by getTranslateLiveData, as errorMessage is by getErrorMessage; callbacks
     * always reach these through the getters, so the instance exists even if no view asked for it
     * first.
     */
    private MutableLiveData<TranslateMomentLiveData> translateLiveData;
    private MutableLiveData<String> errorMessage;


    public PostReplyListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * onLikeResult and onUnlikeResult post the server message here only when
     * ErrorCodes.shouldShowMessage accepts the response code.
     */
    public MutableLiveData<String> getErrorMessage() {
        if (errorMessage == null) {
            errorMessage = new MutableLiveData<>();
        }
        return errorMessage;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getShowLiveData() {
        if (showLiveData == null) {
            showLiveData = new MutableLiveData<>();
        }
        return showLiveData;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getHideLiveData() {
        if (hideLiveData == null) {
            hideLiveData = new MutableLiveData<>();
        }
        return hideLiveData;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getLikeLiveData() {
        return likeLiveData;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getUnlikeLiveData() {
        return unlikeLiveData;
    }

    public MutableLiveData<TranslateMomentLiveData> getTranslateLiveData() {
        if (translateLiveData == null) {
            translateLiveData = new MutableLiveData<>();
        }
        return translateLiveData;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getDeleteReplyLiveData() {
        return deleteReplyLiveData;
    }

    public MutableLiveData<Boolean> getRequestResultLiveData() {
        return requestResultLiveData;
    }

    public MutableLiveData<ReplyOrDelReplyCommentLiveData> getNewReplyLiveData() {
        return newReplyLiveData;
    }

    public MutableLiveData<ReplyListLiveData> getReplyListLiveData() {
        return replyListLiveData;
    }

    /**
     * Requests one page of 20 replies for commentId, with loadMore raising replyPage before the
     * request is built; for example, starting from 0, three load-more calls send pageNum 3.
     */
    public void loadReplies(String commentId, boolean loadMore) {
        if (loadMore) {
            replyPage++;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/reply/list")
                .put("pageNum", replyPage).put("pageSize", 20)
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("commentId", (Object) commentId);
        // Results reach the view only through replyListLiveData, when this callback runs on the
        // response.
        getModel().request(request, resp -> onReplyListResult(resp));
    }

    /**
     * Builds a fresh ReplyListLiveData per response: on success it carries the list and the
     * server's hasNextPage flag, and on failure only requestSuccess false with no data.
     */
    private void onReplyListResult(BaseResp resp) {
        ReplyListLiveData data = new ReplyListLiveData();
        if (resp.isOk()) {
            //返回数据，转换
            ReplyListBean listBean = resp.getData(ReplyListBean.class);
            data.setRequestSuccess(true);
            data.setDatas(listBean.getList());
            data.setHasMoreData(listBean.isHasNextPage());
        } else {
            data.setRequestSuccess(false);
        }
        // postValue delivers the value to observers on the main thread, whatever thread this
        // callback runs on.
        getReplyListLiveData().postValue(data);
    }

    /**
     * Deletes reply replyCommentId under parentCommentId as the current user; the success response
     * data is read as DelReplyResultBean.
     */
    public void deleteReply(final String parentCommentId, final String replyCommentId) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/reply/del")
                .put("id", (Object) replyCommentId).put("returnReply", true)
                .put("userId", (Object) UserCookies.getUserInfo().getUserId())
                .put("userType", PostPrefs.getInstance().getUserType());
        // Both ids are captured so the result names which reply under which comment was removed.
        getModel().request(request, resp -> onDeleteReplyResult(replyCommentId, parentCommentId, resp));
    }

    private void onDeleteReplyResult(String replyCommentId, String parentCommentId, BaseResp resp) {
        if (resp.isOk()) {
            DelReplyResultBean data = resp.getData(DelReplyResultBean.class);
            ReplyOrDelReplyCommentLiveData replyResult = new ReplyOrDelReplyCommentLiveData();
            replyResult.setReplyCommentId(replyCommentId);
            replyResult.setCommentId(parentCommentId);
            replyResult.setDelReplyResultBean(data);
            getDeleteReplyLiveData().postValue(replyResult);
        } else {
            // Failure shows a fixed localized message rather than the server text, and nothing is
            // posted to deleteReplyLiveData.
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_del_fail));
        }
    }

    /**
     * Sends a reply with mentions, labels and an optional emoticon image, converting the span
     * lists through PostSpanConverter. The passed data object is reused as the result carrier: the
     * same instance comes back on newReplyLiveData with the created reply set. Loading is switched
     * on here and off in onAddReplyResult.
     */
    public void addReply(String articleId, String content, ReplyOrDelReplyCommentLiveData data,
                         List<PostMomentBean.AtPart> hintList, List<PostMomentBean.LabelPart> labelList,
                         EmoticonImageBean emoticonImageBean) {
        getLoadingLiveData().postValue(true);
        String commentId = data.getCommentId();
        String replyId;
        int type;
        // An empty replyCommentId means a reply straight to the comment, sent as replyId "0" and
        // replyType 0. Otherwise, for example with replyCommentId "77", the request sends replyId
        // "77" and replyType 1.
        if (TextUtils.isEmpty(data.getReplyCommentId())) {
            replyId = "0";
            type = 0;
        } else {
            replyId = data.getReplyCommentId();
            type = 1;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/reply/add")
                .put("articleId", (Object) articleId).put("commentId", (Object) commentId)
                .put("replyId", (Object) replyId)
                .put("replyType", type).put("content", (Object) content)
                .put("fromUid", (Object) UserCookies.getUserInfo().getUserId())
                .put("fromUnickname", (Object) UserCookies.getUserInfo().getNickname())
                .put("fromUimg", (Object) UserCookies.getUserInfo().getImage())
                .put("hintList", PostSpanConverter.toHintBeans(hintList))
                .put("labelList", PostSpanConverter.toLabelBeans(labelList))
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("contentInfo", emoticonImageBean);
        getModel().request(request, resp -> onAddReplyResult(data, resp));
    }

    private void onAddReplyResult(ReplyOrDelReplyCommentLiveData data, BaseResp resp) {
        // Loading is cleared before the branch so the spinner stops on both success and failure.
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            ReplyCommentBean commentBean = resp.getData(ReplyCommentBean.class);
            data.setNewReplyCommentBean(commentBean);
            getNewReplyLiveData().postValue(data);
        } else {
            ToastUtil.showCustomToastText(resp.getMsg());
        }
        // Posted after the branch, so observers get true or false for every add attempt, even when
        // newReplyLiveData was not updated.
        getRequestResultLiveData().postValue(resp.isOk());
    }

    /**
     * Linear search for the first reply whose getReplyCommentId equals replyCommentId, skipping
     * null entries. Returns -1 for a null or empty list, an empty id or no match.
     */
    public int indexOfReply(List<ReplyCommentBean> data, String replyCommentId) {
        if (data != null && data.size() > 0) {
            if (!TextUtils.isEmpty(replyCommentId)) {
                for (int i = 0; i < data.size(); i++) {
                    ReplyCommentBean commentBean = data.get(i);
                    if (commentBean != null) {
                        if (replyCommentId.equals(commentBean.getReplyCommentId())) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * State for the remind and label suggestion lists; each list keeps its own page and the search
     * text from its last fresh load.
     */
    private MutableLiveData<RemindListLiveData> remindLiveData;
    private String remindSearchText;
    private MutableLiveData<LabelListLiveData> labelLiveData;

    private String labelSearchText;
    private int labelPage = 0;
    private int remindPage = 0;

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
     * A fresh load resets remindPage to 0 and stores searchText; load-more raises the page and
     * reuses the stored text, ignoring the argument. For example, loadReminds(false, "an") then
     * loadReminds(true, "x") sends page 0 with "an", then page 1 with "an", 3 items per page.
     */
    public void loadReminds(boolean loadMore, String searchText) {
        if (loadMore) {
            remindPage += 1;
        } else {
            remindPage = 0;
            remindSearchText = searchText;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/getRemind").put("page", remindPage).put("size", 3)
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("searchText", (Object) remindSearchText);
        // loadMore is passed through so the result tells the observer whether to append or
        // replace.
        getModel().request(request, resp -> onRemindResult(loadMore, resp));
    }

    /**
     * On success the list is parsed with a TypeToken, because the generic ArrayList<RemindBean>
     * type cannot be written as a class literal. On failure a result with requestSuccess false is
     * still posted, so the list can stop loading, and the server message also goes to the base
     * error LiveData.
     */
    private void onRemindResult(boolean loadMore, BaseResp resp) {
        RemindListLiveData remindListData = new RemindListLiveData();
        if (resp.isOk()) {
            remindListData.setRequestSuccess(resp.isOk());
            remindListData.setAppend(loadMore);

            Type type = new TypeToken<ArrayList<RemindBean>>() {
            }.getType();
            ArrayList<RemindBean> resultLists = (ArrayList<RemindBean>) resp.getList(type);
            remindListData.setDatas(resultLists);
            remindListData.setHasMoreData(resultLists.size() < 3);
            getRemindLiveData().postValue(remindListData);
        } else {
            remindListData.setRequestSuccess(resp.isOk());
            getRemindLiveData().postValue(remindListData);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Follows the same paging and search-text rule as loadReminds, but on labelPage and
     * labelSearchText, so the two suggestion lists page independently.
     */
    public void loadLabels(boolean loadMore, String searchText) {
        if (loadMore) {
            labelPage += 1;
        } else {
            labelPage = 0;
            labelSearchText = searchText;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/getLabelList").put("page", labelPage).put("size", 3).put("userType",
                PostPrefs.getInstance().getUserType()).put("searchText", (Object) labelSearchText);
        getModel().request(request, resp -> onLabelResult(loadMore, resp));
    }

    /**
     * Mirrors onRemindResult for LabelBean items, posting to labelLiveData.
     */
    private void onLabelResult(boolean loadMore, BaseResp resp) {
        LabelListLiveData labelListData = new LabelListLiveData();
        if (resp.isOk()) {
            labelListData.setRequestSuccess(resp.isOk());
            labelListData.setAppend(loadMore);

            Type type = new TypeToken<ArrayList<LabelBean>>() {
            }.getType();
            ArrayList<LabelBean> resultLists = (ArrayList<LabelBean>) resp.getList(type);
            labelListData.setDatas(resultLists);
            labelListData.setHasMoreData(resultLists.size() < 3);
            getLabelLiveData().postValue(labelListData);
        } else {
            labelListData.setRequestSuccess(resp.isOk());
            getLabelLiveData().postValue(labelListData);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }


    /**
     * Translates text into the current language from LanguageManager. commentId and replyId are
     * not sent; they are only carried to the result so the observer can match the translation to
     * its item.
     */
    public void translate(String text, String commentId, String replyId) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/translate")
                .put("userType", PostPrefs.getInstance().getUserType())
                .put("target", (Object) LanguageManager.getInstance().getLanguage()).put("text", (Object) text);
        getModel().request(request, resp -> onTranslateResult(commentId, replyId, resp));
    }

    private void onTranslateResult(String commentId, String replyId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            TranslateMomentLiveData listLiveData = new TranslateMomentLiveData();
            // The translated string is read from the text field of the response data.
            String text = resp.getDataBasicValue("text");
            listLiveData.setCommentId(commentId);
            listLiveData.setReplyId(replyId);
            listLiveData.setText(text);
            listLiveData.setRequestSuccess(resp.isOk());
            getTranslateLiveData().postValue(listLiveData);
        } else {
            // On failure nothing is posted to translateLiveData; only the server message goes out.
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Likes reply replyCommentId as the current user. The request field commentId receives
     * replyCommentId, while this method's commentId only travels to the result to identify the
     * parent.
     */
    public void likeComment(String commentId, String replyCommentId) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/commentlike/add")
                .put("commentId", (Object) replyCommentId)
                .put("likeId", (Object) UserCookies.getUserInfo().getUserId())
                .put("userType", PostPrefs.getInstance().getUserType()).setSilent(true);
        getModel().request(request, resp -> onLikeResult(commentId, replyCommentId, resp));
    }

    private void onLikeResult(String commentId, String replyCommentId, BaseResp resp) {
        if (resp.isOk()) {
            ReplyOrDelReplyCommentLiveData data = new ReplyOrDelReplyCommentLiveData();
            data.setCommentId(commentId);
            data.setReplyCommentId(replyCommentId);
            getLikeLiveData().postValue(data);
        } else {
            // Codes accepted by ErrorCodes.shouldShowMessage surface the server text through
            // errorMessage; any other failure shows the generic like-failed toast.
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_like_fail));
            }
        }
    }

    /**
     * Counterpart of likeComment on the cancel endpoint, with the same field mapping and failure
     * handling.
     */
    public void unlikeComment(String commentId, String replyCommentId) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/commentlike/cancel").put("commentId", (Object) replyCommentId)
                .put("likeId", (Object) UserCookies.getUserInfo().getUserId())
                .put("userType", PostPrefs.getInstance().getUserType()).setSilent(true);
        getModel().request(request, resp -> onUnlikeResult(commentId, replyCommentId, resp));
    }

    private void onUnlikeResult(String commentId, String replyCommentId, BaseResp resp) {
        if (resp.isOk()) {
            ReplyOrDelReplyCommentLiveData data = new ReplyOrDelReplyCommentLiveData();
            data.setCommentId(commentId);
            data.setReplyCommentId(replyCommentId);
            getUnlikeLiveData().postValue(data);
        } else {
            if (ErrorCodes.shouldShowMessage(resp.getCode())) {
                getErrorMessage().postValue(resp.getMsg());
            } else {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_like_fail));
            }
        }
    }


    /**
     * Hides reply replyCommentId. As with the like calls, it sends replyCommentId as commentId and
     * keeps commentId only for the posted result.
     */
    public void hideComment(String commentId, String replyCommentId) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/comment/hide").put("commentId", (Object) replyCommentId)
                .put("userType", PostPrefs.getInstance().getUserType()).setSilent(true);
        getModel().request(request, resp -> onHideResult(commentId, replyCommentId, resp));
    }

    private void onHideResult(String commentId, String replyCommentId, BaseResp resp) {
        if (resp.isOk()) {
            ReplyOrDelReplyCommentLiveData data = new ReplyOrDelReplyCommentLiveData();
            data.setCommentId(commentId);
            data.setReplyCommentId(replyCommentId);
            getHideLiveData().postValue(data);
        } else {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_hide_fail));
        }
    }

    /**
     * Calls the show endpoint with the same fields as hideComment; success goes to showLiveData.
     */
    public void showComment(String commentId, String replyCommentId) {
        HttpRequest request = HttpRequest.create("/moment/v1.0/comment/show").put("commentId", (Object) replyCommentId)
                .put("userType", PostPrefs.getInstance().getUserType()).setSilent(true);
        getModel().request(request, resp -> onShowResult(commentId, replyCommentId, resp));
    }

    private void onShowResult(String commentId, String replyCommentId, BaseResp resp) {
        if (resp.isOk()) {
            ReplyOrDelReplyCommentLiveData data = new ReplyOrDelReplyCommentLiveData();
            data.setCommentId(commentId);
            data.setReplyCommentId(replyCommentId);
            getShowLiveData().postValue(data);
        } else {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.post_txt_hide_fail));
        }
    }
}
