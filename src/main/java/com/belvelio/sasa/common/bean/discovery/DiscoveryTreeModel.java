/*
 * Carries the data for one discovery page as plain serializable fields: country identifiers and
 * dial prefixes, three lists of TreePartModel items (banner, popular entries and category
 * entries), two section titles and a background page value. Every member is a getter or setter
 * that reads or replaces a field directly, with no validation or defaults, so any field can be
 * null or zero until it is set. TreePartModel holds the per-item display, timing and launch data,
 * including separate Android and iOS targets.
 */
package com.belvelio.sasa.common.bean.discovery;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable so whole instances, lists included, can go through Java serialization;
 * that works only if each list's implementation and every TreePartModel in it are serializable
 * too. No serialVersionUID is declared, so the JVM derives one from the class structure, and
 * adding or removing fields changes it.
 */
public class DiscoveryTreeModel implements Serializable {
    private String countryId;//手机号码国际区号
    private String country;//国家名称
    private String mobilePrefix;//语音国际区号
    /**
     * The three lists share the element type TreePartModel, so a banner, a popular entry and a
     * category entry all offer the same set of fields; nothing in this class restricts which of
     * them are filled for each list.
     */
    private List<TreePartModel> disBannerEntityList;//发现页的轮播图
    private List<TreePartModel> popularAppList;//热门Api，菜单样式
    private List<TreePartModel> disCategoryEntityList;//发现页的广告
    private String popularTitle;//热门Api名称
    private String categoryTitle;//广告父级名称
    private String backGroundPage;//发现页的背景页

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMobilePrefix() {
        return mobilePrefix;
    }

    public void setMobilePrefix(String mobilePrefix) {
        this.mobilePrefix = mobilePrefix;
    }

    /**
     * Returns the stored list reference itself, not a copy, so changes made through the returned
     * list show up in this model; the same holds for the other list getters and for the lists
     * passed to the setters.
     */
    public List<TreePartModel> getDisBannerEntityList() {
        return disBannerEntityList;
    }

    public void setDisBannerEntityList(List<TreePartModel> disBannerEntityList) {
        this.disBannerEntityList = disBannerEntityList;
    }

    public List<TreePartModel> getPopularAppList() {
        return popularAppList;
    }

    public void setPopularAppList(List<TreePartModel> popularAppList) {
        this.popularAppList = popularAppList;
    }

    public List<TreePartModel> getDisCategoryEntityList() {
        return disCategoryEntityList;
    }

    public void setDisCategoryEntityList(List<TreePartModel> disCategoryEntityList) {
        this.disCategoryEntityList = disCategoryEntityList;
    }

    public String getPopularTitle() {
        return popularTitle;
    }

    public void setPopularTitle(String popularTitle) {
        this.popularTitle = popularTitle;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public String getBackGroundPage() {
        return backGroundPage;
    }

    public void setBackGroundPage(String backGroundPage) {
        this.backGroundPage = backGroundPage;
    }

    /**
     * Static nested, so it can be created and serialized without an outer DiscoveryTreeModel
     * instance; it implements Serializable because the outer class's lists hold it.
     */
    public static class TreePartModel implements Serializable {
        private String id;//轮播图id
        private String name;//轮播图名称
        private String alias;
        private String icon;//轮播图图片
        private String redirectUrl;//轮播图跳转地址
        private String appId;
        private String mchId;
        /**
         * Plain ints default to 0 when unset, so rollingTime, uiType and actionType read as 0 for
         * an item whose source never supplied them; no constants for their values are defined
         * here.
         */
        private int rollingTime;//每个轮播图的滚动时间
        private int uiType;//ui样式
        private int actionType;//操作类型
        private String androidPackageName;//Android包名
        private String androidDownAddress;//Android系统跳转第三方应用的地址
        private String iosSchemesAddress;//ios系统跳转第三方应用的Scheme地址
        private String iosAppStoreAddress;//App Store下载地址
        /**
         * Defaults to false; the boolean accessor is named isTakeToken, which bean-style
         * reflection maps back to the property takeToken.
         */
        private boolean takeToken;

        public int getUiType() {
            return uiType;
        }

        public void setUiType(int uiType) {
            this.uiType = uiType;
        }

        public int getRollingTime() {
            return rollingTime;
        }

        public void setRollingTime(int rollingTime) {
            this.rollingTime = rollingTime;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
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

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getMchId() {
            return mchId;
        }

        public void setMchId(String mchId) {
            this.mchId = mchId;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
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

        public boolean isTakeToken() {
            return takeToken;
        }

        public void setTakeToken(boolean takeToken) {
            this.takeToken = takeToken;
        }
    }
}
