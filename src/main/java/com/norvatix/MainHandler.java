/*
 * Routes each message on this handler's looper first to an optional MessageHandler listener and
 * then, by message code, to ClientSessMgr: code 100 creates a meeting room, code 200 joins the
 * meeting carried in the bundle, and code 999999 forwards three raw long values. Screens share the
 * listener field by setting it and clearing it only while they still own it.
 */
package com.norvatix;

import android.os.Handler;
import android.os.Message;

import com.belvelio.sasa.chatm.service.MessageHandler;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.norvatix.bean.MeetingBaseItem;
import com.norvatix.core.ClientSessMgr;

public class MainHandler extends Handler {

    /**
     * Receives every message, including codes the switch below ignores.
     */
    protected MessageHandler handleLister;

    public void setHandleLister(MessageHandler handleLister) {
        this.handleLister = handleLister;
    }

    /** Clears the listener only while it is still the given one: a screen that took it over keeps it. */
    public void clearHandleLister(MessageHandler owner) {
        if (handleLister == owner) {
            handleLister = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The listener runs before the switch, so it sees each message before ClientSessMgr acts
        // on it.
        if (handleLister != null) {
            handleLister.handleMessage2(msg);
        }
        switch (msg.what) {
            case 100:// 创建会议
                // The use case name is the clock in milliseconds as a decimal string, so a clock
                // of 12345 gives "12345".
                String useCaseName = System.currentTimeMillis() + "";
                // 会议类型
                long meetingType = 4L;
                // 会议主模式
                long mainMedia = 0L;
                // 会议主持人
                long confHost = Long.parseLong(UserCookies.getUserInfo().getUserId());
                ClientSessMgr.CreateRoomMetting(useCaseName, meetingType, mainMedia, confHost);
                break;
            case 200:// 加入会议
                // A bundle without the "meetingBaseItem" key yields null, and the message is then
                // dropped.
                MeetingBaseItem meetingBaseItem = (MeetingBaseItem) msg.getData().getSerializable("meetingBaseItem");
                if (meetingBaseItem == null) {
                    break;
                }
                ClientSessMgr.CSMJoinMeetingRoom(1, meetingBaseItem.getUlMeetingID());
                break;
            case 999999:
                LogUtils.logFormattedWithTag("EMMTC2SRouter", "-----999MainHandler999--");
                // Bundle.getLong returns 0 for any of the three keys that is absent.
                ClientSessMgr.CSMProcessRawMessage(msg.getData().getLong("msgid"), msg.getData().getLong("param"), msg.getData().getLong("context"));
                break;

            default:

                break;
        }
    }
}
