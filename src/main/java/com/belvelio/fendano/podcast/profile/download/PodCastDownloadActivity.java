/*
 * Lists the app's Aria download tasks in a RecyclerView and keeps each row in step with Aria's
 * download callbacks. onCreate registers this activity with Aria so the DownloadTaskListener
 * methods fire, and initView builds the adapter from AriaDownloadDataHelper.getTaskList(this, 1).
 * Every Aria callback casts its ITask to DownloadTask and forwards it to an item method, which
 * then replaces the matching row, removes it or does nothing. Tapping a row's progress area
 * resumes or stops that task by its state. The delete button opens a confirmation dialog whose
 * confirm path deletes the local file and cancels the task, and onTaskCancel then takes the row
 * out.
 */
package com.belvelio.fendano.podcast.profile.download;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.AriaDownloadDataHelper;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.core.task.ITask;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.common.view.TitleBar;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.base.BasePodCastActivity;
import com.belvelio.fendano.podcast.base.BasePodCastViewModel;
import com.belvelio.fendano.podcast.profile.download.adapter.PodCastDownloadAdapter;

public class PodCastDownloadActivity extends BasePodCastActivity<BasePodCastViewModel> implements DownloadTaskListener {

    /**
     * Created in initView; the non-empty task callbacks below use it to update or remove rows by
     * URL.
     */
    private PodCastDownloadAdapter adapter;
    /**
     * Holds the latest confirmation dialog so onDestroy can dismiss it; each showCancelDialog call
     * overwrites it.
     */
    private Dialog dialog;

