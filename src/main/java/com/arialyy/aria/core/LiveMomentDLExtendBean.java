// The app's extend-field bean of a live-replay download from a moment (fork class in Aria's package).
package com.arialyy.aria.core;

public class LiveMomentDLExtendBean {
    private String articleId;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }
}
