/*
 * Publishes a cached ad-campaign moment as background work. It loads a saved PostMomentAdBean by
 * the id in the input data, compresses image files for types 1 and 6, and uploads local files to
 * Azure or through a token uploader. It then rewrites the file entries with the uploaded paths and
 * metadata and posts the moment plus the campaign request to the server. Control runs startWork,
 * processCachedAd, then compressFiles, prepareUpload or sendAd, and ends in onSendResult. The
 * shared completer resolves the future, and finishSuccess and finishFailure both clear the cached
 * entry. onStopped cancels whichever async step is still pending.
 */
package com.belvelio.sasa.post.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.PostFileAzureUrlBean;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.PostWorkPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.PostMomentAdBean;
import com.belvelio.sasa.post.upload.FileUploader;
import com.belvelio.sasa.post.upload.PostFileUploadListener;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;

import top.zibin.luban.Luban;

public class PostMomentAdWorker extends ListenableWorker {
    private CallbackToFutureAdapter.Completer<Result> completer;
    private Disposable postDisposable;
    private Disposable azureDisposable;
    private Call uploadCall;
    private CompositeDisposable compositeDisposable;
    /**
     * Key into PostWorkPrefs, read from the input data under "PostMomentAdBean" and defaulting to
     * 0 when absent; both finish methods delete the entry under this key.
     */
    private long cacheId;
    private PostMomentAdBean adBean;
    private PostMomentBean momentBean;
    /**
     * Set only for types 1, 2, 3 and 6. Type 1 triggers image-size reading before the Azure
     * upload, and types 2 and 3 copy durations into the article infos.
     */
    private int articleType;
    /**
     * Set by onStopped only when a token upload call exists, so that upload failures caused by the
     * cancel do not broadcast an error.
     */
    private boolean stopped;

    /**
     * fileInfos holds every entry in post order. The three local lists below are parallel:
     * position i in each describes the same file that still needs uploading, and localIndexes[i]
     * is its position in fileInfos.
     */
    private List<FileInfoBean> fileInfos;
    private List<FileInfoBean> localFiles;
    private List<Integer> localIndexes;
    private List<String> localPaths;

