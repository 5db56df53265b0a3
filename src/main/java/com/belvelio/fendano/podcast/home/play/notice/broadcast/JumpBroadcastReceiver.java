package com.belvelio.fendano.podcast.home.play.notice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.fendano.podcast.PodCastPrefs;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.util.PodCastUtils;

import java.util.List;

/**
 * A tap on the notification opens the player page for the audio playing now, as the mini-player
 * does. Nothing opens while no play list is saved.
 */
public class JumpBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PodCastPrefs prefs = PodCastPrefs.getInstance();
        List<RecordsBean> records = prefs.getAudioList();
        if (records == null || records.isEmpty()) {
            return;
        }
        RecordsBean current = records.get(PodCastUtils.indexOfAudio(records, prefs.getAudioId()));
        Intent open = new Intent(context, PodCastPlayerDetailsActivity.class);
        open.putExtra("albumId", current.getAlbumId());
        open.putExtra("audioId", prefs.getAudioId());
        open.putExtra("isDownload", prefs.isDownloaded());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
