/*
 * Carries an episode's editable data: its title, the id and name of the album it belongs to, and
 * its tags, all read through getters and never set in this class.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;
import java.util.List;

/** An episode loaded for editing. */
public class PodcastEditorWorksBean implements Serializable {

    private String title;
    private String albumId;
    private String albumName;
    private List<PodCastTagResultEntity> tags;

    public String getTitle() {
        return title;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public List<PodCastTagResultEntity> getTags() {
        return tags;
    }
}
