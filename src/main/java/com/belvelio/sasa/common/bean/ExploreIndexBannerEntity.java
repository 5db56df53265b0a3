/*
 * Models the explore index as three parts. The first is a list of banners, each with a title, file
 * URL and redirect URL. The second is one page entry with a title, redirect URL, alert type,
 * notification status and description, rotaionTime and a banner-cache flag. The third is a tip
 * made of a status and a message. Only bannerList, tip and the page entry's bannerCache can be
 * changed through setters. Every other value keeps its Java default (null, 0, false) unless filled
 * reflectively, for example by a JSON mapper.
 */
package com.belvelio.sasa.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * All three nested classes also implement Serializable; without that, serializing this object with
 * a non-null member of their type would throw NotSerializableException.
 */
public class ExploreIndexBannerEntity implements Serializable {

    /**
     * Null until set, so callers iterating it must handle a missing list.
     */
    private List<BannerListBean> bannerList;
    private ExplorePageEntityBean explorePageEntity;
    private Tip tip;

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerListBean> bannerList) {
        this.bannerList = bannerList;
    }

    public ExplorePageEntityBean getExplorePageEntity() {
        return explorePageEntity;
    }

    public Tip getTip() {
        return tip;
    }

    public void setTip(Tip tip) {
        this.tip = tip;
    }

    public static class BannerListBean implements Serializable {

        private String title;
        private String fileUrl;
        private String redirectUrl;

        public String getTitle() {
            return title;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }
    }

    public static class ExplorePageEntityBean implements Serializable {

        private String title;
        private String redirectUrl;
        private int alertType;
        private int notificatinStatus;
        private String notificatinDescription;
        private int rotaionTime;
        /**
         * The one page field with a setter, so it can be flipped after the object is built.
         */
        private boolean bannerCache;

        public String getTitle() {
            return title;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public int getAlertType() {
            return alertType;
        }

        public int getNotificatinStatus() {
            return notificatinStatus;
        }

        public String getNotificatinDescription() {
            return notificatinDescription;
        }

        public int getRotaionTime() {
            return rotaionTime;
        }

        public boolean isBannerCache() {
            return bannerCache;
        }

        public void setBannerCache(boolean bannerCache) {
            this.bannerCache = bannerCache;
        }
    }

    public static class Tip implements Serializable {

        private int status;
        private String msg;

        public int getStatus() {
            return status;
        }

        public String getMsg() {
            return msg;
        }
    }
}
