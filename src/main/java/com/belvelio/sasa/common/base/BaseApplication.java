package com.belvelio.sasa.common.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.friend.CurrentActivityHolder;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;

/**
 * Application base. Holds the one application instance (read as getInstance, getContext,
 * getAppContext, b() and the context field), the main-thread handler, the launch data handed
 * from the splash screen to the main screen, and whether any activity is in the foreground.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    /** The application instance; the same value getInstance() returns. */
    public static Context context;

    private static Handler mainHandler;

    /** Deep-link ids recorded by the splash screen; the main screen opens them and clears them. */
    public static String videoId;
    public static String articleId;
    public static String audioId;
    public static String paySdkId;

    /** Tab shown by the main screen (0 pay/wallet, 1 chat, 2 discovery, 3 moments, 4 me). */
    public static int currentTabPosition;

    private static int startedActivities;

    /** Ask before playing video on mobile data. */
    private boolean postFlag = true;
    private boolean mobileDataTipShown;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        mainHandler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ForegroundTracker());
        AppInitializer.getInstance().start(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static BaseApplication getContext() {
        return instance;
    }

    public static BaseApplication getAppContext() {
        return instance;
    }

    public static BaseApplication b() {
        return instance;
    }

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler c() {
        return getMainHandler();
    }

    /** Debug build flag (AppConfig.isDebugMode). */
    public static boolean isDebug() {
        return AppConfig.isDebugMode;
    }

    public static boolean isDebuggable() {
        return isDebug();
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean isDebugBuild() {
        return isDebug();
    }

    public static boolean a() {
        return isDebug();
    }

    /** Rooted devices are only allowed in debug builds. */
    public static boolean allowRoot() {
        return isDebug();
    }

    /** Debug builds end notification titles with ':'. */
    public static boolean isNameColonEnabled() {
        return isDebug();
    }

    public static boolean isAppForeground() {
        return startedActivities > 0;
    }

    public static boolean isInBackground() {
        return !isAppForeground();
    }

    /** Tells the call log to reload, when the user can see it. */
    public static void refreshCallHistory() {
        if (isAppForeground()) {
            LiveBus.getInstance().post(LiveBusKey.CHAT_AV_MEETING_UPDATE_CALL_LOGIN_FRESH_INFO_RESULT, "result");
        }
    }

    public static void clearCallIntentValues() {
        refreshCallHistory();
    }

    public boolean isPostFlag() {
        return postFlag;
    }

    public void setPostFlag(boolean postFlag) {
        this.postFlag = postFlag;
    }

    public boolean isMobileDataTipShown() {
        return mobileDataTipShown;
    }

    public void setMobileDataTipShown(boolean mobileDataTipShown) {
        this.mobileDataTipShown = mobileDataTipShown;
    }

    private static class ForegroundTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // the activity in front, for navigators that start screens without a context
            CurrentActivityHolder.getInstance().setActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            CurrentActivityHolder.getInstance().setActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (startedActivities > 0) {
                startedActivities--;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
