package com.belvelio.sasa.post;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.post.business.bean.MomentBean;

public class ArticleLiveChecker {

    /**
     * 文章类型为 2，或类型为 5 且首个附件的 liveSate 为 2 时返回 true
     */
    public static boolean isLiveArticle(MomentBean momentBean) {
        if (momentBean == null) {
            return false;
        }

        int type = momentBean.getArticleType();
        // getArticleInfo() is read only for type 5; a missing or empty list means not live.
        return (type == 2) || (type == 5 && momentBean.getArticleInfo() != null && !momentBean.getArticleInfo().isEmpty() && momentBean.getArticleInfo().get(0).getLiveSate() == 2);
    }
}
