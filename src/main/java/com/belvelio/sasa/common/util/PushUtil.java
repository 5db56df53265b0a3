/*
 * Turns chat messages, post notices and remote pushes into tones, vibration and status-bar
 * notifications, and clears those notifications again. notifyMessage and notifyPostNotice filter
 * by the quiet-hours, mute and notification authorities from UserAuthoritySp. They then either
 * only play a tone and vibrate while the app is in the foreground, or hand off to
 * showNotification. showNotification and showGooglePush each set up a channel, a builder and a
 * PendingIntent whose Intent, from createLaunchIntent, opens the main route with the payload in a
 * "pushData" bundle. The notify id is also the PendingIntent request code, so equal ids replace
 * both the visible notification and its tap target.
 */
package com.belvelio.sasa.common.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.Postcard;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.post.PostNotice;
import com.belvelio.sasa.common.bean.post.PostNotificationMsgBean;
import com.belvelio.sasa.common.bean.sdk.PaySDKData;
import com.belvelio.sasa.common.bean.watch.WatchNoticeBean;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.friend.GroupCache;
import com.belvelio.sasa.common.friend.OfflineMessageSync;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserAuthoritySp;

import java.util.Calendar;

/**
 * 消息推送工具
 */

public class PushUtil {

    /**
     * 取消通知
     */
    public static void cancelNotification(String uFriendID) {
        NotificationManager mNotificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The friend id is read as an integer notify id; a non-numeric or out-of-range id
            // throws inside the try, and nothing is cancelled.
            mNotificationManager.cancel(Integer.valueOf(uFriendID));
        } catch (Exception e) {
        }
    }

    public static void cancelAllNotifications() {
        NotificationManager mNotificationManager = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // On Android M and later, notifications whose tag equals AppState.keepNotificationTag
            // (ignoring case) are kept. Older versions cannot list active notifications, so they
            // cancel everything.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                StatusBarNotification[] oS = getActiveNotifications(mNotificationManager);
                for (StatusBarNotification it : oS) {
                    String sKeyGourp = it.getTag();
                    int id = it.getId();
                    // Untagged notifications are cancelled; tagged ones are cancelled only when
                    // their tag differs from the kept tag.
                    if (TextUtils.isEmpty(sKeyGourp)) {
                        mNotificationManager.cancel(id);
                    }
                    if (!TextUtils.isEmpty(sKeyGourp) && !sKeyGourp.equalsIgnoreCase(AppState.keepNotificationTag)) {
                        mNotificationManager.cancel(id);
                    }
                }

            } else {
                mNotificationManager.cancelAll();
            }

        } catch (Exception e) {

        }
    }

    /**
     * 消息通知
     */
    public static void notifyMessage(Object obj) {
        // Only MyMessage objects go further; any other object returns here.
        boolean flag = obj instanceof MyMessage;
        if (!flag) {
            return;
        }
        if (flag) {
            //UserAuthoritySp = 5 ,勿扰模式（23点至7点）
            if (UserAuthoritySp.getInstance().isAuthorityEnabled(5)) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                // Hours 23 and 0 through 7 count as quiet, so the window runs from 23:00 to 07:59.
                // At 07:30 the hour is 7 and the message is dropped; at 08:00 it is 8 and the
                // message passes.
                if (hour >= 23 || hour <= 7) {
                    return;
                }
            }
            MyMessage message = (MyMessage) obj;
            //判断是否设置免打扰
            GroupBean groupBean;
            Friend friend;
            // Op type 2 is looked up as a group in GroupCache, and any other op type as a friend
            // with that target id. A mute value of 1 silences the message completely, while an
            // unknown group or friend (null) is not muted.
            if (message.getOpType() == 2) {
                groupBean = GroupCache.initHandlers().getGroup(message.getTargetId());
                if (groupBean != null && groupBean.getMute() == 1) {
                    return;
                }
            } else {
                friend = FriendInfoManager.initHandlers().loadFriend(message.getTargetId());
                if (friend != null && friend.getMute() == 1) {
                    return;
                }
            }

            // In the foreground no status-bar notification is posted; only the in-app tone
            // (authority 6) and vibration (authority 7) play, and both branches below do the same.
            if (DeviceUtils.isAppForeground(BaseApplication.getInstance())) {
                String currentTag = AppState2.getCurrentTag();
                // Built in the same opType#targetId form as AppState2's current tag; for example,
                // op type 2 and target 88 give "2#88".
                String targetlId = message.getOpType() + "#" + message.getTargetId();
                if (flag && currentTag.equals(targetlId)) {
                    //个人消息和打开的会话一致时，只有铃声和振动提示
                    //应用内是否要声音提示
                    if (UserAuthoritySp.getInstance().isAuthorityEnabled(6)) {
                        SoundPlayer.getInstance().playMessageAlertTone(BaseApplication.getInstance());
                    }
                    //应用内是否要开启震动
                    if (UserAuthoritySp.getInstance().isAuthorityEnabled(7)) {
                        SoundPlayer.getInstance().vibrate2(BaseApplication.getInstance());
                    }
                } else {
                    //应用内是否要声音提示
                    if (UserAuthoritySp.getInstance().isAuthorityEnabled(6)) {
                        SoundPlayer.getInstance().playMessageAlertTone(BaseApplication.getInstance());
                    }
                    //应用内是否要开启震动
                    if (UserAuthoritySp.getInstance().isAuthorityEnabled(7)) {
                        SoundPlayer.getInstance().vibrate2(BaseApplication.getInstance());
                    }
                }
            } else {
                //消息通知判断是否开启
                if (!UserAuthoritySp.getInstance().isAuthorityEnabled(1)) {
                    if (flag || obj instanceof MyNotice) {
                        return;
                    }
                }
                //消息消息id转换
                int notified_id = parseNotifyId(message.getTargetId());
                String messageEntity = message.getText();

                // Message type 110 uses the nickname from the message's JSON payload as the title
                // and the sender name as the text. Other types use the sender name as the title
                // and the message text as the body. When name colons are enabled, a colon is
                // appended to the title, so "Sender" becomes "Sender:".
                if (message.getMsgType() == 110) {
                    String targetId = BaseApplication.isNameColonEnabled() ? message.getMyMessageJson().getNickName() + ":" : message.getMyMessageJson().getNickName();
                    showNotification(targetId, message.getFromUserName(), notified_id, message.getOpType(), obj);
                } else {
                    String targetId = BaseApplication.isNameColonEnabled() ? message.getFromUserName() + ":" : message.getFromUserName();
                    showNotification(targetId, messageEntity, notified_id, message.getOpType(), obj);
                }

            }
        } else if (obj instanceof MyNotice) {
            MyNotice notice = (MyNotice) obj;
            int type = notice.getType();
            switch (type) {
                case 106:
                case 108:
                    StringUtils2.getString(R.string.common_txt_push_group_notice);
                    notice.getText();
                    break;
                case 101:
                case 102:
                case 103:
                    StringUtils2.getString(R.string.common_txt_new_friend);
                    notice.getText();
                    break;
                case 140:
                    StringUtils2.getString(R.string.common_txt_new_friend);
                    notice.getText();
                    break;
                case 113:
                case 114:
                    StringUtils2.getString(R.string.common_txt_push_group_notice);
                    notice.getText();
                    break;
            }
        }

    }

    /**
     * Posts a notice only outside quiet hours, while in the background, with authority 1 on and a
     * non-zero toAst; sound and vibration follow authorities 6 and 7 before the notification is
     * built.
     */
    public static void notifyPostNotice(PostNotice postNotice) {
        UserAuthoritySp userAuthoritySp = UserAuthoritySp.getInstance();
        //UserAuthoritySp = 5 ,勿扰模式（23点至7点）
        if (userAuthoritySp.isAuthorityEnabled(5)) {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            if (hour >= 23 || hour <= 7) {
                return;
            }
        }

        // Unlike notifyMessage, a foreground app gets nothing here, not even a tone.
        if (DeviceUtils.isAppForeground(BaseApplication.getInstance())) {
            return;
        }
        //消息通知判断是否开启
        if (!userAuthoritySp.isAuthorityEnabled(1)) {
            return;
        }
        if (postNotice.getToAst() == 0) {
            return;
        }
        //应用内是否要声音提示
        if (UserAuthoritySp.getInstance().isAuthorityEnabled(6)) {
            SoundPlayer.getInstance().playMessageAlertTone(BaseApplication.getInstance());
        }
        //应用内是否要开启震动
        if (UserAuthoritySp.getInstance().isAuthorityEnabled(7)) {
            SoundPlayer.getInstance().vibrate2(BaseApplication.getInstance());
        }

        String msgContent = postNotice.getMsg();
        // Every post notice uses notify id 0 and route type 5, so a new notice replaces the
        // previous post notification instead of stacking.
        int notified_id = 0;
        String titleString = StringUtils2.getString(R.string.common_txt_push_message_notice);
        if (StringUtils2.isNotEmpty(msgContent)) {
            // msg holds JSON for PostNotificationMsgBean; its body becomes the text and the bean
            // itself becomes the tap payload. A parse failure propagates to the caller, and an
            // empty msg posts nothing.
            PostNotificationMsgBean postNotificationMsgBean = GsonProvider.getGson().fromJson(msgContent, PostNotificationMsgBean.class);
            showNotification("", postNotificationMsgBean.getBody(), notified_id, 5, postNotificationMsgBean);
        }
    }

    /**
     * 转换notifyID
     */
    private static int parseNotifyId(String facStringId) {
        // An id that parses as an int is used as is. Otherwise, whether non-numeric or too large
        // for an int, the current millisecond time is turned into a string with its first five
        // characters dropped and the rest parsed; for example, 1234567890123 gives 67890123.
        int id;
        try {
            id = Integer.valueOf(facStringId);
        } catch (Exception e) {
            long t = System.currentTimeMillis();
            String str = String.valueOf(t);
            str = str.substring(5);
            id = Integer.valueOf(str);
        }
        return id;
    }

    /**
     * 状态栏通知
     */
    public static void showNotification(String title, String content, int notifyId, int routeType, Object obj) {
        // In the background, with authority 4 off, the real content is replaced by a generic "have
        // message" string.
        if (!DeviceUtils.isAppForeground(BaseApplication.getInstance())) {
            if (!UserAuthoritySp.getInstance().isAuthorityEnabled(4)) {
                content = StringUtils2.getString(R.string.common_txt_push_have_message);
            }
        }
        String newContent = "" + title;
        // The launcher badge is set to 1 on every call rather than counted up.
        BadgeUtil.setBadge(BaseApplication.getInstance(), 1);

        try {
            final NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder;
            // On Android O and later a high-importance channel is created on every call under the
            // same id, and the builder is bound to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = StringUtils2.getString(R.string.common_txt_push_message_notice);
                NotificationChannel channel = new NotificationChannel(AppConfig.NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                // VISIBILITY_SECRET keeps these notifications off the lock screen, and
                // setBypassDnd asks for them to alert through system Do Not Disturb.
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setBypassDnd(true);
                channel.setShowBadge(false);
                notificationManager.createNotificationChannel(channel);

                notificationBuilder = new NotificationCompat.Builder(BaseApplication.getInstance(), AppConfig.NOTIFICATION_CHANNEL_ID);
            } else {
                notificationBuilder = new NotificationCompat.Builder(BaseApplication.getInstance());
            }
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOngoing(false);

            boolean inForeground = DeviceUtils.isAppForeground(BaseApplication.getInstance());
            // The tone depends on foreground state: the in-app alert tone in the foreground and
            // the received tone otherwise, addressed through an android.resource URI built from
            // the package name and the raw id.
            notificationBuilder.setSound(Uri.parse("android.resource://"
                    + BaseApplication.getInstance().getPackageName() + "/" + (inForeground ? R.raw.in_app_usage_message_alert_7 : R.raw.message_received_tone_3)));
            // The pattern alternates off and on in milliseconds: a 500 ms wait, 500 ms of
            // vibration, then a 500 ms wait.
            notificationBuilder.setVibrate(new long[]{500, 500, 500});
            // In the foreground, authorities 6 and 7 switch sound and vibration off; a pattern of
            // {0} means no vibration.
            if (inForeground) {
                if (!UserAuthoritySp.getInstance().isAuthorityEnabled(6)) {
                    notificationBuilder.setSound(null);
                }
                if (!UserAuthoritySp.getInstance().isAuthorityEnabled(7)) {
                    notificationBuilder.setVibrate(new long[]{0});
                }
            }
            // Before Lollipop the full launcher icon is used; later versions use a separate icon,
            // tinted with the main color only before Android N.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(com.belvelio.sasa.common.R.mipmap.ic_launcher);
            } else {
                notificationBuilder.setSmallIcon(com.belvelio.sasa.common.R.mipmap.ic_launcher_tra);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    notificationBuilder.setColor(BaseApplication.getInstance().getResources().getColor(com.belvelio.sasa.common.R.color.color_main));
                }
            }
            // The title is set only when non-empty, so notifyPostNotice's empty title leaves just
            // the content text.
            if (StringUtils2.isNotEmpty(newContent)) {
                notificationBuilder.setContentTitle("" + newContent);
            }
            notificationBuilder.setContentText("" + content);

            Intent targetIntent;
            targetIntent = createLaunchIntent(BaseApplication.getInstance(), routeType, obj);

            // notifyId is also the request code, so with FLAG_UPDATE_CURRENT a notification with
            // the same id reuses the existing PendingIntent and swaps in the new extras.
            // FLAG_IMMUTABLE is added from Android M on.
            PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getInstance(), notifyId, targetIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);

            /* 在同一时刻通知栏只显示这个Notification，并没有叠加，但看到很多程序在通知到来时通知栏中会有多条消息，这又是如何办到的呢，其实是它们改变了notifyId的参数值，每次产生新的通知的时候，通知ID都是不一样的，这样就能在通知栏上产生多条消息提示了 */
            notificationManager.notify(notifyId, buildNotification(notificationBuilder));
        } catch (Exception e) {
            // Any failure while building or posting is logged and swallowed, so callers get no
            // exception from this block.
            LogUtils.logFormattedWithTag("PushUtil", e.toString());
        }
    }


    private static Notification buildNotification(NotificationCompat.Builder notificationBuilder) {
        return notificationBuilder.build();
    }

    /**
     * 创建启动应用Intent
     */
    private static Intent createLaunchIntent(Context context, int type, Object obj) {
        // Resolves the ARouter path "/main/index" to its activity class;
        // LogisticsCenter.completion fills in the postcard's destination before it is read.
        Postcard postcard = RouteNavigator.getRouter().build("/main/index");
        LogisticsCenter.completion(postcard);
        Class<?> targetClass = postcard.getDestination();
        Intent intent = new Intent(context, targetClass);
        Bundle bundle = new Bundle();
        // type carries the caller's routeType, such as a message's op type or 5 for post notices.
        bundle.putInt("type", type);
        // Only the first matching payload type is stored, each under its own key; any other object
        // leaves just the type in the bundle.
        if (obj instanceof MyMessage) {
            MyMessage msg = (MyMessage) obj;
            bundle.putSerializable("message", msg);
        } else if (obj instanceof MyNotice) {
            MyNotice myNotice = (MyNotice) obj;
            bundle.putSerializable("notice", myNotice);
        } else if (obj instanceof PostNotificationMsgBean) {
            PostNotificationMsgBean msgBean = (PostNotificationMsgBean) obj;
            bundle.putSerializable("postNotice", msgBean);
        } else if (obj instanceof WatchNoticeBean) {
            WatchNoticeBean watchNoticeBean = (WatchNoticeBean) obj;
            bundle.putSerializable("watchNotice", watchNoticeBean);
        } else if (obj instanceof PaySDKData) {
            PaySDKData paySDKData = (PaySDKData) obj;
            bundle.putSerializable("paySDKData", paySDKData);
        }
        intent.putExtra("pushData", bundle); //推送
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除除了主页面以外的页面
        return intent;
    }


    /**
     * 状态栏通知
     */
    public static void showGooglePush(String title, String content, int notifyId, int routeType, String sign, Object obj) {
        // Handles a remote push by fixing up the title, launching the app and starting offline
        // sync. It then builds the notification much like showNotification, but uses
        // FLAG_CANCEL_CURRENT and wakes the screen at the end.
        AppState.log("googlePush150msg", "*******************googlePushCome****************");
        if (!DeviceUtils.isAppForeground(BaseApplication.getInstance())) {
            if (!UserAuthoritySp.getInstance().isAuthorityEnabled(4)) {
                content = StringUtils2.getString(R.string.common_txt_push_have_message);
            }
        }
        // An empty title, or the literal text "null" in any case, becomes "NOTE".
        if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("null")) {
            title = "NOTE";
        }
        // The app is launched before the notification is built, so the activity start and the sync
        // happen even if building fails later.
        launchApp();
        try {
            long signTime = 0;
            // When present, sign must be numeric: a non-numeric value throws
            // NumberFormatException, the catch below logs it, and no notification is posted.
            if (!TextUtils.isEmpty(sign)) {
                signTime = Long.parseLong(sign);
                long currentTime = TimeUtil.currentSeconds();
            }
            final NotificationManager notificationManager = (NotificationManager) BaseApplication.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder notificationBuilder;
            // Same channel setup as in showNotification, except that setShowBadge(false) is not
            // called here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = StringUtils2.getString(R.string.common_txt_push_message_notice);
                NotificationChannel channel = new NotificationChannel(AppConfig.NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                channel.setBypassDnd(true);
                notificationManager.createNotificationChannel(channel);

                notificationBuilder = new NotificationCompat.Builder(BaseApplication.getInstance(), AppConfig.NOTIFICATION_CHANNEL_ID);
            } else {
                notificationBuilder = new NotificationCompat.Builder(BaseApplication.getInstance());
            }
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setOngoing(false);
            // Unlike showNotification, no default vibration pattern is set, so only the foreground
            // check below changes vibration.
            boolean inForeground = DeviceUtils.isAppForeground(BaseApplication.getInstance());
            notificationBuilder.setSound(Uri.parse("android.resource://"
                    + BaseApplication.getInstance().getPackageName() + "/" + (inForeground ? R.raw.in_app_usage_message_alert_7 : R.raw.message_received_tone_3)));
            if (inForeground) {
                if (!UserAuthoritySp.getInstance().isAuthorityEnabled(6)) {
                    notificationBuilder.setSound(null);
                }
                if (!UserAuthoritySp.getInstance().isAuthorityEnabled(7)) {
                    notificationBuilder.setVibrate(new long[]{0});
                }
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(com.belvelio.sasa.common.R.mipmap.ic_launcher);
            } else {
                notificationBuilder.setSmallIcon(com.belvelio.sasa.common.R.mipmap.ic_launcher_tra);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    notificationBuilder.setColor(BaseApplication.getInstance().getResources().getColor(com.belvelio.sasa.common.R.color.color_main));
                }
            }

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);

            Intent targetIntent;
            targetIntent = createLaunchIntent(BaseApplication.getInstance(), routeType, obj);

            // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code before
            // creating a new one, so an older notification with the same id loses its tap action.
            PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getInstance(), notifyId, targetIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(contentIntent);

            /* 在同一时刻通知栏只显示这个Notification，并没有叠加，但看到很多程序在通知到来时通知栏中会有多条消息，这又是如何办到的呢，其实是它们改变了notifyId的参数值，每次产生新的通知的时候，通知ID都是不一样的，这样就能在通知栏上产生多条消息提示了 */
            notificationManager.notify(notifyId, buildNotification(notificationBuilder));
            // The screen is woken only after notify returns without throwing.
            ScreenWakeUtil.wakeScreen(BaseApplication.getInstance());
        } catch (Exception e) {
            LogUtils.logFormattedWithTag("PushUtil", e.toString());
        }
    }

    /**
     * Starts the app's launcher activity from the application context, then calls syncOnPush on
     * OfflineMessageSync.
     */
    protected static void launchApp() {
        String packageName = BaseApplication.getInstance().getPackageName();
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        BaseApplication.getInstance().startActivity(launchIntent);
        AppState.log("AppToStart","*******************startApp****************");
        OfflineMessageSync.initHandlers().syncOnPush();
    }

    /**
     * The API-level requirement is kept on this one method; callers must check for Android M
     * first, as cancelAllNotifications does.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public static StatusBarNotification[] getActiveNotifications(NotificationManager mNotificationManager) {
        return mNotificationManager.getActiveNotifications();
    }

}
