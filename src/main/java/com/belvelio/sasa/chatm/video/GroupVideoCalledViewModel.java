/*
 * Holds the state and helpers behind a group voice or video call screen. It keeps the call's
 * identity fields: meeting id, message id, owner id, call type, chat list and current chat. From
 * these it builds invite, missed-call and call-history objects, and posts them with member and
 * duration updates as Bundles through EventDispatcher, for other components to store. It also
 * drives the conference broadcast state and speaker routing through AudioManager, sizes up to five
 * camera views in a two-column grid, and binds three services, each through a connection built
 * lazily and then reused. Most post methods return early once callEnded is set, so postCallEnd
 * must run before setCallEnded(true). setCurrentChat and setMsgId are expected before any invite
 * message is built or the message service is bound.
 */
package com.belvelio.sasa.chatm.video;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatMessageViewModel;
import com.belvelio.sasa.chatm.service.AvCallLogService;
import com.belvelio.sasa.chatm.service.MessageForwardConnection;
import com.belvelio.sasa.chatm.service.MessengerConnection;
import com.belvelio.sasa.chatm.service.RemoteCallConnection;
import com.belvelio.sasa.chatm.utils.OverlayPermissionHelper;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.AvCallHis;
import com.belvelio.sasa.common.bean.AvMemberBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MeetingData;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.VoiceChatB;
import com.belvelio.sasa.common.cache.TrayCache;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.EventDispatcher;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.idgen.SnowflakeIdGenerator;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.service.AvCallDService;
import com.belvelio.sasa.common.service.AvMsgService;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AlarmUtil;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.ScreenWakeUtil;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.TimeUtil2;
import com.belvelio.sasa.common.view.CircleImageView;
import com.norvatix.bean.MeetingMemberBaseItem;
import com.norvatix.core.ClientSessMgr;
import com.norvatix.core.ConferenceMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * 音视频通话基类ViewModel
 */
public class GroupVideoCalledViewModel extends AbsViewModel<ChatMessageViewModel> {
    /**
     * Set by setOwnerUserId and by startCall. Passed to MessageForwardConnection and
     * RemoteCallConnection when each is first constructed, so a later change does not reach an
     * existing connection.
     */
    protected long ownerUserId;
    /**
     * Written into invite messages as the meeting message id, used as the account of every
     * addMeetingData entry, and handed to both service connections and the data-collect event.
     */
    protected String msgId;
    /**
     * Replaced as a whole by setChatList and the two setChatListFrom helpers. It is handed to
     * MessageForwardConnection on the first bindAvMsgService call only.
     */
    protected List<IChat> chatList = new ArrayList<>();
    /**
     * Stays 0 until setMeetingId2 runs. postGroupCallStatus and postCallAction send this field
     * through getMeetingId() rather than an argument.
     */
    protected long meetingId = 0;
    /**
     * Once true, postCallHistory, postMeetingDuration, postMeetingBeginTime, postUnreadCount,
     * postMeetingStatus, postMeetingTypeOnly, postGroupCallStatus, postCallAction and postCallEnd
     * return without posting. The member, invite and data-collect posts do not check it.
     */
    protected boolean callEnded = false;

    /**
     * Read by buildInviteMessage to pick the invite text, where 4 and 5 are the labelled cases,
     * and handed to MessageForwardConnection. startCall sets it before sending the invite so the
     * text matches.
     */
    public long callType = 0;
    /**
     * The voice-call stream volume captured by openSpeaker or openSpeakerDelayed and written back
     * by closeSpeaker. It is 0 until one of the open methods runs.
     */
    int savedVolume = 0;
    /**
     * Screen size and grid cell height, all 0 until measureScreen runs. Every grid layout method
     * divides screenWidth and uses videoHeight, so calling them earlier gives zero-size views.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    int videoHeight = 0;

    @Override
    protected void onCleared() {
        // The parent cleanup runs first; the countdown handler is then stopped so no pending tick
        // writes to the LiveData after the ViewModel is cleared.
        super.onCleared();
        
        // 清理倒计时Handler
        if (countdownHandler != null) {
            // Tick messages all use what=1, so this drops any pending tick. cancelCountdown checks
            // the now-null field before use.
            countdownHandler.removeMessages(1);
            countdownHandler = null;
        }
    }

    /**
     * createInviteMessage builds every outgoing message against this chat, and
     * MessageForwardConnection captures it on the first bind, so it must be set before either.
     */
    public void setCurrentChat(IChat chat) {
        currentChat = chat;
    }
    private IChat currentChat;


