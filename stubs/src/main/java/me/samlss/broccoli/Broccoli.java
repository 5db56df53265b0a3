// Stand-in for samlss' Broccoli (not served by Maven Central): grey placeholders over views while data
// loads. addPlaceholders(...) collects views; show(), removeAllPlaceholders() (restore the views),
// clearAllPlaceholders() (restore and forget them).
package me.samlss.broccoli;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

public class Broccoli {
    /**
     * Every view gets this one fixed grey in this stub; Broccoli itself also takes a
     * PlaceholderParameter per view to set its look and animation.
     */
    private static final int PLACEHOLDER_COLOR = 0xFFDDDDDD;

    private static final class Saved {
        Drawable background;
        Drawable image;
        Integer textColor;
    }

    private final Map<View, Saved> views = new LinkedHashMap<>();
    private boolean shown;

    public Broccoli addPlaceholders(View... targets) {
        for (View v : targets) {
            if (v != null && !views.containsKey(v)) {
                views.put(v, null);
            }
        }
        return this;
    }

    public Broccoli addPlaceholders(ViewGroup parent, int... ids) {
        if (parent == null) {
            return this;
        }
        for (int id : ids) {
            addPlaceholders(new View[]{parent.findViewById(id)});
        }
        return this;
    }

    /** Shows the placeholders. */
    public void show() {
        for (Map.Entry<View, Saved> e : views.entrySet()) {
            if (e.getValue() != null) {
                continue;
            }
            View v = e.getKey();
            Saved saved = new Saved();
            saved.background = v.getBackground();
            if (v instanceof TextView) {
                saved.textColor = ((TextView) v).getCurrentTextColor();
                ((TextView) v).setTextColor(0);
            }
            if (v instanceof ImageView) {
                saved.image = ((ImageView) v).getDrawable();
                ((ImageView) v).setImageDrawable(null);
            }
            v.setBackground(new ColorDrawable(PLACEHOLDER_COLOR));
            e.setValue(saved);
        }
        shown = true;
    }

    /** Removes the placeholders and restores the views. */
    public void removeAllPlaceholders() {
        if (!shown) {
            return;
        }
        for (Map.Entry<View, Saved> e : views.entrySet()) {
            Saved saved = e.getValue();
            if (saved == null) {
                continue;
            }
            View v = e.getKey();
            v.setBackground(saved.background);
            if (saved.textColor != null && v instanceof TextView) {
                ((TextView) v).setTextColor(saved.textColor);
            }
            if (v instanceof ImageView && ((ImageView) v).getDrawable() == null) {
                ((ImageView) v).setImageDrawable(saved.image);
            }
            e.setValue(null);
        }
        shown = false;
    }

    /** Removes the placeholders and forgets the views. */
    public void clearAllPlaceholders() {
        removeAllPlaceholders();
        views.clear();
    }
}
