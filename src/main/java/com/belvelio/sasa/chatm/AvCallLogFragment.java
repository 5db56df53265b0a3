/*
 * Lists the user's audio and video call history in pages, starts calls from it, and keeps the
 * separate call-process service and login service connected. initialize builds the views and
 * adapter, registers the LiveBus observers, logs in and starts AvProcessService. The first time
 * the fragment becomes visible, reloadCallLogs fetches page 0, and scrolling to the bottom fetches
 * further pages through loadMoreLogs. Each AvCallHis row is then filled in asynchronously with its
 * members and, for one-to-one calls, the friend's name and image. CallStateHolder.meetingState is
 * shared state: a nonzero value blocks outgoing calls and incoming-call dialogs, and several
 * observers reset it to 0. AvLoginService replies through a Messenger whose handler unbinds on
 * "avUnbind".
 */
package com.belvelio.sasa.chatm;

import androidx.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvelio.sasa.chatm.service.MessengerConnection;
import com.belvelio.sasa.chatm.service.AvServiceListener;
import com.belvelio.sasa.chatm.utils.CallTimeUtil;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.IUserLoginSCMService;
import com.belvelio.sasa.common.route.AppServices;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.AvCallHis;
import com.belvelio.sasa.common.bean.AvInviteMsg;
import com.belvelio.sasa.common.bean.AvMemberBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyMessageJson;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.VoiceChatB;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.db.dao.AvCallHisDao;
import com.belvelio.sasa.common.db.dao.AvInviteMsgDao;
import com.belvelio.sasa.common.db.dao.AvMemberDao;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.user.UserManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.nio.ChatMessageFactory;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.nio.packet.SendPacket;
import com.belvelio.sasa.common.service.AvLoginService;
import com.belvelio.sasa.common.service.AvProcessService;
import com.belvelio.sasa.common.util.AppStateUtil;
import com.belvelio.sasa.common.util.CallPermissionUtil;
import com.belvelio.sasa.common.util.CallStateHolder;
import com.belvelio.sasa.common.util.LogUtil;
import com.belvelio.sasa.common.util.NetworkUtil;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.norvatix.bean.MeetingBaseItem;
import com.yalantis.ucrop.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

//在线视频组件
public class AvCallLogFragment extends AbsLifecycleFragment<CallLogViewModel> implements AvServiceListener {
    /**
     * Context passed to the last bindAvService call; ServiceHandler unbinds only once this has
     * been set.
     */
    protected Context context;
    /**
     * List view for callItems; it is created in initViews and must exist before initAdapter
     * attaches the adapter to it.
     */
    protected RecyclerView callLogView;
    protected AvCallLogAdapter callLogAdapter;
    protected RelativeLayout selectPersonLayout;

    /**
     * Raw list that mixes AvCallHis rows with adapter placeholder objects (the empty-state item
     * and the RecentTopModel network banner). The adapter is built on this same list object, so
     * every change here must be followed by a notify call to be shown.
     */
    protected List callItems = new ArrayList<>();
    /**
     * Filled nowhere in this class; the adapter's onMeetingClick callback is also empty.
     */
    protected List<MeetingBaseItem> meetingItems = new ArrayList<>();
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Lets onFragmentVisible run the initial reload only once; later reloads come from
     * pull-to-refresh and LiveBus events.
     */
    protected boolean firstLoad = true;
    /**
     * Number of rows requested per page from findCallHisPage.
     */
    protected int pageSize = 10;
    /**
     * Zero-based page number. reloadCallLogs resets it to 0 and loadMoreLogs raises it before
     * querying, so the first scroll-to-bottom after a reload asks for page 1 with size 10.
     */
    protected int pageIndex = 0;
    /**
     * Placeholder row added when a reload returns no history, so the adapter can draw its empty
     * view.
     */
    AvCallLogAdapter.CallLogEmptyContent emptyContent = null;
    /**
     * Call-history entry set just before a meeting is opened from a join tap. The login-success
     * observer opens it again when it is still set. Both paths clear it afterwards.
     */
    AvCallHis pendingCallHis;

    /**
     * Set as soon as bindService is requested; unbindAvService acts only while this is true.
     */
    protected boolean serviceBound = false;
    /**
     * Created lazily by bindAvService and reused for every later bind; unbindAvService clears it
     * so the next bind builds a new one.
     */
    private ServiceConnection serviceConnection = null;
    private ServiceHandler serviceHandler = new ServiceHandler();
    /**
     * Wraps serviceHandler so that MessengerConnection can hand the service a reply channel back
     * into this fragment.
     */
    private Messenger messenger = new Messenger(serviceHandler);
    /**
     * Built once by startAvProcessService and reused by updateProcessUser. updateProcessUser does
     * nothing until it exists.
     */
    Intent processIntent = null;

