/*
 * Runs one queued moment upload in the background and finishes its future through a stored
 * completer. It reads the timestamp key from the input data and loads the saved PostMomentBean
 * JSON. By article type it then compresses files with Luban before uploading (1, 6), uploads them
 * directly (2, 3), or posts with no upload (0, 4). Local files go to an Azure URL obtained from
 * PostFileTokenManager through FileUploader, and the results are written back into fileInfos
 * before the article is posted through HttpClient. The file lists, the disposables and the
 * completer are fields shared across these asynchronous steps. onStopped disposes whichever step
 * is in flight.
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
import com.belvelio.sasa.common.db.dao.PostMomentDao;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.PostWorkPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.ImageUtils2;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.MediaUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.post.upload.PostFileUploadListener;
import com.belvelio.sasa.post.upload.FileUploader;
import com.belvelio.sasa.post.business.bean.FileInfoBean;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.bean.MomentLiveData;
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

import org.litepal.crud.callback.UpdateOrDeleteCallback;

import top.zibin.luban.Luban;

/**
 * 说说相关 Worker
 */
public class PostMomentWorker extends ListenableWorker {

    private static final String TAG = "PostMomentWorker";

    /**
     * Lists are filled in order: fileInfos at decode, then filesToUpload and fileIndexes in
     * uploadFiles. Position k of filesToUpload matches position k of fileIndexes, whose value is
     * used directly as a position in fileInfos.
     */
    private List<FileInfoBean> fileInfos;//要上传的文件原始数据
    private List<FileInfoBean> filesToUpload;//压缩后的实际要上传的文件，与 fileIndexes字段是相关联
    private List<String> filePaths;//要上传的文件路径
    private List<Integer> fileIndexes;//会根据fileinfos的index字段重新构建此列表 代表 资源在fileinfos里的index
    private PostMomentBean postMoment;

    private Disposable postDisposable;
    private int articleType;
    private Disposable azureDisposable;

    private CompositeDisposable compositeDisposable;
    private Call uploadCall;

    /**
     * Set by onStopped just before it cancels uploadCall, so the failure callback caused by that
     * cancel is ignored. uploadFiles resets it before each upload.
     */
    private boolean cancelled = false;

    /**
     * Key of the stored JSON, which is removed on both success and failure.
     */
    private long postTime;

    /**
     * Kept so that later callbacks can finish the work. The future from startWork stays pending
     * until onPostSuccess or onPostFailed sets a result.
     */
    private CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;

    public PostMomentWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        // getFuture runs runWork at once on the calling thread. Its null return only becomes the
        // future's debug tag, not the result.
        return CallbackToFutureAdapter.getFuture(completer -> PostMomentWorker.this.runWork(completer));
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Log.d(TAG, "onStopped");

