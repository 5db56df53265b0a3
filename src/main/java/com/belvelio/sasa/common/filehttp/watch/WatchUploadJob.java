/*
 * Drives one watch publish through up to three steps: cover image upload, video upload, then a
 * request that adds the video. startJob picks the first step whose result is still missing on the
 * bean. Each step's success callback saves its result and calls the next, so a stopped job resumes
 * where it left off. Each state change is written to CreateWorkManager under jobId and sent on
 * LiveBus as a state paired with (jobId, message); progress is sent as (jobId, percent). The queue
 * reads the bean state through getJobStatus to decide which jobs to run.
 */
package com.belvelio.sasa.common.filehttp.watch;

import android.text.TextUtils;
import android.util.Pair;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.watch.CreateWorkBean;
import com.belvelio.sasa.common.db.local.CreateWorkManager;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ToastUtil;

import java.io.File;

public class WatchUploadJob {

    private static final String TAG = "WatchUploadJob";

    /**
     * The job writes state, cover URL, total length, proId and video URL onto this bean, and
     * pushWatch sends the whole bean as the request parameters.
     */
    private CreateWorkBean createWorkBean;
    private CreateWorkManager watchPublishDao;
    private WatchImageUploadManager imageManager;
    private WatchMultiPartUploadManager videoManager;
    /**
     * Byte counts used for progress: the total is cover size plus video size, and the image length
     * is the cover size. Both stay 0 until a step fills them, and a 0 total turns off progress
     * reporting.
     */
    private long uploadTotalLength;
    private long uploadImageLength;
    /**
     * Taken from the bean's creation time; it is the database key for every dao call here and the
     * key the queue stores the job under.
     */
    private long jobId;


    public WatchUploadJob(CreateWorkBean createWorkBean) {
        this.createWorkBean = createWorkBean;
        watchPublishDao = CreateWorkManager.getInstance();
        this.jobId  = createWorkBean.getCreateTime();
    }

    public int getJobStatus(){
        return createWorkBean.getState();
    }

    public void startJob(){

        // State is set before any step begins, so the queue sees START while uploads run; the uuid
        // is saved along with it.
        createWorkBean.setState(WatchUploadStatus.START);
        watchPublishDao.updateStateAndUuid(jobId, WatchUploadStatus.START, createWorkBean.getCreateUuid());
        // Example: a bean with a cover URL but no proId skips the image and resumes at the video;
        // a bean with both goes straight to pushWatch.
        if(TextUtils.isEmpty(createWorkBean.getCoverUrl())){
            uploadImage();
        }else if(TextUtils.isEmpty(createWorkBean.getProId())){
            uploadVideo();
        }else{
            pushWatch();
        }
    }

