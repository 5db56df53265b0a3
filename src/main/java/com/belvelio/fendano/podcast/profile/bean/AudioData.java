/*
 * Plain mutable record of one file: path, name and duration. Each has a getter and setter with no
 * checks, so an empty path or a zero duration is kept as given.
 */
package com.belvelio.fendano.podcast.profile.bean;

import java.io.Serializable;

/** A local audio file offered for publishing or merging. */
public class AudioData implements Serializable {

    private String filePath;
    private String fileName;
    private long duration;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
