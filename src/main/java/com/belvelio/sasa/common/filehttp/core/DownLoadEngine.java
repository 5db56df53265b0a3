/*
 * Downloads the media attached to chat messages and reports results to the UI and to storage.
 * doExecutor marks a message with state 200 so that repeat calls are ignored, then queues it.
 * Voice messages (type 3) run one at a time in submission order, and all others run on a pool of
 * three threads. Each task first looks in FileDownloadRepository for a stored local file for the
 * URL and reuses it. Otherwise FileHttpUtil downloads into a type-specific directory. Both
 * outcomes update the message's state and progress, call the optional DownCallBack and post
 * LiveBus refreshes.
 */
package com.belvelio.sasa.common.filehttp.core;

import android.text.TextUtils;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.FileDownloadBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.FileDownloadRepository;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ToastUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadEngine {
    private static DownLoadEngine instance;
    private ExecutorService fixedThreadPool;
    private ExecutorService singleThreadPool;
    private static final int maxThreadNum = 3;
    /**
     * Shared by every download, so progress posts are throttled across all downloads together, not
     * per message. volatile makes writes visible across threads.
     */
    private volatile long lastPostTime = 0;

    private DownLoadEngine() {
        fixedThreadPool = Executors.newFixedThreadPool(maxThreadNum);
        singleThreadPool = Executors.newSingleThreadExecutor();
    }

    /**
     * Creates the engine on first use under a class lock.
     */
    public static final DownLoadEngine getInstance() {
        if (instance == null) {
            synchronized (DownLoadEngine.class) {
                if (instance == null) {
                    instance = new DownLoadEngine();
                }
            }
        }
        return instance;
    }

    public void doExecutor(MyMessage message, boolean showToast) {
        doExecutor(message, showToast, null);
    }

    public void doExecutor(MyMessage message, boolean showToast, DownCallBack callBack) {
        // Returns at once if the message already holds state 200, which is set just below before
        // queuing. A message already queued or running is therefore not queued again. The outcome
        // handlers later set 201 or 202, which lets the message through again.
        if (message.getMsgState() == 200) {
            return;
        }
        message.setMsgState(200);

        if (message.getMsgType() == 3) { //语音文件，单线程按顺序下载
            doSingleExecutor(message, showToast, callBack);
        } else {
            doFixedExecutor(message, showToast, callBack);
        }
    }

    /**
     * Both public queue methods skip the state check and state change that doExecutor applies.
     */
    public void doFixedExecutor(MyMessage message, boolean showToast, DownCallBack downCallBack) {
        fixedThreadPool.execute(new DownloadRunnable(message, showToast, downCallBack));
    }

    public void doSingleExecutor(MyMessage message, boolean showToast, DownCallBack downCallBack) {
        singleThreadPool.execute(new DownloadRunnable(message, showToast, downCallBack));
    }

    private class DownloadRunnable implements Runnable {
        MyMessage message;
        boolean showToast;
        DownCallBack downCallBack;


        public DownloadRunnable(MyMessage message, boolean showToast, DownCallBack downCallBack) {
            this.message = message;
            this.showToast = showToast;
            this.downCallBack = downCallBack;
        }

        @Override
        public void run() {
            download(message, showToast, downCallBack);
        }
    }


    /**
     * Message types other than 2, 3, 4 and 5 leave the URL empty.
     */
    private void download(MyMessage message, boolean showToast, DownCallBack downCallBack) {
        //如果文件是已经下载过的，则使用已经下载过的路径
        String url = "";
        if (message.getMsgType() == 3) {  //语音
            url = message.getMsgJson().getFile_url();
        } else if (message.getMsgType() == 4) { //视频
            url = message.getMsgJson().getFile_url();
        } else if (message.getMsgType() == 2) { //图片
            url = message.getMsgJson().getImg_url();
        } else if (message.getMsgType() == 5) { //文件
            url = message.getMsgJson().getFile_url();
        }

        // A stored record for this URL is reused only when its file still exists; otherwise the
        // file is fetched again.
        FileDownloadBean bean = FileDownloadRepository.getInstance().findByUrl(url);
        if (bean != null && (!TextUtils.isEmpty(bean.getFileLocalPath()) || !FileUtils2.isFileExists(bean.getFileLocalPath()))) {
            File file = new File(bean.getFileLocalPath());
            if (file.exists()) {   //文件存在，则使用原来的文件
                downloadFileSuccess(file, showToast, message, downCallBack);
                return;
            } else { //文件不存在，继续下载
                realDownloadFile(message, url, showToast, downCallBack);
            }
        } else {
            realDownloadFile(message, url, showToast, downCallBack);
        }
    }

    /**
     * downSus is called after the message is saved, and downFail is called after the failure state
     * is set.
     */
    public interface DownCallBack {
        void downSus();

        void downFail();
    }


    private void realDownloadFile(MyMessage message, String fileUrl, boolean showToast, DownCallBack downCallBack) {
        File directory = null;
        // Types other than those handled below leave the directory null.
        if (message.getMsgType() == 3) {       //语音
            directory = FileUtils2.getAudioDir();
        } else if (message.getMsgType() == 4) { //视频
            // Authority 17 switches images and videos to the New directories. The same flag later
            // decides whether the media scanner is told about the file.
            if (UserAuthoritySp.getInstance().isAuthorityEnabled(17)) {
                directory = FileUtils2.getVideoDirNew();
            } else {
                directory = FileUtils2.getVideoDir();
            }
        } else if (message.getMsgType() == 2) { //图片
            if (UserAuthoritySp.getInstance().isAuthorityEnabled(17)) {
                directory = FileUtils2.getImageDirNew();
            } else {
                directory = FileUtils2.getImageDir();
            }
        } else if (message.getMsgType() == 5) { //文件
            directory = FileUtils2.getFileDir();
        }

        //语音和图片不显示进度
        boolean showProgress = message.getMsgType() != 2 && message.getMsgType() != 3;

        FileHttpUtil.downFile(directory, fileUrl, new FileDownloadCallback() {
            @Override
            public void onMainProgress(long progress, long total, boolean finish) {
                LogUtils.logMessage("download=" + progress + "\ntotal=" + total);
                // Posts at most once per second on a clock shared by all downloads. Ticks 0.2 s
                // and 0.9 s after a post are dropped, and one at 1.1 s is posted. The engine's
                // first tick passes the time check because lastPostTime starts at 0.
                if (System.currentTimeMillis() - lastPostTime > 1000 && showProgress) {
                    lastPostTime = System.currentTimeMillis();
                    // file_update carries the bytes received so far, which the list item uses to
                    // draw progress.
                    message.getMyMessageJson().setFile_update(progress);
                    LiveBus.getInstance().post(LiveBusKey.CHAT_DOWNLOAD_MESSAGE_SUCCESS_UPDATE_ITEM, message);
                }
            }

            @Override
            public void onMainFailure(int code, String error) {
                downFileFail(showToast, message, downCallBack);
            }

            @Override
            public void onMainResponse(File downFile) {
                downloadFileSuccess(downFile, showToast, message, downCallBack);
                // The local path is recorded after the success handling, so a later download of
                // the same URL can reuse the file.
                FileDownloadRepository.getInstance().saveLocalPath(fileUrl, downFile.getAbsolutePath());
            }
        });
    }

    /**
     * Resets progress to 0 and sets state 202. Because the state is no longer 200, doExecutor
     * accepts the message again.
     */
    private void downFileFail(boolean showToast, MyMessage message, DownCallBack downCallBack) {
        if (showToast) {
            ToastUtil.showCustomToastText("download error");
        }

        message.getMyMessageJson().setFile_update(0);
        message.setMsgState(202);
        if (message.getMsgType() != 3) { //不是语音文件，则通知刷新
            LiveBus.getInstance().post(LiveBusKey.CHAT_DOWNLOAD_MESSAGE_SUCCESS_UPDATE_ITEM, message);
        }
        if (downCallBack != null) {
            downCallBack.downFail();
        }
    }

    /**
     * Runs for both a fresh download and a reused file. It sets file_update to the message's file
     * size to show completion, stores the local path, sets state 201 and saves the message before
     * any callback or post.
     */
    private void downloadFileSuccess(File downFile, boolean showToast, MyMessage message, DownCallBack downCallBack) {
        if (showToast) {
            ToastUtil.showCustomToastText("download success");
        }

        //更新本地存储成功
        message.getMyMessageJson().setFile_update(message.getFileSize());
        message.getMyMessageJson().setLocal_url(downFile.getPath());
        message.setMsgState(201);
        MessageDao.getInstance().saveOrUpdateMessageIgnoreResult(message);
        if (downCallBack != null) {
            downCallBack.downSus();
        }

        // Voice messages use their own LiveBus key. Other messages use the download-update key;
        // with authority 17, images and videos are also passed to the media scanner, and the
        // boolean marks a video.
        if (message.getMsgType() == 3) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_AUDIO_MESSAGE_SUCCESS_UPDATE_ITEM, message);
        } else {
            //手动更新ui
            LiveBus.getInstance().post(LiveBusKey.CHAT_DOWNLOAD_MESSAGE_SUCCESS_UPDATE_ITEM, message);

            if (UserAuthoritySp.getInstance().isAuthorityEnabled(17)) {
                if (message.getMsgType() == 2 || message.getMsgType() == 4) {
                    ImageUtils2.notifyMediaScanner(BaseApplication.getAppContext(), downFile.getAbsolutePath(), message.getMsgType() == 4);
                }
            }
        }
    }
}
