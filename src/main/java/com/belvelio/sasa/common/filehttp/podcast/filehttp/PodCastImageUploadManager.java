/*
 * Uploads one image as a single multipart request to the podcast attachment endpoint, sending the
 * whole file with its name, size and an association type. executeDownload starts the request and
 * keeps the Call, so stop() can cancel it; a cancelled request reports nothing to the callback.
 * The JSON reply is read as code, msg and data, with 200 meaning success, and the data object is
 * mapped to PodCastFileUploadBean. Every callback is posted to the main thread through handler.
 */
package com.belvelio.sasa.common.filehttp.podcast.filehttp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.ApiResp;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.util.ImageCompressor;
import com.belvelio.sasa.common.util.LogUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class PodCastImageUploadManager {
    PodCastFileUploadCallback callback;
    Handler handler;
    private File uploadFile;
    private final int associationType;//关联类型
    /**
     * Set when the request starts; until then stop() does nothing.
     */
    private Call call;

    public PodCastImageUploadManager(File uploadFile, int associationType, PodCastFileUploadCallback multipartCallback) {
        handler = new Handler(Looper.getMainLooper());
        this.callback = multipartCallback;
        this.uploadFile = uploadFile;
        this.associationType = associationType;
    }

    /**
     * 上传
     */
    public void executeDownload() {
        if (uploadFile == null) {
            return;
        }
        upload();
    }

    private void upload() {
        // The override builds the full URL from AppConfig.ipAddress plus the path instead of using
        // the request's default base.
        ApiReqImpl apiReq = new ApiReqImpl("/podcast/attachInfo/upload", 2) {
            @Override
            public String getApiBaseUrl() {
                return AppConfig.ipAddress + "/podcast/attachInfo/upload";
            }
        };
        // Duration is fixed at 0 for images, and the file goes up as a File object instead of as a
        // byte block.
        apiReq.setParam("associationType", associationType)
                .setParam("duration", 0)
                .setParam("name", uploadFile.getName())
                .setParam("size", uploadFile.length())
                .setParam("file", new File(uploadFile.getAbsolutePath()))
                .setFileName(uploadFile.getName());
        call = NetworkEngine.getInstance(BaseApplication.getAppContext()).execute(apiReq, new ApiResp() {
            @Override
            public void onProgress(long currProgress, long totalProgress, boolean done) {
                if (callback != null) {
                    // Unlike the block uploader, the totals come straight from the request, and
                    // done is true once current reaches total.
                    handler.post(() -> callback.onMainProgress(currProgress, totalProgress, currProgress >= totalProgress));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp reports a cancelled call as an IOException whose message contains
                // "Canceled", so a stop() ends silently.
                if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Canceled")) {
                    return;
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
                    jsonObject = new Gson().fromJson(json, JsonObject.class);
                } catch (Exception e) {
                    // An unparsable body becomes an empty object, leaving code at -1 so it is
                    // reported as a failure.
                    jsonObject = new Gson().fromJson("{}", JsonObject.class);
                    LogUtils.logMessage("MultiPartUploadManager上传服务器报错");
                }
                int code = -1;
                String message = "";
                try {
                    code = jsonObject.get("code").getAsInt();
                    message = jsonObject.get("msg").getAsString();//这个接口是用msg
                    // Code and message are read before data, so an error while reading data still
                    // leaves them set.
                    Log.v("dev",jsonObject.get("data").getAsJsonObject().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This endpoint signals success with 200, whereas the fragment endpoint uses 0.
                if (code != 200) {
                    int finalCode = code;
                    String finalMsg = message;
                    handler.post(() -> callback.onMainFailure(finalCode, finalMsg));
                } else {
                    JsonObject data = jsonObject.get("data").getAsJsonObject();
                    // The shared GsonProvider instance maps the data object, not the plain Gson
                    // used to parse the envelope.
                    PodCastFileUploadBean uploadFileInfo = GsonProvider.getGson().fromJson(data.toString(),PodCastFileUploadBean.class);
                    handler.post(() -> callback.onMainResponse(uploadFileInfo));
                }
            }
        });
    }

    /**
     * Cancels the stored call; its onFailure then returns early on the cancel message.
     */
    public void stop() {
        if (call != null)
            call.cancel();
    }

    /**
     * 获取图片文件的字节数组，失败时返回null
     */
    private byte[] getImageByte() {
        try {
            return new ImageCompressor(uploadFile.getAbsolutePath(), null).compressToBytes();
        } catch (Exception e) {
            return null;
        }
    }

    private String getMediaType() {
        String mediaType = "";
        String fileName = uploadFile.getName();
        if (fileName.lastIndexOf("png") > 0 || fileName.lastIndexOf("PNG") > 0) {
            mediaType = "image/png";
        } else if (fileName.lastIndexOf("jpg") > 0 || fileName.lastIndexOf("JPG") > 0 || fileName.lastIndexOf("jpeg") > 0 || fileName.lastIndexOf("JPEG") > 0) {
            mediaType = "image/jpeg";
        }
        return mediaType;
    }


}
