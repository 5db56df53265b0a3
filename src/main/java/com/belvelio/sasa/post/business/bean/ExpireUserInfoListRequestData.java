/*
 * Nests three levels of read-only data: the response list holds users, each user holds a list of
 * moments, and each moment holds its media resources with a URL. There are no setters at any
 * level, so the values come only from how the object is filled when loaded. The outer and the
 * user-level getters are both named getList but return different element types.
 */
package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Users with expiring moments, each with a preview of their latest moments.
 */
public class ExpireUserInfoListRequestData implements Serializable {

    /**
     * An unset list stays null, as Java leaves object fields, and no getter here substitutes an
     * empty list, so callers walking down to a URL should check each level.
     */
    private List<ExpirePostSimpleData> list;

    public List<ExpirePostSimpleData> getList() {
        return list;
    }

    /** A user with expiring moments. */
    public static class ExpirePostSimpleData implements Serializable {
        private String userId;
        private int userType;
        private String nick;
        private String head;
        private int activeType;
        private List<ListBean> list;

        public String getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        public String getNick() {
            return nick;
        }

        public String getHead() {
            return head;
        }

        public int getActiveType() {
            return activeType;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** One expiring moment; type 1 is a moment with media resources. */
        public static class ListBean implements Serializable {
            private String articleId;
            private int type;
            private List<ResourcesBean> resources;

            public String getArticleId() {
                return articleId;
            }

            public int getType() {
                return type;
            }

            public List<ResourcesBean> getResources() {
                return resources;
            }

            /** A media file of the moment. */
            public static class ResourcesBean implements Serializable {
                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