        // Disposing compression means onCompressed never runs, so no upload starts afterwards.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
            Log.d(TAG, "luBan dispose");
        }

        if (uploadCall != null) {
            cancelled = true;
            uploadCall.cancel();
            Log.d(TAG, "uploadFileCall cancel");
        }

        if (postDisposable != null) {
            postDisposable.dispose();
            postDisposable = null;
            Log.d(TAG, "post dispose");
        }

        if (azureDisposable != null) {
            azureDisposable.dispose();
            azureDisposable = null;
            Log.d(TAG, "azure dispose");
        }
    }

    private Object runWork(CallbackToFutureAdapter.Completer completer) throws Exception {
        this.completer = completer;
        doWork();
        return null;
    }

    //具体工作内容
    private void doWork() {
        // If the input has no key, this reads 0.
        postTime = getInputData().getLong("PostMomentBean", 0);
        String json = PostWorkPrefs.getInstance().getWork(postTime);
        // With no stored JSON the work fails at once, without saving a draft or posting an error
        // event.
        if (TextUtils.isEmpty(json)) {
            completer.set(Result.failure());
            return;
        }
        postMoment = GsonProvider.getGson().fromJson(json, PostMomentBean.class);

        if (postMoment != null) {
            String fileIndexesListStr = postMoment.getUploadFileIndexBeansString();
            if (!TextUtils.isEmpty(fileIndexesListStr)) {
                fileInfos = new Gson().fromJson(fileIndexesListStr, new TypeToken<List<FileInfoBean>>() {
                }.getType());
            }

            // Types 1 and 6 compress every file first and then reach uploadFiles through
            // onCompressed. Types 2 and 3 upload the original paths.
            int articleTypeTemp = postMoment.getArticleType();
            if (articleTypeTemp == 1) {
                articleType = 1;
                compressFiles(fileInfos);
            } else if (articleTypeTemp == 2) {
                articleType = 2;
                uploadFiles();
            } else if (articleTypeTemp == 3) {
                articleType = 3;
                uploadFiles();
            } else if (articleTypeTemp == 6) {
                articleType = 6;
                compressFiles(fileInfos);
            } else if (articleTypeTemp == 0 || articleTypeTemp == 4) {
                //无需上传文件，直接走发布说说接口
                postArticle(postMoment);
            }
        }
    }

    private void uploadFiles() {
        filesToUpload = new ArrayList<>();
        filePaths = new ArrayList<>();
        fileIndexes = new ArrayList<>();
        for (int i = 0; i < fileInfos.size(); i++) {
            FileInfoBean info = fileInfos.get(i);
            String path = info.getPath();

            //如果文件在本地存在或位于应用目录下 则是本地资源，更新typeSource
            if (FileUtils2.fileExists(path) || path.startsWith("/data/user/0/") || path.startsWith("/storage/emulated/0/Android/data")) {
                info.setTypeSource(0);
            }

            if (info.getTypeSource() == 0) {
                filePaths.add(info.getPath());
                filesToUpload.add(info);
                //记录文件对应fileinfos里的index
                fileIndexes.add(info.getIndex());
            }
        }

        // When nothing is local, the post uses the paths already in fileInfos and no upload
        // happens.
        if (filesToUpload == null || filesToUpload.size() == 0) {
            postMoment.setArticleInfo(buildArticleInfos(fileInfos));
            postArticle(postMoment);
            return;
        }

        cancelled = false;
        FileUploader uploader = new FileUploader();
        uploader.setListener(new PostFileUploadListener() {
            @Override
            public void onUploadSuccess(List<FileInfoBean> filePath) {
                Log.d(TAG, "onAllSuccess");
                if (filePath != null && filePath.size() > 0) {
                    // Result k updates fileInfos[fileIndexes[k]]. For example, with entry 0 remote
                    // and entries 1 and 2 local, fileIndexes is [1, 2], so result 0 updates
                    // fileInfos[1]. A zero size or an empty md5 or URL does not overwrite the
                    // value set in uploadToAzure.
                    for (int index = 0; index < fileIndexes.size(); index++) {
                        int zfaIndex = fileIndexes.get(index);
                        FileInfoBean info = filePath.get(index);

                        fileInfos.get(zfaIndex).setPath(info.getPath());

                        if (info.getWidth() != 0) fileInfos.get(zfaIndex).setWidth(info.getWidth());
                        if (info.getHeight() != 0)
                            fileInfos.get(zfaIndex).setHeight(info.getHeight());
                        if (StringUtils2.isNotEmpty(info.getMd5()))
                            fileInfos.get(zfaIndex).setMd5(info.getMd5());
                        if (StringUtils2.isNotEmpty(info.getAzureUrl()))
                            fileInfos.get(zfaIndex).setAzureUrl(info.getAzureUrl());
                    }

                    postMoment.setArticleInfo(buildArticleInfos(fileInfos));
                    postArticle(postMoment);
                }
            }


            @Override
            public void onUploadProgress(int index, int progress) {
                Log.d(TAG, "文件" + index + "上传" + progress + "%");
            }

            @Override
            public void onUploadFailure(int status) {
                Log.d(TAG, "文件" + status + "上传失败");
                // Failures caused by onStopped's cancel do not save a draft or broadcast an error.
                if (!cancelled) {
                    onPostFailed();
                }
            }
        });

        // Checks the files again just before uploading. If any local file is gone, an error event
        // is posted with the moment and onPostFailed saves it as a draft.
        boolean isExist = true;//判断发送的文件是否丢失，若丢失则将当前说说保存至草稿箱
        if (filesToUpload != null) {
            for (FileInfoBean fileInfoBean : filesToUpload) {
                if (fileInfoBean.getTypeSource() == 0) {
                    if (!FileUtils2.fileExists(fileInfoBean.path)) isExist = false;
                }
            }
        }
        if (!isExist) {
            LiveBus.getInstance().post("post_send_error_files_lost", postMoment);
            onPostFailed();
        } else {
            PostFileTokenManager.initHandlers().requestAzureUrl(azureUrlBean -> uploadToAzure(uploader, azureUrlBean));
        }
    }

    private void uploadToAzure(FileUploader uploader, PostFileAzureUrlBean azureUrlBean) {
        // A null URL bean triggers a new request, this time passing the post's viewable setting,
        // and the method retries with whatever that returns.
        if (azureUrlBean == null) {
            PostFileTokenManager.initHandlers().requestAzureUrl(postMoment.getViewable(), azureUrlBean1 -> uploadToAzure(uploader, azureUrlBean1));
        } else {
            //生成上传地址，并记录文件的 md5 和尺寸
            for (int index = 0; index < fileIndexes.size(); index++) {

                // Builds each destination as the upload base URL, a slash, a generated name, a dot
                // and the extension. For a path ending in "photo.jpg", the substring after the
                // last slash is "photo.jpg", and FileUtils2.getFileExtension extracts the
                // extension from it.
                FileInfoBean info = fileInfos.get(fileIndexes.get(index));
                int pathLastIndex = info.path.lastIndexOf("/");
                String suffix = info.path.substring(pathLastIndex + 1);
                suffix = FileUtils2.getFileExtension(suffix);
                String azureUrl = azureUrlBean.getUploadUrl() + "/" + MediaUtil.generateFileName() + "." + suffix;

                String fileMd5 = FileUtils2.getFileMd5(new File(info.path));

                // Only type 1 measures width and height here, while every file gets an md5. These
                // writes reach the uploader because filesToUpload holds the same FileInfoBean
                // objects as fileInfos.
                if (articleType == 1) {
                    int[] imageSize = ImageUtils2.getImageSize(info.path);
                    info.setWidth(imageSize[0]);
                    info.setHeight(imageSize[1]);
                }
                info.setMd5(fileMd5);
                info.setAzureUrl(azureUrl);
            }
            // The disposable is stored so onStopped can dispose the Azure upload.
            azureDisposable = uploader.uploadToAzure(azureUrlBean, filesToUpload, articleType);
        }
    }

    /**
     * The returned call is stored so onStopped can cancel it and mark the work cancelled.
     */
    private void uploadWithToken(FileUploader uploader, PostFileTokenBean tokenBean) {
        uploadCall = uploader.uploadFiles(filesToUpload, articleType, tokenBean);
    }

    /**
     * Builds the path list from every entry, not only local ones. Compression runs on the io
     * scheduler and the result is delivered on the main thread. On error, the error is logged and
     * the post fails, then onErrorResumeNext completes the stream empty, so onCompressed is
     * skipped.
     */
    private <T> void compressFiles(List<FileInfoBean> imageInfos) {
        final List mPaths = new ArrayList<>();
        for (int i = 0; i < imageInfos.size(); i++) {
            Log.d("uploadPath_Path", imageInfos.get(i).path);
            mPaths.add(imageInfos.get(i).path);
        }
        if (compositeDisposable == null) compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(Flowable.just(mPaths)        //传入原始Path
                .observeOn(Schedulers.io())
                .map(paths -> {
                    return compressImages(paths);
                }) //Function函数，作用是将原始Path转换为File类型的被压缩图片
                .observeOn(AndroidSchedulers.mainThread())    //执行在UI线程
                .doOnError((Consumer<Throwable>) error -> logError(error)) //打印错误日志
                .doOnError((Consumer<Throwable>) error -> onPostFailed())
                .onErrorResumeNext(Flowable.empty())
                .subscribe((Consumer<List>) result -> onCompressed((List<File>) result)));
    }

    /**
     * Luban's get() compresses synchronously into the compress directory and returns the resulting
     * files.
     */
    private static List compressImages(List paths) throws Exception {
        return Luban.with(BaseApplication.getContext())
                .setTargetDir(FileUtils2.getCompressDir())
                .load(paths)
                .get();
    }

    private static void logError(Throwable error) throws Exception {
        Log.e(TAG, Objects.requireNonNull(error.getMessage()));
    }

    /**
     * Result i replaces the path of fileInfos[i], so the result list must be in input order.
     * uploadFiles then sees the compressed files exist and treats them as local.
     */
    private void onCompressed(List<File> compressFiles) throws Exception {
        for (int i = 0; i < compressFiles.size(); i++) {
            Log.i(TAG, compressFiles.get(i).getAbsolutePath());
            Log.d("uploadPath_Compress", compressFiles.get(i).getAbsolutePath());
            fileInfos.get(i).setPath(compressFiles.get(i).getPath());
        }
        uploadFiles();
    }

    /**
     * Makes one article info per entry, using the worker's articleType as each entry's file type.
     * For types 2 and 3, duration is read from fileInfos at the same position.
     */
    private List<PostArticleInfoBean> buildArticleInfos(List<FileInfoBean> pathList) {
        List<PostArticleInfoBean> infos = new ArrayList<>();
        for (int i = 0; i < pathList.size(); i++) {
            String urlPath = pathList.get(i).path;
            String videoThumbnailUrl = pathList.get(i).videoThumbnailUrl;//视频首帧
            PostArticleInfoBean info = new PostArticleInfoBean();
            info.setUrl(urlPath);
            info.setFileType(articleType);
            info.setWidth(pathList.get(i).width);
            info.setHeight(pathList.get(i).height);
            info.setMd5(pathList.get(i).md5);
            info.setAzureUrl(pathList.get(i).azureUrl);
            infos.add(info);
            if (articleType == 3 || articleType == 2) {
                info.setDuration(fileInfos.get(i).duration);
            }
        }
        return infos;
    }

    /**
     * 发布说说请求
     */
    private void postArticle(final PostMomentBean bean) {

        // Null label and hint-user lists are replaced with empty ones, so the request carries
        // empty lists instead of null.
        if (bean.getLabelList() == null) {
            bean.setLabelList(new ArrayList<>());
        }

        if (bean.getHintUserList() == null) {
            bean.setHintUserList(new ArrayList<>());
        }

        // The avatar and nickname come from the current user's stored info, not from the bean.
        String image = UserCookies.getUserInfo().getImage();
        String nickName = UserCookies.getUserInfo().getNickname();

        HttpRequest request = HttpRequest.create("/moment/v1.0/postArticle")
                .addParam("image", (Object) image)
                .addParam("nickName", (Object) nickName)
                .addParam("articleType", bean.getArticleType())
                .addParam("articleContent", (Object) bean.getArticleContent())
                .addParam("articleInfo", bean.getArticleInfo())
                .addParam("viewable", bean.getViewable())
                .addParam("expectSend", bean.getExpectSend())
                .addParam("isForward", bean.getIsForward())
                .addParam("articleType", bean.getArticleType())
                .addParam("hintUserList", bean.getHintUserList())
                .addParam("labelList", bean.getLabelList())
                .addParam("longitude", (Object) bean.getLongitude())
                .addParam("latitude", (Object) bean.getLatitude())
                .addParam("locationName", (Object) bean.getLocationName())
                .addParam("expireDate", bean.getExpireDate())
                .addParam("viewable", bean.getViewable())
                .addParam("othersUserId", (Object) bean.getOthersUserId())
                .addParam("othersUserType", (Object) bean.getOthersUserType())
                .addParam("toArticleId", (Object) bean.getToArticleId())
                .addParam("tagList", bean.getTagList())
                .addParam("emoji", bean.getEmoji())
                .addParam("postArticleState", bean.getPostArticleState())
                .addParam("articleId", (Object) bean.getArticleId())
                .addParam("userType", PostPrefs.getInstance().getUserType())
                .addParam("createUuid", (Object) bean.getCreateUuid())
                .setJson(true);

        // The response goes to onPostResponse, and the disposable is kept so onStopped can dispose
        // the request.
        postDisposable = HttpClient.getInstance().send(request, resp -> PostMomentWorker.this.onPostResponse(bean, resp));
    }

    private void onPostResponse(PostMomentBean bean, final BaseResp httpResponse) {
        Log.d(TAG, "reqHttp:" + httpResponse.isOk());
        if (httpResponse.isOk()) {

            MomentLiveData liveData = new MomentLiveData();
            MomentBean momentBean = httpResponse.getData(MomentBean.class);
            liveData.setMomentBean(momentBean);
            liveData.setPostMomentBean(postMoment);

            // A post sent from a draft deletes the drafts, using the public-account flag. Any
            // other post deletes its saved moment record.
            if (postMoment.getIsDraft() == 1) {
                //删除草稿
                PostMomentDao.getInstance().deleteDrafts((UpdateOrDeleteCallback) null, bean.isPublicAccountManage());
            } else {
                PostMomentDao.getInstance().deleteMoment(postMoment);
            }

            //发送发布成功事件
            LiveBus.getInstance().post("post_send_success", liveData);
            onPostSuccess();
        } else {
            // Shows the server message as a toast, then takes the failure path, which keeps the
            // moment as a failed draft.
            ToastUtil.showCustomToastText(httpResponse.getMsg());
            onPostFailed();
        }
    }

    /**
     * 发送失败
     */
    private void onPostFailed() {
        if (postMoment != null) {
            // The result is set first, then the moment is flagged as failed, saved as a draft,
            // broadcast, and its stored JSON removed.
            completer.set(Result.failure());               //任务终止
            postMoment.setIsPostFail(1);
            PostMomentDao.getInstance().saveOrUpdateDraft(postMoment);

            //广播发送失败的事件
            LiveBus.getInstance().post("post_send_error", postMoment);

            // After this the moment lives only in the draft store, since its prefs entry is gone.
            PostWorkPrefs.getInstance().removeWork(postTime);
        }
    }

    private void onPostSuccess() {
        // Sets success, then drops the stored JSON because the post no longer needs it.
        completer.set(Result.success());
        PostWorkPrefs.getInstance().removeWork(postTime);
    }

}
