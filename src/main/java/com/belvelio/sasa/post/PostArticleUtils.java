/*
 * Derives cover and link URLs from the first attachment of a post. Each helper returns an empty
 * string when the list is null or empty, or when its first entry is null.
 */
package com.belvelio.sasa.post;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;

import java.util.List;

public class PostArticleUtils {

    public static String getCoverUrl(List<PostArticleInfoBean> infos) {
        String url = "";

        if (infos != null && infos.size() > 0) {
            PostArticleInfoBean info = infos.get(0);
            if (info != null) {
                // A type-5 attachment takes its cover from imgUrl; every other type uses url.
                if (info.getFileType() == 5) {
                    url = info.getImgUrl();
                } else {
                    url = info.getUrl();
                }
            }
        }
        return url;
    }

    public static String getAzureCoverUrl(List<PostArticleInfoBean> infos) {
        String url = "";

        if (infos != null && infos.size() > 0) {
            PostArticleInfoBean info = infos.get(0);
            if (info != null) {
                url = info.getAzureUrl();
            }
        }
        return url;
    }

    public static String getAbsoluteUrl(List<PostArticleInfoBean> infos) {
        String url = "";
        if (infos != null && infos.size() > 0) {
            PostArticleInfoBean info = infos.get(0);
            if (info != null) {
                url = info.getUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "https://" + url;
                }
            }
        }
        return url;
    }
}
