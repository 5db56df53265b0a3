/*
 * Keeps one queue of PodCastUploadJobs keyed by jobId and decides from the network type whether to
 * start them. The holder class creates the single instance the first time getInstance is called,
 * and the constructor then subscribes to two LiveBus events. Status 4 removes a job from the
 * queue, and "net_change_broadcast" pauses or resumes jobs. Network type 2 pauses running jobs
 * into state 5 and shows a confirm dialog while netCheck is true. Tapping continue turns netCheck
 * off, and nothing here sets it back, so later starts skip the check.
 */
package com.belvelio.sasa.common.filehttp.podcast.filehttp;

import android.app.Activity;
import android.app.Dialog;
import android.util.Pair;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.friend.CurrentActivityHolder;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *<pre>
 *      @desc  : 推文上传队列
 * </pre>
 */
public class PodCastUploadQueue {
    /**
     * A concurrent map lets the loops over values run while status events remove finished jobs.
     */
    private Map<Long,PodCastUploadJob> jobQueue= new ConcurrentHashMap<>();

    //无wifi下点击继续要设置成不再检查网络的状态
    private boolean netCheck = true;

    /**
     * Kept so that showWIfiTip does not open a second dialog while one is showing.
     */
    private Dialog dialog;

    private PodCastUploadQueue(){
        initJObQueue();
    }

    public static PodCastUploadQueue getInstance() {
        return PodCastQueueHolder.uploadQueue;
    }


    private static class PodCastQueueHolder {
        private static PodCastUploadQueue uploadQueue = new PodCastUploadQueue();
    }

    private void initJObQueue(){
        // 监听上传状态
        LiveBus.getInstance().observe(PodCastPushLiveBusKey.KEY_PUSH_STATUS, Pair.class).subscribe(it -> {
            int status = (int) it.first;
            // Only success removes a job; paused and failed jobs stay in the queue so they can be
            // restarted.
            if(status == 4){
                // 上传成功后从队列移除
                Pair<Long,String> pair = (Pair) it.second;
                jobQueue.remove(pair.first);
            }
        });
        // A value of 0 is ignored unless some job is in state 1; then it pauses uploading jobs and prompts,
        // unless the user already chose to continue. Any other value restarts jobs in state 5.
        LiveBus.getInstance().observe("net_change_broadcast", Integer.class).subscribe(it -> {
            // Nothing to pause or resume when the queue is empty.
            if(jobQueue.size() <= 0){
                return;
            }
            boolean hasUploading = false;
            for (PodCastUploadJob job : jobQueue.values()) {
                //只要有一个上传中的任务就继续处理
                if (job.getJobStatus() == 1) {
                    hasUploading = true;
                    break;
                }
            }
            if (!hasUploading && it == 0) {
                return;
            }
            if(it == 0){
                if(netCheck){
                    stopAllByWifi();
                    showWIfiTip();
                }
            }else{
                startAllByWifi();
            }
        });
    }

    /**
     * Only jobs in state 1 or 5 are started. A netType of 2 puts them into state 5 instead while checking is on. Paused
     * and failed jobs are only registered.
     */
    private void addJob(PodCastUploadJob job, int netType) {
        long jobId = job.getJobId();
        if (!jobQueue.containsKey(jobId)) {
            jobQueue.put(jobId, job);
        }
        if (job.getJobStatus() == 1 || job.getJobStatus() == 5) {
            if (netType != 2 || !netCheck) {
                job.startJob();
            } else {
                job.stopJobByWifi();
            }
        }
    }

    /**
     * Reads the network type once for the whole batch, and skips drafts and works already queued.
     * When any works are passed on network type 2 with checking on, all running jobs are paused
     * and the dialog is shown.
     */
    public void addJobByWorks(List<PodCastCreateWorkBean> jobs){
        int netType = DeviceUtils.getNetworkType(BaseApplication.getAppContext());
        for (PodCastCreateWorkBean works : jobs) {
            if(works.getDraft() == 0 && !jobQueue.containsKey(works.getCreateTime())){
                addJob(new PodCastUploadJob(works),netType);
            }
        }
        if(netType == 2 && netCheck && jobs.size() > 0 ){
            stopAllByWifi();
            showWIfiTip();
        }
    }

    /**
     * Removes the job from the queue first, so the pause it posts cannot reach a queued job, and
     * then deletes its saved work.
     */
    public void removeJob(long flag){
        //手动删除任务，直接把数据库和数据都移除掉
        PodCastUploadJob job = jobQueue.remove(flag);
        if(job != null){
            job.stopJob();
            job.delDb();
        }
    }

    //开始任务
    public void startJob(long flag){
        // When checking is off the network is not queried; 1 only serves as a value other than 2,
        // so the job starts.
        int netType = 1;
        if(netCheck){
            netType = DeviceUtils.getNetworkType(BaseApplication.getAppContext());
        }
        PodCastUploadJob upload = jobQueue.get(flag);
        if(upload != null){
            if(netType == 2 && netCheck){
                upload.stopJobByWifi();
                showWIfiTip();
            }else{
                upload.startJob();
            }
        }
    }

    //暂停任务
    public void stopJob(long flag){
        PodCastUploadJob job = jobQueue.get(flag);
        if(job != null){
            job.stopJob();
        }
    }

    /**
     * Only running jobs move to state 5. Jobs paused by the user keep state 2 and are not
     * restarted by startAllByWifi.
     */
    public void stopAllByWifi(){
        Iterator<PodCastUploadJob> it = jobQueue.values().iterator();
        while (it.hasNext()) {
            PodCastUploadJob job = it.next();
            if(job.getJobStatus() == 1){
                job.stopJobByWifi();
            }
        }
    }

    /**
     * Restarts only jobs in state 5, that is jobs paused by the network check.
     */
    public void startAllByWifi(){
        Iterator<PodCastUploadJob> it = jobQueue.values().iterator();
        while (it.hasNext()){
            PodCastUploadJob job = it.next();
            if (job.getJobStatus() == 5){
                job.startJob();
            }
        }
    }

    /**
     * 非wifi下显示继续上传的确认框
     */
    public void showWIfiTip() {
        //防止还在显示就继续调
        if(dialog != null && dialog.isShowing()){
            return;
        }
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(StringUtils2.getString(R.string.watch_tip_upload_dialog_title))
                .setContent(StringUtils2.getString(R.string.podcast_tip_upload_dialog_content))
                .setOkText(StringUtils2.getString(R.string.watch_setting_continue))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        netCheck = false;
                        startAllByWifi();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });

        dialog = confirmDialog.buildDialog();
        dialog.show();
    }
}
