/*
 * Handles each received broadcast by calling playCurrent on the shared NoticeController instance;
 * the intent's action and extras are not read.
 */
package com.belvelio.fendano.podcast.home.play.notice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvelio.fendano.podcast.home.play.notice.NoticeController;

public class PreviousBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NoticeController.getInstance().playCurrent();
    }
}
