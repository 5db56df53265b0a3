/*
 * Opens the app's screens through ARouter paths: call screens for outgoing and incoming calls,
 * member and chat pickers, and the subscription page; it also looks up provider services by
 * interface. Outgoing calls go through call(), which marks the app as calling and adds the login
 * flag, message id and current user id; each method then adds its own extras and navigates.
 * Incoming calls go through answer(), and openVideoMeeting and openAudioMeeting set the calling
 * flag first. Adding friends to a running call is posted as an event instead of opening a screen.
 */
package com.belvelio.sasa.common.app;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.mvvm.event.EventDispatcher;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AppState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entry points other modules open through the router: call screens, member pickers, forwarding,
 * subscription page, and the router's provider services.
 */
public class AppServices {

    /**
     * Created when the class loads; getInstance and getServiceProvider return this same object.
     */
    private static final AppServices instance = new AppServices();

    public static AppServices getInstance() {
        return instance;
    }

    public static AppServices getServiceProvider() {
        return instance;
    }

    /** The provider registered for the interface, or null. */
    public <T> T getService(Class<T> service) {
        return ARouter.getInstance().navigation(service);
    }

    // ---------- navigation ----------

    public static void navigate(String path, Bundle bundle) {
        RouteNavigator.navigateWithBundle(path, bundle);
    }

    /** Picks chats to forward the message to. */
    public static void forwardMessage(TransferMessageData data) {
        RouteNavigator.toRecentSelectMultiple(data);
    }

    public static void openMemberSelect(int type, ArrayList<String> includeIds, ArrayList<String> excludeIds,
                                        MyMessage message, String groupId) {
        RouteNavigator.toAvMemberList(type, includeIds, excludeIds, message, groupId);
    }

    public static void openSubscriptionPage(Activity activity, int requestCode, boolean isOrder, String appId) {
        RouteNavigator.toSubscriptionEditActivity(activity, requestCode, isOrder, appId);
    }

    /** Adds the chosen friends to the call in progress. */
    public static void shareToFriends(List<Friend> friends, String groupId) {
        Bundle data = new Bundle();
        // Copied into an ArrayList so the list put in the Bundle is Serializable, whatever List
        // type the caller passed.
        data.putSerializable("friends", new ArrayList<>(friends));
        data.putString("groupID", groupId);
        // Goes out as an event carrying the keys friends and groupID; no screen is opened here.
        EventDispatcher.post(AppState.EVENT_SET_FRIEND_MEMBERS, data);
    }

    // ---------- outgoing calls ----------

    private static Postcard call(String path, String isLogin, String meetingMsgId) {
        // Set before the route is built, so the flag is already on when the call screen starts;
        // every outgoing call passes through here.
        AppState.setCalling(true);
        // Extras that every outgoing call screen gets; umUserId is read from the signed-in user at
        // call time.
        return ARouter.getInstance().build(path)
                .withString("isLogin", isLogin)
                .withString("meetingMsgId", meetingMsgId)
                .withString("umUserId", UserCookies.getUserInfo().getUserId());
    }

    /** Group voice call with the friends. */
    public static void startVoiceCall(List<Friend> friends, String groupId, String isLogin, String meetingMsgId) {
        // The cast requires the caller's list to be Serializable at runtime; otherwise it throws
        // ClassCastException.
        call("/group/voice/video/call", isLogin, meetingMsgId)
                .withSerializable("friends", (Serializable) friends)
                .withString("groupID", groupId)
                .navigation();
    }

    /** Group video call with the friends. */
    public static void startVideoCall(List<Friend> friends, String groupId, String isLogin, String meetingMsgId) {
        // Same extras as the group voice call, sent to the group video route.
        call("/group/group/video/call", isLogin, meetingMsgId)
                .withSerializable("friends", (Serializable) friends)
                .withString("groupID", groupId)
                .navigation();
    }

    /** One-to-one video call. */
    public static void startVideoCall(int targetType, String targetId, String targetName, String targetImage,
                                      boolean isPrivate, long appId, String groupId, String isLogin, String meetingMsgId) {
        // One-to-one calls pass the target's type, id, name, image and privacy flag instead of a
        // friend list.
        call("/av/voice/video/call", isLogin, meetingMsgId)
                .withInt("targetType", targetType)
                .withString("targetId", targetId)
                .withString("targetName", targetName)
                .withString("targetImage", targetImage)
                .withBoolean("isPrivate", isPrivate)
                .withString("groupID", groupId)
                .navigation();
    }

    /** One-to-one voice call. */
    public static void startAudioCall(int targetType, String targetId, String targetName, String targetImage,
                                      boolean isPrivate, String groupId, String isLogin, String meetingMsgId) {
        call("/group/single/video/call", isLogin, meetingMsgId)
                .withInt("targetType", targetType)
                .withString("targetId", targetId)
                .withString("targetName", targetName)
                .withString("targetImage", targetImage)
                .withBoolean("isPrivate", isPrivate)
                .withString("groupID", groupId)
                .navigation();
    }

    /** Joins the group meeting still running. */
    public static void joinGroupMeeting(long meetingId) {
        // Reuses the incoming-video route with the literal "isLogin" string, an empty message id
        // and mType 6.
        call("/group/only/video/acc", "isLogin", "")
                .withLong("ulMeetingID", meetingId)
                .withLong("mType", 6L)
                .navigation();
    }

    // ---------- incoming calls ----------

    private static void answer(String path, long meetingId, long userId, long type, String nickName, String from) {
        // Doesn't touch the calling flag; both callers set it first. activityName carries the from
        // argument, which the startIncoming methods fill with AppState.getActivityName().
        ARouter.getInstance().build(path)
                .withLong("ulMeetingID", meetingId)
                .withLong("ulUserID", userId)
                .withLong("mType", type)
                .withString("strNickName", nickName)
                .withString("activityName", from)
                .withString("umUserId", UserCookies.getUserInfo().getUserId())
                .navigation();
    }

    /**
     * Incoming and joined video meetings open the same route; mType comes from the caller.
     */
    public static void openVideoMeeting(long meetingId, long userId, long type, String nickName, String from) {
        AppState.setCalling(true);
        answer("/group/only/video/acc", meetingId, userId, type, nickName, from);
    }

    public static void openAudioMeeting(long meetingId, long userId, long type, String nickName, String from) {
        AppState.setCalling(true);
        // Audio meetings open the called route of the one-to-one call screen.
        answer("/av/voice/video/called", meetingId, userId, type, nickName, from);
    }

    public static void startIncomingVideoCall(long meetingId, long userId, long type, String nickName) {
        openVideoMeeting(meetingId, userId, type, nickName, AppState.getActivityName());
    }

    public static void startIncomingVoiceCall(long meetingId, long userId, long type, String nickName) {
        openAudioMeeting(meetingId, userId, type, nickName, AppState.getActivityName());
    }
}
