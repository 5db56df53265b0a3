/*
 * Drives a notice chat screen. PostChatDao loads chat history for an article straight into
 * chatListLiveData, while sending and translating are HTTP requests run by the model. Their
 * results go to separate LiveData that the screen observes. Loading and error LiveData come from
 * the base class, and translation sets the loading flag for the length of its request. A
 * translation result carries the message id, and indexOfChatMessage turns that id back into a list
 * position.
 */
package com.belvelio.sasa.post.business.notification;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.post.PostChatBean;
import com.belvelio.sasa.common.db.dao.PostChatDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.base.BasePostDefault;
import com.belvelio.sasa.post.business.bean.PostSendChatLiveData;
import com.belvelio.sasa.post.business.bean.TranslateMomentLiveData;

import java.util.List;

public class PostNoticeChatViewModel extends AbsViewModel<BasePostDefault> {
    private MutableLiveData<PostSendChatLiveData> sendResultLiveData = new MutableLiveData<>();
    private MutableLiveData<List<PostChatBean>> chatListLiveData = new MutableLiveData<>();
    /**
     * Created lazily on the first getTranslateLiveData call and null until then, so always read it
     * through the getter.
     */
    private MutableLiveData<TranslateMomentLiveData> translateLiveData;

    public PostNoticeChatViewModel(@NonNull Application application) {
        super(application);

    }

    public MutableLiveData<TranslateMomentLiveData> getTranslateLiveData() {
        if (translateLiveData == null)
            translateLiveData = new MutableLiveData<>();

        return translateLiveData;
    }

    public MutableLiveData<List<PostChatBean>> getChatListLiveData() {
        return chatListLiveData;
    }

    public MutableLiveData<PostSendChatLiveData> getSendResultLiveData() {
        return sendResultLiveData;
    }

    /**
     * The history load by lastId and msgId and the list load with its refresh flag both write to
     * the same chatListLiveData, so one observer gets both.
     */
    public void loadChatPage(String articleId, int lastId, String msgId) {
        PostChatDao.getInstance().loadChatHistory(chatListLiveData, articleId, lastId, msgId);
    }

    public void loadChatMessages(String articleId, String msg, boolean isRefresh) {
        PostChatDao.getInstance().loadChatList(chatListLiveData, articleId, msg, isRefresh);
    }

    /**
     * An empty message returns before any request, so no send result is posted for it; fromId
     * carries the article id and the body is sent as JSON.
     */
    public void sendChatMessage(String articleId, String msg, String targetUserId, int targetUserType) {
        if (StringUtils2.isEmpty(msg)) {
            return;
        }
        HttpRequest request = HttpRequest.create("/moment/v1.0/public/chat/send")
                .addParam("fromId", (Object) articleId)
                .addParam("toId", (Object) targetUserId)
                .addParam("targetUserType", targetUserType)
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("msg", (Object) msg)
                .setJsonBody(true);
        getModel().execute(request, this::onSendChatResponse);

    }

    /**
     * The send result is posted on success and on failure; a failure also posts the server message
     * as an error, or a generic network message when the server sent none.
     */
    private void onSendChatResponse(BaseResp resp) {
        PostSendChatLiveData sendChatLiveData = new PostSendChatLiveData();
        sendChatLiveData.setResultSuccess(resp.isOk());
        getSendResultLiveData().postValue(sendChatLiveData);
        if (!resp.isOk()) {
            if (StringUtils2.isEmpty(resp.getMsg())) {
                getErrorLiveData().postValue(StringUtils2.getString(R.string.common_txt_empty_network_not_good));
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

    /**
     * The original message text is sent, and the target is the current app language code.
     */
    public void translateChatMessage(PostChatBean chat) {
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/moment/v1.0/translate")
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("target", (Object) LanguageManager.getInstance().getLanguageCode())
                .addParam("text", (Object) chat.getMsg());

        getModel().execute(request, resp -> onTranslateResponse(chat, resp));
    }

    /**
     * Loading is cleared first so the indicator stops whatever the outcome; on failure the server
     * message is posted as-is, with no fallback text.
     */
    private void onTranslateResponse(PostChatBean chat, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            TranslateMomentLiveData translateLiveData = new TranslateMomentLiveData();
            String text = resp.getDataBasicValue("text");
            translateLiveData.setMsgId(chat.getMsgId());
            translateLiveData.setText(text);
            translateLiveData.setRequestSuccess(resp.isOk());
            getTranslateLiveData().postValue(translateLiveData);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * Returns the first index whose bean has msgId and skips null entries; a null or empty list,
     * an empty msgId or no match gives -1, and ids [a, b, b] looking up b give 1.
     */
    public int indexOfChatMessage(List<PostChatBean> list, String msgId) {
        if (list != null && list.size() > 0 && !TextUtils.isEmpty(msgId)) {
            for (int i = 0; i < list.size(); i++) {
                PostChatBean item = list.get(i);
                if (item != null && msgId.equals(item.getMsgId())) {
                    return i;
                }
            }
        }
        return -1;
    }

}
