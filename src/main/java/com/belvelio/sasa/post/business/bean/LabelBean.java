package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * A topic label that can be inserted into a comment.
 */
public class LabelBean implements Serializable {

    private String labelId;
    private String labelName;

    public String getLabelId() {
        return labelId;
    }

    public String getLabelName() {
        return labelName;
    }
}
