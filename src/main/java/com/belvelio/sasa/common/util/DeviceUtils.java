/*
 * Reports facts about the device, this app and other installed apps, opens app, store and settings
 * pages through intents, and manages audio focus. Apart from the two audio flags, the class keeps
 * no fields of its own: each call reads Build, Locale or a system service afresh. The recording
 * and playback setters both store their flag and then recompute focus from the pair, so focus is
 * held while either is set. Methods that start an activity from a plain Context add
 * FLAG_ACTIVITY_NEW_TASK. Several public methods only forward to another one.
 */
package com.belvelio.sasa.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app information, installed apps, settings pages, network type, fingerprint support
 * and audio focus while recording or playing.
 */
public class DeviceUtils {

    /** No network. */
    public static final int NETWORK_NONE = 0;
    /**
     * Ethernet is also reported as this value; see getNetworkType.
     */
    public static final int NETWORK_WIFI = 1;
    /**
     * Any active network whose transport is neither Wi-Fi nor Ethernet counts as mobile.
     */
    public static final int NETWORK_MOBILE = 2;

    /**
     * Both setters change these flags. Audio focus is released only when both are false.
     */
    private static boolean audioRecording;
    private static boolean audioPlaying;

    // ---------- device ----------

    public static String getDeviceId() {
        // Passes the application instance to UniqueIdHelper, so callers need no context.
        return UniqueIdHelper.getUniqueId(BaseApplication.getInstance());
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** {country, language} of the device locale. */
    public static String[] getLocaleInfo() {
        // Country first, then language; either is an empty string when the locale leaves it unset.
        Locale locale = Locale.getDefault();
        return new String[]{locale.getCountry(), locale.getLanguage()};
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /** True when a su binary is present. */
    public static boolean isRooted() {
        // This only tests whether a file exists at each of these fixed locations. The binary is
        // never run.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    // ---------- this app ----------

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra data. NameNotFoundException becomes null, which both
            // callers turn into a default.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Returns an empty string, never null, when the package info or its versionName is
        // missing.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // The deprecated int versionCode, or 0 when the package info is missing.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf converts the CharSequence label returned by the PackageManager.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /** True when one of this app's processes is in the foreground. */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager and a null process list both lead to false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // The prefix match also counts secondary processes named package:suffix. Only
            // IMPORTANCE_FOREGROUND counts, not visible or service importance.
            if (p.processName != null && p.processName.startsWith(context.getPackageName())
                    && p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    // ---------- other apps ----------

    public static boolean isAppInstalled(Context context, String packageName) {
        // A name that StringUtils2.isEmpty rejects returns false before the PackageManager is
        // asked.
        if (StringUtils2.isEmpty(packageName)) {
            return false;
        }
        try {
            // The app counts as installed when this lookup does not throw NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Package names of the installed apps. */
    public static List<String> getInstalledPackages(Context context) {
        List<String> names = new ArrayList<>();
        // Lists only the packages the system lets this app see. Flags 0 fetches basic info only.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public static List<String> getPackageList(Context context) {
        return getInstalledPackages(context);
    }

    /** Starts the app's launch activity; false when it is not installed. */
    public static boolean launchApp(Context context, String packageName) {
        if (StringUtils2.isEmpty(packageName)) {
            return false;
        }
        // Null when the package is absent or has no launcher activity; both cases return false.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        // NEW_TASK lets this start from a non-activity context such as the application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    public static boolean openApp(Context context, String packageName) {
        return launchApp(context, packageName);
    }

    /** Opens the link in the browser or store app. */
    public static void openDownloadUrl(Context context, String url) {
        if (StringUtils2.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // When startActivity throws, for example because no app handles the link, a toast is
            // shown and the exception is dropped.
            ToastUtil.showCustomToastRes(R.string.util_no_app_to_open);
        }
    }

    public static void openDownloadPage(Context context, String url) {
        openDownloadUrl(context, url);
    }

    // ---------- settings ----------

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void openLocationSettings(Activity activity) {
        // Started from the given activity, so no NEW_TASK flag is needed.
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** The app's page in the system settings. */
    public static void openSettings(Context context) {
        // The package: URI built from this app's own package name selects its details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---------- network ----------

    /** 0 none, 1 Wi-Fi, 2 mobile data. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network gives NETWORK_NONE before capabilities are
        // read.
        if (cm == null || cm.getActiveNetwork() == null) {
            return NETWORK_NONE;
        }
        NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return NETWORK_NONE;
        }
        // Ethernet is reported as Wi-Fi. Any other transport, such as cellular, falls through to
        // mobile.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Only checks that an active network with capabilities exists. Whether it actually reaches
        // the internet is not tested.
        return getNetworkType(context) != NETWORK_NONE;
    }

    // ---------- fingerprint ----------

    /**
     * -1 no fingerprint hardware, 0 none enrolled (a toast says so when showTip), 1 ready.
     */
    @SuppressWarnings("deprecation")
    public static int getFingerprintState(Context context, boolean showTip) {
        FingerprintManagerCompat fm = FingerprintManagerCompat.from(context);
        // Hardware is checked before enrolment, so a device without a sensor returns -1 and never
        // shows the toast.
        if (!fm.isHardwareDetected()) {
            return -1;
        }
        if (!fm.hasEnrolledFingerprints()) {
            if (showTip) {
                ToastUtil.showCustomToastRes(R.string.util_no_fingerprint_enrolled);
            }
            return 0;
        }
        return 1;
    }

    public static int checkFingerprint(Context context, boolean showTip) {
        return getFingerprintState(context, showTip);
    }

    // ---------- audio ----------

    private static void updateAudioFocus(Context context) {
        AudioManager am = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return;
        }
        if (audioRecording || audioPlaying) {
            // With a null listener, focus changes caused by other apps are not observed. A
            // transient gain asks other players to pause meanwhile.
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            // Example: if a recording ends while a voice message is still playing, audioPlaying
            // keeps focus held and this branch is not reached.
            am.abandonAudioFocus(null);
        }
    }

    /** Holds audio focus (other players pause) while recording. */
    public static void setAudioRecording(Context context, boolean recording) {
        // The flag is stored before updateAudioFocus so that the focus decision sees the new
        // combined state.
        audioRecording = recording;
        updateAudioFocus(context);
    }

    public static void setRecordingMode(Context context, boolean recording) {
        setAudioRecording(context, recording);
    }

    public static void setRecordingState(Context context, boolean recording) {
        setAudioRecording(context, recording);
    }

    /** Holds audio focus while a voice message plays. */
    public static void setAudioPlaying(Context context, boolean playing) {
        // As with recording, the pair decides: playing false while recording is still true keeps
        // focus.
        audioPlaying = playing;
        updateAudioFocus(context);
    }
}
