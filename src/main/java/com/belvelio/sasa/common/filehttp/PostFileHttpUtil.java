/*
 * Builds requests for post media. uploadMomentFiles sends files as multipart with optional token
 * fields, downFileAudio downloads an audio file either straight from an address or through a
 * token-authorized request, and getVideoPlayUrl only builds a GET address. Download targets are
 * resolved under the given directory and dropped by isInsideDir if their canonical path leaves it.
 * getMediaType derives a MIME string from a file name for the direct download.
 */
package com.belvelio.sasa.common.filehttp;

import android.text.TextUtils;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.PostFileTokenBean;
import com.belvelio.sasa.common.filehttp.core.ApiReqImpl;
import com.belvelio.sasa.common.filehttp.core.NetworkEngine;
import com.belvelio.sasa.common.filehttp.core.PostApiReqImpl;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.util.PostFileTokenManager;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TokenRequestUtil;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * 文件上传/下载工具
 */
public class PostFileHttpUtil {

    /**
     * 动态文件上传
     *
     * @param fileType         类型，1-图片，2-视频，3-音频
     */
    public static Call uploadMomentFiles(List<File> file, int fileType,
                                                     PostFileTokenBean postFileTokenBean,
                                                     PostFileUploadCallback requnsCallback) {

        // Token fields are added only when a bean with a non-empty token is given; otherwise the
        // files are sent without them.
        PostApiReqImpl apiRequestImpl = new PostApiReqImpl("moment/file/upload", 2);
        apiRequestImpl.setHeaderParam("Content-Type", "multipart/form-data");
        if(postFileTokenBean != null && !TextUtils.isEmpty(postFileTokenBean.getToken())) {
            apiRequestImpl.setParam("params", TokenRequestUtil.buildUserPayload(postFileTokenBean.getSafeKey()));
            apiRequestImpl.setParam("token", postFileTokenBean.getToken());
        }

        apiRequestImpl.setParam("files", file);
        // Video uploads use a NetworkEngine instance obtained with the extra value 200 * 1000L
        // (200000), while other types use the default instance.
        if (fileType == PostFileType.TYPE_VIDEO) {
            return NetworkEngine.getInstance(BaseApplication.getContext(), 200 * 1000L).execute(apiRequestImpl, requnsCallback);
        } else {
            return NetworkEngine.getInstance(BaseApplication.getContext()).execute(apiRequestImpl, requnsCallback);
        }
    }

