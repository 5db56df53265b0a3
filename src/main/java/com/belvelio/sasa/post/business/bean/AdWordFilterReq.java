package com.belvelio.sasa.post.business.bean;

import java.io.Serializable;

/**
 * Word-filter check of an ad text: filter is true when the text contains blocked words.
 */
public class AdWordFilterReq implements Serializable {

    private boolean filter;

    public boolean isFilter() {
        return filter;
    }
}
