package com.belvelio.sasa.watch.business.util;

import androidx.recyclerview.widget.PagerSnapHelper;

/**
 * Makes a horizontal list scroll one page (one item) at a time, settling on the item nearest
 * the centre.
 */
public class PagingScrollHelper extends PagerSnapHelper {
}