    /**
     * 下载音频文件
     */
    public static void downFileAudio(File localFileSavePath, String downFileName, String audioPath,
                                     String articleId, FileDownloadCallback requnsCallback) {
        // Returns silently when the directory or callback is null, or when both audioPath and
        // downFileName are empty.
        if (localFileSavePath == null || requnsCallback == null
                || (TextUtils.isEmpty(audioPath) && TextUtils.isEmpty(downFileName))) return;
        if (!XXPermissions.isHasPermission(BaseApplication.getContext(), "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
            LiveBus.getInstance().post(LiveBusKey.PERMISSION_NO_STORAGE, 0);
        }

        // With no explicit name, an audioPath beginning with "http" is itself used as the address.
        // From here on downFileName holds a request address, not a bare name.
        if (StringUtils2.isEmpty(downFileName) && audioPath.startsWith("http")) {
            downFileName = audioPath;
        }

        if (StringUtils2.isNotEmpty(downFileName)) {
            String fileName = downFileName.substring(downFileName.lastIndexOf("/") + 1);

            ApiReqImpl apiRequestImpl = new ApiReqImpl(downFileName, 1);
            apiRequestImpl.setMediaType(getMediaType(fileName));
            File file = new File(localFileSavePath, fileName);
            // A name resolving outside localFileSavePath ends the call without starting a request
            // or notifying the callback.
            if (!isInsideDir(localFileSavePath, file)) {
                return;
            }
            requnsCallback.setDownloadFile(file);
            NetworkEngine.getInstance(BaseApplication.getContext()).execute(apiRequestImpl, requnsCallback);
        } else {
            // With no address, the request waits for a token from PostFileTokenManager, and a null
            // token ends it silently.
            PostFileTokenManager.initHandlers().getToken(new PostFileTokenManager.TokenCallback() {
                @Override
                public void onResult(PostFileTokenBean tokenBean) {
                    if (tokenBean == null) {
                        return;
                    }
                    try {
                        // Takes AppConfig.countryCode as the request address and sends audioPath
                        // as the "url" parameter with fixed zero size values.
                        PostApiReqImpl apiRequestImpl = new PostApiReqImpl(AppConfig.countryCode, 1);
                        apiRequestImpl.setParam("height", "0");
                        apiRequestImpl.setParam("width", "0");
                        apiRequestImpl.setParam("thumbnail", "0");
                        apiRequestImpl.setParam("category", PostFileType.TYPE_AUDIO);
                        apiRequestImpl.setParam("articleId", articleId);
                        apiRequestImpl.setParam("url", audioPath);

                        apiRequestImpl.setHeaderParam("params", TokenRequestUtil.buildMobileInfoPayload(tokenBean.getSafeKey()));
                        apiRequestImpl.setHeaderParam("token", tokenBean.getToken());

                        // The local file is audioPath plus ".amr", so separators in audioPath
                        // place it in subfolders, which isInsideDir checks below.
                        String audioFileName = audioPath +".amr";
                        File file = new File(localFileSavePath, audioFileName);
                        if (!isInsideDir(localFileSavePath, file)) {
                            return;
                        }
                        requnsCallback.setDownloadFile(file);

                        NetworkEngine.getInstance(BaseApplication.getContext()).execute(apiRequestImpl, requnsCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 获取播放视频的地址
     */
    public static String getVideoPlayUrl(String videoPath, String articleId) {

        // Uses the same parameters as the audio request but with TYPE_VIDEO. Nothing is sent; only
        // the GET URL from getApiGetUrl is returned.
        PostApiReqImpl apiRequestImpl = new PostApiReqImpl(AppConfig.countryCode, 1);
        apiRequestImpl.setParam("height", "0");
        apiRequestImpl.setParam("width", "0");
        apiRequestImpl.setParam("thumbnail", "0");
        apiRequestImpl.setParam("category", PostFileType.TYPE_VIDEO);
        apiRequestImpl.setParam("articleId", articleId);
        apiRequestImpl.setParam("url", videoPath);
        return apiRequestImpl.getApiGetUrl();
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The separator
     * appended to the base stops "/data/dl" from accepting "/data/dl2/x". The directory itself
     * does not pass, and an IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks for png, then jpg/jpeg, then amr, then mp3, in all-lower or all-upper case only,
     * anywhere in the name except index 0, and the first match wins. So "clip.mp3" gives
     * "audio/mp3", while "photo.Png" and names with no match give "".
     */
    public static String getMediaType(String downFileName) {
        if (downFileName.lastIndexOf("png") > 0 || downFileName.lastIndexOf("PNG") > 0) {
            //filetype:image/png
            return "image/png";
        } else if (downFileName.lastIndexOf("jpg") > 0 || downFileName.lastIndexOf("JPG") > 0
                || downFileName.lastIndexOf("jpeg") > 0 || downFileName.lastIndexOf("JPEG") > 0) {
            //filetype:image/jpeg
            return "image/jpeg";
        } else if (downFileName.lastIndexOf("amr") > 0 || downFileName.lastIndexOf("AMR") > 0) {
            //filetype:audio/amr
            return "audio/amr";
        } else if (downFileName.lastIndexOf("mp3") > 0 || downFileName.lastIndexOf("MP3") > 0) {
            //filetype:audio/mp3
            return "audio/mp3";
        }
        return "";
    }

}
