/*
 * Processes incoming voice and video call signalling from three sources (FCM data messages, live
 * TCP messages and offline messages) and sends call, cancel and refuse requests over HTTP. Invites
 * (type 190) pass an age check in dispatchVideoMsg, confirmed against server time when they look
 * old, then become a VideoRoomBean that handleIncomingRoom refuses as busy, ignores as a
 * duplicate, or shows through showIncomingCall. Room actions (191 to 194) become
 * VideoRoomActionBean events on LiveBus, and 192 also stops the ring and posts a missed-call
 * notification. Shared call state lives in CallManager: the progress room holds the msgId of the
 * invite being shown and the call peer id holds its room sid. The tracking methods write Logan
 * records that include a snapshot of that state.
 */
package com.belvelio.sasa.common.friend;

import android.text.TextUtils;

import com.belvelio.sasa.common.IVideoService;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.VideoMessageJson;
import com.belvelio.sasa.common.bean.VideoPushBean;
import com.belvelio.sasa.common.bean.VideoRoomActionBean;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.bean.video.TyGroupNotifyBean;
import com.belvelio.sasa.common.bean.video.TyVideoNotifyBean;
import com.belvelio.sasa.common.bean.video.VideoMsgJson;
import com.belvelio.sasa.common.bean.video.VideoOldVersionJson;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.retry.HttpClient;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.proto.client.ChatPushPayload;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.router.VideoRoomNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NotificationHelper;
import com.belvelio.sasa.common.util.PushUtil;
import com.belvelio.sasa.common.util.ScreenWakeUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance; both accessors return the same object, and the call state it reads
 * and writes is held in CallManager and FlagStore rather than in fields here.
 */
public class VideoPushHandler extends BackgroundHandler {

    /**
     * Parser created on first use by getGson; only handleFcmPush goes through it, while the other
     * parsing steps build their own Gson each time.
     */
    private Gson gson;

    /**
     * Holder idiom: the JVM builds INSTANCE the first time SingletonHolder is touched, which is
     * the first call to initHandlers or getInstance, and class initialisation runs only once.
     */
    private static class SingletonHolder {
        private static final VideoPushHandler INSTANCE = new VideoPushHandler();
    }

    /**
     * Returns the same singleton as getInstance, matching the initHandlers() accessor style that
     * CallManager is reached through in this file.
     */
    public static VideoPushHandler initHandlers() {
        return SingletonHolder.INSTANCE;
    }