    public PostMomentAdWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        // getFuture invokes runWork at once with the completer; the null returned there is only
        // the future's debug tag.
        return CallbackToFutureAdapter.getFuture(this::runWork);
    }

    private Object runWork(CallbackToFutureAdapter.Completer<Result> completer) {
        // Stored before any work starts because every later async callback resolves the future
        // through this field.
        this.completer = completer;
        processCachedAd();
        return null;
    }

    private void processCachedAd() {
        cacheId = getInputData().getLong("PostMomentAdBean", 0);
        String cacheString = PostWorkPrefs.getInstance().getWork(cacheId);
        // With no cached JSON the work fails directly, without calling removeWork.
        if (TextUtils.isEmpty(cacheString)) {
            completer.set(Result.failure());
            return;
        }
        adBean = GsonProvider.getGson().fromJson(cacheString, PostMomentAdBean.class);
        momentBean = adBean.getArticlesRequest();
        if (momentBean == null) {
            finishFailure();
            return;
        }
        String fileString = momentBean.getUploadFileIndexBeansString();
        if (!TextUtils.isEmpty(fileString)) {
            // When the string is empty, fileInfos stays null, and types 1, 2, 3 and 6 iterate it.
            fileInfos = new Gson().fromJson(fileString, new TypeToken<List<FileInfoBean>>() {
            }.getType());
        }
        // Types 1 and 6 compress before uploading, types 2 and 3 upload as-is, and types 0 and 4
        // carry no files and are sent directly; other values take no branch here.
        int fileType = momentBean.getArticleType();
        if (fileType == 1) {
            articleType = 1;
            compressFiles(fileInfos);
        } else if (fileType == 2) {
            articleType = 2;
            prepareUpload();

        } else if (fileType == 3) {
            articleType = 3;
            prepareUpload();

        } else if (fileType == 6) {
            articleType = 6;
            compressFiles(fileInfos);

        } else if (fileType == 0 || fileType == 4) {
            sendAd(momentBean);

        }
    }

    private void prepareUpload() {
        localFiles = new ArrayList<>();
        localPaths = new ArrayList<>();
        localIndexes = new ArrayList<>();
        for (int i = 0; i < fileInfos.size(); i++) {
            FileInfoBean fileInfoBean = fileInfos.get(i);
            String localPath = fileInfoBean.getPath();
            // A path is treated as local when the file exists or when it sits under the app's
            // private or external app-data directory. Entries with any other typeSource are kept
            // unchanged as already-remote files.
            if (FileUtils2.isFileExists(localPath) || localPath.startsWith("/data/user/0/") || localPath.startsWith("/storage/emulated/0/Android/data")) {
                fileInfoBean.setTypeSource(0);
            }
            if (fileInfoBean.getTypeSource() == 0) {
                localPaths.add(fileInfoBean.getPath());
                localFiles.add(fileInfoBean);
                localIndexes.add(fileInfoBean.getIndex());
            }
        }
        // With nothing to upload, the current entries are converted and sent straight away.
        if (localFiles == null || localFiles.size() == 0) {
            momentBean.setArticleInfo(buildArticleInfos(fileInfos));
            sendAd(momentBean);
            return;
        }

        stopped = false;
        FileUploader uploader = new FileUploader();
        uploader.setListener(new PostFileUploadListener() {
            @Override
            public void onUploadSuccess(List<FileInfoBean> successFileInfos) {
                Log.d("PostMomentAdWorker", "onAllSuccess");
                if (successFileInfos != null && successFileInfos.size() > 0) {
                    for (int i = 0; i < localIndexes.size(); i++) {
                        int index = localIndexes.get(i);
                        FileInfoBean fileInfo = successFileInfos.get(i);
                        fileInfos.get(index).setPath(fileInfo.getPath());
                        if (fileInfo.getWidth() != 0) {
                            fileInfos.get(index).setWidth(fileInfo.getWidth());
                        }
                        if (fileInfo.getHeight() != 0) {
                            fileInfos.get(index).setHeight(fileInfo.getHeight());
                        }
                        if (StringUtils2.isNotEmpty(fileInfo.getMd5())) {
                            fileInfos.get(index).setMd5(fileInfo.getMd5());
                        }
                        if (StringUtils2.isNotEmpty(fileInfo.getAzureUrl())) {
                            fileInfos.get(index).setAzureUrl(fileInfo.getAzureUrl());
                        }
                    }

                    momentBean.setArticleInfo(buildArticleInfos(fileInfos));
                    sendAd(momentBean);
                }
            }

            @Override
            public void onUploadProgress(int fileIndex, int progress) {
                Log.d("PostMomentAdWorker", "文件" + fileIndex + "上传" + progress + "%");
            }

            @Override
            public void onUploadFailure(int fileIndex) {
                Log.d("PostMomentAdWorker", "文件" + fileIndex + "上传失败");
                // Once a stop has cancelled the token upload, its failure callbacks are ignored,
                // so no error is broadcast.
                if (!stopped) {
                    //通知发布失败
                    LiveBus.get().post("post_send_ad_error", momentBean);
                    finishFailure();
                }
            }
        });
        // Existence is checked again because a path marked local only by its directory prefix may
        // not exist. Any missing file fails the whole post.
        boolean hasFile = true;
        if (localFiles != null) {
            for (FileInfoBean item : localFiles) {
                if (item.getTypeSource() == 0) {
                    hasFile = hasFile && FileUtils2.isFileExists(item.path);
                }
            }
        }
        if (!hasFile) {
            //通知发布失败
            LiveBus.get().post("post_send_ad_error", momentBean);
            finishFailure();
        } else {
            // Asks for an Azure upload URL first; the callback decides between the Azure upload
            // and the token-upload fallback.
            PostFileTokenManager.initHandlers().getAzureUploadUrl((PostFileTokenManager.AzureUrlCallback) azureUrlBean -> uploadToAzure(uploader, azureUrlBean));
        }
    }

    private void uploadToAzure(FileUploader fileUploader, PostFileAzureUrlBean azureUrlBean) {
        // A null Azure URL falls back to token-based upload, requesting a token for the post's
        // viewable setting.
        if (azureUrlBean == null) {
            PostFileTokenManager.initHandlers().getUploadToken(momentBean.getViewable(), postFileTokenBean -> uploadWithToken(fileUploader, postFileTokenBean));
        } else {
            //为文件生成上传地址并计算md5
            for (int i = 0; i < localIndexes.size(); i++) {
                String uploadPath = localFiles.get(i).path;
                int index = uploadPath.lastIndexOf("/");
                String fileName = uploadPath.substring(index + 1);
                String suffix = FileUtils2.getSuffix(fileName);
                String fullPath = azureUrlBean.getUploadUrl() + "/" + MediaUtil.createFileName() + "." + suffix;
                String fileMd5 = FileUtils2.getFileMd5(new File(localFiles.get(i).path));//文件md5
                // Only type 1 reads width and height here, so type 6 entries are compressed but
                // not measured.
                if (articleType == 1) {//如果是图片的时候  需获取宽高
                    int[] size = ImageUtils2.getImageSize(localFiles.get(i).path);
                    localFiles.get(i).setWidth(size[0]);
                    localFiles.get(i).setHeight(size[1]);
                }
                localFiles.get(i).setMd5(fileMd5);
                localFiles.get(i).setAzureUrl(fullPath);
            }
            // Kept so onStopped can dispose it. Completion arrives through the listener set in
            // prepareUpload.
            azureDisposable = fileUploader.uploadToAzure(azureUrlBean, localFiles, articleType);
        }
    }

    private void uploadWithToken(FileUploader fileUploader, PostFileTokenBean postFileTokenBean) {
        // Kept so onStopped can cancel it and set stopped before the resulting failure callback
        // runs.
        uploadCall = fileUploader.uploadFiles(localFiles, articleType, postFileTokenBean);
    }

    /**
     * 文件压缩
     */
    private <T> void compressFiles(List<FileInfoBean> photos) {
        // Paths are collected in fileInfos order, compressed on the io scheduler and delivered on
        // the main thread to onCompressed.
        List<String> photoPaths = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            Log.d("uploadPath_Path", photos.get(i).path);
            photoPaths.add(photos.get(i).path);
        }
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(Flowable.just(photoPaths)
                .observeOn(Schedulers.io())
                .map(paths -> {
                    return compressPaths(paths);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError((Consumer<Throwable>) throwable -> {
                    //通知发布失败
                    LiveBus.get().post("post_send_ad_error", momentBean);
                    finishFailure();
                    logError(throwable);
                })
                .onErrorResumeNext(Flowable.empty())
                .subscribe((Consumer<List>) fileList -> onCompressed(fileList)));
    }

    /**
     * get() compresses synchronously into the compress directory, which is why it runs on the io
     * scheduler.
     */
    private static List compressPaths(List<String> list) throws Exception {
        return Luban.with(BaseApplication.getContext())
                .setTargetDir(FileUtils2.getCompressDir())
                .load(list).get();
    }

    private static void logError(Throwable throwable) throws Exception {
        Log.e("PostMomentAdWorker", Objects.requireNonNull(throwable.getMessage()));
    }

    /**
     * Compressed file i replaces the path of fileInfos[i], relying on Luban returning one file per
     * input in the same order. The files are then uploaded.
     */
    private void onCompressed(List<File> fileList) throws Exception {
        for (int i = 0; i < fileList.size(); i++) {
            Log.i("PostMomentAdWorker", fileList.get(i).getAbsolutePath());
            Log.d("uploadPath_Compress", fileList.get(i).getAbsolutePath());
            fileInfos.get(i).setPath(fileList.get(i).getPath());
        }
        prepareUpload();
    }

    /**
     * The URL comes from each entry's current path, which after upload is the uploaded path. The
     * file type comes from the worker's articleType rather than the entry. Duration is read from
     * the field list, which is the same list every caller passes.
     */
    private List<PostArticleInfoBean> buildArticleInfos(List<FileInfoBean> fileInfos) {
        List<PostArticleInfoBean> articleInfoBeans = new ArrayList<>();
        for (int i = 0; i < fileInfos.size(); i++) {
            String showUrl = fileInfos.get(i).path;
            String videoPicUrl = fileInfos.get(i).videoThumbnailUrl;

            PostArticleInfoBean articleInfoBean = new PostArticleInfoBean();
            articleInfoBean.setUrl(showUrl);
            articleInfoBean.setFileType(articleType);
            articleInfoBean.setWidth(fileInfos.get(i).width);
            articleInfoBean.setHeight(fileInfos.get(i).height);
            articleInfoBean.setAzureUrl(fileInfos.get(i).getAzureUrl());
            articleInfoBeans.add(articleInfoBean);
            if (articleType == 3 || articleType == 2) {
                articleInfoBean.setDuration(this.fileInfos.get(i).duration);
            }
        }
        return articleInfoBeans;
    }

    private void sendAd(PostMomentBean momentBean) {
        // The user id, type, avatar and nickname are filled in from the current session before the
        // moment is sent as a JSON body alongside the cached campaign request.
        momentBean.setUserId(UserCookies.getUserInfo().getUserId());
        momentBean.setUserType(PostPrefs.getInstance().getUserType());
        momentBean.setImage(UserCookies.getUserInfo().getImage());
        momentBean.setNickName(UserCookies.getUserInfo().getNickname());
        HttpRequest request = HttpRequest.post("/moment/v1.0/ad/campaign/createCampaign")
                .add("articlesRequest", momentBean)
                .add("campaignReq", adBean.getCampaignReq())
                .setJson(true);
        postDisposable = HttpClient.getInstance().request(request, this::onSendResult);
    }

    /**
     * Success and failure are broadcast with a null payload here, unlike upload failures, which
     * carry momentBean. On failure the server message is also shown as a toast.
     */
    private void onSendResult(BaseResp baseResp) {
        if (baseResp.isOk()) {
            LiveBus.get().post("post_send_ad_success", (Object) null);
            finishSuccess();
        } else {
            LiveBus.get().post("post_send_ad_error", (Object) null);
            ToastUtil.showCustomToastText(baseResp.getMsg());
            finishFailure();
        }
    }

    /**
     * Removing the cached work makes the post run at most through this path; the cached entry is
     * not kept for a retry.
     */
    private void finishFailure() {
        completer.set(Result.failure());
        PostWorkPrefs.getInstance().removeWork(cacheId);
    }

    private void finishSuccess() {
        completer.set(Result.success());
        PostWorkPrefs.getInstance().removeWork(cacheId);
    }

    @Override
    public void onStopped() {
        // Each pending step is cancelled or disposed and its field nulled. The exception is
        // uploadCall, which keeps its reference while stopped is raised first to silence its
        // failure callback.
        super.onStopped();
        Log.d("PostMomentAdWorker", "onStopped");
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
            Log.d("PostMomentAdWorker", "luBan dispose");
        }
        if (uploadCall != null) {
            stopped = true;
            uploadCall.cancel();
            Log.d("PostMomentAdWorker", "uploadFileCall cancel");
        }
        if (postDisposable != null) {
            postDisposable.dispose();
            postDisposable = null;
            Log.d("PostMomentAdWorker", "post dispose");
        }
        if (azureDisposable != null) {
            azureDisposable.dispose();
            azureDisposable = null;
            Log.d("PostMomentAdWorker", "azure dispose");
        }
    }
}
