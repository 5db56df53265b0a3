/*
 * Loads the language list and saves a chosen language. fetchLanguages and saveLanguage each show
 * the loading state and send a token-authenticated request through the model. The list reply marks
 * the current language and is posted to languageListData. The save reply decides whether the
 * language file must first be downloaded into the language directory on the work handler. Each
 * branch ends in applyLanguage, either directly or from a download callback; applyLanguage
 * switches the app locale, stores the choice, hides loading and posts to saveResultData.
 */
package com.belvelio.sasa.main.business.user.setting;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.LanguageBean;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.friend.BackgroundHandler;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.nio.PacketSender;
import com.belvelio.sasa.common.user.LanguageManager;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.common.util.LocaleUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

import solid.ren.skinlibrary.util.LanguageStrings;

public class LanguageViewModel extends AbsViewModel<MyBaseMvvm> {

    private MutableLiveData<List<LanguageBean>> languageListData = new MutableLiveData();
    private MutableLiveData<Boolean> saveResultData = new MutableLiveData<>();

    public LanguageViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<LanguageBean>> getLanguageListData() {
        return languageListData;
    }

    public MutableLiveData<Boolean> getSaveResultData() {
        return saveResultData;
    }

    public void fetchLanguages(String selectLanguage){
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/common/languageList").addParam("appType", AppConfig.platformType).setRequestType(2).setCacheable(true).setNeedToken(true);
        getModel().request(request, resp->handleLanguageList(selectLanguage,resp));
    }

    /**
     * Loading is hidden for every reply, but the list is posted only when the response is ok. Each
     * bean is marked 1 if its code equals the given language and 0 otherwise.
     */
    private void handleLanguageList(String language,BaseResp resp){
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            List<LanguageBean> list = (List<LanguageBean>) resp.getList(new TypeToken<List<LanguageBean>>(){}.getType());
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getLanguageCode().equals(language)){
                    list.get(i).setIsSelect(1);
                }else {
                    list.get(i).setIsSelect(0);
                }
            }
            getLanguageListData().postValue(list);
        }
    }

    public void saveLanguage(String languageCode){
        getLoadingLiveData().postValue(true);
        // versionNo is sent as 0 here; the comparison below uses the version number from the
        // reply.
        HttpRequest request = HttpRequest.create("/common/updataLanguage").setRequestType(2).addParam("appType", AppConfig.platformType).addParam("language",languageCode).addParam("versionNo",0).setNeedToken(true);
        getModel().request(request,resp->handleLanguageData(languageCode,resp));
    }

    /**
     * Loading is not cleared here; applyLanguage does that on every path. A failed response still
     * applies the language locally with whatever file is present. Example: a stored version of 3
     * and a server version of 4 leads to a download, while 4 and 4 with the file present applies
     * at once.
     */
    private void handleLanguageData(String languageCode,BaseResp resp){
        if (resp.isOk()){
            LanguageBean bean = resp.getData(LanguageBean.class);
            int currentVersionNo = LanguageManager.getInstance().getVersion(languageCode);
            int newVersionNo = bean.getVersionNo();

            String fileName = LocaleUtils.getLanguageFileName(languageCode);
            File file = new File(FileUtils2.getLanguageDir(), fileName);
            // download only when the local file is missing or outdated
            if (currentVersionNo>= newVersionNo && file.exists()){
                applyLanguage(languageCode);
            }else {
                // The file is requested by the server's file name but stored under the name from
                // LocaleUtils, which is the same name checked above.
                downloadLanguageFile(languageCode,newVersionNo,fileName,AppConfig.osVersion+"/common/downLanguage?fileName="+bean.getFileName());
            }
        }else {
            applyLanguage(languageCode);
        }
    }

    public void downloadLanguageFile(String languageCode,int newVersionNo,String fileName,String fileUrl){
        // Posts the download to the background work handler so it runs off the calling thread.
        BackgroundHandler.getInstance().getWorkHandler().post(() -> downloadFile(fileName,fileUrl,languageCode,newVersionNo));
    }

    private void downloadFile(String fileName,String fileUrl,String languageCode,int newVersionNo) {
        FileHttpUtil.downFile(FileUtils2.getLanguageDir(),  fileName,fileUrl, new FileDownloadCallback() {
            @Override
            public void onMainProgress(long current, long total, boolean isDone) {
                LogUtils.logFormattedWithTag("onMainProgress->", "total=" + total + "\ndownload=" + current);
            }
            @Override
            public void onMainFailure(int errorCode, String msg) {
                LogUtils.logFormattedWithTag("onMainFailure->",msg);
                applyLanguage(languageCode);
            }
            @Override
            public void onMainResponse(File file) {
                LogUtils.logFormattedWithTag("onMainResponse->",file.getAbsolutePath());
                // The version is recorded only in the success callback, so the version check above
                // reflects a download that completed.
                LanguageManager.getInstance().setVersion(languageCode,newVersionNo);
                applyLanguage(languageCode);
            }
        });
    }

    /**
     * Both LiveData updates use postValue, so this can run from the download callbacks as well as
     * from the request callback. The locale and the stored language are set before LanguageStrings
     * reloads.
     */
    public void applyLanguage(String languageCode){
        PacketSender.sendWithData(languageCode);
        LocaleUtils.setAppLanguage(BaseApplication.getAppContext(), languageCode);
        LanguageManager.getInstance().setLanguage(languageCode);
        LanguageStrings.reload();
        getLoadingLiveData().postValue(false);
        getSaveResultData().postValue(true);
    }

}