    @Override
    public int getLayoutId() {
        return R.layout.av_call_log_layout;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
    }

    @Override
    public void initialize() {
        super.initialize();
        // initViews must run before initAdapter, because the adapter is set on the RecyclerView
        // that initViews looks up.
        initViews();
        initAdapter();

        registerLiveBusObservers();

        initUserLoginService();

        if(AppStateUtil.needsReset()) {
            AppStateUtil.reset();
        }

        //启动在线视频进程服务
        startAvProcessService();
    }

    protected void initViews() {
        //下拉刷新
        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(com.belvelio.sasa.chat.R.array.google_colors));

        //通话记录
        callLogView = (RecyclerView) findView(R.id.avCallLogList);
        // hostContext and hostActivity come from the base fragment class and are used here for the
        // layout manager and the permission calls.
        callLogView.setLayoutManager(new LinearLayoutManager(hostContext));
        ((SimpleItemAnimator) callLogView.getItemAnimator()).setSupportsChangeAnimations(false);

        //选择联系人
        selectPersonLayout = (RelativeLayout) findView(R.id.selectPersonIv);
        // Sends the current user to the process service before opening the member picker in mode
        // 4. The joined list is empty and the invited list holds only the user's own id, so the
        // user starts out selected. A null user opens the picker with both lists empty.
        selectPersonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = UserManager.getUserInfo();
                if(userInfo != null) {
                    updateProcessUser(userInfo);
                }

                ArrayList<String> joinIdsList = new ArrayList<>();
                ArrayList<String> inviteIdsList = new ArrayList<>();
                if(userInfo != null) {
                    inviteIdsList.add(userInfo.getUserId());
                }

