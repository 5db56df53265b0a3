/*
 * Plain holder that pairs one DownloadEntity with one PlayTokenLiveData; it only stores and
 * returns the two references and has no logic of its own.
 */
package com.belvelio.sasa.watch.business.profile.download;

import com.arialyy.aria.core.download.DownloadEntity;
import com.belvelio.sasa.watch.business.bean.PlayTokenLiveData;

public class DownloadPlayInfo {
    private DownloadEntity downloadEntity;
    private PlayTokenLiveData playToken;

    public DownloadEntity getDownloadEntity() {
        return downloadEntity;
    }

    public void setDownloadEntity(DownloadEntity downloadEntity) {
        this.downloadEntity = downloadEntity;
    }

    public PlayTokenLiveData getPlayToken() {
        return playToken;
    }

    public void setPlayToken(PlayTokenLiveData playToken) {
        this.playToken = playToken;
    }
}
