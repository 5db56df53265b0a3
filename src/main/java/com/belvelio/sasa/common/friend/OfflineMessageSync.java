/*
 * Fetches offline chat data page by page from /notice/offlineMessage when push is disabled; when
 * push is enabled, the login and push entry points hand off to OfflineMessageManager instead. Each
 * page is sorted by item type into messages, message-state changes and notices. These are written
 * to the database on an RxJava io thread, and then on the main thread a partial-success event is
 * posted and the next page is requested from the last item's server time, until a page comes back
 * empty. syncState guards against overlapping runs, and a failed run is only retried from
 * syncOnReturn.
 */
package com.belvelio.sasa.common.friend;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.AvInviteMsg;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.OfflineData;
import com.belvelio.sasa.common.chat.GlobalFlags;
import com.belvelio.sasa.common.db.dao.InviteMsgRepository;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

/**
 * 离线消息的请求,数据保存的实现类
 *
 */
public class OfflineMessageSync extends BackgroundHandler {
    /**
     * Holds the type-150 message with the greatest server time seen over every page this instance
     * has processed.
     */
    private MyMessage meetingMessage = null;

    private static class InstanceHolder {
        private static final OfflineMessageSync instance = new OfflineMessageSync();
    }

    public static OfflineMessageSync initHandlers() {
        return OfflineMessageSync.InstanceHolder.instance;
    }

    public static OfflineMessageSync getInstance() {
        return OfflineMessageSync.InstanceHolder.instance;
    }

    private Gson gson;

    /**
     * Created on first use and reused for every item parse.
     */
    private Gson getGson() {
        if (gson == null) gson = new Gson();
        return gson;
    }

    /**
     * 登录Tcp后请求离线消息
     */
    public void syncOnLogin() {
        LogUtils.logFormattedWithTag("offlineMessage", "登录Tcp");
        if (AppConfig.enablePush) {
            OfflineMessageManager.initHandlers().registerHandlers();
        } else {
            requestSync();
        }
    }

    /**
     * 收到推送后请求离线消息
     */
    public void syncOnPush() {
        // The log records whether a user is logged in and GlobalFlags.enabled is off; the branch
        // below does not depend on it.
        LogUtils.logFormattedWithTag("offlineMessage", "音视频谷歌推送=" + (UserCookies.isLoggedIn() && !GlobalFlags.enabled));

        if (AppConfig.enablePush) {
            OfflineMessageManager.initHandlers().registerHandlers();
        } else {
            requestSync();
        }
    }

    /**
     * 根据当前状态 请求离线消息
     */
    public void syncOnReturn() {
        // Retries only after a failed run; an idle or running state does nothing.
        if (!AppConfig.enablePush) {
            boolean isSync = syncState == STATE_FAILED;
            LogUtils.logFormattedWithTag("offlineMessage", "回到聊天列表或会话=" + isSync);
            if (isSync) requestSync();
        }
    }

    public void setState(int state) {
        syncState = state;
        LogUtils.logFormattedWithTag("offlineMessage", "请求状态====" + state);
    }

    private void requestSync() {
        // The unlocked check skips the lock while a run is active, and the locked check stops two
        // callers from both starting. requestOffline sets RUNNING before it makes the HTTP call,
        // so a second caller that was waiting on the lock sees RUNNING.
        if (syncState != STATE_RUNNING) {
            synchronized (lock) {
                if (syncState != STATE_RUNNING) {
                    LogUtils.logFormattedWithTag("offlineMessage", "请求条件通过------------");
                    // A fresh sync always starts from time "0".
                    requestOffline("0");
                }
            }
        }
    }

    private void requestOffline(String lastUpdateTime) {
        setState(STATE_RUNNING);
        LogUtils.logFormattedWithTag("offlineMessage", "请求开始" + lastUpdateTime);
        HttpRequest request = HttpRequest.create("/notice/offlineMessage");
        // A missing stored verId is sent as "0".
        String verId = KeyboardHeightCache.getInstance().getString("verId");
        request.addParam("verId", StringUtils2.isEmpty(verId) ? "0" : (Object) verId);
        // The pageNumber parameter is sent the value of pageSize, which is 100.
        request.addParam("pageNumber", (Object) String.valueOf(pageSize));
        request.addParam("lastUpdateTime", (Object) lastUpdateTime);
        HttpClient.getInstance().execute(request, resp -> handleResponse(resp));
    }

    /**
     * A non-ok response marks the run FAILED, which lets syncOnReturn start again from "0".
     */
    private void handleResponse(BaseResp resp) {
        if (resp.isOk()) {
            processOffline(resp);
        } else {
            setState(STATE_FAILED);
        }
    }

