/*
 * Builds and posts a local notification that opens a routed screen, with the message details as
 * extras. showNotification sets up the channel on Android O and later. It picks sound, vibration
 * and icon from the ringer state, user authorities and SDK level. It then resolves routePath to an
 * activity class and wraps it in a PendingIntent keyed by noticeId. Notifications are posted under
 * AppState.notificationTag, and cancelNotification removes one by the same tag and id.
 */
package com.belvelio.sasa.chatm.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.RingerUtils;
import com.belvelio.sasa.common.util.StringUtils2;

/**
 * @function:本地通知栏统一处理
 */
public class NotificationHelper {

    public static void showNotification(String title, String content, int noticeId, long ulMeetingID, long ulUserID, long mType, String strNickName, int targetType, String targetId, String targetImage,boolean isPrivate,String groupID,String msgId, String routePath) {
        NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(BaseApplication.getInstance().NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        int importance;


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The channel id is AppConfig.appStoreUrl. Re-creating an existing channel only
            // updates its name and description, so the importance, light and vibration settings
            // below take effect only on first creation.
            String channelId = AppConfig.appStoreUrl;
            String channelName = StringUtils2.getString(R.string.common_txt_push_message_notice);
            importance = android.app.NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.enableLights(true);

            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setBypassDnd(true);
            notificationManager.createNotificationChannel(notificationChannel);

            builder = new NotificationCompat.Builder(BaseApplication.getInstance(), channelId);
        } else {
            builder = new NotificationCompat.Builder(BaseApplication.getInstance());
        }
        builder.setAutoCancel(false);
        builder.setOngoing(false);

        boolean canBellDevice = RingerUtils.canRing(BaseApplication.getInstance());
        // When canRing is false, message_received_tone_3 is used and the user checks below are
        // skipped, so the sound stays on.
        builder.setSound(Uri.parse("android.resource://" + BaseApplication.getInstance().getPackageName() + "/" + (canBellDevice ? R.raw.in_app_usage_message_alert_7 : R.raw.message_received_tone_3)));
        if (canBellDevice) {
            // A disabled soundEnabled or vibrateEnabled authority removes the sound or sets a
            // one-entry zero vibration pattern. On Android O and later, the channel rather than
            // the builder decides these.
            boolean soundEnabled = UserAuthoritySp.getInstance().isAuthorityEnabled(6);
            if (!soundEnabled) {
                //关闭响铃
                builder.setSound(null);
            }
            boolean vibrateEnabled = UserAuthoritySp.getInstance().isAuthorityEnabled(7);
            //判断是否震动
            if (!vibrateEnabled) {
                //关闭震动
                builder.setVibrate(new long[]{0});
            }
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            // From Lollipop on, ic_launcher_tra is used, and the accent color is set only below
            // Nougat.
            builder.setSmallIcon(R.mipmap.ic_launcher_tra);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
                builder.setColor(BaseApplication.getInstance().getResources().getColor(R.color.color_main));
        }

        builder.setContentTitle(title);
        builder.setContentText(content);
        // routePath must name a registered route, and its destination class becomes the explicit
        // target of the intent.
        Intent intent = createRouteIntent(BaseApplication.getInstance(), routePath);
        intent = putMessageExtras(intent, ulMeetingID, ulUserID, mType, strNickName, targetType, targetId, targetImage, isPrivate,groupID,msgId);
        // Request code noticeId with FLAG_CANCEL_CURRENT cancels only the previous PendingIntent
        // for the same notice id, whose notification this one replaces.
        PendingIntent pIntent = PendingIntent.getActivity(BaseApplication.getInstance(), noticeId, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pIntent);
        Notification notification = buildNotification(builder);
        // Assigning flags replaces every flag the builder set, leaving only FLAG_ONGOING_EVENT, so
        // the posted notification is ongoing whatever setOngoing said above.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        // Posting again with the same tag and noticeId replaces the shown notification instead of
        // adding another.
        notificationManager.notify(AppState.notificationTag, noticeId, notification);
    }

    private static Notification buildNotification(NotificationCompat.Builder builder) {
        return builder.build();
    }

    private static Intent createRouteIntent(Context context, String routePath) {
        Postcard postcard = RouteNavigator.getRouter().build(routePath);
        // completion fills in the destination from ARouter's route table; before it,
        // getDestination has no class to return.
        LogisticsCenter.completion(postcard);
        Class<?> destinationClass = postcard.getDestination();
        return new Intent(context, destinationClass);
    }
    private static Intent putMessageExtras(Intent intent, long ulMeetingID, long ulUserID,long mType ,String strNickName,int targetType, String targetId, String targetImage, boolean isPrivate,String groupID,String msgId) {
        // Readers must use these exact keys and types: ulMeetingID, ulUserID and mType are longs,
        // targetType is an int and isPrivate is a boolean.
        intent.putExtra("ulMeetingID", ulMeetingID);
        intent.putExtra("ulUserID", ulUserID);
        intent.putExtra("mType", mType);
        intent.putExtra("strNickName", strNickName);

        intent.putExtra("targetType", targetType);
        intent.putExtra("targetId", targetId);
        intent.putExtra("targetImage", targetImage);
        intent.putExtra("isPrivate", isPrivate);
        intent.putExtra("groupID", groupID);
        intent.putExtra("msgId", msgId);
        return intent;
    }

    /**
     * msgId must be the noticeId given to showNotification, because the notification is cancelled
     * by tag and that id; a failed cancel is ignored.
     */
    public static void cancelNotification(int msgId) {
        NotificationManager notificationManager =
                (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
           notificationManager.cancel(AppState.notificationTag, msgId);
        } catch (Exception e) {
            //忽略取消失败
        }
    }
}
