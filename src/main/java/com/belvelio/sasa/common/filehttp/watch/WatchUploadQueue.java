/*
 * Keeps one in-memory map of upload jobs keyed by jobId and decides when they run, based on the
 * network type and the netCheck flag. Jobs arrive through addJobByWorks and are started, paused or
 * removed by id. They can also be parked as WIFISTOP, or resumed in bulk, but only WIFISTOP jobs
 * are resumed in bulk. Two LiveBus subscriptions, registered once in the constructor, drop a job
 * on its FINISH event and react to network change broadcasts. A confirmation dialog lets the user
 * turn netCheck off, which starts every parked job.
 */
package com.belvelio.sasa.common.filehttp.watch;

import android.app.Activity;
import android.app.Dialog;
import android.util.Pair;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.friend.CurrentActivityHolder;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 手表推送发布队列
 */
public class WatchUploadQueue {
    /**
     * An id stays in this map from addJob until its FINISH event or removeJob, so PAUSE and ERR
     * jobs stay here too.
     */
    private Map<Long, WatchUploadJob> jobQueue = new ConcurrentHashMap<>();
    private Dialog dialog;
    /**
     * While true, netType 2 parks jobs as WIFISTOP and netType 0 stops running ones. The dialog's
     * OK sets it to false, and nothing shown here sets it back.
     */
    private boolean netCheck = true;

    /**
     * The holder class creates the instance lazily on the first getInstance call, and class
     * initialisation makes that happen once.
     */
    private static class WatchUploadQueueHolder {
        private static WatchUploadQueue uploadQueue = new WatchUploadQueue();
    }

    private WatchUploadQueue() {
        initJObQueue();
    }

    public static WatchUploadQueue getInstance() {
        return WatchUploadQueue.WatchUploadQueueHolder.uploadQueue;
    }

    private void initJObQueue() {

        //手表推送状态变化
        LiveBus.getInstance().observe("watch_push_key_down_status", Pair.class).subscribe(optionStatus -> {
            // The first element is the state; for FINISH, the second element is a pair whose first
            // element is the jobId.
            int state = (int) optionStatus.first;
            if(state == WatchUploadStatus.FINISH) {
                Pair<Long, String> data = (Pair<Long, String>) optionStatus.second;
                jobQueue.remove(data.first);
            }
        });
        //网络状态变化
        LiveBus.getInstance().observe("net_change_broadcast", Integer.class).subscribe(netType -> {
            // A value of 0 does nothing unless some job is START. Any other value resumes
            // WIFISTOP jobs.
            if (jobQueue.size() <= 0) {
                return;
            }

            boolean isStart = false;

            for (WatchUploadJob po : jobQueue.values()) {
                if (po.getJobStatus() == WatchUploadStatus.START) {
                    isStart = true;
                    break;
                }
            }

            if (!isStart && netType == 0) {
                return;
            }

            if (netType == 0) {

                // With netCheck off, a 0 does nothing even while jobs are running.
                if (netCheck) {
                    stopAllByWifi();
                    showWIfiTip();
                }
            } else {
                startAllByWifi();
            }
        });


    }

    private void addJob(WatchUploadJob job, int netType){
        long id = job.getJobId();
        // An existing entry is kept and not replaced; addJobByWorks already skips known ids before
        // calling this.
        if(!jobQueue.containsKey(id)){
            jobQueue.put(id, job);
        }
        // Only START and WIFISTOP jobs run. PAUSE and ERR jobs sit idle until startJob. With
        // netType 2 and checking on, the job is parked as WIFISTOP instead.
        if(job.getJobStatus() == WatchUploadStatus.START || job.getJobStatus() == WatchUploadStatus.WIFISTOP) {
            if(netType != 2 || !netCheck) {
                job.startJob();
            } else {
                job.stopJobByWifi();
            }
        }
    }


    public void addJobByWorks(List<CreateWorkBean>  worksList) {
        // Read once for the whole batch.
        int netType = DeviceUtils.getNetworkType(BaseApplication.getContext());
        for (CreateWorkBean works : worksList) {
            // Only beans with draft 0 are queued, and ids already in the map are skipped, so a
            // repeated load does not start a job twice.
            if(works.getDraft() != 0) continue;
            if(jobQueue.containsKey(works.getCreateTime())){
                continue;
            }
            addJob(new WatchUploadJob(works), netType);
        }

        // This also parks jobs that were already START before this call. The tip shows even if
        // every bean was skipped, because the test uses the list size.
        if(netType == 2 && netCheck && worksList.size() > 0) {
            stopAllByWifi();
            showWIfiTip();
        }
    }


    public void removeJob(long jobId) {
        // The job is removed from the map first, then stopped, which saves and broadcasts PAUSE,
        // and then its row is deleted; an unknown id does nothing.
        WatchUploadJob po = jobQueue.remove(jobId);
        if (po != null) {
            po.stopJob();
            po.delDb();
        }
    }


    public void startJob(long jobId) {
        //netCheck 是否启动网络检测功能
        int netType = netCheck ? DeviceUtils.getNetworkType(BaseApplication.getContext()) : 1;
        WatchUploadJob po = jobQueue.get(jobId);
        if (po != null) {
            if(netType == 2 && netCheck) {
                po.stopJobByWifi();
                showWIfiTip();
            } else {
                po.startJob();
            }
        }
    }

    /**
     * The job becomes PAUSE, which startAllByWifi does not resume.
     */
    public void stopJob(long jobId) {
        WatchUploadJob po = jobQueue.get(jobId);
        if (po != null) {
            po.stopJob();
        }

    }

    /**
     * Only START jobs are parked, so PAUSE and ERR jobs keep their state.
     */
    public void stopAllByWifi() {
        for (WatchUploadJob po : jobQueue.values()) {
            if (po.getJobStatus() == WatchUploadStatus.START) {
                po.stopJobByWifi();
            }
        }
    }

    public void startAllByWifi() {
        for (WatchUploadJob po : jobQueue.values()) {
            if (po.getJobStatus() == WatchUploadStatus.WIFISTOP) {
                po.startJob();
            }
        }
    }



    //----------------------------------UI， 开始---------------------------------------------

    public void showWIfiTip() {
        // At most one tip shows at a time. With no live activity no tip appears, and parked jobs
        // stay WIFISTOP until the network changes or startJob is called.
        if (null != dialog && dialog.isShowing()) {
            return;
        }

        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(StringUtils2.getString(R.string.watch_tip_upload_dialog_title))
                .setContent((CharSequence) StringUtils2.getString(R.string.watch_tip_upload_dialog_content))
                .setOkText(StringUtils2.getString(R.string.watch_setting_continue))
                .setCancelText(StringUtils2.getString(R.string.common_ctrl_cancel))
                .setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onOkClick(ConfirmDialog dialog) {
                        dialog.dismiss();
                        // Clearing netCheck before resuming means later network checks no longer
                        // park these jobs.
                        netCheck = false;
                        startAllByWifi();
                    }

                    @Override
                    public void onCancelClick(ConfirmDialog dialog) {
                        // Cancel leaves the parked jobs as WIFISTOP.
                        dialog.dismiss();
                    }
                });
        dialog = confirmDialog.buildDialog();
        dialog.show();
    }

    //----------------------------------UI，结束---------------------------------------------
}
