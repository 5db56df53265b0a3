/*
 * Shows the user's own works as a paged, pull-to-refresh list, lets them delete a work after
 * confirming, and downloads a work's replay video into the camera roll through the Aria download
 * engine. Pages are requested through the list helper's onPageLoad callback and come back through
 * the view model's page data. Before the rows are handed to the list helper, download entities
 * already stored by Aria are attached to the works they belong to. The activity registers itself
 * as Aria's listener, and the start, stop, resume, fail, complete, running and cancel callbacks
 * update the adapter, which finds a row by its download URL. Event-bus messages for a created
 * work, a push status or a view-count change either reload the list or update one row.
 */
package com.belvelio.sasa.watch.business.profile.works;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaDownloadDataHelper;
import com.arialyy.aria.core.LiveWatchDLExtendBean;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.task.ITask;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.CryptoUtils;
import com.belvelio.sasa.common.util.DownloadStorageUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.RtcCallHelper;
import com.belvelio.sasa.common.util.StatusBarUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.MyWorkBean;
import com.belvelio.sasa.watch.business.bean.WatchViewCountInfoBean;
import com.belvelio.sasa.watch.business.bean.WatchWorkPageData;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.belvelio.sasa.watch.util.ShootOrLiveLauncher;
import com.google.gson.JsonSyntaxException;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.List;
import java.util.Objects;

public class MyWorkActivity extends BaseWatchActivity<WorkViewModel> implements DownloadTaskListener, CommonListAdapterTool.PageLoadListener {

    /**
     * Shared by the menu listener, the event-bus observers and the Aria callbacks. Download state
     * lives on each row's MyWorkBean, so rebinding a row always shows its latest entity.
     */
    private MyWorkAdapter adapter;
    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created in initViews; the callbacks check it for null before use.
     */
    private CommonListAdapterTool<MyWorkBean> listHelper;

    /**
     * Holds at most one delete confirmation; dismissDialog closes and clears it before a new one
     * opens and when the activity is destroyed.
     */
    private Dialog dialog;


