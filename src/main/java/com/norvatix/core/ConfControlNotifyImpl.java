/*
 * Turns native conference callbacks into Handler messages so they reach the handler's thread. Each
 * event gets a numeric code (201 voice player, 211 video player, 171 hold, 131 member left) and a
 * Bundle of IDs under fixed keys. Network status changes for other users go through LiveBus
 * instead of the handler.
 */
package com.norvatix.core;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belvelio.sasa.chatm.bean.TimeCount;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AppState;

/**
 * <p>
 * Description 监听服务器返回数据并发送到handler中
 */
public class ConfControlNotifyImpl implements IConfControlNotify {

    private Handler mHandler;
    /**
     * Reassigned by each callback; every call builds a fresh Message rather than reusing this one.
     */
    private Message message;
    private Intent intent;

    public ConfControlNotifyImpl(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void OnVoicePlayerCreated(long userId) {
        message = new Message();
        message.what = 201;
        Bundle bundle = new Bundle();
        bundle.putLong("ulUserID", userId);
        message.setData(bundle);
        mHandler.sendMessage(message);

    }

    @Override
    public void OnVideoPlayerCreated(long memberId, short width, short height) {
        message = new Message();
        message.what = 211;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMemberID", memberId);
        message.setData(bundle);
        mHandler.sendMessage(message);

    }

    @Override
    public void OnVoiceRecordDisabled() {

    }

    @Override
    public void OnHoldMember(long memberId, long meetingId) {
        message = new Message();
        message.what = 171;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", meetingId);
        bundle.putLong("ulMemberID", memberId);
        message.setData(bundle);
        mHandler.sendMessage(message);

    }

    @Override
    public void OnMemberLeaveMeeting(long memberId, long meetingId, long leaveType) {
        message = new Message();
        message.what = 131;
        Bundle bundle = new Bundle();
        bundle.putLong("ulMeetingID", meetingId);
        bundle.putLong("ulMemberID", memberId);
        bundle.putLong("leaveType", leaveType);
        message.setData(bundle);
        mHandler.sendMessage(message);

        // Also records the departure and its leave type as an analytics event.
        AppState.logEvent("av_OnMemberLeaveMeeting", memberId + "-----------someone is leave the meetingId--------" + meetingId + "-----the reason is --------"+leaveType);
    }

    @Override
    public void OnNetStatusChanged(long userId, int netStatus) {
        // Skipped while no user ID is stored; the stored ID is parsed as a long, and events about
        // the local user are dropped.
        if (!TextUtils.isEmpty(UserCookies.getUserInfo().getUserId())) {
            if (userId != Long.parseLong(UserCookies.getUserInfo().getUserId())) {
                // TimeCount is reused as a pair: time carries the user ID and count the network
                // status.
                TimeCount timeCount = new TimeCount();
                timeCount.time = userId;
                timeCount.count = netStatus;
                LiveBus.getInstance().post(LiveBusKey.AV_MEMBER_PAGE_NOT_NET_STATUS_DATA, timeCount);
            }
        }
    }

}
