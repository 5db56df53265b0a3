/*
 * Uploads post files along two paths that both report to one PostFileUploadListener. uploadFiles
 * hands the files to PostFileHttpUtil and turns its callbacks into Bundle-carrying messages for
 * UploadHandler, which runs on the main looper and calls the listener. uploadToAzure PUTs each
 * file to its Azure blob URL with the SAS query on the RxJava io scheduler, checks each response,
 * and delivers one list or an error on the main thread. The listener is called without null
 * checks, so setListener must come before results arrive.
 */
package com.belvelio.sasa.post.upload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.belvelio.sasa.common.bean.PostFileAzureUrlBean;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.filehttp.PostFileHttpUtil;
import com.belvelio.sasa.common.filehttp.PostFileUploadBean;
import com.belvelio.sasa.common.filehttp.PostFileUploadCallback;
import com.belvelio.sasa.common.filehttp.core.AzureRequestBody;
import com.belvelio.sasa.common.filehttp.core.AzureRetrofitFactory;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.post.business.bean.FileInfoBean;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Call;

public class FileUploader {
    private static final String TAG = "PostFileHelper";
    /**
     * No Bundle here stores this key, so each getInt on it returns Bundle's default 0 and every
     * index the handler passes on is 0.
     */
    private static final String THREAD_POSITION = "THREAD_POSITION";
    private static final String THREAD_PERCENT = "THREAD_PERCENT";
    private static final String THREAD_FILE_BEAN = "THREAD_FILE_BEAN";
    private static final int MSG_FILE_UPLOAD_PROGRESS = 100;
    private static final int MSG_FILE_UPLOAD_SUCCESS = 101;
    private static final int MSG_FILE_UPLOAD_FAILURE = 102;

    private UploadHandler uploadHandler;
    private PostFileUploadListener listener;

    public FileUploader() {
        initHandler();
    }

    public void setListener(PostFileUploadListener listener) {
        this.listener = listener;
    }

    /**
     * Calling it again swaps the handler; messages already sent still reach the old one, which
     * reports to this same uploader.
     */
    public void initHandler() {
        uploadHandler = new UploadHandler(this);
    }

    /**
     * Paths become Files in list order, and the Call from PostFileHttpUtil is returned to the
     * caller.
     */
    public Call uploadFiles(List<FileInfoBean> fileInfoList, int categroyId, PostFileTokenBean storage) {
        List<File> fileList = new ArrayList<File>();

        for (FileInfoBean bean : fileInfoList) {
            fileList.add(new File(bean.path));
        }

        return PostFileHttpUtil.uploadMomentFiles(fileList, categroyId, storage, new PostFileUploadCallback() {
            // One Bundle is reused for the result messages of this upload, so a later put overwrites
            // what earlier, not yet handled messages will read. Progress messages get their own.
            Bundle bundle = new Bundle();

            @Override
            public void onMainProgress(long uploaded, long total, boolean isProgress) {
                LogUtils.logWithTag(TAG, "uploaded=" + uploaded + "\ntotal=" + total);
                Bundle bundle = new Bundle();
                // Percent comes from float division: 512 of 2048 gives 0.25 * 100 = 25. With total
                // 0 the result is NaN or infinity, which the int cast turns into 0 or
                // Integer.MAX_VALUE.
                bundle.putInt(THREAD_PERCENT, (int) ((float) uploaded / (float) total * 100));
                Message msg = Message.obtain(uploadHandler, MSG_FILE_UPLOAD_PROGRESS, bundle);
                msg.sendToTarget();
            }

            @Override
            public void onMainFailure(int statusCode, String error) {
                // statusCode and error are not passed on; the handler reads only the index from
                // the bundle.
                Message msg = Message.obtain(uploadHandler, MSG_FILE_UPLOAD_FAILURE, bundle);
                msg.sendToTarget();
            }

            @Override
            public void onMainResponse(PostFileUploadBean fileInfoBean) {
                // Only code 200 with at least one file name counts as success; a null bean or any
                // other result is sent as a failure. The handler relies on this check for
                // getData() and the names list being non-null.
                if (fileInfoBean != null && fileInfoBean.getCode() == 200 && fileInfoBean.getData() != null && fileInfoBean.getData().getFileNames() != null && fileInfoBean.getData().getFileNames().size() > 0) {
                    bundle.putSerializable(THREAD_FILE_BEAN, fileInfoBean);
                    Message msg = Message.obtain(uploadHandler, MSG_FILE_UPLOAD_SUCCESS, bundle);
                    msg.sendToTarget();
                } else {
                    Message msg = Message.obtain(uploadHandler, MSG_FILE_UPLOAD_FAILURE, bundle);
                    msg.sendToTarget();
                }
            }
        });
    }

