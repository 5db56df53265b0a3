/*
 * Keeps the downloaded strings file for the current language up to date. syncLanguage posts the
 * work to the work handler, asks /common/updataLanguage for version information, and compares the
 * server version with the locally saved version and with the presence of the cached file. When the
 * server version is newer or the file is missing, it downloads the file into the cache directory.
 * The new version is saved only after the download succeeds.
 */
package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.LanguageBean;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LocaleUtils;
import com.belvelio.sasa.common.util.LogUtils;

import java.io.File;

/**
 * 多语言数据同步
 *
 */
public class LanguageSync extends BackgroundHandler {

    private static class InstanceHolder {
        private static final LanguageSync instance = new LanguageSync();
    }

    public static LanguageSync initHandlers() {
        return InstanceHolder.instance;
    }

    public void syncLanguage() {
        getWorkHandler().post(this::syncCurrentLanguage);
    }

    private void syncCurrentLanguage() {
        String language = LanguageManager.getInstance().getLanguage();
        requestLanguageUpdate(language);
    }

    /**
     * Always sends versionNo 0, so the server's answer does not depend on the local version and
     * the comparison happens in handleLanguageResponse; loading UI is turned off for this
     * background call.
     */
    private void requestLanguageUpdate(String language) {
        HttpRequest request = HttpRequest.create("/common/updataLanguage")
                .setMethod(2)
                .addParam("appType", (Object) AppConfig.platformType)
                .addParam("language", (Object) language)
                .addParam("versionNo", 0)
                .setShowLoading(false);
        HttpClient.getInstance().execute(request, resp -> handleLanguageResponse(language, resp));
    }

    private void handleLanguageResponse(String language, BaseResp resp) {
        // A failed response is ignored and no retry is scheduled here.
        if (!resp.isOk()) return;
        LanguageBean bean = resp.getData(LanguageBean.class);
        int clientVer = LanguageManager.getInstance().getLanguageVersion(language);
        int serverVer = bean.getVersionNo();
        String fileName = LocaleUtils.getStringsFileName(language);
        File file = new File(FileUtils2.getCacheDir(), fileName);
        // Example: with a client version of 3 and a server version of 3 and the file present,
        // nothing happens; with a server version of 4, or with the file deleted, the download
        // runs.
        if (clientVer >= serverVer && file.exists()) return;
        // The download URL is the AppConfig.osVersion prefix plus the endpoint and the file name
        // returned by the server.
        scheduleDownload(language, serverVer, fileName, AppConfig.osVersion + "/common/downLanguage?fileName=" + bean.getFileName());
    }

    private void scheduleDownload(String language, int version, String fileName, String url) {
        // Posts onto the shared BackgroundHandler instance's work handler rather than this
        // object's own.
        BackgroundHandler.getInstance().getWorkHandler().post(() -> downloadFile(fileName, url, language, version));
    }

    private void downloadFile(String fileName, String url, String language, int version) {
        FileHttpUtil.downFile(FileUtils2.getCacheDir(), fileName, url, new FileDownloadCallback() {
            @Override
            public void onMainProgress(long total, long download, boolean done) {
                // Progress is only logged.
                LogUtils.logFormattedWithTag("onMainProgress->", "total=" + download + "\ndownload=" + total);
            }

            @Override
            public void onMainFailure(int code, String msg) {
                LogUtils.logFormattedWithTag("onMainFailure->", msg);
            }

            @Override
            public void onMainResponse(File file) {
                LogUtils.logFormattedWithTag("onMainResponse->", file.getAbsolutePath());
                // Because the version is saved only here, a failed download leaves the old version
                // in place, so the next sync tries again.
                LanguageManager.getInstance().saveLanguageVersion(language, version);
            }
        });
    }
}
