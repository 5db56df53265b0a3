/*
 * Read-only page of found accounts, each a nested ListBean, with a flag saying whether another
 * page follows.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of found accounts.
 */
public class SearchUserResultDataBean implements Serializable {

    private List<ListBean> list;
    private boolean hasNextPage;

    public List<ListBean> getList() {
        return list;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }


    /**
     * One found account: id, display name, picture, and int user and activity types. It is also
     * the element type of SearchUserResultLiveData, so a page's list can be placed there directly.
     */
    public static class ListBean implements Serializable {
        private String followId;
        private int userType;
        private String followName;
        private String followPic;
        private int activeType;

        public String getFollowId() {
            return followId;
        }

        public int getUserType() {
            return userType;
        }

        public String getFollowName() {
            return followName;
        }

        public String getFollowPic() {
            return followPic;
        }

        public int getActiveType() {
            return activeType;
        }

    }
}
