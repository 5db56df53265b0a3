/*
 * Sends chat messages by writing them through MessageDao first and only then using the network.
 * sendAuto is the general entry: after ChatMessageFactory.refreshForSend, it chooses between a
 * direct send and an upload, and between an insert (new ids) and a save-or-update (kept ids). A
 * direct send runs persistAndSend, then onSaved or onUpdated, then PacketFactory.chatSendPacket
 * and PacketSender.send. An upload runs persistAndUpload and then checkAndUpload, which asks the
 * file service by md5 whether the file exists and otherwise uploads it. Both upload outcomes end
 * in applyUploadUrls, which re-enters persistAndSend as an update; the UI hears about every step
 * only through LiveBus posts.
 */
package com.belvelio.sasa.common.nio;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.MediaType;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.util.CryptoUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.SignatureUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import java.io.File;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.litepal.crud.callback.SaveCallback;

/**
 * 统一的"消息发送入口".
 *
 * <p>负责 "DAO 层 (persist) → 网络层 (SendPacket / FileUpload)" 的桥接,
 * 不直接写 UI; 持久化结果和网络结果都通过 {@link LiveBus} 事件反馈到上层.
 *
 * <p>主要流程:</p>
 * <ol>
 *     <li>入口判断消息"是直接发"还是"先上传文件再发";</li>
 *     <li>把消息写库 ({@link MessageDao});</li>
 *     <li>写库成功后通过 {@link LiveBus} 通知 UI;</li>
 *     <li>通过 {@link PacketSender#send(SendPacket)} 发出消息包;</li>
 *     <li>写库失败时弹 Toast 提示用户.</li>
 * </ol>
 *
 * <p>所有方法都是 static，不持有任何字段。</p>
 */
public class MessageSender {

    /**
     * 直接发送消息，无额外处理（文本、纯网络消息等）。
     */
    public static void send(MyMessage message) {
        // Always takes the insert path (saveMessageAsync), with no id refresh and no upload check.
        persistAndSend(message, false);
    }

    /**
     * 文件/图片类消息：先把消息写入本地数据库，随后上传文件，拿到服务端地址后再发送。
     */
    public static void sendWithUpload(MyMessage message) {
        // Always inserts and then runs the md5 check or upload, without refreshForSend. local_url
        // must be non-null, because checkAndUpload builds a File from it.
        persistAndUpload(message, false);
    }

    /**
     * 智能发送入口：根据消息类型自动判断是否需要先上传文件。
     *
     * @return 是否重新生成了消息 ID
     */
    public static boolean sendAuto(MyMessage message) {
        // 检查消息是否"超时"，超时则重新生成消息 ID
        boolean timeRefresh = ChatMessageFactory.refreshForSend(message);

        // Types 1, 9, 8, 16 and 7 are never uploaded. Type 2 uploads only when img_url is empty,
        // and every other type only when file_url is empty. The local_url check below can still
        // cancel an upload: a type 3 message with an empty file_url and an empty local_url is sent
        // directly.
        boolean needUpload;
        switch (message.getMsgType()) {
            case 1:
            case 9:
            case 8:
            case 16:
            case 7:
                needUpload = false;
                break;
            case 2:
                // 图片：有网络图地址则无需再上传
                needUpload = TextUtils.isEmpty(message.getMyMessageJson().getImg_url());
                break;
            default:
                // 通用文件：有网络文件地址则无需再上传
                needUpload = TextUtils.isEmpty(message.getMyMessageJson().getFile_url());
        }

        // 附加条件：本地文件路径为空则无论如何都不能上传
        if (TextUtils.isEmpty(message.getMyMessageJson().getLocal_url())) {
            needUpload = false;
        }

        // New ids (timeRefresh true) need a fresh insert. Kept ids go through saveOrUpdate, so the
        // row already stored under that id is reused.
        if (needUpload) {
            if (timeRefresh)
                persistAndUpload(message, false);
            else
                persistAndUpload(message, true);
        } else {
            if (timeRefresh)
                persistAndSend(message, false);
            else
                persistAndSend(message, true);
        }

        return timeRefresh;
    }

    /**
     * 先把消息入库，再发起真正的网络请求。
     * @param update 是否为ID 未变化情况
     */
    private static void persistAndSend(MyMessage msgModel, boolean update) {
        // State 100 is set before the save, so both the stored row and the later LiveBus post
        // carry it. The packet is sent only from the save callback, after a successful write.
        msgModel.setMsgState(100);
        if (!update)
            MessageDao.getInstance().saveMessageAsync(msgModel, success -> onSaved(msgModel, success));
        else
            MessageDao.getInstance().saveOrUpdateMessageAsync(msgModel, success -> onUpdated(msgModel, success));
    }

