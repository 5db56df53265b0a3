/*
 * Base for audio-video conference screens: onCreate takes the user id from the intent, builds a
 * ViewModel for the first generic type argument, and observeViewModel turns its LiveData into
 * toasts and dialogs. observeViewModel also subscribes to hang-up events and binds
 * CallListenerService, which passes phone call start and end back through onCallActive and
 * onCallEnded. Those callbacks change conference broadcast states through ConferenceMgr and
 * restore them afterwards. Subclasses provide the control layout and camera view through getters
 * that return null here, and react through the onAvEnd and onMeetingStateChanged hooks.
 */
package com.belvelio.sasa.chatm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.belvelio.sasa.chatm.bean.TimeCount;
import com.belvelio.sasa.chatm.service.CallListenerService;
import com.belvelio.sasa.chatm.utils.CustomPhoneStateListener;
import com.belvelio.sasa.chatm.utils.NetworkMonitor;
import com.belvelio.sasa.chatm.view.AVControlLayout;
import com.belvelio.sasa.chatm.view.AvCarmeraGLSurfaceView;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.AvEndChat;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.EventDispatcher;
import com.belvelio.sasa.common.mvvm.util.GenericUtil;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.norvatix.core.ConferenceMgr;

import java.util.HashSet;
import java.util.Set;

public class AvBaseActivity<T extends AbsViewModel> extends BaseActivity implements CustomPhoneStateListener.CallStateCallback {

    /**
     * Null when createViewModel fails; in that case observeViewModel is never run.
     */
    protected T viewModel;

    Intent callServiceIntent;
    CallListenerService.LocalBinder callServiceBinder;
    protected NetworkMonitor homeListener;
    /**
     * Zero means no conference has been set, and the call callbacks then skip the ConferenceMgr
     * steps that use it.
     */
    protected long conferenceId;

    /**
     * Kept in a field so that onDestroy can unsubscribe the same instance; null events are dropped
     * before reaching onAvEnd.
     */
    private Observer<AvEndChat> hangUpObserver = new Observer<AvEndChat>() {
        @Override
        public void onChanged(@Nullable AvEndChat avEndChat) {
            onHangUp(avEndChat);
        }

        public void onHangUp(@Nullable AvEndChat avEndChat) {
            if (null != avEndChat) {
                onAvEnd(avEndChat);
            }
        }

    };


