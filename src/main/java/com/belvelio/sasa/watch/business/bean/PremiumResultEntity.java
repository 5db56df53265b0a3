/*
 * One page of premium albums: list holds ListBean cards and hasNextPage marks whether more pages
 * exist. Each ListBean holds one album's id, title, description, cover, video count, payment
 * condition, subscription state and a VideoItemUserBean for its creator.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of premium albums.
 */
public class PremiumResultEntity implements Serializable {
    /**
     * The list is typed with the nested ListBean, so callers reach the cards as
     * PremiumResultEntity.ListBean; it is stored by reference and may be null.
     */
    private List<ListBean> list;
    private boolean hasNextPage;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    /** A premium album card. */
    public static class ListBean implements Serializable {
        private String id;
        private String title;
        private String desc;
        private String cover;
        /**
         * The count is kept as an int and is 0 when unset.
         */
        private int videoNumber;
        /**
         * payCondition and subState are int codes stored as received, and both default to 0;
         * WatchPayHistoryBean carries the same pair for paid orders.
         */
        private int payCondition;
        private int subState;
        /**
         * The creator reuses the video card user type, so fendanoId, name and head read the same
         * way as on a video card.
         */
        private VideoItemUserBean user;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getVideoNumber() {
            return videoNumber;
        }

        public void setVideoNumber(int videoNumber) {
            this.videoNumber = videoNumber;
        }

        public int getPayCondition() {
            return payCondition;
        }

        public void setPayCondition(int payCondition) {
            this.payCondition = payCondition;
        }

        public int getSubState() {
            return subState;
        }

        public void setSubState(int subState) {
            this.subState = subState;
        }

        public VideoItemUserBean getUser() {
            return user;
        }

        public void setUser(VideoItemUserBean user) {
            this.user = user;
        }

    }
}
