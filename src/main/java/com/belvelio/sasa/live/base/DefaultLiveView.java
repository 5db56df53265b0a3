package com.belvelio.sasa.live.base;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Concrete view with no layout of its own: getLayoutId returns 0 and initViews does nothing.
 */
public class DefaultLiveView<T extends BaseLiveViewModel> extends LiveViewBase<T> {

	public DefaultLiveView(Context context, ViewGroup parentView) {
		super(context, parentView);
	}

	public DefaultLiveView(Context context, ViewGroup parentView, Object... args) {
		super(context, parentView, args);
	}

	@Override
	public void initViews() {

	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

}
