/*
 * Carries an album's editable data (title, description, cover id and its categories) through
 * getters only; none of these fields is set in this class, so each stays null until filled from
 * outside.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;
import java.util.List;

/** An album loaded for editing. */
public class PodcastEditorAlbumBean implements Serializable {

    private String title;
    private String description;
    private String coverUuid;
    private List<PodCastCategoryResultEntity> categoryNames;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCoverUuid() {
        return coverUuid;
    }

    public List<PodCastCategoryResultEntity> getCategoryNames() {
        return categoryNames;
    }
}