    /**
     * Starts the screen with no extras; everything it shows comes from Aria's stored task list.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PodCastDownloadActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册Aria
        Aria.download(this).register();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_podcast_my_download_item;
    }

    @Override
    public void initView() {
        TitleBar titleBar = findViewById(R.id.tb_title);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        //设置TitleBar样式
        titleBar.applyDefaultStyle();
        titleBar.setTitle(StringUtils2.getString(R.string.watch_profile_download));
        titleBar.titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.text_color_purple_deep));
        titleBar.setLeftIcon(R.drawable.post_icon_back);
        // 设置LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        //禁止recyclerview的item刷新闪动
        disableItemAnimation(recyclerView);

        //创建适配器，设置给Recycler
        adapter = new PodCastDownloadAdapter(AriaDownloadDataHelper.getTaskList(this, 1));
        // The adapter's data is the list from getTaskList; updateTask and removeTask later edit
        // the adapter's data in place, matching rows by URL rather than by position.
        recyclerView.setAdapter(adapter);

        //空布局
        View emptyView = LayoutInflater.from(context).inflate(R.layout.view_placeholder_figure, null);
        // Shown by the adapter while its data list is empty, e.g. when Aria has no tasks of the
        // requested kind.
        adapter.setEmptyView(emptyView);

        adapter.setItemListener(new PodCastDownloadAdapter.ItemActionListener() {
            @Override
            public void onDeleteClick(DownloadEntity entity, SwipeMenuView view) {
                showCancelDialog(entity);
            }

            @Override
            public void onProgressClick(DownloadEntity entity, int position) {
                // States 3, 0 and 2 call resume, state 4 calls stop, and any other state makes no
                // Aria call; e.g. a row in state 4 is stopped, while a row in state 1 only gets
                // redrawn.
                switch (entity.getState()) {
                    case 3:
                    case 0:
                        Aria.download(this).load(entity.getId()).resume();
                        break;
                    case 4:
                        Aria.download(this).load(entity.getId()).stop();
                        break;
                    case 2:
                        Aria.download(this).load(entity.getId()).resume();
                        break;
                    default:

                }
                // Redraws at once with the entity as it is now; the new state arrives later
                // through an Aria callback and updateTask.
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * 是否确定取消当前这条数据
     */
    private void showCancelDialog(DownloadEntity entity) {
        // Confirm deletes the file at getFilePath first and passes that call's boolean result to
        // cancel; the row itself is removed only when Aria reports onTaskCancel. Cancel does
        // nothing.
        dialog = DialogHelper.showDialog(this, 0, StringUtils2.getString(R.string.podcas_create_release_title),
                StringUtils2.getString(R.string.podcas_create_release_tips),
                StringUtils2.getString(R.string.post_ctrl_confirm),
                StringUtils2.getString(R.string.post_ctrl_cancel),
                new DialogHelper.OkCancelCallback() {
            @Override
            public void onOk() {
                Aria.download(this).load(entity.getId()).cancel(FileUtils2.deleteFile(entity.getFilePath()));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Dismisses only a showing dialog, but clears the reference in every case so a closed dialog
     * is not kept.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    @Override
    public void onWait(ITask task) {
        // Each listener callback casts to DownloadTask, so it relies on Aria delivering only
        // download tasks to a listener registered through Aria.download.
        onWaitTask((DownloadTask) task);
    }

    @Override
    public void onPre(ITask task) {
        onPreTask((DownloadTask) task);
    }

    @Override
    public void onTaskPre(ITask task) {
        onTaskPreparing((DownloadTask) task);
    }

    @Override
    public void onTaskResume(ITask task) {
        onTaskResumeItem((DownloadTask) task);
    }

    @Override
    public void onTaskStart(ITask task) {
        onTaskStartItem((DownloadTask) task);
    }

    @Override
    public void onTaskStop(ITask task) {
        onTaskStopItem((DownloadTask) task);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onTaskCancel(ITask task) {
        onTaskCancelItem((DownloadTask) task);
    }

    @Override
    public void onTaskFail(ITask task, Exception e) {
        onTaskFailItem((DownloadTask) task, e);
    }

    @Override
    public void onTaskComplete(ITask task) {
        onTaskCompleteItem((DownloadTask) task);
    }

    @Override
    public void onNoSupportBreakPoint(ITask task) {
        onNoBreakPointSupport((DownloadTask) task);
    }

    @Override
    public void onTaskRunning(ITask task) {
        onTaskRunningItem((DownloadTask) task);
    }

    /**
     * The wait, pre, preparing and no-breakpoint hooks are left empty, so those events leave the
     * list untouched.
     */
    public void onWaitTask(DownloadTask task) {

    }

    public void onPreTask(DownloadTask task) {

    }

    public void onTaskPreparing(DownloadTask task) {

    }

    /**
     * Resume, start, stop, fail, complete and running all go through updateTask, which copies the
     * task's current entity into the matching row.
     */
    public void onTaskResumeItem(DownloadTask task){
        adapter.updateTask(task);
    }

    public void onTaskStartItem(DownloadTask task) {
        adapter.updateTask(task);
    }

    public void onTaskStopItem(DownloadTask task) {
        adapter.updateTask(task);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void onTaskCancelItem(DownloadTask task) {
        // Cancel is the only event that removes a row; a URL not in the list is ignored.
        adapter.removeTask(task);
    }

    public void onTaskFailItem(DownloadTask task, Exception e) {
        adapter.updateTask(task);
    }

    public void onNoBreakPointSupport(DownloadTask task) {

    }

    public void onTaskCompleteItem(DownloadTask task) {
        adapter.updateTask(task);
    }

    public void onTaskRunningItem(DownloadTask task) {
        adapter.updateTask(task);
    }

    /**
     * Running updates call notifyItemChanged repeatedly; zero durations and no change animations
     * keep rows from flashing on each update. Null view or animator skips this, and the cast needs
     * a SimpleItemAnimator, which RecyclerView's default DefaultItemAnimator is.
     */
    public void disableItemAnimation(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
            if (animator != null) {
                animator.setAddDuration(0);
                animator.setChangeDuration(0);
                animator.setMoveDuration(0);
                animator.setRemoveDuration(0);
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }
    }
}
