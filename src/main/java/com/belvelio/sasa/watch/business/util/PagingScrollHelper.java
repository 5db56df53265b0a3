package com.belvelio.sasa.watch.business.util;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes a horizontal list scroll one page (one item) at a time, settling on the item nearest
 * the centre.
 */
public class PagingScrollHelper extends PagerSnapHelper {

    /** A list bound again gets a new helper: the one attached before lets go of it first. */
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getOnFlingListener() instanceof PagingScrollHelper
                && recyclerView.getOnFlingListener() != this) {
            ((PagingScrollHelper) recyclerView.getOnFlingListener()).attachToRecyclerView(null);
        }
        super.attachToRecyclerView(recyclerView);
    }
}
