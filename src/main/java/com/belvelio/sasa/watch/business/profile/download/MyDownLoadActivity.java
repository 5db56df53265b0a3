/*
 * Lists the downloads that Aria has stored and lets the user stop, resume, delete or re-authorize
 * them, keeping rows in step with Aria's task callbacks. The activity registers itself with Aria
 * as the listener. Status callbacks that update rows go to MyDownLoadAdapter.updateTask, while a
 * cancel removes the row. Re-authorizing runs as a chain: a tap or a LiveBus retry event asks the
 * view model for a play token, and the user confirms the prompt. The old task is then recorded in
 * pendingRecords and cancelled, and onTaskCanceled recreates the download with a Bearer
 * Authorization header. The list is read in one go on each refresh, with load-more turned off.
 */
package com.belvelio.sasa.watch.business.profile.download;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaDownloadDataHelper;
import com.arialyy.aria.core.DownLoadExtendBean;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.download.m3u8.M3U8VodOption;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.task.ITask;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.base.BaseWatchActivity;
import com.belvelio.sasa.watch.business.bean.PlayTokenLiveData;
import com.belvelio.sasa.watch.business.util.CommonListAdapterTool;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的下载
 */
public class MyDownLoadActivity extends BaseWatchActivity<MyDownLoadViewModel> implements DownloadTaskListener, CommonListAdapterTool.PageLoadListener {
    private RecyclerView recyclerView;
    private MyDownLoadAdapter downloadAdapter;
    private CommonListAdapterTool<DownloadEntity> refreshHelper;
    private Dialog confirmDialog;
    /**
     * Downloads waiting to be recreated with a new token. An entry is added just before its task
     * is cancelled and is taken out in onTaskCanceled when the cancel callback for the same id
     * arrives.
     */
    private List<DownloadPlayInfo> pendingRecords;
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;

    public static void start(Context context) {
        Intent it = new Intent(context, MyDownLoadActivity.class);
        context.startActivity(it);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_creations;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.tb_title);
        titleBar.setup();
        titleBar.setTitle(StringUtils2.getString(R.string.watch_profile_download));
        titleBar.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftIcon(R.drawable.post_icon_back);
        titleBar.dividerView.setVisibility(View.GONE);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        recyclerView = findViewById(R.id.recyclerView);
        disableItemAnimations(recyclerView);
        LinearLayoutManager layoutManager =  new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        downloadAdapter = new MyDownLoadAdapter();
        recyclerView.setAdapter(downloadAdapter);
        // Registers this activity with Aria so the task callbacks further down are delivered here.
        Aria.download(this).register();
        // refreshHelper drives the refresh layout and the empty placeholder, and calls onPageLoad
        // to fetch the data.
        refreshHelper = new CommonListAdapterTool<>(refreshLayout, downloadAdapter, true);
        refreshHelper.setPageLoadListener(this);
        refreshHelper.setPlaceholderImage(R.drawable.watch_icon_album_no_data);
        // The string resource holds a literal backslash followed by n, which is replaced here with
        // a real line break.
        refreshHelper.setEmptyText(StringUtils2.getString(R.string.watch_tip_download_nothing_here).replace("\\n", "\n"));
        refreshHelper.setPlaceholderBtnVisibility(View.GONE);
        downloadAdapter.setListener(new MyDownLoadAdapter.OnItemActionListener() {
            @Override
            public void onSwipeMenuClick(DownloadEntity item, SwipeMenuView swipeMenuView) {
                confirmDelete(item);
            }

            @Override
            public void onItemClick(DownloadEntity item, int position) {
                // Each state value leads to one action: 4 stops the task, 0, 2 and 3 resume it,
                // and 1 starts the play-token flow with the deleted-file tip. Any other value only
                // redraws the row.
                int downloadState = item.getState();
                if (downloadState == 4) {
                    Aria.download(this).load(item.getId()).m3u8VodOption(new M3U8VodOption().generateIndexFile()).stop();
                } else if (downloadState == 0 || downloadState == 2 || downloadState == 3) {
                    Aria.download(this).load(item.getId()).m3u8VodOption(new M3U8VodOption().generateIndexFile()).resume();
                } else if (downloadState == 1) {
                    showTipWithProId(item, StringUtils2.getString(R.string.watch_tip_the_downloaded_file_deleted));
                }
                // Redraws the tapped row at once; a later Aria callback updates it again through
                // updateTask.
                downloadAdapter.notifyItemChanged(position);
            }
        });
        // Pull-to-refresh reloads the whole list through refreshHelper, and the postRefresh call
        // that follows triggers the first load.
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        refreshHelper.postRefresh();

