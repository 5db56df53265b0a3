/*
 * Keeps call and connection state as mutable static fields shared by the whole process, plus the
 * event names and Bundle keys that the chat and call sides use with EventDispatcher. Event methods
 * pack a Bundle under the key constants and post it under an event name, so a receiver reads it
 * with the same keys. clearState and resetMeetingId return the meeting ids and call flags to their
 * defaults after a call. isDuplicate keeps a bounded set of pushed message ids, and
 * handleChatMessage records the message of the current meeting.
 */
package com.belvelio.sasa.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.mvvm.event.EventDispatcher;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.nio.proto.av.RegisterPayload;

import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.List;

/**
 * State of the running app shared by the IM connection and the audio/video call screens:
 * meeting ids, call flags, event names posted between them, and duplicate filtering of pushed
 * chat messages.
 */
public class AppState {

    // ---------- event names (posted through EventDispatcher) ----------
    public static final String EVENT_MSG_TYPE = "av_event_msg_type";
    public static final String EVENT_SEND_INVITE_MESSAGE = "av_event_send_invite_message";
    public static final String EVENT_SAVE_CALL_HISTORY = "av_event_save_call_history";
    public static final String EVENT_UPDATE_DURATION = "av_event_update_duration";
    public static final String EVENT_UPDATE_BEGIN_TIME = "av_event_update_begin_time";
    public static final String EVENT_UPDATE_UNREAD = "av_event_update_unread";
    public static final String EVENT_UPDATE_MEETING_TYPE = "av_event_update_meeting_type";
    public static final String EVENT_UPDATE_GROUP_CALL = "av_event_update_group_call";
    public static final String EVENT_SAVE_MEMBER = "av_event_save_member";
    public static final String EVENT_CLEAR_MEMBERS = "av_event_clear_members";
    public static final String EVENT_REMOVE_MEMBER = "av_event_remove_member";
    public static final String EVENT_MEETING_DATA_COLLECT = "av_event_meeting_data_collect";
    public static final String EVENT_MISSED_CALL = "av_event_missed_call";
    public static final String EVENT_UPDATE_MESSAGE_STATE = "av_event_update_message_state";
    public static final String EVENT_SEND_CALL_INVITE = "av_event_send_call_invite";
    public static final String EVENT_CALL_END = "av_event_call_end";
    public static final String EVENT_SET_FRIEND_MEMBERS = "av_event_set_friend_members";
    public static final String EVENT_SET_MEETING_MEMBERS = "av_event_set_meeting_members";
    public static final String EVENT_SET_MEMBER_BEAN = "av_event_set_member_bean";
    public static final String EVENT_FIND_MEETING_STATUS = "av_event_find_meeting_status";
    public static final String EVENT_SEND_SIGNALING_DATA = "av_event_send_signaling_data";
    public static final String EVENT_CALL_ACTION = "av_event_call_action";
    public static final String EVENT_RECEIVED_MESSAGE = "av_event_received_message";

    // ---------- bundle keys ----------
    public static final String KEY_MISSED_CALL = "missed_call";
    public static final String KEY_SIGNALING_DATA = "signaling_data";
    public static final String KEY_RE_LOGIN = "re_login";
    public static final String KEY_INVITE_USER_ID = "invite_user_id";
    public static final String KEY_BE_INVITE_USER_ID = "be_invite_user_id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_ACTION = "action";
    public static final String KEY_MEETING_ID = "meetingId";

    // ---------- constants ----------
    public static final String ACTION_AV_PROCESS = "com.belvelio.sasa.action.AV_PROCESS";
    public static final String AV_PROCESS_PID_KEY = "av_process_pid";
    /**
     * Both request code fields below start from this constant but are separate mutable fields, so
     * changing one leaves the other as it was.
     */
    public static final int REQUEST_OVERLAY_PERMISSION = 5469;
    public static int overlayRequestCode = REQUEST_OVERLAY_PERMISSION;
    public static int overlayPermissionRequestCode = REQUEST_OVERLAY_PERMISSION;
    public static String avEventTag = EVENT_MSG_TYPE;
    /** Tag of the call notifications. */
    public static String notificationTag = "av_call";
    /** Push group whose notification stays when others are cleared. */
    public static String keepNotificationTag = "av_call";
    public static String defaultToken = "";
    public static String loginExtra = "";
    public static String inviteSuffix = "";

    // ---------- meeting ----------
    public static long meetingId = 0L;
    public static String meetingMsgId = "";
    public static long currentMeetingId = 0L;
    public static long activeMeetingId = 0L;
    /**
     * Message ids are kept as decimal strings with "0" meaning none, the same value resetMeetingId
     * restores.
     */
    public static String activeMsgId = "0";
    public static String currentMsgId = "0";
    public static String msgId = "0";
    public static String msgServiceFlag = "0";
    public static long callId = 0L;
    public static long roomRole = 0L;
    public static long value = 0L;
    public static long serviceTime = 0L;
    public static long lastTime = 0L;
    public static String token = "";

    // ---------- flags ----------
    public static boolean calling;
    public static boolean loginStarted;
    public static boolean pendingAvLogin;
    public static boolean csmLoggedIn;
    public static boolean avLoggedIn;
    public static boolean avLoginReady;
    public static boolean isAvLogin;
    public static boolean loginReady;
    public static boolean isAvRunning;
    public static boolean avCallShowing;
    public static boolean avVideoShowing;
    public static boolean avVoiceShowing;
    public static boolean inMeetingPage;
    public static boolean callActive;
    public static boolean inCall;
    public static boolean pendingFlag;
    public static boolean keepCallAlive;
    public static boolean skipAutoMinimize;

    /** Message of the call being shown. */
    public static MyMessage currentMessage;

