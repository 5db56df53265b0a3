/*
 * Uploads a file to the "fileservice/fragment" endpoint in consecutive blocks, resuming from a
 * progress record in FileUpDownLoadRepository that is looked up by type, absolute path and MD5.
 * executeDownload hashes the file, loads or creates that record and calls upload. Each successful
 * response advances startOff by the block just sent and calls upload again with the server's file
 * key, so requests are chained one after another from the network callbacks. For fileType 3, the
 * first request sends a JPEG frame taken from the video, and the returned master path is then sent
 * as the thumbnail header on the file blocks. All callbacks reach the caller on the main thread
 * through handler.
 */
package com.belvelio.sasa.common.filehttp.multiPart.upload;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.FileUpDownLoadBean;
import com.belvelio.sasa.common.db.dao.FileUpDownLoadRepository;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.ApiResp;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.util.CryptoUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Response;

public class MultiPartUploadManager {

    private static final int TYPE = 1;//1为上传

    /**
     * File length read once at the start, used both as the progress total and to detect the last
     * block.
     */
    long totalLength;
    /**
     * Byte offset of the next block to send; it starts at 0 or at the saved didLength and only
     * moves after the server accepts a block.
     */
    long startOff;
    FileUploadCallback callback;
    FileUpDownLoadRepository fileUpDownLoadDao;


    /**
     * Progress record for this file; a non-empty videoFramPath also marks that the video frame has
     * already been uploaded.
     */
    FileUpDownLoadBean bean;
    private String fileMD5;
    private File uploadFile;
    int fileType;


    private boolean fromIM;
    Handler handler;

