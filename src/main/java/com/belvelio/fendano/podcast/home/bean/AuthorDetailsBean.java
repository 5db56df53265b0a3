/*
 * Plain data for an author page: profile fields plus a nested AlbumsBean that holds a total and a
 * list of RecordsBean. isFollow is the only field with a setter.
 */
package com.belvelio.fendano.podcast.home.bean;

import com.arialyy.aria.core.RecordsBean;

import java.io.Serializable;
import java.util.List;

/** A podcast author's page with the first page of albums. */
public class AuthorDetailsBean implements Serializable {

    private String userFendanoId;
    private String author;
    private String avatarId;
    private String description;
    private String followsCount;
    /**
     * An int, not a boolean, and this class gives no meaning to its values.
     */
    private int isFollow;
    private AlbumsBean albums;

    public String getUserFendanoId() {
        return userFendanoId;
    }

    public String getAuthor() {
        return author;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getDescription() {
        return description;
    }

    public String getFollowsCount() {
        return followsCount;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public AlbumsBean getAlbums() {
        return albums;
    }


    public static class AlbumsBean implements Serializable {

        /**
         * A String, so parse it before comparing it with the size of records.
         */
        private String total;
        private List<RecordsBean> records;

        public String getTotal() {
            return total;
        }

        public List<RecordsBean> getRecords() {
            return records;
        }
    }
}
