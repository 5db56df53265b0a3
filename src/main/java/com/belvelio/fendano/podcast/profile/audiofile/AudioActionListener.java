/*
 * Callbacks carrying an audio path and duration on select and deselect.
 */
package com.belvelio.fendano.podcast.profile.audiofile;

public interface AudioActionListener {
    void onAudioSelected(String filePath,long duration);
    void onAudioDeselected(String filePath ,long duration);
}
