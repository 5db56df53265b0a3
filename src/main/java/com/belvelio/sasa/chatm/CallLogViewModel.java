/*
 * Routes call events to screens and to a bound AvEndService, and updates call records. hangUpCall
 * binds the service through the application context. Once connected, it sends an endMeeting
 * message that carries a reply Messenger. The service's replies arrive in ServiceMessageHandler,
 * which records the meeting id and unbinds on avUnbind. connected and serviceConnection are the
 * shared binding state that unbindAvService checks, so one binding is held at a time.
 */
package com.belvelio.sasa.chatm;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.business.recent.RecentChatRepository;
import com.belvelio.sasa.common.bean.AvCallHis;
import com.belvelio.sasa.common.bean.MeetingData;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.service.AvEndService;
import com.belvelio.sasa.common.util.AppState;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人、通话记录的ViewModel
 */
public class CallLogViewModel extends AbsViewModel<RecentChatRepository>  {

    private MutableLiveData<List<AvCallHis>> callHistoryLiveData = new MutableLiveData<>();

    protected Context context;

    protected boolean connected = false;

    // 本地音视频service连接
    private ServiceConnection serviceConnection = null;

    /**
     * Created with the no-argument Handler constructor, so replies run on the Looper of the thread
     * that builds this ViewModel.
     */
    private ServiceMessageHandler mHandler = new ServiceMessageHandler();

    /**
     * Passed as replyTo so the service can answer into mHandler.
     */
    private Messenger messenger = new Messenger(mHandler);

    protected List<MeetingData> meetingList = new ArrayList<>();


    public CallLogViewModel(@NonNull Application application) {
        super(application);
    }

    /** Opens the answer screen for an invite message. */
    public void showIncomingCall(MyMessage message) {
        // fromUserId must be numeric; otherwise Long.parseLong throws NumberFormatException.
        RouteNavigator.toVoiceVideoCalled(message.getMyMessageJson().getMeetingId(), Long.parseLong(message.getFromUserId()),
                message.getMyMessageJson().getAv_type(), message.getFromUserName());
    }

    /**
     * Hands the other side's hang-up to AvEndService ("endMeeting"), which posts it to the call
     * screens; its "avUnbind" reply unbinds again through mHandler.
     */
    public void hangUpCall(final String userId, final String meetingMsgId, final long meetingId, Context context) {
        // A binding from an earlier call is released first, so its connection is not left bound.
        if (this.context != null) {
            unbindAvService(this.context);
        }
        // The application context is kept, so the binding does not hold on to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putString("client", "endMeeting");
                data.putString("userId", userId);
                data.putString("meetingMsgId", meetingMsgId);
                data.putLong("meetingId", meetingId);
                msg.setData(data);
                msg.replyTo = messenger;
                try {
                    new Messenger(service).send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                connected = false;
            }
        };
        // The result of bindService marks the binding; if it is false, unbindAvService will not
        // try to unbind.
        connected = this.context.bindService(new Intent(this.context, AvEndService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /** Sets the missed-call flag (unRead) of the meeting's call record. */
    public void updateCallStatus(int status, long meetingId) {
        ContentValues values = new ContentValues();
        values.put("unRead", status);
        // Runs in the background; every AvCallHis row with this meetingId gets the new value, and
        // no callback handles the result.
        LitePal.updateAllAsync(AvCallHis.class, values, "meetingId=?", String.valueOf(meetingId)).listen(null);
    }

    protected void unbindAvService(Context context) {
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the
        // check; clearing both fields makes a second call do nothing.
        if (serviceConnection != null && connected) {
            context.unbindService(serviceConnection);
            connected = false;
            serviceConnection = null;
        }
    }


    public class ServiceMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle bundle = msg.getData();
            String action = bundle.getString("service");
            // Every reply overwrites the global current meeting id, with 0 when the bundle has no
            // meetingId.
            AppState.currentMeetingId = bundle.getLong("meetingId", 0);
            if (!TextUtils.isEmpty(action) && action.equalsIgnoreCase("avUnbind")) {
                if (context != null) {
                    unbindAvService(context);
                }
            }
        }
    }

}