    /**
     * Runs when the insert finishes. Only a successful write leads to a UI post and a network
     * send; a failed write shows a toast and sends nothing.
     */
    private static void onSaved(MyMessage msgModel, boolean success) {
        if (success) {
            // 数据库写入成功，通知 UI 刷新消息列表
            LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_ADD_ITEM, msgModel);

            // 如果目标用户处于客服会话，则切换客服状态并通知
            if (CustomerServiceStatusManager.getInstance().isInService(msgModel.getTargetId())) {
                CustomerServiceStatusManager.getInstance().setCurStatus(msgModel.getTargetId(), 2);
                LiveBus.getInstance().post(LiveBusKey.CUSTOMER_SERVICE_APPORTION, true);
            }

            // 把消息转换成网络包并发出
            SendPacket packet = PacketFactory.chatSendPacket(msgModel);
            packet.setClientMsgId(msgModel.getClientMsgId());
            PacketSender.send(packet);
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
        }
    }


    /**
     * Works like onSaved, but posts UPDATE_ITEM for an existing list entry. For customer-service
     * targets it only posts CUSTOMER_SERVICE_APPORTION and does not set the current status to 2.
     */
    private static void onUpdated(MyMessage msgModel, boolean success) {
        if (success) {
            // 数据库写入成功，通知 UI 刷新指定消息项
            LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM, msgModel);

            // 如果目标用户处于客服会话，则发出客服通知
            if (CustomerServiceStatusManager.getInstance().isInService(msgModel.getTargetId())) {
                LiveBus.getInstance().post(LiveBusKey.CUSTOMER_SERVICE_APPORTION, true);
            }

            // 把消息转换成网络包并发出
            SendPacket packet = PacketFactory.chatSendPacket(msgModel);
            packet.setClientMsgId(msgModel.getClientMsgId());
            PacketSender.send(packet);
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
        }
    }

    /**
     * Makes the same storage choice as persistAndSend, but its next step is the file check or
     * upload. The packet is sent later, from applyUploadUrls.
     */
    private static void persistAndUpload(MyMessage msgModel, boolean update) {
        msgModel.setMsgState(100);
        if (!update)
            MessageDao.getInstance().saveMessageAsync(msgModel, success -> onUploadSaved(msgModel, success));
        else
            MessageDao.getInstance().saveOrUpdateMessageAsync(msgModel, success -> onUploadUpdated(msgModel, success));
    }

    private static void onUploadSaved(MyMessage msgModel, boolean success) {
        if (success) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_ADD_ITEM, msgModel);
            // The list entry is posted before the upload starts, so the progress posts from
            // uploadMedia update an item already shown.
            checkAndUpload(msgModel);
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
        }
    }

    private static void onUploadUpdated(MyMessage msgModel, boolean success) {
        if (success) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM, msgModel);
            checkAndUpload(msgModel);
        } else {
            ToastUtil.showCustomToastRes(R.string.common_tip_on_error);
        }
    }

    /**
     * 先按文件 md5 检查服务端是否已有该文件, 没有时再上传
     */
    @SuppressLint("CheckResult")
    private static void checkAndUpload(MyMessage msgModel) {
        // The md5 hash and the existence request run on the io scheduler, and the handlers run on
        // the Android main thread. Any error in hashing, signing or the request goes to
        // onCheckError, which still uploads.
        File file = new File(msgModel.getMyMessageJson().getLocal_url());
        Observable.<String>create(emitter -> emitFileHash(file, emitter))
                .flatMap(MessageSender::checkFileExists)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        result -> handleExistResponse(msgModel, file, result),
                        throwable -> onCheckError(msgModel, throwable)
                );
    }

    private static void emitFileHash(File file, ObservableEmitter<String> emitter) throws Exception {
        emitter.onNext(CryptoUtils.md5Hex(file));
    }

    /**
     * Posts the md5 together with elements 1 and 2 of SignatureUtils.getSignParams(), sent as
     * param and sign, to /fileservice/isornotexit.
     */
    private static ObservableSource<ResponseBody> checkFileExists(String filemd5) throws Exception {
        String[] signInfo = SignatureUtils.getSignParams();
        HttpRequest signRequest = HttpRequest.create("/fileservice/isornotexit")
                .addParam("param", signInfo[1])
                .addParam("sign", signInfo[2])
                .addParam("filemd5", filemd5);

        return HttpClient.getInstance().getApi().postJson(signRequest.getUrl(), signRequest.getBody(), signRequest.getHeaders()).toObservable();
    }

    private static void handleExistResponse(MyMessage msgModel, File file, ResponseBody responseBody) throws Exception {
        /*
         * code为0且有data字段时，说明服务器已经有该文件, 直接用data里面的地址发送消息；
         * 否则走上传流程。
         */
        try {

            // A hit needs code 0, a data object and a non-empty master. In that case size and
            // file_update are both set to the local file length and no upload happens. Any other
            // reply, or a parse error, falls back to uploadMedia.
            String jsonStr = responseBody.string();
            JSONObject obj = new JSONObject(jsonStr);
            int code = obj.getInt("code");

            if (0 == code && obj.has("data")) {
                String data = obj.getJSONObject("data").toString();
                FileUploadBean uploadbean = GsonProvider.getGson().fromJson(data, FileUploadBean.class);
                if (uploadbean != null && !TextUtils.isEmpty(uploadbean.getMaster())) {
                    msgModel.getMyMessageJson().setSize(file.length());
                    msgModel.getMyMessageJson().setFile_update(file.length());
                    applyUploadUrls(uploadbean, msgModel);
                } else {
                    uploadMedia(msgModel);
                }
            } else {
                uploadMedia(msgModel);
            }
        } catch (Exception e) {
            uploadMedia(msgModel);
        }
    }

    private static void onCheckError(MyMessage msgModel, Throwable throwable) throws Exception {
        // 检查出错时直接走上传流程
        uploadMedia(msgModel);
    }

    /**
     * 开始真正的媒体文件上传
     */
    private static void uploadMedia(MyMessage msgModel) {
        String filePath = msgModel.getMyMessageJson().getLocal_url();
        int mediaType = MediaType.getMediaType(msgModel.getMsgType());
        FileHttpUtil.uploadFile(new File(filePath), mediaType, true, new FileUploadCallback() {
            @Override
            public void onMainProgress(long uploaded, long total, boolean done) {
                LogUtils.logMessage("uploaded=" + uploaded + "\ntotal=" + total);
                MyMessageJson json = msgModel.getMyMessageJson();
                // size is taken from the upload total only while it is still 0, so a size set
                // earlier is kept. Each progress tick posts UPDATE_ITEM for the same message
                // object.
                if (json.getSize() == 0) json.setSize(total);
                json.setFile_update(uploaded);
                LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM, msgModel);
            }

            @Override
            public void onMainFailure(int errorCode, final String err) {
                LogUtils.logMessage("upload error--> errorCode:" + errorCode + "\n err:" + err);
                // On failure, progress is reset to 0 and msgState 102 is stored. The UI is told
                // only if that write succeeds, and no packet is sent.
                msgModel.getMyMessageJson().setFile_update(0);
                msgModel.setMsgState(102);
                MessageDao.getInstance().saveOrUpdateMessageAsync(msgModel, new SaveCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            LiveBus.getInstance().post(LiveBusKey.CHAT_SEND_MESSAGE_RESULT_UPDATE_ITEM, msgModel);
                        }
                    }
                });
            }

            @Override
            public void onMainResponse(FileUploadBean bean) {
                LogUtils.logMessage("upload success");
                applyUploadUrls(bean, msgModel);
            }
        });
    }

    /**
     * 把服务端回的地址写入消息对象，并发起真正的发送。
     *
     * @param bean     服务端返回的地址对象
     * @param msgModel 消息对象
     */
    private static void applyUploadUrls(FileUploadBean bean, MyMessage msgModel) {
        String master = bean.getMaster();
        // Types 2 and 6 get master as img_url, and types 3 and 5 get it as file_url. Type 4 gets
        // master as file_url and slave as img_url. Any other type gets no URL but is still sent.
        if (msgModel.getMsgType() == 2) {
            msgModel.getMyMessageJson().setImg_url(master);
        } else if (msgModel.getMsgType() == 4) {
            msgModel.getMyMessageJson().setFile_url(master);
            msgModel.getMyMessageJson().setImg_url(bean.getSlave());
        } else if (msgModel.getMsgType() == 3) {
            msgModel.getMyMessageJson().setFile_url(master);
        } else if (msgModel.getMsgType() == 5) {
            msgModel.getMyMessageJson().setFile_url(master);
        } else if (msgModel.getMsgType() == 6) {
            msgModel.getMyMessageJson().setImg_url(master);
        }

        msgModel.getMyMessageJson().setFile_update(msgModel.getMyMessageJson().getFile_update());
        // The row was already written by persistAndUpload, so update is true: the save overwrites
        // that row and onUpdated then sends the packet.
        persistAndSend(msgModel, true);
    }
}
