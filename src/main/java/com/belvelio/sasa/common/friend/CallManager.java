/*
 * Keeps one process-wide call state and drives the device audio around calls. startVideoCall and
 * startGroupVideoCall check the input and the network, then request camera and microphone
 * permission before opening the video room, while dispatchCall opens the member list. routeAudio
 * chooses between ring sounds and speaker routing from the ringer mode, and switchSpeaker then
 * calls configureAudio(true). configureAudio(true) saves the mode and mute state, and
 * configureAudio(false) restores them, so the true call must come first. handleCallEnd and
 * resetCallState clear the peer, session, room and connection flags that the setters fill in
 * during a call.
 */
package com.belvelio.sasa.common.friend;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.router.VideoRoomNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AlarmUtil;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.NotificationHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Call manager
 */
public class CallManager extends BackgroundHandler {

    /**
     * Every room passed to setProgressRoom is appended here, null included, and nothing in this
     * class removes entries, so hasProgressRoom answers "was this room ever in progress" rather
     * than "is it the current one".
     */
    private ArrayList<String> progressRooms = new ArrayList<>();
    private String progressRoom = null;

    private String callPeerId = null;
    private String callSessionId = null;

    /**
     * Plain flags with no synchronization; each is read and written through its getter and setter,
     * and resetCallState resets the peer, session, room, connection and answer state.
     */
    protected boolean inVideoCall = false;
    protected boolean ringEnabled = true;
    protected boolean callConnected = false;
    protected boolean callAnswered = false;
    protected String callTitle = "";
    /**
     * Speaker state and voice-call volume captured by saveAudioState and replayed by
     * restoreAudioState.
     */
    protected boolean savedSpeakerOn = false;
    private int savedVolume = 0;
    /**
     * Cached on the first configureAudio call and reused afterwards; the other audio methods fetch
     * their own AudioManager from the context each time.
     */
    private AudioManager audioManager;
    /**
     * Only meaningful after configureAudio(context, true); before that, restoring would apply the
     * default values 0 and false.
     */
    private int savedMode;
    private boolean savedMicMute;
    /**
     * Set only on API 26 and above so configureAudio(false) can abandon the same request object it
     * was granted with.
     */
    private AudioFocusRequest audioFocusRequest;

    /**
     * Both accessors return the same lazily built instance; the holder class is loaded, and the
     * instance created, on the first call to either.
     */
    public static CallManager initHandlers() {
        return SingletonHolder.INSTANCE;
    }

