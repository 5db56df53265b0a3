/*
 * Builds and posts incoming video call notifications and removes them again.
 * showVideoNotification, and its alias showCallNotification, sets up a channel, sound, vibration
 * and icon, and broadcasts the room on LiveBus. It then wraps an explicit activity intent,
 * resolved from an ARouter path and carrying the room extras, in a PendingIntent. Every posted
 * notification uses the shared tag AppState.notificationTag with the caller's notifyId.
 * cancelNotification removes one by that tag and id; cancelAvNotifications removes all tagged
 * ones, or every notification of the app below API 23.
 */
package com.belvelio.sasa.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserAuthoritySp;

import java.io.Serializable;
import java.util.List;

/**
 * 此类管理所有notification逻辑，尽量杜绝其他地方对NotificationManager进行各种潜规则!
 */
public class NotificationHelper {
    /**
     * 弹出视频通话邀请的通知
     */
    public static void showVideoNotification(String title, String content, int notifyId,
                                             VideoRoomBean roomBean, List<Friend> friends, boolean create, String targetUrl) {
        // Uses the application context, so this works for any caller without an Activity; every
        // other system call in the method also goes through BaseApplication.
        NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = null;

        // 通知频道更改:channelId、...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 26
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String name = StringUtils2.getString(R.string.common_txt_push_message_notice);
            // The channel id is AppConfig.appStoreUrl, and the builder created below must use the
            // same id to land in this channel.
            NotificationChannel notificationChannel = new NotificationChannel(AppConfig.appStoreUrl, name, importance);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setBypassDnd(true);

            // Runs on every call; the platform keeps a channel once it is created, so repeating
            // the same id does not duplicate it.
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(BaseApplication.getInstance(), AppConfig.appStoreUrl);
        } else {
            builder = new NotificationCompat.Builder(BaseApplication.getInstance());
        }
        // These builder flags do not survive, because the flags assignment after build overwrites
        // the whole field.
        builder.setAutoCancel(false);
        builder.setOngoing(false);

        // 设置通知声音:本地
        boolean inUseMode = DeviceUtils.isAppForeground(BaseApplication.getInstance());
        int audioRes = inUseMode ? R.raw.in_app_usage_message_alert_7 : R.raw.message_received_tone_3;
        builder.setSound(Uri.parse("android.resource://" + BaseApplication.getInstance().getPackageName() + "/" + audioRes));

        // User preferences apply only while the app is in the foreground; in the background the
        // tone chosen above is always kept.
        if (inUseMode) {
            // 根据用户配置重置消息提示效果
            if (!UserAuthoritySp.getInstance().isAuthorityEnabled(6)) {
                // 声音关闭
                builder.setSound(null);
            }
            if (!UserAuthoritySp.getInstance().isAuthorityEnabled(7)) {
                // 振动关闭
                builder.setVibrate(new long[]{0});
            }
        }

        // 设置通知图标
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // API < 21
            builder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher_tra);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                builder.setColor(BaseApplication.getInstance().getResources().getColor(R.color.color_main));
            }
        }

        // 事件总线：视频通话 - 无权限状态处理
        LiveBus.getInstance().post("video_no_permi_float_action", roomBean);

        builder.setContentTitle(title);
        builder.setContentText(content);

        // The target activity is resolved from targetUrl, then the room data is attached so that
        // activity can open the call directly.
        Intent intent = createRouteIntent(BaseApplication.getInstance(), targetUrl);
        intent = putVideoRoomExtras(intent, roomBean, friends, create);
        // Request code notifyId with FLAG_CANCEL_CURRENT cancels only the earlier PendingIntent
        // of the same notification id, whose notification this one replaces.
        builder.setContentIntent(PendingIntent.getActivity(BaseApplication.getInstance(), notifyId,
                intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT));

        Notification notification = buildNotification(builder);
        // Replaces every flag the builder set, so the result carries only FLAG_ONGOING_EVENT. The
        // user cannot swipe it away, and it stays until one of the cancel methods removes it.
        notification.flags = Notification.FLAG_ONGOING_EVENT;

        // The tag plus notifyId identify this notification, so cancelNotification must be given
        // the same notifyId to remove it.
        notificationManager.notify(AppState.notificationTag, notifyId, notification);
    }

    private static Notification buildNotification(NotificationCompat.Builder builder) {
        Notification notification;
        notification = builder.build();
        return notification;
    }

    /**
     * Builds an ARouter Postcard for the path and lets LogisticsCenter.completion fill in its
     * destination class from the route table, yielding an explicit Intent for that activity.
     */
    private static Intent createRouteIntent(Context context, String targetUrl) {
        Postcard router = RouteNavigator.getRouter().build(targetUrl);
        LogisticsCenter.completion(router);
        Class cls = router.getDestination();
        return new Intent(context, cls);
    }

    /**
     * roomBean must be non-null because isVideo() is read from it. The friends list is sent only
     * when creating a call and is cast to Serializable, so the list passed in has to be a
     * serializable implementation such as ArrayList.
     */
    private static Intent putVideoRoomExtras(Intent intent, VideoRoomBean roomBean, List<Friend> friends, boolean isCreate) {
        intent.putExtra("receiveRoomInfo", roomBean);
        intent.putExtra("isVideo", roomBean.isVideo());
        intent.putExtra("isCreate", isCreate);
        if (isCreate) {
            intent.putExtra("friends", (Serializable) friends);
        }
        return intent;
    }

    /**
     * 删除指定的通知
     */
    public static void cancelNotification(int notifyId) {
        NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Any failure while cancelling is swallowed without logging, so callers never see an
            // error from this method.
            notificationManager.cancel(AppState.notificationTag, notifyId);
        } catch (Exception e) {
        }
    }

    /**
     * 删除音视频通话相关的通知
     */
    public static void cancelAvNotifications() {
        // Stops call audio before removing notifications, so the ringtone ends even if cancelling
        // fails below.
        CallManager.initHandlers().stopAudioPlayback();
        NotificationManager nm = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getActiveNotifications needs API 23, hence the version check. Only entries whose
                // tag equals AppState.notificationTag, ignoring case, are cancelled, and the app's
                // other notifications stay in place.
                StatusBarNotification notifications[] = PushUtil.getActiveNotifications(nm);
                for (StatusBarNotification notification : notifications) {
                    String tag = notification.getTag();
                    int id = notification.getId();
                    LogUtils.logFormattedWithTag("avNotification", id + "--------------------" + tag);
                    if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(AppState.notificationTag)) {
                        nm.cancel(tag, id);
                    }
                }
            } else {
                // Below API 23 the active list cannot be read, so every notification of the app is
                // removed, not just call ones.
                nm.cancelAll();
            }
        } catch (Exception e) {
            LogUtils.logFormattedWithTag("avNotification", "--------------------" + e.getLocalizedMessage());
        }
    }

    /** Same as showVideoNotification. */
    public static void showCallNotification(String title, String content, int notifyId,
                                            VideoRoomBean roomBean, List<Friend> friends, boolean create, String targetUrl) {
        showVideoNotification(title, content, notifyId, roomBean, friends, create, targetUrl);
    }
}