    public void setOwnerUserId(long ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setChatList(List<IChat> chatList) {
        this.chatList = chatList;
    }

    public GroupVideoCalledViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * The text comes from the callType field, but av_type comes from the parameter. Example: field
     * 5 with argument 5 gives the video-group text and av_type 5. Any field value other than 4 or
     * 5 keeps the generic meeting-info text.
     */
    public MyMessage buildInviteMessage(int callType, long meetingId) {
        String text = StringUtils2.getString(R.string.av_invite_text_meeting_info);
        if (this.callType == 4) {//语音群聊
            text = StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_invite_meeting_default_voice_info);
        } else if (this.callType == 5) {//视频群聊
            text = StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_invite_meeting_default_video_info);
        }
        // Builds an outgoing message of type 160 from currentChat through ChatMessageFactory. The
        // audio state, message state, op type and both meeting ids are then fixed on it before it
        // is returned.
        MyMessage message = createInviteMessage(160, new MyMessageJson(text));
        message.setAvAduioState(0);
        message.getMyMessageJson().setAv_type(callType);
        message.getMyMessageJson().setMeetingId(meetingId);
        message.setMeetingId(meetingId);
        message.setMsgState(101);
        message.setOpType(1);
        // Links the invite to this screen's msgId, so msgId must be set before the invite is
        // built.
        message.getMyMessageJson().setMeetingMsgId(msgId);
        return message;
    }


    /**
     * Does not send anything itself. It wraps the built message under the key "myMessage" and
     * posts EVENT_SEND_INVITE_MESSAGE. The same object is returned so the caller can later pass it
     * to updateMessageState.
     */
    public MyMessage sendInviteMessage(int callType, long meetingId, Context context) {
        MyMessage message = buildInviteMessage(callType, meetingId);
        Bundle data = new Bundle();
        data.putSerializable("myMessage", message);
        EventDispatcher.post(AppState.EVENT_SEND_INVITE_MESSAGE, data);
        LogUtils.logFormattedWithTag("callLogNimei", message.getMsgId() + "-========发送160=--3333---" + message.getClientMsgId());
        return message;
    }

    /**
     * Shared by buildInviteMessage and sendEmptyRefresh. The recipient comes only from
     * currentChat.
     */
    public MyMessage createInviteMessage(int msgType, MyMessageJson messageJson) {
        return ChatMessageFactory.createOutgoing(currentChat, msgType, messageJson);
    }


    /**
     * Reports the local user to the conference: code 1 when audio is disabled and code 0 when
     * enabled. The id is parsed from UserCookies, so a non-numeric user id throws
     * NumberFormatException.
     */
    public void setSelfBroadcast(boolean enableAudio) {
        if (!enableAudio) {
            long myId = Long.parseLong(UserCookies.getUserInfo().getUserId());
            ConferenceMgr.SetBrocastMember(myId, 1);
        } else {
            long myId = Long.parseLong(UserCookies.getUserInfo().getUserId());
            ConferenceMgr.SetBrocastMember(myId, 0);
        }
    }

    /**
     * Picks one of four codes for the local user. isFullState gives 3 whatever the audio flag.
     * Otherwise, when isNotSelfJoined is set, audio off gives 1 and audio on gives 0; when neither
     * flag is set, audio off gives 3 and audio on gives 2. Example: (true, false, false) sends 2.
     */
    public void setBroadcastState(boolean iAudioCaptureEnable, boolean isFullState, boolean isNotSelfJoined) {
        if (isFullState) {
            long myId = Long.parseLong(UserCookies.getUserInfo().getUserId());
            ConferenceMgr.SetBrocastMember(myId, 3);
        } else if (isNotSelfJoined) {
            if (!iAudioCaptureEnable) {
                long myId = Long.parseLong(UserCookies.getUserInfo().getUserId());
                ConferenceMgr.SetBrocastMember(myId, 1);
            } else {
                long myId = Long.parseLong(UserCookies.getUserInfo().getUserId());
                ConferenceMgr.SetBrocastMember(myId, 0);
            }
        } else {
            if (!iAudioCaptureEnable) {
                long myId = Long.parseLong(UserCookies.getUserInfo().getUserId());
                ConferenceMgr.SetBrocastMember(myId, 3);
            } else {
                long myId = Long.parseLong(UserCookies.getUserInfo().getUserId());
                ConferenceMgr.SetBrocastMember(myId, 2);
            }
        }
    }


    /**
     * The mode switch and volume capture happen at once, and the speaker change happens 100 ms
     * later on the given handler's thread. The speaker is set to isAudio only when it is currently
     * off, so an already-on speaker stays on even when isAudio is false. Exceptions inside the
     * delayed step are printed, not thrown.
     */
    public void openSpeakerDelayed(Context mContext, Handler mHandler, boolean isAudio) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        LogUtils.logFormattedWithTag("chenkecaiopenSpeaker", savedVolume + "--1---" + audioManager.isSpeakerphoneOn() + "--=音量===------" + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // The runnable captures audioManager and reads savedVolume when it runs, so an open call
        // in those 100 ms changes the volume it restores.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
                    if (!audioManager.isSpeakerphoneOn()) {
                        audioManager.setSpeakerphoneOn(isAudio);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Turns the speaker on at once. The captured volume is rewritten only when the speaker was
     * off, which keeps the voice-call level unchanged across the switch.
     */
    public void openSpeaker(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            LogUtils.logFormattedWithTag("chenkecaiopenSpeaker", savedVolume + "---2--" + audioManager.isSpeakerphoneOn() + "--=音量===------" + audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only acts when the speaker is on. It restores savedVolume from the last open call; if
     * neither open method ran, the value written is 0.
     */
    public void closeSpeaker(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected AvCarmeraGLSurfaceView createSurfaceView(Context context) {
        return new AvCarmeraGLSurfaceView(context);
    }

    /**
     * Each member view records its member id and connect name, so the layout loops can later
     * compare views by member id.
     */
    protected AvCarmeraGLSurfaceView createMemberView(Context context, long memberId, String recvConnectName, long callBase) {
        AvCarmeraGLSurfaceView surfaceView = new AvCarmeraGLSurfaceView(context);
        surfaceView.setMemberId(memberId);
        surfaceView.setConnectName(recvConnectName);
        // A call base of 0 means the member is still connecting. Any other value is the call
        // chronometer's base, and the member's timer runs from it.
        if (callBase == 0) {
            surfaceView.setConnectingState(true);
        } else {
            surfaceView.setConnectingState(false);
            surfaceView.startOtherTimerFrom(callBase);
        }
        return surfaceView;
    }

    /**
     * Places a view in a two-column grid of half-width cells: index 0 top-left, 1 top-right, 2
     * second row left, 3 and 4 both second row right. Other indexes leave the view unchanged.
     * Example with width 1080 and videoHeight 458: index 2 gets top margin 458 and index 1 gets
     * left margin 540.
     */
    protected void layoutMemberView(int index, Friend fromFriend, AvCarmeraGLSurfaceView surfaceView) {
        if (index == 0) {
            setViewMargins(surfaceView, 0, 0, 0, 0);
        } else if (index == 1) {
            setViewMargins(surfaceView, screenWidth / 2, 0, screenWidth, 0);
        } else if (index == 2) {
            setViewMargins(surfaceView, 0, videoHeight, 0, 0);
        } else if (index == 3 || index == 4) {
            setViewMargins(surfaceView, screenWidth / 2, videoHeight, screenWidth, 0);
        }
    }

    /**
     * Every cell is screenWidth/2 by videoHeight. The four margins are also stored on the view so
     * that layoutThumbnailGroup and layoutSized can rebuild the same position later without
     * recomputing the index.
     */
    protected void setViewMargins(AvCarmeraGLSurfaceView surfaceView, int widthStart, int heightStart, int widthMax, int HeightMax) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth / 2, videoHeight);
        lp.setMargins(widthStart, heightStart, widthMax, HeightMax);
        surfaceView.setLayoutParams(lp);
        surfaceView.setBleft(widthStart);
        surfaceView.setBtop(heightStart);
        surfaceView.setBright(widthMax);
        surfaceView.setBbottom(HeightMax);
    }

    /**
     * Returns a view from full screen to its stored grid cell, clears its on-top z-ordering and
     * resets its inner surface margins. All other views, matched by member id so the view itself
     * is skipped, are restored to full cell size.
     */
    protected void layoutThumbnailGroup(AvCarmeraGLSurfaceView avCarmeraGLSurfaceView, CopyOnWriteArrayList<AvCarmeraGLSurfaceView> avCarmeraGLSurfaceViews) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth / 2, videoHeight);
        lp.setMargins(avCarmeraGLSurfaceView.getBleft(), avCarmeraGLSurfaceView.getBtop(), avCarmeraGLSurfaceView.getBright(), avCarmeraGLSurfaceView.getBbottom());//4个参数按顺序分别是左上右下
        avCarmeraGLSurfaceView.setLayoutParams(lp);
        avCarmeraGLSurfaceView.getSurfaceview().setZOrderOnTop(false);
        avCarmeraGLSurfaceView.getSurfaceview().setZOrderMediaOverlay(false);
        avCarmeraGLSurfaceView.setFull(false);
        avCarmeraGLSurfaceView.setViewMargins(avCarmeraGLSurfaceView.getSurfaceview(), 0, 0, 0, 0);
        for (AvCarmeraGLSurfaceView avGLSurfaceView2 : avCarmeraGLSurfaceViews) {
            if (avGLSurfaceView2.getMemberId() != avCarmeraGLSurfaceView.getMemberId()) {
                layoutSized(avGLSurfaceView2, screenWidth / 2, videoHeight);
            }
        }
    }

    /**
     * The chosen view fills the parent and is drawn on top. Every other view shrinks to 1x1 pixels
     * at its stored margins rather than being removed, so layoutThumbnailGroup can grow it back.
     */
    protected void layoutFullScreen(AvCarmeraGLSurfaceView avCarmeraGLSurfaceView, CopyOnWriteArrayList<AvCarmeraGLSurfaceView> avCarmeraGLSurfaceViews) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下
        avCarmeraGLSurfaceView.setLayoutParams(lp);
        avCarmeraGLSurfaceView.getSurfaceview().setZOrderOnTop(true);
        avCarmeraGLSurfaceView.getSurfaceview().setZOrderMediaOverlay(true);
        avCarmeraGLSurfaceView.setFull(true);
        for (AvCarmeraGLSurfaceView avGLSurfaceView2 : avCarmeraGLSurfaceViews) {
            if (avGLSurfaceView2.getMemberId() != avCarmeraGLSurfaceView.getMemberId()) {
                layoutSized(avGLSurfaceView2, 1, 1);
            }
        }
    }

    /**
     * Applies any size at the view's stored margins and clears its full-screen and on-top flags.
     * Both restore and hide use it.
     */
    protected void layoutSized(AvCarmeraGLSurfaceView avGLSurfaceView2, int i, int j) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(i, j);
        lp.setMargins(avGLSurfaceView2.getBleft(), avGLSurfaceView2.getBtop(), avGLSurfaceView2.getBright(), avGLSurfaceView2.getBbottom());//4个参数按顺序分别是左上右下
        avGLSurfaceView2.setLayoutParams(lp);
        avGLSurfaceView2.getSurfaceview().setZOrderOnTop(false);
        avGLSurfaceView2.getSurfaceview().setZOrderMediaOverlay(false);
        avGLSurfaceView2.setFull(false);
    }

    /**
     * Uses the Display getWidth/getHeight calls, which report the default display in pixels.
     */
    protected void measureScreen(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Two grid rows fill seven fifteenths of the height, plus 10 px. Example: height 1920
        // gives 1920*7 = 13440, /15 = 896, /2 = 448, +10 = 458.
        videoHeight = screenHeight * 7 / 15 / 2 + 10;
    }

    /**
     * Returns without change if either view is null. The remote view is removed and re-added full
     * screen with no on-top flags. The local view is then removed and re-added at popup size with
     * the on-top flags. Re-adding the local view last puts it after the remote view in child
     * order, and the flags keep its surface above.
     */
    protected void swapViews(AvCarmeraGLSurfaceView myavGLSurfaceView, AvCarmeraGLSurfaceView otheravGLSurfaceView, Context context, ViewGroup parentLayoutView) {
        if (myavGLSurfaceView == null) return;
        if (otheravGLSurfaceView == null) return;
        parentLayoutView.removeView(otheravGLSurfaceView);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下
        otheravGLSurfaceView.setTag("other");
        otheravGLSurfaceView.setFull(true);
        otheravGLSurfaceView.setLayoutParams(lp2);
        parentLayoutView.addView(otheravGLSurfaceView);
        otheravGLSurfaceView.getSurfaceview().setZOrderOnTop(false);
        otheravGLSurfaceView.getSurfaceview().setZOrderMediaOverlay(false);


        myavGLSurfaceView.setViewMargins(myavGLSurfaceView.getSurfaceview(), 0, 0, 0, 0);
        parentLayoutView.removeView(myavGLSurfaceView);
        FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams((int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_pop_w), (int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_pop_h));
        lp3.setMargins((int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_call_15), (int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_call_180), 0, 0);
        myavGLSurfaceView.setTag("myself");
        myavGLSurfaceView.setFull(false);
        myavGLSurfaceView.setLayoutParams(lp3);
        parentLayoutView.addView(myavGLSurfaceView);
        myavGLSurfaceView.getSurfaceview().setZOrderOnTop(true);
        myavGLSurfaceView.getSurfaceview().setZOrderMediaOverlay(true);
    }

    /**
     * 保存通话历史消息
     *
     */
    public boolean postCallHistory(AvCallHis callHis) {

        // Returns false when nothing was posted because the call has ended, so callers can tell
        // the history was skipped.
        if (callEnded) {
            return false;
        }

        Bundle data = new Bundle();
        data.putSerializable("callHis", callHis);
        EventDispatcher.post(AppState.EVENT_SAVE_CALL_HISTORY, data);
        return true;
    }

    /**
     * Answers the same callEnded test that postCallHistory makes, without posting. Its arguments
     * are not consulted.
     */
    public boolean canPostCallHistory(AvCallHis callHis, long meetingId) {
        return !callEnded;}

    /**
     * Stamps the begin-meeting time with the current time and fixes the meeting status at 1L.
     * startCall passes 3L and 0L for the last two arguments.
     */
    public AvCallHis buildCallHistory(long meetingId, String meetingName, String dateTime, long callType, String sendName, String sendId, String sendImage, String memberName, String memberId, String memberImage, long meetingStatus, long meetingType) {
        AvCallHis callHis = new AvCallHis();
        callHis.setMeetingId(meetingId);
        callHis.setBeginTime(meetingName);
        callHis.setMeetingName(dateTime);
        callHis.setCallType(callType);
        callHis.setSendName(sendName);
        callHis.setSendId(sendId);
        callHis.setSendImage(sendImage);
        callHis.setMemberId(memberId);
        callHis.setMemberName(memberName);
        callHis.setMemberImage(memberImage);
        callHis.setMeetingType(meetingStatus);
        callHis.setIsGroupCall(meetingType);
        callHis.setMeetingStatus(1L);
        callHis.setBeginMeetingTime(TimeUtil.currentTimeText());
        return callHis;
    }

    /**
     * 保存通话时长
     */
    public void postMeetingDuration(String time, long meetingId, String meetingType, UpdateOrDeleteCallback listener) {
        if (callEnded) {
            return;
        }

        Bundle data = new Bundle();
        data.putString("duringTime", time);
        data.putLong("meetingId", meetingId);
        data.putString("meetingType", meetingType);
        EventDispatcher.post(AppState.EVENT_UPDATE_DURATION, data);
    }

    /**
     * 保存通话开始时间
     */
    public void postMeetingBeginTime(String time, String meetingType, String avStatus, long meetingId) {
        if (callEnded) {
            return ;
        }

        Bundle data = new Bundle();
        data.putString("beginTime",time);
        data.putString("meetingType", meetingType);
        data.putString("meetingStatus", avStatus);
        data.putLong("meetingId", meetingId);
        LogUtils.logFormattedWithTag("updateMeetingBeginTime",avStatus+"-----------updateMeetingBeginTime----1---------"+meetingType);
        EventDispatcher.post(AppState.EVENT_UPDATE_BEGIN_TIME, data);
    }

    /**
     * 更新未读消息
     */
    public void postUnreadCount(int readCallId, long meetingId) {
        if (callEnded) {
            return;
        }
        Bundle data = new Bundle();
        data.putInt("unRead", readCallId);
        data.putLong("meetingId", meetingId);
        EventDispatcher.post(AppState.EVENT_UPDATE_UNREAD, data);
    }

    /**
     * 更新会议类型
     */
    public void postMeetingStatus(String meetingType, long userId) {
        if (callEnded) {
            return;
        }

        Bundle data = new Bundle();
        data.putString("meetingType", meetingType);
        data.putLong("meetingId", userId);
        EventDispatcher.post(AppState.EVENT_UPDATE_MEETING_TYPE, data);
    }

    /**
     * 更新会议类型
     */
    public void postMeetingTypeOnly(String userId, String userName, long meetingId) {
        if (callEnded) {
            return;
        }

        Bundle data = new Bundle();
        data.putString("meetingType", userId);
        data.putLong("meetingId", meetingId);
        EventDispatcher.post(AppState.EVENT_UPDATE_MEETING_TYPE, data);
    }

    /**
     * Only reorders its arguments into postMeetingBeginTime, which makes the same callEnded check
     * again.
     */
    public void postMeetingBeginTimeFrom(String meetingType, String beginTime, long meetingId, String meetingStatus) {
        if (callEnded) {
            return;
        }
        postMeetingBeginTime(beginTime, meetingType, meetingStatus, meetingId);
    }

    /**
     * The first argument is sent under "isGroupCall". The meeting id comes from the meetingId
     * field, so setMeetingId2 must have run.
     */
    public void postGroupCallStatus(long userId, long meetingId) {
        if (callEnded) {
            return;
        }

        Bundle data = new Bundle();
        data.putLong("isGroupCall", userId);
        data.putLong("meetingId", getMeetingId());
        EventDispatcher.post(AppState.EVENT_UPDATE_GROUP_CALL, data);
    }

    /**
     * Inflates with a null root, so the XML's own layout params are not applied. The FrameLayout
     * params set here, full width, wrap height and a 30 px left margin, take their place.
     */
    protected View createAcceptView(Context context) {
        View popAcceptShowViewLayout = LayoutInflater.from(context).inflate(com.belvelio.sasa.chatm.R.layout.av_accept_group_layout, null, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(30, 0, 0, 0);//4个参数按顺序分别是左上右下
        popAcceptShowViewLayout.setLayoutParams(lp);
        return popAcceptShowViewLayout;
    }

    /**
     * A round avatar view sized square from the 40 dp head-image dimension resource.
     */
    protected View createHeadView(Context context) {
        CircleImageView headImg = new CircleImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_call_head_img_40_w_h), (int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_call_head_img_40_w_h));
        headImg.setLayoutParams(lp);
        return headImg;
    }

    /**
     * Sets the first view to popup size, on top and tagged "myself", and the second view to full
     * parent size and tagged "other". Unlike swapViews it does not remove and re-add either view,
     * so their order in the parent stays as the caller added them.
     */
    protected void layoutPopupViews(AvCarmeraGLSurfaceView lavGLSurfaceView, AvCarmeraGLSurfaceView smallavGLSurfaceView, Context context) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_pop_w), (int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_pop_h));
        lp.setMargins((int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_call_15), (int) context.getResources().getDimension(com.belvelio.sasa.chatm.R.dimen.av_v_call_180), 0, 0);//4个参数按顺序分别是左上右下
        lavGLSurfaceView.setLayoutParams(lp);
        lavGLSurfaceView.getSurfaceview().setZOrderOnTop(true);
        lavGLSurfaceView.setTag("myself");
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp2.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下
        smallavGLSurfaceView.setLayoutParams(lp2);
        smallavGLSurfaceView.setTag("other");
        smallavGLSurfaceView.getSurfaceview().setZOrderOnTop(false);
    }

    // 倒计时界面
    private MutableLiveData<Integer> countdownSeconds;// 倒计时秒数

    public MutableLiveData<Integer> getCountdownLiveData() {
        if (countdownSeconds == null) {
            countdownSeconds = new MutableLiveData<>();
        }
        return countdownSeconds;
    }

    /**
     * Pending ticks are dropped first, so a second call restarts at 5 rather than running two tick
     * chains. LiveData.setValue must be called on the main thread.
     */
    public void startCountdown() {
        countdownHandler.removeMessages(1);
        getCountdownLiveData().setValue(5);
        scheduleNextTick();
    }

    /**
     * Each tick posts the next one, with what=1 so removeMessages(1) can cancel the chain.
     */
    private void scheduleNextTick() {
        Message msg = new Message();
        msg.what = 1;
        countdownHandler.sendMessageDelayed(msg, 1000L);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this ViewModel,
     * and ticks run on that thread.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Counts down by one per second and stops at 0. Example: 5 becomes 4, 3, 2, 1, 0 over
            // five ticks, and no sixth tick is scheduled. Ticks only exist after startCountdown
            // has stored a value, so the unboxing has a value to read.
            int newValue = getCountdownLiveData().getValue() - 1;
            getCountdownLiveData().setValue(newValue);
            if (newValue != 0) {
                scheduleNextTick();
            }
        }
    };

    /**
     * Stops the chain but leaves the last value in the LiveData.
     */
    public void cancelCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeMessages(1);
        }
    }

    /**
     * Off by default. Only when set does a switch to a mobile network notify the conference.
     */
    private boolean netChangeNotify = false;

    /**
     * The avatars load in the FriendInfoManager callback, whenever it fires. Either view may be
     * null and is then skipped; both use the friend's target image.
     */
    protected void loadAvatars(ImageView iconImg, ImageView connectIcon, String userId) {
        FriendInfoManager.getInstance().findFriend(userId, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                if (iconImg != null) {
                    ImageUtils.loadAvatar(iconImg, userId, friend.getTargetImage());
                }
                if (connectIcon != null) {
                    ImageUtils.loadAvatar(connectIcon, userId, friend.getTargetImage());
                }
            }
        });
    }

    /**
     * Sends the meetingId field, read through getMeetingId(), with the action code.
     */
    public void postCallAction(int action, long meetingId) {
        if (callEnded) {
            return;
        }
        AppState.sendCallAction(action, getMeetingId());
    }

    /**
     * Acts only on CONNECTIVITY_ACTION, and only when an active network is available and of mobile
     * type and netChangeNotify is true. Wi-Fi and other actions are received but change nothing.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 如果相等的话就说明网络状态发生了变化
            if (intent.getAction().equals(
                    ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    int type = networkInfo.getType();
                    networkInfo.getTypeName();
                    switch (type) {
                        case ConnectivityManager.TYPE_MOBILE:
                            if (netChangeNotify)
                                ConferenceMgr.NetTypeChanged();
                            break;

                    }
                }
            }
        }
    };

    /**
     * The filter takes ethernet, connectivity and Wi-Fi actions, but networkReceiver reacts only
     * to the connectivity one.
     */
    protected void registerNetworkReceiver(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter.addAction("android.net.ethernet.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        activity.registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * The field is nulled after unregistering, so a second call is a no-op instead of an
     * IllegalArgumentException from unregisterReceiver.
     */
    protected void unregisterNetworkReceiver(Activity activity) {
        if (networkReceiver != null) {
            activity.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public void setNetChangeNotify(boolean netChangeNotify) {
        this.netChangeNotify = netChangeNotify;
    }

    /**
     * Posts one member's meeting id, member id, name and image under fixed Bundle keys for the
     * EVENT_SAVE_MEMBER receiver.
     */
    protected void saveMember(long meetingId, long memberId, String memberName, String memberImage) {
        LogUtils.logFormattedWithTag("SaveMemberNiMei", memberId + "=============saveOneMember==3333==========" + memberName + "--===---------" + memberId);
        Bundle data = new Bundle();
        data.putLong("ulMeetingID", meetingId);
        data.putLong("ulMemberID", memberId);
        data.putString("niackName", memberName);
        data.putString("targetImage", memberImage);
        EventDispatcher.post(AppState.EVENT_SAVE_MEMBER, data);
    }

    /**
     * 保存会议成员信息
     * @param meetingId
     * @param memberId
     * @param memberName
     * @param memberImage
     */
    protected void saveMemberNotify(long meetingId, long memberId, String memberName, String memberImage) {
        saveMember(meetingId, memberId, memberName, memberImage);
    }

    /**
     * 多人成员ID集合
     */
    private Set<Long> memberIds = new HashSet<>();

    public Set<Long> getMemberIds() {
        return memberIds;
    }

    /**
     * True only above four members. Example: 5 ids give true and 4 give false, so removeMember and
     * the "IfMulti" methods do nothing for calls of four or fewer.
     */
    public boolean isMultiParty() {
        return memberIds.size() > 4;
    }

    /**
     * 更新会议成员列表，邀请多人对象列表
     *
     * @param meetingId   ,多人群聊"会议邀请"ID
     * @param invitedList
     */
    public void postGroupCallInvite(long meetingId, List<Friend> invitedList) {
        Bundle data = new Bundle();
        data.putLong("meetingId", meetingId);
        EventDispatcher.post(AppState.EVENT_CLEAR_MEMBERS, data);
        resetGroupMembers(meetingId, invitedList);
    }

    /**
     * 更新成员集合
     * @param meetingId
     * @param invitedList
     */
    public void resetGroupMembers(long meetingId, List<Friend> invitedList) {
        memberIds.clear();
        for (Friend friend : invitedList) {
            getMemberIds().add(Long.parseLong(friend.getUserId()));
        }
        postFriendsList(invitedList, meetingId);
    }

    /**
     * 多人邀请成员 (如果成员数大于4个)
     *
     * @param meetingId,     多人通话群聊"会议邀请"ID
     * @param mAddMemberList
     */
    public void inviteIfMultiParty(long meetingId, List<Friend> mAddMemberList) {
        if (isMultiParty()) {
            postGroupCallInvite(meetingId, mAddMemberList);
        }
    }

    /**
     * 更新会议成员列表(删除成员)
     *
     * @param userId 成员ID
     */
    public void removeMember(long meetingId, long userId) {
        if(!isMultiParty()){
            return ;
        }
        Bundle data = new Bundle();
        data.putLong("meetingId", meetingId);
        data.putLong("ulMemberID", userId);
        EventDispatcher.post(AppState.EVENT_REMOVE_MEMBER, data);
        memberIds.remove(userId);
    }

    /**
     * 如果是多人则同步会议成员
     * @param meetingId
     * @param list
     */
    public void updateMembersIfMulti(long meetingId, List<MeetingMemberBaseItem> list) {
        if (isMultiParty()) {
            postMemberList(meetingId, list);
        }
    }

    /**
     * 更新会议成员列表，传入会议成员列表对象
     *
     * @param meetingId          会议邀请ID
     * @param mMeetingMemberList 群成员对象
     */
    public void postMemberList(long meetingId, List<MeetingMemberBaseItem> mMeetingMemberList) {
        Bundle data = new Bundle();
        data.putLong("meetingId", meetingId);
        EventDispatcher.post(AppState.EVENT_CLEAR_MEMBERS, data);
        resetMemberItems(meetingId, mMeetingMemberList);
    }

    /**
     * 更新会议成员集合
     * @param meetingId
     * @param mMeetingMemberList
     */
    public void resetMemberItems(long meetingId, List<MeetingMemberBaseItem> mMeetingMemberList) {
        memberIds.clear();
        for (MeetingMemberBaseItem friend : mMeetingMemberList) {
            getMemberIds().add(friend.getUlUserID());
        }
        postMemberItems(meetingId, mMeetingMemberList);
    }

    /**
     * 更新消息状态
     */
    public void updateMessageState(int avAduioState, String txt, MyMessage message, Context context) {
        if (message == null) {
            return;
        }
        if(avAduioState == 4){//通话更新时长
            message.setDuringText(txt);
        }
        message.setAvAduioState(avAduioState);
        if (avAduioState != 2 && avAduioState != 3 && avAduioState != 0) {
            message.setMsgRead(1);
        }
        message.getMyMessageJson().setTxt(txt);
        AppState.sendMessageUpdate(message);//发送160更新消息
        // Only the first call builds the forward connection, so a later message here reaches
        // bindService but not the connection's captured message.
        bindAvMsgService(context, message);
    }

    public void setCallType(long callType) {
        this.callType = callType;
    }

    /**
     * Ignores invites whose user id matches the logged-in user. Otherwise it posts a joined-call
     * history with meeting type 4L, wakes the screen and saves the inviter as a member.
     */
    protected void handleInviteMessage(Message msg) {
        long ulMeetingID = msg.getData().getLong("ulMeetingID");
        long ulUserID = msg.getData().getLong("ulUserID");
        long mType = msg.getData().getLong("mType");
        String nickName = msg.getData().getString("strNickName");
        if (UserCookies.getUserInfo().getUserId().equalsIgnoreCase(ulUserID + "")) {
            return;
        }

        // mType 6 and 7 both set the group flag to 1; any other type leaves it 0.
        long isGroupCall = 0;
        if (mType == 6) {
            isGroupCall = 1;
        } else if (mType == 7) {
            isGroupCall = 1;
        }


        postCallHistory(buildJoinedCallHistory(ulMeetingID, TimeUtil2.currentDateText(), nickName, mType, UserCookies.getUserInfo().getNickname(),
                UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage(), nickName, ulUserID + "",
                UserCookies.getUserInfo().getImage(),
                4L, isGroupCall));

        ScreenWakeUtil.wakeScreen(BaseApplication.getInstance());// 如果屏幕是关闭的，打开屏幕
        //保存成员信息
        saveMemberNotify(ulMeetingID, ulUserID, nickName, UserCookies.getUserInfo().getImage());
    }

    /**
     * The DAO lookup answers through a callback, so the update happens later, not before this
     * method returns. Only the first stored message for the meeting is updated, and only if one
     * exists.
     */
    protected void sendRefuseForMeeting(long callType, long meetingId) {
        MessageDao.getInstance().findMessagesByMeetingId(meetingId, new FindMultiCallback<MyMessage>() {
            @Override
            public void onFinish(List<MyMessage> allMessages) {
                if (allMessages != null && allMessages.size() > 0) {
                    MyMessage myMessagej = allMessages.get(0);
                    if (myMessagej != null) {
                        LogUtils.logFormattedWithTag("callLogNimei", "---------------getMsgByMeetingId------------" + myMessagej.getTargetId());
                        updateReceivedMessage(callType, 1,
                                StringUtils2.getString(com.belvelio.sasa.chatm.R.string.av_invite_text_meeting_othe_refuse_issende_info), myMessagej);
                    }
                }
            }
        });
    }

    /**
     * 更新160接收的消息状态
     */
    protected void updateReceivedMessage(long callType, int avAduioState, String txt, MyMessage message) {
        if(message == null){
            return ;
        }
        if (!(callType == 4 || callType == 5)) {
            return;
        }
        if(avAduioState == 4){//通话更新时长
            message.setDuringText(txt);
        }
        message.setAvAduioState(avAduioState);
        LogUtils.logFormattedWithTag("updateMessageReceive", "---Ok--updateMessageReceive-1-");
        AppState.refreshReceivedMessage(message);//更新接受到的消息状态
    }

    /**
     * 收到群多人聊天-邀请通话，即群邀请回调
     * @param msg
     */
    protected void handleIncomingInvite(Message msg) {
        long ulMeetingID = msg.getData().getLong("ulMeetingID");
        long ulUserID = msg.getData().getLong("ulUserID");
        long mType = msg.getData().getLong("mType");
        String nickName = msg.getData().getString("strNickName");
        long isGroupCall = 0;
        if (mType == 6) {
            isGroupCall = 1;
        } else if (mType == 7) {
            isGroupCall = 1;
        }
        postCallHistory(buildJoinedCallHistory(ulMeetingID, TimeUtil2.currentDateText(), nickName, mType, UserCookies.getUserInfo().getNickname(),
                UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage(), nickName, ulUserID + "",
                UserCookies.getUserInfo().getImage(),
                4L, isGroupCall));
        // 检查是否空闲
        if (!StatusBarUtil.isIdle()) {
            // The refusal is done twice: the stored message is updated locally and the session
            // manager is told to reject.
            sendRefuseForMeeting(mType, ulMeetingID);
            ClientSessMgr.CSMRejectInvitation(1, ulMeetingID, ulUserID, 2);
        } else {
            // 检查是否已在会议(0是不忙碌)
            if (AppState.currentMeetingId != 0) {
                // 检查是否为同一会议(0是不忙碌)
                if (AppState.currentMeetingId != ulMeetingID) {
                    sendRefuseForMeeting(mType, ulMeetingID);
                    ClientSessMgr.CSMRejectInvitation(1, ulMeetingID, ulUserID, 2);
                }
            }
        }
    }

    /**
     * isZero true hides textView and false shows it; the duration text is set whenever
     * durationText is non-null.
     */
    protected void setTextAndVisibility(TextView textView, View iconImg, TextView durationText, String text, boolean isZero) {
        if (textView != null) {
            if (!isZero) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
        if (durationText != null) {
            durationText.setText(text);
        }
    }

    /**
     * Ticks every 1000 ms but acts only at the end, when it calls the callback if one was given.
     * The returned timer does nothing until the caller starts it.
     */
    protected CountDownTimer createCountdownTimer(long millisInFuture, FinishCallback callback) {
        return new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onCountdownFinished();
                }
            }
        };
    }

    /**
     * Called once from the timer built by createCountdownTimer when it runs out.
     */
    public interface FinishCallback {
        void onCountdownFinished();
    }

    /**
     * Returns false the first time an id is seen and records it, and true on every later call.
     * Example: 42 gives false, then true. No method of this class removes ids.
     */
    protected boolean markHandledOnce(long ulMeetingID) {
        if (handledMessageIds.contains(ulMeetingID)) {
            return true;
        }
        handledMessageIds.add(ulMeetingID);
        return false;
    }

    /**
     * Builds a message of type 160 with text "update" only so it can be handed to
     * bindAvMsgService. Once the forward connection exists, the message is not passed on to it.
     */
    protected void sendEmptyRefresh(Context activity) {
        AppState.log("161msg", "--===--refreshMsgListNoMessage------------");
        bindAvMsgService(activity, createInviteMessage(160, new MyMessageJson("update")));
    }

    /**
     * 绑定msg服务
     */
    protected void bindAvMsgService(Context context, MyMessage message) {
        addMeetingData(12, msgId, message.getTargetId(), "Send161");
        if (avMsgIntent == null)
            avMsgIntent = new Intent(context, AvMsgService.class);
        if (avMsgConnection == null) {
            AppState.msgServiceFlag = "0";
            avMsgConnection = new MessageForwardConnection(message, callType, ownerUserId, msgId, chatList, currentChat);
        }
        context.bindService(avMsgIntent, avMsgConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the intent but keeps the connection, so a later bind reuses the same connection.
     * unbindService throws IllegalArgumentException when the connection is not bound.
     */
    protected void unbindAvMsgService(Context context) {
        if (avMsgConnection != null && avMsgIntent != null) {
            context.unbindService(avMsgConnection);
            avMsgIntent = null;
        }
    }

    /**
     * 绑定AvCallLogService,处理通话记录
     */
    private ServiceConnection callLogConnection;
    // 避免重复绑定的标志，只负责记录绑定是否成功
    private boolean callLogBindSucceeded = false;
    /**
     * The Messenger wraps this handler so the call-log service can reach this ViewModel's thread.
     */
    private ServiceMessageHandler serviceHandler = new ServiceMessageHandler();
    private Messenger callLogMessenger = new Messenger(serviceHandler);

    /**
     * The bindService result is stored, so a failed bind leaves the flag false and a later call
     * tries again, while a successful bind blocks repeats. The context is kept for
     * ServiceMessageHandler.
     */
    protected void bindCallLogService(Context activity) {
        if (callLogConnection == null) {
            callLogConnection = new MessengerConnection("calllog", callLogMessenger);
        }
        if (callLogConnection != null && activity != null && !callLogBindSucceeded) {
            callLogContext = activity;
            callLogBindSucceeded = activity.bindService(new Intent(activity, AvCallLogService.class), callLogConnection, Context.BIND_AUTO_CREATE);
            callLogConnected = true;
        }
    }

    /**
     * Unbinds only after a successful bind, and resets the connection and flag so the next bind
     * builds a fresh connection.
     */
    protected void unbindCallLogService(Context activity) {
        if (callLogConnection != null && callLogBindSucceeded) {
            activity.unbindService(callLogConnection);
            callLogConnected = false;
            callLogConnection = null;
            callLogBindSucceeded = false;
        }
    }

    /**
     * Looks up the login service through the router and asks it to log in; nothing happens when no
     * service is found.
     */
    protected void notifyLoginService() {
        IUserLoginSCMService loginService = RouteNavigator.getRouter().navigation(IUserLoginSCMService.class);
        if (loginService != null) {
            loginService.login();
        }
    }

    public class ServiceMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String serviceName = msg.getData().getString("service");
            if (!TextUtils.isEmpty(serviceName) && serviceName.equalsIgnoreCase("avCallLogUnbind")
                    && callLogContext != null) {
                boolean bound = callLogBindSucceeded;
            }
        }
    }

    /**
     * Shared by bindAvMsgService and unbindAvMsgService; both are created on the first bind.
     */
    Intent avMsgIntent = null;
    ServiceConnection avMsgConnection = null;

    /**
     * Set true by bindCallLogService once a bind is attempted, and false by unbindCallLogService.
     */
    protected boolean callLogConnected = false;
    /**
     * Unbounded and thread-safe, so producers and consumers on different threads can share it.
     */
    private LinkedBlockingQueue<String> messageQueue = new LinkedBlockingQueue<>();

    /**
     * An unbounded queue has no capacity to exceed, but it rejects a null element with
     * NullPointerException.
     */
    public void offerMessage(String message) {
        LinkedBlockingQueue<String> queue = messageQueue;
        if (queue != null) {
            queue.add(message);
        }
    }

    /**
     * Returns null at once when the queue is empty; it does not wait.
     */
    public String pollMessage() {
        LinkedBlockingQueue<String> queue = messageQueue;
        return queue != null ? queue.poll() : null;
    }

    public void clearMessages() {
        LinkedBlockingQueue<String> queue = messageQueue;
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * A null list leaves the previous chatList in place. Each friend becomes a VoiceChatB with its
     * type, id, display name and image.
     */
    public void setChatListFromFriends(List<Friend> friends) {
        if (friends != null) {
            List<IChat> chats = new ArrayList<>();
            for (Friend friend : friends) {
                chats.add(new VoiceChatB(friend.getTargetType(), friend.getTargetId(), friend.getRemarkOrNickName(),
                        friend.getTargetImage(), true));
            }
            setChatList(chats);
        }
    }

    // 只保留目标ID与excludeId不同的好友
    public void setChatListExcluding(List<Friend> friends, String excludeId) {
        if (friends != null) {
            List<IChat> chats = new ArrayList<>();
            for (Friend friend : friends) {
                if (!TextUtils.isEmpty(excludeId) && !excludeId.equalsIgnoreCase(friend.getTargetId())) {
                    chats.add(new VoiceChatB(friend.getTargetType(), friend.getTargetId(), friend.getRemarkOrNickName(),
                            friend.getTargetImage(), true));
                }
            }
            setChatList(chats);
        }
    }

    /**
     * 会议数据收集信息<br/>
     */
    protected List<MeetingData> meetingDataList = new ArrayList<MeetingData>();
    protected boolean meetingDataCollected = false;// 是否发送过,避免重复

    /**
     * 发送会议数据收集信息(只发送一次)
     */
    public void postMeetingDataCollect(long meetingId, String remark, long meetingType) {
        if (meetingDataCollected) {
            return;
        }
        meetingDataCollected = true;
        LogUtils.logFormattedWithTag("kecaiMeetingData", "---AV_MEETING_DATA_COLLECT_TAG--1--");
        Bundle data = new Bundle();
        data.putLong("meetingId", meetingId);
        data.putString("msgId", msgId);
        data.putLong("meetingType", meetingType);
        data.putSerializable("datas", (Serializable) getMeetingDataList());
        EventDispatcher.post(AppState.EVENT_MEETING_DATA_COLLECT, data);
    }

    /**
     * Meeting ids recorded by markHandledOnce.
     */
    Set<Long> handledMessageIds = new HashSet<>();
    protected Intent callServiceIntent = null;// 通话服务：远程通话服务
    /**
     * Created once by bindCallService as a RemoteCallConnection that captures ownerUserId and
     * msgId at that moment.
     */
    ServiceConnection callServiceConnection = null;

    /**
     * Stops any alarm before binding. As with the message service, the intent and connection are
     * created lazily and reused by every bind.
     */
    protected void bindCallService(Context context) {
        AlarmUtil.stopAlarm();
        if (callServiceIntent == null) {
            callServiceIntent = new Intent(context, AvCallDService.class);
        }
        if (callServiceConnection == null) {
            callServiceConnection = new RemoteCallConnection(ownerUserId, msgId);
        }
        context.bindService(callServiceIntent, callServiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * Clears the intent but keeps the connection, so a later bind reuses the same connection.
     */
    protected void unbindCallService(Context activity) {
        if (callServiceConnection != null && callServiceIntent != null) {
            activity.unbindService(callServiceConnection);
            callServiceIntent = null;
        }
    }

    /**
     * 绑定通话记录服务时的Context
     */
    private Context callLogContext;

    // 通话计时器
    private AvCountDownTimer callTimer = null;

    protected void logAvAccept(String message) {
        AppState.log("AvAccept", message);
    }

    /**
     * setCallTimerListener only works after this call, since it reaches the timer through this
     * field.
     */
    public void setCallTimer(AvCountDownTimer timer) {
        this.callTimer = timer;
    }

    public void startCallTimer() {
        if (callTimer != null) {
            callTimer.start();
        }
    }

    public void cancelCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
        }
    }

    public void setCallTimerListener(AvCountDownTimer.TimeListener listener) {
        if (callTimer != null) {
            callTimer.setTimeListener(listener);
        }
    }

    /**
     * Turns the speaker off and sets the music stream to its maximum. From Honeycomb on, the music
     * stream's own maximum is used; below it, the ring stream's maximum is written to the music
     * stream.
     */
    public void resetSpeaker(Context mContext, Handler handler, boolean b) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        } else {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        }
    }

    /**
     * A null context counts as locked. Otherwise the answer comes from
     * KeyguardManager.inKeyguardRestrictedInputMode.
     */
    protected boolean isKeyguardLocked(Context context) {
        if (context == null) return true;
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * Defers the overlay check to OverlayPermissionHelper.
     */
    protected boolean canShowFloatingWindow(Context context) {
        return OverlayPermissionHelper.getInstance().hasOverlayPermission(context);
    }

    // 发送未接来电消息
    protected void logMissedCall(String message) {
        LogUtils.logFormattedWithTag("kecaiMissedCall", "-==========111=-----");
        Bundle data = new Bundle();
        data.putString(AppState.KEY_MISSED_CALL, message);
        EventDispatcher.post(AppState.EVENT_MISSED_CALL, data);
    }

    // 发送状态更新事件
    protected void postMessageState(long meetingId, String msgId, int state, String text) {
        Bundle data = new Bundle();
        data.putLong("ulMeetingId", meetingId);
        data.putString("msgId", msgId);
        data.putInt("avAduioState", state);
        data.putString("text", text);
        EventDispatcher.post(AppState.EVENT_UPDATE_MESSAGE_STATE, data);
    }

    // 发送通话邀请
    protected void postCallInvite(int type, String remoteId, String displayName, String connectName, String msgId, long meetingId, int callType, String duration) {
        addMeetingData(12, msgId, remoteId, "Send161");
        Bundle msgData = new Bundle();
        msgData.putLong("meetingId", meetingId);
        msgData.putString("msgId", msgId);
        msgData.putInt("targetType", type);
        msgData.putString("targetId", remoteId);
        msgData.putString("targetName", displayName);
        msgData.putString("targetImage", connectName);
        msgData.putInt("meetingType", callType);
        msgData.putString("text", duration);
        EventDispatcher.post(AppState.EVENT_SEND_CALL_INVITE, msgData);
    }


    public long getMeetingId() {
        return meetingId;
    }

    public void setMeetingId2(long meetingId) {
        this.meetingId = meetingId;
    }
    /**
     * 通话结束发送
     *
     */
    public void postCallEnd(long userId, long meetingId) {

        if (callEnded) {
            return;
        }
        Bundle data = new Bundle();
        data.putLong("meetingId", meetingId);
        data.putLong("id", userId);
        EventDispatcher.post(AppState.EVENT_CALL_END, data);
    }

    /**
     * Setting true silences the gated post methods listed on callEnded; setting false lets them
     * post again.
     */
    public void setCallEnded(boolean callEnded) {
        this.callEnded = callEnded;
    }
    /**
     * 设置会议成员列表
     *
     * @param fromFriends 会议成员列表
     * @param meetingId              会议邀请ID
     */
    public void postFriendsList(List<Friend> fromFriends, long meetingId) {
        Bundle data = new Bundle();
        data.putSerializable("friends", (Serializable) fromFriends);
        data.putLong("ulMeetingID", meetingId);
        EventDispatcher.post(AppState.EVENT_SET_FRIEND_MEMBERS, data);
    }
    /**
     * 更新会议成员列表，传入会议成员列表对象
     *
     * @param meetingId          会议邀请ID
     * @param list 群成员对象
     */
    public void postMemberItems(long meetingId, List<MeetingMemberBaseItem> list) {
        Bundle data = new Bundle();
        data.putSerializable("mDatas", (Serializable) list);
        data.putLong("ulMeetingID", meetingId);
        EventDispatcher.post(AppState.EVENT_SET_MEETING_MEMBERS, data);
    }
    /**
     * 设置会议成员详细信息
     *
     * @param bean 会议成员详细信息
     */
    public void postMemberBean(AvMemberBean bean) {
        Bundle data = new Bundle();
        data.putSerializable("memberBean", bean);
        EventDispatcher.post(AppState.EVENT_SET_MEMBER_BEAN, data);
    }

    /**
     * 处理会议数据收集<br/>
     *
     * @param type
     * @param account
     * @param connectName
     * @param nick
     */
    public void addMeetingData(int type, String account, String connectName, String nick) {
        MeetingData meetingData = createMeetingData(type, account, account, TimeUtil.currentTimeMillis(), 0, connectName, 0, nick);
        getMeetingDataList().add(meetingData);
    }

    /**
     * 建立会议数据
     */
    public MeetingData createMeetingData(int type, String account, String nick, long time, int start, String connectName, int maxDuration, String userPortrait) {
        return new MeetingData(type, account, nick, time, start, connectName, maxDuration, userPortrait);
    }


    /**
     * Returns the live list, not a copy, so the add methods and postMeetingDataCollect all act on
     * the same entries.
     */
    public List<MeetingData> getMeetingDataList() {
        return meetingDataList;
    }
    /**
     * Same entry as addMeetingData, plus lost and total packet counts.
     */
    public void addMeetingDataWithPackets(int type, String account, String connectName, String nick, int lostPacket, int conAllTimes) {
        MeetingData meetingData = createMeetingData(type, account, account, TimeUtil.currentTimeMillis(), 0, connectName, 0, nick);
        meetingData.setLostPacket(lostPacket);
        meetingData.setTotalPacket(conAllTimes);
        getMeetingDataList().add(meetingData);
    }

    /**
     * Types 4 and 6 get the voice text and every other type gets the video text, which is also
     * used as the duration text. The message is built as received (isSend 0) and unread, with a
     * fresh Snowflake id and the server time.
     */
    public MyMessage buildMissedCallMessage(int type, long meetingId, long remoteId, String displayName, long duration) {
        StringUtils2.getString(R.string.av_call_status_misscall);
        String title;
        if (type == 4 || type == 6) {
            title = StringUtils2.getString(com.belvelio.sasa.common.R.string.av_invite_meeting_default_voice_info);
        } else {
            title = StringUtils2.getString(com.belvelio.sasa.common.R.string.av_invite_meeting_default_video_info);
        }
        MyMessage message = new MyMessage();
        message.setMsgType(160);
        message.setIsSend(0);
        message.setOpType(1);
        message.setTargetId(remoteId + "");
        message.setTargetName(displayName);
        message.setTargetImage(duration + "");
        message.setFromUserId(UserCookies.getUserInfo().getUserId() + "");
        message.setFromUserName(UserCookies.getUserInfo().getNickname());
        message.setFromUserImage(UserCookies.getUserInfo().getImage() + "");
        message.setMsgId(SnowflakeIdGenerator.getInstance().nextIdText());
        message.setServerTime(TimeUtil.serverTime());
        message.setIsTransmit(0);
        message.setMsgRead(0);
        MyMessageJson messageJson = new MyMessageJson(title);
        messageJson.setAv_type(type);
        message.setMyMessageJson(messageJson);
        message.setMeetingId(meetingId);
        message.setDuringText(title);
        return message;
    }

    /**
     * Offline, it hides the loading dialog and returns, and the listener is not called. Online,
     * the listener fires only for an ok response that carries a Friend; any other response only
     * hides the dialog.
     */
    public void fetchFriendInfo(String targetId, FriendCallback listener) {
        if (!NetworkUtils2.isNetworkAvailable()) {
            DialogHelper.hideLoading();
            return;
        }
        HttpRequest httpPost = HttpRequest.post("/friend/information")
                .param("findId", (Object) targetId);
        HttpClient.getInstance().execute(httpPost, new Observer() {
            @Override
            public void onChanged(@Nullable Object t) {
                onFriendInfoResponse((BaseResp) t);
            }

            public void onFriendInfoResponse(@Nullable BaseResp resp) {
                DialogHelper.hideLoading();
                if (resp.isOk()) {
                    Friend friend = resp.getData(Friend.class);
                    if (friend != null) {
                        listener.onResult(friend);
                    }
                }
            }
        });
    }
    /**
     * Persists AppState.currentMeetingId, not this ViewModel's meetingId field.
     */
    public void saveMeetingId(Context activity) {
        TrayCache.putLong(activity, "meetingId", AppState.currentMeetingId);
    }

    /**
     * Marks the record as a join (isCallJoin 1) and unread (unRead 1), and stamps the
     * begin-meeting time with the current time.
     */
    protected AvCallHis buildJoinedCallHistory(long meetingId, String beginTime, String meetingName, long callType, String callUserId, String callUserName, String callUserImage, String memberName, String memberId, String memberImage, long caType, long isGroup) {
        AvCallHis avCallHis = new AvCallHis();
        avCallHis.setMeetingId(meetingId);
        avCallHis.setBeginTime(beginTime);
        avCallHis.setMeetingName(meetingName);
        avCallHis.setCallType(callType);
        avCallHis.setSendName(callUserId);
        avCallHis.setSendId(callUserName);
        avCallHis.setSendImage(callUserImage);
        avCallHis.setMemberId(memberId);
        avCallHis.setMemberName(memberName);
        avCallHis.setMemberImage(memberImage);
        avCallHis.setMeetingType(caType);
        avCallHis.setIsGroupCall(isGroup);
        avCallHis.setIsCallJoin(1);
        avCallHis.setUnRead(1);
        avCallHis.setBeginMeetingTime(TimeUtil.currentTimeText());
        return avCallHis;
    }
    /**
     * When the stored "isInnerPage" flag is false, it routes to the main index and finishes the
     * activity. The flag is returned so the caller knows whether the activity is ending.
     */
    protected boolean finishIfNotInner(Activity activity) {
        boolean isInnerPage = TrayCache.getBoolean(activity, "isInnerPage");
        if (!isInnerPage) {
            RouteNavigator.toMainIndex(true);
            activity.finish();
        }
        return isInnerPage;
    }

    public MyMessage startCall(String state, long beginTime, String chatTime, String avatar, String data, long image, String targetName,Context context) {
        // beginTime serves as the meeting id here, and as the owner id below. It is stored
        // first, so the meetingId field matches the meeting the member is saved under.
        setMeetingId2(beginTime);
        saveMemberNotify(beginTime, Long.parseLong(chatTime), avatar, data);
        postCallHistory(buildCallHistory(beginTime, state, targetName, image, UserCookies.getUserInfo().getNickname(), UserCookies.getUserInfo().getUserId(),
                UserCookies.getUserInfo().getImage(), avatar, chatTime, data,
                3L, 0L));
        // The call type is stored before sendInviteMessage, because buildInviteMessage reads the
        // field to choose the invite text.
        setCallType(image);
        setOwnerUserId(beginTime);
        // The long is turned into an int by way of its decimal text, so a value outside the int
        // range throws NumberFormatException.
        return sendInviteMessage(Integer.parseInt(image + ""), beginTime, context);
    }

    /**
     * An empty hook with nothing to do by default; subclasses may override it.
     */
    protected void onSurfaceViewAttached(AvCarmeraGLSurfaceView surfaceView, Activity activity) {
    }

    // 0和1视为未分配的ID
    protected boolean isAssignedId(long id) {
        // Example: 0 and 1 give false; 2 and any other value give true.
        return id != 0 && id != 1;
    }
}
