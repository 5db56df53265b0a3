/*
 * Gives other processes a CallAidl binder. Its missed-call callback forwards the given identity to
 * the LiveBus missed-call key for the chat view, and the other callback does nothing.
 */
package com.belvelio.sasa.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.belvelio.sasa.common.CallAidl;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.LogUtils;

public class AvCallDService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return createBinder(intent);
    }

    @Nullable
    public CallStub createBinder(Intent intent) {
        // Each onBind call builds a new stub, and the stubs hold no state.
        return new CallStub();
    }

    class CallStub extends CallAidl.CallAidlStub {
        @Override
        public void refreshMissedCall(String toIdentiy, long meetId) throws RemoteException {
            LogUtils.logFormattedWithTag("testuserRingstone", "--===--refreshMsgListNoMessage------------");
            // Only toIdentiy is posted, and meetId is not used.
            LiveBus.getInstance().post(LiveBusKey.CHAT_IS_ON_THE_CALL_VIEW_MISS_CALL_ION, toIdentiy);
        }

        @Override
        public void onIgnoredEvent(int event, long meetId, boolean isLower, float avgCpu, double bandw, String myCallCenterIp) throws RemoteException {

        }
    }

}