    public static void start(Context context) {
        Intent intent = new Intent(context, MyWorkActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_creations;
    }

    @Override
    public void initViews() {
        // Registering links this activity's DownloadTaskListener methods to Aria, so the rows can
        // follow tasks started from here.
        Aria.download(this).register();
        titleBar = findViewById(R.id.tb_title);
        titleBar.reset();
        titleBar.setTitle(StringUtils2.getString(R.string.watch_profile_my_creations_live));
        titleBar.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setBackIcon(R.drawable.post_icon_back);
        // The back button is hidden, and the right icon is only set when vibration is enabled, but
        // the click listener below is attached either way.
        titleBar.backButton.setVisibility(View.GONE);
        if (AppConfig.enableVibrate) {
            titleBar.setRightIcon(R.drawable.icon_my_creations_new);
        }

        titleBar.rightButton.setOnClickListener(this::onCreateClick);

        refreshLayout = findViewById(R.id.refreshLayout);

        // 创建 RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        ((SimpleItemAnimator) Objects.requireNonNull(recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MyWorkAdapter();
        recyclerView.setAdapter(adapter);

        //创建辅助工具类
        listHelper = new CommonListAdapterTool<>(refreshLayout, adapter, true);
        listHelper.setPageLoadListener(this);
        listHelper.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        // The resource holds a literal backslash-n, which is turned into a real line break so the
        // empty text spans two lines.
        listHelper.setEmptyText(StringUtils2.getString(R.string.watch_have_no_work).replace("\\n", "\n"));
        listHelper.setPlaceholderBtnText(StringUtils2.getString(R.string.watch_add));
        listHelper.setPlaceholderBtnBackground(R.drawable.watch_selector_half_c_s_15af9f_bg_trans);
        listHelper.setPlaceholderBtnVisibility(View.VISIBLE);
        // On an empty list the placeholder button opens the same create flow as the title-bar
        // button.
        listHelper.setPlaceholderBtnListener(this::onAddClick);
        adapter.setListener(new MyWorkAdapter.OnWorkMenuListener() {
            @Override
            public void onDelete(MyWorkBean data, SwipeMenuView swipeMenuView) {
                confirmDelete(data);
            }

            @Override
            public void onDownload(MyWorkBean data, SwipeMenuView swipeMenuView) {
                // The swipe menu is closed first, so the row is back in its normal position before
                // its download state changes.
                swipeMenuView.close();
                // A work with no attached entity has no local task, so a new download starts from
                // its URL.
                if (data.getLiveDownloadEntity() == null) {
                    startLiveDownload(data.getDownloadUrl(), data.getId(), data.getLiveId());
                } else {
                    DownloadEntity downloadEntity = data.getLiveDownloadEntity();
                    int state = downloadEntity.getState();
                    // State 4 is the one the adapter draws as a percentage; tapping it stops the
                    // task.
                    if (state == 4) {
                        Aria.download(this).load(downloadEntity.getId()).stop();
                    } else if (state == 0 || state == 2 || state == 3) {
                        if (downloadEntity.getId() == -1) {
                            Aria.download(this).load(downloadEntity.getId()).cancel();
                            startLiveDownload(data.getDownloadUrl(), data.getId(), data.getLiveId());
                        } else {
                            Aria.download(this).load(downloadEntity.getId()).resume();
                        }
                    } else if (state == 1) {
                        // For state 1 the adapter hides the progress, and tapping starts the
                        // download again; startLiveDownload then refuses if the target file
                        // already exists.
                        startLiveDownload(data.getDownloadUrl(), data.getId(), data.getLiveId());
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        // The loading indicator is posted before the first refresh, so it shows until the first
        // page request is answered.
        viewModel.getLoadingLiveData().postValue(true);
        listHelper.postRefresh();
    }

    private void onCreateClick(View v) {
        startCreateWork();
    }

    private void onAddClick(View v) {
        startCreateWork();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        if (listHelper != null) listHelper.postRefresh();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        if (listHelper != null) listHelper.postLoadMore();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // Results come back through LiveData, so each handler runs on the main thread and only
        // while this activity is observing.
        viewModel.getPageData().observe(this, this::showPageData);
        viewModel.getDeletedVideoId().observe(this, this::onWorkDeleted);
        LiveBus.getInstance().with("watch_create_work_success", CreateWorkBean.class)
                .observe(this, this::onCreateWorkSuccess);
        LiveBus.getInstance()
                .with("watch_push_key_down_status", Pair.class)
                .observe(this, this::onPushKeyStatus);
        LiveBus.getInstance()
                .with("WATCH_VIEW_COUNT_UPDATE", WatchViewCountInfoBean.class)
                .observe(this, new Observer<WatchViewCountInfoBean>() {
                    @Override
                    public void onChanged(WatchViewCountInfoBean data) {
                        updateViewCount(data);
                    }

                    public void updateViewCount(WatchViewCountInfoBean data) {
                        if (adapter != null) {
                            // indexOfWork looks the work up by id and returns -1 when it isn't in
                            // the loaded pages; then the count change is ignored.
                            int position = viewModel.indexOfWork(adapter.getData(), data.getId());
                            if (position != -1) {
                                adapter.getData().get(position).setWatch(data.getCount());
                                adapter.notifyItemChanged(position);
                            }
                        }
                    }
                });
    }

    private void showPageData(WatchWorkPageData pageData) {
        if (listHelper != null) {
            if (pageData.isRequestSuccess()) {
                // Entities are attached before setPageData, so rows show the progress of downloads
                // made in an earlier session as soon as they bind.
                List<MyWorkBean> list = attachDownloadEntities(this, pageData.getList());
                listHelper.setPageData(1, list);
            } else {
                // A failed request changes only the placeholder, to a network-error image and
                // text; the list data is left as it was.
                listHelper.setEmptyStateImage(true,
                        StringUtils2.getString(R.string.watch_holder_base_network_err),
                        R.drawable.post_icon_empty_network);
            }
        }
    }

    private void onWorkDeleted(String id) {
        // An empty id is ignored. After a row is removed the placeholder is updated, so an emptied
        // list shows the add button.
        if (StringUtils2.isNotEmpty(id)) {
            adapter.removeWork(id);
            if (listHelper != null) listHelper.updatePlaceholder();
        }
    }

    private void onCreateWorkSuccess(CreateWorkBean result) {
        if (result != null) {
            // A successful creation reloads the list, so the new work appears without a manual
            // pull.
            listHelper.postRefresh();
        }
    }

    private void onPushKeyStatus(Pair data) {
        // The pair's first value is cast to Integer, so any other type throws ClassCastException.
        // Only status 4 triggers a reload.
        int status = (Integer) data.first;
        if (status == 4) {
            if (listHelper != null) listHelper.postRefresh();
        }
    }

    //触发翻页
    @Override
    public void onPageLoad(int pageIndex) {
        // With no view model the request is only logged, and no page is loaded.
        if (viewModel == null) {
            LogUtils.logFormattedWithTag("MyWorkActivity", "liveData ===== 为空==================");
            return;
        }
        viewModel.loadWorkPage(pageIndex);
    }

    /**
     * 跳转到创建作品页面
     */
    private void startCreateWork() {
        // All RTC permissions must be granted first. If StatusBarUtil reports the device
        // unavailable, a toast is shown and the launcher is not opened.
        if (RtcCallHelper.checkAllPermissions(this)) {
            if (!StatusBarUtil.isAvailable()) {
                ToastUtil.showCustomToastRes(com.belvelio.sasa.post.R.string.av_you_are_meeting_please_try_later);
                return;
            }
            ShootOrLiveLauncher.startShootOrLive(activity);
        } else {
            ToastUtil.showCustomToastRes(com.belvelio.sasa.common.R.string.permission_not_granted);
        }
    }

    /**
     * 删除作品
     */
    public void deleteWork(String id) {
        // The row is not removed here; it is removed once the view model publishes the deleted id
        // to onWorkDeleted.
        viewModel.deleteVideo(id);
    }

    private void confirmDelete(final MyWorkBean bean) {
        // Any earlier dialog is dismissed before the null check, so it closes even when there is
        // nothing to delete.
        dismissDialog();
        if (bean == null) {
            return;
        }
        dialog = DialogHelper.showDialog(this, 0,
                StringUtils2.getString(R.string.post_txt_delete),
                StringUtils2.getString(R.string.watch_delete_creation_tip),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
                    @Override
                    public void onOk() {
                        deleteWork(bean.getId());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing, so a later call never
        // acts on a stale dialog.
        dialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        if (listHelper != null) {
            listHelper.release();
        }
    }

    /**
     * Refuses an empty URL, and refuses a file already in the camera roll. It retries an existing
     * Aria task for the same URL instead of making a second one; otherwise it creates a task
     * tagged with the video id.
     */
    private void startLiveDownload(String url, String videoId, String liveRoomId) {
        if (StringUtils2.isEmpty(url)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_tips_download_url_is_empty));
            return;
        }
        // The file name is the 32-character MD5 hex of the video id, for example cameraRollDir +
        // "/" + hex + ".mp4". The same work always maps to the same file, which lets the existence
        // check catch an earlier download.
        String videoName2Md5 = CryptoUtils.md5Hex(videoId);
        String filePath = FileUtils2.getCameraRollDir() + "/" + videoName2Md5 + ".mp4";
        if (FileUtils2.fileExists(filePath)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(R.string.live_tips_download_camera_roll));
            return;
        }
        // The view model is told about the download before any task is touched, and this also
        // happens when an existing task is only retried.
        viewModel.downloadVideo(liveRoomId);
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(url);
        if (entity != null) {
            Aria.download(this).load(entity.getId()).reTry();
            if (!NetInfoUtil.isNetworkConnected(context)) {
                // When offline, the row is marked with a placeholder entity in state 0, so the
                // adapter shows retry instead of waiting for Aria.
                addPendingWork(url);
            }
            return;
        }
        // The video id travels in the task's extend field as JSON; isLiveTask and
        // attachDownloadEntities later parse it back to tell these tasks apart.
        LiveWatchDLExtendBean extendBean = new LiveWatchDLExtendBean();
        extendBean.setVideoId(videoId);
        List<DownloadEntity> runningEntities = Aria.download(this).getDRunningTask();
        // The choice between add and create depends only on whether Aria reports a running task;
        // both record the same path and extend field.
        if (runningEntities != null && runningEntities.size() > 0) {
            Aria.download(this)
                    .load(url)
                    .setFilePath(filePath)
                    .setExtendField(GsonProvider.getGson().toJson(extendBean))
                    .add();
        } else {
            Aria.download(this)
                    .load(url)
                    .setFilePath(filePath)
                    .setExtendField(GsonProvider.getGson().toJson(extendBean))
                    .create();
        }
        if (!NetInfoUtil.isNetworkConnected(context)) {
            addPendingWork(url);
        }
    }

    @Override
    public void onWait(ITask task) {
        onWaitTask((DownloadTask) task);
    }


    @Override
    public void onPre(ITask task) {
        onPreTask((DownloadTask) task);
    }


    @Override
    public void onTaskPre(ITask task) {
        onTaskPreStart((DownloadTask) task);
    }


    @Override
    public void onTaskResume(ITask task) {
        updateTaskResume((DownloadTask) task);

    }


    @Override
    public void onTaskStart(ITask task) {
        updateTaskStart((DownloadTask) task);

    }


    @Override
    public void onTaskStop(ITask task) {
        updateTaskStop((DownloadTask) task);

    }


    @Override
    public void onTaskCancel(ITask task) {
        updateTaskCancel((DownloadTask) task);

    }


    @Override
    public void onTaskFail(ITask task, Exception e) {
        updateTaskFail((DownloadTask) task, e);

    }


    @Override
    public void onTaskComplete(ITask task) {
        updateTaskComplete((DownloadTask) task);

    }


    @Override
    public void onTaskRunning(ITask task) {
        updateTaskRunning((DownloadTask) task);

    }


    @Override
    public void onNoSupportBreakPoint(ITask task) {
        handleNoBreakPoint((DownloadTask) task);

    }

    /**
     * not support break-point transfer
     */
    public void handleNoBreakPoint(DownloadTask task) {
    }


    /**
     * Tasks whose extend field does not parse into a LiveWatchDLExtendBean are ignored by this and
     * the other update handlers, except cancel.
     */
    public void updateTaskStart(DownloadTask task) {
        if (!isLiveTask(task))
            return;

        adapter.updateTask(task);
    }

    public void updateTaskStop(DownloadTask task) {
        if (!isLiveTask(task))
            return;

        adapter.updateTask(task);
    }

    public void updateTaskResume(DownloadTask task) {
        if (!isLiveTask(task))
            return;

        adapter.updateTask(task);
    }

    /**
     * Cancel skips the extend-field check. It hides any loading dialog and clears the matching
     * row's entity, so the next tap on that row starts a new download.
     */
    public void updateTaskCancel(DownloadTask task) {
        DialogHelper.hideLoading();
        Log.d("Download", "taskCancel");
        adapter.removeTask(task);
    }

    public void updateTaskFail(DownloadTask task, Exception e) {
        if (!isLiveTask(task))
            return;
        adapter.updateTask(task);
    }

    public void updateTaskComplete(DownloadTask task) {
        if (!isLiveTask(task))
            return;

        adapter.updateTask(task);

        // The camera-roll toast shows only when DownloadStorageUtil reports that downloads go to
        // the camera roll.
        if (DownloadStorageUtil.isInCameraRoll(activity)) {
            ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.post.R.string.live_tips_download_camera_roll));
        }
        // Asks the media scanner to index the downloaded mp4, so it can show up in gallery apps.
        MediaScannerConnection.scanFile(context,
                new String[]{task.getDownloadEntity().getFilePath()},
                new String[]{"video/mp4"}, null);
    }

    /**
     * Called repeatedly while data arrives; each call rebinds the row, so the percentage shown
     * follows the entity's current percent.
     */
    public void updateTaskRunning(DownloadTask task) {
        Log.d("Download", "running");
        if (!isLiveTask(task)) {
            return;
        }
        adapter.updateTask(task);
    }


    public void onWaitTask(DownloadTask task) {

    }

    public void onPreTask(DownloadTask task) {

    }

    public void onTaskPreStart(DownloadTask task) {

    }


    /**
     * 把本地已有的录播下载任务关联到对应作品上
     */
    public List<MyWorkBean> attachDownloadEntities(Object obj, List<MyWorkBean> data) {
        // When Aria returns no list, the works are returned unchanged and no row gets an entity.
        List<DownloadEntity> liveDownloadEntities = AriaDownloadDataHelper.getTaskList(obj, 3);
        if (liveDownloadEntities == null) {
            return data;
        }

        // Each work is compared with every entity, so the cost is works × entities. When several
        // entities carry the same video id, the last one in the list wins.
        for (int i = 0; i < data.size(); i++) {
            MyWorkBean bean = data.get(i);

            for (int j = 0; j < liveDownloadEntities.size(); j++) {
                DownloadEntity entity = liveDownloadEntities.get(j);
                String json = liveDownloadEntities.get(j).getStr();
                LiveWatchDLExtendBean extendBean;

                try {
                    // An entity whose extend string is malformed JSON is skipped instead of
                    // stopping the whole page.
                    extendBean = GsonProvider.getGson().fromJson(json, LiveWatchDLExtendBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    extendBean = null;
                }

                if (extendBean != null && TextUtils.equals(extendBean.getVideoId(), bean.getId())) {
                    bean.setLiveDownloadEntity(entity);
                    data.set(i, bean);
                }
            }
        }
        return data;
    }

    /**
     * Returns true whenever the extend string parses into a non-null bean. Gson returns null for
     * null input, so tasks created without an extend field are rejected.
     */
    public boolean isLiveTask(DownloadTask task) {
        if (task == null) return false;
        String json = task.getDownloadEntity().getStr();
        LiveWatchDLExtendBean extendBean;
        try {
            extendBean = GsonProvider.getGson().fromJson(json, LiveWatchDLExtendBean.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            extendBean = null;
        }
        if (extendBean != null) {
            return true;
        }

        return false;
    }

    /**
     * Builds an entity with only a URL and state 0. The adapter finds the row by that URL and
     * shows the retry label until a real task updates it.
     */
    public void addPendingWork(String url) {
        DownloadEntity entity = new DownloadEntity();
        entity.setState(0);
        entity.setUrl(url);
        adapter.updateEntity(entity);
    }
}
