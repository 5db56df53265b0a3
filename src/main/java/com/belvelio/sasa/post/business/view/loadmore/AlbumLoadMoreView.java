package com.belvelio.sasa.post.business.view.loadmore;

import com.belvelio.sasa.post.R;
import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * The footer of the moments and album lists: a spinner while loading, a retry text after a
 * failure and an end text when there is nothing more.
 */
public class AlbumLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_post_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.post_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.post_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.post_load_more_end;
    }
}
