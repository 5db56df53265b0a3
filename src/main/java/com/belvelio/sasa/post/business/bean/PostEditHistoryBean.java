package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import java.io.Serializable;
import java.util.List;

/**
 * One earlier version of an edited moment.
 */
public class PostEditHistoryBean implements Serializable {

    private String id;
    private String fendanoId;
    private String nick;
    private String head;
    private long t;
    private ContentBean content;
    private List<PostArticleInfoBean> resource;

    public String getId() {
        return id;
    }

    public String getFendanoId() {
        return fendanoId;
    }

    public String getNick() {
        return nick;
    }

    public String getHead() {
        return head;
    }

    public long getT() {
        return t;
    }

    public ContentBean getContent() {
        return content;
    }

    public List<PostArticleInfoBean> getResource() {
        return resource;
    }


    public static class ContentBean implements Serializable {
        private String txt;

        public String getTxt() {
            return txt;
        }

    }
}
