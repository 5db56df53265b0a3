/*
 * Listens for broadcasts, matches the AV-process action case-insensitively, and takes no action
 * when it matches.
 */
package com.belvelio.sasa.chat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belvelio.sasa.common.util.AppState;

public class AvProcessReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The comparison ignores case, so an action that differs only in letter case still
        // matches.
        if (intent.getAction().equalsIgnoreCase(AppState.ACTION_AV_PROCESS)) {
            // no action is taken for this broadcast
        }
    }
}
