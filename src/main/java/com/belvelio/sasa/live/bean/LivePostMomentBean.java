/*
 * Wraps a list of LivePostArticleInfoBean entries, exposed both as a public field and through
 * accessors.
 */
package com.belvelio.sasa.live.bean;

import java.io.Serializable;
import java.util.List;

public class LivePostMomentBean  implements Serializable {
    public List<LivePostArticleInfoBean> articleInfo;

    public List<LivePostArticleInfoBean> getArticleInfo() {
        return articleInfo;
    }

    public void setArticleInfo(List<LivePostArticleInfoBean> articleInfo) {
        this.articleInfo = articleInfo;
    }

    /**
     * Embeds the list's own toString; a null list prints articleInfo=null.
     */
    @Override
    public String toString() {
        return "LivePostMomentBean{" +
                "articleInfo=" + articleInfo +
                '}';
    }
}