    public io.reactivex.observers.DisposableObserver<List<FileInfoBean>> uploadToAzure(PostFileAzureUrlBean urlBean, List<FileInfoBean> fileInfoList, int categroyId) {
        // Each file becomes one PUT, and flatMap emits responses as the inner sources emit, which
        // need not match input order. A non-201 response throws in checkResponse and ends the
        // whole stream with onError, so one failed file fails the batch. An empty input list
        // reaches onNext as an empty list.
        Observable<List<FileInfoBean>> listRxObservable = Observable.fromIterable(fileInfoList)
                .flatMap(fileInfoBean -> FileUploader.putToAzure(urlBean, fileInfoBean))
                .map(file -> FileUploader.checkResponse(file))
                .toList()
                .flatMapObservable(new Function<List<FileInfoBean>, ObservableSource<List<FileInfoBean>>>() {
                    @Override
                    public ObservableSource<List<FileInfoBean>> apply(List<FileInfoBean> list) throws Exception {
                        // Emits the collected list once and completes, like Observable.just(list).
                        return wrapList(list);
                    }

                    public ObservableSource<List<FileInfoBean>> wrapList(List<FileInfoBean> list) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<List<FileInfoBean>>() {
                            @Override
                            public void subscribe(ObservableEmitter<List<FileInfoBean>> e) throws Exception {
                                e.onNext(list);
                                e.onComplete();
                            }
                        });
                    }
                });
        // Returned so the caller can dispose it and stop further callbacks.
        io.reactivex.observers.DisposableObserver<List<FileInfoBean>> listDisposableSubscriber = new io.reactivex.observers.DisposableObserver<List<FileInfoBean>>() {

            public void handleList(@NonNull List<FileInfoBean> list) {
                LogUtils.logMessage("onNext");
                listener.onUploadSuccess(list);
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // Errors are logged and reported to the listener as a failure.
                LogUtils.logMessage("onError");
                // The stream does not track which file failed, so the index is 0.
                listener.onUploadFailure(0);
            }

            @Override
            public void onComplete() {
                LogUtils.logMessage("onComplete");
            }

            @Override
            public void onNext(@NonNull List<FileInfoBean> fileInfoBeans) {
                handleList(fileInfoBeans);
            }
        };

        // Uploads and checks run on the io scheduler; observeOn moves onNext and onError, and so
        // the listener calls, to the main thread.
        listRxObservable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(listDisposableSubscriber);
        return listDisposableSubscriber;

    }


    /**
     * The file is sent raw with the headers a BlockBlob PUT expects, to the bean's Azure URL plus
     * "?" and the SAS token. If building the request throws, this returns null, which flatMap
     * turns into a NullPointerException error for the stream.
     */
    private static ObservableSource<AzureRequestBody> putToAzure(PostFileAzureUrlBean urlBean, FileInfoBean fileInfoBean) throws Exception {
        File file = new File(fileInfoBean.path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);


        HashMap<String, String> options = new LinkedHashMap<>();
        options.put("Content-Type", "binary/octet-stream");
        options.put("x-ms-blob-type", "BlockBlob");
        try {
            // file.length() gives 0 for a missing file, so the header then reads 0.
            options.put("Content-Length", "" + file.length());

            String uploadUrl = fileInfoBean.getAzureUrl() + "?" + urlBean.getSas();

            return AzureRetrofitFactory.getApi()
                    .put(uploadUrl, requestBody, options);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static FileInfoBean checkResponse(AzureRequestBody response) throws Exception {
        // 201 is the only accepted code; the returned bean is new and holds only the response's
        // md5, so the list given to onUploadSuccess does not carry the input beans' paths or URLs.
        if (response.getCode() == 201) {
            FileInfoBean bean = new FileInfoBean();
            bean.setMd5(response.getMd5());
            return bean;
        } else {
            throw new Exception("上传失败!");
        }
    }


    private static class UploadHandler extends Handler {
        private WeakReference<FileUploader> owner;

        private UploadHandler(FileUploader postFileUploader) {
            // Binding to the main looper makes handleMessage, and so every listener call from
            // uploadFiles, run on the main thread whichever thread built the uploader.
            super(Looper.getMainLooper());//解决异步线程里创建handler会报错
            owner = new WeakReference<>(postFileUploader);
        }

        @Override
        public void handleMessage(Message msg) {
            // The uploader is held weakly, so a message that arrives after it is collected is
            // dropped.
            FileUploader uploader = owner.get();
            if (uploader != null) {
                Bundle bundle = (Bundle) msg.obj;
                switch (msg.what) {
                    case MSG_FILE_UPLOAD_PROGRESS:
                        int index = bundle.getInt(THREAD_POSITION);
                        int progress = bundle.getInt(THREAD_PERCENT);
                        uploader.listener.onUploadProgress(index, progress);
                        break;
                    case MSG_FILE_UPLOAD_SUCCESS:
                        index = bundle.getInt(THREAD_POSITION);
                        PostFileUploadBean fileInfoBean = (PostFileUploadBean) bundle.getSerializable(THREAD_FILE_BEAN);
                        if (fileInfoBean != null) {
                            List<PostFileUploadBean.FileDatas> fileDatasList = fileInfoBean.getData().getFileDatas();
                            List<String> fileNamesList = fileInfoBean.getData().getFileNames();
                            List<FileInfoBean> resultList = new ArrayList<>();
                            // With no file details, one bean is built per name; otherwise beans
                            // come from fileDatas, one per entry, and the names only gate the
                            // branch. For example, two names and one fileDatas entry yield one
                            // bean.
                            if (fileDatasList == null || fileDatasList.size() == 0) {
                                // 无文件详情，仅按文件名记录
                                for (String name : fileNamesList) {
                                    resultList.add(new FileInfoBean(name, index));
                                }
                                uploader.listener.onUploadSuccess(resultList);
                            } else if (fileNamesList != null && fileNamesList.size() > 0) {
                                // 含文件详情（宽高、md5、Azure地址）
                                for (PostFileUploadBean.FileDatas fileBean : fileDatasList) {
                                    resultList.add(new FileInfoBean(fileBean.getFileName(), index, "", fileBean.getWidth(), fileBean.getHeight(), fileBean.getMd5(), fileBean.getAzureUrl()));
                                }
                                uploader.listener.onUploadSuccess(resultList);
                            }
                        }
                        break;
                    case MSG_FILE_UPLOAD_FAILURE:
                        index = bundle.getInt(THREAD_POSITION);
                        uploader.listener.onUploadFailure(index);
                    default:
                        break;
                }
            }
        }
    }

}
