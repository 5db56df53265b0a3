/*
 * Uploads one image to the license upload endpoint and reports progress, failure or the returned
 * server path to a FileUploadCallback on the main thread. executeDownload drives the chain: upload
 * builds the request, getImageByte compresses the file and logs any compression error,
 * getMediaType picks the content type from the name, and the NetworkEngine response is parsed as
 * JSON. The running Call is kept so stop() can cancel it.
 */
package com.belvelio.sasa.common.filehttp.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.FileUploadCallback;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.ApiResp;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ImageCompressor;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class LiveImageUploadManagerTwo {
    private File uploadFile;
    FileUploadCallback callback;
    /**
     * Assigned only after NetworkEngine.execute returns, so stop() called earlier, or after a
     * compression failure, has nothing to cancel.
     */
    private Call call;
    /**
     * Created on the main looper, so every callback posted through it runs on the main thread no
     * matter which thread runs the upload.
     */
    Handler handler;

    public LiveImageUploadManagerTwo(File uploadFile, FileUploadCallback callback) {
        this.uploadFile = uploadFile;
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
        LogUtils.logWithTag("UPLOAD->", "live image upload");
        ApiReqImpl apiReq = new ApiReqImpl("/donate/record/upload/license", 2) {
            @Override
            public String getApiBaseUrl() {
                return AppConfig.macAddress + "/donate/record/upload/license";
            }
        };
        apiReq.setFileName(uploadFile.getName());
        // If compression throws, getImageByte returns null and the failure goes to the callback.
        byte[] imageBytes = getImageByte();
        if (imageBytes == null) {
            if (callback != null) {
                handler.post(() -> callback.onMainFailure(-1, "image compression failed"));
            }
            return;
        }
        apiReq.setParam("file", imageBytes);
        apiReq.setMediaType(getMediaType());
        call = NetworkEngine.getInstance(BaseApplication.getInstance()).execute(apiReq,
                new ApiResp() {
                    @Override
                    public void onProgress(long bytesRead, long contentLength, boolean done) {
                        if (callback != null) {
                            // The done flag comes from comparing the byte counts, not from the
                            // engine's done argument.
                            handler.post(() -> callback.onMainProgress(bytesRead, contentLength, bytesRead >= contentLength));
                        }
                    }

                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // stop() cancels the call, which fails it with a message containing
                        // "Canceled"; those failures are ignored so cancelling reports nothing.
                        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Canceled")) {
                            return;
                        }
                        if (callback != null) {
                            handler.post(() -> callback.onMainFailure(-1, e.toString()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        String result = response.body().string();
                        JsonObject target;
                        try {
                            // Malformed JSON falls back to an empty object, so code stays -1 and
                            // msg stays empty below.
                            target = new Gson().fromJson(result, JsonObject.class);
                        } catch (Exception e1) {
                            //格式不规范的数据
                            target = new Gson().fromJson("{}", JsonObject.class);
                            LogUtils.logFormatted("MultiPartUploadManager上传服务器报错");
                        }
                        int code = -1;
                        String msg = "";
                        // Without a code field this throws at once and both defaults stay; with
                        // code but no description, the code is kept and msg stays empty.
                        try {
                            code = target.get("code").getAsInt();
                            msg = target.get("description").getAsString();
                        } catch (Exception e) {
                        }
                        int finalCode = code;
                        String finalMsg = msg;
                        // Any code but 200 is a failure: {"code":401,"description":"y"} gives
                        // onMainFailure(401, "y").
                        if (code != 200) {
                            handler.post(() -> callback.onMainFailure(finalCode, finalMsg));
                        } else {
                            // The data field of a successful reply is the stored file's path,
                            // passed on as the bean's master value.
                            String filePath = target.get("data").getAsString();
                            FileUploadBean object = new FileUploadBean();
                            object.setMaster(filePath);
                            handler.post(() -> callback.onMainResponse(object));
                        }
                    }
                });
    }

    private byte[] getImageByte() {
        byte[] result;
        try {
            ImageCompressor compressor = new ImageCompressor(uploadFile.getAbsolutePath(), null);
            result = compressor.compressToBytes();
        } catch (Exception e) {
            // The error is only logged here; upload then reports the null result to the callback.
            LogUtils.logWithTag("UPLOAD->", "live image compress failed: " + e);
            result = null;
        }
        return result;
    }

    private String getMediaType() {
        String name = uploadFile.getName();
        // A match counts only after the first character, and png is tested before jpg: "a.PNG"
        // gives image/png, "png.jpeg" gives image/jpeg since its png is at index 0.
        if (name.lastIndexOf("png") > 0 || name.lastIndexOf("PNG") > 0) {
            return "image/png";
        } else if (name.lastIndexOf("jpg") > 0 ||
                name.lastIndexOf("JPG") > 0 ||
                name.lastIndexOf("jpeg") > 0 ||
                name.lastIndexOf("JPEG") > 0) {
            return "image/jpeg";
        } else {
            // Any other name, such as "scan.gif", yields an empty media type.
            return "";
        }
    }
}
