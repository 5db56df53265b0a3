// Stand-in for XXPermissions (old API, not served by Maven Central): checks runtime permissions with
// ContextCompat and asks for the missing ones through a headless fragment, then reports to OnPermission.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public final class XXPermissions {

    private final Activity activity;
    private final LinkedHashSet<String> permissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            this.permissions.addAll(Arrays.asList(group));
        }
        return this;
    }

    /**
     * No check that the requested permissions are declared in the manifest, which XXPermissions
     * makes before asking.
     */
    public void request(OnPermission callback) {
        List<String> requested = new ArrayList<>(permissions);
        List<String> missing = denied(activity, requested);
        if (missing.isEmpty()) {
            callback.hasPermission(requested, true);
            return;
        }
        RequestFragment.start(activity, requested, missing, callback);
    }

    public static boolean isHasPermission(Context context, String... permissions) {
        return denied(context, Arrays.asList(permissions)).isEmpty();
    }

    private static List<String> denied(Context context, List<String> permissions) {
        List<String> result = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return result;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                result.add(permission);
            }
        }
        return result;
    }

    /** Asks for the missing permissions and removes itself once the answer came back. */
    public static final class RequestFragment extends Fragment {
        private static final String TAG = "com.hjq.permissions.RequestFragment";
        private static final int REQUEST_CODE = 0x5A;

        private List<String> requested = Collections.emptyList();
        private List<String> missing = Collections.emptyList();
        private OnPermission callback;

        static void start(Activity activity, List<String> requested, List<String> missing, OnPermission callback) {
            RequestFragment fragment = new RequestFragment();
            fragment.requested = requested;
            fragment.missing = missing;
            fragment.callback = callback;
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Recreated by the system without its request: nothing to answer.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            Activity activity = getActivity();
            List<String> denied = activity == null ? new ArrayList<>(missing) : denied(activity, requested);
            List<String> granted = new ArrayList<>(requested);
            granted.removeAll(denied);
            OnPermission answer = callback;
            callback = null;
            if (activity != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (denied.isEmpty()) {
                answer.hasPermission(granted, true);
                return;
            }
            if (!granted.isEmpty()) {
                answer.hasPermission(granted, false);
            }
            answer.noPermission(denied, deniedForGood(activity, denied));
        }

        /** A denied permission whose rationale may no longer be shown was refused for good. */
        private static boolean deniedForGood(Activity activity, List<String> denied) {
            if (activity == null) {
                return false;
            }
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true;
                }
            }
            return false;
        }
    }
}
