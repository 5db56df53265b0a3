/*
 * Defines the serializable data beans behind the explore pages, nested in a view model built on
 * DiscoveryRepository that holds a LiveData of tree parts. ExploreEntity describes one entry:
 * display text and images, an action type, a redirect URL, and per-platform addresses for
 * launching or downloading an app. Child entries in discoveryPageVoList let entries form a tree.
 * ExploreVisitorEntity groups a title with a list of these entries, banners and a tip. Both
 * implement Serializable so lists of them can travel in intent extras, as
 * ExploreNextActivity.start does.
 */
package com.belvelio.sasa.discovery.business.main;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.ExploreIndexBannerEntity;
import com.belvelio.sasa.common.bean.discovery.DiscoveryTreeModel;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.discovery.base.DiscoveryRepository;

import java.io.Serializable;
import java.util.List;

public class ExploreViewModel extends AbsViewModel<DiscoveryRepository> {
    /**
     * 组织树
     */
    private MutableLiveData<List<DiscoveryTreeModel.TreePartModel>> treeParts = new MutableLiveData<>();

    public ExploreViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * Plain holder whose fields stay null until set. The getters hand back the stored list
     * references, so changes a caller makes to those lists show up in this entity.
     */
    public static class ExploreVisitorEntity implements Serializable {

        private String title;   //标题
        private List<ExploreEntity> appList;
        /**
         * Banners and the tip reuse ExploreIndexBannerEntity's nested types, so serializing this
         * holder with them set also requires those types to be serializable.
         */
        private List<ExploreIndexBannerEntity.BannerListBean> bannerList;
        private ExploreIndexBannerEntity.Tip tip;

        public List<ExploreEntity> getAppList() {
            return appList;
        }

        public void setAppList(List<ExploreEntity> appList) {
            this.appList = appList;
        }

        public List<ExploreIndexBannerEntity.BannerListBean> getBannerList() {
            return bannerList;
        }

        public void setBannerList(List<ExploreIndexBannerEntity.BannerListBean> bannerList) {
            this.bannerList = bannerList;
        }

        public ExploreIndexBannerEntity.Tip getTip() {
            return tip;
        }

        public void setTip(ExploreIndexBannerEntity.Tip tip) {
            this.tip = tip;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Serializing an entry also serializes every non-null field, so any list given to
     * setDiscoveryPageVoList must be a serializable implementation or writing the intent extra
     * fails.
     */
    public static class ExploreEntity implements Serializable {

        /**
         * Stays false for any entry whose setter is never called.
         */
        private boolean isDiscoveryPageCache;

        private String title;   //标题
        /**
         * Stored separately from icon and image; which of them a screen shows is decided by the
         * code that reads the entity.
         */
        private String newIcon; //新版icon
        private String image;

        public boolean getIsDiscoveryPageCache() {
            return isDiscoveryPageCache;
        }

        public void setIsDiscoveryPageCache(boolean discoveryPageCache) {
            isDiscoveryPageCache = discoveryPageCache;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNewIcon() {
            return newIcon;
        }

        public void setNewIcon(String newIcon) {
            this.newIcon = newIcon;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        /**
         * Kept as a String here, unlike DiscoveryTreeModel.TreePartModel, whose action type
         * V2DiscoveryFragment compares against the integers 0 and 1.
         */
        private String actionType;

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        private String type;
        private String name;
        private String icon;
        private String redirectUrl;
        private String androidPackageName;  //Android应用包名
        private String androidDownAddress;  //Android下载地址
        private String iosSchemesAddress;   //iOS的URLScheme地址
        private String iosAppStoreAddress;  //iOS的AppStore下载地址
        /**
         * Children are of the same type, so an entry can root a tree, and serializing it writes
         * the whole subtree into the extra.
         */
        private List<ExploreEntity> discoveryPageVoList;
        private String description; //描述

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }

        public String getAndroidPackageName() {
            return androidPackageName;
        }

        public void setAndroidPackageName(String androidPackageName) {
            this.androidPackageName = androidPackageName;
        }

        public String getAndroidDownAddress() {
            return androidDownAddress;
        }

        public void setAndroidDownAddress(String androidDownAddress) {
            this.androidDownAddress = androidDownAddress;
        }

        public String getIosSchemesAddress() {
            return iosSchemesAddress;
        }

        public void setIosSchemesAddress(String iosSchemesAddress) {
            this.iosSchemesAddress = iosSchemesAddress;
        }

        public String getIosAppStoreAddress() {
            return iosAppStoreAddress;
        }

        public void setIosAppStoreAddress(String iosAppStoreAddress) {
            this.iosAppStoreAddress = iosAppStoreAddress;
        }

        /**
         * Returns the stored list itself rather than a copy, and null until set.
         */
        public List<ExploreEntity> getDiscoveryPageVoList() {
            return discoveryPageVoList;
        }

        public void setDiscoveryPageVoList(List<ExploreEntity> discoveryPageVoList) {
            this.discoveryPageVoList = discoveryPageVoList;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

}
