/*
 * Holds one NotificationManager for the process and creates the low-importance "musicNotification"
 * channel the first time it is fetched, so code that posts through getManager has the channel in
 * place on API 26 and above. The channel is public on the lock screen and silent.
 */
package com.belvelio.fendano.podcast.home.play.notice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannels  {

    private static NotificationManager manager;

    public static NotificationManager getManager(Context context) {
        if (manager == null) {
            // The channel is created only on this first fetch; later calls return the cached
            // manager unchanged.
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            createChannels();
        }
        return manager;
    }

    public static void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel("musicNotification", "播放控制",
                    NotificationManager.IMPORTANCE_LOW);

        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createChannel(String channelId, String channelName, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // 消除声音
        notificationChannel.setSound(null, null);
        // Uses the cached manager, so it may run only after getManager has set it.
        manager.createNotificationChannel(notificationChannel);
    }
}
