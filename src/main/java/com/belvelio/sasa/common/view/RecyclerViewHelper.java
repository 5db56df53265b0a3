package com.belvelio.sasa.common.view;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

/**
 * Shared list default: rows refreshed with notifyItemChanged are redrawn in place, without the
 * cross-fade flicker of the default change animation.
 */
public class RecyclerViewHelper {
    private static final RecyclerViewHelper INSTANCE = new RecyclerViewHelper();

    private RecyclerViewHelper() {
    }

    public static RecyclerViewHelper getInstance() {
        return INSTANCE;
    }

    public static RecyclerViewHelper get() {
        return INSTANCE;
    }

    public void setup(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    // Other names the screens call for the same setup.
    public void apply(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public void applyDefaults(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public void attach(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public void init(RecyclerView recyclerView) {
        setup(recyclerView);
    }

    public void configure(RecyclerView recyclerView) {
        setup(recyclerView);
    }
}
