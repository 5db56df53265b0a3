/*
 * Shows the local video call history as a list that is paged from VideoRoomDao, with
 * pull-to-refresh reloading page 0 and load-more appending the next page. A countdown timer's
 * finish callback asks the view model for the remote status of the cached unique names. The status
 * LiveData observer restarts the timer and writes status changes into the rows, and
 * refreshDuration then copies the stored duration from the database and redraws. LiveBus events
 * reload the list, upload logs or mark a call completed. Joining a room goes through the join
 * LiveData, which either enters an in-progress room or downgrades the local row status.
 * callLogItems is the list handed to the adapter, and every index-based update assumes it still
 * lines up with the rows.
 */
package com.belvelio.sasa.video.business;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.bean.video.VideoMsgLogJson;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.router.VideoRoomNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NotificationHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.video.bean.VideoStatusBean;
import com.belvelio.sasa.video.database.VideoRoomDao;
import com.belvelio.sasa.video.database.VideoRoomUserDao;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class VideoCallLogFragment extends AbsLifecycleFragment<VideoCallLogViewModel> implements AvCountDownTimer.TimeListener{

    /**
     * No assignment appears in this class, so sendUserInfo returns without starting a service
     * while it stays null.
     */
    protected Intent shareIntent = null;
    private SmartRefreshLayout refreshLayout;
    protected RecyclerView callLogList;
    protected RelativeLayout selectPersonLayout;
    protected VideoCallLogAdapter callLogAdapter;

    /**
     * Holds VideoRoomBean rows and, when empty, one CallLogEmptyContent placeholder. This is why
     * every loop checks instanceof before casting.
     */
    protected List callLogItems = new ArrayList();
    /**
     * pageIndex is reset to 0 by reloadCallLogs and incremented before each load-more query, so
     * the first load-more asks for page 1 with 40 rows per page.
     */
    protected int pageSize = 40;
    protected int pageIndex = 0;

    protected AvCountDownTimer callLogTimer;

    /**
     * Created once and reused, so the placeholder is the same object each time the list becomes
     * empty.
     */
    VideoCallLogAdapter.CallLogEmptyContent emptyContent = null;

    /**
     * Filled only by cacheUniqueNames from the reload result, and sent to listRooms on every timer
     * finish.
     */
    private List<String> uniqueNames = new ArrayList<String>();

    @Override
    public int getLayoutId() {
        return R.layout.av_call_log_layout;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
    }

    @Override
    public void onLoad() {
        // Views must exist first because initAdapter returns early without callLogList, and
        // initLoadMore registers on refreshLayout. autoRefresh then fires the listener set in
        // initRefresh, which performs the first reloadCallLogs.
        super.onLoad();
        initViews();
        initAdapter();
        refreshLayout.autoRefresh();
        observeUnread(false);
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        // Clearing the running flag before cancel lets onFragmentResume and startTimer see the
        // timer as stopped and start it again.
        if (callLogTimer != null) {
            callLogTimer.setRunning(false);
            callLogTimer.cancel();
        }
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        if (callLogTimer != null && !callLogTimer.isRunning()) {
            callLogTimer.start();
        }
    }

    protected void initViews() {
        refreshLayout = (SmartRefreshLayout) findView(com.belvelio.sasa.video.R.id.smartRefreshLayout);
        callLogList = (RecyclerView) findView(R.id.avCallLogList);
        callLogList.setLayoutManager(new LinearLayoutManager(context));
        // The cast assumes the list keeps a SimpleItemAnimator. Turning off change animations
        // keeps rows from cross-fading on each notifyDataSetChanged during status polling.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) callLogList.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        selectPersonLayout = (RelativeLayout) findView(R.id.selectPersonIv);
        // Only visibility is affected, and the click listener below is still attached when caching
        // is off.
        if (!AppConfig.enableCache) {
            selectPersonLayout.setVisibility(View.GONE);
        }
        selectPersonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击选择好友
                UserInfo userInfo = UserCookies.getUserInfo();
                if (userInfo != null) {
                    sendUserInfo(userInfo);
                }
                // The current user's id is the single entry passed as the third argument,
                // alongside an empty list and empty string.
                ArrayList<String> uidList = new ArrayList<>();
                uidList.add(UserCookies.getUserInfo().getUserId());
                RouteNavigator.toAvMemberList(4,new ArrayList<String>(),uidList, null,"");
            }
        });

        initRefresh();
        initTimer();
    }

    private void initTimer() {
        // The user id must parse as a long, otherwise Long.parseLong throws here during onLoad or
        // a lazy startTimer.
        callLogTimer = new AvCountDownTimer(20*1000,1000, Long.parseLong(UserCookies.getUserInfo().getUserId()), 0);
        callLogTimer.setRunning(false);
        callLogTimer.setTimeListener(this);
    }

    private void initAdapter() {
        if (callLogList == null) {
            return;
        }
        // The adapter receives callLogItems itself, so later add, clear and setVideoStatus calls
        // on the list show up after notifyDataSetChanged.
        callLogAdapter = new VideoCallLogAdapter(callLogItems,getActivity());
        callLogList.setAdapter(callLogAdapter);
        initLoadMore();
        callLogAdapter.setListener(new VideoCallLogAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(VideoRoomBean bean) {
                if (bean == null) {
                    return;
                }
                // Single-mode rows go through the view model's call path, while group rows open
                // the member list instead.
                if (bean.isSingleMode()) {
                    viewModel.callParticipant(getActivity(),bean);
                } else {
                    VideoRoomNavigator.toVideoMemberList(bean);
                }
            }

            @Override
            public void onJoinClick(VideoRoomBean bean) {
                // A non-empty progress room means a call is already active, so joining another is
                // refused with a toast.
                if(!TextUtils.isEmpty(CallManager.initHandlers().getProgressRoom())){
                    ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.common.R.string.av_you_are_in_the_meeting));
                    return ;
                }
                DialogHelper.showLoading(getActivity(),StringUtils2.getString(com.belvelio.sasa.common.R.string.av_meeting_connecting_info));
                // This name is used only in the join log entry; joinRoom works from the clicked
                // bean, and its outcome arrives in the join observer.
                String uniqueName = CallManager.initHandlers().buildRoomName();
                viewModel.logJoinEvent("onItemClickJoin"," join ",uniqueName);
                viewModel.joinRoom(bean);
            }
        });
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        viewModel.getJoinRoomLiveData().observe(this, new Observer<VideoRoomBean>(){
            @Override
            public void onChanged(VideoRoomBean result) {

                // A null result is treated as a failed join, so the loading dialog shown by
                // onJoinClick is dismissed here.
                if (result == null) {
                    DialogHelper.hideLoading();
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_join_in_meeting_error));
                    return;
                }
                // For an in-progress room the notification uses fromId parsed as an int, and both
                // the progress room and call peer id are set to the room sid before navigating.
                if(!TextUtils.isEmpty(result.getStatus())&&"IN_PROGRESS".equals(result.getStatus())){
                    NotificationHelper.showVideoNotification(result.getFromNickname(),StringUtils2.getString(com.belvelio.sasa.video.R.string.ty_video_notifications_info_tag),
                            Integer.parseInt(result.getFromId()),result,new ArrayList(),false,"/ty/roomVideo");
                    CallManager.initHandlers().saveAudioState(getActivity());
                    CallManager.initHandlers().setProgressRoom(result.getSid());
                    CallManager.initHandlers().setCallPeerId(result.getSid());
                    VideoRoomNavigator.toRoomVideoAuto(result,"auto");
                }else {
                    // The fallback status is "1", unless the matching local row currently has "0",
                    // in which case it becomes "3". For example, a row at index 2 with status "0"
                    // becomes "3", while a row with "2" or no matching row gives "1".
                    String newStatus = "1";
                    int updateIndex = viewModel.indexOfSid(result.getSid(), callLogItems);
                    if (updateIndex > -1 && updateIndex<callLogItems.size()) {
                        if (((VideoRoomBean) callLogItems.get(updateIndex)).getVideoStatus().equalsIgnoreCase("0")) {
                            newStatus = "3";
                        }
                    }
                    final String status = newStatus;
                    final int index = updateIndex;
                    // The database write is asynchronous. The in-memory row is updated in the
                    // callback, with the bounds check repeated because the list may have been
                    // reloaded in between.
                    viewModel.updateVideoStatus(result, status, new UpdateOrDeleteCallback() {
                        @Override
                        public void onFinish(int updatedCount) {
                            if (callLogAdapter != null) {
                                if (index > -1 && index <callLogItems.size()) {
                                    ((VideoRoomBean) callLogItems.get(index)).setVideoStatus(status);
                                }
                                callLogAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    DialogHelper.hideLoading();
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_join_in_meeting_error));
                }
            }
        });
        // Restarting the timer before applying the statuses makes each non-null poll result
        // schedule the next poll, which keeps status polling going while results keep arriving.
        viewModel.getStatusListLiveData().observe(this, new Observer<List<VideoStatusBean>>(){
            @Override
            public void onChanged(List<VideoStatusBean> result) {
                if (result != null) {
                    startTimer();
                    updateStatuses(result);
                }
            }
        });
        // These observeForever registrations are not tied to the lifecycle, so onDestroy must
        // remove each one with the same key and observer instance.
        LiveBus.get().with("ty_video_unread_find_action", Boolean.class).observeForever(unreadFindObserver);
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, Object.class).observeForever(freshInfoObserver);
        LiveBus.get().with("video_upload_all_log_action", Object.class).observeForever(uploadAllLogObserver);
        LiveBus.get().with("video_complete_call_log_action", String.class).observeForever(completeCallLogObserver);

    }

    Observer freshInfoObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object data) {
            // Any non-null payload triggers a full reload from page 0.
            if(data!=null){
                reloadCallLogs();
            }
        }
    };

    Observer uploadAllLogObserver = new Observer() {
        @Override
        public void onChanged(@Nullable Object data) {
            // The message body is parsed as VideoMsgLogJson. A non-empty oneDay takes precedence,
            // and days is used only when oneDay is empty and days is above 0.
            if(data!=null && data instanceof MyMessage){
                MyMessage myMessage = (MyMessage) data;
                VideoMsgLogJson videoMsgLogJson = new Gson().fromJson(myMessage.getMsg(),VideoMsgLogJson.class);
                if(videoMsgLogJson !=null && !TextUtils.isEmpty(videoMsgLogJson.getOneDay())){
                    LoganUtils.uploadDay(videoMsgLogJson.getOneDay());
                }else if(videoMsgLogJson!=null&&videoMsgLogJson.getDays()>0){
                    LoganUtils.uploadDays(videoMsgLogJson.getDays());
                }
            }
        }
    };

    /**
     * 1000 is the "no row changed yet" marker; refreshDuration skips the duration update when it
     * sees it. Set by updateStatus and never reset.
     */
    int lastChangedIndex = 1000;
    /**
     * The payload is cast to String, so a non-String value posted on this key would throw
     * ClassCastException.
     */
    Observer completeCallLogObserver = new Observer() {
        @Override
        public void onChanged(Object o) {
            onCompleted((String) o);
        }

        public void onCompleted(String sid) {
            markCompleted(sid);
        }
    };

    /**
     * 更新会议历史列表状态
     * @param result
     */
    protected void updateStatuses(List<VideoStatusBean> result) {
        // A null or empty result, or a missing list, leaves every row unchanged and does not
        // notify the adapter.
        if (result == null) {
            return;
        }

        if (callLogItems == null) {
            return;
        }

        //没有找到
        if (result.size() == 0) {
            return;
        }

        for(VideoStatusBean status : result) {
            updateStatus(status);
        }
    }

    /**
     * 将本地会议历史中状态标记为结束
     * @param sid
     */
    protected void markCompleted(String sid) {
        // This uses the same monitor as the synchronized refreshDuration.
        synchronized (this) {
            if (!TextUtils.isEmpty(sid)) {
                int changedIndex = 1000;
                for (int i = 0; i < callLogItems.size(); i++) {
                    Object item = callLogItems.get(i);
                    if (item != null && item instanceof VideoRoomBean) {
                        // Only the first row whose sid matches case-insensitively and whose status
                        // is neither "0" nor "3" becomes "COMPLETED". A matching row with "0" or
                        // "3" is skipped, and the search continues.
                        if (!TextUtils.isEmpty(((VideoRoomBean) item).getSid()) && ((VideoRoomBean) item).getSid().equalsIgnoreCase(sid)) {
                            //状态不是0且不是3
                            if (!((VideoRoomBean) item).getVideoStatus().equalsIgnoreCase("0") &&
                                    !((VideoRoomBean) item).getVideoStatus().equalsIgnoreCase("3")) {
                                ((VideoRoomBean) item).setVideoStatus("COMPLETED");
                                changedIndex = i;
                                break;
                            }
                        }
                    }
                }
                // This redraws at once to show the new status. If nothing matched, changedIndex
                // stays 1000, and the delayed refresh later updates no row.
                updateEmptyState();
                final int index = changedIndex;
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one, such as the main thread where LiveBus observers are
                // delivered.
                Handler delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the row changed by this call, captured when posted, so a status
                        // change during the 1.5 s delay does not move which row gets the duration.
                        refreshDuration(sid, index);
                    }
                }, 1500);
            }
        }
    }

    /**
     * 刷新会议历史列表的显示
     * @param status
     */
    protected void updateStatus(VideoStatusBean status) {
        // Entries without a status or unique name are ignored.
        if (status == null) {
            return;
        }

        //检查status是否有效
        if (TextUtils.isEmpty(status.getStatus())) {
            return;
        }

        //检查status id是否有效
        if (TextUtils.isEmpty(status.getUniqueName())) {
            return;
        }

        String myId = "";
        if (!TextUtils.isEmpty(status.getUniqueName())) {
            // 在列表中找到这条记录
            for (int i = 0; i < callLogItems.size(); i++) {
                Object item = callLogItems.get(i);
                if (item != null && item instanceof VideoRoomBean) {
                    // The loop stops at the first row with the same unique name, compared
                    // case-insensitively, whether or not it changes it.
                    if (!TextUtils.isEmpty(((VideoRoomBean) item).getUniqueName()) && ((VideoRoomBean) item).getUniqueName().equalsIgnoreCase(status.getUniqueName())) {
                        //状态为"COMPLETED",且本地状态不是0,不是3
                        if(!TextUtils.isEmpty(status.getStatus())&&status.getStatus().equalsIgnoreCase("COMPLETED") &&
                                !((VideoRoomBean) item).getVideoStatus().equalsIgnoreCase("0") &&
                                !((VideoRoomBean) item).getVideoStatus().equalsIgnoreCase("3")){
                            ((VideoRoomBean) item).setVideoStatus("1");
                            myId = ((VideoRoomBean) item).getSid();
                            lastChangedIndex = i;
                        }
                        break;
                    }
                }
            }
            // An empty myId means no row changed, so the duration lookup and redraw are skipped.
            if (!TextUtils.isEmpty(myId)) {
                refreshDuration(myId,lastChangedIndex);
            }
        }
    }

    /**
     * 从数据库中刷新显示
     * @param id
     * @param index
     */
    protected synchronized void refreshDuration(String id, int index) {
        // This looks the room up by id and takes only the first result's duration.
        viewModel.refreshRoomStatus(id, new FindMultiCallback<VideoRoomBean>(){

            @Override
            public void onFinish(List<VideoRoomBean> t) {
                if (t != null && t.size() > 0) {
                    VideoRoomBean bean = t.get(0);
                    // An index of 1000 or an index past the current list size skips the write.
                    if (bean != null && index != 1000 && index < callLogItems.size()) {
                        Object fountItem = callLogItems.get(index);
                        if (fountItem != null && fountItem instanceof VideoRoomBean) {
                            //更新通话时长
                            ((VideoRoomBean) fountItem).setDuration(bean.getDuration());
                        }
                    }
                }
                // This runs even when nothing was found, and it is the redraw that makes status
                // changes from updateStatus and markCompleted visible.
                updateEmptyState();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releaseTimer also nulls the field, so a later startTimer builds a fresh timer.
        releaseTimer();
        LiveBus.get().with(LiveBusKey.CHAT_AV_MEETING_CALL_LOG_UPDATE_FRESH_INFO_RESULT, Object.class).removeObserver(freshInfoObserver);
        LiveBus.get().with("video_upload_all_log_action", Object.class).removeObserver(uploadAllLogObserver);
        LiveBus.get().with("video_complete_call_log_action", String.class).removeObserver(completeCallLogObserver);
        LiveBus.get().with("ty_video_unread_find_action", Boolean.class).removeObserver(unreadFindObserver);
    }

    protected void sendUserInfo(UserInfo userInfo) {
        // Without an intent or an attached activity there is nothing to start.
        if (shareIntent == null || getActivity() == null) {
            return;
        }
        shareIntent.putExtra("userInfo", userInfo);
        getActivity().startService(shareIntent);
    }

    private void initRefresh() {
        if (refreshLayout == null) {
            return;
        }

        refreshLayout.setOnRefreshListener(refresh -> onRefresh(refresh));
    }

    private void onRefresh(RefreshLayout refresh){
        reloadCallLogs();
    }

    protected void initLoadMore() {
        if (callLogList == null) {
            return;
        }

        // The load-more listener is registered on refreshLayout once the list view exists.
        refreshLayout.setOnLoadMoreListener(refresh -> onLoadMore(refresh));
    }

    private void onLoadMore(RefreshLayout refresh){
        loadMore();
    }

    protected void loadMore() {
        // The page number advances before the query, and it stays advanced even when the page
        // comes back empty.
        pageIndex++;
        VideoRoomDao.getInstance().findRooms(pageSize, pageIndex, new FindMultiCallback<VideoRoomBean>(){
            @Override
            public void onFinish(List<VideoRoomBean> result) {
                if(refreshLayout != null){
                    refreshLayout.finishLoadMore();
                }
                if (result != null && result.size() > 0) {
                    for (VideoRoomBean roomBean : result) {
                        roomBean.produceTimeData();
                    }
                    // Appended rows are not redrawn here. The redraw comes from updateEmptyState
                    // when the last row's participant lookup finishes.
                    callLogItems.addAll(result);
                    loadParticipants(result);
                }
            }
        });
    }

    Observer unreadFindObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean resource) {
            // The Boolean value is ignored, and any post registers one more unread observer with
            // flag false.
            handleUnreadFind(resource);
        }
        public void handleUnreadFind(Boolean result) {
            observeUnread(false);
        }
    };

    @Override
    public void onVisible() {
        super.onVisible();
        StringUtils2.checkEmpty(CallManager.initHandlers().getProgressRoom());
        // This resumes status polling while the fragment is visible, and observeUnread(true) marks
        // the rooms it receives as read.
        startTimer();
        observeUnread(true);

        LiveBus.get().post(LiveBusKey.AV_MEETING_MISS_CALL_PUSH,false);
        LogUtils.logFormattedWithTag("traceVideo", LoganUtils.getLogInfo());
    }



    protected void reloadCallLogs() {
        // A reload always restarts paging from page 0.
        pageIndex = 0;
        VideoRoomDao.getInstance().findRooms(pageSize, pageIndex, new FindMultiCallback<VideoRoomBean>(){
            @Override
            public void onFinish(List<VideoRoomBean> result) {
                // This ends both the refresh and the load-more animations, because either could
                // still be showing.
                if(refreshLayout != null){
                    refreshLayout.finishRefresh();
                }
                if(refreshLayout != null){
                    refreshLayout.finishLoadMore();
                }
                // A null result keeps the current rows, but an empty one clears them and shows the
                // placeholder.
                if (result == null) {
                    return;
                }
                // Clearing also drops the placeholder, and a non-empty result is redrawn only
                // after its participant lookups finish.
                callLogItems.clear();
                if (result != null) {
                    callLogItems.addAll(result);
                }
                if (result != null && result.size() == 0) {
                    updateEmptyState();
                }
                cacheUniqueNames(result);
                loadParticipants(result);
            }
        });
    }

    /**
     * 先缓存uniqueName
     * @param result
     */
    protected void cacheUniqueNames(List<VideoRoomBean> result) {
        // This clears and refills the names from this page only. It also calls produceTimeData,
        // which the reload path relies on, since reload does not call it anywhere else.
        if (uniqueNames == null) {
            return;
        }
        if (uniqueNames != null) {
            uniqueNames.clear();;
        }
        for(VideoRoomBean roomBean : result) {
            roomBean.produceTimeData();
            uniqueNames.add(roomBean.getUniqueName());
        }
    }

    /**
     * 加载每条记录的成员
     */
    protected void loadParticipants(List<VideoRoomBean> datas) {
        // Each row starts its own asynchronous user query, and the result replaces that row's
        // participant list in place. An empty list starts no query and so causes no redraw.
        for (int i=0; i< datas.size(); i++) {
            VideoRoomBean calllLogItem = datas.get(i);
            int index = i;
            VideoRoomUserDao.getInstance().findUsersBySid(calllLogItem.getSid(), new FindMultiCallback<VideoRoomUserBean>(){
                @Override
                public void onFinish(List<VideoRoomUserBean> result) {
                    List<VideoRoomUserBean> noDuplicateParticipants = removeDuplicateUsers(result);
                    calllLogItem.setParticipantList((ArrayList)noDuplicateParticipants);
                    // The redraw is tied to the callback for the last row, which marks the batch
                    // as loaded.
                    if (index == datas.size() -1) {
                        updateEmptyState();
                    }
                }
            });
        }
    }

    /**
     * 去除重复成员
     * @param orignal
     * @return
     */
    public List removeDuplicateUsers(List<VideoRoomUserBean> orignal){
        // This mutates and returns the same list, keeping the first user for each userId compared
        // case-insensitively. Users with empty ids are never removed.
        if (orignal == null) {
            return null;
        }
        for(int i=0;i<orignal.size()-1;i++){
            // Walking j downward means removing index j does not shift the indices still to be
            // checked. For example, [A, b, a, C] becomes [A, b, C].
            for(int j= orignal.size()-1;j>i;j--) {
                if (!TextUtils.isEmpty(orignal.get(i).getUserId())&& !TextUtils.isEmpty(orignal.get(j).getUserId())
                        && orignal.get(j).getUserId().equalsIgnoreCase(orignal.get(i).getUserId())) {
                    orignal.remove(j);
                }
            }
        }
        return orignal;
    }

    protected void updateEmptyState() {
        // The placeholder is added only when there are no rows, and the adapter is always set to
        // load state 2 and fully redrawn.
        if (callLogItems != null && callLogItems.size() == 0) {
            if (emptyContent == null) {
                emptyContent = new VideoCallLogAdapter.CallLogEmptyContent();
            }
            callLogItems.add(emptyContent);
        }
        if (callLogAdapter != null) {
            callLogAdapter.setLoadState(2);
            callLogAdapter.notifyDataSetChanged();
        }
    }

    protected void startTimer() {
        // A null timer, for example after releaseTimer, is rebuilt lazily, and a running timer is
        // left alone to avoid a second start.
        if (callLogTimer == null) {
            initTimer();
        }
        if (callLogTimer.isRunning()) {
            return;
        }
        callLogTimer.start();
    }

    protected void pauseTimer() {
        // Unlike releaseTimer, this keeps the instance, so onFragmentResume or startTimer can
        // start it again.
        if (callLogTimer != null && callLogTimer.isRunning()) {
            callLogTimer.setRunning(false);
            callLogTimer.cancel();
        }
    }

    protected void releaseTimer() {
        if (callLogTimer != null) {
            callLogTimer.setRunning(false);
            callLogTimer.cancel();
            callLogTimer = null;
        }
    }

    @Override
    public void onTimerFinished(long circleTime, long curentCircle) {
        // This sends the cached unique names for a status lookup. The answer arrives through
        // getStatusListLiveData in observeViewModel.
        viewModel.listRooms(uniqueNames);
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseTimer();
    }

    private void observeUnread(boolean flag) {
        // Each call adds another lifecycle-bound observer, so one rooms result reaches every flag
        // registered so far.
        viewModel.getRoomsLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object resource) {
                handleResource((Resource) resource);
            }
            public void handleResource(@Nullable Resource<List<VideoRoomBean>> result) {
                // Nothing is saved or counted unless the result succeeded with at least one room.
                // A visible fragment, with flag true, saves the rooms and sets the unread count to
                // 0. Otherwise it posts a missed-call push and sets the count to the number of
                // rooms.
                if (result.isSuccess()) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        if(flag){
                            viewModel.saveRooms(result.getData());
                        }else{
                            LiveBus.get().post(LiveBusKey.AV_MEETING_MISS_CALL_PUSH,true);
                        }
                        ModuleUnReadCountManager.getInstance().setTeamTalkUnReadCount(flag ? 0 :result.getData().size());
                        ModuleUnReadCountManager.getInstance().notifyUnReadCountChanged();
                    }
                    LogUtils.logFormattedWithTag("getUnReadMsgByMessageType","------总攻未读数为-----------"+(result.getData() == null ? 0 : result.getData().size()));
                }
            }
        });
    }

}
