/*
 * Lists the members recorded for one meeting and lets the user invite them to a voice or video
 * call. Members are read from AvMemberDao, de-duplicated by user id and shown through
 * MeetingMemberAdapter, and FriendInfoManager later replaces their names. On creation the activity
 * binds to AvLoginService and registers a reply Messenger. The service can answer "avUnbind" to
 * make the activity unbind, and onDestroy unbinds as well. Each call button checks the network and
 * permissions, sends up to three invitation chat packets that share one meeting message id, starts
 * the call and closes the screen.
 */
package com.belvelio.sasa.chatm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.app.AppServices;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.AvMemberBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.db.dao.AvMemberDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.user.UserManager;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.service.AvLoginService;
import com.belvelio.sasa.common.util.LogUtil;
import com.belvelio.sasa.common.util.NetworkUtil;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.TitleBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.norvatix.bean.MeetingBaseItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AvMeetingMemberActivity extends BaseActivity {
    protected TitleBar titleBar;
    private LinearLayout voiceCallLayout;
    private LinearLayout videoCallLayout;
    /**
     * Set by bindAvService. The reply handler uses it to unbind when the service asks.
     */
    protected Context context;
    protected RecyclerView recyclerView;
    MeetingMemberAdapter adapter;
    /**
     * Backs the adapter. loadMembers appends to it, and getSelectedFriends reads all of it.
     */
    private List<MeetingBaseItem> meetingItems = new ArrayList<MeetingBaseItem>();
    protected long meetingId;
    FinishHandler handler = null;
    View sendMeetingCallView;
    /**
     * Empty until the first invite is built. That invite's message id is then stored here, so
     * every invite from one tap carries the same id, and it is passed on when the call starts.
     */
    protected String meetingMsgId = "";

    /**
     * Stops a second unbind when both the service request and onDestroy try to unbind.
     */
    protected boolean bound = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Sends a single message tagged client "avlogin", with replyTo set so the service can
            // send messages back to this activity.
            Messenger messenger = new Messenger(iBinder);
            Message message = Message.obtain();
            Bundle bundle = new Bundle();
            bundle.putString("client", "avlogin");
            message.setData(bundle);
            message.replyTo = replyMessenger;   //接收服务端的消息通信Messenger

            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            //Service异常断掉会调用该方法，正常断开不会调用，随进程销毁而销毁
        }
    };

    private ServiceReplyHandler replyHandler = new ServiceReplyHandler();
    /**
     * The handler is created without an explicit Looper, so it uses the looper of the thread that
     * constructs the activity.
     */
    private Messenger replyMessenger = new Messenger(replyHandler);     //通信接口，用于接收Service端的反馈消息

    public class ServiceReplyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String service = bundle.getString("service");
            LogUtil.d("jdoe", "来自音视频进程的消息回复：" + service);
            if (!TextUtils.isEmpty(service)) {
                if (service.equalsIgnoreCase("avUnbind")) {    //解除绑定
                    if (context != null) {
                        unbindAvService(context);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_meeting_member_layout);
        // A missing extra gives meeting id 0.
        meetingId = getIntent().getLongExtra("meetingId", 0);
        // Created before initView because the back-button listener set up there posts to it.
        handler = new FinishHandler(this);
        initView();
        startAvService();
    }

    protected void initView() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftIcon(R.drawable.av_icon_back);
        titleBar.setTitle("History Members");
        titleBar.hideRight();
        voiceCallLayout = findViewById(R.id.av_select_member_voice_call);
        videoCallLayout = findViewById(R.id.av_select_member_video_call);
        sendMeetingCallView = findViewById(R.id.sendMeetingCallView);
        recyclerView = findViewById(R.id.avCallLogList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MeetingMemberAdapter(meetingItems, this);
        recyclerView.setAdapter(adapter);
        voiceCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isAvailable()) {
                    ToastUtil.show(getString(com.belvelio.sasa.chat.R.string.av_network_unavailable));
                    return;
                }
                if (isUserLoggedIn()) {
                    return;
                }
                List<Friend> list = getSelectedFriends();
                // 6 marks a voice invite and 7 a video invite. Without the permissions nothing is
                // sent and the screen stays, so a tap after granting them starts the call.
                if (checkPermissions()) {
                    sendToFriends(list, 6);
                    AppServices.startVoiceCall(list, "", "isLogin", meetingMsgId);
                    finish();
                }
            }
        });
        videoCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isAvailable()) {
                    ToastUtil.show(getString(com.belvelio.sasa.chat.R.string.av_network_unavailable));
                    return;
                }
                List<Friend> list = getSelectedFriends();
                if (checkPermissions()) {
                    sendToFriends(list, 7);
                    AppServices.startVideoCall(list, "","isLogin", meetingMsgId);
                    meetingMsgId = "";
                    finish();
                }
            }
        });
        titleBar.leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes after 100 ms, the same delay onBackPressed uses.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        });
        // Runs after the adapter is attached, so the final notifyDataSetChanged reaches the list.
        loadMembers(meetingId);
    }

    /**
     * Builds one Friend for every loaded member, not a subset. Each uses the current user's image,
     * the member's user id as a string and the name shown at that moment.
     */
    protected List<Friend> getSelectedFriends() {
        List<Friend> list = new ArrayList<>();
        for (MeetingBaseItem item : meetingItems) {
            Friend friend = new Friend();
            friend.setImage(UserManager.getCurrentUser().getImage());
            friend.setUserId(item.getUlUserLectureID() + "");
            friend.setNickname(item.getStrCreatorNickName());
            list.add(friend);
        }
        return list;
    }


    protected void startAvService() {
        bindAvService(this);
    }

    /**
     * Returns true only if both RECORD_AUDIO and CAMERA are already granted. Otherwise it starts a
     * request and returns false at once, and since the callbacks do nothing, the user must tap the
     * button again after granting.
     */
    protected boolean checkPermissions() {
        if (!XXPermissions.isHasPermission(mContext, "android.permission.RECORD_AUDIO", "android.permission.CAMERA")) {
            XXPermissions.with(mActivity)
                    .permission("android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {

                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {

                        }
                    });
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Does not call super. The screen closes through the handler after 100 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Appends to meetingItems rather than replacing them. If the DAO returns null, the list stays
     * empty but the adapter is still notified.
     */
    protected void loadMembers(long meetingId) {
        List<AvMemberBean> members = removeDuplicates(AvMemberDao.getInstance().queryByMeetingId(meetingId));
        if (members != null) {
            for (AvMemberBean member : members) {
                MeetingBaseItem item = new MeetingBaseItem();
                item.setUlMeetingID(member.getMeetingId());
                item.setUlUserLectureID(member.getUserId());
                item.setStrCreatorNickName(member.getNickName());
                // The stored nickname is shown first. It is replaced later by the remark or
                // nickname from FriendInfoManager.
                fillNickname(member.getUserId() + "", item);
                meetingItems.add(item);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Works in place and keeps the first entry for each user id. The inner loop runs from the end
     * so removals never shift entries not yet checked. For ids [5,7,5,9,7], i = 0 removes index 2,
     * giving [5,7,9,7], then i = 1 removes index 3, giving [5,7,9]. It returns the same list it
     * was given.
     */
    public List removeDuplicates(List<AvMemberBean> list) {
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--)
                if (list.get(j).getUserId() == list.get(i).getUserId()) {
                    list.remove(j);
                }
        }
        return list;
    }



    /**
     * Holds the activity weakly, so pending messages do not keep a finished activity alive. A
     * message with arg1 1 finishes the activity if it still exists.
     */
    static class FinishHandler extends Handler {
        private WeakReference<AvMeetingMemberActivity> activityRef;

        public FinishHandler(AvMeetingMemberActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AvMeetingMemberActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.arg1 == 1) {
                    activity.finish();
                }
            }
        }
    }

    protected boolean isUserLoggedIn() {
        IUserLoginSCMService service = AppServices.getInstance().getService(IUserLoginSCMService.class);
        if (service != null) {
            return service.isLoggedIn();
        }
        return false;
    }

    /**
     * The json argument is the member's user id as a string. The callback overwrites the name with
     * the remark or nickname and refreshes the whole list.
     */
    protected void fillNickname(String json, MeetingBaseItem item) {
        FriendInfoManager.getInstance().findFriend(json, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                item.setStrCreatorNickName(friend.getRemarkOrNickName());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public MyMessage buildInviteMessage(IChat to, int chatType, MyMessageJson messageJson) {
        return ChatMessageFactory.createOutgoing(to, chatType, messageJson);
    }

    /**
     * Each invite gets the current time as its start time and the call type passed in (6 or 7 from
     * the buttons). Only the first invite sets meetingMsgId.
     */
    protected void sendInviteMessage(IChat to, int av_type) {
        // 150: meeting invitation message type
        MyMessage message = buildInviteMessage(to, 150,
                new MyMessageJson(BaseApplication.getInstance().getString(com.belvelio.sasa.chat.R.string.av_invite_fendano_meeting_info)));

        if (TextUtils.isEmpty(meetingMsgId)) {
            meetingMsgId = message.getMsgId();
        }
        message.getMyMessageJson().setAvBeginTime(TimeUtil.now());
        message.getMyMessageJson().setAv_type(av_type);
        //把发起音视频时的消息id存入
        message.getMyMessageJson().setMeetingMsgId(meetingMsgId);
        sendMessage(message);
    }

    private void sendMessage(MyMessage message) {
        SendPacket packet = PacketFactory.chatSendPacket(message);
        // The packet carries the message's own client id.
        packet.setClientMsgId(message.getClientMsgId());
        PacketSender.send(packet);
    }

    private void sendToFriends(List<Friend> friends, int av_type) {
        if (friends == null) {
            return;
        }

        // Lists of four or more are cut to their first three entries, so at most three invites are
        // sent.
        if (friends.size() >= 4) {
            friends = friends.subList(0, 3);
        }

        for (Friend friend : friends) {
            sendInviteMessage(friend, av_type);
        }
    }

    protected void bindAvService(Context context) {
        if (serviceConnection != null) {
            // The context is stored for the unbind the service may request later. bound is set as
            // soon as bindService is called.
            this.context = context;
            Intent service = new Intent(context, AvLoginService.class);
            service.putExtra("userInfo", UserManager.getCurrentUser());
            context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            bound = true;
        }
    }

    protected void unbindAvService(Context context) {
        if (serviceConnection != null && bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy still works because unbindAvService checks bound before
        // acting.
        unbindAvService(this);
    }

}
