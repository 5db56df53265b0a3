/*
 * Wraps the text content of a share. The constructor sets it, and setContent can replace it later.
 */
package com.belvelio.sasa.common.bean.post;

import java.io.Serializable;

public class PostShareTextBean implements Serializable {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public PostShareTextBean(String content) {
        this.content = content;
    }
}
