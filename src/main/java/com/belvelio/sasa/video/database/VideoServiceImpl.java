/*
 * Handles incoming video call messages by checking them against the locally stored room and then
 * against the server's copy. handleVideoMessage looks up the room by sid, changes its stored
 * status, cancels the notification and ends the call depending on that status, copies sender
 * details onto the message, and calls fetchRoom. fetchRoom asks the server for the room; for
 * one-to-one rooms it writes a local call message when none exists for the sid, and when the room
 * was not found locally it saves the room and its members. Progress is announced through LiveBus
 * posts, and call events are logged through LoganUtils.
 */
package com.belvelio.sasa.video.database;

import android.content.Context;
import android.text.TextUtils;

import com.belvelio.sasa.common.IVideoService;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.bean.video.VideoMemberBean;
import com.belvelio.sasa.common.bean.video.VideoMsgJson;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.retry.HttpClient;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator;
import com.belvelio.sasa.common.nio.idgen.UserIdGenerator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NotificationHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class VideoServiceImpl implements IVideoService {

    @Override
    public void init(Context context) {

    }

    @Override
    public void handleVideoMessage(VideoMsgJson msg) {
        // The lookup is asynchronous, so every branch below runs in the LitePal callback, after
        // handleVideoMessage has returned.
        VideoRoomDao.getInstance().findRoomBySid(msg.getRoomSid(), new FindMultiCallback<VideoRoomBean>() {
            @Override
            public void onFinish(List<VideoRoomBean> list) {
                if (list == null || list.size() <= 0) {
                    // No local room: the server fetch runs with isHistory false, so the room and
                    // its members get saved.
                    fetchRoom(msg, false, "");
                } else {
                    VideoRoomBean room = list.get(0);
                    // Status is compared as text. A non-empty status other than "0" or "3" lands
                    // here, and within it only a status other than "1" is changed to "1". Example:
                    // a stored "2" goes through markRoomCalling, while a stored "1" is left as is;
                    // both cancel the notification and end the call.
                    if (room != null && !TextUtils.isEmpty(room.getVideoStatus()) &&
                            !room.getVideoStatus().equalsIgnoreCase("0") && !room.getVideoStatus().equalsIgnoreCase("3")) {
                        if (!room.getVideoStatus().equalsIgnoreCase("1")) {
                            String methodState = "updateVideoRoomStatus";
                            String roomSid = msg.getRoomSid();
                            String tag = "VIDEO_ROOM_STATUS_COMPLETED_195";
                            logCallEvent(tag, methodState, roomSid);
                            markRoomCalling(msg);
                        }

                        // 取消通知
                        if (!TextUtils.isEmpty(room.getFromId())) {
                            // The notification id is the sender's id parsed as an int, so a
                            // non-numeric or too large fromId throws NumberFormatException inside
                            // this callback.
                            int notificationId =
                                    Integer.parseInt(room.getFromId());
                            NotificationHelper.cancelNotification(notificationId);
                        }

                        CallManager.initHandlers().handleCallEnd(
                                msg.getFromId(),
                                msg.getRoomSid()
                        );
                    } else if (room != null && "0".equalsIgnoreCase(room.getVideoStatus())) {
                        String methodState = "updateVideoRoomStatus";
                        String roomSid = msg.getRoomSid();
                        String tag = "VIDEO_ROOM_STATUS_COMPLETED_195" + " videostatus = " + room.getVideoStatus();
                        logCallEvent(tag, methodState, roomSid);
                        markRoomEnded(msg);
                    }
                    // The message takes its sender details and dates from the stored room, and
                    // fetchRoom runs with isHistory true so the room is not saved again.
                    // duringText carries the duration only when the status loaded earlier was
                    // neither "0" nor "3"; the async status updates above do not change that
                    // object.
                    if (room != null && !TextUtils.isEmpty(room.getFromId())) {
                        msg.setFromId(room.getFromId());
                        msg.setFromNickname(room.getFromNickname());
                        msg.setFromHeadImg(room.getFromHeadImg());
                        msg.setDateCreated(room.getDataCreated());
                        msg.setDateUpdated(room.getDataUpdated());
                        String duringText = "";
                        if (!"0".equalsIgnoreCase(room.getVideoStatus()) &&
                                !"3".equalsIgnoreCase(room.getVideoStatus())) {
                            duringText = room.getDuration() + "";
                        }
                        fetchRoom(msg, true, duringText);
                    }
                }

            }
        });
    }


    /**
     * Sets the stored status to "3" for the message's sid and, when the update finishes, logs the
     * affected row count and posts the call log refresh key. The first log event records the name
     * from buildRoomName as its roomSid, not the message's sid.
     */
    protected void markRoomEnded(VideoMsgJson msg) {
        CallManager callManager
                = CallManager.initHandlers();
        String uniqueName = callManager
                .buildRoomName();
        String methodState =
                "join button update sid=" + msg.getRoomSid();
        String roomSid = uniqueName;
        logCallEvent(methodState, "updateVideoRoomVideoStatus get 195"
                + " status=1", roomSid);
        VideoRoomDao.getInstance().updateVideoStatusBySid("3", msg.getRoomSid(), new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                LogUtils.logFormatted("-----updateVideoRoomStatus---------" + rowsAffected);
                String methodState = "updateVideoRoomStatus";
                String roomSid = msg.getRoomSid();
                String tag = "VIDEO_ROOM_STATUS_COMPLETED_195" + "_OK";
                logCallEvent(tag, methodState, roomSid);
                LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, "result");
            }
        });
    }

    /**
     * Counterpart of markRoomEnded that sets status "1"; on completion it posts the message's sid
     * under the video_complete_call_log_action key.
     */
    protected void markRoomCalling(VideoMsgJson msg) {
        CallManager callManager
                = CallManager.initHandlers();
        String uniqueName = callManager
                .buildRoomName();
        String methodState =
                "join button update sid=" + msg.getRoomSid();
        String roomSid = uniqueName;
        logCallEvent(methodState, "updateVideoStatus2CallingVideoRoomSync get 195"
                + " status=1", roomSid);
        VideoRoomDao.getInstance().updateVideoStatusBySid("1", msg.getRoomSid(), new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
                LogUtils.logFormatted("-----updateVideoRoomStatus---------" + rowsAffected);
                String methodState = "updateVideoRoomStatus";
                String roomSid = msg.getRoomSid();
                String tag = "VIDEO_ROOM_STATUS_COMPLETED_195" + "_OK";
                logCallEvent(tag, methodState, roomSid);
                LiveBus.getInstance().post("video_complete_call_log_action",
                        msg.getRoomSid());
            }
        });
    }

    /**
     * Puts the tag, state, room sid and the current user's nickname and id into one map for
     * LoganUtils; UserCookies.getUserInfo() must not return null, since its result is dereferenced
     * twice.
     */
    public void logCallEvent(String tag,
                             String methodState, String roomSid) {
        HashMap<String, Object> eventMap
                = new HashMap<>();
        eventMap.put("tag", tag);
        eventMap.put("methodState", methodState);
        eventMap.put("roomSid", roomSid);
        eventMap.put("currentName", UserCookies.getUserInfo().getNickname());
        eventMap.put("currentId", UserCookies.getUserInfo().getUserId());
        LoganUtils.logMap(eventMap);
    }



    /**
     * Sends the message's roomSid and roomStatus to the server and works on the returned room only
     * when the response is ok and carries data; the loading dialog is hidden whatever the
     * response.
     */
    public void fetchRoom(VideoMsgJson msg, boolean isHistory, String duringText) {
        HttpRequest request = HttpRequest.create("/twilio/video/getRoomBySid");
        HttpClient.getInstance().send(request.addParam("roomSid", (Object) msg.getRoomSid()).addParam("roomStatus", (Object) msg.getRoomStatus()), resp -> {

            DialogHelper.hideLoading();
            if (resp.isOk()) {
                LogUtils.logFormattedWithTag("videoInvite", resp.getRespResult());

                VideoRoomBean room = resp.getData(VideoRoomBean.class);
                if (room != null) {
                    // Any value other than 2 counts as video.
                    room.setVideo(room.getVideo() == 2 ? false : true); //1是视频，2是语音通话
                    // The local copy always gets status "3", whatever the server returned.
                    room.setVideoStatus("3");
                    // Only singleChat 1 makes a single-mode room, and only those reach
                    // notifyRoomMessage; an empty sid on the message is first filled from the
                    // server room so the built message matches it.
                    if (room.getSingleChat() != 1) {
                        room.setSingleMode(false);
                    } else {
                        room.setSingleMode(true);
                        if (TextUtils.isEmpty(msg.getRoomSid()) &&
                                !TextUtils.isEmpty(room.getSid())) {
                            msg.setRoomSid(room.getSid());
                        }
                        notifyRoomMessage(room, msg, isHistory, duringText);
                    }
                    // History fetches skip saving. New rooms take the sender from the message and
                    // store their dates as text; the save callback posts AV_MEETING_MISS_CALL_PUSH
                    // whether or not the insert succeeded.
                    if (!isHistory) {
                        room.setFromId(msg.getFromId());
                        room.setFromNickname(msg.getFromNickname());
                        room.setFromHeadImg(msg.getFromHeadImg());
                        room.setDataCreated(room.getDateCreated() + "");
                        room.setDataUpdated(room.getDateUpdated() + "");
                        VideoRoomDao.getInstance().saveRoom(room, new SaveCallback() {
                            @Override
                            public void onFinish(boolean success) {
                                LiveBus.getInstance().post(LiveBusKey.AV_MEETING_MISS_CALL_PUSH, true);
                            }
                        });
                        // Runs synchronously on this callback's thread while the room insert runs
                        // on an io thread, so neither waits for the other.
                        saveRoomMembers(room);
                    }
                }
            }
        });
    }

    /**
     * Copies each member's id, nickname and image into a row tagged with the room sid and stores
     * them as one batch; getAllMembers must not return null.
     */
    public void saveRoomMembers(VideoRoomBean room) {
        ArrayList<VideoRoomUserBean> members = new ArrayList<>();
        for (VideoMemberBean memberBean : room.getAllMembers()) {
            VideoRoomUserBean userRoomUserBean = new VideoRoomUserBean(memberBean.getUserId(), memberBean.getNickName(), memberBean.getImage());
            userRoomUserBean.setSid(room.getSid());
            members.add(userRoomUserBean);
        }
        VideoRoomUserDao.getInstance().saveUsers(members);
    }

    /**
     * Skips rooms without a sid. A message is created only when none with this sid exists yet, so
     * a sid that already has a message gets no new one.
     */
    protected void notifyRoomMessage(VideoRoomBean room, VideoMsgJson msg, boolean isHistory, String duringText) {
        if (TextUtils.isEmpty(room.getSid())) return;
        MessageDao.getInstance().findMessagesBySId(room.getSid(), new FindMultiCallback<MyMessage>() {
            @Override
            public void onFinish(List<MyMessage> list) {

                if (list == null || list.size() <= 0) {
                    MyMessage message = buildCallMessage(room, msg);
                    // A non-empty duringText replaces the default text with the duration and sets
                    // avAduioState to 4.
                    if (!android.text.TextUtils.isEmpty(duringText)) {
                        LogUtils.logFormatted("-----updateVideoRoomStatus---0000--2----" + duringText);
                        message.setDuringText(duringText);
                        message.setAvAduioState(4);
                    }
                    if (message != null) {
                        saveMessage(message);
                        room.setMsgId(message.getMsgId());
                        // Reads the sender's current unread count and writes it back one higher
                        // with the message, so 2 becomes 3.
                        int oldUnread = RecentChatDao.getInstance().getUnreadCount2(msg.getFromId());
                        oldUnread++;
                        RecentChatDao.getInstance().updateMessageUnread(message, oldUnread + "");
                    }
                }
            }
        });
    }

    /**
     * Saves asynchronously; only a successful save posts the refresh key, and a failure posts
     * nothing.
     */
    public void saveMessage(MyMessage message) {
        MessageDao.getInstance().saveMessageAsync(message, new SaveCallback() {
            @Override
            public void onFinish(boolean success) {

                if (success) {
                    LogUtils.logFormattedWithTag("updateMessageAvAudioRead", "---Ok--89521--");
                    LiveBus.getInstance().post(LiveBusKey.MAIN_GET_OFFLINE_MESSAGE_SUCCESS_PART, true);
                }

            }
        });
    }


    /**
     * Returns null for a null room or a room not in single mode. Otherwise builds a received
     * message from the sender on the incoming message, with voice or video text from a string
     * resource, new ids from the two generators and the current server time.
     */
    public MyMessage buildCallMessage(VideoRoomBean room, VideoMsgJson msg) {
        if (room == null) return null;
        if (!room.isSingleMode()) return null;
        String way;
        if (!room.isVideo()) {
            way = StringUtils2.getResString(R.string.av_invite_meeting_default_voice_info);
        } else {
            way = StringUtils2.getResString(R.string.av_invite_meeting_default_video_info);
        }
        MyMessage message = new MyMessage();
        message.setMsgType(190);
        message.setIsSend(0);
        message.setOpType(1);

        message.setTargetId(msg.getFromId());
        message.setTargetName(msg.getFromNickname());
        message.setTargetImage(msg.getFromHeadImg());

        message.setFromUserId(msg.getFromId());
        message.setFromUserName(msg.getFromNickname());
        message.setFromUserImage(msg.getFromHeadImg());

        message.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText());
        message.setServerTime(TimeUtil.serverSecondsString());
        message.setClientMsgId(UserIdGenerator.getInstance().nextIdText());
        message.setIsTransmit(0);
        message.setMsgRead(2);
        message.setMyMessageJson(new MyMessageJson(way));

        message.setDuringText(way);
        message.setsId(room.getSid());
        message.setMsgState(101);

        // Stored as 1 for video and 2 for voice, the same encoding fetchRoom reads from the
        // server.
        if (room.isVideo()) {
            message.setVideo(1);
        } else {
            message.setVideo(2);
        }

        return message;
    }

    /**
     * serviceType is not used. isDeleted becomes 1 on every member row of fromUserId before the
     * call log refresh key is posted; an empty id returns early inside updateDeleted and nothing
     * is posted.
     */
    @Override
    public void playVideo(String fromUserId, int serviceType) {
        VideoRoomUserDao.getInstance().updateDeleted(fromUserId, 1, new UpdateOrDeleteCallback() {


            @Override
            public void onFinish(int rowsAffected) {

                LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, "result");
            }
        });
    }
}