    public void stopJob(){
        stopJob(WatchUploadStatus.PAUSE);
    }
    /**
     * Only one manager is stopped. videoManager exists only once the image step has finished, so
     * it takes precedence over the earlier imageManager. The state is then saved and announced
     * with an empty message, and a later startJob resumes from the bean fields.
     */
    private void stopJob(int state){
        if(null != videoManager){
            videoManager.stop();
        }else if(null != imageManager){
            imageManager.stop();
        }

        createWorkBean.setState(state);
        watchPublishDao.updateState(jobId, state);
        LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(state, new Pair<>(jobId, "")));
    }
    public void stopJobByWifi(){
        stopJob(WatchUploadStatus.WIFISTOP);
    }
    /**
     * Both files are checked before anything is sent, since the video step after this needs the
     * video path too. Any missing path or file ends the job as ERR with a message.
     */
    private void uploadImage() {
        if(TextUtils.isEmpty(createWorkBean.getCoverPath())) {
            createWorkBean.setState(WatchUploadStatus.ERR);
            watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
            LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, "cover file does not exist")));
            return;
        }
        File fileReq = new File(createWorkBean.getCoverPath());
        if(!fileReq.exists()) {
            createWorkBean.setState(WatchUploadStatus.ERR);
            watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
            LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, "cover file does not exist")));
            return;
        }

        if(TextUtils.isEmpty(createWorkBean.getVideoPath())) {
            createWorkBean.setState(WatchUploadStatus.ERR);
            watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
            LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, "Video does not exist")));
            return;
        }
        File fileVideo = new File(createWorkBean.getVideoPath());
        if(!fileVideo.exists()) {
            createWorkBean.setState(WatchUploadStatus.ERR);
            watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
            LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, "Video does not exist")));
            return;
        }

        // Example: a 200-byte cover and an 800-byte video give a total of 1000, and both steps
        // report progress out of that whole.
        uploadImageLength = fileReq.length();
        uploadTotalLength = uploadImageLength + fileVideo.length();
        imageManager = WatchFileHttpUtil.uploadImage(fileReq, new FileUploadCallback() {
            @Override
            public void onMainProgress(long progress, long total, boolean done) {
                // Guards the divisions below against a zero total, as with an empty cover and an
                // empty video.
                if(uploadTotalLength == 0) return;
                LogUtils.logWithTag(TAG, "upload image="+((uploadImageLength+progress) *100)/uploadTotalLength);
                // Image progress is scaled against the total, so 100 of 200 cover bytes with a
                // total of 1000 reports 10.
                LiveBus.getInstance().send("watch_push_key_down_progress", new Pair<>(jobId, (progress * 100)/uploadTotalLength));
                watchPublishDao.updateProgress(jobId, (int)((progress * 100)/uploadTotalLength));
            }

            @Override
            public void onMainFailure(int errCode, String errMsg) {
                createWorkBean.setState(WatchUploadStatus.ERR);
                watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
                LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, errMsg)));
            }

            @Override
            public void onMainResponse(FileUploadBean fileUploadBean) {
                // The cover URL and total length are saved to the database before the video
                // starts, so a job rebuilt later can skip the image and read the total back.
                createWorkBean.setCoverUrl(fileUploadBean.getMaster());
                createWorkBean.setTotalLength(uploadTotalLength);
                watchPublishDao.updateCoverAndLength(jobId, fileUploadBean.getMaster(), uploadTotalLength);
                uploadVideo();
            }
        });

    }

    public void uploadVideo() {
        if(TextUtils.isEmpty(createWorkBean.getVideoPath())) {
            createWorkBean.setState(WatchUploadStatus.ERR);
            watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
            LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, "Video does not exist")));
            return;
        }
        File fileVideo = new File(createWorkBean.getVideoPath());
        if(!fileVideo.exists()) {
            createWorkBean.setState(WatchUploadStatus.ERR);
            watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
            LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, "Video does not exist")));
            return;
        }

        // When the job resumes at the video step, the image step did not run in this object. The
        // total is therefore read back from the bean, and the cover length is derived from it.
        if(uploadTotalLength == 0){
            // If the stored total is also 0, the guard in onMainProgress drops all progress events
            // for this step.
            uploadTotalLength = createWorkBean.getTotalLength();
            // Example: a stored total of 1000 and an 800-byte video give an image length of 200;
            // max keeps it at 0 if the video is now larger than the total.
            uploadImageLength = Math.max(0, uploadTotalLength - fileVideo.length());
        }

        videoManager = WatchFileHttpUtil.uploadVideo(fileVideo, new FileUploadCallback() {
            @Override
            public void onMainProgress(long progress, long total, boolean done) {
                if(uploadTotalLength == 0) return;
                // Adds the finished cover bytes and subtracts 1. With 200 cover bytes, a total of
                // 1000 and all 800 video bytes sent, (1000*100/1000)-1 gives 99, so this step
                // never reports 100.
                long p = (((uploadImageLength+progress) *100)/uploadTotalLength) - 1;
                LogUtils.logWithTag(TAG, "upload video="+((uploadImageLength+progress) *100)/uploadTotalLength);
                LiveBus.getInstance().send("watch_push_key_down_progress", new Pair<>(jobId, p));
                watchPublishDao.updateProgress(jobId, (int)p);
            }

            @Override
            public void onMainFailure(int errCode, String errMsg) {
                createWorkBean.setState(WatchUploadStatus.ERR);
                watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
                LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, errMsg)));
            }

            @Override
            public void onMainResponse(FileUploadBean fileUploadBean) {
                LogUtils.logWithTag(TAG, "url="+fileUploadBean.getMaster());
                // The video results go onto the bean only, and pushWatch then sends them as
                // request parameters.
                createWorkBean.setProId(fileUploadBean.getMaster());
                createWorkBean.setVideoUrl(fileUploadBean.getSlave());
                pushWatch();
            }
        }, createWorkBean.getScreenWide(), createWorkBean.getScreenHigh());
    }

    public void pushWatch(){
        // The whole bean is sent as the parameters, so it must already hold the cover URL, proId
        // and video URL from the earlier steps.
        HttpRequest request = new HttpRequest(AppConfig.buildFlavor, "/watch/v1.0/video/add").setParams(createWorkBean);
        HttpClient.getInstance().execute(request, (BaseResp resp) -> {
            if (resp.isOk()) {
                // On success the database row is deleted and FINISH is broadcast, which the queue
                // uses to drop the job; the bean state itself is not set to FINISH.
                delDb();
                LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.FINISH, new Pair<>(jobId, "")));
            } else {
                // A failed response leaves the cover URL and proId on the bean, so a later
                // startJob retries only this request.
                createWorkBean.setState(WatchUploadStatus.ERR);
                watchPublishDao.updateState(jobId, WatchUploadStatus.ERR);
                LiveBus.getInstance().send("watch_push_key_down_status", new Pair<>(WatchUploadStatus.ERR, new Pair<>(jobId, resp.getMsg())));
                ToastUtil.showCustomToastText(resp.getMsg());
            }
        });
    }

    public void delDb(){
        CreateWorkManager.getInstance().deleteByCreateTime(jobId);
    }

    public long getJobId() {
        return jobId;
    }

    /**
     * Changes only the key used by later dao calls and by getJobId; the bean's creation time is
     * left as it was.
     */
    public void setJobId(long jobId) {
        this.jobId = jobId;
    }
}