        // A download id posted on this channel starts the same token flow, this time with the tip
        // about a failed local play.
        LiveBus.get().with("watch_video_download_again", Long.class).observe(this, this::retryPlayById);
        // Each token delivered by the view model opens a confirm dialog for the matching download.
        viewModel.playTokenLiveData.observe(this, this::showPlayConfirm);
    }

    private void onRefresh(RefreshLayout layout) {
        if (refreshHelper != null) {
            refreshHelper.postRefresh();
        }
    }

    private void retryPlayById(Long id) {
        // showTipWithProId dereferences the entity, so the posted id is expected to belong to a
        // task Aria knows.
        DownloadEntity downloadEntity = Aria.download(this).getDownloadEntity(id);

        showTipWithProId(downloadEntity, StringUtils2.getString(R.string.watch_tip_failed_play_local_file));
    }

    private void showPlayConfirm(PlayTokenLiveData playTokenLiveData) {
        // The entity is looked up before the dialog opens and captured for onOk. Cancelling the
        // dialog simply drops the token.
        DownloadEntity downloadEntity = Aria.download(this).getDownloadEntity(playTokenLiveData.getAriaId());
        DialogHelper.showConfirmWithCallback(context, playTokenLiveData.getTipContent(), new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                reloadWithToken(downloadEntity, playTokenLiveData);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * The entity's extend field is JSON read into DownLoadExtendBean, and its proId is needed for
     * the token request. When proId is empty, nothing happens. The tip text is passed to the view
     * model along with the request.
     */
    private void showTipWithProId(DownloadEntity downloadEntity, String tipDownloadFilePlayingDeleted) {
        String extendStr = downloadEntity.getStr();
        Gson gson = GsonProvider.getGson();
        DownLoadExtendBean downLoadExtendBean = gson.fromJson(extendStr, DownLoadExtendBean.class);
        String proId = downLoadExtendBean.getProId();
        if (StringUtils2.isNotEmpty(proId)) {
            viewModel.requestPlayToken(downloadEntity.getId(), proId, tipDownloadFilePlayingDeleted);
        }
    }

    private void reloadWithToken(DownloadEntity downloadEntity, PlayTokenLiveData playTokenLiveData) {
        DownloadPlayInfo info = new DownloadPlayInfo();
        info.setDownloadEntity(downloadEntity);
        info.setPlayToken(playTokenLiveData);
        // The record must be queued before cancel is called, because onTaskCanceled looks it up by
        // id to recreate the task.
        if (pendingRecords == null) {
            pendingRecords = new ArrayList<>();
        }
        pendingRecords.add(info);

        // Passing true to cancel asks Aria to remove the local file as well, which is done only
        // when the file still exists.
        boolean isDelete = FileUtils2.fileExists(downloadEntity.getFilePath());
        Aria.download(this).load(downloadEntity.getId()).m3u8VodOption(new M3U8VodOption().generateIndexFile()).cancel(isDelete);
    }

    /**
     * Builds a new Aria task for the same real URL, sending the token as a request header and also
     * storing that header value in the extend JSON.
     */
    private void createDownloadWithToken(DownloadEntity entity, PlayTokenLiveData playTokenLiveData) {
        HttpOption option = new HttpOption();

        String filePath;
        M3U8VodOption m3U8VodOption = new M3U8VodOption();
        m3U8VodOption.generateIndexFile();

        Map<String, String> headers = new HashMap<>();
        // The value is "Bearer " followed by the token, so a token abc gives "Bearer abc".
        headers.put("Authorization", "Bearer " + playTokenLiveData.getToken());
        option.addHeaders(headers);
        String extendStr = entity.getStr();
        Gson gson = GsonProvider.getGson();
        DownLoadExtendBean downLoadExtendBean = gson.fromJson(extendStr, DownLoadExtendBean.class);
        downLoadExtendBean.setHeadAuthorization(headers.get("Authorization"));
        String videoId = downLoadExtendBean.getVideoId();
        List<DownloadEntity> downloadEntityList = Aria.download(this).getDRunningTask();
        // When other downloads are already running, the task is registered with add(), and
        // otherwise with create(). Both branches write an .m3u8 file named after the video id in
        // the download directory.
        if (downloadEntityList != null && downloadEntityList.size() > 0) {
            filePath = FileUtils2.getDownloadDir() + "/" + videoId + ".m3u8";
            Aria.download(this)
                    .load(entity.getRealUrl())
                    .option(option)
                    .m3u8VodOption(m3U8VodOption)
                    .setFilePath(filePath)           //下载路径
                    .setExtendField(gson.toJson(downLoadExtendBean))  //设置扩展字段
                    .add();
        } else {
            filePath = FileUtils2.getDownloadDir().getPath() + "/" + videoId + ".m3u8";
            Aria.download(this)
                    .load(entity.getRealUrl())
                    .option(option)
                    .m3u8VodOption(m3U8VodOption)
                    .setFilePath(filePath)           //下载路径
                    .setExtendField(gson.toJson(downLoadExtendBean))  //设置扩展字段
                    .create();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
    }

    @Override
    public void onPageLoad(int pageNum) {
        // Only page 0 is handled. All stored tasks are read at once and handed over as page 1,
        // which matches load-more being turned off.
        if (pageNum == 0) {
            List<DownloadEntity> data = AriaDownloadDataHelper.getTaskList(this, 0);
            if (refreshHelper != null) {
                refreshHelper.setPageData(1, data);
            }
        }
    }

    private void confirmDelete(DownloadEntity item) {
        // Closing any earlier dialog first keeps at most one confirm dialog open.
        dismissDialog();
        if (item == null) {
            return;
        }

        confirmDialog = DialogHelper.showDialog(this,
                0, StringUtils2.getString(R.string.post_txt_delete), StringUtils2.getString(R.string.watch_tip_detele_download_video),
                StringUtils2.getString(R.string.post_ctrl_confirm), StringUtils2.getString(R.string.post_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {

                    @Override
                    public void onOk() {
                        // The deleting indicator shown after cancel is hidden in onTaskCanceled or
                        // onTaskFailed, and the row itself is removed when the cancel callback
                        // arrives.
                        boolean isDelete = FileUtils2.fileExists(item.getFilePath());
                        Aria.download(this).load(item.getId()).m3u8VodOption(new M3U8VodOption().generateIndexFile()).cancel(isDelete);
                        DialogHelper.showLoading(context, StringUtils2.getString(R.string.watch_tip_download_deleting));
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    private void dismissDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so a later call never works
        // on an old dialog.
        confirmDialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any deleting indicator that is still showing and releases the refresh helper when
        // the screen goes away.
        DialogHelper.hideLoading();
        dismissDialog();
        if (refreshHelper != null) {
            refreshHelper.release();
        }
    }

    /**
     * Each Aria callback from here on casts its task to DownloadTask and forwards it to a named
     * handler.
     */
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
        onPreStartTask((DownloadTask) task);
    }

    @Override
    public void onTaskResume(ITask task) {
        onTaskResumed((DownloadTask) task);
    }

    @Override
    public void onTaskStart(ITask task) {
        onTaskStarted((DownloadTask) task);
    }

    @Override
    public void onTaskStop(ITask task) {
        onTaskStopped((DownloadTask) task);
    }

    @Override
    public void onTaskCancel(ITask task) {
        onTaskCanceled((DownloadTask) task);
    }

    @Override
    public void onTaskFail(ITask task, Exception e) {
        onTaskFailed((DownloadTask) task, e);
    }

    @Override
    public void onTaskComplete(ITask task) {
        onTaskCompleted((DownloadTask)task);
    }

    @Override
    public void onTaskRunning(ITask task) {
        onTaskRunning2((DownloadTask) task);
    }

    @Override
    public void onNoSupportBreakPoint(ITask task) {
        onNoBreakPointTask((DownloadTask) task);
    }

    public void onPreTask(DownloadTask task) {
    }

    public void onTaskResumed(DownloadTask task) {
        Log.d("Download", "taskResume");
        downloadAdapter.updateTask(task);
    }

    public void onPreStartTask(DownloadTask task) {

    }

    public void onTaskStarted(DownloadTask task) {
        Log.d("Download", "taskStart");
        downloadAdapter.updateTask(task);
    }

    public void onTaskStopped(DownloadTask task) {
        Log.d("Download", "onTaskStop");
        downloadAdapter.updateTask(task);
    }

    public void onTaskCanceled(DownloadTask task) {
        DialogHelper.hideLoading();
        Log.d("Download", "taskCancel");
        try {
            // A cancel that has a pending record for the same id is a re-authorization: the
            // download is recreated and the row stays. Any other cancel removes the row. Returning
            // right after remove keeps the loop from going on over the changed list.
            if (pendingRecords != null && pendingRecords.size() > 0) {
                for (DownloadPlayInfo info : pendingRecords) {
                    if (task.getDownloadEntity().getId() == info.getDownloadEntity().getId()) {
                        createDownloadWithToken(info.getDownloadEntity(), info.getPlayToken());
                        pendingRecords.remove(info);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while recreating is logged, and control falls through to removing the
            // row.
            LogUtils.logMessage("处理重试失败");
        }
        downloadAdapter.removeTask(task);
    }

    public void onTaskFailed(DownloadTask task, Exception e) {
        // Failure also hides the deleting indicator, so it does not stay on screen.
        DialogHelper.hideLoading();
        Log.d("Download", "taskFail");
        downloadAdapter.updateTask(task);
    }

    public void onTaskCompleted(DownloadTask task) {
        Log.d("Download", "taskComplete");
        downloadAdapter.updateTask(task);
    }

    public void onTaskRunning2(DownloadTask task) {
        Log.d("Download", "running");
        downloadAdapter.updateTask(task);
    }

    public void onNoBreakPointTask(DownloadTask task) {
    }

    public void onWaitTask(DownloadTask task) {
    }
}
