/*
 * Issues to suggest after a rating: a title, a description and a list of IssuesBean entries.
 */
package com.belvelio.sasa.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作用: 评分后推荐的问题列表 (/rating/rate/rateIssue/recommend)
 **/
public class RatingListReqBean implements Serializable {
    private String title;
    private String description;
    private List<IssuesBean> issues;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public List<IssuesBean> getIssues() {
        return issues;
    }

    /**
     * The id and issue text are read-only; checked is the only writable field, so the user's picks
     * are found by filtering on isChecked.
     */
    public static class IssuesBean implements Serializable {
        private int id;
        private String issue;
        private boolean checked;    //本地勾选状态

        public int getId() {
            return id;
        }

        public String getIssue() {
            return issue;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
