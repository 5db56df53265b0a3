/*
 * Uploads one image for the watch. executeDownload compresses the file to bytes; if that fails, it
 * posts a failure to the main thread. Otherwise it sends one multipart request to the picture
 * upload path under AppConfig.serverHost. The resulting OkHttp Call is kept so stop can cancel it.
 * WatchImageUploadResponse reads the package-visible callback and handler fields to report the
 * outcome.
 */
package com.belvelio.sasa.common.filehttp.watch;

import android.os.Handler;
import android.os.Looper;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ImageCompressor;

import java.io.File;

import okhttp3.Call;

public class WatchImageUploadManager {
    private File uploadFile;
    FileUploadCallback callback;
    /**
     * Bound to the main looper so every callback posted through it runs on the UI thread.
     */
    Handler handler ;
    /**
     * Stays null until upload has dispatched the request, so a stop before that cancels nothing.
     */
    private Call call;
    public WatchImageUploadManager(File f,FileUploadCallback callback) {
        this.uploadFile = f;
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());
    }

    public void executeDownload() {
        if (uploadFile == null) {
            return;
        }
        upload();
    }

    public void stop() {
        if (call != null) {
            call.cancel();
        }
    }

    private void upload() {
        LogUtils.logWithTag("UPLOAD->", "watch image upload");
        byte[] imageBytes = getImageByte();
        if (imageBytes == null) {
            if (callback != null) {
                handler.post(() -> callback.onMainFailure(-1, "watch image compress failed"));
            }
            return;
        }
        ApiReqImpl api = new ApiReqImpl("/watch-file/v1.0/cloud/upload/pic", 2) {
            @Override
            public String getApiBaseUrl() {
                return AppConfig.serverHost + "/watch-file/v1.0/cloud/upload/pic";
            }
        };
        api.setFileName(uploadFile.getName());
        api.setParam("file",imageBytes);
        api.setMediaType(getMediaType());
        call = NetworkEngine.getInstance(BaseApplication.getAppContext()).execute(api, new WatchImageUploadResponse(this));
    }

    private byte[] getImageByte() {
        try {
            // Any exception from compression is turned into null, which upload reports as a
            // failure with code -1.
            return new ImageCompressor(uploadFile.getAbsolutePath(), null).compressToBytes();
        }
        catch (Exception e) {
            LogUtils.logWithTag("UPLOAD->", "watch image compress failed: " + e);
            return null;
        }
    }

    /**
     * Matches the text anywhere after the first character, not only as the extension. For example,
     * "a.png.jpg" yields image/png, while a name starting with "png" fails the > 0 test. Names
     * with neither text give an empty string.
     */
    private String getMediaType(){
        String uploadFileName = uploadFile.getName();
        if (uploadFileName.lastIndexOf("png") > 0 || uploadFileName.lastIndexOf("PNG") > 0) {
            return "image/png";
        } else if (uploadFileName.lastIndexOf("jpg") > 0 || uploadFileName.lastIndexOf("JPG") > 0 || uploadFileName.lastIndexOf("jpeg") > 0 || uploadFileName.lastIndexOf("JPEG") > 0) {
            return "image/jpeg";
        }
        return "";
    }
}
