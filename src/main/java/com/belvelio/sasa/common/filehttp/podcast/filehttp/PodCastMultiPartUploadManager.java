/*
 * Uploads a local file to the podcast chunk endpoint one fixed-size block at a time, and can
 * resume from progress saved in FileUpDownLoadRepository. executeDownload finds or creates the
 * saved record for the file, keyed by path and MD5, and starts upload at the saved offset. Each
 * successful response moves startOff forward by the block length, saves the finished chunk index
 * and offset, and calls upload again from inside the network callback, so chunks go out one after
 * another in order. Every callback result is posted to the main thread through handler. stop sets
 * isStop and cancels the current call, which ends the chain before the next chunk is sent.
 */
package com.belvelio.sasa.common.filehttp.podcast.filehttp;

import android.os.Handler;
import android.os.Looper;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.FileUpDownLoadBean;
import com.belvelio.sasa.common.db.dao.FileUpDownLoadRepository;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.ApiResp;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.CryptoUtils;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MediaUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Response;

public class PodCastMultiPartUploadManager {
    private static final String TAG = "PodCastMultiPartUploadManager";
    /**
     * Volatile so that stop, called from another thread, sees the call most recently assigned by
     * upload.
     */
    private volatile Call call;
    private long duration;
    FileUpDownLoadRepository fileUpDownLoadDao;
    FileUpDownLoadBean bean;
    private int mChunks;
    /**
     * startOff is the byte offset of the next block to send, and totalLength is the file size read
     * when the upload starts.
     */
    long startOff,totalLength;
    Handler handler = new Handler(Looper.getMainLooper());
    PodCastFileUploadCallback callback;
    private File uploadFile;
    /**
     * Zero-based number of the chunk being sent; it goes up by one after each successful chunk.
     */
    int index = 0;
    private volatile boolean isStop = false;

