/*
 * Network side of the saved-collection screens: each public method sends one HttpRequest through
 * getModel().request, and its callback turns the BaseResp into a LiveData value. Page results and
 * search results go to separate LiveData. Delete and top results post the affected id so the list
 * can find the row. Save and update both post 1 to the size LiveData watched by SaveEditActivity.
 * Failures post the server message to the error LiveData, and only page loads also post an error
 * code. All values use postValue, which may be called from any thread.
 */
package com.belvelio.sasa.wallet.business.biller.save;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.wallet.base.WalletViewModel;
import com.belvelio.sasa.wallet.bean.WalletCollectionList;
import com.belvelio.sasa.wallet.bean.WalletCollectionModel;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class SaveViewModel extends AbsViewModel<WalletViewModel> {
    /**
     * One page of results from loadCollectionPage.
     */
    private MutableLiveData<WalletCollectionList> collectionListData = new MutableLiveData<>();
    /**
     * Complete result list from searchCollections.
     */
    private MutableLiveData<List<WalletCollectionModel>> collectionsData = new MutableLiveData<>();

    /**
     * Both this and topResult carry the id of the entry the server confirmed.
     */
    private MutableLiveData<Integer> deleteResult = new MutableLiveData<>();
    private MutableLiveData<Integer> topResult = new MutableLiveData<>();
    /**
     * Posted only when a page load fails; SaveListActivity uses it to stop its refresh indicators.
     */
    private MutableLiveData<Integer> errorCodeData = new MutableLiveData<>();

    public SaveViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 分頁加載收藏列表
     */
    public void loadCollectionPage(String countryId, String serviceId, int collectionType, int page) {
        // The page size is fixed at 10, and SaveListActivity's load-more check compares against
        // the same number.
        getModel().request(HttpRequest.create("/wallet/collection/list")
                .addParam("page", page)
                .addParam("size", 10)
                .addParam("countryId", (Object) countryId)
                .addParam("serviceId", (Object) serviceId)
                .addParam("collectionType", collectionType), this::onPageLoaded);
    }

    /**
     * On success the data is parsed as WalletCollectionList. On failure the code and the message
     * go to separate LiveData.
     */
    private void onPageLoaded(BaseResp baseResp) {
        if (baseResp.isOk()) {
            WalletCollectionList walletCollectionList = baseResp.getData(WalletCollectionList.class);
            collectionListData.postValue(walletCollectionList);
        } else {
            errorCodeData.postValue(baseResp.getCode());
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    /**
     * 搜索收藏
     */
    public void searchCollections(String condition, String countryId, String serviceId, int collectionType) {
        // This request has no page or size, so the search result is not paged.
        getModel().request(HttpRequest.create("/wallet/collection/queryByCondition")
                .addParam("condition", (Object) condition)
                .addParam("countryId", (Object) countryId)
                .addParam("serviceId", (Object) serviceId)
                .addParam("collectionType", collectionType), this::onSearchLoaded);

    }

    private void onSearchLoaded(BaseResp baseResp) {
        if (baseResp.isOk()) {
            // A TypeToken supplies the generic list type to getList, and its result is cast
            // unchecked.
            List<WalletCollectionModel> list = (List<WalletCollectionModel>) baseResp.getList(new TypeToken<List<WalletCollectionModel>>() {
            }.getType());
            collectionsData.postValue(list);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    /**
     * 收藏
     */
    public void saveCollection(WalletCollectionModel collectionModel) {
        // The loading flag is set before the request and cleared in onSaveResult on both outcomes.
        // top is always sent as 0, so new entries start unpinned.
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.create("/wallet/collection/save")
                .setNeedLogin(true)
                .addParam("accountNo", (Object) collectionModel.getAccountNo())
                .addParam("merchantCode", (Object) collectionModel.getMerchantCode())
                .addParam("billerCode", (Object) collectionModel.getBillerCode())
                .addParam("collectionAlias", (Object) collectionModel.getCollectionAlias())
                .addParam("collectionType", collectionModel.getCollectionType())
                .addParam("countryId", (Object) collectionModel.getCountryId())
                .addParam("mobile", (Object) collectionModel.getMobile())
                .addParam("top", 0)
                .addParam("serviceId", (Object) collectionModel.getServiceId())
                , this::onSaveResult);
    }

    private void onSaveResult(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    /**
     * 修改收藏
     */
    public void updateCollection(WalletCollectionModel collectionModel) {
        // The id and alias are always sent. collectionType, countryId and serviceId are never sent
        // on update.
        HttpRequest request = HttpRequest.create("/wallet/collection/update")
                .setNeedLogin(true);
        request.addParam("id", collectionModel.getId())
                .addParam("collectionAlias", (Object) collectionModel.getCollectionAlias());
        // Each of the four value fields is sent only when non-empty; blank ones are left out of
        // the request.
        if (!TextUtils.isEmpty(collectionModel.getAccountNo())) {
            request.addParam("accountNo", (Object) collectionModel.getAccountNo());
        }
        if (!TextUtils.isEmpty(collectionModel.getMerchantCode())) {
            request.addParam("merchantCode", (Object) collectionModel.getMerchantCode());
        }
        if (!TextUtils.isEmpty(collectionModel.getBillerCode())) {
            request.addParam("billerCode", (Object) collectionModel.getBillerCode());
        }
        if (!TextUtils.isEmpty(collectionModel.getMobile())) {
            request.addParam("mobile", (Object) collectionModel.getMobile());
        }

        getLoadingLiveData().postValue(true);
        getModel().request(request, this::onUpdateResult);
    }

    private void onUpdateResult(BaseResp baseResp) {
        getLoadingLiveData().postValue(false);
        if (baseResp.isOk()) {
            getSizeLiveData().postValue(1);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    public void toggleTop(int id, int type) {
        // The id and the wanted flag go in the query string, not as params. The lambda captures id
        // so onTopResult can post it.
        getModel().request(HttpRequest.create(String.format("/wallet/collection/top?id=%s&type=%s", String.valueOf(id), String.valueOf(type)))
                .setNeedLogin(true), baseResp -> {
            onTopResult(id, baseResp);
        });
    }

    private void onTopResult(int id, BaseResp baseResp) {
        if (baseResp.isOk()) {
            topResult.postValue(id);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    public void deleteCollection(int id) {
        // Same pattern as toggleTop: the id goes in the query string and is captured for
        // onDeleteResult.
        getModel().request(HttpRequest.create(String.format("/wallet/collection/delete?id=%s", "" + id))
                .setNeedLogin(true), baseResp -> {
            onDeleteResult(id, baseResp);
        });
    }

    private void onDeleteResult(int id, BaseResp baseResp) {
        if (baseResp.isOk()) {
            deleteResult.postValue(id);
        } else {
            getErrorLiveData().postValue(baseResp.getMsg());
        }
    }

    public MutableLiveData<WalletCollectionList> getCollectionListData() {
        return collectionListData;
    }

    public MutableLiveData<List<WalletCollectionModel>> getCollectionsData() {
        return collectionsData;
    }

    public MutableLiveData<Integer> getDeleteResult() {
        return deleteResult;
    }

    public MutableLiveData<Integer> getTopResult() {
        return topResult;
    }

    public MutableLiveData<Integer> getErrorCodeData() {
        return errorCodeData;
    }
}
