/*
 * Podcast fragment base that adds nothing to the inherited lifecycle fragment.
 */
package com.belvelio.fendano.podcast.base;

import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;

public class BasePodCastFragment<T extends BasePodCastViewModel> extends AbsLifecycleFragment<T> {
}
