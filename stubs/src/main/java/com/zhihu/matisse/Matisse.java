// Stand-in for Matisse (com.zhihu.android:matisse is not served by Maven Central): from(activity)
// starts a selection; obtainResult and obtainPathResult read the picked items from the result.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Matisse {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";

    final WeakReference<Activity> activity;

    protected Matisse(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static SelectionCreator from(Activity activity) {
        return new SelectionCreator(new Matisse(activity));
    }

    public static List<Uri> obtainResult(Intent data) {
        ArrayList<Uri> uris = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        return uris != null ? uris : new ArrayList<>();
    }

    public static List<String> obtainPathResult(Intent data) {
        ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH);
        return paths != null ? paths : new ArrayList<>();
    }
}
