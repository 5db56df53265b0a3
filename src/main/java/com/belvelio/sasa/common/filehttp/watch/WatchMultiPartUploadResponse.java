/*
 * Receives the result of one chunk or finish request from WatchMultiPartUploadManager and drives
 * the next step. Progress is reported as confirmed bytes plus the bytes sent so far in this
 * request. On failure, resume state is saved. On success, the manager's offset and index advance
 * and the next chunk is sent; for the finish request or a 201 reply, the saved record is cleared
 * and proId and url are delivered. Callbacks are posted to the manager's main-thread handler.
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

class WatchMultiPartUploadResponse implements ApiResp {
    /**
     * Chunk index of this request, saved as the resume point once it is confirmed.
     */
    final int fileKey;
    final boolean isFinish;
    final WatchMultiPartUploadManager uploadManager;
    /**
     * Bytes sent in this request; null for the finish request.
     */
    final byte[] parts;

    WatchMultiPartUploadResponse(WatchMultiPartUploadManager uploadManager, int fileKey, boolean isFinish, byte[] parts) {
        this.uploadManager = uploadManager;
        this.fileKey = fileKey;
        this.isFinish = isFinish;
        this.parts = parts;
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {
        if (uploadManager.callback != null) {
            // For example, with startOff 1,048,576 and 2,000 bytes of this chunk sent, 1,050,576
            // is reported against totalLength.
            long didLength = uploadManager.startOff + progress;
            uploadManager.handler.post(() -> uploadManager.callback.onMainProgress(didLength,uploadManager.totalLength,didLength >= uploadManager.totalLength));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A cancelled call, as after stop, reports nothing and saves nothing.
        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Canceled")) {
            return;
        }
        // Saves the previous chunk as the last confirmed one, so the next executeDownload resends
        // this chunk. Nothing is saved while startOff is 0.
        if (uploadManager.startOff > 0) {
            uploadManager.bean.setFileKey(String.valueOf(fileKey - 1));
            uploadManager.bean.setDidLength(uploadManager.startOff);
            uploadManager.fileUpDownLoadDao.saveOrUpdate(uploadManager.bean);
        }
        if (uploadManager.callback != null) {
            uploadManager.handler.post(() -> uploadManager.callback.onMainFailure(-1,e.toString()));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        int errorCode = -1;
        String errorCompletionDescription = "";
        String body = response.body().string();
        JsonObject jsonObjectResponse;
        // An unparsable body becomes an empty object, leaving code -1 and sending the reply to the
        // failure branch.
        try{jsonObjectResponse = new Gson().fromJson(body, JsonObject.class);}catch (Exception e) {
            jsonObjectResponse = new Gson().fromJson("{}", JsonObject.class);
            LogUtils.logFormattedWithTag("WatchMultiPartUploadManager","MultiPartUploadManager上传服务器报错");
        }
        try{
            errorCode = jsonObjectResponse.get("code").getAsInt();
            errorCompletionDescription = jsonObjectResponse.get("description").getAsString();
            if(errorCode == 200){
                LogUtils.logWithTag("WatchMultiPartUploadManager","onResponse:"+body);
            }else{
                LogUtils.logFormattedWithTag("WatchMultiPartUploadManager","onResponse:"+body);
            }
        }catch (Exception e) {
            LogUtils.logMessage(e.getMessage());
        }
        // Both 200 and 201 count as success; 201 is handled like the final reply even for an
        // ordinary chunk.
        if (errorCode == 200 || errorCode == 201) {//成功
            if(!isFinish && errorCode!=201) {//不是最后一片
                // parts is set whenever isFinish is false, so the offset advances by the real
                // chunk length before the progress is saved.
                uploadManager.startOff += parts.length;
                if (uploadManager.startOff > 0) {
                    uploadManager.bean.setFileKey(String.valueOf(fileKey));
                    uploadManager.bean.setDidLength(uploadManager.startOff);
                    uploadManager.fileUpDownLoadDao.saveOrUpdate(uploadManager.bean);
                }
                // For example, with a 10 MB file and 4 MB chunks, chunks 1 to 3 send 4, 4 and 2
                // MB, and then index 4 is the finish request.
                if (uploadManager.startOff < uploadManager.totalLength) {
                    // The prefix increment updates the shared index before the call, so it matches
                    // the fileKey just saved plus one.
                    uploadManager.upload(++uploadManager.index, false);
                } else {
                    uploadManager.upload(++uploadManager.index, true);
                }
            }else{//最后一片了
                // data must be an object with proId; url is optional and stays null when absent or
                // not a string.
                JsonObject obj = jsonObjectResponse.getAsJsonObject("data");
                String proId = obj.get("proId").getAsString();
                String url = null;
                try{
                    url = obj.get("url").getAsString();
                }catch (Exception e){

                }
                // Removing the record makes a later upload of the same file start again from chunk
                // 1.
                uploadManager.fileUpDownLoadDao.deleteByKeyAndModule(uploadManager.bean.getType(), 1,
                    uploadManager.bean.getLocFilePath(), uploadManager.bean.getMD5());
                if (uploadManager.callback != null) {
                    FileUploadBean taskBean = new FileUploadBean();
                    taskBean.setMaster(proId);
                    taskBean.setSlave(url);
                    uploadManager.handler.post(() -> uploadManager.callback.onMainResponse(taskBean));
                }
            }
        } else {//失败
            int failCode = errorCode;
            String failDescription = errorCompletionDescription;
            uploadManager.handler.post(() -> uploadManager.callback.onMainFailure(failCode,failDescription));
        }
    }
}