    public static VideoPushHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Creates the Gson on the first call and reuses it on later calls.
     */
    private Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    /**
     * Handle Firebase message (background/wake)
     *
     * @param data data
     */
    public void handleFcmPush(Map<String, String> data) {
        try {
            // The payload is a JSON string under the twi_body key; a missing key or malformed JSON
            // ends in the catch block below, so the push is dropped with only a stack trace.
            String pushMsg = data.get("twi_body");
            VideoPushBean chatPush = getGson().fromJson(pushMsg, VideoPushBean.class);

            LogUtils.logFormattedWithTag("Video", chatPush.getFromId() + " fcm-video" + chatPush.getMsgType() + "-----------" + UserCookies.getUserInfo().getUserId() + "----------" + chatPush.getFromNickname());

            // ignore pushes addressed to another user
            if (null != chatPush && !TextUtils.isEmpty(chatPush.getToId()) && !chatPush.getToId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                return;
            }


            // 190 is an invite, 191 to 194 are room actions whose body is JSON with roomSid and
            // type, 195 is handed to the video service; any other type is ignored.
            switch (chatPush.getMsgType()) {
                case 190:
                    // The parsed body is stamped with the message id, sender and recipient taken
                    // from the push envelope before it is dispatched.
                    VideoMsgJson invite = new Gson().fromJson(chatPush.getMsgBody(), VideoMsgJson.class);
                    invite.setMsgId(chatPush.getMsgId());
                    invite.setFromId(chatPush.getFromId());
                    invite.setFromHeadImg(chatPush.getFromHeadImg());
                    invite.setFromNickname(chatPush.getFromNickname());
                    invite.setToId(chatPush.getToId());
                    // Both timestamps are taken from dateUpdated, so the local age check in
                    // dispatchVideoMsg (which reads dateCreated) and the server-time check (which
                    // reads dateUpdated) measure the same value.
                    invite.setDateCreated(invite.getDateUpdated());
                    invite.setDateUpdated(invite.getDateUpdated());
                    // Source tag for tracking, built from the msgType of the parsed body rather
                    // than the envelope, e.g. receiveVideoMsg4Fcm_190; handleVideoMsg logs it
                    // through trackEvent.
                    invite.setFromChannel("receiveVideoMsg4Fcm" + "_" + invite.getMsgType());
                    dispatchVideoMsg(invite);
                    break;

                case 191:
                case 192:
                case 193:
                case 194:

                    // optString and optInt return an empty string and 0 when a key is absent, so a
                    // body without roomSid skips the whole block; a body that is not JSON throws
                    // and the outer catch drops the push.
                    JSONObject jsonObject = new JSONObject(chatPush.getMsgBody());
                    String roomSid = jsonObject.optString("roomSid");
                    int type = jsonObject.optInt("type");
                    if (StringUtils2.isNotEmpty(roomSid)) {
                        // The action bean carries the envelope msgType (191 to 194) and the reject
                        // type read from the body, and it is posted to UI listeners before any
                        // type-specific handling.
                        VideoRoomActionBean chatMsg = new VideoRoomActionBean(roomSid, chatPush.getMsgType());
                        chatMsg.setFromId(chatPush.getFromId());
                        chatMsg.setFromHeadImg(chatPush.getFromHeadImg());
                        chatMsg.setFromNickname(chatPush.getFromNickname());
                        chatMsg.setRejectType(type);
                        //notify ui fragment change state
                        LiveBus.getInstance().post("video_room_action", chatMsg);

                        // Type 192 ends the call locally: ringing audio stops, stopProgressRoom is
                        // called with this room sid, listeners get the hang-up key, and a
                        // missed-call notification is posted.
                        if (chatPush.getMsgType() == 192) {
                            CallManager.initHandlers().stopAudioPlayback();
                            CallManager.initHandlers().stopProgressRoom(chatMsg.getRoomSid());
                            LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, chatMsg.getRoomSid());
                            // handleCallEnd runs only when ringing is on and the current call peer
                            // id equals this roomSid ignoring case, so a 192 for some other room
                            // does not end the active ring.
                            if (CallManager.initHandlers().isRingEnabled() && !TextUtils.isEmpty(CallManager.initHandlers().getCallPeerId()) && CallManager.initHandlers().getCallPeerId().equalsIgnoreCase(roomSid)) {
                                CallManager.initHandlers().handleCallEnd(chatMsg.getFromId(), roomSid);
                            }
                            //timeout-add-notify
                            String content = StringUtils2.getString(R.string.av_you_have_a_voice_video_miss_called);
                            // Notification time is the current Unix time in whole seconds cast to
                            // int; e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
                            int lastTime = (int) (System.currentTimeMillis() / 1000);
                            PushUtil.showNotification(chatPush.getFromNickname(), content, lastTime, 0, new Object());
                        }


                        // Tracked with the FCM channel prefix plus the action type, e.g.
                        // receiveVideoMsg4Fcm_193, and with the envelope message id.
                        trackRoomAction("receiveVideoMsg4Fcm" + "_" + chatMsg.getMsgType(), chatMsg, chatPush.getMsgId());


                        // Records the action type in FlagStore keyed by the room sid, after the UI
                        // has already been notified.
                        FlagStore.getInstance().put(roomSid, chatPush.getMsgType());
                    }
                    break;
                case 195:
                    // Type 195 skips the age check and busy handling of dispatchVideoMsg;
                    // notifyVideoService drops it when roomSid is missing.
                    VideoMsgJson joinGroupVideo = new Gson().fromJson(chatPush.getMsgBody(), VideoMsgJson.class);
                    notifyVideoService(joinGroupVideo);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle NIO incoming message (online TCP)
     *
     * @param message     message
     * @param receivePack tcp package
     */
    public void handleNioMessage(final MyMessage message, final ReceivePacket receivePack) {
        try {
            // Same type codes as the FCM path, plus 196 to 199, which only this TCP path handles
            // and which are forwarded to LiveBus listeners.
            switch (message.getMsgType()) {
                case 190:
                    VideoMsgJson videoMsg1 = new Gson().fromJson(message.getMsg(), VideoMsgJson.class);
                    videoMsg1.setMsgId(message.getMsgId());
                    videoMsg1.setFromId(message.getFromUserId());
                    videoMsg1.setFromHeadImg(message.getFromUserImage());
                    videoMsg1.setFromNickname(message.getFromUserName());
                    // In this path the recipient is always set to the logged-in user.
                    videoMsg1.setToId(UserCookies.getUserInfo().getUserId());
                    videoMsg1.setDateCreated(videoMsg1.getDateUpdated());
                    videoMsg1.setDateUpdated(videoMsg1.getDateUpdated());
                    // Unlike the FCM path, this channel tag ends with the message id, not the
                    // message type.
                    videoMsg1.setFromChannel("receiveVideoMsg4OnlineTcp2_" + message.getMsgId());
                    LogUtils.logFormattedWithTag("typeVideo", "-----typeVideo----------" + videoMsg1.getType());

                    // The invite text is set on CallManager before dispatch, which may show the
                    // incoming call in the same call chain.
                    CallManager.initHandlers().setInviteText(message, videoMsg1.getIsVideo());
                    dispatchVideoMsg(videoMsg1);
                    break;
                case 191:
                case 192:
                case 193:
                case 194:
                    // This inner catch keeps a bad room-action body from skipping the
                    // acknowledgement packet sent after the switch.
                    try {
                        JSONObject jsonObject = new JSONObject(message.getMsg());
                        String roomSid = jsonObject.optString("roomSid");
                        int type = jsonObject.optInt("type");
                        if (StringUtils2.isNotEmpty(roomSid)) {
                            VideoRoomActionBean chatMsg = new VideoRoomActionBean(roomSid, message.getMsgType());
                            chatMsg.setFromId(message.getFromUserId());
                            chatMsg.setFromHeadImg(message.getFromUserImage());
                            chatMsg.setFromNickname(message.getFromUserName());
                            chatMsg.setRejectType(type);
                            //notify ui fragment change state
                            LiveBus.getInstance().post("video_room_action", chatMsg);
                            if (chatMsg.getMsgType() == 192) {
                                CallManager.initHandlers().stopAudioPlayback();
                                CallManager.initHandlers().stopProgressRoom(chatMsg.getRoomSid());
                                LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, chatMsg.getRoomSid());
                                // Unlike the FCM path, any ringing call is ended here without
                                // comparing the call peer id with roomSid.
                                if (CallManager.initHandlers().isRingEnabled()) {
                                    CallManager.initHandlers().handleCallEnd(chatMsg.getFromId(), roomSid);
                                }

                                //timeout-add-notify
                                String content = StringUtils2.getString(R.string.av_you_have_a_voice_video_miss_called);
                                int lastTime = (int) (System.currentTimeMillis() / 1000);
                                PushUtil.showNotification(message.getFromUserName(), content, lastTime, 0, new Object());
                            }

                            trackRoomAction("receiveVideoMsg4OnlineTcp2_" + chatMsg.getMsgType(), chatMsg, message.getMsgId());


                            FlagStore.getInstance().put(roomSid, message.getMsgType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Types 196 to 199 are only parsed and forwarded to their LiveBus keys; 197 and
                // 198 share one bean and keep the message type so listeners can tell them apart.
                case 196:
                    LogUtils.logFormattedWithTag("VIDEO_OLD_AND_NEW_CALL-------", "---VIDEO_OLD_AND_NEW_CALL----0-");
                    VideoOldVersionJson videoOldVersionJson = new Gson().fromJson(message.getMsg(), VideoOldVersionJson.class);
                    LiveBus.getInstance().post("video_old_version_room_action", videoOldVersionJson);
                    break;
                case 197:
                case 198:
                    TyVideoNotifyBean tyVideoNotifyBean = new Gson().fromJson(message.getMsg(), TyVideoNotifyBean.class);
                    tyVideoNotifyBean.setFromUserId(message.getFromUserId());
                    tyVideoNotifyBean.setFromUserName(message.getFromUserName());
                    tyVideoNotifyBean.setMsgType(message.getMsgType());
                    LiveBus.getInstance().post("ty_video_remove_mute_action", tyVideoNotifyBean);
                    break;
                case 199:
                    TyGroupNotifyBean tyGroupNotifyBean = new Gson().fromJson(message.getMsg(), TyGroupNotifyBean.class);
                    tyGroupNotifyBean.setFromId(message.getFromUserId());
                    tyGroupNotifyBean.setFromNickname(message.getFromUserName());
                    tyGroupNotifyBean.setMsgType(message.getMsgType());
                    LiveBus.getInstance().post("ty_video_group_notify_action", tyGroupNotifyBean);
                    break;
            }
            // Acknowledges the message with the packet's request id and the message id, for
            // handled and unknown types alike; an exception outside the 191 to 194 block jumps to
            // the outer catch and no acknowledgement is sent.
            PacketSender.send(PacketFactory.onlineStatePacket(receivePack.getReqId(), message.getMsgId(), true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle offline incoming message
     *
     * @param message message
     */
    public void handleOfflineMessage(MyMessage message) {
        LogUtils.logFormattedWithTag("Video", "Tcp190-Offline-" + message.getMsg());
        try {
            // Offline invites are acted on only when recent: the age is the server clock minus the
            // message's server time and must be under 60, e.g. 45 passes while 75 drops the invite
            // without any reply.
            if (message.getMsgType() == 190) {
                LogUtils.logFormattedWithTag("Video", "Tcp190-Offline");
                // A server time ahead of the current server clock gives a negative difference,
                // which also passes the check.
                long diffSeconds = TimeUtil.serverSeconds() - TimeUtils.DateParser.parse(message.getServerTime());
                if (diffSeconds < 60) {
                    VideoMessageJson invitation = new Gson().fromJson(message.getMsg(), VideoMessageJson.class);
                    // The room is looked up by sid before anything rings; the flow continues in
                    // handleRoomQueryResult when the request completes.
                    HttpRequest request = HttpRequest.create("/twilio/video/getRoomBySid")
                            .param("roomSid", (Object) invitation.getRoomSid());
                    HttpClient.getInstance().execute(
                            request,
                            resp -> handleRoomQueryResult(invitation, message, resp)
                    );
                }
            } else {
                // Other offline types only update the UI through video_room_action; unlike the
                // live paths there is no ring stop, notification, tracking or FlagStore entry.
                JSONObject jsonObject = new JSONObject(message.getMsg());
                String roomSid = jsonObject.optString("roomSid");
                int type = jsonObject.optInt("type");
                if (StringUtils2.isNotEmpty(roomSid)) {
                    VideoRoomActionBean chatMsg = new VideoRoomActionBean(roomSid, message.getMsgType());
                    chatMsg.setFromId(message.getFromUserId());
                    chatMsg.setFromHeadImg(message.getFromUserImage());
                    chatMsg.setFromNickname(message.getFromUserName());
                    chatMsg.setRejectType(type);
                    //notify ui fragment change state
                    LiveBus.getInstance().post("video_room_action", chatMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handle the room query result; the invitation is handled only while the room is in progress
     *
     * @param invitation invitation
     * @param message    chat message
     * @param baseResp   response data
     */
    private void handleRoomQueryResult(VideoMessageJson invitation, MyMessage message, BaseResp baseResp) {
        // A failed request, a missing room or any status other than IN_PROGRESS drops the offline
        // invite without a reply.
        if (baseResp.isOk()) {
            VideoRoomBean videoRoomBean = baseResp.getData(VideoRoomBean.class);
            if (videoRoomBean != null && "IN_PROGRESS".equals(videoRoomBean.getStatus())) {
                // The chat message id is copied onto the invitation because handleIncomingRoom
                // compares msgId with the stored progress room to spot duplicates.
                invitation.setMsgId(message.getMsgId());
                handleInviteMsg(invitation);
            }
        }
    }

    /**
     * Routes an invite by age: dateCreated is read as epoch milliseconds and compared with the
     * local clock; within 60,000 it goes straight to handleVideoMsg, beyond that the server clock
     * decides. E.g. local 1,000,000 s gives 1,000,000,000 ms, and dateCreated 999,930,000 gives a
     * wait of 70,000, so the server check runs. An empty dateCreated skips the check; a
     * non-numeric one throws NumberFormatException to the caller.
     */
    public void dispatchVideoMsg(VideoMsgJson invitation) {
        //Add a time-check
        String dateCreated = invitation.getDateCreated();
        if (!TextUtils.isEmpty(dateCreated)) {
            // abs makes an invite stamped ahead of the local clock count as old as well, so a
            // device clock running behind also triggers the server check.
            long wait = Math.abs(TimeUtil.currentSeconds() * 1000L - Long.parseLong(dateCreated));
            //60s
            if (wait > 60 * 1000) {
                //check time, then handleVideoMsg
                checkTimestampThenDispatch(invitation);
                return;
            }
        }
        handleVideoMsg(invitation);
    }

    /**
     * Converts a parsed invite into a VideoRoomBean, where isVideo 1 means video and any other
     * value audio; the bean is logged under the invite's fromChannel with the current call state,
     * then handleIncomingRoom decides whether to ring or refuse.
     */
    public void handleVideoMsg(VideoMsgJson invitation) {
        VideoRoomBean videoRoomBean = new VideoRoomBean();
        videoRoomBean.setAccessToken(invitation.getToRoomAccessToken());
        videoRoomBean.setSid(invitation.getRoomSid());
        videoRoomBean.setUniqueName(invitation.getRoomUniqueName());
        videoRoomBean.setVideo(invitation.getIsVideo() == 1);
        videoRoomBean.setFromId(invitation.getFromId());
        videoRoomBean.setFromHeadImg(invitation.getFromHeadImg());
        videoRoomBean.setFromNickname(invitation.getFromNickname());
        videoRoomBean.setType(invitation.getType());
        videoRoomBean.setGroupId(invitation.getGroupId());
        videoRoomBean.setReInvite(invitation.getReInvite());
        // Participants are filled before tracking and before handleIncomingRoom, since a busy
        // refusal builds its member list from this list.
        fillParticipants(videoRoomBean, invitation);

        videoRoomBean.setMsgId(invitation.getMsgId());
        videoRoomBean.setAudioBitrate(invitation.getAudioBitrate());
        videoRoomBean.setVideoBitrate(invitation.getVideoBitrate());


        trackEvent(invitation.getFromChannel(), videoRoomBean);

        handleIncomingRoom(videoRoomBean);
    }

    /**
     * Builds one user bean per id in allMembers, each tagged with the room sid. Only the member
     * matching the sender id (ignoring case) gets the sender's image and nickname; the others get
     * image "0". If nickNames has exactly as many entries as members, nicknames are assigned by
     * position, overriding the sender's too; e.g. members [7, 9] with sender 7 and nickNames [A,
     * B] end as 7 A and 9 B.
     */
    protected void fillParticipants(VideoRoomBean videoRoomBean, VideoMsgJson invitation) {
        ArrayList<String> participants = invitation.getAllMembers();
        ArrayList<String> nickNames = invitation.getNickNames();

        ArrayList<VideoRoomUserBean> videoRoomUserBeans = new ArrayList<>();
        for (String memberId : participants) {
            VideoRoomUserBean videoRoomUserBean = new VideoRoomUserBean(memberId);
            videoRoomUserBean.setSid(invitation.getRoomSid());
            if (!TextUtils.isEmpty(memberId) && memberId.equalsIgnoreCase(invitation.getFromId())) {
                videoRoomUserBean.setImage(invitation.getFromHeadImg());
                videoRoomUserBean.setNickName(invitation.getFromNickname());
            } else {
                videoRoomUserBean.setImage("0");
            }
            videoRoomUserBeans.add(videoRoomUserBean);
        }

        // On a size mismatch or a null list no positional names are applied, so non-sender members
        // keep no nickname.
        if (nickNames != null && videoRoomUserBeans.size() == nickNames.size()) {
            for (int i = 0; i < videoRoomUserBeans.size(); i++) {
                VideoRoomUserBean videoRoomUserBean = videoRoomUserBeans.get(i);
                videoRoomUserBean.setNickName(nickNames.get(i));
            }
        }
        videoRoomBean.setParticipantList(videoRoomUserBeans);
    }

    /**
     * Builds a VideoRoomBean from the invitation used by the offline path; participants come
     * straight from inviteMembers, and type, reInvite, bitrates and tracking are not set here
     * before handleIncomingRoom runs.
     */
    public void handleInviteMsg(VideoMessageJson videoMessageJson) {
        VideoRoomBean videoRoomBean = new VideoRoomBean();
        videoRoomBean.setAccessToken(videoMessageJson.getToRoomAccessToken());
        videoRoomBean.setSid(videoMessageJson.getRoomSid());
        videoRoomBean.setUniqueName(videoMessageJson.getRoomUniqueName());
        videoRoomBean.setVideo(videoMessageJson.getIsVideo() == 1);
        videoRoomBean.setFromId(videoMessageJson.getFromId());
        videoRoomBean.setFromHeadImg(videoMessageJson.getFromHeadImg());
        videoRoomBean.setFromNickname(videoMessageJson.getFromNickname());
        videoRoomBean.setGroupId(videoMessageJson.getGroupId());
        videoRoomBean.setParticipantList(videoMessageJson.getInviteMembers());
        videoRoomBean.setMsgId(videoMessageJson.getMsgId());

        handleIncomingRoom(videoRoomBean);
    }

    /**
     * handle incoming call
     *
     * @param incomingRoom new incoming room
     */
    public void handleIncomingRoom(VideoRoomBean incomingRoom) {
        // check calling StatuS
        if (CallManager.isPhoneBusy(BaseApplication.getAppContext())) {
            //send refuse with busy
            sendRefuseRequest(incomingRoom, 2);

            // After refusing with type 2, the busy room's sid is stored as the call session id.
            CallManager.initHandlers().setCallSessionId(incomingRoom.getSid());
            return;
        }

        // check current room
        String progressRoomId = CallManager.initHandlers().getProgressRoom();
        // State written by showIncomingCall: the progress room holds the msgId of the invite being
        // shown and the call peer id holds its room sid.
        String currentRoomSid = CallManager.initHandlers().getCallPeerId();
        // While a progress room is set, no new invite rings; the same msgId arriving again is
        // treated as a duplicate and ignored.
        if (StringUtils2.isNotEmpty(progressRoomId)) {
            // a different call arrives while another one is in progress
            if (!progressRoomId.equals(incomingRoom.getMsgId())) {
                // During an active video call every invite with a different msgId is refused as
                // busy.
                if (CallManager.initHandlers().isInVideoCall()) {
                    sendRefuseRequest(incomingRoom, 2);
                } else {
                    // Outside a video call a refusal needs both sids known and different; the same
                    // room sid under a new msgId is ignored without a reply.
                    if (!TextUtils.isEmpty(currentRoomSid) && !TextUtils.isEmpty(incomingRoom.getSid()) && !incomingRoom.getSid().equalsIgnoreCase(currentRoomSid)) {
                        //send refuse with busy
                        sendRefuseRequest(incomingRoom, 2);
                        CallManager.initHandlers().setCallSessionId(incomingRoom.getSid());
                    }
                }
            }
            return;
        } else {
            // With no progress room set, a msgId that CallManager still reports through
            // hasProgressRoom is dropped, so that invite does not ring again.
            if (CallManager.initHandlers().hasProgressRoom(incomingRoom.getMsgId())) {
                return;
            }
        }

        // Audio state is saved before showIncomingCall may change audio routing.
        CallManager.initHandlers().saveAudioState(BaseApplication.getAppContext());
        showIncomingCall(incomingRoom);
    }

    /**
     * show incoming call
     *
     * @param incomingRoom new incoming room
     */
    private void showIncomingCall(VideoRoomBean incomingRoom) {
        // Wakes the screen and posts the incoming-call notification; Integer.parseInt(fromId) is
        // the notification id, so a non-numeric sender id throws NumberFormatException before any
        // call state is stored.
        ScreenWakeUtil.wakeScreen(BaseApplication.getAppContext());
        String title = incomingRoom.getFromNickname();
        String msg = StringUtils2.getString(R.string.ty_video_notifications_info_tag);
        NotificationHelper.showVideoNotification(title, msg, Integer.parseInt(incomingRoom.getFromId()), incomingRoom, new ArrayList<>(), false, "/ty/roomVideo");

        //store Sid
        CallManager.initHandlers().setProgressRoom(incomingRoom.getMsgId());
        // With the progress room set just above to the invite's msgId, this marks the call as
        // ringing, so handleIncomingRoom refuses or ignores later invites.
        CallManager.initHandlers().setCallPeerId(incomingRoom.getSid());
        // Opens the receive screen with the complete room bean.
        VideoRoomNavigator.toRoomVideoReceive(incomingRoom);
        // Audio is routed only when both the sender's nickname and id are present.
        if (!TextUtils.isEmpty(incomingRoom.getFromNickname()) && !TextUtils.isEmpty(incomingRoom.getFromId())) {
            CallManager.initHandlers().routeAudio(BaseApplication.getAppContext(), false);
        }
    }

    /**
     * Cancels an outgoing invite: each Friend becomes a member bean (id, nickname, image), a fresh
     * trace id from buildRoomName is stored as the call title and tracked, then the cancel is
     * posted with isVideo 1 for video or 2 for audio. onCancelResponse only logs the outcome.
     */
    public void sendCancelRequest(VideoRoomBean videoRoomBean, ArrayList<Friend> inviteUserList, boolean isVideo) {
        ArrayList<VideoRoomUserBean> inviteMembers = new ArrayList<>();
        for (int i = 0; i < inviteUserList.size(); i++) {
            Friend friend = inviteUserList.get(i);
            VideoRoomUserBean videoRoomUserBean = new VideoRoomUserBean(friend.getUserId(), friend.getNickname(), friend.getImage());
            inviteMembers.add(videoRoomUserBean);
        }

        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);

        trackEventWithTrace("cancel_http" + "_" + videoRoomBean.getUniqueName(), videoRoomBean, traceId);

        HttpRequest request = HttpRequest.create("/twilio/video/cancel")
                .param("room", (Object) videoRoomBean.getUniqueName())
                .param("isVideo", videoRoomBean.isVideo() ? 1 : 2)
                .param("traceId", (Object) traceId)
                .param("inviteMembers", inviteMembers);

        HttpClient.getInstance().execute(
                request,
                resp -> onCancelResponse(videoRoomBean, traceId, resp)
        );
    }

    /**
     * Logs success or failure under the same trace id as the request, so both records of one
     * cancel can be matched.
     */
    private void onCancelResponse(VideoRoomBean videoRoomBean, String traceId, BaseResp resp) {
        if (resp.isOk()) {
            trackEventWithTrace("cancel_http_ok_", videoRoomBean, traceId);
        } else {
            trackEventWithTrace("cancel_http_error_", videoRoomBean, traceId);
        }
    }

    /**
     * Tells the server this user declines the room; type is the reason code, and 2 is what
     * handleIncomingRoom sends for busy.
     */
    public void sendRefuseRequest(VideoRoomBean videoRoomBean, int type) {
        if (videoRoomBean == null) {
            return;
        }

        // All three sender fields are required; an invite missing any of them gets no refusal.
        if (TextUtils.isEmpty(videoRoomBean.getFromId())
                || TextUtils.isEmpty(videoRoomBean.getFromNickname())
                || TextUtils.isEmpty(videoRoomBean.getFromHeadImg())) {
            return;
        }

        // A room whose sender is the current user is never refused.
        if (!TextUtils.isEmpty(videoRoomBean.getFromId()) && videoRoomBean.getFromId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
            return;
        }

        // Members are the sender first, then each participant whose sid differs from the current
        // user id; e.g. sender 5 with participant sids 8 and the user's own id gives [5, 8].
        ArrayList<VideoRoomUserBean> inviteMembers = new ArrayList<>();
        inviteMembers.add(new VideoRoomUserBean(videoRoomBean.getFromId(), videoRoomBean.getFromNickname(), videoRoomBean.getFromHeadImg()));

        for (int i = 0; i < videoRoomBean.getParticipantList().size(); i++) {
            if (!UserCookies.getUserInfo().getUserId().equals(videoRoomBean.getParticipantList().get(i).getSid())) {
                inviteMembers.add(videoRoomBean.getParticipantList().get(i));
            }
        }

        // Each request gets its own trace id, stored as the call title, sent to the server and
        // used by the tracking records before and after the request.
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        trackEventWithTrace("refuse_http" + "_" + type, videoRoomBean, traceId);

        HttpRequest request = HttpRequest.create("/twilio/video/refuse")
                .param("room", (Object) videoRoomBean.getUniqueName())
                .param("inviteMembers", inviteMembers)
                .param("traceId", (Object) traceId)
                .param("isVideo", videoRoomBean.isVideo() ? 1 : 2)
                .param("type", type);

        HttpClient.getInstance().execute(
                request,
                resp -> onRefuseResponse(type, videoRoomBean, traceId, resp)
        );
    }

    /**
     * The refusal type is part of the log key, e.g. refuse_http__ok_2.
     */
    private void onRefuseResponse(int type, VideoRoomBean videoRoomBean, String traceId, BaseResp resp) {
        if (resp.isOk()) {
            trackEventWithTrace("refuse_http__ok_" + type, videoRoomBean, traceId);
        } else {
            trackEventWithTrace("refuse_http__error_" + type, videoRoomBean, traceId);
        }
    }

    /**
     * Posts a call request with msgType passed through. When the current user is the room's sender
     * every participant is invited; otherwise the sender comes first, followed by participants
     * other than the current user, as in sendRefuseRequest.
     */
    public void sendCallRequest(VideoRoomBean videoRoomBean, int msgType) {
        // build the invite member list
        ArrayList<VideoRoomUserBean> inviteMembers = new ArrayList<>();
        if (UserCookies.getUserInfo().getUserId().equals(videoRoomBean.getFromId())) {
            inviteMembers.addAll(videoRoomBean.getParticipantList());
        } else {
            inviteMembers.add(new VideoRoomUserBean(videoRoomBean.getFromId(), videoRoomBean.getFromNickname(), videoRoomBean.getFromHeadImg()));
            for (int i = 0; i < videoRoomBean.getParticipantList().size(); i++) {
                if (!UserCookies.getUserInfo().getUserId().equals(videoRoomBean.getParticipantList().get(i).getSid())) {
                    inviteMembers.add(videoRoomBean.getParticipantList().get(i));
                }
            }
        }

        String traceId = CallManager.initHandlers().buildRoomName();
        trackEventWithTrace("call_http" + "_" + msgType, videoRoomBean, traceId);

        CallManager.initHandlers().setCallTitle(traceId);

        HttpRequest request = HttpRequest.create("/twilio/video/call")
                .param("room", (Object) videoRoomBean.getUniqueName())
                .param("inviteMembers", inviteMembers)
                .param("traceId", (Object) traceId)
                .param("isVideo", videoRoomBean.isVideo() ? 1 : 2)
                .param("msgType", msgType);

        HttpClient.getInstance().execute(
                request,
                resp -> onCallResponse(msgType, videoRoomBean, traceId, resp)
        );
    }

    /**
     * The outcome is only logged; no retry or state change happens here.
     */
    private void onCallResponse(int msgType, VideoRoomBean videoRoomBean, String traceId, BaseResp resp) {
        if (resp.isOk()) {
            trackEventWithTrace("call_http_ok_" + msgType, videoRoomBean, traceId);
        } else {
            trackEventWithTrace("call_http_error_" + msgType, videoRoomBean, traceId);
        }
    }

    /**
     * TCP invite variant that skips dispatch and busy handling: sender fields are copied onto the
     * parsed body, the video service receives it, and the packet is acknowledged. There is no
     * catch here, so a parse failure propagates to the caller and no acknowledgement is sent.
     */
    public void handleInviteMessage(MyMessage message, ReceivePacket receivePack) {
        LogUtils.logFormattedWithTag("videoInvite", "--not off----FromUserId=---" + message.getFromUserId() + "--FromUserName=---" + message.getFromUserName() + "=====" + message.getFromUserImage());
        VideoMsgJson videoMsgJson = new Gson().fromJson(message.getMsg(), VideoMsgJson.class);
        videoMsgJson.setFromId(message.getFromUserId());
        videoMsgJson.setFromNickname(message.getFromUserName());
        videoMsgJson.setFromHeadImg(message.getFromUserImage());
        notifyVideoService(videoMsgJson);
        PacketSender.send(PacketFactory.onlineStatePacket(receivePack.getReqId(), message.getMsgId(), true));
    }

    /**
     * Nothing is forwarded without a room sid; otherwise the IVideoService implementation is
     * looked up through the router on each call and handles the message.
     */
    protected void notifyVideoService(VideoMsgJson videoMsgJson) {
        if (videoMsgJson == null || TextUtils.isEmpty(videoMsgJson.getRoomSid())) {
            return;
        }

        IVideoService videoService = RouteNavigator.getRouter().navigation(IVideoService.class);
        videoService.handleVideoMessage(videoMsgJson);
    }

    /**
     * Writes one Logan record: the tag is the runtime class name plus methodName, followed by the
     * room's message, sender and sid fields, the current user, and CallManager's progress room and
     * call peer id at the moment of the call.
     */
    protected void trackEvent(String methodName, VideoRoomBean videoRoomBean) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("tag", getClass().getName() + " : " + methodName);
        paramsMap.put("msgId", videoRoomBean.getMsgId());
        paramsMap.put("fromNickname", videoRoomBean.getFromNickname());
        paramsMap.put("fromId", videoRoomBean.getFromId());
        paramsMap.put("roomSid", videoRoomBean.getSid());
        paramsMap.put("currentName", UserCookies.getUserInfo().getNickname());
        paramsMap.put("currentId", UserCookies.getUserInfo().getUserId());

        String progressRoomId = CallManager.initHandlers().getProgressRoom();
        String currentRoomSid = CallManager.initHandlers().getCallPeerId();

        paramsMap.put("current_progressRoomId", progressRoomId);
        paramsMap.put("current_roomSid", currentRoomSid);
        LoganUtils.logMap(paramsMap);
    }

    /**
     * Same record as trackEvent plus the trace id; the call, cancel and refuse requests and their
     * responses use it.
     */
    protected void trackEventWithTrace(String methodName, VideoRoomBean videoRoomBean, String traceId) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("tag", getClass().getName() + " : " + methodName);
        paramsMap.put("msgId", videoRoomBean.getMsgId());
        paramsMap.put("fromNickname", videoRoomBean.getFromNickname());
        paramsMap.put("fromId", videoRoomBean.getFromId());
        paramsMap.put("roomSid", videoRoomBean.getSid());
        paramsMap.put("currentName", UserCookies.getUserInfo().getNickname());
        paramsMap.put("currentId", UserCookies.getUserInfo().getUserId());

        String progressRoomId = CallManager.initHandlers().getProgressRoom();
        String currentRoomSid = CallManager.initHandlers().getCallPeerId();

        paramsMap.put("current_progressRoomId", progressRoomId);
        paramsMap.put("current_roomSid", currentRoomSid);
        paramsMap.put("traceId", traceId);
        LoganUtils.logMap(paramsMap);
    }

    /**
     * Logs receipt of a pushed message with its message id as the trace id through trackState; a
     * null payload logs nothing.
     */
    public void handleRecvMsgReq(ChatPushPayload payload) {
        if (null == payload) {
            return;
        }

        String traceId = String.valueOf(payload.getMsgId());
        LogUtils.logFormattedWithTag("traceId", "-------RecvMsgReq------" + traceId);

        String methodName = "ClProto.RecvMsgReq" + " receiveVideoMsg";
        if (!TextUtils.isEmpty(traceId)) {
            trackState(methodName, traceId);
        }
    }

    /**
     * Shorter Logan record without room fields, keyed by methodState instead of tag.
     */
    public void trackState(String methodName, String traceId) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("methodState", methodName);
        paramsMap.put("currentName", UserCookies.getUserInfo().getNickname());
        paramsMap.put("currentId", UserCookies.getUserInfo().getUserId());
        paramsMap.put("traceId", traceId);
        LoganUtils.logMap(paramsMap);
    }

    /**
     * Room-action counterpart of trackEvent: the message id comes from the caller's envelope and
     * roomSid from the action bean.
     */
    protected void trackRoomAction(String methodName, VideoRoomActionBean videoRoomActionBean, String msgId) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("tag", getClass().getName() + " : " + methodName);
        paramsMap.put("msgId", msgId);
        paramsMap.put("fromNickname", videoRoomActionBean.getFromNickname());
        paramsMap.put("fromId", videoRoomActionBean.getFromId());
        paramsMap.put("roomSid", videoRoomActionBean.getRoomSid());
        paramsMap.put("currentName", UserCookies.getUserInfo().getNickname());
        paramsMap.put("currentId", UserCookies.getUserInfo().getUserId());

        String progressRoomId = CallManager.initHandlers().getProgressRoom();
        String currentRoomSid = CallManager.initHandlers().getCallPeerId();

        paramsMap.put("current_progressRoomId", progressRoomId);
        paramsMap.put("current_roomSid", currentRoomSid);
        LoganUtils.logMap(paramsMap);
    }

    /**
     * check time, then handleVideoMsg
     *
     * @param invitation video msg
     */
    protected void checkTimestampThenDispatch(VideoMsgJson invitation) {
        // Asks the server for its current time with an authenticated request; onTimestampResponse
        // makes the decision.
        HttpRequest request = HttpRequest.create("/common/timestamp")
                .setAuthRequired(true);

        HttpClient.getInstance().execute(
                request,
                resp -> onTimestampResponse(invitation, resp)
        );
    }

    /**
     * Rechecks an invite that looked old against server time: data.timestamp is compared with
     * dateUpdated, and the invite goes on to handleVideoMsg only if they differ by at most 60,000.
     * E.g. timestamp 1,000,050,000 and dateUpdated 999,930,000 differ by 120,000, so the invite is
     * dropped. A failed request, an empty dateUpdated or a body without data.timestamp also drops
     * it.
     */
    private void onTimestampResponse(VideoMsgJson invitation, BaseResp resp) {
        if (resp.isOk()) {
            String result2 = resp.getRespResult();
            try {
                JSONObject JSONObject = new JSONObject(result2);
                JSONObject data = JSONObject.getJSONObject("data");
                long timestamp = data.getLong("timestamp");

                String dateUpdated = invitation.getDateUpdated();

                LogUtils.logFormattedWithTag("timestamp_http", "dateUpdated=" + dateUpdated + "-------------timestamp=" + timestamp + "-----------dateCreated=" + invitation.getDateCreated());

                if (!TextUtils.isEmpty(dateUpdated)) {
                    long wait = Math.abs(timestamp - Long.parseLong(dateUpdated));
                    //60s
                    if (wait <= 60 * 1000) {
                        handleVideoMsg(invitation);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
