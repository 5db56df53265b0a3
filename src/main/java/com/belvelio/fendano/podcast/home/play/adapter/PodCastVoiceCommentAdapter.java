/*
 * Declares a grouped adapter for voice-play comments that reports zero groups and zero children,
 * so its empty bind callbacks have nothing to bind. The header and child layouts it names are the
 * same rows the video comment adapter uses.
 */
package com.belvelio.fendano.podcast.home.play.adapter;

import com.belvelio.sasa.post.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.belvelio.sasa.post.groupedadapter.holder.BaseViewHolder;
import com.belvelio.fendano.podcast.R;

/**
 * Describe:语音播放评论列表adapter
 */

public class PodCastVoiceCommentAdapter extends GroupedRecyclerViewAdapter {

    @Override
    public int getGroupCount() {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return false;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_podcast_detail_comment;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_podcast_detail_reply_child;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int position) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    /**
     * Protected, so only subclasses or classes in this package can create it, and it passes a null
     * context to the grouped base adapter.
     */
    protected PodCastVoiceCommentAdapter() {
        super(null);
    }
}
