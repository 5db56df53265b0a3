/*
 * Receives Firebase Cloud Messaging callbacks for the signed-in user. A refreshed push token is
 * reported to the server, and each incoming data message is routed by its "action" value to
 * PushUtil notification helpers or to VideoPushHandler. Both paths first check
 * UserCookies.isLoggedIn(), so nothing is sent or shown while logged out. Notification ids come
 * from the current time in seconds cast to int. unbindService is overridden so that an
 * IllegalArgumentException from the platform is logged instead of propagating.
 */
package com.belvelio.sasa.common.fcm;

import android.content.ServiceConnection;
import android.text.TextUtils;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.post.PostNotificationMsgBean;
import com.belvelio.sasa.common.friend.VideoPushHandler;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.json.GsonProvider;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.PushUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

public class FcmMessageService extends FirebaseMessagingService {


    /**
     * Reports the new token to "/user/modifyPushToken" with no retries, and only when logged in; a
     * logged-out user's token is not sent here. A null or empty token is sent as "". The time zone
     * is the default zone's short name chosen by whether daylight time is in effect now, so a zone
     * with daylight saving reports a different name in summer and winter. The response is only
     * logged.
     */
    @Override
    public void onNewToken(String pushToken) {
        LogUtils.logMessage("FcmMessageService --> " + pushToken);
        super.onNewToken(pushToken);
        if (UserCookies.isLoggedIn()) {
            HttpClient.getInstance()
                    .send(HttpRequest.create("/user/modifyPushToken").setRetry(0)
                                    .addParam("pushToken", (StringUtils2.isNotEmpty(pushToken)) ? pushToken : "")
                                    .addParam("appType", "2")
                                    .addParam("timeZone", TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.SHORT))
                            , (resp) -> {
                                logTokenResult(pushToken, resp);
                            });
        }

    }

    /**
     * Logs the token together with the server's result code, read through mResp.getCode().
     */
    private static void logTokenResult(String pushToken, BaseResp mResp) {
        LogUtils.logMessage("pushToken-->" + pushToken + "\n resultCode->" + mResp.getCode());
    }

    /**
     * Only the data payload is read; a message with a null or empty data map does nothing beyond
     * the superclass call.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // Messages arriving while logged out are dropped before the payload is read.
        if (!UserCookies.isLoggedIn()) {
            return;
        }
        Map<String, String> data = message.getData();
        if (data != null && data.size() > 0) {
            String action = data.get("action");
            String body = data.get("body");
            String targetId = "";
            int opType = 0;
            MyMessage myMessage = null;
            // A non-empty action other than "0" selects one of the handlers below, and an action
            // missing from the chain is ignored. An empty or "0" action falls to the generic
            // branch that builds a MyMessage.
            if (!TextUtils.isEmpty(action) && !"0".equals(action)) {
                if ("150".equals(action)) {
                    // opType is still 0 here. The "" + value concatenation turns a missing title,
                    // body or time into the text "null".
                    PushUtil.showGooglePush("" + data.get("title"), "" + body, (int) TimeUtil.currentSeconds(), opType, "" + data.get("time"), new Object());
                } else if ("190".equals(action)) {
                    // The whole data map is handed over unchanged.
                    VideoPushHandler.initHandlers().handleFcmPush(data);
                } else if ("183".equals(action)) {
                    if (StringUtils2.isNotEmpty(body)) {
                        try {
                            // Parse failures such as malformed JSON are caught and only logged, so
                            // no notification appears.
                            PostNotificationMsgBean postNotificationMsgBean = GsonProvider.getGson().fromJson(body, PostNotificationMsgBean.class);
                            if (postNotificationMsgBean != null) {
                                PushUtil.showNotification("" + data.get("title"), postNotificationMsgBean.getBody(), (int) TimeUtil.currentSeconds(), 5, postNotificationMsgBean);
                            }
                        } catch (Exception e) {
                            LogUtils.logMessage("PostNotificationMsg Exception");
                        }
                    }
                } else if ("181".equals(action)) {
                    if (StringUtils2.isNotEmpty(body)) {
                        try {
                            PostNotificationMsgBean postNotificationMsgBean = GsonProvider.getGson().fromJson(body, PostNotificationMsgBean.class);
                            if (postNotificationMsgBean != null) {
                                int opTpye = postNotificationMsgBean.getOpTpye();
                                // Only posts whose opTpye is 3 or 4 produce a notification; other
                                // values are parsed and skipped.
                                if (opTpye == 3 || opTpye == 4) {
                                    PushUtil.showNotification("" + data.get("title"), postNotificationMsgBean.getBody(), (int) TimeUtil.currentSeconds(), 5, postNotificationMsgBean);
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.logMessage("PostNotificationMsg Exception");
                        }
                    }
                } else if ("187".equals(action)) {
                    if (StringUtils2.isNotEmpty(body)) {
                        // The body is passed as-is, and an empty body shows nothing.
                        PushUtil.showNotification("" + data.get("title"), body, (int) TimeUtil.currentSeconds(), 7, new Object());
                    }
                } else if ("185".equals(action)) {
                    if (StringUtils2.isNotEmpty(body)) {
                        PushUtil.showNotification("" + data.get("title"), body, (int) TimeUtil.currentSeconds(), 6, new Object());
                    }
                }
            } else {
                try {

                    // A missing or empty opType stays 0. A non-numeric one makes parseInt throw,
                    // which skips building MyMessage and leaves it null, so the plain-object
                    // notification below is used. For example, opType "12" with targetId "u7"
                    // yields a MyMessage with opType 12 and targetId "u7".
                    if (StringUtils2.isNotEmpty(data.get("opType"))) {
                        opType = Integer.parseInt(data.get("opType"));
                    } else {
                        opType = 0;
                    }
                    if (StringUtils2.isNotEmpty(data.get("targetId"))) {
                        targetId = data.get("targetId");
                    }

                    myMessage = new MyMessage();
                    myMessage.setTargetId(targetId);
                    myMessage.setOpType(opType);
                    myMessage.setTargetName("" + data.get("title"));
                    myMessage.setTargetImage("");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // myMessage is null only when the block above threw.
                if (myMessage == null) {
                    PushUtil.showNotification("" + data.get("title"), "" + body, (int) TimeUtil.currentSeconds(), opType, new Object());
                } else {
                    PushUtil.showNotification("" + data.get("title"), "" + body, (int) TimeUtil.currentSeconds(), opType, myMessage);
                }
            }
        }
    }


    /**
     * Swallows the IllegalArgumentException the platform raises for a connection that is not
     * bound, so callers need not track binding state.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        try {
            super.unbindService(conn);
        } catch (IllegalArgumentException e) {
            LogUtils.logMessage("unbindService IllegalArgumentException");
        }
    }




}
