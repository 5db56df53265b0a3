/*
 * Wraps a PicModel as a section entry for a sectioned adapter; one constructor makes a header row
 * with a title, the other an item row.
 */
package com.belvelio.sasa.post.business.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;

public class AlbumSectionBean extends SectionEntity<PicModel> implements Serializable {
    public AlbumSectionBean(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public AlbumSectionBean(PicModel t) {
        super(t);
    }

    private boolean isMore;
}