    public PodCastMultiPartUploadManager(File uploadFile, long duration, PodCastFileUploadCallback callback) {
        this.callback = callback;
        this.uploadFile = uploadFile;
        this.duration = duration;
    }
    /**
     * Returns without any callback when no file was given. Otherwise it starts at chunk 0 for a
     * new record, or resumes from the saved offset and the chunk after the saved key.
     */
    public void executeDownload() {
        if (uploadFile == null){
            return;
        }
        totalLength = uploadFile.length();
        fileUpDownLoadDao = FileUpDownLoadRepository.getInstance();
        // Counts only the full blocks; upload adds one more chunk for a trailing partial block.
        mChunks = (int) (totalLength / AppConfig.readBufferBytes);
        // Type 0 and module 2 are the same values stored on a new record below and passed when the
        // record is deleted after the last chunk.
        bean = fileUpDownLoadDao.findByKeyAndModule(0, 2, uploadFile.getAbsolutePath(), CryptoUtils.md5Hex(uploadFile));
        if (bean == null) {
            bean = new FileUpDownLoadBean();
            bean.setLocFilePath(uploadFile.getAbsolutePath());
            bean.setType(0);
            bean.setModule(2);
            bean.setMD5(CryptoUtils.md5Hex(uploadFile));
            bean.setRandomUUID(MediaUtil.randomUuid());
            bean.setTotalLength(totalLength);
            upload(index, false);
        } else {
            startOff = bean.getDidLength();
            // The saved key is the last chunk the server accepted, so the upload resumes with the
            // chunk after it.
            index = Integer.parseInt(bean.getFileKey()) + 1;
            upload(index, startOff >= totalLength);
        }
    }
    final void upload(int index, boolean isLargeFile){
        if(isStop){
            LogUtils.logWithTag(TAG, "UPLOAD-> stop");
            return;
        }
        // Overrides getApiBaseUrl so the request goes to the full chunk URL on
        // AppConfig.ipAddress.
        ApiReqImpl apiReq = new ApiReqImpl("/podcast/attachInfo/upload/chunk", 2) {
            @Override
            public String getApiBaseUrl() {
                return AppConfig.ipAddress + "/podcast/attachInfo/upload/chunk";
            }
        };
        // Duration is divided by 1000 with integer division, so 65432 is sent as 65. With a block
        // of 1000 bytes and 2500 bytes in total, mChunks is 2 and chunks is sent as 3. With 2000
        // bytes in total, chunks is 2.
        apiReq.setParam("associationType", 3).setParam("duration", duration / 1000).setParam("chunk", index)
                .setParam("chunks", (totalLength % AppConfig.readBufferBytes == 0) ? mChunks : mChunks + 1)
                .setParam("name", uploadFile.getName()).setParam("fileMd5",bean.getMD5()).setParam("fileUuid",bean.getRandomUUID()).setParam("size",bean.getTotalLength());
        apiReq.setMediaType(getMediaType());
        // getBlock returns null on a read error or at end of file; the failure is then reported
        // with code -1 and no progress is saved.
        byte[] block = getBlock(startOff, uploadFile, AppConfig.readBufferBytes);
        if (block == null) {
            handler.post(()-> callback.onMainFailure(-1, "upload fail"));
            return;
        }
        apiReq.setParam("file", block);
        apiReq.setFileName(uploadFile.getName());
        LogUtils.logWithTag(TAG, "UPLOAD->"+startOff + "|"+ FileUtils2.formatSize(startOff) +"|index:"+index + "---parts--->" + block.length +"--totalLength-->"+totalLength+"--mChunks-->"+mChunks);
        call = NetworkEngine.getInstance(BaseApplication.getAppContext()).execute(apiReq, new ApiResp() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                if (callback != null) {
                    // Adds the offset of this chunk so progress covers the whole file. With
                    // startOff 2000 and current 300, the callback gets 2300.
                    long largeCurrent = current + startOff;
                    handler.post(()-> callback.onMainProgress(largeCurrent, totalLength,largeCurrent >= totalLength));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Saves the previous chunk as the last one done and the current block start as the
                // offset, so a resume sends this failed chunk again. Nothing is saved while still
                // on the first chunk.
                if(startOff > 0){
                    bean.setFileKey(String.valueOf(index - 1));
                    bean.setDidLength(startOff);
                    fileUpDownLoadDao.saveOrUpdate(bean);
                }
                if (callback != null) {
                    handler.post(()-> callback.onMainFailure(-1, e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                JsonObject json;
                // A body that is not valid JSON becomes an empty object. Reading code from it then
                // throws below, so code stays -1 and the chunk is reported as failed.
                try{
                    json = new Gson().fromJson(result, JsonObject.class);
                }catch (Exception ex){
                    json = new Gson().fromJson("{}", JsonObject.class);
                    LogUtils.logFormatted("MultiPartUploadManager上传服务器报错");
                }
                int code = -1;
                String msg = "";
                try {
                    code = json.get("code").getAsInt();
                    msg = json.get("msg").getAsString();
                    if (code == 200) {
                        LogUtils.logWithTag(TAG, "onResponse:" + result);
                    } else {
                        LogUtils.logFormattedWithTag(TAG, "onResponse:" + result);
                    }
                } catch (Exception ex) {
                    LogUtils.logMessage(ex.getMessage());
                }
                // A non-200 code reports the server's code and message and stops the chain. The
                // record keeps the progress saved after the previous chunk.
                if (code != 200) {
                    String finalMsg = msg;
                    int finalCode = code;
                    handler.post(()-> callback.onMainFailure(finalCode, finalMsg));
                }else{
                    // block is the array captured from this request, so the offset grows by the
                    // bytes actually sent.
                    startOff +=  block.length;
                    if(startOff < totalLength){
                        if(startOff > 0){
                            bean.setFileKey(String.valueOf(index));
                            bean.setDidLength(startOff);
                            fileUpDownLoadDao.saveOrUpdate(bean);
                        }
                        // Increments the field before passing it, so index and the chunk parameter
                        // stay equal for the next request.
                        upload(++PodCastMultiPartUploadManager.this.index, false);
                    }else{
                        // 上传成功
                        JsonObject dataJson = json.get("data").getAsJsonObject();
                        PodCastFileUploadBean uploadBean = GsonProvider.getGson().fromJson(dataJson.toString(), PodCastFileUploadBean.class);
                        fileUpDownLoadDao.deleteByKeyAndModule(bean.getType(), 2,bean.getLocFilePath(),bean.getMD5());
                        if (callback != null) {
                            handler.post(()-> callback.onMainResponse(uploadBean));
                        }
                    }
                }
            }
        });
        // Handles a stop that ran between the isStop check above and the assignment of call. In
        // that case stop could not cancel this new call, so it is cancelled here.
        if (isStop) {
            call.cancel();
        }
    }

    /**
     * 自定义方块长度读取去字节块
     * @param offset 偏移量
     * @param file 要读块的文件
     * @param block 块字节数组长度
     * @return 字节块，如果读取失败或者没有字节，返回null
     */
    public static byte[] getBlock(long offset, File file, int block) {
        // Reads up to block bytes starting at offset. A short read is copied into a smaller array,
        // so with a block of 1000 and 250 bytes left the result holds 250 bytes. An IOException is
        // logged and gives null, and the file is closed in every case.
        byte[] result = new byte[block];
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            accessFile.seek(offset);
            int readSize = accessFile.read(result);
            if (readSize == -1) {//-1表示没读到数据
                return null; // 表示读取文件结束
            } else if (readSize == result.length) {
                return result;
            } else {
                byte[] tmpByte = new byte[readSize];
                System.arraycopy(result, 0, tmpByte, 0, readSize);
                return tmpByte;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (accessFile != null) {
                try {
                    accessFile.close();
                } catch (IOException e) {
                    LogUtils.logFormattedWithTag(TAG, e.getMessage());;
                }
            }
        }
        return null;
    }

    /**
     * The flag also stops any chunk that a response callback has not yet started.
     */
    public void stop(){
        isStop = true;
        if(call != null){
            call.cancel();
        }
    }

    /**
     * Checks png, then jpg or jpeg, then amr, then mp3, as substrings found past the first
     * character anywhere in the name, so the first group that matches wins. "clip.mp3" gives
     * audio/mp3, and a name matching none of them gives an empty string.
     */
    private String getMediaType(){
        String name = uploadFile.getName();
        if (name.lastIndexOf("png") > 0 || name.lastIndexOf("PNG") > 0) {
            return "image/png";
        } else if (name.lastIndexOf("jpg") > 0 || name.lastIndexOf("JPG") > 0
                || name.lastIndexOf("jpeg") > 0 || name.lastIndexOf("JPEG") > 0) {
            return "image/jpeg";
        } else if (name.lastIndexOf("amr") > 0 || name.lastIndexOf("AMR") > 0) {
            return "audio/amr";
        }else if(name.lastIndexOf("mp3") > 0 || name.lastIndexOf("MP3") > 0){
            return "audio/mp3";
        }
        return "";
    }
}
