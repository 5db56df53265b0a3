/*
 * Callbacks a moment list sends to its host for taps, long presses, the more menu, likes and
 * comments, each with the moment and its adapter position.
 */
package com.belvelio.sasa.post.adapter;

import com.belvelio.sasa.post.business.bean.MomentBean;

public interface MomentActionListener {
    void onItemClick(MomentBean moment, int position);
    /**
     * Same as a tap, with an extra id passed along.
     */
    void onItemClickWithTime(MomentBean moment, int position,long id);
    void onItemLongClick(MomentBean moment, int position);
    void onMoreClick(MomentBean moment, int position);
    void onLikeClick(MomentBean moment, int position);
    void onCommentClick(MomentBean moment, int position);
}
