/*
 * Handles the network result of a single image upload and forwards it to the manager's callback on
 * the main thread. Progress passes straight through. Failures whose message contains "Canceled"
 * are dropped, so stop produces no error. A reply is parsed as JSON: code 200 puts the data string
 * into a FileUploadBean as master, and any other code goes to onMainFailure with the code and
 * description.
 */
package com.belvelio.sasa.common.filehttp.watch;

import android.text.TextUtils;

import com.belvelio.sasa.common.filehttp.FileUploadBean;
import com.belvelio.sasa.common.filehttp.core.ApiResp;
import com.belvelio.sasa.common.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Call;

class WatchImageUploadResponse implements ApiResp {

    final WatchImageUploadManager uploadManager;

    WatchImageUploadResponse(WatchImageUploadManager pushManager) {
        this.uploadManager = pushManager;
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {
        if (uploadManager.callback != null) {
            // The done flag is recomputed as progress >= total rather than taken from the
            // argument.
            uploadManager.handler.post(() -> uploadManager.callback.onMainProgress(progress,total,progress >= total));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Canceled")) {
            return;
        }
        if (uploadManager.callback != null) {
            uploadManager.handler.post(() -> uploadManager.callback.onMainFailure(-1,e.toString()));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int errorCode = -1;
        String errorCompletionDescription = "";
        // The body can be read only once, so it is kept as a string for parsing.
        String body = response.body().string();
        JsonObject jsonObjectResponse;
        // An unparsable body becomes an empty object, so code stays -1 and the reply ends on the
        // failure path.
        try{jsonObjectResponse = new Gson().fromJson(body, JsonObject.class);}catch (Exception e) {
            jsonObjectResponse = new Gson().fromJson("{}", JsonObject.class);
            LogUtils.logFormatted("MultiPartUploadManager上传服务器报错");
        }
        // A missing code keeps -1 and the failure path. A code present without a description still
        // sets the code, leaving the description empty.
        try{
            errorCode = jsonObjectResponse.get("code").getAsInt();
            errorCompletionDescription = jsonObjectResponse.get("description").getAsString();
        }catch (Exception e) {

        }
        if(errorCode == 200){//成功
            String proId = jsonObjectResponse.get("data").getAsString();
            FileUploadBean uploadBean = new FileUploadBean();
            uploadBean.setMaster(proId);
            uploadManager.handler.post(() -> uploadManager.callback.onMainResponse(uploadBean));
        }else {//失败
            int failCode = errorCode;
            String failDescription = errorCompletionDescription;
            uploadManager.handler.post(() -> uploadManager.callback.onMainFailure(failCode,failDescription));
        }
    }
}
