/*
 * Fetches broadcast notices from the server, turns their message entries into chat messages and
 * stores them as offline messages. requestBroadcasts sends the saved version id. The response
 * callback stores the new version id and filters the list. It writes the surviving messages on an
 * IO thread and, once the write completes, posts an offline-messages event on the main thread.
 */
package com.belvelio.sasa.common.friend;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.bean.BroadcastData;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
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

public class BroadcastManager {
    private static class InstanceHolder {
        private static final BroadcastManager INSTANCE = new BroadcastManager();
    }

    public static BroadcastManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Gson gson;
    private final String verIdKey = "verId_broadcast";
    /**
     * Sent as the pageNumber parameter of the request.
     */
    private final int pageSize = 100;
    /**
     * Nothing shown here changes it, so every request sends "0".
     */
    private String lastUpdateTime = "0";

    private Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    public void requestBroadcasts() {
        // The version id stored from the previous OK response. A missing or empty value is sent as
        // "0", so the parameter always carries a value.
        String verId = KeyboardHeightCache.getInstance().getString(verIdKey);
        HttpRequest request = HttpRequest.create("/notice/broadcast")
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId())
                .addParam("verId", StringUtils2.isEmpty(verId) ? "0" : (Object) verId)
                .addParam("pageNumber", Integer.valueOf(pageSize))
                .addParam("lastUpdateTime", (Object) lastUpdateTime);
        HttpClient.getInstance().post(request, this::onResponse);
    }

    private void onResponse(BaseResp resp) {
        // Failed responses are dropped without touching the stored version id.
        if (resp.isOk()) {
            saveBroadcasts(resp);
        }
    }

    private void saveBroadcasts(BaseResp resp) {
        BroadcastData data = resp.getData(BroadcastData.class);
        String updateVerId = data.getVerId();
        // The version id is stored before the list is examined, so it advances even when the list
        // is empty or every entry is filtered out.
        KeyboardHeightCache.getInstance().putString(verIdKey, updateVerId);
        List<BroadcastData.BroadcastItem> list = data.getList();
        if (list != null && list.size() > 0) {
            //无效类型过滤
            List<MyMessage> messageList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                BroadcastData.BroadcastItem item = list.get(i);
                // Only type 1 items are parsed from their message JSON; items of any other type
                // are ignored.
                if (item.getType() == 1) {//消息
                    BroadcastData.BroadcastMessage broadcastMessage = getGson().fromJson(item.getMsgJson(), BroadcastData.BroadcastMessage.class);
                    MyMessage myMessage = ChatMessageFactory.fromBroadcastMessage(broadcastMessage);
                    // Example: three type 1 items that convert to message types 100, 150 and 290
                    // leave one message, the 100, to save.
                    if (myMessage.getMsgType() != 150 &&
                            myMessage.getMsgType() != 151
                            && myMessage.getMsgType() != 290) {//跳过这些消息类型
                        messageList.add(myMessage);
                    }
                }
            }

            // Skips the database write and the event when no message survived the filter.
            if (messageList.size() > 0) {
                List<MyMessage> messages = messageList;
                Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<Object> e) throws Exception {
                        // Runs on an RxJava IO thread; onComplete is then delivered on the main
                        // thread.
                        MessageDao.getInstance().saveOfflineMessages(messages);
                        e.onComplete();
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {
                                // Only reached after the save finished; an error ends the stream
                                // without this event.
                                notifyOfflineLoaded();
                            }
                        });
            }
        }
    }

    //消息更新
    private void notifyOfflineLoaded() {
        LiveBus.getInstance().post(LiveBusKey.MAIN_GET_OFFLINE_MESSAGE_SUCCESS_PART, true);
    }
}