    private void processOffline(BaseResp resp) {
        OfflineData data = resp.getData(OfflineData.class);
        String verId = data.getVerId();
        // The new verId is stored before this page's items are saved.
        KeyboardHeightCache.getInstance().putString("verId", verId);
        // Reset here and then overwritten by each item's serverTime, so after the loop it holds
        // the time of the last recognised item in list order; an empty list leaves it at "0".
        lastUpdateTime = "0";
        final List<OfflineData.OfflineItem> list = data.getList();
        final List<MyMessage> messages = new ArrayList<>();
        // 单独收集，不入库
        final List<MyMessage> rejectMessages = new ArrayList<>();
        final List<OfflineData.OfflineMessageState> receivedStates = new ArrayList<>();
        final List<OfflineData.OfflineMessageState> readStates = new ArrayList<>();
        final List<OfflineData.OfflineMessageState> recalledStates = new ArrayList<>();
        final List<MyNotice> notices = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            // Types 1 and 5 are chat messages, 2 and 3 are state changes, and 4 is a notice; any
            // other type is skipped and does not advance lastUpdateTime.
            switch (list.get(i).getType()) {
                case 1:
                case 5: {
                    OfflineData.OfflineMessage msg = getGson().fromJson(list.get(i).getMsgJson(), OfflineData.OfflineMessage.class);
                    MyMessage myMessage = ChatMessageFactory.fromOfflineMessage(msg);

                    if (myMessage.getMsgType() == 150) {//视频会议消息的遍历寻找
                        try {
                            // Keeps only the newest meeting message: with server times "100" and
                            // then "90", the first one stays. A time that fails to parse is
                            // printed and leaves the previous choice unchanged.
                            if (meetingMessage == null || Long.valueOf(meetingMessage.getServerTime()) < Long.valueOf(myMessage.getServerTime())) {
                                meetingMessage = myMessage;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (myMessage.getMsgType() == 151) {
                        rejectMessages.add(myMessage);
                    } else if (myMessage.getMsgType() == 290) {
                        // Type 290 is only broadcast on LiveBus and is not saved.
                        LiveBus.getInstance().post("video_upload_all_log_action", myMessage);
                    } else {
                        messages.add(myMessage);
                    }
                    // Advances for every message type, including the ones that are not saved.
                    lastUpdateTime = msg.serverTime;
                    break;
                }
                case 2:
                case 3: {
                    OfflineData.OfflineMessageState state = getGson().fromJson(list.get(i).getMsgJson(), OfflineData.OfflineMessageState.class);
                    // State values other than 2, 3 or 4 are dropped, but they still advance
                    // lastUpdateTime.
                    if (state.msgState == 2) {
                        receivedStates.add(state);
                    } else if (state.msgState == 3) {
                        readStates.add(state);
                    } else if (state.msgState == 4) {
                        recalledStates.add(state);
                    }
                    lastUpdateTime = state.serverTime;
                    break;
                }
                case 4: {
                    OfflineData.OfflineNotice notice = getGson().fromJson(list.get(i).getMsgJson(), OfflineData.OfflineNotice.class);
                    // Copies only the fields MyNotice needs from the parsed notice.
                    MyNotice myNotice = new MyNotice();
                    myNotice.setFromId(notice.fromId);
                    myNotice.setFromHeadImg(notice.fromHeadImg);
                    myNotice.setFromNickName(notice.fromNickName);
                    myNotice.setMsgId(notice.msgId);
                    myNotice.setMsg(notice.msg);
                    myNotice.setType(notice.type);
                    notices.add(myNotice);
                    lastUpdateTime = notice.serverTime;
                    break;
                }
                default:
                    break;
            }
        }

        // The four writes run in order on the io scheduler, and the observer runs on the main
        // thread.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                MessageDao.getInstance().saveOfflineMessages(messages);
                MessageDao.getInstance().saveOfflineReadStates(receivedStates, readStates);
                MessageDao.getInstance().recallOfflineMessages(recalledStates);
                NoticeDao.getInstance().saveNotices(notices);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull Object o) {

            }

            // An error in any write ends the chain here without changing syncState or requesting
            // another page.
            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
                // The partial-success event fires for every page. A non-empty page triggers the
                // next request from its last server time, and an empty page returns the state to
                // IDLE.
                notifySyncDone();
                if (list.size() > 0) {
                    requestOffline(lastUpdateTime);
                } else {
                    setState(STATE_IDLE);
                }
                if (meetingMessage != null && meetingMessage.getMyMessageJson() != null) {
                    // Looks up the stored invite for the newest meeting message; when no invite is
                    // found, the in-memory message JSON is flagged as coming from offline.
                    InviteMsgRepository.getInstance().findByMsgId(meetingMessage.getMyMessageJson().getMeetingMsgId(), new FindMultiCallback<AvInviteMsg>() {
                        @Override
                        public void onFinish(List<AvInviteMsg> list) {
                            if (list == null || list.isEmpty()) {
                                meetingMessage.getMyMessageJson().setComeFromOff(true);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * 通知离线消息已部分获取成功
     */
    private void notifySyncDone() {
        LiveBus.getInstance().post(LiveBusKey.MAIN_GET_OFFLINE_MESSAGE_SUCCESS_PART, true);
    }

    /**
     * Page size sent with each request.
     */
    private final int pageSize = 100;
    private String lastUpdateTime = "0";
    /**
     * Sync states: FAILED allows syncOnReturn to retry, IDLE means finished, and RUNNING blocks
     * new requests.
     */
    private final int STATE_FAILED = -1;
    private final int STATE_IDLE = 0;
    private final int STATE_RUNNING = 1;
    private int syncState = STATE_IDLE;
    /**
     * Monitor used only by requestSync.
     */
    private Object lock = new Object();
}
