/*
 * Backs the discovery and explore screens. Each load method sends one HTTP request through the
 * repository from getModel, and its matching handle method turns the response into a value posted
 * to a LiveData that the screen reads through the getters. handleTree reshapes the tree response
 * into one mixed list of titled sections, and lastRespResult keeps an identical response from
 * being posted twice. The podcast-user methods form a chain: a failed user query downloads the
 * current avatar, uploads it, registers the user and queries again, and queryAfterRegistration
 * stops that chain from repeating. Most handlers also clear the shared loading flag or pass the
 * error message on.
 */
package com.belvelio.sasa.discovery.business.main;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.ExploreIndexBannerEntity;
import com.belvelio.sasa.common.bean.discovery.CustomerServiceUserEntity;
import com.belvelio.sasa.common.bean.discovery.DiscoveryTreeModel;
import com.belvelio.sasa.common.bean.discovery.PodCastQueryUserEntity;
import com.belvelio.sasa.common.filehttp.FileDownloadCallback;
import com.belvelio.sasa.common.filehttp.FileHttpUtil;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileHttpUtil;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadBean;
import com.belvelio.sasa.common.filehttp.podcast.filehttp.PodCastFileUploadCallback;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.FileUtils2;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.base.DiscoveryRepository;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryViewModel extends AbsViewModel<DiscoveryRepository> {
    private MutableLiveData<List<DiscoveryTreeModel.TreePartModel>> bannerList = new MutableLiveData<>();
    private MutableLiveData<List<DiscoveryTreeModel.TreePartModel>> categoryList = new MutableLiveData<>();
    private MutableLiveData<List<DiscoveryTreeModel.TreePartModel>> appList = new MutableLiveData<>();
    private MutableLiveData<List<ExploreViewModel.ExploreEntity>> exploreEntities = new MutableLiveData<>();
    private MutableLiveData<ExploreViewModel.ExploreVisitorEntity> visitorEntity = new MutableLiveData<>();
    private MutableLiveData<ExploreIndexBannerEntity> indexBanner = new MutableLiveData<>();
    private MutableLiveData<CountryReg> countryRegResult = new MutableLiveData<>();
    private MutableLiveData<CountryReg> registrationCountry = new MutableLiveData<>();
    private MutableLiveData<String> backgroundPage = new MutableLiveData<>();
    private MutableLiveData<PodCastQueryUserEntity> podCastUser = new MutableLiveData<>();
    private MutableLiveData<List<CustomerServiceUserEntity>> customerServiceList = new MutableLiveData<>();
    private MutableLiveData<Integer> choiceTagsState = new MutableLiveData<>();
    private MutableLiveData<Integer> choiceTagsStateSecond = new MutableLiveData<>();

    /**
     * Raw text of the last processed tree response. handleTree compares each new response against
     * it, and while it is empty no response can match, so the first tree response is always
     * processed.
     */
    private String lastRespResult;

    /**
     * Set only by handleAddStockUser just before it queries again, and cleared by
     * handlePodCastUser on every response, so it marks only the single query that follows a
     * registration.
     */
    private boolean queryAfterRegistration;

    public DiscoveryViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Requests the discovery tree for one country, with the current user id and the OS name. The
     * request is marked cache(true), and the response goes to handleTree.
     */
    public void loadTree(String countryId, String countryName) {
        getModel().request(HttpRequest.create("/discovery/v3/tree")
                .cache(true)
                .param("userId", (Object) UserCookies.getUserInfo().getUserId())
                .param("osName", (Object) "android")
                .param("countryId", (Object) countryId)
                .param("countryName", (Object) countryName), r -> handleTree(r));
    }

    private void handleTree(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            // Skip when the response is unchanged since the last load
            if (!TextUtils.isEmpty(lastRespResult) && lastRespResult.equals(resp.getRespResult())) {
                return;
            }
            // Stored before the data is parsed, so a response whose data is null still counts as
            // seen, and an identical repeat of it is skipped too.
            lastRespResult = resp.getRespResult();

            DiscoveryTreeModel treeModel = resp.getData(DiscoveryTreeModel.class);
            if (treeModel == null) return;
            // The country the tree belongs to is posted on its own, before the lists, so it
            // reaches observers even when both lists are null.
            CountryReg countryReg = new CountryReg();
            countryReg.countryId = treeModel.getCountryId();
            countryReg.region = treeModel.getCountry();
            registrationCountry.postValue(countryReg);
            backgroundPage.postValue(treeModel.getBackGroundPage());
            // The banner list is posted as received, and may be null.
            List<DiscoveryTreeModel.TreePartModel> banners = treeModel.getDisBannerEntityList();
            getBannerList().postValue(banners);
            List<DiscoveryTreeModel.TreePartModel> hotList = treeModel.getPopularAppList();
            // Each popular item is tagged uiType 2 and gets a title row of uiType 3 in front of
            // it. The category title below is uiType 1, while the category items keep whatever
            // uiType the response gave them. These additions change the lists that the getters
            // return.
            if (hotList != null && hotList.size() > 0) {
                for (DiscoveryTreeModel.TreePartModel partModel : hotList) {
                    partModel.setUiType(2);
                }
                DiscoveryTreeModel.TreePartModel hotTitle = new DiscoveryTreeModel.TreePartModel();
                hotTitle.setUiType(3);
                hotTitle.setName(treeModel.getPopularTitle());
                hotList.add(0, hotTitle);
            }
            List<DiscoveryTreeModel.TreePartModel> categories = treeModel.getDisCategoryEntityList();
            if (categories != null && categories.size() > 0) {
                DiscoveryTreeModel.TreePartModel categoryTitle = new DiscoveryTreeModel.TreePartModel();
                categoryTitle.setUiType(1);
                categoryTitle.setName(treeModel.getCategoryTitle());
                categories.add(0, categoryTitle);
            }
            // Example: popular [A, B] and categories [C] become [popularTitle(3), A(2), B(2),
            // categoryTitle(1), C]. If categories is an empty list, only [popularTitle, A, B]
            // remains. If categories is null, the popular rows are dropped.
            if (hotList != null && categories != null) {
                categories.addAll(0, hotList);
            }
            // When categories is null, null is posted even if popular items arrived.
            getCategoryList().postValue(categories);
        }
    }

    public void loadRegistrationCountry() {
        getModel().request(HttpRequest.create("/user/findRegistrationCountry"), r -> handleRegistrationCountry(r));
    }

    private void handleRegistrationCountry(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            countryRegResult.postValue(resp.getData(CountryReg.class));
        }
    }

    /**
     * Loads the apps of one category. The result goes to appList, the same LiveData that
     * loadMorePopular fills.
     */
    public void loadCategoryApps(String countryId, String categoryId) {
        getModel().request(HttpRequest.create("/discovery/v3/categoryApp")
                .param("countryId", (Object) countryId)
                .param("categoryId", (Object) categoryId)
                .param("osName", (Object) "android")
                .param("userId", (Object) UserCookies.getUserInfo().getUserId())
                .cache(true), r -> handleCategoryApps(r));
    }

    private void handleCategoryApps(BaseResp resp) {
        if (resp.isOk()) {
            appList.postValue(resp.getList(new TypeToken<List<DiscoveryTreeModel.TreePartModel>>() {
            }.getType()));
        } else {
            // setValue, unlike postValue, must be called on the main thread.
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    /**
     * Shares appList with loadCategoryApps, so observers see whichever of the two responses was
     * handled last.
     */
    public void loadMorePopular(String countryId) {
        getModel().request(HttpRequest.create("/discovery/v3/morePopular")
                .param("countryId", (Object) countryId)
                .param("osName", (Object) "android")
                .param("userId", (Object) UserCookies.getUserInfo().getUserId())
                .cache(true), r -> handleMorePopular(r));
    }

    private void handleMorePopular(BaseResp resp) {
        if (resp.isOk()) {
            appList.postValue(resp.getList(new TypeToken<List<DiscoveryTreeModel.TreePartModel>>() {
            }.getType()));
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public void loadChoiceTagsState() {
        getLoadingLiveData().postValue(true);
        // Built from AppConfig.buildFlavor instead of HttpRequest.create. Loading is switched on
        // here and switched off in the handler whatever the outcome.
        HttpRequest request = new HttpRequest(AppConfig.buildFlavor, "/watch/v1.0/getChoiceTagsState");
        getModel().request(request, r -> handleChoiceTagsState(r));
    }

    private void handleChoiceTagsState(BaseResp resp) {
        if (resp.isOk()) {
            try {
                // The state is read by hand from data.state in the raw response text. If data or
                // state is missing or not an int, a JSONException is printed, nothing is posted,
                // and loading is still cleared.
                JSONObject jsonObject = new JSONObject(resp.getRespResult());
                jsonObject = jsonObject.getJSONObject("data");
                if (jsonObject != null) {
                    int state = jsonObject.getInt("state");
                    getChoiceTagsState().postValue(state);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getLoadingLiveData().postValue(false);
    }

    /**
     * Same request as loadChoiceTagsState, but the result is posted to choiceTagsStateSecond, so
     * two observers can each receive only the answer they asked for.
     */
    public void loadChoiceTagsStateSecond() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = new HttpRequest(AppConfig.buildFlavor, "/watch/v1.0/getChoiceTagsState");
        getModel().request(request, r -> handleChoiceTagsStateSecond(r));
    }

    private void handleChoiceTagsStateSecond(BaseResp resp) {
        if (resp.isOk()) {
            try {
                JSONObject jsonObject = new JSONObject(resp.getRespResult());
                jsonObject = jsonObject.getJSONObject("data");
                if (jsonObject != null) {
                    int state = jsonObject.getInt("state");
                    getChoiceTagsStateSecond().postValue(state);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getLoadingLiveData().postValue(false);
    }

    public void downloadAndUploadAvatar() {
        // The download URL fills the AppConfig.sessionId pattern with the user id first and the
        // image value second.
        String url = String.format(AppConfig.sessionId, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
        FileDownloadCallback callback = new FileDownloadCallback() {
            @Override
            public void onMainProgress(long progress, long total, boolean done) {

            }

            @Override
            public void onMainResponse(File file) {
                // A downloaded file that is not an image path is not uploaded; the error is shown.
                if (StringUtils2.isImagePath(file.getAbsolutePath())) {
                    // The image is uploaded with type argument 1. On success, the returned bean
                    // goes to addStockUser, where its URL becomes avatarId.
                    PodCastFileHttpUtil.uploadImage(file, 1, new PodCastFileUploadCallback() {
                        @Override
                        public void onMainProgress(long progress, long total, boolean done) {

                        }

                        @Override
                        public void onMainResponse(PodCastFileUploadBean resp) {
                            addStockUser(resp);
                        }

                        @Override
                        public void onMainFailure(int errorCode, String errorMsg) {
                            ToastUtil.showCustomToastRes(R.string.podcast_common_tip_message_error);
                            getLoadingLiveData().postValue(false);
                        }
                    });
                } else {
                    ToastUtil.showCustomToastRes(R.string.podcast_common_tip_message_error);
                    getLoadingLiveData().postValue(false);
                }
            }

            @Override
            public void onMainFailure(int errorCode, String errorMsg) {
                ToastUtil.showCustomToastRes(R.string.podcast_common_tip_message_error);
                getLoadingLiveData().postValue(false);
            }
        };
        // The file is saved under the download directory. Each failure branch in the callbacks
        // ends the chain by showing the error toast and clearing loading.
        FileHttpUtil.downFile(FileUtils2.getDownloadDir(), url, callback);
    }

    /**
     * Registers the current user with the podcast service, using profile fields from UserCookies
     * and the uploaded avatar URL. The response goes to handleAddStockUser. When this is reached
     * from the query chain, the loading flag set in loadPodCastUser is still on.
     */
    public void addStockUser(PodCastFileUploadBean uploadBean) {
        HttpRequest request = new HttpRequest(AppConfig.ipAddress, "/podcast/app/userInfo/aPPAddStockUser")
                .setServiceType(5)
                .param("gender", Integer.valueOf(UserCookies.getUserInfo().getGender()))
                .param("mobile", (Object) UserCookies.getUserInfo().getMobile())
                .param("avatarId", (Object) uploadBean.getUrl())
                .param("nick", (Object) UserCookies.getUserInfo().getNickname())
                .param("countryId", (Object) UserCookies.getUserInfo().getCountryId())
                .param("birthday", (Object) "")
                .param("unEncry", (Object) UserCookies.getUserInfo().getEncryption())
                .param("token", (Object) UserCookies.getUserInfo().getToken())
                .param("mobileAreaCode", (Object) UserCookies.getUserInfo().getMobileCode())
                .param("description", (Object) "")
                .param("version", (Object) AppConfig.appVersion)
                .setServiceType(5);
        getModel().request(request, r -> handleAddStockUser(r));
    }

    private void handleAddStockUser(BaseResp resp) {
        if (resp.isOk()) {
            // Setting the flag first makes the next query's failure end the chain with a toast
            // instead of starting another upload.
            queryAfterRegistration = true;
            loadPodCastUser();
        } else {
            getLoadingLiveData().postValue(false);
            ToastUtil.showCustomToastText(resp.getMsg());
        }
    }

    public void loadPodCastUser() {
        getLoadingLiveData().postValue(true);
        HttpRequest request = new HttpRequest(AppConfig.ipAddress, "/podcast/app/aPPQueryUser")
                .setServiceType(5);
        getModel().request(request, r -> handlePodCastUser(r));
    }

    private void handlePodCastUser(BaseResp resp) {
        // The flag is read and then cleared at once, so whichever branch runs below, the next
        // query starts unmarked.
        boolean afterRegistration = queryAfterRegistration;
        queryAfterRegistration = false;
        if (resp.isOk()) {
            // An ok response with a code other than 200, or with no data, posts nothing but still
            // clears loading.
            if (resp.getCode() == 200 && resp.getData(PodCastQueryUserEntity.class) != null) {
                podCastUser.postValue(resp.getData(PodCastQueryUserEntity.class));
            }
            getLoadingLiveData().postValue(false);
        } else if (afterRegistration) {
            getLoadingLiveData().postValue(false);
            ToastUtil.showCustomToastText(resp.getMsg());
        } else {
            // A failed first query starts the registration chain, and loading stays on. Trace:
            // query fails, avatar is downloaded and uploaded, addStockUser succeeds, the flag is
            // set, the query runs again; if that fails, the afterRegistration branch shows the
            // message and stops. A chain therefore registers at most once.
            downloadAndUploadAvatar();
        }
    }

    public void loadExplorePages() {
        // Requests the explore page list for the current user, marked cache(true). The response
        // goes to handleExplorePages.
        getModel().request(HttpRequest.create("/discovery/new/pageList/v3").param("osName", (Object) "android")
                .param("userId", (Object) UserCookies.getUserInfo().getUserId())
                .cache(true), r -> handleExplorePages(r));
    }

    private void handleExplorePages(BaseResp resp) {
        if (resp.isOk()) {
            new ExploreViewModel.ExploreEntity().setIsDiscoveryPageCache(resp.isCache());
            List<ExploreViewModel.ExploreEntity> entityList = resp.getList(new TypeToken<List<ExploreViewModel.ExploreEntity>>() {
            }.getType());
            // A null or empty list posts nothing, so observers keep the previous pages.
            if (entityList != null && entityList.size() > 0) {
                getExploreEntities().postValue(entityList);
            }
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public void loadVisitorEntity() {
        getModel().request(HttpRequest.create("/discovery/new/pageList/visitor")
                .cache(true)
                .param("osName", (Object) "android")
                .param("userId", (Object) UserCookies.getUserInfo().getUserId()), r -> handleVisitorEntity(r));
    }

    private void handleVisitorEntity(BaseResp resp) {
        if (resp.isOk()) {
            // The parsed entity is posted even if it is null.
            getVisitorEntity().postValue(resp.getData(ExploreViewModel.ExploreVisitorEntity.class));
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public void loadCustomerServiceDicts() {
        HttpRequest request = new HttpRequest(AppConfig.buildFlavor, "/customer-service/cs/chat/findDicts").build();
        getModel().request(request, r -> handleCustomerServiceDicts(r));
    }

    private void handleCustomerServiceDicts(BaseResp resp) {
        if (resp.isOk()) {
            // Only checks that data exists (the dictionary is a list); the list is parsed separately.
            // No data posts nothing, while a failed response posts null.
            if (resp.getDataByType(Object.class) != null) {
                List<CustomerServiceUserEntity> list = resp.getList(new TypeToken<List<CustomerServiceUserEntity>>() {
                }.getType());
                customerServiceList.postValue(list);
            }
        } else {
            // Posting null on failure lets the observer tell a failed request apart from an ok
            // response without data, which posts nothing.
            customerServiceList.postValue(null);
        }
    }

    public void loadIndexBanner() {
        // Requests the index banner with cache(true) and no parameters. The response goes to
        // handleIndexBanner, which posts the parsed entity or reports the message.
        getModel().request(HttpRequest.create("/discovery/new/pageList/info").cache(true), r -> handleIndexBanner(r));
    }

    private void handleIndexBanner(BaseResp resp) {
        if (resp.isOk()) {
            new ExploreIndexBannerEntity.ExplorePageEntityBean().setBannerCache(resp.isCache());
            indexBanner.postValue(resp.getData(ExploreIndexBannerEntity.class));
        } else {
            getErrorLiveData().setValue(resp.getMsg());
        }
    }

    public MutableLiveData<Integer> getChoiceTagsState() {
        return choiceTagsState;
    }

    public MutableLiveData<Integer> getChoiceTagsStateSecond() {
        return choiceTagsStateSecond;
    }

    public MutableLiveData<List<DiscoveryTreeModel.TreePartModel>> getCategoryList() {
        return categoryList;
    }

    public MutableLiveData<List<DiscoveryTreeModel.TreePartModel>> getBannerList() {
        return bannerList;
    }

    public MutableLiveData<CountryReg> getCountryRegResult() {
        return countryRegResult;
    }

    public MutableLiveData<PodCastQueryUserEntity> getPodCastUser() {
        return podCastUser;
    }

    public MutableLiveData<List<CustomerServiceUserEntity>> getCustomerServiceList() {
        return customerServiceList;
    }

    public MutableLiveData<List<DiscoveryTreeModel.TreePartModel>> getAppList() {
        return appList;
    }

    public MutableLiveData<List<ExploreViewModel.ExploreEntity>> getExploreEntities() {
        return exploreEntities;
    }

    public MutableLiveData<ExploreViewModel.ExploreVisitorEntity> getVisitorEntity() {
        return visitorEntity;
    }

    public MutableLiveData<ExploreIndexBannerEntity> getIndexBanner() {
        return indexBanner;
    }

    public MutableLiveData<String> getBackgroundPage() {
        return backgroundPage;
    }

    public MutableLiveData<CountryReg> getRegistrationCountry() {
        return registrationCountry;
    }

    /**
     * Filled in one of two ways: field by field in handleTree from the tree's country id and
     * country, or by parsing the registration-country response in handleRegistrationCountry. It is
     * a non-static inner class, so each instance belongs to a DiscoveryViewModel.
     */
    public class CountryReg implements Serializable {
        public String countryId;
        public String region;
    }
}