    /**
     * Bound on remembered message ids; once it is exceeded, the oldest id is dropped first.
     */
    private static final int SEEN_LIMIT = 500;
    /**
     * Insertion order lets isDuplicate find the oldest id as the iterator's first element.
     */
    private static final LinkedHashSet<String> seenMessageIds = new LinkedHashSet<>();

    // ---------- logging ----------

    public static void log(String tag, String message) {
        LogUtils.logWithTag(tag, message);
    }

    public static void logEvent(String tag, String message) {
        LogUtils.logWithTag(tag, message);
    }

    public static void printLog(String tag, String message) {
        LogUtils.logWithTag(tag, message);
    }

    // ---------- checks ----------

    public static boolean isNumeric(String text) {
        return StringUtils2.isNumeric(text);
    }

    public static boolean isNumber(String text) {
        return StringUtils2.isNumeric(text);
    }

    /** A message id that parses as a long. */
    public static boolean isValidMsgId(String id) {
        // Any string the numeric check rejects returns false before parsing.
        if (!StringUtils2.isNumeric(id)) {
            return false;
        }
        try {
            // The parse rejects digit strings outside the long range, such as a 20-digit id, even
            // when the numeric check accepts them.
            Long.parseLong(id);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---------- screens ----------

    /** Class name of the activity on top of the app's task; "" when unknown. */
    public static String getActivityName() {
        try {
            // Only the first app task is examined; any exception from the system service or task
            // info is swallowed, and the method returns "".
            ActivityManager am = (ActivityManager) BaseApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.AppTask> tasks = am.getAppTasks();
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).getTaskInfo().topActivity != null) {
                return tasks.get(0).getTaskInfo().topActivity.getClassName();
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static void setCalling(boolean isCalling) {
        calling = isCalling;
    }

    // ---------- meeting state ----------

    /** Ends the call state: meeting ids and call flags are reset. */
    public static void clearState() {
        meetingId = 0L;
        meetingMsgId = "";
        // resetMeetingId clears the current and active meeting ids and the message ids; fields
        // such as callId, token and the login flags keep their values.
        resetMeetingId();
        calling = false;
        inCall = false;
        callActive = false;
        currentMessage = null;
    }

    public static void resetMeetingId() {
        currentMeetingId = 0L;
        activeMeetingId = 0L;
        activeMsgId = "0";
        currentMsgId = "0";
        msgId = "0";
    }

    public static void setCurrentMessage(MyMessage message) {
        currentMessage = message;
    }

    public static void setMyMessage(MyMessage message) {
        currentMessage = message;
    }

    // ---------- events ----------

    public static void sendCallAction(int action, long meeting) {
        // Receivers read the action with KEY_ACTION as an int and the meeting with KEY_MEETING_ID
        // as a long; changing either type here breaks them.
        Bundle data = new Bundle();
        data.putInt(KEY_ACTION, action);
        data.putLong(KEY_MEETING_ID, meeting);
        EventDispatcher.post(EVENT_CALL_ACTION, data);
    }

    /** Sends the call message update (type 160) to the chat side. */
    public static void sendMessageUpdate(MyMessage message) {
        Bundle data = new Bundle();
        // The message travels as Serializable, so MyMessage must stay serializable for the Bundle
        // to carry it.
        data.putSerializable(KEY_MESSAGE, message);
        EventDispatcher.post(EVENT_UPDATE_MESSAGE_STATE, data);
    }

    /** Updates the state of a received call message on the chat side. */
    public static void refreshReceivedMessage(MyMessage message) {
        Bundle data = new Bundle();
        data.putSerializable(KEY_MESSAGE, message);
        EventDispatcher.post(EVENT_RECEIVED_MESSAGE, data);
    }

    // ---------- IM connection ----------

    /** The IM session is logged in; an AV login that waited for it may start. */
    public static void onLoginComplete() {
        loginStarted = true;
        // avLoginReady is set only when an AV login was waiting; otherwise it keeps its value.
        // pendingAvLogin is cleared first, so a second call does not mark it ready again.
        if (pendingAvLogin) {
            pendingAvLogin = false;
            avLoginReady = true;
        }
    }

    /** The server accepted this device's registration. */
    public static void onRegisterAck(RegisterPayload payload) {
        loginReady = true;
    }

    /** True when a pushed message with this id was seen already (the last 500 are kept). */
    public static boolean isDuplicate(MyMessage message) {
        // Messages without an id are never treated as duplicates and are not recorded.
        if (message == null || StringUtils2.isEmpty(message.getMsgId())) {
            return false;
        }
        // The lock keeps the add and the trim atomic when pushes arrive on several threads.
        synchronized (seenMessageIds) {
            // add returns false when the id is already present, which is the duplicate case; a
            // repeated id keeps its original place, so it can still age out.
            if (!seenMessageIds.add(message.getMsgId())) {
                return true;
            }
            // Example: the 501st distinct id brings the size to 501, so the first-inserted id is
            // removed and the set holds 500 again.
            if (seenMessageIds.size() > SEEN_LIMIT) {
                Iterator<String> it = seenMessageIds.iterator();
                it.next();
                it.remove();
            }
            return false;
        }
    }

    /**
     * First look at a pushed chat message. Returns true when it was consumed here; messages of
     * the call in progress are only remembered as the current call message.
     */
    public static boolean handleChatMessage(MyMessage message, ReceivePacket packet, boolean isForward) {
        // The meeting id is compared as its decimal text with the message id; for example, meeting
        // 42 matches msgId "42". A meeting id of 0 means no meeting and never matches.
        if (message != null && currentMeetingId != 0L && String.valueOf(currentMeetingId).equals(message.getMsgId())) {
            currentMessage = message;
        }
        return false;
    }
}
