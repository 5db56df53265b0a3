/*
 * Receives session and meeting callbacks and forwards each one onward without doing the work
 * itself. Most callbacks fill a Bundle and send it to the stored Handler under a fixed numeric
 * what code. Login, registration and meeting-info results are posted to LiveBus instead, and
 * meeting-status and signaling data go through EventDispatcher. OnConnected starts the login, and
 * its outcome arrives later in OnMemberLogin. The Handler must be set before any Handler-based
 * callback fires.
 */
package com.norvatix.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.event.EventDispatcher;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.CryptoUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.norvatix.bean.MeetingBaseItem;
import com.norvatix.bean.MeetingMemberBaseItem;

public class C2SNotifyImpl implements IC2SNotify {

    private static final String TAG = "C2SNotifyImpl";

    /**
     * Reused by most callbacks; each call overwrites it with a fresh message from obtainMessage,
     * so it only ever refers to the last message sent.
     */
    private Message message;
    private Bundle bundle;
    /**
     * Target of every Handler-based callback; setHandler swaps it at any time.
     */
    private Handler mHandler;

    private Intent intent;


    public C2SNotifyImpl(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * 设置会话Handler
     *
     * @param handler
     */
    public void setHandler(Handler handler) {
        // Only later callbacks reach the new handler; messages already sent stay queued on the old
        // one.
        this.mHandler = handler;
    }

    @Override
    public void OnRawMessage(long msgID, long seq, long dataID) {

        //收到APP一些原始数据
        Message msg = mHandler.obtainMessage();
        // This uses a local message rather than the shared field. seq is stored under "param" and
        // dataID under "context".
        msg.what = 999999;
        Bundle data = new Bundle();
        data.putLong("msgid", msgID);
        data.putLong("param", seq);
        data.putLong("context", dataID);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * 连接服务器成功
     */
    @Override
    public void OnConnected() {
        //注册
        String strtoken = UserCookies.getUserInfo().getToken();
        String strU1 = UserCookies.getUserInfo().getUserId();
        // TextUtils.isEmpty treats both null and "" as empty, and either case falls back to
        // AppState.defaultToken. The user id is not checked.
        if(TextUtils.isEmpty(strtoken)){
            strtoken = AppState.defaultToken;
        }
        // The password is "2.0" followed by the lowercased encryption of "!" + userId + "$" +
        // token + "&". For example, user 42 with token t encrypts "!42$t&".
        String strPSW = "2.0" + CryptoUtils.encrypt("!" + strU1 + "$" + strtoken + "&").toLowerCase();
        // The token and the encrypted result are masked with *** in this log line.
        LogUtils.logFormattedWithTag("VoiceVideoStr", "!" + strU1 + "$***&" + "  ------加密之后的--------： ***");
        AppState.log("OnConnected", "-----------OnConnected-----eew---");
        ClientSessMgr.CSMLogin(1,strU1, strPSW, "im",AppState.loginExtra);
        // This is posted as soon as the login request is issued, before any result exists.
        LiveBus.get().post(LiveBusKey. CHAT_AV_MEETING_LOGIN_OPERATE_BEFOR_RESULT,true);



    }

    /***
     * im中 连接断开
     */

    @Override
    public void OnDisconnected(int lost) {
        LogUtils.logFormattedWithTag("VoiceVideoStr", "-----tcp断开连接--" + lost);
        // Only 1 and 0 produce a connection event; any other value is only logged.
        if(lost == 1) {
            LiveBus.get().post(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT,true);
        }else if(lost == 0){
            LiveBus.get().post(LiveBusKey.CHAT_AVNETWORK_CONNECTION_RESULT,false);
        }
        AppState.log("OnDisconnected", "-----------OnDisconnected--------"+lost);
    }
    /**
     * 注册成功和失败
     */

    @Override
    public void OnMemberLogin(short errCode, long relogin) {
        // The error code is posted for every outcome. Only 0 sets avLoggedIn, and nothing here
        // sets it back to false.
        LiveBus.get().post(LiveBusKey. CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT,errCode);
        if(errCode == 0){
            AppState.avLoggedIn = true;

        }
        LogUtils.logFormattedWithTag("VoiceVideoStr", "  ------链接是否成功--------： " + errCode);
        AppState.log("OnMemberLogin", relogin + "-----ulErrorCode --------" + errCode);
    }

    /**
     * 被邀请的人已经接受邀请。
     *
     * @param ulMeetingID

     * @param ulMemberID
     */
    @Override
    public void OnAcceptJoinMeeting(long ulMeetingID, long ulMemberID, long ulErrorCode) {
        // The Bundle carries only the meeting and member ids. The error code reaches listeners
        // only through the LiveBus post, and only when it equals 1.
        message = mHandler.obtainMessage();
        message.what = 101;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", ulMeetingID);
        bundle.putLong("ulMemberID", ulMemberID);
        message.setData(bundle);
        mHandler.sendMessage(message);
        if(ulErrorCode == 1){
            LiveBus.get().post(LiveBusKey.AV_JOIN_IN_MEETING_MIDDLE_PUSH,ulErrorCode);
        }
        AppState.log("OnAcceptJoinMeeting", ulMemberID + "-----------ulMeetingID--------" + ulMeetingID + "-----ulErrorCode --------" + ulErrorCode);
    }

    @Override
    public void OnExitMeeting() {

    }

    @Override
    public void OnMeetingBaseItem(Object ulMeetingID, long errcode) {

    }

    /**
     * 被邀请的人不接受邀请。
     *
     * @param ulMeetingID

     * @param ulMemberID
     */
    @Override
    public void OnRejectJoinMeeting(long ulMeetingID, long ulMemberID, long ulErrorCode) {
        message = mHandler.obtainMessage();
        message.what = 91;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", ulMeetingID);
        bundle.putLong("ulMemberID", ulMemberID);
        // Unlike the accept path, the error code travels in the Bundle under "ulError".
        bundle.putLong("ulError", ulErrorCode);
        message.setData(bundle);
        mHandler.sendMessage(message);
        AppState.log("OnRejectJoinMeeting", ulMemberID + "-----------OnRejectJoinMeeting--------" + ulMeetingID);
    }

    /**
     * 进入会议后 相当于房间 需要发送 信令建立 会议
     *
     * @param usError
     * @param ulMeetingid
     */
    @Override
    public void OnSelfJoinMeetingRoom(short usError, long ulMeetingid) {
        VideoParam videoParam = new VideoParam((byte) 9, (byte) 4, (byte) (2), (byte) 3, (byte) 1, (byte) (1));
        // MeetingConnect runs before the control notify is registered. That notify posts to the
        // application's main handler, not to mHandler. Message 51 is sent only after both calls
        // return.
        ConferenceMgr.MeetingConnect(videoParam);
        ConferenceMgr.MeetingSetCaptureAndControlNotify(null, new ConfControlNotifyImpl(BaseApplication.getMainHandler()), null);
        message = mHandler.obtainMessage();
        message.what = 51;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", ulMeetingid);
        message.setData(bundle);
        mHandler.sendMessage(message);
        AppState.log("OnSelfJoinMeetingRoom", usError + "-----------OnSelfJoinMeetingRoom--------" + ulMeetingid);
    }

    /**
     * 被邀请方收到的会议邀请
     */
    @Override
    public void OnIEMMeetingInvite(long ulMeetingID, long ulUserID, long type, String strNickName) {
        AppState.log("OnIEMMeetingInvite", ulMeetingID + "-----------OnIEMMeetingInvite--------" + ulUserID);
        message = mHandler.obtainMessage();
        message.what = 81;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", ulMeetingID);
        bundle.putLong("ulUserID", ulUserID);
        // The invite type is stored under "mType", beside the inviter's nickname string.
        bundle.putLong("mType", type);
        bundle.putString("strNickName", strNickName);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void OnRoomMeetingCreateOver(Object obj) {
        // Only MeetingBaseItem payloads are forwarded as message 200; null or any other type is
        // only logged.
        if(obj instanceof MeetingBaseItem){
            message = mHandler.obtainMessage();
            message.what = 200;
            Bundle bundle = new Bundle();
            bundle.putSerializable("meetingBaseItem",(MeetingBaseItem)obj);
            message.setData(bundle);
            mHandler.sendMessage(message);
        }
        AppState.log("OnRoomMeetingCreateOver", "-----------OnRoomMeetingCreateOver--------");
    }

    @Override
    public void OnUpdateUserStatus(long ulMeetingID, long userID, long status) {
        message = mHandler.obtainMessage();
        message.what = 61;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", ulMeetingID);
        bundle.putLong("ulUserID", userID);
        bundle.putLong("ucStatus",status);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void OnUpdateUserStatus(long userID, long busyStatus) {
        message = mHandler.obtainMessage();
        message.what = 141;
        Bundle bundle = new Bundle();
        bundle.putLong("ulUserID", userID);
        bundle.putLong("ucStatus", busyStatus);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void OnFindMeetingStatus(long ulMeetingID, long ulUserID,long ulMeetingExist,long ulCanAddMember) {
     // This path bypasses the Handler. All four values go to EventDispatcher subscribers as longs.
     Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", ulMeetingID);
        bundle.putLong("ulUserID", ulUserID);
        bundle.putLong("ulMeetingExist",ulMeetingExist);
    bundle.putLong("ulCanAddMember",ulCanAddMember);
    EventDispatcher.post(AppState.EVENT_FIND_MEETING_STATUS,bundle);
    }

    @Override
    public void OnRegisiterUser(int i) {
        // Codes 7 and 9 both mark the cache entry, but only 7 posts the registration-success
        // event; other codes are ignored.
        if (i == 7) {
      KeyboardHeightCache.get().put("av_ready_register","av_ready_register");
            LiveBus.get().post(LiveBusKey.CHAT_AV_REGISTER_SYSTEM_SUCCESS_RESULT, i);
        } else if (i == 9) {
      KeyboardHeightCache.get().put("av_ready_register","av_ready_register");

        }

    }

    @Override
    public void OnEndMeeting(long ulMeetingID) {
        message = mHandler.obtainMessage();
        message.what = 121;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", ulMeetingID);
        message.setData(bundle);
        mHandler.sendMessage(message);
        AppState.log("OnEndMeeting", "-----------the meeting is end--------" + ulMeetingID);
    }

    @Override
    public void OnGetMeetingMemberBaseItem(Object obj) {

    }


    @Override
    public void OnMemberBaseItem(long ulMeetingID, int ucMemberStatus, String strUserName, int ucMemberType, long ulUserID, String strNickName) {
        MeetingMemberBaseItem member = new MeetingMemberBaseItem();
        member.setUlMeetingID(ulMeetingID);
        // The int arguments are narrowed to byte, so values above 127 wrap; for example, 200
        // becomes -56.
        member.setUcMemberStatus((byte)ucMemberStatus);
        member.setUcMemberType((byte)ucMemberType);
        member.setUlUserID(ulUserID);
        member.setStrUserName(strUserName);
        member.setStrNickName(strNickName);
        message = mHandler.obtainMessage();
        message.what = 151;
        Bundle bundle = new Bundle();
        bundle.putSerializable("member",member);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }
    /**
     * 邀请离线 收到加入会议 的信令
     * @param ulUserIDInvite 邀请方UIN
     * @param ulUserIDBeInvite 被邀请方UIN
     *         @param ulMeetingID 会议id
     */
    @Override
    public void OnAddMeetingMember(long ulUserIDInvite, long ulUserIDBeInvite, long ulMeetingID) {
      // The invitation is re-sent to the invitee with the "v2" prefix plus AppState.inviteSuffix
      // before listeners are notified of the meeting id.
      ClientSessMgr.InviteMemberToMeeting(ulUserIDBeInvite, ulMeetingID,"v2" + AppState.inviteSuffix);
        LiveBus.get().post(LiveBusKey.CHAT_AV_MEETING_ADD_MEMEBER_AFTER_INVITE_BEFOR_RESULT, ulMeetingID);
        AppState.log("OnAddMeetingMember", ulUserIDBeInvite + "-----------OnAddMeetingMember--------" + ulMeetingID);
    }

    /**
     * 会议群发通知
     * @param uMeetingId 会议id
     * @param uMemberid 群发人的ID
     * @param uBrocastState 群发状态
     */
    @Override
    public void OnBrocastMember(long uMeetingId, long uMemberid, long uBrocastState) {
        LogUtils.logFormattedWithTag("OnBrocastMember", uMemberid + "--------AV_ON_MEETING_MEMBER_BROCAST-----------" + uBrocastState);
        message = mHandler.obtainMessage();
        message.what = 161;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", uMeetingId);
        bundle.putLong("uMemberid", uMemberid);
        bundle.putLong("uBrocastState", uBrocastState);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    @Override
    public void OnFirstBrocastSelect() {
        Message msg = new Message();
        msg = mHandler.obtainMessage();
        // Message 11111 carries no Bundle; the what code alone is the signal.
        msg.what = 11111;
        mHandler.sendMessage(msg);
    }

    @Override
    public synchronized void OnCurNetState(long state) {

    }

    /***
     * IEM会议中删除成员
     */
    @Override
    public void OnDeleteMeetingMember(short errCode, long ulMeetingID, long uMemberid) {
        message = mHandler.obtainMessage();
        message.what = 181;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", ulMeetingID);
        bundle.putLong("uMemberid", uMemberid);
        // The short error code is widened to long so that it fits the Bundle key type used here.
        bundle.putLong("usErrCode", errCode);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }




    /**
     * 查询到的会议信息
     * @param obj
     */
    @Override
    public void OnHeldMeetingBaseItem(Object obj) {
        // The cast throws ClassCastException for any object that is not a MeetingBaseItem; a null
        // passes through and is posted as null.
        LiveBus.get().post(LiveBusKey. CHAT_AV_MEETING_CALLING_INFO_INFO_RESULT,(MeetingBaseItem)obj);
    }


    @Override
    public void OnMeetingMemberInfo(long ulMeetingID, long ulHolderUserID, String strCreatorNickName, int ulEndTime) {
        MeetingBaseItem meetingBaseItem = new MeetingBaseItem();
        meetingBaseItem.setUlMeetingID(ulMeetingID);
        // The holder's user id is stored as the lecture user id of the item.
        meetingBaseItem.setUlUserLectureID(ulHolderUserID);
        meetingBaseItem.setStrCreatorNickName(strCreatorNickName);
        meetingBaseItem.setUlEndTime(ulEndTime);
        LiveBus.get().post(LiveBusKey. CHAT_AV_MEETING_CALLING_GET_MEMBER_INFO_RESULT, meetingBaseItem);
    }


    @Override
    public void OnSendSignalingData(String str, long Invite, long beInvite, int ulReLogin) {
        AppState.log("OnSendSignalingData", "--send-111--" + str);
        // The signaling string, relogin flag and both user ids travel under AppState keys rather
        // than through the Handler.
        Bundle bundle = new Bundle();
        bundle.putString(AppState.KEY_SIGNALING_DATA, str);
        bundle.putInt(AppState.KEY_RE_LOGIN, ulReLogin);
        bundle.putLong(AppState.KEY_INVITE_USER_ID, Invite);
        bundle.putLong(AppState.KEY_BE_INVITE_USER_ID, beInvite);
        EventDispatcher.post(AppState.EVENT_SEND_SIGNALING_DATA, bundle);

    }







}