    /**
     * @param fileType 文件类型，3为视频
     */
    public MultiPartUploadManager(File uploadFile, int fileType, boolean fromIM, FileUploadCallback multipartCallback) {
        this.uploadFile = uploadFile;
        this.fileType = fileType;
        callback = multipartCallback;
        this.fromIM = fromIM;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 上传
     */
    public void executeDownload() {
        if (uploadFile == null) {
            return;
        }
        // The length is read before hashing, so both describe the file as it was when the upload
        // started.
        totalLength = uploadFile.length();
        //对文件进行MD5
        fileMD5 = CryptoUtils.md5Hex(uploadFile);

        fileUpDownLoadDao = FileUpDownLoadRepository.getInstance();
        // The lookup key includes the MD5, so a record is matched to the file's content as well as
        // its path.
        bean = fileUpDownLoadDao.findByKey(TYPE, uploadFile.getAbsolutePath(), fileMD5);
        // A new record is not stored here; it is only persisted by onFailure once some progress
        // exists.
        if (bean == null) {
            bean = new FileUpDownLoadBean();
            bean.setLocFilePath(uploadFile.getAbsolutePath());
            bean.setType(TYPE);
            bean.setMD5(fileMD5);
            bean.setTotalLength(totalLength);
            // An empty key means no filekey header is sent, so the server starts a new upload.
            upload("");
        } else {
            // Resume at the saved offset and reuse the key that the server gave for the earlier
            // blocks.
            startOff = bean.getDidLength();
            upload(bean.getFileKey());
        }
    }

    final void upload(String fileKey) {
        LogUtils.logFormattedWithTag("UPLOAD->", "" + startOff);
        ApiReqImpl apiReq = new ApiReqImpl("fileservice/fragment", 2);
        if (!TextUtils.isEmpty(fileKey)) {
            apiReq.setHeaderParam("filekey", fileKey);
        }
        apiReq.setHeaderParam("startoff", String.valueOf(startOff));
        if (fromIM) {
            apiReq.setHeaderParam("from", String.valueOf(1));
        }
        final byte[] frameByte;
        // This branch runs once for a video with no frame path yet: the frame goes up alone as a
        // single last piece with type 1. If frame extraction fails, filemd5 falls back to a
        // timestamp string.
        if (this.fileType == 3 && (TextUtils.isEmpty(bean.getVideoFramPath()))) {
            frameByte = getFrameByte(uploadFile.getAbsolutePath());
            apiReq.setHeaderParam("type", String.valueOf(1));
            apiReq.setFileName(System.currentTimeMillis() + ".png");
            apiReq.setHeaderParam("isLastPiece", "1");
            if (frameByte != null) {
                apiReq.setHeaderParam("filemd5", MD5Utils.toMd5Hex(frameByte));
            } else {
                apiReq.setHeaderParam("filemd5", "" + System.currentTimeMillis());
            }
        } else {
            apiReq.setHeaderParam("filemd5", fileMD5);
            // Returns up to AppConfig.readBufferBytes bytes from startOff, or null when the read
            // fails or startOff is at or past the end, for example with an empty file.
            frameByte = getBlock(startOff, uploadFile, AppConfig.readBufferBytes);
            apiReq.setHeaderParam("type", String.valueOf(fileType));
            if (fileType == 3 && !TextUtils.isEmpty(bean.getVideoFramPath())) {
                apiReq.setHeaderParam("thumbnail", bean.getVideoFramPath());
            }
            apiReq.setFileName(uploadFile.getName());
            // An unreadable block fails at once without sending a request.
            if (frameByte == null) {
                handler.post(() -> callback.onMainFailure(-1, "upload fail"));
                return;
            }
            // With a 2500-byte file and a 1024-byte buffer, blocks start at 0, 1024 and 2048; the
            // third read returns 452 bytes, and 452 + 2048 = 2500, so only that request is flagged
            // as the last piece.
            if (frameByte.length + startOff >= totalLength) {
                apiReq.setHeaderParam("isLastPiece", "1");//是否是分包最后一个
            }
        }
        apiReq.setParam("file", frameByte);
        NetworkEngine.getInstance(BaseApplication.getAppContext()).execute(apiReq, new ApiResp() {
            @Override
            public void onProgress(long currProgress, long totalProgress, boolean done) {
                if (callback != null) {
                    // Progress is offset by the bytes already confirmed: 300 bytes into the second
                    // block of the example reports 1324 of 2500.
                    final long currMax = startOff + currProgress;
                    handler.post(() -> callback.onMainProgress(currMax, totalLength, currMax >= totalLength));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Progress is saved only if a block was confirmed or the frame was already sent,
                // so a failure on the very first request leaves no record and the next attempt
                // starts from scratch.
                if (startOff > 0 || !TextUtils.isEmpty(bean.getVideoFramPath())) {
                    bean.setDidLength(startOff);
                    fileUpDownLoadDao.saveOrUpdate(bean);
                }
                if (callback != null) {
                    handler.post(() -> callback.onMainFailure(-1, e.toString()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                JsonObject jsonObject;
                try {
                    // An unparsable body becomes an empty object, so code stays -1 and the
                    // response is reported as a failure.
                    jsonObject = new Gson().fromJson(json, JsonObject.class);
                } catch (Exception e) {
                    jsonObject = new Gson().fromJson("{}", JsonObject.class);
                    LogUtils.logMessage("MultiPartUploadManager上传服务器报错");
                }
                // If "code" is present but "codeMsg" is missing, code keeps the parsed value and
                // message stays empty.
                int code = -1;
                String message = "";
                try {
                    code = jsonObject.get("code").getAsInt();
                    message = jsonObject.get("codeMsg").getAsString();
                } catch (Exception ignore) {
                }

                //服务器返回错误
                if (code != 0) {
                    int finalCode = code;
                    String finalMsg = message;
                    handler.post(() -> callback.onMainFailure(finalCode, finalMsg));
                    // Any non-zero code removes the saved record, so the next attempt restarts at
                    // offset 0 instead of resuming.
                    fileUpDownLoadDao.deleteByKey(bean.getType(), bean.getLocFilePath(), bean.getMD5());
                } else {
                    JsonObject data = jsonObject.getAsJsonObject("data");
                    FileUploadBean uploadFileInfo = new Gson().fromJson(data, FileUploadBean.class);
                    // After the frame upload, its master path is stored and the upload restarts
                    // with an empty key. startOff is not advanced because the frame bytes are not
                    // part of the file, and a non-empty path sends the next call into the block
                    // branch.
                    if (fileType == 3 && TextUtils.isEmpty(bean.getVideoFramPath())) {
                        bean.setVideoFramPath(uploadFileInfo.getMaster());
                        upload("");
                        return;
                    }

                    // frameByte here is the file block that this request carried.
                    startOff += frameByte.length;
                    if (startOff < totalLength) {
                        // The key is kept in the record as well, so a later failure can save it
                        // and resume with it.
                        bean.setFileKey(uploadFileInfo.getFileKey());
                        upload(uploadFileInfo.getFileKey());
                    } else {
                        // Upload complete: the record is dropped, and the frame path, if any, is
                        // passed back as slave next to the server's file info.
                        fileUpDownLoadDao.deleteByKey(bean.getType(), bean.getLocFilePath(), bean.getMD5());
                        if (callback != null) {
                            uploadFileInfo.setSlave(bean.getVideoFramPath());
                            handler.post(() -> callback.onMainResponse(uploadFileInfo));
                        }
                    }
                }
            }
        });
    }

    /**
     * 得到文件分块
     */
    public static byte[] getBlock(long offset, File file, int blockSize) {
        // 初始化一个blockSize大小的字节数组
        byte[] result = new byte[blockSize];
        // 随机读写文件
        RandomAccessFile accessFile = null;
        try {
            accessFile = new RandomAccessFile(file, "r");
            // 将文件指针移到offset位置
            accessFile.seek(offset);
            // 读取最多blockSize大小的数据到result中
            int readSize = accessFile.read(result);
            if (readSize == -1) {// 读到文件末尾
                return null;
            } else if (readSize == blockSize) {// 读满整块
                return result;
            } else { // 最后一块
                byte[] tmpByte = new byte[readSize];
                System.arraycopy(result, 0, tmpByte, 0, readSize);
                return tmpByte;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (accessFile != null)
                    accessFile.close();
            } catch (IOException e) {
                // A failed close is ignored; the bytes already read are still returned.
                accessFile = null;
            }
        }
        // Reached only after an IOException, which is printed; callers treat the null as a read
        // failure.
        return null;
    }


    /**
     * Grabs a frame with MediaMetadataRetriever and returns it as JPEG bytes at quality 90. It
     * returns null for an empty path, a source that cannot be opened or no frame, and it releases
     * the retriever on every path after creating it.
     */
    public static byte[] getFrameByte(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
        } catch (Exception e) {
            e.printStackTrace();
            try { mmr.release(); } catch (java.io.IOException ignored) { }
            return null;
        }
        Bitmap bitmap = mmr.getFrameAtTime(); // 获取第一帧图片
        if (bitmap == null) {
            try { mmr.release(); } catch (java.io.IOException ignored) { }
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        byte[] frameByte = baos.toByteArray();
        // The bitmap is recycled once compressed, since only the bytes are needed.
        bitmap.recycle();
        try { mmr.release(); } catch (java.io.IOException ignored) { }
        return frameByte;
    }

}
