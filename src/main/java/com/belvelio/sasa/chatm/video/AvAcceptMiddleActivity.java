/*
 * Acts as a short-lived incoming-call relay that waits for an invitation from the shared main
 * handler and hands it on to a call screen. While alive it registers itself as the handler's
 * listener and drops that registration in onDestroy. When message 81 arrives, it saves a call
 * history record and starts the app's service. It then either rejects the invitation through
 * ClientSessMgr or opens the voice or video incoming-call screen and finishes. saveCallHistory
 * chains a DAO save and update and posts LiveBus events, so call-log screens refresh.
 */
package com.belvelio.sasa.chatm.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.chatm.AvBaseActivity;
import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.chatm.service.AVVoiceFloatWdService;
import com.belvelio.sasa.chatm.service.MessageHandler;
import com.belvelio.sasa.chatm.utils.CallTimeUtil;
import com.belvelio.sasa.chatm.view.AVControlLayout;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.AvCallHis;
import com.belvelio.sasa.common.db.dao.AvCallHisDao;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.AppServices;
import com.belvelio.sasa.common.user.UserManager;
import com.belvelio.sasa.common.util.CallPermissionUtil;
import com.belvelio.sasa.common.util.CallStateHolder;
import com.belvelio.sasa.common.util.LogUtil;
import com.belvelio.sasa.common.util.ServiceUtil;
import com.belvelio.sasa.common.util.TimeUtil;
import com.norvatix.MainHandler;
import com.norvatix.core.ClientSessMgr;

import java.util.concurrent.CopyOnWriteArrayList;

import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * The viewModel inherited from AvBaseActivity supplies the accept status view, so initStatusViews
 * depends on it being ready before initViews runs in onCreate.
 */
public class AvAcceptMiddleActivity extends AvBaseActivity<GroupVideoCalledViewModel> implements MessageHandler {
    RelativeLayout callRl;
    Intent callIntent = null;
    AVVoiceFloatWdService.CallListener listener = null;
    protected ImageView headImg;
    protected TextView avNameTv, callStatusTv;
    protected View  rightStatusLayout, bottomLayout;
    View statusView;
    ImageView  minimizeImg;
    ImageView multiMinimizeImg;
    ImageView statusAvatar;
    TextView statusInfoTv, statusAvNameTv, memberCallInfoTv;
    LinearLayout memberLayout;
    protected Chronometer callTimer;
    protected ImageView addImg;
    AVControlLayout controlLayout;
    Handler handler;