                AppServices.openMemberSelect(4, joinIdsList, inviteIdsList, null, "");
            }
        });

        initRefreshListener();
    }

    private void initAdapter() {
        // The adapter is given callItems itself, not a copy, which is why the fragment mutates the
        // list directly and then calls notifyDataSetChanged.
        callLogAdapter = new AvCallLogAdapter(callItems, getActivity());
        callLogView.setAdapter(callLogAdapter);
        callLogAdapter.setListener(new AvCallLogAdapter.CallLogClickListener() {
            @Override
            public void onCallHisClick(final AvCallHis callHis) {
                //通话记录点击事件
                startCall(callHis);
            }

            // Join tap: refuses while meetingState is nonzero, then opens the stored meeting
            // directly. Call types 4 and 6 open video with mode 6, and any other type opens audio
            // with mode 7. sendId goes through Long.parseLong, so a non-numeric sender id throws
            // NumberFormatException before anything opens.
            @Override
            public void onJoinClick(final AvCallHis callLog) {
                if(callLog != null) {
                    if(isInMeeting()) {
                        ToastUtil.show(com.belvelio.sasa.common.R.string.av_you_are_in_meeting);
                        return;
                    }

                    if(callLog != null) {
                        pendingCallHis = callLog;

                        if(pendingCallHis.getCallType() == 4 || pendingCallHis.getCallType() == 6) {
                            AppServices.openVideoMeeting(pendingCallHis.getMeetingId(), Long.parseLong(pendingCallHis.getSendId()), 6, pendingCallHis.getSendName(), "middle");
                        } else {
                            AppServices.openAudioMeeting(pendingCallHis.getMeetingId(), Long.parseLong(pendingCallHis.getSendId()), 7, pendingCallHis.getSendName(), "middle");
                        }

                        // Cleared right after opening, so a later login-success event with value 0
                        // does not reopen this same meeting.
                        pendingCallHis = null;
                    }
                }
            }

            @Override
            public void onMeetingClick(final MeetingBaseItem meetingBaseItem) {

            }
        });

        initScrollListener();
    }

    /**
     * Checks run in order: network, not already in a meeting, then camera and microphone
     * permission. The first failed check returns without a call. Both branches of the meeting-type
     * test route the same way: isGroupCall 0 goes through the friend check to a direct call, and
     * any other value joins the group meeting by meetingId.
     */
    protected void startCall(final AvCallHis callHis) {
        if(!NetworkUtil.isAvailable()) {
            ToastUtil.show(getString(com.belvelio.sasa.chat.R.string.av_network_unavailable));
            return;
        }

        if(isInMeeting()) {
            ToastUtil.show(com.belvelio.sasa.common.R.string.av_you_are_in_meeting);
            return;
        }

        // When a permission is missing, checkAvPermissions only starts the request and returns
        // false. The first tap therefore just asks, and the user has to tap again after granting.
        if(!checkAvPermissions()) {
            return;
        }

        if (callHis.getMeetingType() == 1 || callHis.getMeetingType() == 3) {
            if (callHis.getIsGroupCall() == 0) {
                //个人对个人视频或语音
                DialogUtil.showProgressHUD(getContext(),getContext().getString(com.belvelio.sasa.chat.R.string.av_meeting_connecting_info));

                //校验是否为好友
                FriendInfoManager.getInstance().requestFriendById(callHis.getMemberId(), new FriendCallback() {
                    @Override
                    public void onResult(Friend friend) {
                        DialogUtil.closeProgressDialog();
                        // Decision order: not my friend, or blacklisted by me (black 1), gives the
                        // unblock error. The other side lists me as a friend with isHisBlock 2
                        // places the call. isHisBlock 1 gives the unblock error. Anything else
                        // says they are not a friend. Example: isFriend true, black 0, isHisFriend
                        // 1, isHisBlock 1 fails the second test and shows the unblock error.
                        if (!friend.isFriend() || friend.getBlack() == 1) {
                            ToastUtil.show(com.belvelio.sasa.chat.R.string.av_unblock_contact_error);
                        } else if (friend.getIsHisFriend() == 1 && friend.getIsHisBlock() == 2) {
                            // Marks the user as busy before the invite goes out, so isInMeeting
                            // and the incoming-invite observer block other calls until an observer
                            // resets the state to 0.
                            CallStateHolder.meetingState = 1L;

                            long callType = callHis.getCallType();
                            // The long call type becomes an int by way of a string, so a value
                            // outside int range would throw NumberFormatException.
                            // createInviteMessage sends the invite packet at once, and its msgId
                            // is passed to the call screen to tie the call to that invite.
                            final MyMessage finalMsg = createInviteMessage(buildChat(callHis.getMemberId(), callHis.getMemberImage(), callHis.getMemberName()), Integer.parseInt("" + callType));
                            // Binds AvLoginService. If a connection already exists from an earlier
                            // bind, it is reused with its original tag.
                            loginAvService();
                            if (finalMsg != null) {
                                // Only call type 4 starts a video call; every other type starts an
                                // audio call with the same peer data.
                                if(callHis.getCallType() == 4) {
                                    AppServices.startVideoCall(0, callHis.getMemberId(), callHis.getMemberName(), callHis.getMemberImage(), true, 0L, "", "isLogin", finalMsg.getMsgId());
                                } else {
                                    AppServices.startAudioCall(0, callHis.getMemberId(), callHis.getMemberName(), callHis.getMemberImage(), true, "", "isLogin", finalMsg.getMsgId());
                                }
                            }
                        } else if (friend.getIsHisBlock() == 1) {
                            ToastUtil.show(com.belvelio.sasa.chat.R.string.av_unblock_contact_error);
                        } else {
                            ToastUtil.show(com.belvelio.sasa.chat.R.string.av_call_is_not_your_friend_info);
                        }
                    }
                });
            } else {
                AppServices.joinGroupMeeting(callHis.getMeetingId());
            }
        } else if (callHis.getIsGroupCall() == 0) {
            // Same friend check and call start as the meeting-type branch above, for history rows
            // whose meeting type is neither 1 nor 3.
            DialogUtil.showProgressHUD(getContext(),getContext().getString(com.belvelio.sasa.chat.R.string.av_meeting_connecting_info));

            //校验是否为好友
            FriendInfoManager.getInstance().requestFriendById(callHis.getMemberId(), new FriendCallback() {
                @Override
                public void onResult(Friend friend) {
                    DialogUtil.closeProgressDialog();
                    if (!friend.isFriend() || friend.getBlack() == 1) {
                        ToastUtil.show(com.belvelio.sasa.chat.R.string.av_unblock_contact_error);
                    } else if (friend.getIsHisFriend() == 1 && friend.getIsHisBlock() == 2) {
                        // Busy flag set before the invite is sent, as in the other branch.
                        CallStateHolder.meetingState = 1L;

                        long callType = callHis.getCallType();
                        // Sends the invite immediately; the returned message id links the outgoing
                        // call screen to it.
                        final MyMessage finalMsg = createInviteMessage(buildChat(callHis.getMemberId(), callHis.getMemberImage(), callHis.getMemberName()), Integer.parseInt("" + callType));
                        loginAvService();
                        if (finalMsg != null) {
                            if(callHis.getCallType() == 4) {
                                AppServices.startVideoCall(0, callHis.getMemberId(), callHis.getMemberName(), callHis.getMemberImage(), true, 0L, "", "isLogin", finalMsg.getMsgId());
                            } else {
                                AppServices.startAudioCall(0, callHis.getMemberId(), callHis.getMemberName(), callHis.getMemberImage(), true, "", "isLogin", finalMsg.getMsgId());
                            }
                        }
                    } else if (friend.getIsHisBlock() == 1) {
                        ToastUtil.show(com.belvelio.sasa.chat.R.string.av_unblock_contact_error);
                    } else {
                        ToastUtil.show(com.belvelio.sasa.chat.R.string.av_call_is_not_your_friend_info);
                    }
                }
            });
        } else {
            AppServices.joinGroupMeeting(callHis.getMeetingId());
        }
    }

    /**
     * Builds a private one-to-one chat target (targetType 1) used only as the IChat needed to
     * address the invite message.
     */
    protected IChat buildChat(String memberId, String memberImage, String memberName) {
        VoiceChatB room = new VoiceChatB();
        room.isPrivate = true;
        room.targetId = memberId;
        room.targetImage = memberImage;
        room.targetType = 1;
        room.targetName = memberName;
        return room;
    }

    public MyMessage createMessage(IChat chat, int msgType, MyMessageJson myMessageJson){
        return ChatMessageFactory.createOutgoing(chat, msgType, myMessageJson);
    }

    /**
     * Builds a type-150 chat message with the localized invite text and sets av_type to the
     * meeting type, or to 4 when the type is 0. Example: meetingType 0 gives av_type 4, and
     * meetingType 5 gives av_type 5. It stamps the current time as avBeginTime, which this class's
     * incoming-invite observer checks with CallTimeUtil.isRecent, and it uses the message's own
     * msgId as meetingMsgId. The message is sent before it is returned.
     */
    protected MyMessage createInviteMessage(IChat friendRoom, int meetingType) {
        //创建一条通话消息
        MyMessageJson msgJson = new MyMessageJson(BaseApplication.getAppContext().getString(com.belvelio.sasa.chat.R.string.av_invite_fendano_meeting_info));
        MyMessage message = createMessage(friendRoom, 150, msgJson);
        if(meetingType == 0) {
            message.getMyMessageJson().setAv_type(4);
        } else {
            message.getMyMessageJson().setAv_type(meetingType);
        }
        long curTime = TimeUtil.currentTime();
        message.getMyMessageJson().setAvBeginTime(curTime);
        message.getMyMessageJson().setMeetingMsgId(message.getMsgId());
        sendMessage(message);
        return message;
    }

    private void sendMessage(MyMessage message) {
        // The packet carries the message's clientMsgId so that later delivery results can be
        // matched to the message.
        SendPacket packet = PacketFactory.chatSendPacket(message);
        packet.setClientMsgId(message.getClientMsgId());
        PacketSender.send(packet);
    }

    /**
     * Resets the list and paging, then asks for page 0 with 1L as the first query argument. The
     * notify at the end shows the cleared list while the query runs. The callback clears the list
     * again, because other events may have added rows in the meantime, before filling it.
     */
    protected void reloadCallLogs() {
        callItems.clear();
        pageIndex = 0;

        //查询通话记录
        AvCallHisDao.getInstance().findCallHisPage(1L, pageSize, pageIndex, new FindMultiCallback<AvCallHis>() {
            @Override
            public void onFinish(final List<AvCallHis> callHisList) {
                callItems.clear();
                if(callHisList != null) {
                    callItems.addAll(callHisList);
                }

                // An empty result becomes a single placeholder row, so the list is never left
                // empty after a reload finishes.
                if(callItems.size()== 0) {
                    //无通话记录时，显示空View
                    emptyContent = new AvCallLogAdapter.CallLogEmptyContent();
                    callItems.add(emptyContent);
                }

                if(callLogAdapter != null) {
                    // Load state 2 is also used when loadMoreLogs finds no further rows, so after
                    // a reload the adapter is in that same state.
                    callLogAdapter.setLoadState(2);
                    callLogAdapter.notifyDataSetChanged();
                }

                // Details are looked up for every row now in the list; placeholder objects are
                // skipped by the instanceof check.
                loadDetailsForAll();

                // Stops the pull-to-refresh spinner however the reload was triggered, including
                // reloads caused by LiveBus events.
                refreshLayout.setRefreshing(false);
            }
        });

        if(callLogAdapter != null) {
            callLogAdapter.setLoadState(2);
            callLogAdapter.notifyDataSetChanged();
        }
    }

    private void initRefreshListener() {
        //下拉刷新时重新加载通话记录
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCallLogs();
            }
        });
    }

    /**
     * onScrolled records the last visible adapter position. When scrolling comes to rest with that
     * position on the adapter's last item, another page is requested. Example: with getItemCount
     * 11 and last visible position 10, 10 + 1 == 11 triggers loadMoreLogs.
     */
    protected void initScrollListener() {
        //设置滑动事件处理
        callLogView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisiblePosition + 1 == callLogAdapter.getItemCount()) {
                    //滑动底部，加载更多数据
                    loadMoreLogs();
                }
            }

            // Field of the anonymous listener, written in onScrolled and read in
            // onScrollStateChanged; it starts at 0 before the first scroll.
            int lastVisiblePosition;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Sets load state 1, moves to the next page and appends the rows it finds. A null or empty
     * result leaves the list as it is and sets state 2. A non-empty page sets state 0 and starts
     * detail loading for just the new rows.
     */
    protected void loadMoreLogs() {
        if(callLogAdapter != null) {
            callLogAdapter.setLoadState(1);
        }
        pageIndex++;

        //查询通话记录
        AvCallHisDao.getInstance().findCallHisPage(1L, pageSize, pageIndex, new FindMultiCallback<AvCallHis>() {
            @Override
            public void onFinish(final List<AvCallHis> callHisList) {
                if(callHisList != null && callHisList.size() > 0) {
                    callItems.addAll(callHisList);
                    loadDetailsForPage(callHisList);

                    if(callLogAdapter != null) {
                        callLogAdapter.setLoadState(0);
                        callLogAdapter.notifyDataSetChanged();
                    }
                } else {
                    //没有更多数据
                    if(callLogAdapter != null) {
                        callLogAdapter.setLoadState(2);
                        callLogAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Runs loadCallDetails only for the newly appended page, so rows already enriched are not
     * queried again. Entries that are not AvCallHis are skipped.
     */
    protected void loadDetailsForPage(List callLogs) {
        //加载通话详情
        for(int i=0; i<callLogs.size(); i++) {
            Object callLog = callLogs.get(i);
            if(callLog != null && callLog instanceof AvCallHis) {
                loadCallDetails((AvCallHis) callLogs.get(i));
            }
        }

        if(callLogAdapter != null) {
            callLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same as loadDetailsForPage but over the whole callItems list, used after a full reload when
     * every row is new.
     */
    protected void loadDetailsForAll() {
        //加载通话详情
        for(int i=0; i<callItems.size(); i++) {
            Object callLog = callItems.get(i);
            if(callLog != null && callLog instanceof AvCallHis) {
                loadCallDetails((AvCallHis) callItems.get(i));
            }
        }

        if(callLogAdapter != null) {
            callLogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts two independent asynchronous lookups. The meeting's member list comes from
     * AvMemberDao, with duplicates removed, for every row. For one-to-one rows (isGroupCall 0),
     * the friend's display name and image are also looked up. Each callback refreshes the whole
     * adapter, so one row can cause two redraws.
     */
    protected void loadCallDetails(final AvCallHis callHis) {
        if(callHis == null) {
            return;
        }

        AvMemberDao.getInstance().findByMeetingId(callHis.getMeetingId(), new FindMultiCallback<AvMemberBean>() {
            @Override
            public void onFinish(final List<AvMemberBean> avMemberBeans) {
                final List newMembers = removeDuplicateMembers(avMemberBeans);
                callHis.setMemberBeans(newMembers);
                if(callLogAdapter != null) {
                    callLogAdapter.notifyDataSetChanged();
                }
            }
        });

        if(callHis.getIsGroupCall() == 0) {
            loadMemberInfo(callHis);
        }
    }

    /**
     * Overwrites the stored member name and image with the friend's remark-or-nickname and image.
     * When no friend record is found, the row keeps its stored values.
     */
    private void loadMemberInfo(final AvCallHis callHis) {
        //查询好友备注名或昵称
        FriendDao.getInstance().findFriendAsync(callHis.getMemberId(), new FindCallback<Friend>() {
            @Override
            public void onFinish(final Friend friend) {
                if(friend != null) {
                    callHis.setMemberName(friend.getRemarkOrNickName());
                    callHis.setMemberImage(friend.getTargetImage());
                    if(callLogAdapter != null) {
                        callLogAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Works in place and returns the same list, or null for null. For each index i, it walks j
     * down from the end to i + 1 and removes any entry whose getUserId() compares equal with ==.
     * Walking downward keeps the lower indices valid after a removal. Example: ids [7, 8, 7, 9, 8]
     * lose index 2 when i is 0, giving [7, 8, 9, 8], then index 3 when i is 1, giving [7, 8, 9].
     */
    public List removeDuplicateMembers(List<AvMemberBean> list) {
        if(list == null) {
            return null;
        }

        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = list.size() - 1; j > i; j--) {
                if (list.get(j).getUserId() == list.get(i).getUserId()) {
                    list.remove(j);
                }
            }
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();

        // Only the first visibility loads the list; every visibility rechecks missed calls.
        if(firstLoad) {
            reloadCallLogs();
            firstLoad = false;
        }

        //校验是否有未接来电：通知page更新未接来电标记
        refreshMissedCalls();
    }

    /**
     * Binds AvLoginService with the tag "avlogin". The tag only matters if no connection exists
     * yet.
     */
    protected void loginAvService() {
        //启动在线视频
        bindAvService(getActivity(), "avlogin");
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
    }

    /**
     * All observers are registered with this fragment as lifecycle owner, so they stop receiving
     * events with the fragment's lifecycle.
     */
    protected void registerLiveBusObservers() {
        //在线视频用户登录成功：登录在线视频服务器成功
        LiveBus.get().with(LiveBusKey.CHAT_AV_LOGIN_SYSTEM_SUCCESS_RESULT, Short.class).observe(this, new Observer<Short>() {
            @Override
            public void onChanged(Short value) {
                if(!NetworkUtil.isAvailable()) {
                    ToastUtil.show(getString(com.belvelio.sasa.chat.R.string.av_network_unavailable));
                    return;
                }

                if(isInMeeting()) {
                    ToastUtil.show(com.belvelio.sasa.common.R.string.av_you_are_in_meeting);
                    return;
                }

                if(value.shortValue() == 0 && pendingCallHis != null) {
                    if(pendingCallHis.getCallType() == 4 || pendingCallHis.getCallType() == 6) {
                        AppServices.openVideoMeeting(pendingCallHis.getMeetingId(), Long.parseLong(pendingCallHis.getSendId()), 4, pendingCallHis.getSendName(), "middle");
                    } else {
                        AppServices.openAudioMeeting(pendingCallHis.getMeetingId(), Long.parseLong(pendingCallHis.getSendId()), 5, pendingCallHis.getSendName(), "middle");
                    }

                    pendingCallHis = null;
                }
            }
        });

        //通话记录更新通知：刷新通话记录
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, Object.class).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                if(value != null) {
                    reloadCallLogs();
                }
            }
        });

        //网络监听状态
        LiveBus.get().with(LiveBusKey.NETWORK_CONNECTION_RESULT, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean value) {
                if(value) {
                    //网络可用
                    if(callLogAdapter == null || callItems.size()== 0) {
                        return;
                    }
                    Object tempValue = callItems.get(0);
                    if(tempValue != null && tempValue instanceof AvCallLogAdapter.RecentTopModel) {
                        callItems.remove(0);
                    }
                    callLogAdapter.notifyDataSetChanged();
                } else {
                    //网络不可用
                    if(callLogAdapter == null) {
                        return;
                    }
                    AvCallLogAdapter.RecentTopModel recentTopModel = new AvCallLogAdapter.RecentTopModel();
                    recentTopModel.showNetWork = !value;
                    if(callItems != null && !(callItems.size() > 0 && callItems.get(0) instanceof AvCallLogAdapter.RecentTopModel)) {
                        callItems.add(0, recentTopModel);
                    }
                    callLogAdapter.notifyDataSetChanged();
                }
            }
        });

        //收到会议结束通知：按会议号处理通话记录
        LiveBus.get().with(LiveBusKey.CHAT_AV_ON_HAS_ONE_MEETING_END_INFO_RESULT, String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                if(TextUtils.isEmpty(value)) {
                    return;
                }

                JSONObject jo = null;
                try {
                    jo = new JSONObject(value);
                    if(jo.has("meetingID")) {
                        int meetingID = (Integer) jo.get("meetingID");
                        deleteCallHis(1, meetingID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Fires after refreshMissedCalls posts its change event, so every visibility leads here
        // and then to a fresh missed-call count.
        LiveBus.get().with(LiveBusKey.AV_MEETING_MISS_CALL_CHANGE_PUSH, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean o) {
                updateMissedCallPush();
            }
        });

        //重置通话状态并刷新通话记录
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_UPDATE_CALL_LOGIN_FRESH_INFO_RESULT, Object.class).observe(this, new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                if(value != null) {
                    CallStateHolder.meetingState = 0L;
                    CallStateHolder.clearState();

                    reloadCallLogs();
                }
            }
        });

        //接收处理通话状态更新事件
        LiveBus.get().with(LiveBusKey.CHAT_IM_UPDATE_CALL_STATUS_FRESH_INFO_RESULT, Long.class).observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long value) {
                reloadCallLogs();
            }
        });

        //收到会议呼叫信息
        LiveBus.get().with(LiveBusKey.CHAT_AV_ON_HAS_ONE_MEETING_INVITE_INFO_RESULT, MyMessage.class).observe(this, new Observer<MyMessage>() {
            @Override
            public void onChanged(MyMessage value) {
                LogUtil.debug("invite", "--------邀请过来---------2-------" + CallStateHolder.meetingState);

                //启动在线视频
                bindAvService(getActivity(), "123");

                saveInviteMsg(value);

                if(AppConfig.skipInviteDialog) {
                    return;
                }

                if(!CallPermissionUtil.isCallAllowed()) {
                    return;
                }

                //在会议中，不允许进入其他会议
                if(CallStateHolder.meetingState != 0L) {
                    return;
                }

                long avBeginTime = value.getMsgJson().getAvBeginTime();
                if(avBeginTime == 0) {
                    CallStateHolder.meetingState = 1L;
                    viewModel.showIncomingCall(value);
                } else {
                    if (CallTimeUtil.isRecent(avBeginTime)) {
                        CallStateHolder.meetingState = 1L;

                        //接收请求到AV，弹出接听界面
                        viewModel.showIncomingCall(value);
                    }
                }
            }
        });

        //注册在线视频后通知
        LiveBus.get().with(LiveBusKey.CHAT_AV_REGISTER_SYSTEM_INFO_RESULT, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isRegisterSuccessed) {
                if(isRegisterSuccessed) {
                    bindAvService(getActivity(), "register");
                }
            }
        });

        //消息更新成功后重置通话状态
        LiveBus.get().with(LiveBusKey.CHAT_AV_MESSAGE_RESULT_UPDATE_ITEM_SUCCESS, String.class).observe(this, new Observer<String>() {
            @Override
            public void onChanged(String clientMsgId) {
                CallStateHolder.meetingState = 0L;
            }
        });

        //更新在线视频进程服务的用户信息
        LiveBus.get().with(LiveBusKey.CHAT_IM_UPDATE_AV_PROCESS_CALL_SP_FRESH_INFO_RESULT, UserInfo.class).observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                if(userInfo != null) {
                    //启动在线视频进程服务
                    updateProcessUser(userInfo);
                }
            }
        });

        // Passes the sender id, the invite's meetingMsgId and the meeting id to the view model to
        // end that call.
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_HAND_UP_INFO_RESULT, MyMessage.class).observe(this, new Observer<MyMessage>() {
            @Override
            public void onChanged(MyMessage myMessage) {
                if (myMessage == null)
                    return;

                String needHandUpId = myMessage.getFromUserId();
                String needHandUpClientMsgId = myMessage.getMyMessageJson().getMeetingMsgId();
                long needHandUpMeetingId = myMessage.getMyMessageJson().getMeetingId();
                viewModel.hangUpCall(needHandUpId, needHandUpClientMsgId, needHandUpMeetingId,getActivity());
            }
        });
    }

    /**
     * Deletes the rows matching the call type and meeting, then reloads whatever rowsId reports.
     * reloadCallLogs already notifies the adapter, so the extra notify only repeats that refresh.
     */
    public void deleteCallHis(int callType, int meetingId) {
        AvCallHisDao.getInstance().deleteByMeeting(callType, meetingId, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsId) {
                reloadCallLogs();
                if(callLogAdapter != null) {
                    callLogAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * The login service is looked up through the service provider; when none is registered, no
     * login happens.
     */
    protected void initUserLoginService() {
        IUserLoginSCMService scmService = AppServices.getServiceProvider().getService(IUserLoginSCMService.class);
        if(scmService != null) {
            scmService.login();
        }
    }

    /**
     * Any nonzero meetingState counts as being in a meeting, not only the value 1 set by this
     * class.
     */
    protected boolean isInMeeting() {
        //在会议中则不允许重复打开会议
        if(CallStateHolder.meetingState != 0L) {
            return true;
        }

        return false;
    }

    /**
     * The check needs both RECORD_AUDIO and CAMERA; if either is missing, both are requested. It
     * returns false without waiting for the user's answer, and the empty callbacks do not act on
     * the result.
     */
    protected boolean checkAvPermissions() {
        //检查录音和相机权限
        boolean hasAudioPermission = XXPermissions.isHasPermission(hostContext, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
        if (!hasAudioPermission) {
            XXPermissions.with(hostActivity)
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

    /**
     * Publishes whether any history row with status 1 exists: true for at least one row, false for
     * none.
     */
    protected void updateMissedCallPush() {
        //校验是否有未接来电：通知page更新未接来电标记
        AvCallHisDao.getInstance().findByStatus(1, new FindMultiCallback<AvCallHis>() {
            @Override
            public void onFinish(List<AvCallHis> callHisList) {
                if(callHisList.size() > 0) {
                    LiveBus.get().post(LiveBusKey.AV_MEETING_MISS_CALL_PUSH, true);
                } else {
                    LiveBus.get().post(LiveBusKey.AV_MEETING_MISS_CALL_PUSH, false);
                }
            }
        });
    }

    /**
     * Queries rows with status 1, asks the view model to set each one's status to 0, then posts
     * the change event that leads the observer to recount through updateMissedCallPush.
     */
    protected void refreshMissedCalls() {
        //校验是否有未接来电：通知page更新未接来电标记
        AvCallHisDao.getInstance().findByStatus(1, new FindMultiCallback<AvCallHis>() {
            @Override
            public void onFinish(List<AvCallHis> callHisList) {
                //更新未接来电的状态
                removeCallLogs(callHisList);
                //通知page更新未接来电标记
                pushMissedCallState();
            }
        });
    }

    /**
     * Despite its name, it removes nothing from the list; it asks the view model to set status 0
     * for each row's meeting. The lock is on the fragment instance, the same monitor
     * pushMissedCallState uses.
     */
    protected void removeCallLogs(List<AvCallHis> callHisList) {
        synchronized (this) {
            for(AvCallHis callHis : callHisList) {
                viewModel.updateCallStatus(0, callHis.getMeetingId());
            }
        }
    }

    protected synchronized void pushMissedCallState() {
        LiveBus.get().post(LiveBusKey.AV_MEETING_MISS_CALL_CHANGE_PUSH, true);
    }

    /**
     * uniqueTag is used only when the connection is first created; later calls reuse that
     * connection, so a bind tagged "register" after one tagged "avlogin" keeps the "avlogin" tag.
     * Each call binds again with the current user as an extra and marks the service as bound.
     */
    protected void bindAvService(Context context, String uniqueTag) {
        if(serviceConnection == null) {
            serviceConnection = new MessengerConnection( uniqueTag, messenger);
        }
        if(serviceConnection != null && context != null) {
            this.context = context;
            Intent intent = new Intent(context, AvLoginService.class);
            UserInfo userInfo = UserManager.getUserInfo();
            intent.putExtra("userInfo", userInfo);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    //解绑AV在线视频服务
    protected void unbindAvService(Context context) {
        // Unbinds only while a bind is recorded, then drops the connection so the next
        // bindAvService starts fresh.
        if(serviceConnection != null && serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
            serviceConnection = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解绑AV在线视频服务
        unbindAvService(getActivity());
    }

    //启动在线视频进程服务
    protected void startAvProcessService() {
        // Starts the process service without user data and resets the busy flag, so a newly
        // created fragment begins idle.
        if(processIntent == null) {
            processIntent = new Intent(getActivity(), AvProcessService.class);
        }
        getActivity().startService(processIntent);

        CallStateHolder.meetingState = 0L;
    }

    protected void updateProcessUser(UserInfo userInfo) {
        // Adds the user to the shared intent and starts the service again; Android delivers the
        // new intent to an already running service instead of creating a second one.
        if(processIntent != null && getActivity() != null) {
            processIntent.putExtra("userInfo", userInfo);
            getActivity().startService(processIntent);
        }
    }

    /**
     * Copies the sender, target and message id of an incoming invite into an AvInviteMsg and saves
     * it asynchronously; the save result is not checked.
     */
    protected void saveInviteMsg(MyMessage myMessage) {
        if(myMessage == null) {
            return;
        }

        AvInviteMsg avInviteMsg = new AvInviteMsg();
        avInviteMsg.setFromUserId(myMessage.getFromUserId());
        avInviteMsg.setFromUserImage(myMessage.getFromUserImage());
        avInviteMsg.setMsgId(myMessage.getMsgId());
        avInviteMsg.setTargetId(myMessage.getTargetId());
        avInviteMsg.setTargetImage(myMessage.getTargetImage());
        avInviteMsg.setTargetName(myMessage.getTargetName());
        AvInviteMsgDao.getInstance().save(avInviteMsg, new SaveCallback() {
            @Override
            public void onFinish(boolean success) {

            }
        });
    }

    //监听来自AV在线视频进程服务消息处理
    public class ServiceHandler extends Handler {
        /**
         * Reads the "service" string from the message bundle and logs it; an "avUnbind" reply, in
         * any letter case, unbinds the login service once bindAvService has stored a context.
         * Other replies are only logged.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String msgName = msg.getData().getString("service");
            LogUtil.debug("zhaoliu", "来自音视频进程的消息回复：" + msgName);
            if(!TextUtils.isEmpty(msgName) && msgName.equalsIgnoreCase("avUnbind")) {
                if(context != null) {
                    //解绑AV在线视频服务
                    unbindAvService(getActivity());
                }
            }
        }
    }
}
