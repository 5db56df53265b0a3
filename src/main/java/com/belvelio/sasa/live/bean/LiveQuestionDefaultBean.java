package com.belvelio.sasa.live.bean;

import java.io.Serializable;

/** The default rating question asked after a live. */
public class LiveQuestionDefaultBean implements Serializable {

    private Long id;
    private String content;

    public Long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
