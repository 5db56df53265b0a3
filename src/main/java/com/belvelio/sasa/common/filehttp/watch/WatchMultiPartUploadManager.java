/*
 * Uploads a video to the watch file service in chunks and can resume after a failure.
 * executeDownload hashes the file, looks up a saved progress record by path and MD5, then calls
 * upload with the next chunk index. Each chunk's WatchMultiPartUploadResponse advances startOff
 * and index and calls upload again, ending with a finish request that carries the screen size.
 * startOff, index, bean and the DAO are shared with that response class. stop sets a volatile flag
 * and cancels the current call under the object's lock.
 */
package com.belvelio.sasa.common.filehttp.watch;

import android.os.Handler;
import android.os.Looper;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.FileUpDownLoadBean;
import com.belvelio.sasa.common.db.dao.FileUpDownLoadRepository;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.CryptoUtils;
import com.belvelio.sasa.common.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Call;

public class WatchMultiPartUploadManager {
    private static final String TAG = "WatchMultiPartUploadManager";
    private File uploadFile;
    FileUploadCallback callback;
    Handler handler;
    private Call call;
    private volatile boolean isStop;
    private String fileMD5;
    private String fileType;
    long totalLength;
    /**
     * Bytes the server has confirmed so far; each chunk is read from this offset.
     */
    long startOff;
    FileUpDownLoadBean bean;
    FileUpDownLoadRepository fileUpDownLoadDao;
    /**
     * One-based number of the chunk being sent, kept in step with the fileKey saved in bean.
     */
    int index = 1;
    private int screenWide,screenHigh;

    public WatchMultiPartUploadManager(File f, FileUploadCallback callback,int screenWide,int screenHigh) {
        this.uploadFile = f;
        this.callback = callback;
        this.screenWide = screenWide;
        this.screenHigh = screenHigh;
        handler = new Handler(Looper.getMainLooper());
    }


    public void stop() {
        synchronized (this) {
            isStop = true;
            if (call != null) {
                call.cancel();
            }
        }
    }

    public void executeDownload() {
        if (uploadFile == null) {
            return;
        }
        totalLength = uploadFile.length();
        fileMD5 = CryptoUtils.md5Hex(uploadFile);
        fileUpDownLoadDao = FileUpDownLoadRepository.getInstance();
        String uploadFileName = uploadFile.getName();
        // With no dot in the name, lastIndexOf returns -1, so the whole name becomes the type.
        fileType = uploadFileName.substring(uploadFileName.lastIndexOf(".") + 1);
        // Looks up with type 0 and module 1, the same values set on a new bean below, so a saved
        // record is found again on retry.
        bean = fileUpDownLoadDao.findByKeyAndModule(0, 1, uploadFile.getAbsolutePath(), fileMD5);
        if (bean == null) {
            bean = new FileUpDownLoadBean();
            bean.setLocFilePath(uploadFile.getAbsolutePath());
            bean.setType(0);
            bean.setModule(1);
            bean.setMD5(fileMD5);
            bean.setTotalLength(totalLength);
            // A new upload starts at offset 0 with chunk 1; the bean is first saved only after a
            // chunk succeeds or a later one fails.
            upload(index,false);
        } else {
            startOff = bean.getDidLength();
            // The saved fileKey is the last confirmed chunk, so the upload continues with the next
            // one. For example, a saved "3" resumes with chunk 4 from the saved byte offset.
            index = Integer.parseInt(bean.getFileKey()) + 1;
            boolean finish = false;
            // If every byte was already confirmed, only the finish request is sent again.
            if (startOff >= totalLength) {
                finish = true;
            }
            upload(index,finish);
        }
    }

    /**
     * 分片上传
     */
    final void upload(int index, boolean finish) {
        // Checked first so no request is built after stop.
        if (isStop) {
            LogUtils.logWithTag(TAG,"UPLOAD-> stop");
            return;
        }
        LogUtils.logWithTag(TAG,"UPLOAD->" + startOff + "|" + FileUtils2.formatSize(startOff)+"|index:"+index);
        ApiReqImpl api = new ApiReqImpl("/watch-file/v1.0/cloud/upload", 2) {
            @Override
            public String getApiBaseUrl() {
                return AppConfig.serverHost + "/watch-file/v1.0/cloud/upload";
            }
        };
        // Every request carries the type, chunk index and file MD5 as fileId, which ties the
        // chunks of one file together.
        api.setParam("fileType",fileType).setParam("index",index).setParam("fileId", fileMD5);
        byte[] parts = null;
        if (!finish) {
            // Chunks are AppConfig.writeBufferBytes long, except the last, which holds only the
            // remaining bytes.
            parts = getBlock(startOff, uploadFile, AppConfig.writeBufferBytes);
            api.setFileName(uploadFile.getName());
            if (parts != null) {
                api.setParam("file",parts);
            }else {
                // getBlock returns null at end of file or on a read error; this ends the upload
                // with no further chunk.
                handler.post(() -> callback.onMainFailure(-1,"upload fail"));
                return;
            }
        }else {
            // The finish request sends no file bytes, only the flag and the dimensions given to
            // the constructor.
            api.setParam("finish",true);
            api.setParam("videoWidth",screenWide);
            api.setParam("videoHeight",screenHigh);
        }
        Call newCall = NetworkEngine.getInstance(BaseApplication.getAppContext()).execute(api, new WatchMultiPartUploadResponse(this,index,finish,parts));
        // Assigning under the lock and checking isStop again means a stop that ran after the early
        // check still cancels the call just created.
        synchronized (this) {
            call = newCall;
            if (isStop && call != null) {
                call.cancel();
            }
        }
    }

    /**
     * 分片获取数据
     *
     * @param offset    读取的起始位置
     * @param file      读取的文件
     * @param byteCount 分配的字节数
     * @return 读取到的数据，已到文件末尾或读取出错时为 null
     */
    public  static byte[] getBlock(long offset, File file, int byteCount) {
        // One read call fills at most byteCount bytes. A shorter read is copied into an
        // exact-length array; for example, 10 bytes left with a 4096-byte buffer gives a 10-byte
        // array. An offset at or past the end returns null.
        byte[] data = new byte[byteCount];
        RandomAccessFile raf = null;
        try {
            int len;
            raf = new RandomAccessFile(file, "r");
            raf.seek(offset);
            len = raf.read(data);
            if (len == -1) {
                return null;
            } else if (byteCount == len) {
                return data;
            } else {
                byte[] rData = new byte[len];
                System.arraycopy(data, 0, rData, 0, len);
                return rData;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    // Errors while closing are ignored, so a block already read is still returned.
                    raf.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }
}
