/*
 * Loads region lists from five endpoints into one shared LiveData, so whichever loader the
 * activity calls, the same observer receives the result. Each loader raises the loading flag, runs
 * its request through the model and clears the flag in the callback. It then posts either the
 * parsed Region list to regionList or the response message to the error LiveData. Four loaders
 * parse the response straight into Region objects; the wallet service loader parses
 * WalletServiceRegion items and copies their id, name and code into new Regions.
 */
package com.belvelio.sasa.main.business.region;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.Region;
import com.belvelio.sasa.common.bean.WalletServiceRegion;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.main.base.MyBaseMvvm;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RegionViewModel extends AbsViewModel<MyBaseMvvm> {

    /**
     * Shared output of every loader; a later response overwrites the value an earlier one posted.
     */
    private MutableLiveData<List<Region>> regionList = new MutableLiveData<>();

    public RegionViewModel(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<List<Region>> getRegionList() {
        return regionList;
    }

    public void loadCountryCodes() {
        // setValue must be called on the main thread, so these loaders are meant to be called from
        // it. The callbacks use postValue, which works from any thread.
        getLoadingLiveData().setValue(true);
        HttpRequest request = HttpRequest.create("/common/countryCode").setMode(0).setFlag(true);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                // The loading flag is cleared before the success check, so it turns off on failure
                // as well.
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    // Gson's TypeToken keeps the List<Region> element type at runtime, so the list
                    // is built as Region objects rather than generic maps.
                    List<Region> list = (List<Region>) resp.getList(new TypeToken<List<Region>>() {
                    }.getType());

                    regionList.postValue(list);
                } else {
                    // A failed response leaves regionList unchanged and publishes only its
                    // message.
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    /**
     * 钱包开户国家
     */
    public void loadWalletCountryCodes() {
        getLoadingLiveData().setValue(true);
        HttpRequest request = HttpRequest.create("/common/walletCountryCode").setEnabled(true);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                // Cleared before the result is checked, like the other loaders.
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    List<Region> list = (List<Region>) resp.getList(new TypeToken<List<Region>>() {
                    }.getType());

                    regionList.postValue(list);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }


    // 钱包服务可用的国家
    public void loadWalletServices() {
        getLoadingLiveData().setValue(true);
        HttpRequest request = HttpRequest.create("/wallet/countryService").setEnabled(true);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    List<WalletServiceRegion> list = (List<WalletServiceRegion>) resp.getList(new TypeToken<List<WalletServiceRegion>>() {
                    }.getType());

                    // This local list has the same name as the field, which is why the post below
                    // goes through RegionViewModel.this.
                    List<Region> regionList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        Region region = new Region();
                        region.setCountryId(list.get(i).getCountryId());
                        // The service item's country field becomes the Region name, so the sorting
                        // and section letters in the list use it.
                        region.setCountryName(list.get(i).getCountry());
                        region.setCountryCode(list.get(i).getCountryCode());
                        regionList.add(region);
                    }

                    RegionViewModel.this.regionList.postValue(regionList);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void loadCountryList() {
        getLoadingLiveData().setValue(true);
        HttpRequest request = HttpRequest.create("/discovery/v3/countryList")
                .setFlag(true)
                .setFlag(true);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    List<Region> list = (List<Region>) resp.getList(new TypeToken<List<Region>>() {
                    }.getType());
                    // Discovery countries go into the same regionList as every other loader.
                    regionList.postValue(list);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void loadWalletCountries() {
        // This loader raises the flag with postValue, which reaches observers on a later
        // main-thread pass, while the other loaders use setValue, which updates at once.
        getLoadingLiveData().postValue(true);
        HttpRequest request = HttpRequest.create("/wallet/listCountry")
                .setFlag(true);
        getModel().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    List<Region> list = (List<Region>) resp.getList(new TypeToken<List<Region>>() {
                    }.getType());
                    regionList.postValue(list);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }
}