    /**
     * The binder arrives here asynchronously after bindService, and this activity is then
     * registered with the service as its call-state callback.
     */
    ServiceConnection callServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            callServiceBinder = (CallListenerService.LocalBinder) iBinder;
            if (callServiceBinder != null) {
                callServiceBinder.getService().setCallback(AvBaseActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    /**
     * Read from the camera view when a phone call starts and sent back to ConferenceMgr when it
     * ends.
     */
    long savedBrocastState = 0;
    protected boolean inCall = false;
    /**
     * Broadcast state given back to the local user after a phone call ends; 0 until
     * setBrocastState is called.
     */
    protected int brocastState = 0;
    protected Set<String> endedMemberIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user id is read first so that everything set up afterwards sees the id from the
        // intent.
        readUserIdFromIntent();
        initViewModel();
        initMemberPageObserver();
    }

    @SuppressWarnings("unchecked")
    public void initViewModel() {
        Class<T> viewModel = (Class<T>) GenericUtil.getGenericClass(this, 0);
        this.viewModel = createViewModel(this, viewModel);
        // A subclass returning false from needViewModel skips the toasts, the home listener, the
        // hang-up subscription and the service binding, because all of them start inside
        // observeViewModel.
        if (needViewModel() && null != this.viewModel) {
            //注册公共事件监听
            observeViewModel();
        }
    }

    /**
     * 创建指定的ViewModel实例
     */
    protected <T extends ViewModel> T createViewModel(AppCompatActivity activity, @NonNull Class cls) {
        // Any exception is swallowed and null returned, so callers must check the result.
        try {
            return (T) ViewModelProviders.of(activity).get(cls);
        } catch (Exception e) {
            return null;
        }
    }



    /**
     * 监听ViewModle中的事件
     */
    protected void observeViewModel() {
        viewModel.getDialogMessageLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                showMessage(msg);
            }

            public void showMessage(@Nullable String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCustomToastText(msg);
                    DialogHelper.showMessage(activity, msg);
                }
            }

        });//订阅不需要加载状态，无矩形菊花加载框
        viewModel.getLoadingLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isShow) {
                handleLoading(isShow);
            }

            public void handleLoading(@Nullable Boolean isShow) {
                String msg = null;
                // A tip resource id on the ViewModel replaces the default loading text, but only
                // when it resolves to a non-empty string.
                if (viewModel.getTipResIdLiveData().getValue() != null) {
                    msg = StringUtils2.getString((Integer) viewModel.getTipResIdLiveData().getValue());
                }
                if (isShow) {
                    DialogHelper.showLoading(activity, TextUtils.isEmpty(msg) ? StringUtils2.getString(com.belvelio.sasa.common.R.string.common_tip_on_request) : msg);
                } else {
                    DialogHelper.hideLoading();
                }
            }
        });//订阅显示加载状态框事件，矩形菊花加载框
        viewModel.getToastLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                showToast(msg);
            }

            public void showToast(@Nullable String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCustomToastText(msg);
                }
            }
        });//订阅显示Toast事件
        viewModel.getWarningLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                showToast(msg);
            }

            public void showToast(@Nullable String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCustomToastText(msg);
                }
            }
        });//订阅显示Toast事件
        viewModel.getErrorLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String msg) {
                showToast(msg);
            }

            public void showToast(@Nullable String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showCustomToastText(msg);
                }
            }
        });//订阅显示Toast事件
        // These run here, after the LiveData wiring, so they only happen when a ViewModel exists.
        initHomeListener();

        LiveBus.getDefault()
                .with(LiveBusKey.CHAT_AV_PROCEES_MEETING_HAND_UP_INFO_RESULT, AvEndChat.class)
                .subscribe(hangUpObserver);

        bindCallService();
    }


    protected boolean needViewModel() {
        return true;
    }

    protected void bindCallService() {
        callServiceIntent = new Intent(this, CallListenerService.class);
        // BIND_AUTO_CREATE starts the service if needed; the binder is normally set later in
        // onServiceConnected, and this check only covers a binder kept from an earlier connection.
        bindService(callServiceIntent, callServiceConnection, BIND_AUTO_CREATE);
        if (callServiceBinder != null) {
            callServiceBinder.setCallback(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The intent is set only by bindCallService, so unbinding is skipped when binding never
        // happened; clearing it stops a second unbind.
        if (callServiceIntent != null && callServiceConnection != null) {
            unbindService(callServiceConnection);
            callServiceIntent = null;
        }
        LiveBus.getDefault()
                .with(LiveBusKey.CHAT_AV_PROCEES_MEETING_HAND_UP_INFO_RESULT, AvEndChat.class)
                .unsubscribe(hangUpObserver);
    }

    @Override
    public void onCallActive() {
        // inCall is set first and subclasses are notified before the conference calls are made.
        inCall = true;
        onMeetingStateChanged(true);
        // With no conference id, nothing is held and savedBrocastState keeps its previous value.
        if (conferenceId != 0) {
            ConferenceMgr.HoldMember(conferenceId);
            if (getCarmeraView() != null) {
                savedBrocastState = getCarmeraView().getuBrocastState();
            }
        }
        if (getControlLayout() != null) {
            getControlLayout().setCallCome(true);
            // The cookie user id is parsed as a long and the local user gets broadcast state 3
            // while the phone call lasts.
            ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), 3);
        }

    }

    @Override
    public void onCallEnded() {
        inCall = false;
        if (getCarmeraView() != null) {
            if (conferenceId != 0) {
                // Restores the value saved in onCallActive, narrowed to int.
                ConferenceMgr.SetBrocastMember(conferenceId, (int) savedBrocastState);
            }
        }
        if (getControlLayout() != null) {
            getControlLayout().setCallCome(false);
            // Reapplies the state from setBrocastState, or 0 if it was never called.
            ConferenceMgr.SetBrocastMember(Long.parseLong(UserCookies.getUserInfo().getUserId()), brocastState);
        }
        // Subclasses are told last here, after the states are restored, which is the reverse of
        // onCallActive.
        onMeetingStateChanged(false);
    }

    public void setBrocastState(int brocastState) {
        this.brocastState = brocastState;
    }

    public void onMeetingStateChanged(boolean start) {

    }

    public void setConferenceId(long conferenceId) {
        this.conferenceId = conferenceId;
    }

    protected void updateCallState(long state, AVControlLayout layout) {
        // Only state 3 marks the layout as having a call, matching the value set in onCallActive;
        // any other value clears it, and a null layout is ignored.
        if (state == 3L) {
            if (layout != null) {
                layout.setCallCome(true);
            }
        } else if (layout != null) {
            layout.setCallCome(false);
        }
    }


    protected void initHomeListener() {
        // An existing monitor is reused, but its listener is replaced on every call.
        if (null == homeListener) {
            homeListener = new NetworkMonitor(this);
        }
        homeListener.setListener(new NetworkMonitor.NetworkMonitorListener() {
            @Override
            public void onHomePressed() {

            }

            @Override
            public void onRecentPressed() {
            }

            @Override
            public void onLongPressed() {
                LogUtils.logFormattedWithTag("kecaiAvBaseActivity", "----------initHomeListener---------");
            }
        });
    }

    protected void initMemberPageObserver() {
        // msgType 1 is posted before the member-page subscription is made.
        sendMessageType(1);
        LiveBus.getDefault()
                .with(LiveBusKey.AV_MEMBER_PAGE_NOT_NET_STATUS_DATA, TimeCount.class)
                .subscribe(this, new Observer<TimeCount>() {
                    @Override
                    public void onChanged(@Nullable TimeCount count) {
                        onStatus(count);
                    }

                    public void onStatus(@Nullable TimeCount bus) {
                    }
                });
    }

    public void sendMessageType(int status) {
        Bundle arguments = new Bundle();
        // Receivers read the status as an int under the key "msgType".
        arguments.putInt("msgType", status);
        EventDispatcher.post(AppState.EVENT_MSG_TYPE, arguments);
    }

    /**
     * 具体实现..默认网络判断逻辑
     */
    protected void onNetworkStatus(TimeCount bus) {
        int status = bus.count;
        // Only count 4 counts as a failure; any other value resets the run. Six failures in a row
        // (4,4,4,4,4,4) take the counter to 6, which is above 5, so the toast shows and the
        // counter returns to 0, and six more failures are needed for the next toast.
        if (status == 4) {
            networkFailCount++;
        } else {
            if (networkFailCount > 0) {
                networkFailCount = 0;
            }
        }
        if (networkFailCount > 5) {
            networkFailCount = 0;
            ToastUtil.showCustomToastRes(R.string.rc_notice_network_unavailable);
        }
    }


    /**
     * Number of consecutive failure reports seen by onNetworkStatus.
     */
    int networkFailCount = 0;


    protected void onAvEnd(AvEndChat event) {

    }


    /**
     * 设置透明状态栏
     */
    protected void setStatusBarTransparent() {
        // Before Lollipop the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flags are cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so
            // that setStatusBarColor takes effect; the layout flags let the content draw under the
            // status bar.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    protected void readUserIdFromIntent() {
        if (getIntent() == null) {
            return;
        }
        // Without the extra, the stored user id stays as it is.
        if (!getIntent().hasExtra("umUserId")) {
            return;
        }
        String umUserId = getIntent().getStringExtra("umUserId");
        AppState.log("UserIdIsSame-------", umUserId + "-----------userId----eew---" + UserCookies.getUserInfo().getUserId());
        // The id is overwritten only when both ids are non-empty and differ ignoring case, so
        // "ABC" in the intent leaves a stored "abc" unchanged.
        if (!TextUtils.isEmpty(umUserId) && !TextUtils.isEmpty(UserCookies.getUserInfo().getUserId())) {
            if (!umUserId.equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                UserCookies.getUserInfo().setUserId(umUserId);
            }
        }
    }

    /**
     * Subclasses override this; null makes the call callbacks skip the control-layout steps,
     * including the local user's broadcast change.
     */
    protected AVControlLayout getControlLayout() {
        return null;
    }

    /**
     * Null makes onCallEnded skip restoring the conference broadcast state, and onCallActive skip
     * saving it.
     */
    protected AvCarmeraGLSurfaceView getCarmeraView() {
        return null;
    }

}
