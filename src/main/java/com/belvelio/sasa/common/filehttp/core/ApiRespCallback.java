/*
 * Adapts OkHttp callbacks into main-thread results for one expected type. onResponse picks a
 * branch from the target class. File saves the body into downloadFile with progress, and String
 * passes the raw body text. Any other class reads a JSON envelope whose code must be 0 and whose
 * data object is parsed into that class. Every result, progress tick and failure is posted to a
 * main-looper Handler, so the three abstract onMain methods run only on the main thread.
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

public abstract class ApiRespCallback<T> implements ApiResp {

    private File downloadFile;
    private long total;
    private long progress;
    private Handler handler;
    private Class<T> targetClass;

    /**
     * Binding the Handler to the main Looper lets the callback be built on any thread. The raw
     * Class is kept as Class<T>.
     */
    public ApiRespCallback(Class clazz) {
        handler = new Handler(Looper.getMainLooper());
        this.targetClass = clazz;
    }

    public File getDownloadFile() {
        return downloadFile;
    }

    /**
     * Must be set before a File-typed callback gets its response, because downLoad writes into it.
     */
    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }

    /**
     * 主线程回调
     */
    public abstract void onMainResponse(T t);

    public abstract void onMainProgress(long a, long b, boolean finish);

    public abstract void onMainFailure(int code, String error);

    @Override
    public void onProgress(long progress, long total, boolean finish) {
        final long a = progress;
        final long b = total;
        final boolean f = finish;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onMainProgress(a, b, f);
            }
        });
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // Transport failures report code -1 with the exception text.
        toRunMainFail(-1, e.toString());
    }

    @Override
    public void onResponse(Call call, final Response response) throws IOException {
        try {
            // This checks whether File is assignable to the target, so a target of Object also
            // takes the download branch.
            if (targetClass.isAssignableFrom(File.class)) {
                if (!response.isSuccessful()) {
                    response.close();
                    toRunMainFail(response.code(), response.message());
                    return;
                }
                downLoad(response);
            } else if (targetClass.isAssignableFrom(String.class)) {
                toRunMainResponse((T) response.body().string());
            } else {
                // A body {"code":0,"data":{...}} yields data parsed as T. A body
                // {"code":3,"codeMsg":"x"} reports failure 3 with "x".
                String jsonObject = response.body().string();
                JsonObject result = new Gson().fromJson(jsonObject, JsonObject.class);
                int status = result.get("code").getAsInt();

                if (status != 0) {  //异常
                    String msg = result.get("codeMsg").getAsString();
                    toRunMainFail(status, msg);
                } else { //获取data的字段值
                    JsonObject jsonObj = result.getAsJsonObject("data");
                    toRunMainResponse(new Gson().fromJson(jsonObj, targetClass));
                }
            }
        } catch (Exception e) {
            // Any read or parse error, including a missing code field, reports -1 with a fixed
            // upload-fail string instead of the cause.
            toRunMainFail(-1, StringUtils2.getString(R.string.common_tip_upload_fail));
        }
    }

    private void downLoad(Response response) {
        InputStream inputStream = response.body().byteStream();
        total = 0;
        // OkHttp gives -1 when the length is unknown, and that value is passed on as total.
        total = Long.parseLong(response.body().contentLength() + "");
        progress = 0;
        byte[] buffer = new byte[10 * 1024];
        int len;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(downloadFile);
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, len);
                progress += len;
                // One tick is posted per read of up to 10 KiB, then a final tick with done set
                // after the flush.
                onProgress(progress, total, false);
            }
            fileOutputStream.flush();
            onProgress(progress, total, true);
            toRunMainResponse((T) downloadFile);
        } catch (IOException e) {
            // Read or write errors go through onFailure, so they arrive as code -1.
            onFailure(null, e);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
            }
            try {
                inputStream.close();
            } catch (Exception e) {
            }
        }
    }

    // 主线程回调失败事件
    private void toRunMainFail(final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onMainFailure(code, msg);
            }
        });
    }

    private void toRunMainResponse(final T t) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onMainResponse(t);
            }
        });
    }

}
