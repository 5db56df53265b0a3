package com.belvelio.sasa.common.router;

import android.app.Activity;
import android.content.Intent;

import com.belvelio.sasa.common.friend.CurrentActivityHolder;

import java.util.ArrayList;

/**
 * Navigation into the Watch screens, which have no router paths: explicit intents by class
 * name, with the extras those screens read, started from the activity in front (without one
 * nothing opens).
 */
public class RouteNavigator2 {

    private static final String WATCH = "com.belvelio.sasa.watch.business.";

    private static Intent intent(String className) {
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        if (activity == null) {
            return null;
        }
        return new Intent().setClassName(activity, WATCH + className);
    }

    private static void start(Intent intent) {
        Activity activity = CurrentActivityHolder.getInstance().getActivity();
        if (intent != null && activity != null) {
            activity.startActivity(intent);
        }
    }

    private static void openMain(String videoId, boolean startLive, boolean openKids) {
        Intent intent = intent("main.WatchMainActivity");
        if (intent != null) {
            intent.putExtra("videoId", videoId);
            intent.putExtra("startLive", startLive);
            intent.putExtra("openKids", openKids);
        }
        start(intent);
    }

    /** Watch home. */
    public static void toHome() {
        openMain("", false, false);
    }

    /** Watch home; a non-empty videoId then opens that video. */
    public static void startMain(String videoId) {
        openMain(videoId, false, false);
    }

    /** Watch home in kids mode. */
    public static void toKidsMain(String videoId) {
        openMain(videoId, false, true);
    }

    /** Watch home, going on to start a live session. */
    public static void toStartLive() {
        openMain("", true, false);
    }

    /** A shared video: Watch home, then the video. */
    public static void openWatchDetail(String videoId) {
        openMain(videoId, false, false);
    }

    /** First-run interest picker (type 0), which then opens the Watch home. */
    public static void toWelcome() {
        Intent intent = intent("WatchTagSelectActivity");
        if (intent != null) {
            intent.putExtra("ids", new ArrayList<String>());
            intent.putExtra("type", 0);
        }
        start(intent);
    }

    public static void openWatchVideo(String videoId) {
        Intent intent = intent("home.VideoDetailActivity");
        if (intent != null) {
            intent.putExtra("videoId", videoId);
        }
        start(intent);
    }

    /** Watch notifications, messages tab. */
    public static void openWatchMessage() {
        Intent intent = intent("profile.notification.NotificationTabActivity");
        if (intent != null) {
            intent.putExtra("type", 1);
        }
        start(intent);
    }

    public static void toUserHome(String userId) {
        Intent intent = intent("profile.WatchPersonalCenterActivity");
        if (intent != null) {
            intent.putExtra("userId", userId);
        }
        start(intent);
    }

    /** Who may see the work or live session. */
    public static void toWatchPrivacy() {
        start(intent("profile.works.PrivacyWatchActivity"));
    }

    public static void toPrivacySetting() {
        toWatchPrivacy();
    }

    public static void toPrivacyScreen() {
        toWatchPrivacy();
    }

    /** Publishes the picked video into the album. */
    public static void startCreateWork(String videoPath, long duration, String albumId, String albumName) {
        Intent intent = intent("profile.works.CreateWorkActivity");
        if (intent != null) {
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("videoTime", duration);
            intent.putExtra("albumId", albumId);
            intent.putExtra("albumName", albumName);
        }
        start(intent);
    }
}
