package com.belvelio.sasa.common.filehttp.podcast.filehttp;

import java.io.Serializable;

/**
 * "data" of a podcast file-server upload reply: the attachment id and its address.
 */
public class PodCastFileUploadBean implements Serializable {

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
