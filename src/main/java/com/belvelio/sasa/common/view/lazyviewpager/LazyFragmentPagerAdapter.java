/*
 * Lazy pager adapter base whose pages are fragments; adds nothing further.
 */
package com.belvelio.sasa.common.view.lazyviewpager;

import androidx.fragment.app.Fragment;

public abstract class LazyFragmentPagerAdapter extends LazyPagerAdapter<Fragment> {

}
