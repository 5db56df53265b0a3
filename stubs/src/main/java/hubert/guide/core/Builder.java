// Stand-in for NewbieGuide (hubert.guide, not served by Maven Central): Builder collects the pages
// of a guide and shows them over the activity. A label is shown at most showCounts times (counted in
// SharedPreferences) unless alwaysShow is set.
package hubert.guide.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import hubert.guide.model.GuidePage;

public class Builder {

    private static final String PREFS = "NewbieGuide";

    private final Fragment fragment;
    private final List<GuidePage> pages = new ArrayList<>();
    private String label;
    private boolean alwaysShow;
    private int showCounts = 1;

    public Builder(Fragment fragment) {
        this.fragment = fragment;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder setShowCounts(int count) {
        this.showCounts = count;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    /** Shows the first page once the fragment's views are laid out. */
    public void show() {
        if (label == null || label.isEmpty()) {
            throw new IllegalArgumentException("the param 'label' is missing, please call setLabel()");
        }
        final Activity activity = fragment.getActivity();
        if (activity == null || pages.isEmpty()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        int shown = prefs.getInt(label, 0);
        if (!alwaysShow && shown >= showCounts) {
            return;
        }
        prefs.edit().putInt(label, shown + 1).apply();
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.post(() -> new GuideLayout(activity, pages).showIn(decor));
    }
}
