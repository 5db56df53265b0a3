/*
 * Handles the server calls and local database writes behind the voice and video call screens, and
 * publishes the results through LiveData fields that observers watch. Each network operation
 * (create room, invite, resend, query by sid, upload stats) follows the same steps. It gets a
 * fresh trace id from CallManager, stores it as the call title and logs a trace event. It then
 * sends through HttpClient and handles the reply in a private response method. Local writes go
 * through VideoRoomDao, VideoRoomUserDao and MessageDao with asynchronous callbacks, and most of
 * them are skipped while activeCallSid is non-empty.
 */
package com.belvelio.sasa.video.business;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.VideoReqBean;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.friend.VideoPushHandler;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.retry.HttpClient;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.BaseView;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator;
import com.belvelio.sasa.common.nio.idgen.UserIdGenerator;
import com.belvelio.sasa.common.router.VideoRoomNavigator;
import com.belvelio.sasa.common.util.AlarmUtil;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.video.bean.MutiTyUserBean;
import com.belvelio.sasa.video.bean.VideoInviteBean;
import com.belvelio.sasa.video.bean.VideoStatsbean;
import com.belvelio.sasa.video.database.VideoRoomDao;
import com.belvelio.sasa.video.database.VideoRoomUserDao;
import com.belvelio.sasa.video.review.ParticipantTrackInfo;
import com.belvelio.sasa.video.review.RemoteParticipantWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class VideoViewModel extends AbsViewModel<BaseView> {
    /**
     * Receives the outcome of createVideoRoom: the room returned by the server with its
     * participant list filled in, or null when creation failed, so observers must handle null.
     */
    private MutableLiveData<VideoRoomBean> roomData = new MutableLiveData<>();
    private MutableLiveData<VideoRoomBean> roomStatus = new MutableLiveData<>();
    private MutableLiveData<List<Friend>> inviteFriendsData = new MutableLiveData<>();
    private MutableLiveData<VideoRoomBean> createRoomResult = new MutableLiveData<>();
    /**
     * Starts empty. While setActiveCallSid has stored a non-empty value, saveNewRoom, saveRoom,
     * saveRoomParticipants, saveParticipants, updateRoom, deleteRoom, updateMessageItem,
     * updateMessageItemById and saveAvMessage all return at once without touching the database.
     * updateRoomStatus, updateRoomBySid and syncRoomStatus do not check it.
     */
    private String activeCallSid = "";

    public VideoViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<VideoRoomBean> getRoomData() {
        return roomData;
    }

    public MutableLiveData<List<Friend>> getInviteFriendsData() {
        return inviteFriendsData;
    }

    public MutableLiveData<VideoRoomBean> getCreateRoomResult() {
        return createRoomResult;
    }

    // 创建房间
    public void createVideoRoom(String createRoomName, List<Friend> users, boolean video, String avatar, boolean single) {
        // The trace id is built and stored as the call title before the request, so the same id
        // travels in the request body and in the logged trace event and the two can be matched.
        // The reply goes to onCreateRoomResponse, which also receives the video flag and the user
        // list captured here.
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        postTraceEvent("openVideoRoom_http", "createRoom createRoomName = " + createRoomName, traceId);
        HttpRequest request = HttpRequest.create("/twilio/video/createRoom").body(new VideoReqBean(createRoomName, users, video, avatar, single, traceId));
        HttpClient.getInstance().send(request, resp -> onCreateRoomResponse(video, users, resp));
    }

    //处理创建房间的返回结果
    private void onCreateRoomResponse(boolean video, List<Friend> users, BaseResp resp) {
        // The body is parsed before the isOk check, and success needs both an ok response and a
        // non-null room. The participant list is rebuilt from the users passed to createVideoRoom,
        // not from the server data: one VideoRoomUserBean per Friend, in order, with id, nickname
        // and image. postValue works from whatever thread delivers the reply.
        VideoRoomBean result = resp.getData(VideoRoomBean.class);
        if (resp.isOk() && result != null) {
            postMethodStateEvent("openVideoRoom_http", "createRoom ok ");
            result.setVideo(video);
            ArrayList<VideoRoomUserBean> items = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                Friend user = users.get(i);
                items.add(new VideoRoomUserBean(user.getUserId(), user.getNickname(), user.getImage()));
            }
            result.setParticipantList(items);

            getRoomData().postValue(result);
        } else {
            postMethodStateEvent("openVideoRoom_http", "Room creation failed " + resp.getCode());
            // Null is posted on failure so roomData observers still learn that the attempt ended;
            // the response code goes only into the method-state log.
            getRoomData().postValue(null);
            LogUtils.logFormatted("Room creation failed ");
        }
    }

    //邀请好友
    public void inviteFriends(String createRoomName, ArrayList<Friend> items, boolean video, String avatar) {
        // items must hold at least one friend. items.get(0) is read for this log line before
        // anything else, so an empty list throws here and no request is sent. The request body is
        // a VideoReqBean with the single flag fixed to true.
        LogUtils.logFormattedWithTag("inviteFriendList", items.size() + "---inviteFriendList--1--" + items.get(0).getRemarkOrNickName());
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        postTraceEvent("inviteFriendList_http", "invite member", traceId);
        HttpRequest request = HttpRequest.create("/twilio/video/invite").body(new VideoReqBean(createRoomName, items, video, avatar, true, traceId));
        HttpClient.getInstance().send(request, resp -> onInviteResponse(items, resp));
    }

    /**
     * Hides the loading dialog on either outcome. On success the same list that was sent is posted
     * to inviteFriendsData, so observers get the friends exactly as the caller passed them. On
     * failure the server message is shown as a toast and nothing is posted.
     */
    private void onInviteResponse(ArrayList<Friend> items, BaseResp resp) {
        DialogHelper.hideLoading();
        if (resp.isOk()) {
            LogUtils.logFormattedWithTag("inviteFriendList", "---inviteFriendList--ok--");
            postMethodStateEvent("inviteFriendList_http", "invite member ok");
            getInviteFriendsData().postValue(items);
        } else {
            postMethodStateEvent("inviteFriendList_http", "invite member failed");
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    /**
     * Wraps the room name and video flag in a new VideoRoomBean that carries only those two
     * fields. It hands that bean and the users to VideoPushHandler.sendCancelRequest with true as
     * the last argument.
     */
    public void startCall(String createRoomName, boolean video, ArrayList<Friend> users) {
        VideoRoomBean roomBeanCut = new VideoRoomBean();
        roomBeanCut.setUniqueName(createRoomName);
        roomBeanCut.setVideo(video);
        VideoPushHandler.initHandlers().sendCancelRequest(roomBeanCut, users, true);
    }

    /**
     * Only delegates to VideoPushHandler.sendRefuseRequest with the same bean and type; nothing is
     * stored here.
     */
    public void openRoom(VideoRoomBean roomBean, int type) {
        VideoPushHandler.initHandlers().sendRefuseRequest(roomBean, type);
    }

    /**
     * Only delegates to VideoPushHandler.sendCallRequest with the same bean and type; nothing is
     * stored here.
     */
    public void closeRoom(VideoRoomBean roomBean, int type) {
        VideoPushHandler.initHandlers().sendCallRequest(roomBean, type);
    }

    /**
     * Changes the caller's bean before saving. Sender id, nickname and image come from
     * UserCookies, the creation time becomes the current seconds string, and the status is reset
     * to "0". The save is asynchronous and its callback only logs, without reading the success
     * flag.
     */
    public void saveNewRoom(VideoRoomBean roomBean, boolean youAreMeetingCreator) {
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }
        roomBean.setFromId(UserCookies.getUserInfo().getUserId());
        roomBean.setFromNickname(UserCookies.getUserInfo().getNickname());
        roomBean.setFromHeadImg(UserCookies.getUserInfo().getImage());
        roomBean.setDataCreated(TimeUtil.currentSecondsString());
        roomBean.setVideoStatus("0");
        VideoRoomDao.getInstance().saveRoom(roomBean, new SaveCallback() {
            @Override
            public void onFinish(boolean success) {
                LogUtils.logMessage("保存成功1-saveVideoRoomgSync--" + roomBean.isGroup());
            }
        });
    }

    /**
     * Works like saveNewRoom but leaves the sender fields on the bean as they are. Only the
     * creation time and the status "0" are stamped before the asynchronous save.
     */
    public void saveRoom(VideoRoomBean roomBean) {
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }
        roomBean.setDataCreated(TimeUtil.currentSecondsString());
        roomBean.setVideoStatus("0");
        VideoRoomDao.getInstance().saveRoom(roomBean, new SaveCallback() {
            @Override
            public void onFinish(boolean success) {
                LogUtils.logMessage("保存成功1");
            }
        });

    }

    //保存房间参与者
    public void saveRoomParticipants(VideoRoomBean roomBean, ArrayList<Friend> participantList) {
        // Each Friend becomes a VideoRoomUserBean built from its remark-or-nickname and target
        // image. Every entry is tagged with the room's sid. A null list or a null room returns
        // quietly. An empty list still reaches saveParticipants, which then calls saveUsers with
        // no entries.
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }

        if (participantList == null) {
            return;
        }
        if (roomBean == null) {
            return;
        }
        ArrayList<VideoRoomUserBean> users = new ArrayList<>();
        for (Friend friend : participantList) {
            VideoRoomUserBean roomUser = new VideoRoomUserBean(friend.getUserId(), friend.getRemarkOrNickName(), friend.getTargetImage());
            roomUser.setSid(roomBean.getSid());
            users.add(roomUser);
        }

        saveParticipants(users);
    }

    //保存房间参与者
    public void saveParticipants(ArrayList<VideoRoomUserBean> items) {
        // Also serves as the second step of saveRoomParticipants. Direct callers get the same
        // activeCallSid and null checks.
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }
        if (items == null) {
            return;
        }
        VideoRoomUserDao.getInstance().saveUsers(items);
    }


    /**
     * Writes the bean through VideoRoomDao.updateVideoStatus; the rows-affected count is ignored.
     */
    public void updateRoom(VideoRoomBean videoRoomBean) {
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }
        VideoRoomDao.getInstance().updateVideoStatus(videoRoomBean, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    /**
     * Delegates to VideoRoomDao.updateSingleMode for the bean; the rows-affected count is ignored.
     */
    public void deleteRoom(VideoRoomBean videoRoomBean) {
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }
        VideoRoomDao.getInstance().updateSingleMode(videoRoomBean, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    /**
     * Sets the new status on the bean itself before the write, so the caller's object and the
     * stored row agree. A null bean is ignored, and the write goes ahead even while activeCallSid
     * is set.
     */
    public void updateRoomStatus(VideoRoomBean roomBean, String videoStatus) {
        if (roomBean == null) {
            return;
        }
        roomBean.setVideoStatus(videoStatus);
        VideoRoomDao.getInstance().updateVideoStatusOnly(roomBean, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }


    /**
     * Both guards return silently. When the update completes, whatever the row count,
     * CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS is posted on LiveBus with msgId so listeners can
     * refresh that item.
     */
    public void updateMessageItem(int messageId, String msgId) {
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        MessageDao.getInstance().updateVideoStatus(messageId, msgId, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, msgId);
            }
        });
    }


    /**
     * String-keyed counterpart of updateMessageItem that goes through MessageDao.updateDuringText.
     * Both ids must be non-empty, and the LiveBus post follows every completed update regardless
     * of row count.
     */
    public void updateMessageItemById(String messageId, String msgId) {
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        MessageDao.getInstance().updateDuringText(messageId, msgId, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, msgId);
            }
        });
    }

    /**
     * Returns null for a null room or a room not in single mode, so only single-mode rooms get an
     * invite message. participantList must be non-empty, because the target fields come from its
     * first entry. The description is picked from string resources by isVideo and is used both as
     * the message JSON and as the during text.
     */
    public MyMessage createInviteMessage(VideoRoomBean roomBean, ArrayList<Friend> participantList) {
        if (roomBean == null) {
            return null;
        }
        if (!roomBean.isSingleMode()) {
            return null;
        }
        String avDescription;
        if (!roomBean.isVideo()) {
            avDescription = StringUtils2.getString(R.string.av_invite_meeting_default_voice_info);
        } else {
            avDescription = StringUtils2.getString(R.string.av_invite_meeting_default_video_info);
        }
        MyMessage myMessage = new MyMessage();
        // Message type, send, transmit and read fields and the message state are fixed values for
        // this message kind. msgId comes from the snowflake generator and clientMsgId from a
        // separate user id generator, so the two ids are independent.
        myMessage.setMsgType(190);
        myMessage.setIsSend(1);
        myMessage.setOpType(1);
        myMessage.setTargetId(participantList.get(0).getUserId());
        myMessage.setTargetName(participantList.get(0).getRemarkOrNickName());
        myMessage.setTargetImage(participantList.get(0).getImage());
        myMessage.setFromUserId("" + UserCookies.getUserInfo().getUserId());
        myMessage.setFromUserName(UserCookies.getUserInfo().getNickname());
        myMessage.setFromUserImage("" + UserCookies.getUserInfo().getImage());
        myMessage.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText());
        myMessage.setServerTime(TimeUtil.serverSecondsString());
        myMessage.setClientMsgId(UserIdGenerator.getInstance().nextIdText());
        myMessage.setIsTransmit(0);
        myMessage.setMsgRead(2);
        myMessage.setMyMessageJson(new MyMessageJson(avDescription));
        myMessage.setDuringText(avDescription);
        myMessage.setsId(roomBean.getSid());
        myMessage.setMsgState(101);
        // The video field uses 1 for video and 2 for voice; for example, a voice room yields video
        // = 2.
        if (roomBean.isVideo()) {
            myMessage.setVideo(1);
        } else {
            myMessage.setVideo(2);
        }


        return myMessage;
    }

    /**
     * Saves asynchronously. Only a successful save posts the message's msgId on LiveBus under
     * CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, so after a failed save listeners hear nothing.
     */
    public void saveAvMessage(MyMessage myMessage) {
        if (!TextUtils.isEmpty(activeCallSid)) {
            return;
        }

        MessageDao.getInstance().saveMessageAsync(myMessage, new SaveCallback() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
                    LogUtils.logFormattedWithTag("updateMessageAvAudioRead", "---Ok--89521--");
                    LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, myMessage.getMsgId());

                }
            }

        });

    }


    /*---------------------- 用户 ----------------------*/
    public void loadFriend(String mFromId) {
        // The friend handed to the callback is posted unchanged to friendResult. postValue lets
        // the callback arrive on any thread.
        FriendInfoManager.initHandlers().findFriend(mFromId, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                VideoViewModel.this.getFriendResult().postValue(friend);
            }
        });
    }

    /**
     * Declared after loadFriend, but as a field initializer it still runs at construction, before
     * any lookup can complete.
     */
    private MutableLiveData<Friend> friendResult = new MutableLiveData<>();

    public MutableLiveData<Friend> getFriendResult() {
        return friendResult;
    }

    /*---------------------- 用户 ----------------------*/


    /*---------------------- 列表选中 ----------------------*/
    private MutableLiveData<Friend> friendSelection = new MutableLiveData<>();

    public MutableLiveData<Friend> getFriendSelection() {
        return friendSelection;
    }

    /*---------------------- 列表选中 ----------------------*/

    protected VideoRoomUserBean buildRoomUser(String identity, String sid) {
        // Returns null when either identity or sid is empty, so callers must null-check. Otherwise
        // it returns a user with only identity and sid set.
        if (TextUtils.isEmpty(identity)) {
            return null;
        }
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        VideoRoomUserBean roomUser = new VideoRoomUserBean(identity);
        roomUser.setSid(sid);
        return roomUser;
    }

    /**
     * Copies the arguments into a new MutiTyUserBean: sending is stored through setConnect and
     * topLayer through setSender.
     */
    protected MutiTyUserBean buildMutiTyUser(VideoRoomUserBean user, RemoteParticipantWrapper participantWrapper, boolean sending, boolean topLayer) {
        MutiTyUserBean bean = new MutiTyUserBean();
        bean.setUserBean(user);
        bean.setRemoteParticipant(participantWrapper);
        bean.setConnect(sending);
        bean.setSender(topLayer);
        return bean;
    }

    /**
     * A non-empty sid turns off the guarded database writes. Setting "" or null turns them back
     * on, since TextUtils.isEmpty treats both as empty.
     */
    public void setActiveCallSid(String activeCallSid) {
        this.activeCallSid = activeCallSid;
    }

    //按 sid 向服务器查询房间
    protected void queryRoomBySid(VideoRoomBean activeRoom) {
        // A null room does nothing. The request carries roomSid, the new traceId and roomType
        // fixed to "peer-to-peer", and the reply goes to onRoomBySidResponse.
        if (activeRoom == null) {
            return;
        }
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        postTraceEvent("getRoomBySid_http", " getRoomBySid ", traceId);

        HttpRequest request = HttpRequest.create("/twilio/video/getRoomBySid").param("roomSid", (Object) activeRoom.getSid()).param("traceId", (Object) traceId).param("roomType", (Object) "peer-to-peer");
        LogUtils.logFormattedWithTag("getRoomBySid---", activeRoom.getVideoStatus() + "-------getRoomBySid-----------" + activeRoom.getSid());
        HttpClient.getInstance().send(request, resp -> onRoomBySidResponse(resp));
    }

    /**
     * Hides loading, then posts the parsed room to roomDetailResult on success or null otherwise,
     * so every reply produces exactly one post.
     */
    private void onRoomBySidResponse(BaseResp resp) {
        DialogHelper.hideLoading();
        VideoRoomBean result = resp.getData(VideoRoomBean.class);
        if (resp.isOk() && result != null) {
            getRoomDetailResult().postValue(result);
        } else {
            getRoomDetailResult().postValue(null);
        }
    }

    /**
     * Filled only by onRoomBySidResponse, with the server's room or null.
     */
    private MutableLiveData<VideoRoomBean> roomDetailResult = new MutableLiveData<>();

    public MutableLiveData<VideoRoomBean> getRoomDetailResult() {
        return roomDetailResult;
    }

    /**
     * Returns when the activity is null; otherwise navigates to the error screen through
     * VideoRoomNavigator with num.
     */
    protected void launchActivity(BaseActivity mActivity, int num) {
        if (mActivity == null) {
            return;
        }
        VideoRoomNavigator.toVideoRoomError(num);
    }

    //非静音模式下振动提醒
    protected void handleNetworkState(Context context, boolean notification) {
        // Vibrates only when the ringer mode is normal or vibrate and notification is false. For
        // example, normal mode with notification false vibrates, vibrate mode with notification
        // true does nothing, and silent or any other value never vibrates.
        int ringerMode = CallManager.initHandlers().getRingerMode2(context);
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
            case AudioManager.RINGER_MODE_VIBRATE:
                if (!notification) {
                    AlarmUtil.vibrate(context);
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
            default:
                break;
        }
    }

    //重新发送邀请
    public void resendInvite(String createRoomName, ArrayList<Friend> friends, boolean video, String avatar) {
        // Uses the same trace setup as inviteFriends, but the body is a VideoInviteBean with the
        // single flag true, and the reply is only logged.
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        postTraceEvent("resend_http", " resend ", traceId);
        HttpRequest request = HttpRequest.create("/twilio/video/resend").body(new VideoInviteBean(createRoomName, friends, video, avatar, true, traceId));
        HttpClient.getInstance().send(request, resp -> onResendResponse(traceId, resp));
    }

    /**
     * Hides loading and logs a trace event under the request's trace id; the response content is
     * not read.
     */
    private void onResendResponse(String traceId, BaseResp resp) {
        DialogHelper.hideLoading();
        LogUtils.logFormattedWithTag("inviteAgainFriendList", "---inviteAgainFriendList-------");
        postTraceEvent("resend_http", " resend ok", traceId);
    }

    /**
     * Passes the sid and time to VideoRoomDao.updateFromNickname. Like updateRoomStatus, it runs
     * whatever activeCallSid holds.
     */
    public void updateRoomBySid(String activeRoomSid, String time) {
        VideoRoomDao.getInstance().updateFromNickname(activeRoomSid, time, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    /**
     * Each post-event helper builds a fresh map, adds the current user's nickname and id from
     * UserCookies, and hands it to LoganUtils.logMap. This one logs the four boolean flags and the
     * method string under fixed keys.
     */
    public void postCallEvent(String isMgType, boolean videoMode, boolean audioOutgoing, boolean callDeleteIn, boolean showNotice, String method) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tag", isMgType);
        params.put("isSender", videoMode);
        params.put("startFromVideo", audioOutgoing);
        params.put("singleMode", callDeleteIn);
        params.put("isGroup", showNotice);
        params.put("auto", method);
        params.put("currentName", UserCookies.getUserInfo().getNickname());
        params.put("currentId", UserCookies.getUserInfo().getUserId());

        LoganUtils.logMap(params);
    }

    /**
     * Logs a method state with a user id and two sid values, plus the current user.
     */
    public void postCallStateEvent(String isMgType, String canAutoAccept, String request, String autoDismiss, String interceptGrant) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tag", isMgType);
        params.put("methodState", canAutoAccept);
        params.put("UserId", request);
        params.put("sid", autoDismiss);
        params.put("currentSid", interceptGrant);
        params.put("currentName", UserCookies.getUserInfo().getNickname());
        params.put("currentId", UserCookies.getUserInfo().getUserId());

        LoganUtils.logMap(params);
    }

    /**
     * Smallest form of the logging helpers: tag, state and current user only.
     */
    public void postMethodStateEvent(String isMgType, String canAutoAccept) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tag", isMgType);
        params.put("methodState", canAutoAccept);
        params.put("currentName", UserCookies.getUserInfo().getNickname());
        params.put("currentId", UserCookies.getUserInfo().getUserId());

        LoganUtils.logMap(params);
    }

    public void postMsgTypeEvent(String isMgType, String shouldHandleInvites, String mCallsid, String userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("msgType", isMgType);
        params.put("sid", mCallsid);
        params.put("fromNickName", userId);
        params.put("sid", shouldHandleInvites);
        params.put("currentName", UserCookies.getUserInfo().getNickname());
        params.put("currentId", UserCookies.getUserInfo().getUserId());

        LoganUtils.logMap(params);
    }

    /**
     * Every HTTP call in this class uses this with the trace id from CallManager, so a request and
     * its reply can be matched in the logs.
     */
    public void postTraceEvent(String isMgType, String canAutoAccept, String trackId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("tag", isMgType);
        params.put("methodState", canAutoAccept);
        params.put("currentName", UserCookies.getUserInfo().getNickname());
        params.put("currentId", UserCookies.getUserInfo().getUserId());
        params.put("traceId", trackId);

        LoganUtils.logMap(params);
    }


    /**
     * Reads the stored row with the same sid and copies its status into the given bean before
     * writing the bean back. For example, stored status "1" and bean status "0" gives a bean with
     * "1", which updateVideoStatus then saves. Only the first match is used, and when no row is
     * found only a log line is written.
     */
    public void syncRoomStatus(VideoRoomBean videoRoomBean) {
        if (videoRoomBean == null) {
            return;
        }
        VideoRoomDao.getInstance().findRoomBySid(videoRoomBean.getSid(), new FindMultiCallback<VideoRoomBean>() {
            @Override
            public void onFinish(List<VideoRoomBean> list) {
                if (list != null && list.size() > 0) {
                    VideoRoomBean videoRoomBean2 = list.get(0);
                    if (videoRoomBean2 != null && !TextUtils.isEmpty(videoRoomBean2.getVideoStatus())
                            && videoRoomBean2.getVideoStatus().equalsIgnoreCase("1")) {
                        //判断是否相同
                        LogUtils.logFormattedWithTag("onRoomDisconnected", "----相同-----");
                        videoRoomBean.setVideoStatus("1");
                    }
                    LogUtils.logFormattedWithTag("onRoomDisconnected", videoRoomBean.getVideoStatus() + "-----updateStatusAndTimeVideoRoomSyncWhenTheCallEnd----------"
                            + videoRoomBean2.getVideoStatus() + "---------------dddddd=======" + videoRoomBean.getDuration());
                    if (videoRoomBean2 != null) {
                        videoRoomBean.setVideoStatus(videoRoomBean2.getVideoStatus());
                    }

                    VideoRoomDao.getInstance().updateVideoStatus(videoRoomBean, new UpdateOrDeleteCallback() {
                        @Override
                        public void onFinish(int rowsAffected) {
                            LogUtils.logFormattedWithTag("onRoomDisconnected", "----是否成功-----" + rowsAffected);
                        }
                    });
                } else {
                    LogUtils.logFormattedWithTag("onRoomDisconnected", videoRoomBean.getVideoStatus() + "-----失败-------------------------dddddd======="
                            + videoRoomBean.getDuration());
                }
            }
        });
    }

    /**
     * Sends the participant track info for the call sid in a VideoStatsbean with a new trace id;
     * onUploadStatsResponse handles the reply.
     */
    protected void uploadStats(String currentCallSid, List<ParticipantTrackInfo> videoStatsMap) {
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        postTraceEvent("uploadStats_http", " uploadStats ", traceId);

        HttpRequest request = HttpRequest.create("/twilio/video/stats");
        request.body(new VideoStatsbean(currentCallSid, videoStatsMap, traceId));
        HttpClient.getInstance().send(request, resp -> onUploadStatsResponse(traceId, resp));
    }

    /**
     * Hides loading and logs under the same trace id; the response body is not read.
     */
    private void onUploadStatsResponse(String traceId, BaseResp resp) {
        DialogHelper.hideLoading();
        postTraceEvent("uploadStats_http", " resend ok", traceId);
    }
}