    public static CallManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final CallManager INSTANCE = new CallManager();
    }

    public boolean isInVideoCall() {
        return inVideoCall;
    }

    public void setInVideoCall(boolean flag) {
        inVideoCall = flag;
    }

    public String getCallPeerId() {
        return callPeerId;
    }

    public String getCallSessionId() {
        return callSessionId;
    }

    public boolean isRingEnabled() {
        return ringEnabled;
    }

    public void setRingEnabled(boolean flag) {
        ringEnabled = flag;
    }

    public void setCallSessionId(String id) {
        callSessionId = id;
    }

    public void setCallPeerId(String peerId) {
        callPeerId = peerId;
    }

    public String getProgressRoom() {
        return progressRoom;
    }

    /**
     * Clears FlagStore only when the room is null or empty, which is how resetCallState wipes
     * flags while also recording a null entry in progressRooms.
     */
    public void setProgressRoom(String room) {
        LogUtils.logFormattedWithTag("setHasProgressRoom", room + "-----setHasProgressRoom------");
        progressRoom = room;
        progressRooms.add(room);
        if (TextUtils.isEmpty(room)) {
            FlagStore.getInstance().clear();
        }
    }

    public boolean hasProgressRoom(String room) {
        return progressRooms.contains(room);
    }

    /**
     * Clears all of FlagStore; the room argument is not consulted.
     */
    public void stopProgressRoom(String room) {
        FlagStore.getInstance().clear();
    }

    /**
     * Wraps one friend in a list and reuses the group path with an empty call type, so the null
     * and network checks run again there.
     */
    public void startVideoCall(Activity activity, Friend friend, boolean isVideo) {
        if (friend == null) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.video_poor_connect_error_info));
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable()) {
            DialogHelper.showMessage(activity, StringUtils2.getString(R.string.video_net_work_error_info));
            return;
        }
        List<Friend> list = new ArrayList<>();
        list.add(friend);
        startGroupVideoCall(activity, list, isVideo, "");
    }

    /**
     * Checks in order: null list, empty list (both show the poor-connection toast), then network
     * (a dialog), before any logging or permission request.
     */
    public void startGroupVideoCall(Activity activity, List<Friend> list, boolean isVideo, String callTypes) {
        if (list == null) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.video_poor_connect_error_info));
            return;
        }
        if (list.size() == 0) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.video_poor_connect_error_info));
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable()) {
            DialogHelper.showMessage(activity, StringUtils2.getString(R.string.video_net_work_error_info));
            return;
        }

        sendCallEvent("isSingle Or Not ", "sendVideo More");
        // Audio state is captured before the permission prompt, so restoreAudioState later returns
        // to the pre-call speaker and volume.
        initHandlers().saveAudioState(activity);
        XXPermissions.with(activity).permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO").request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                // Camera is always requested but required only for video: an audio call with the
                // microphone granted and the camera denied still proceeds.
                if (!granted.contains("android.permission.RECORD_AUDIO") || (isVideo && !granted.contains("android.permission.CAMERA"))) {
                    return;
                }
                VideoRoomNavigator.toRoomVideoCreate(list, isVideo, callTypes, true);
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                ToastUtil.showCustomToastRes(R.string.common_tip_no_permission);
            }
        });
    }

    public void startCallRequest(
            BaseActivity activity,
            String roomName,
            boolean isVideo,
            ArrayList<String> fromIds,
            ArrayList<String> toIds,
            CallCallback callback,
            boolean remoteUsers) {
        // Forwards everything except the activity and callback to dispatchCall.
        dispatchCall(roomName, isVideo, fromIds, toIds, remoteUsers);
    }

    public void dispatchCall(
            String roomName,
            boolean isVideo,
            ArrayList<String> fromIds,
            ArrayList<String> toIds,
            boolean remoteUsers) {
        // The first argument is 5 for a video call and 4 for a voice call.
        VideoRoomNavigator.toMeetingMemberList(isVideo ? 5 : 4, fromIds, toIds, roomName, remoteUsers);
    }

    public interface CallCallback {
    }

    /**
     * In vibrate or silent mode only incoming calls get sound routing; in normal mode both
     * directions do. For example, an outgoing call in vibrate mode leaves the audio untouched.
     */
    public void routeAudio(Context context, boolean isIncoming) {
        switch (getRingerMode2(context)) {
            case AudioManager.RINGER_MODE_VIBRATE:
                if (isIncoming)
                    switchSpeaker(context, isIncoming);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                if (isIncoming)
                    switchSpeaker(context, isIncoming);
                break;
            default:
                switchSpeaker(context, isIncoming);
                break;
        }
    }

    /**
     * Incoming calls play the resource alarm and call enableSpeakerphone with false; outgoing
     * calls play the default alarm and force the speaker on while saving the call volume. Both
     * then take audio focus and unmute the microphone.
     */
    protected void switchSpeaker(Context context, boolean isIncoming) {
        if (isIncoming) {
            AlarmUtil.startResourceAlarm(context);
            enableSpeakerphone(context, !isIncoming);
        } else {
            AlarmUtil.startAlarm(context);
            saveAndEnableSpeaker(context);
        }
        configureAudio(context, true);
    }

    /**
     * Stops only the sound started by AlarmUtil; speaker, mode and focus stay as configured.
     */
    public void stopAudioPlayback() {
        AlarmUtil.stopAlarm();
    }

    /**
     * Reads the voice-call volume now and reapplies it 100 ms later; new Handler() binds to the
     * calling thread's Looper, so this must run on a thread that has one.
     */
    public void enableSpeakerphone(Context context, boolean isSpeakerPhoneOn) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    // The speaker is changed only while it is off, so this call can switch it on
                    // but never off.
                    if (!audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(isSpeakerPhoneOn);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, AudioManager.STREAM_VOICE_CALL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Shared between saveAndEnableSpeaker, which records it on every call, and restoreSpeaker,
     * which writes it back.
     */
    int savedCallVolume = 0;

    public void saveAndEnableSpeaker(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            savedCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            // When the speaker is already on, the volume is still recorded but nothing else
            // changes.
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedCallVolume, AudioManager.STREAM_VOICE_CALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the speaker is on; it turns the speaker off and puts back the volume last
     * saved by saveAndEnableSpeaker.
     */
    public void restoreSpeaker(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedCallVolume, AudioManager.STREAM_VOICE_CALL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getRingerMode2(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        int ringModel = audioManager.getRingerMode();
        //0表示静音；1表示振动；2表示响铃
        LogUtils.logMessage("------isMicrophoneMuted---------" + ringModel);
        return ringModel;
    }

    /**
     * Logs a map of the title, content and the current user's nickname and id through LoganUtils;
     * UserCookies.getUserInfo() must be non-null.
     */
    public void sendCallEvent(String title, String content) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("sendType", title);
        map.put("content", content);
        map.put("currentName", UserCookies.getUserInfo().getNickname());
        map.put("currentId", UserCookies.getUserInfo().getUserId());
        LoganUtils.logMap(map);
    }

    /**
     * Produces "<userId>_<server time>" with the time formatted as yyyy-MM-dd_HH:mm:ss, so two
     * calls within the same second by one user give the same name.
     */
    public String buildRoomName() {
        return UserCookies.getUserInfo().getUserId() + "_" + TimeUtil.formatWithPattern(TimeUtil.serverSecondsString(), "yyyy-MM-dd_HH:mm:ss");
    }

    public String appendTimestamp(String _roomName) {
        return _roomName + "_" + TimeUtil.formatWithPattern(TimeUtil.serverSecondsString(), "yyyy-MM-dd_HH:mm:ss");
    }

    /**
     * Type 1 selects the video invite text; any other value, including 0 or negative numbers, gets
     * the voice text.
     */
    public String getDefaultInviteText(int type) {
        String resp = "";
        if (type == 1) {
            resp = StringUtils2.getString(R.string.av_invite_meeting_default_video_info);
        } else {
            resp = StringUtils2.getString(R.string.av_invite_meeting_default_voice_info);
        }
        return resp;
    }

    /**
     * Silently does nothing when the message or its JSON payload is null.
     */
    public void setInviteText(MyMessage tag, int type) {
        if (tag != null && tag.getMyMessageJson() != null) {
            tag.getMyMessageJson().setText(getDefaultInviteText(type));
        }
    }

    /**
     * tempCallId doubles as the notification id, so it must be a decimal int string;
     * Integer.parseInt throws otherwise. fromUserId must be non-null whenever a peer is set.
     */
    public void handleCallEnd(String tempCallId, String fromUserId) {
        if (!TextUtils.isEmpty(tempCallId)) {
            NotificationHelper.cancelNotification(Integer.parseInt(tempCallId));
        }
        // State is reset only when the ending call comes from the current peer, compared
        // case-insensitively, so an end event from another user leaves the active call intact.
        if (!TextUtils.isEmpty(CallManager.initHandlers().getCallPeerId()) && fromUserId.equalsIgnoreCase(CallManager.initHandlers().getCallPeerId())) {
            resetCallState();
        }
    }

    /**
     * Leaves inVideoCall and callTitle unchanged; setProgressRoom(null) also clears FlagStore and
     * appends null to progressRooms.
     */
    public void resetCallState() {
        CallManager.initHandlers().setCallPeerId(null);
        CallManager.initHandlers().setRingEnabled(true);
        CallManager.initHandlers().setProgressRoom(null);
        CallManager.initHandlers().setCallSessionId(null);
        CallManager.initHandlers().setCallConnected(false);
        CallManager.initHandlers().setCallAnswered(false);
    }

    public boolean isCallConnected() {
        return callConnected;
    }

    public void setCallConnected(boolean flag) {
        callConnected = flag;
    }

    public boolean isCallAnswered() {
        return callAnswered;
    }

    public void setCallAnswered(boolean flag) {
        callAnswered = flag;
    }

    public String getCallTitle() {
        return callTitle;
    }

    public void setCallTitle(String title) {
        callTitle = title;
    }

    public void saveAudioState(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        savedSpeakerOn = audioManager.isSpeakerphoneOn();
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Replays the values captured by saveAudioState; with no earlier save it applies speaker off
     * and volume 0.
     */
    public void restoreAudioState(Context context) {
        restoreSpeakerState(context, savedSpeakerOn, savedVolume);
    }

    /**
     * The speaker is set only when it differs from the requested state. The mode
     * is left at MODE_IN_COMMUNICATION.
     */
    public void restoreSpeakerState(Context context, boolean speakerOn, int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (audioManager.isSpeakerphoneOn() != speakerOn) {
                        audioManager.setSpeakerphoneOn(speakerOn);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, AudioManager.STREAM_VOICE_CALL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Audio focus is requested before the mode switches to MODE_IN_COMMUNICATION, and the previous
     * mode and mute state are saved first so the false branch can restore them. Two true calls in
     * a row overwrite the saved values with the call-time state.
     */
    public void configureAudio(Context context, boolean isRequired) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (isRequired) {
            savedMode = audioManager.getMode();
            requestAudioFocusCompat();
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            savedMicMute = audioManager.isMicrophoneMute();
            audioManager.setMicrophoneMute(false);
        } else {
            audioManager.setMode(savedMode);
            // Uses the stored request on API 26 and above when one exists, otherwise the legacy
            // abandon call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && audioFocusRequest != null) {
                audioManager.abandonAudioFocusRequest(audioFocusRequest);
            } else {
                audioManager.abandonAudioFocus(null);
            }
            audioManager.setMicrophoneMute(savedMicMute);
        }
    }

    /**
     * Relies on configureAudio having set audioManager. It requests transient focus tagged as
     * voice-communication speech and accepts delayed gain.
     */
    private void requestAudioFocusCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusChange -> onAudioFocusChanged(focusChange))
                    .build();
            audioFocusRequest = focusRequest;
            audioManager.requestAudioFocus(focusRequest);
        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
    }

    private static void onAudioFocusChanged(int focusChange) {
        // Focus changes are ignored
    }

    /**
     * Returns true while the telephony state is ringing or off-hook, that is, anything other than
     * idle.
     */
    public static boolean isPhoneBusy(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = telephonyManager.getCallState();
        return callState != TelephonyManager.CALL_STATE_IDLE;
    }
}
