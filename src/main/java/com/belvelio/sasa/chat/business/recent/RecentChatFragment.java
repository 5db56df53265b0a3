package com.belvelio.sasa.chat.business.recent;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.newfriend.NewFriendActivity;
import com.belvelio.sasa.chat.business.group.GroupNoticeListActivity;
import com.belvelio.sasa.chat.business.viralmarketing.VirusActivity;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.friend.OfflineMessageSync;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PushUtil;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.PrefsStore;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.AppState2;
import com.belvelio.sasa.common.chat.CustomerServiceStatusManager;
import com.belvelio.sasa.common.nio.connection.ConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.CountCallback;

public class RecentChatFragment extends AbsLifecycleFragment<RecentChatViewModel> {

    private List items = new ArrayList();
    private RecyclerView recyclerView;
    private View startView;
    private RecentChatAdapter adapter;
    boolean firstResume = true;
    int chatCount = 0;
    private com.jeremyliao.liveeventbus.core.Observable<String> itemRemoveBus = LiveBus.getInstance()
            .get(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, String.class);
    private Observer<String> itemRemoveObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String targetId) {
            adapter.removeItemByTargetId(targetId);
        }
    };
    RecentChat pendingChat;

    @Override protected boolean isViewModelEnabled() {
        return false;
    }

    @Override public int getLayoutId() {
        return R.layout.chat_fragment_recent_list;
    }

    @Override public void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        initViews();
    }

    @Override public void onInitData() {
        super.onInitData();
        observeData();
        observeViewModel();
    }

    public void observeData() {
        //关注群资料变化
        viewModel.getGroups().observe(this, RecentChatFragment::logTopGroups);
        //关注recentChat变化
        viewModel.getRecentChats(false).observeForever(recentObserver);
        //标记需要销毁的消息
        MessageDao.getInstance().markExpiredMessages();
    }

    private static void logTopGroups(Resource<List<GroupBean>> resource) {
        if (AppConfig.isDebugMode) {
            List<GroupBean> topGroups = new ArrayList<>();
            for (int i = 0; i < resource.getData().size(); i++) {
                if (resource.getData().get(i).getTopping() > 0) {
                    topGroups.add(resource.getData().get(i));
                }
            }
        }
    }

    public void initViews() {
        startView = findViewById(R.id.startIv);
        startView.setOnClickListener(v -> onStartClick(v));

        recyclerView = (RecyclerView) findViewById(R.id.rc_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new RecentChatAdapter(items, getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemChildClickListener((adapter, view, recentChat) -> onItemAction(adapter, view, recentChat));
    }
    private static void onStartClick(View v) {
        RouteNavigator.toContactsType4();
    }
    private void onItemAction(RecentChatAdapter adapter, View view, RecentChat recentChat) {
        int position = this.adapter.indexOfTargetId(recentChat.getTargetId());
        if (position < 0) {
            return;
        }
        int id = view.getId();
        if (id == R.id.delLL) { //删除
            adapter.removeItem(position);
            viewModel.deleteChat(recentChat);
            SoundPlayer.getInstance().playDeleteTone(getContext());
            items.size();
        } else if (id == R.id.readLL) { //已读未读
            if (recentChat.getUnreadCount() > 0) {
                recentChat.setUnreadCount(0);
            } else {
                recentChat.setUnreadCount(1);
            }
            adapter.notifyItemChanged(position);
            viewModel.updateChat(recentChat);
            updateUnreadCount();
        } else if (id == R.id.topLL) { //置顶
            if (recentChat.getTop() > 0) {
                recentChat.setTop(0);
            } else {
                recentChat.setTop(1);
            }
            adapter.notifyItemChanged(position);
            viewModel.updateTop(recentChat);
            adapter.moveChatToTopArea(recentChat, position);
        } else if (id == R.id.muteLL) { //免打扰
            if (recentChat.getMute() > 0) {
                recentChat.setMute(0);
            } else {
                recentChat.setMute(1);
            }
            adapter.notifyItemChanged(position);
            viewModel.updateMute(recentChat);
            updateUnreadCount();
        } else if (id == R.id.itemLL) { //点击Item
            switch (recentChat.getTargetType()) {
                case 1:
                    if ("10300".equals(recentChat.getMsgFromUserId())) {
                        pendingChat = recentChat;

                        Intent intent = new Intent(activity, VirusActivity.class);
                        startActivityForResult(intent, 100);

                    } else {
                        ChatActivity.startWithChat(activity, recentChat);
                    }
                    break;
                case 2:
                    ChatActivity.startWithChat(activity, recentChat);
                    break;
                case 8:
                    if (CustomerServiceStatusManager.getInstance().isIdle(recentChat.getTargetId())) {
                        CustomerServiceStatusManager.getInstance().addStatus(recentChat.getTargetId(), 11);
                    }
                    ChatActivity.startWithChat(activity, recentChat);
                    break;
                case 3:
                    openActivity(NewFriendActivity.class);
                    break;

                case 4:
                    GroupNoticeListActivity.launch(activity, recentChat);
                    break;

            }
        }
    }
    @Override public void onResume() {
        super.onResume();

        LogUtils.logFormattedWithTag("onResume", "1111111111");
        if (PrefsStore.enabled) {
            pendingChat = new RecentChat(1, "10300");

            viewModel.insertChat(pendingChat);
            updateUnreadCount();
            PrefsStore.enabled = false;
        }

        if (!firstResume) {
            scheduleRefresh();
        }
        firstResume = false;
        checkLoginInfo();
    }

    @Override public void onFragmentVisible() {
        super.onFragmentVisible();
        LogUtils.logFormattedWithTag("onResume", "222222222222");
        OfflineMessageSync.initHandlers().syncOnReturn();
        checkLoginInfo();
    }

    public void scheduleRefresh() {
        recyclerView.postDelayed(this::reloadChats, 200L);
    }
    private void reloadChats() {
        viewModel.loadChats();
    }
    public void onNewMessage(Object newObj) {
        if (adapter == null) {
            return;
        }
        int index = -1;
        if (newObj instanceof MyMessage) {
            MyMessage myMessage = (MyMessage) newObj;
            String message = myMessage.getText();
            index = adapter.updateChatMessage(myMessage.getMsgType(), myMessage.getTargetId(), message, myMessage.getServerTime(), myMessage.getMsgState());
        } else if (newObj instanceof MyNotice) {
        }
        //重新加载
        if (index == -1) {
            viewModel.loadChats();
        } else {
            updateUnreadCount();
        }

        LiveBus.getInstance().post(LiveBusKey.IM_MESSAGE_NOTICE_NEW_PUSH, true);
    }

    @Override protected void observeViewModel() {
        super.observeViewModel();

        //1网络
        LiveBus.getInstance().get(LiveBusKey.NETWORK_CONNECTION_RESULT, Boolean.class).observe(this, this::onNetworkChanged);
        //2TCP监听
        LiveBus.getInstance().get(LiveBusKey.MAIN_TCP_CONNECTION_RESULT, Integer.class).observe(this, this::onTcpStatusChanged);
        //3离线消息拉取成功
        LiveBus.getInstance().get(LiveBusKey.MAIN_GET_OFFLINE_MESSAGE_SUCCESS_PART, Boolean.class).observe(this, this::onOfflineSynced);
        //4Tab的点击事件
        LiveBus.getInstance().get(LiveBusKey.MAIN_TAB_CLICK, Integer.class).observe(this, this::onTabClick);

        //5群资料变化
        LiveBus.getInstance().get(LiveBusKey.CHAT_GROUP_INFO_CHANGED, GroupBean.class).observe(this, new Observer<GroupBean>() {
            @Override public void onChanged(@Nullable GroupBean resource) {
                scheduleRefresh();
            }
        });

        //6接收消息
        LiveBus.getInstance().get(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_ADD_ITEM, MyMessage.class).observeForever(messageObserver);
        //7撤回消息
        LiveBus.getInstance().get(LiveBusKey.CHAT_RECEIVE_MESSAGE_STATE_RECALL, String.class).observe(this, this::onMessageRecalled);
        //8接收通知-群
        LiveBus.getInstance().get(LiveBusKey.CHAT_NOTICE_GROUP, MyNotice.class).observe(this, this::onGroupNotice);
        //9接收通知-好友
        LiveBus.getInstance().get(LiveBusKey.CHAT_NOTICE_FRIEND, MyNotice.class).observe(this, this::onFriendNotice);
        itemRemoveBus.observeForever(itemRemoveObserver);
    }
    ///<摘要>1网络变化了</摘要>
    private void onNetworkChanged(Boolean networkResult) {
        if (items.size() > 0) {
            RecentChatAdapter.RecentTopModel top = (RecentChatAdapter.RecentTopModel) items.get(0);
            top.isNetWorkAvailable = ConnectionManager.getInstance().isNetworkAvailable();
            top.tcpConnectStatue = ConnectionManager.getInstance().getTcpState();
            adapter.notifyItemChanged(0);
        }
    }
    ///<摘要>2Tcp状态变化</摘要>
    private void onTcpStatusChanged(Integer tcpStatus) {
        if (items.size() > 0) {
            RecentChatAdapter.RecentTopModel top = (RecentChatAdapter.RecentTopModel) items.get(0);
            top.isNetWorkAvailable = ConnectionManager.getInstance().isNetworkAvailable();
            top.tcpConnectStatue = ConnectionManager.getInstance().getTcpState();
            adapter.notifyItemChanged(0);
        }
    }
    ///<摘要>3成功的拉取过离线消息</摘要>
    private void onOfflineSynced(Boolean end) {
        if (end) {
            viewModel.loadChats();
        }
    }
    ///<摘要>4Tab的点击事件</摘要>
    private void onTabClick(Integer index) {
        AppState2.setForeground(index == 1);
        if (index == 1) {
            LogUtils.logMessage("点击切换按钮");
            scheduleRefresh();
        }
    }
    ///<摘要>7撤回的消息</摘要>
    private void onMessageRecalled(String msgId) {
        if (StringUtils2.isValid(msgId)) {
            LogUtils.logFormatted("收到撤回消息之后");
            scheduleRefresh();
        }
    }
    ///<摘要>8群通知</摘要>
    private void onGroupNotice(MyNotice notice) {
        if (notice != null) {
            LogUtils.logFormatted("收到通知之后-群通知");
            onNewMessage(notice);
        }
    }

    ///<摘要>9好友通知</摘要>
    private void onFriendNotice(MyNotice notice) {
        if (notice != null) {
            LogUtils.logFormatted("收到通知之后-好友通知");
            onNewMessage(notice);
        }
    }
    ///<摘要>更新chat</摘要>
    public void updateList(List<RecentChat> data) {
        RecentChatAdapter.RecentTopModel top;
        if (items.size() > 0) {
            top = (RecentChatAdapter.RecentTopModel) items.get(0);
        } else {
            top = new RecentChatAdapter.RecentTopModel(ConnectionManager.getInstance().isNetworkAvailable(), ConnectionManager.getInstance().getTcpState());
        }
        items.clear();
        items.add(top);
        items.addAll(data);
        adapter.notifyDataSetChanged();
        if (chatCount == 0) {
            FriendDao.getInstance().countFriends((CountCallback) chatCountResult -> setChatCount(chatCountResult));
        } else {
            updateBottomItem(chatCount);
        }

        updateUnreadCount();
    }
    private void setChatCount(int chatCount) {
        this.chatCount = chatCount;
        updateBottomItem(chatCount);
    }
    private void updateUnreadCount() {
        int imUnreadCount = 0;
        int muteUnreadCount = 0;
        for (int i = 0,j = items.size(); i < j; i++) {
            Object model = items.get(i);
            if (model instanceof RecentChat) {
                RecentChat itemModel = (RecentChat) model;
                if (itemModel.getMute() != 1) {
                    imUnreadCount += itemModel.getUnreadCount();
                } else {
                    muteUnreadCount += itemModel.getUnreadCount();
                }
            }
        }

        int allFriendUnReadCount = NoticeDao.getInstance().noticeCount;
        ModuleUnReadCountManager.getInstance().setImUnReadCount(imUnreadCount);
        ModuleUnReadCountManager.getInstance().notifyUnReadCountChanged();

        LiveBus.getInstance().post(LiveBusKey.MAIN_NEW_FRIEND_UNREAD_NUMBER, allFriendUnReadCount);
        LiveBus.getInstance().post(LiveBusKey.MAIN_MESSAGE_UNREAD_NUMBER, new Integer[]{imUnreadCount, muteUnreadCount});
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        itemRemoveBus.removeObserver(itemRemoveObserver);
        viewModel.getRecentChats(false).removeObserver(recentObserver);
        LiveBus.getInstance().get(LiveBusKey.CHAT_RECEIVE_MESSAGE_RESULT_ADD_ITEM, MyMessage.class).removeObserver(messageObserver);
    }

    private void updateBottomItem(int chatCount) {
        if (chatCount == 0) {
            return;
        }
        boolean end = chatCount < 20;
        if (items.size() == 0) {
            return;
        }
        if (items.get(items.size() - 1) instanceof RecentChatAdapter.RecentBottomModel) {
            if (!end) {
                adapter.removeItem(items.size() - 1);
            }
        } else {
            if (end) {
                items.add(new RecentChatAdapter.RecentBottomModel());
                adapter.notifyItemInserted(items.size() - 1);
            }
        }
    }
    public void checkLoginInfo() {
        if (TextUtils.isEmpty(CallManager.initHandlers().getProgressRoom())) {
            PushUtil.cancelAllNotifications();
        }
    }
    Observer messageObserver = new Observer() {

        @Override
        public void onChanged(Object o) {

            handleNewMessage((MyMessage) o);
        }

        public void handleNewMessage(MyMessage message) {
            if (message != null) {
                LogUtils.logFormatted(" 收到消息之后");
                onNewMessage(message);
            }
        }
    };
    Observer recentObserver = new Observer() {

        @Override
        public void onChanged(Object o) {

            handleRecentChats((Resource<List<RecentChat>>) o);
        }

        public void handleRecentChats(Resource<List<RecentChat>> resource) {
            //检测最近聊天发生变化
            if (resource.isSuccess()) {
                updateList(resource.getData());
            }
        }
    };
}
