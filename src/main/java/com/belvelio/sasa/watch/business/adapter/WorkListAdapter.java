/*
 * Binds a creator's videos and live streams into rows that show duration, title, like and comment
 * counts, cover and a premiere icon. Each bind first resets the live widgets to hidden and the
 * duration to visible. Then, for live items only, it switches to the viewer count and picks the
 * indicators to show from getLiveState().
 */
package com.belvelio.sasa.watch.business.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.CenterVideoItemBean;
import com.belvelio.sasa.watch.util.PremiereHelper;

public class WorkListAdapter extends BaseQuickAdapter {
    public WorkListAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        CenterVideoItemBean itemBean = (CenterVideoItemBean) o;
        bindItem(baseViewHolder, itemBean);
    }

    /**
     * 绑定
     */
    protected void bindItem(@NonNull BaseViewHolder helper, CenterVideoItemBean itemBean) {
        helper.setText(R.id.tv_video_duration, TimeUtil.formatDuration(itemBean.getDuration()));
        helper.setText(R.id.tv_video_desc, itemBean.getTitle());
        // Like and comment counts are shown raw, while the live count goes through formatCount.
        helper.setText(R.id.tv_like, itemBean.getLikeCount() + "");
        helper.setText(R.id.tv_comment, itemBean.getCmtCount() + "");
        ImageView ivVideo = helper.getView(R.id.img_video);
        // A live state of 1 shows a black thumbnail instead of the cover.
        if (itemBean.getLiveState() == 1) {
            ivVideo.setImageResource(R.color.black);
        } else {
            ImageUtils.loadImageWithDefault(ivVideo, itemBean.getCoverUrl());
        }

        PremiereHelper.setPremiereIcon(helper.getView(R.id.iv_watch_icon_premiere), itemBean.getPayCondition(), itemBean.getSubState());

        //默认隐藏直播相关控件，显示时长
        helper.getView(R.id.tv_live).setVisibility(View.GONE);
        // Resetting on every bind keeps a recycled row from showing live widgets left by its
        // previous item.
        helper.getView(R.id.tv_live_num).setVisibility(View.GONE);
        helper.getView(R.id.ll_live_end_tips).setVisibility(View.GONE);
        helper.getView(R.id.tv_video_duration).setVisibility(View.VISIBLE);

        //直播
        if (itemBean.isLive()) {
            // For live items, state 0 shows the badge and viewer count, and 1 shows the end tips.
            // State 2 shows the duration only when it is non-zero: a duration of 0 hides it, and
            // 125 shows it. Any other state leaves the duration hidden.
            helper.getView(R.id.tv_video_duration).setVisibility(View.GONE);
            helper.setText(R.id.tv_live_num, StringUtils2.formatCount(itemBean.getLiveCount()));
            if (itemBean.getLiveState() == 0) {//直播中
                helper.getView(R.id.tv_live).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_live_num).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_video_duration).setVisibility(View.GONE);
            } else if (itemBean.getLiveState() == 1) {
                helper.getView(R.id.ll_live_end_tips).setVisibility(View.VISIBLE);
            } else if (itemBean.getLiveState() == 2) {
                if (itemBean.getDuration() == 0) {//直播时长为0的情况 隐藏时长控件
                    helper.getView(R.id.tv_video_duration).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.tv_video_duration).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