    protected CopyOnWriteArrayList<AvCarmeraGLSurfaceView> surfaces = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.av_super_video_layout);
        handler = BaseApplication.getMainHandler();
        // Only a MainHandler accepts a listener; with any other Handler type this activity never
        // receives invitations.
        if (handler instanceof MainHandler) {
            ((MainHandler) handler).setHandleLister(this);
        }

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener before super.onDestroy stops the shared handler from calling into,
        // and holding, a destroyed activity.
        if (handler instanceof MainHandler) {
            ((MainHandler) handler).clearHandleLister(this);
        }
        super.onDestroy();
    }


    /**
     * The status views are built first because they come from the view model. The timer and add
     * button are hidden because no call is connected yet.
     */
    protected void initViews() {

        rightStatusLayout = findViewById(R.id.rightAvStatusLL);
        callTimer = (Chronometer) findViewById(R.id.avvideoTvTime);
        callTimer.setVisibility(View.GONE);

        initStatusViews();
        avNameTv = findViewById(R.id.avNameTv);
        callStatusTv = findViewById(R.id.becallStatusTv);
        callStatusTv.setText(R.string.invite_fendano_voice_call);
        callStatusTv.setVisibility(View.VISIBLE);

        // 小窗口
        minimizeImg = (ImageView) findViewById(R.id.mImgMinimize);
        minimizeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        multiMinimizeImg = (ImageView) findViewById(R.id.mMutilImgMinimize);
        multiMinimizeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        addImg = (ImageView) findViewById(R.id.mAddImg);
        addImg.setVisibility(View.GONE);
        headImg = (ImageView) findViewById(R.id.avVideoImagHead);
    }

    protected void initStatusViews() {
        // The fields below are looked up inside the view-model-built view, not in the activity's
        // own content.
        statusView = viewModel.createAcceptView(this);

        statusAvNameTv = statusView.findViewById(R.id.status_avNameTv);
        statusInfoTv = statusView.findViewById(R.id.status_info_tv);
        statusAvatar = statusView.findViewById(R.id.statusAvVideoImagHead);
        memberCallInfoTv = statusView.findViewById(R.id.member_call_info_tv);
        memberLayout = statusView.findViewById(R.id.member_layout_ll);

        bottomLayout = findViewById(R.id.bttm);
        controlLayout = bottomLayout.findViewById(R.id.avControlView);
        // The control layout is put in its not-accepted video state and then hidden; the accept
        // button only gets its incoming-call background.
        controlLayout.setAccpet(false);
        controlLayout.showVideoCallControls();
        callRl = bottomLayout.findViewById(R.id.avCallRl);
        controlLayout.setVisibility(View.GONE);
        ImageView callSureImg = bottomLayout.findViewById(R.id.avCallSureImg);
        callSureImg.setBackgroundResource(R.drawable.av_recive_call_bg);
    }

    @Override
    public void handleMessage2(Message msg) {
        // Only code 81 is handled. Missing Bundle keys read as 0L for the longs and null for the
        // nickname.
        if (msg.what == 81) {

            long ulMeetingID = msg.getData().getLong("ulMeetingID");
            long ulUserID = msg.getData().getLong("ulUserID");
            long mType = msg.getData().getLong("mType");
            String strNickName = msg.getData().getString("strNickName");
            LogUtil.debugWithTag("johndoe", ulMeetingID + "======视频====" + mType);
            // ignore invitations sent by the current user
            if (UserManager.getUser().getUserId().equalsIgnoreCase(ulUserID + "")) {
                return;
            }
            // Types 6 and 7 are group calls; for example, mType 7 gives isGroupCall 1.
            long isGroupCall = mType == 6L || mType == 7L ? 1 : 0;
            // The current user's data fills the send fields and the inviter's name and id fill the
            // member fields, with meetingType 4. The record is saved before the permission and
            // busy checks, so rejected invitations are logged too.
            AvCallHis  callHisBean = buildCallHistory(ulMeetingID, CallTimeUtil.getCurrentTimeString(), strNickName, mType, UserManager.getUser().getNickname(), UserManager.getUser().getUserId(), UserManager.getUser().getImage(),
                    strNickName, "" + ulUserID, UserManager.getUser().getImage(), 4L, isGroupCall);
            saveCallHistory(callHisBean);
            ServiceUtil.start(BaseApplication.getContext());

            // Without call permission, the invitation is rejected with the same arguments as the
            // busy case, and the method returns without finishing.
            if (!CallPermissionUtil.isGranted()) {
                ClientSessMgr.CSMRejectInvitation(1, ulMeetingID, ulUserID, 2L);
                return;
            }

            // Busy means a different, nonzero meeting is current: current 0 or current 55 with
            // invite 55 both pass, while current 55 with invite 60 is rejected.
            if (CallStateHolder.currentMeetingId != 0L && CallStateHolder.currentMeetingId != ulMeetingID) { // BusyState
                ClientSessMgr.CSMRejectInvitation(1, ulMeetingID, ulUserID, 2L);
            } else {
                // Types 4 and 6 open the voice screen; every other type, including 5 and 7, opens
                // the video screen.
                if (mType != 4L && mType != 6L) {
                    AppServices.startIncomingVideoCall(ulMeetingID, ulUserID, mType, strNickName);
                } else {
                    AppServices.startIncomingVoiceCall(ulMeetingID, ulUserID, mType, strNickName);
                }
                this.finish();
            }
        }
    }


    /**
     * isCallJoin and unRead are always set to 1. The record holds both the passed-in time string
     * and a second time taken from TimeUtil when it is built.
     */
    protected AvCallHis buildCallHistory(long meetingId, String meetingTime, String meetingName, long callType, String callName, String callId, String callImage,
                                                 String acceptName, String acceptId, String acceptImage, long meetingType, long isGroupCall) {

        AvCallHis repl = new AvCallHis();
        repl.setMeetingId(meetingId);
        repl.setBeginTime(meetingTime);
        repl.setMeetingName(meetingName);
        repl.setCallType(callType);

        repl.setSendName(callName);
        repl.setSendId(callId);
        repl.setSendImage(callImage);

        repl.setMemberId(acceptId);
        repl.setMemberName(acceptName);
        repl.setMemberImage(acceptImage);
        repl.setMeetingType(meetingType);
        repl.setIsGroupCall(isGroupCall);
        repl.setIsCallJoin(1);
        repl.setUnRead(1);
        repl.setBeginMeetingTime(TimeUtil.getCurrentTime());
        return repl;
    }


    /**
     * The update runs in the save callback whatever success is. The refresh event is posted
     * without waiting for the update callback, while the missed-call event waits for it.
     */
    public void saveCallHistory(AvCallHis beanChat) {
        AvCallHisDao.getInstance().save(beanChat, new SaveCallback() {
            @Override
            public void onFinish(boolean success) {

                AvCallHisDao.getInstance().update("4", beanChat.getMeetingId(), "1", new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int rowsAffected) {
                        LiveBus.getInstance().post(LiveBusKey.AV_MEETING_MISS_CALL_CHANGE_PUSH, true);
                    }
                });

                LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, "result");

            }
        });
    }

}
