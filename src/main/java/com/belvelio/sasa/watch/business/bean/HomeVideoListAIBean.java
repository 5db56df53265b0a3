/*
 * Groups the two parts of one AI home feed reply: a RecommendBean with its own paging flag, and a
 * HomeHorizontalBean row. The outer class has a setter for recommend only; forYou has a getter
 * alone.
 */
package com.belvelio.sasa.watch.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The AI home feed: the recommended list and the "for you" row.
 */
public class HomeVideoListAIBean implements Serializable {
    private RecommendBean recommend;
    /**
     * Reuses the horizontal row type, so the for-you row carries the same type, seeAllType and
     * commentUGC fields as the other home rows.
     */
    private HomeHorizontalBean forYou;

    public RecommendBean getRecommend() {
        return recommend;
    }

    public void setRecommend(RecommendBean recommend) {
        this.recommend = recommend;
    }

    public HomeHorizontalBean getForYou() {
        return forYou;
    }

    /** The recommended videos. */
    public static class RecommendBean implements Serializable {
        /**
         * Paging lives inside RecommendBean, not on the outer class, so only the recommended list
         * pages; a false hasNextPage means there is no further page of recommendations.
         */
        private List<HomeVideoListResultEntity> list;
        private boolean hasNextPage;

        public List<HomeVideoListResultEntity> getList() {
            return list;
        }

        public void setList(List<HomeVideoListResultEntity> list) {
            this.list = list;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }

    }
}
