/*
 * Runs one podcast publish job in two steps: it uploads the audio through
 * PodCastMultiPartUploadManager, then submits the work's details with the attachment id the server
 * returned. The job state is an int kept both in createWorkBean and in PodCastWorkManager. This
 * code uses 1 while running, 2 when paused, 3 on failure and 5 when paused by stopJobByWifi, and
 * posts 4 on success. Each status change is posted on KEY_PUSH_STATUS as Pair(status, Pair(jobId,
 * message)), and progress goes on KEY_PUSH_PROGRESS. A work that already has a proId skips the
 * upload and is only submitted.
 */
package com.belvelio.sasa.common.filehttp.podcast.filehttp;

import android.text.TextUtils;
import android.util.Pair;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.db.podcast.PodCastWorkManager;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;

import java.io.File;

/**
 *<pre>
 *      @desc  : 推文上传工作
 * </pre>
 */
public class PodCastUploadJob {
    private static final String TAG = "PodCastUploadJob";

    private PodCastWorkManager audioPublishDao;
    //任务ID
    private long jobId;
    /**
     * The creation time of the work doubles as jobId and as the database key for state, progress
     * and deletion.
     */
    private PodCastCreateWorkBean createWorkBean;

    private PodCastMultiPartUploadManager audioManager;


    public PodCastUploadJob(PodCastCreateWorkBean createWorkBean) {
        this.createWorkBean = createWorkBean;
        audioPublishDao = PodCastWorkManager.getInstance();
        jobId = createWorkBean.getCreateTime();
    }

    public int getJobStatus(){
        return createWorkBean.getState();
    }

    /**
     * Records state 1 before branching, so a queue that checks getJobStatus sees the job as
     * running even while the upload is still being set up.
     */
    public void startJob(){
        createWorkBean.setState(1);
        audioPublishDao.updateState(jobId,1);
        if(TextUtils.isEmpty(createWorkBean.getProId())){
            uploadAudio();
        }else{
            submitPublishWorks();
        }
    }

    public void stopJob(){
        stopJob(2);
    }

    /**
     * Cancels any chunk upload in progress, then saves the given status and posts it with an empty
     * message.
     */
    private void stopJob(int status){
        if(audioManager != null){
            audioManager.stop();
        }
        createWorkBean.setState(status);
        audioPublishDao.updateState(jobId,status);
        // 通知UI暂停
        LiveBus.getInstance().post(PodCastPushLiveBusKey.KEY_PUSH_STATUS, new Pair(status, new Pair<Long,String>(jobId, "")));
    }

    public void stopJobByWifi(){
        stopJob(5);
    }

    /**
     * 上传音频
     */
    public void uploadAudio() {
        // A missing path and a missing file are handled the same way: state 3 is saved and posted,
        // and no upload starts.
        if (TextUtils.isEmpty(createWorkBean.getAudioPath())) {
            createWorkBean.setState(3);
            audioPublishDao.updateState(jobId,3);
            LiveBus.getInstance().post(PodCastPushLiveBusKey.KEY_PUSH_STATUS, new Pair(3, new Pair<Long,String>(jobId,"Video does not exist")));
            return;
        }
        File videoFile = new File(createWorkBean.getAudioPath());
        if (!videoFile.exists()) {
            createWorkBean.setState(3);
            audioPublishDao.updateState(jobId,3);
            LiveBus.getInstance().post(PodCastPushLiveBusKey.KEY_PUSH_STATUS, new Pair(3, new Pair<Long,String>(jobId,"Video does not exist")));
        } else {
            audioManager = PodCastFileHttpUtil.uploadAudio(videoFile,createWorkBean.getDuration(), new PodCastFileUploadCallback() {
                @Override
                public void onMainProgress(long current, long total, boolean done) {
                    long progress;
                    // Integer arithmetic. A file smaller than one block reports 100 at once.
                    // Otherwise current 500 of total 1000 gives 49, and a finished upload gives 99
                    // until the submit step succeeds.
                    if(total < AppConfig.readBufferBytes){
                        // 不足一块时直接按100%计
                        progress = 100 * total / total;
                    }else{
                        // 减1，上传未结束前不显示100%
                        progress = current * 100 / total - 1;
                    }
                    LiveBus.getInstance().post(PodCastPushLiveBusKey.KEY_PUSH_PROGRESS,new Pair(jobId,progress));
                    audioPublishDao.updateProgress(jobId, (int) progress);
                }

                @Override
                public void onMainFailure(int errCode, String msg) {
                    createWorkBean.setState(3);
                    audioPublishDao.updateState(jobId,3);
                    // 通知UI失败
                    LiveBus.getInstance().post(PodCastPushLiveBusKey.KEY_PUSH_STATUS, new Pair(3, new Pair<Long,String>(jobId,msg)));
                }
                @Override
                public void onMainResponse(PodCastFileUploadBean bean) {
                    // The attachment id is kept on the in-memory work, so restarting this job
                    // object goes straight to the submit step.
                    createWorkBean.setProId(bean.getId());
                    submitPublishWorks();
                }
            });
        }
    }

    /**
     * Sends a POST with a 5-second timeout, and success needs both a transport success and code
     * 200. On success it deletes the database row, posts state 4 and shows a toast. On failure it
     * shows the server message as a toast and saves and posts state 3.
     */
    private void submitPublishWorks(){

        HttpRequest httpRequest = new HttpRequest(AppConfig.ipAddress,"/podcast/app/audio/insertByApp")
                .addParam("albumId",(Object) createWorkBean.getAlbumId())
                .addParam("attachId",(Object) createWorkBean.getProId())
                .addParam("author",(Object) "")
                .addParam("tags",createWorkBean.getSelectedTagsId())
                .addParam("tagUserIds",createWorkBean.getTagUserIds())
                .addParam("title",(Object) createWorkBean.getTitle())
                .setTimeoutSec(5)
                .setPost(true);
        HttpClient.getInstance().send(httpRequest, resp -> {
            if(resp.isOk() && resp.getCode() == 200){
                delDb();
                // 通知UI成功
                LiveBus.getInstance().post(PodCastPushLiveBusKey.KEY_PUSH_STATUS, new Pair(4, new Pair<Long,String>(jobId,"")));
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_tip_upload_done));
            }else{
                ToastUtil.showCustomToastText(resp.getMsg());
                createWorkBean.setState(3);
                audioPublishDao.updateState(jobId,3);
                // 通知UI失败
                LiveBus.getInstance().post(PodCastPushLiveBusKey.KEY_PUSH_STATUS, new Pair(3, new Pair<Long,String>(jobId,resp.getMsg())));
            }
        });
    }

    /**
     * Deletes the saved work by its creation time, which is the jobId unless setJobId changed it.
     */
    public void delDb() {
        PodCastWorkManager.getInstance().deleteByCreateTime(jobId);
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }
}
