/*
 * Models one page of album records: string paging values, three boolean options, the records
 * themselves and an untyped orders list. A caller fills it through setters and reads the items
 * back through getRecords. RecordsEntity holds one entry, with most counts kept as text and only
 * duration and userType as int. Every field starts at its Java default of null, false or 0 until
 * its setter runs.
 */
package com.belvelio.fendano.podcast.home.bean;

import java.io.Serializable;
import java.util.List;

public class AlbumListBean implements Serializable {

    /**
     * total, current, pages and size are strings, so parse them before comparing or computing.
     * Compared as text, "10".compareTo("9") is negative, so page 10 would sort before page 9.
     */
    private String total;
    private String current;
    /**
     * hitCount, optimizeCountSql and searchCount are stored and returned exactly as given; nothing
     * in this class reads them.
     */
    private boolean hitCount;
    private String pages;
    private String size;
    private boolean optimizeCountSql;
    private boolean searchCount;
    /**
     * The list is kept by reference with no copy and stays null until setRecords runs, so check
     * for null before iterating.
     */
    private List<RecordsEntity> records;
    /**
     * Typed as List<?>, so elements can only be read as Object; nothing in this class inspects
     * them.
     */
    private List<?> orders;

    public void setTotal(String total) {
        this.total = total;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setHitCount(boolean hitCount) {
        this.hitCount = hitCount;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setOptimizeCountSql(boolean optimizeCountSql) {
        this.optimizeCountSql = optimizeCountSql;
    }

    public void setRecords(List<RecordsEntity> records) {
        this.records = records;
    }

    public void setSearchCount(boolean searchCount) {
        this.searchCount = searchCount;
    }

    public void setOrders(List<?> orders) {
        this.orders = orders;
    }

    public String getTotal() {
        return total;
    }

    public String getCurrent() {
        return current;
    }

    public boolean isHitCount() {
        return hitCount;
    }

    public String getPages() {
        return pages;
    }

    public String getSize() {
        return size;
    }

    public boolean isOptimizeCountSql() {
        return optimizeCountSql;
    }

    public List<RecordsEntity> getRecords() {
        return records;
    }

    public boolean isSearchCount() {
        return searchCount;
    }

    public List<?> getOrders() {
        return orders;
    }

    /**
     * Being static nested, an entry can be built and serialized without an enclosing
     * AlbumListBean. Its fields start at null, false or 0.
     */
    public static class RecordsEntity implements Serializable {

        private String publishTime;
        private String author;
        private String creatorId;
        private String headUrl;
        private String albumId;
        /**
         * likeCount, favoritesCount, playCount, shareCount and wishCount are text, not numbers.
         * Convert them before arithmetic, since "100" + "1" concatenates to "1001".
         */
        private String likeCount;
        /**
         * episode is text too, so sorting on the raw strings is lexical and puts "10" before "2".
         */
        private String episode;
        private String title;
        private String favoritesCount;
        private String tagNames;
        private String url;
        /**
         * duration and userType are the only int fields and read 0 when never set. The class puts
         * no unit or range on duration.
         */
        private int duration;
        private String playCount;
        private String shareCount;
        private String createTime;
        /**
         * The accessors are setIsRss and isIsRss, built from the whole field name, so rename the
         * field and these accessors together.
         */
        private boolean isRss;
        /**
         * id, albumId, creatorId and attachId are separate string ids; none is checked against or
         * derived from another.
         */
        private String id;
        private int userType;
        private String attachId;
        private String wishCount;

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setCreatorId(String creatorId) {
            this.creatorId = creatorId;
        }

        public void setHeadUrl(String headUrl) {
            this.headUrl = headUrl;
        }

        public void setAlbumId(String albumId) {
            this.albumId = albumId;
        }

        public void setLikeCount(String likeCount) {
            this.likeCount = likeCount;
        }

        public void setEpisode(String episode) {
            this.episode = episode;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFavoritesCount(String favoritesCount) {
            this.favoritesCount = favoritesCount;
        }

        public void setTagNames(String tagNames) {
            this.tagNames = tagNames;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setPlayCount(String playCount) {
            this.playCount = playCount;
        }

        public void setShareCount(String shareCount) {
            this.shareCount = shareCount;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setIsRss(boolean isRss) {
            this.isRss = isRss;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUserType(int userType) {
            this.userType = userType;
        }

        public void setAttachId(String attachId) {
            this.attachId = attachId;
        }

        public void setWishCount(String wishCount) {
            this.wishCount = wishCount;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public String getAuthor() {
            return author;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public String getHeadUrl() {
            return headUrl;
        }

        public String getAlbumId() {
            return albumId;
        }

        public String getLikeCount() {
            return likeCount;
        }

        public String getEpisode() {
            return episode;
        }

        public String getTitle() {
            return title;
        }

        public String getFavoritesCount() {
            return favoritesCount;
        }

        public String getTagNames() {
            return tagNames;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }

        public String getPlayCount() {
            return playCount;
        }

        public String getShareCount() {
            return shareCount;
        }

        public String getCreateTime() {
            return createTime;
        }

        public boolean isIsRss() {
            return isRss;
        }

        public String getId() {
            return id;
        }

        public int getUserType() {
            return userType;
        }

        public String getAttachId() {
            return attachId;
        }

        public String getWishCount() {
            return wishCount;
        }
    }
}
