/*
 * Receives the OkHttp result of one call and hands it to the main thread through a Handler on the
 * main Looper, as onMainResponse, onMainFailure or onMainProgress. targetClass decides how the
 * body is read. A File target streams the body into downloadFile with progress updates, and a
 * String target returns the raw text. Any other class is parsed as a JSON envelope whose "code"
 * must be 200 before the whole object is mapped with Gson. setDownloadFile must be called before a
 * File download starts.
 */
package com.belvelio.sasa.common.filehttp.core;

import android.os.Handler;
import android.os.Looper;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class PostApiRespCallback<T> implements ApiResp {
    /**
     * Bound to the main Looper, so the callback can be created on any thread and still reports on
     * the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Class<T> targetClass;
    private File downloadFile;

    public PostApiRespCallback(Class targetClass) {
        this.targetClass = targetClass;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    public abstract void onMainFailure(int code, String message);

    public abstract void onMainResponse(T data);

    public abstract void onMainProgress(long progress, long total, boolean done);

    /**
     * The running byte count and the Content-Length of the current download. OkHttp gives -1 for
     * contentLength when the length is unknown, so total can be -1 in progress updates.
     */
    private long progress;
    private long total;

    @Override
    public void onProgress(final long progress, final long total, final boolean done) {
        // 主线程处理进度
        handler.post(() -> PostApiRespCallback.this.onMainProgress(progress, total, done));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Transport errors are reported with code -1 and the exception's text as the message.
        toRunMainFail(-1, e.toString());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // isAssignableFrom is true for File or String themselves and for their supertypes, so
            // an Object target also takes the file path. Only these two kinds check the HTTP
            // status here; JSON targets parse any body and let its "code" field decide.
            if ((targetClass.isAssignableFrom(File.class) || targetClass.isAssignableFrom(String.class))
                    && !response.isSuccessful()) {
                int httpCode = response.code();
                String httpMessage = response.message();
                response.close();
                toRunMainFail(httpCode, httpMessage);
                return;
            }
            if (targetClass.isAssignableFrom(File.class)) {
                downLoad(response);
            } else if (targetClass.isAssignableFrom(String.class)) {
                toRunMainResponse((T) response.body().string());
            } else {
                String responseBody = response.body().string();
                JsonObject jsonObject = new Gson().fromJson(responseBody, JsonObject.class);
                // For example, {"code":500,"msg":"x"} is reported as failure (500, "x"). A missing
                // field or malformed JSON throws and ends in the catch below.
                int serverCode = jsonObject.get("code").getAsInt();
                if (serverCode != 200) {
                    String msg = jsonObject.get("msg").getAsString();
                    toRunMainFail(serverCode, msg);
                    return;
                }
                // The whole envelope, not only a nested field, is mapped onto targetClass.
                toRunMainResponse(new Gson().fromJson(jsonObject, targetClass));
            }

        } catch (Exception e) {
            // Any exception during reading or parsing is reported as -1 with the localized
            // upload-failure text, and the exception's own detail is dropped.
            toRunMainFail(-1, StringUtils2.getString(R.string.common_tip_upload_fail));
        }
    }

    private void downLoad(Response response) {
        InputStream inputStream = response.body().byteStream();
        total = 0;
        total = response.body().contentLength();
        progress = 0;

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(downloadFile);
            int len = 0;
            byte[] buf = new byte[1024 * 10];
            while ((len = inputStream.read(buf)) != -1) {
                fos.write(buf, 0, len);
                progress += len;
                // onProgress posts each update to the main thread, one update per chunk of up to
                // 10 KB.
                onProgress(progress, total, false);
            }
            fos.flush();
            onProgress(progress, total, true);

            // Success is posted after the final done=true progress update; both go through the
            // same Handler from this thread, so they arrive in that order.
            toRunMainResponse((T) downloadFile);
        } catch (IOException e) {
            // Read or write errors are reported like transport failures, with code -1.
            onFailure(null, e);
        } finally {
            try {
                // Errors while closing are swallowed so that they cannot turn a reported result
                // into a second report.
                if (fos != null) {
                    fos.close();
                }
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    // 主线程处理失败消息
    private void toRunMainFail(final int code, final String error) {
        handler.post(() -> PostApiRespCallback.this.onMainFailure(code, error));
    }

    // 主线程处理成功消息
    private void toRunMainResponse(final T response) {
        handler.post(() -> PostApiRespCallback.this.onMainResponse(response));
    }

}
