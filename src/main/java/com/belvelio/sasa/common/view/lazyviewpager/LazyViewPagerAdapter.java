/*
 * Lazy pager adapter base whose pages are plain views; adds nothing.
 */
package com.belvelio.sasa.common.view.lazyviewpager;

import android.view.View;

public abstract class LazyViewPagerAdapter extends LazyPagerAdapter<View> {

}
