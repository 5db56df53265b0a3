/*
 * Backs the call-log screen: it redials the other participant of a logged room, joins a room over
 * HTTP, updates room status in VideoRoomDao and asks the server for the status of a list of rooms.
 * Results reach the UI through LiveData. A successful join posts a merged VideoRoomBean to
 * joinRoomLiveData, and listRooms posts a status list to statusListLiveData, which is empty on any
 * failure. Rooms read from the database are exposed through a freshly built MediatorLiveData. Each
 * network or status action makes a trace id with CallManager.buildRoomName and logs its steps
 * under that id through LoganUtils, so the log entries of one action can be grouped.
 */
package com.belvelio.sasa.video.business;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.recent.RecentChatRepository;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.client.RequestClient;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.NetworkBoundResource;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.video.bean.VideoStatusBean;
import com.belvelio.sasa.video.database.VideoRoomDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class VideoCallLogViewModel extends AbsViewModel<RecentChatRepository> {
    /**
     * Written with postValue from the HTTP callback, so observers receive the joined room on the
     * main thread.
     */
    private MutableLiveData<VideoRoomBean> joinRoomLiveData = new MutableLiveData();

    public VideoCallLogViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<VideoRoomBean> getJoinRoomLiveData() {
        return joinRoomLiveData;
    }

    /**
     * The callee is index 0, unless the first participant is the current user and a second one
     * exists; then it is index 1. For example, [me, A] calls A and [A, me] calls A, while [me]
     * alone calls index 0. A callee with isDeleted 1 gets a toast and no call. Only id, image and
     * nickname are copied into the Friend, and the call type follows the room's isVideo.
     */
    protected void callParticipant(Activity activity, VideoRoomBean videoRoomBean) {
        ArrayList<VideoRoomUserBean> users = videoRoomBean != null ? videoRoomBean.getParticipantList() : null;
        if (videoRoomBean != null && users.size() > 0) {
            int i = 0;
            if (users.get(0) != null && !TextUtils.isEmpty(users.get(0).getUserId()) && users.get(0).getUserId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                if (users.size() > 1) {
                    i = 1;
                }
            }

            if (users.get(i).getIsDeleted() == 1) {
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.del_account_chat_account_not_exit));
                return;
            }

            Friend friend = new Friend();
            friend.setUserId(users.get(i).getUserId());
            friend.setImage(users.get(i).getImage());
            friend.setNickname(users.get(i).getNickName());
            CallManager.getInstance().startVideoCall(activity, friend, videoRoomBean.isVideo());
        }
    }

    /**
     * Sends the room's unique name, the trace id, the room type and isVideo to the join endpoint,
     * with isVideo coded as 1 for video and 2 for audio. On success, the server's bean is merged
     * with local fields before it is posted.
     */
    protected void joinRoom(VideoRoomBean videoRoomBean) {
        if (null == videoRoomBean) {
            return;
        }
        String traceId = CallManager.getInstance().buildRoomName();
        logJoinEvent("join_http", "join", traceId);
        ArrayList<VideoRoomUserBean> participantList = videoRoomBean.getParticipantList();

        HttpClient.getInstance().enqueue(HttpRequest.create("/twilio/video/v2/join")
                .put("room", (Object) videoRoomBean.getUniqueName())
                .put("traceId", (Object) traceId)
                .put("roomType", (Object) videoRoomBean.getType())
                .put("isVideo", Integer.valueOf(videoRoomBean.isVideo() ? 1 : 2)), (baseResp) -> {
            VideoRoomBean data = baseResp.getData(VideoRoomBean.class);
            // The loading dialog is closed before the result is checked, so it closes on both the
            // success and failure paths.
            DialogHelper.hideLoading();

            if (baseResp.isOk() && null != data) {
                logJoinEvent("join_http", "join ok", traceId);

                // For group rooms the locally known participant list replaces whatever the
                // response carried. The group and video flags are always taken from the local
                // bean.
                if (videoRoomBean.isGroup()) {
                    data.setParticipantList(participantList);
                }
                data.setGroup(videoRoomBean.isGroup());
                data.setVideo(videoRoomBean.isVideo());

                // The caller's id, avatar and nickname come from the local bean only where the
                // response left them empty.
                if (TextUtils.isEmpty(data.getFromId())) {
                    data.setFromId(videoRoomBean.getFromId());
                }
                if (TextUtils.isEmpty(data.getFromHeadImg())) {
                    data.setFromHeadImg(videoRoomBean.getFromHeadImg());
                }
                if (TextUtils.isEmpty(data.getFromNickname())) {
                    data.setFromNickname(videoRoomBean.getFromNickname());

                }
                LogUtils.logFormattedWithTag("-------join-------", videoRoomBean.getFromId() + "------------" + UserCookies.getUserInfo().getUserId());
                // The sender flag is set only when the local fromId matches the current user,
                // ignoring case; otherwise the response's value stays.
                if (!TextUtils.isEmpty(videoRoomBean.getFromId()) && videoRoomBean.getFromId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                    data.setSender(true);
                }
                // Runs after every field is merged and before posting, so it sees the final bean.
                data.produceUserId();
                getJoinRoomLiveData().postValue(data);
            } else {
                // Reached both for a non-ok response and for an ok response that carries no data.
                logJoinEvent("join_http", "join faile", traceId);
                DialogHelper.hideLoading();
                ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_join_in_meeting_error));
            }
        });
    }

    /**
     * The status is set on the in-memory bean first, and then the DAO is asked to persist only
     * that status; the callback gets the DAO's result. For a null room nothing happens and the
     * callback is not called.
     */
    public void updateVideoStatus(VideoRoomBean videoRoom, String status, UpdateOrDeleteCallback updateOrDeleteCallback) {
        if (null == videoRoom) {
            return;
        }
        videoRoom.setVideoStatus(status);
        String traceId = CallManager.getInstance().buildRoomName();
        logJoinEvent("join button update status=" + videoRoom.getVideoStatus(), "updateVideoStatus2CallingVideoRoomSync get join_http respone ", traceId);
        VideoRoomDao.getInstance().updateVideoStatusOnly(videoRoom, updateOrDeleteCallback);
    }

    /**
     * Writes one map holding the tag, the method state, the current user's nickname and id, and
     * the trace id.
     */
    public void logJoinEvent(String tag, String methodState, String traceId) {
        HashMap<String, Object> logMap = new HashMap<String, Object>();
        logMap.put("tag", tag);
        logMap.put("methodState", methodState);
        logMap.put("currentName", UserCookies.getUserInfo().getNickname());
        logMap.put("currentId", UserCookies.getUserInfo().getUserId());
        logMap.put("traceId", traceId);
        LoganUtils.logMap(logMap);
    }

    /**
     * Writes status "1" to the rows with this sid, and only in onFinish queries them again, so the
     * callback receives rows read after the update.
     */
    protected void refreshRoomStatus(String sid, FindMultiCallback<VideoRoomBean> findMultiCallback) {
        String traceId = CallManager.getInstance().buildRoomName();
        logJoinEvent("join button update sid=" + sid, "updateVideoStatus2CallingVideoRoomSync get http respone status=1", traceId);

        VideoRoomDao.getInstance().updateVideoStatusBySid("1", sid, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                LogUtils.logFormatted("-----VideoRoomDao---VideoCallLogViewModel------" + rowsAffected);
                queryRoom(sid, findMultiCallback);
            }
        });
    }

    protected void queryRoom(String sid, FindMultiCallback<VideoRoomBean> findMultiCallback) {
        VideoRoomDao.getInstance().findRoomBySid(sid, findMultiCallback);
    }


    /**
     * A null or empty list returns at once, with no request and nothing posted. The trace id also
     * becomes the call title.
     */
    public void listRooms(List<String> uniqueNames) {
        if (null == uniqueNames) {
            return;
        }

        if (uniqueNames.size() == 0) {
            return;
        }
        String traceId = CallManager.getInstance().buildRoomName();
        CallManager.getInstance().setCallTitle(traceId);
        logState("http_/twilio/video/listRoom", traceId);
        RequestClient.getInstance().enqueue(HttpRequest.create("/twilio/video/listRoom")
                .put("uniqueNames", uniqueNames), (baseResp) -> {

            if (baseResp.isOk()) {
                try {
                    // Expects "data" to be a JSONArray. Entries without both "status" and
                    // "uniqueName" are skipped; a wrong type or a null array throws and lands in
                    // the catch.
                    JSONArray jsonArray = (JSONArray) baseResp.getBasicValue("data");
                    List<VideoStatusBean> videoStatusBeans = new ArrayList<VideoStatusBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (null != jsonObject && jsonObject.has("status") && jsonObject.has("uniqueName")) {
                            VideoStatusBean videoStatusBean = new VideoStatusBean();
                            videoStatusBean.setStatus(jsonObject.getString("status"));
                            videoStatusBean.setUniqueName(jsonObject.getString("uniqueName"));
                            videoStatusBeans.add(videoStatusBean);
                        }
                    }
                    // If parsing throws, this line is not reached and the catch posts an empty list.
                    getStatusListLiveData().postValue(videoStatusBeans);
                    logState("http__ok_/twilio/video/listRoom", traceId);
                } catch (Exception e) {
                    logState("http__error_/twilio/video/listRoom", traceId);
                    getStatusListLiveData().postValue(new ArrayList<VideoStatusBean>());
                }
            } else {
                logState("http__error_/twilio/video/listRoom", traceId);
                // A non-ok response also posts an empty list, so each completed request gives
                // observers a list to render.
                getStatusListLiveData().postValue(new ArrayList<VideoStatusBean>());
            }
        });
    }

    /**
     * Same log map as logJoinEvent but without a tag.
     */
    public void logState(String methodState, String traceId) {
        HashMap<String, Object> logMap = new HashMap<String, Object>();
        logMap.put("methodState", methodState);
        logMap.put("currentName", UserCookies.getUserInfo().getNickname());
        logMap.put("currentId", UserCookies.getUserInfo().getUserId());
        logMap.put("traceId", traceId);
        LoganUtils.logMap(logMap);
    }

    private MutableLiveData<List<VideoStatusBean>> statusListLiveData = new MutableLiveData<List<VideoStatusBean>>();

    public MutableLiveData<List<VideoStatusBean>> getStatusListLiveData() {
        return statusListLiveData;
    }

    private MutableLiveData<VideoRoomBean> callRoomLiveData = new MutableLiveData();

    /**
     * Returns the first index whose sid equals the given sid ignoring case, or -1 if none does.
     * Null entries and empty sids are skipped. For example, sids [null, "AB", "ab"] searched for
     * "ab" give 1. dataProvider must not be null.
     */
    public int indexOfSid(String sid, List<VideoRoomBean> dataProvider) {
        int index = -1;
        for (int i = 0; i < dataProvider.size(); i++) {
            VideoRoomBean msgInfo = dataProvider.get(i);
            if (null != msgInfo && !TextUtils.isEmpty(msgInfo.getSid()) && msgInfo.getSid().equalsIgnoreCase(sid)) {
                index = i;
            }
            if (index > -1) {
                break;
            }
        }
        return index;
    }

    private MediatorLiveData<Resource<List<VideoRoomBean>>> roomsLiveData;

    /**
     * Each call builds a new MediatorLiveData and overwrites the field, so a caller must observe
     * the instance it gets back.
     */
    public MediatorLiveData<Resource<List<VideoRoomBean>>> getRoomsLiveData() {
        roomsLiveData = createRoomsLiveData();
        return roomsLiveData;
    }

    public MediatorLiveData<Resource<List<VideoRoomBean>>> createRoomsLiveData() {
        return new NetworkBoundResource<List<VideoRoomBean>>() {

            @NonNull
            @Override
            protected LiveData<List<VideoRoomBean>> loadFromDb() {
                // The list comes from the DAO's unread-rooms query as LiveData.
                return VideoRoomDao.getInstance().findUnreadRooms();
            }

            @Override
            protected void saveCallResult(@NonNull BaseResp item) {

            }

            @Override
            protected boolean shouldFetch(@Nullable List<VideoRoomBean> data) {
                // Fetching is declined for every value, so the result reflects the database query.
                return false;
            }

            @NonNull
            @Override
            protected LiveData<BaseResp> createCall() {
                return null;
            }
        }.getResult();
    }

    /**
     * A null or empty list is ignored; anything else goes to the DAO in one call.
     */
    public void saveRooms(List<VideoRoomBean> rooms) {
        if (null == rooms) {
            return;
        }

        if (rooms.size() == 0) {
            return;
        }
        VideoRoomDao.getInstance().saveRooms(rooms);
    }
}
