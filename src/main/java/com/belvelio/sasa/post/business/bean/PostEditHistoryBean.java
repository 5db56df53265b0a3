package com.belvelio.sasa.post.business.bean;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import java.io.Serializable;
import java.util.List;

/**
 * One earlier version of an edited moment.
 */
public class PostEditHistoryBean implements Serializable, MultiItemEntity {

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

    /**
     * The layout of the version: its attachments carry the article type as their file type (0 text
     * to 6 location); a version without attachments is text.
     */
    @Override
    public int getItemType() {
        if (resource == null || resource.isEmpty()) {
            return 0;
        }
        int type = resource.get(0).getFileType();
        return type < 0 || type > 6 ? 0 : type;
    }


    public static class ContentBean implements Serializable {
        private String txt;

        public String getTxt() {
            return txt;
        }

    }
}
