package com.belvelio.sasa.post.business.photoeditor.filters;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/** Told which filter the user picked in the filter list. */
public interface FilterListener {
    void onFilterSelected(PhotoFilter photoFilter);
}
