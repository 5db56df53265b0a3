/*
 * A campaign history list. Each row shows the ad text, start and end dates, budget, an icon for
 * the post type and a colored status badge. bindItem fills the text fields first. It then passes
 * the numeric type and status codes to two helpers, which map each code to drawables, a label and
 * colors.
 */
package com.belvelio.sasa.post.business.ad.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdCampaignBean;

public class PostAdHistoryCampaignAdapter extends BaseQuickAdapter<AdCampaignBean, BaseViewHolder> {
    public PostAdHistoryCampaignAdapter() {
        super(R.layout.adapter_ad_history_campaign);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, AdCampaignBean item) {
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder baseViewHolder, AdCampaignBean bean) {
        baseViewHolder.setText(R.id.titleTv, bean.getAdText());
        // Each line is a string resource label, a space, then the value. Each date is converted to
        // a string and formatted by TimeUtil with the pattern yyyy-MM-dd.
        baseViewHolder.setText(R.id.tv_start_date, StringUtils2.getString(R.string.post_txt_ad_history_start_date) + " " +
                TimeUtil.formatWithPattern(bean.getStartDate() + "", "yyyy-MM-dd"));
        baseViewHolder.setText(R.id.tv_end_date, StringUtils2.getString(R.string.post_txt_ad_history_end_date) + " "
                + TimeUtil.formatWithPattern(bean.getEndDate() + "", "yyyy-MM-dd"));
        // The budget comes from getBalanceStr and is shown exactly as returned.
        baseViewHolder.setText(R.id.tv_budget, StringUtils2.getString(R.string.post_txt_ad_history_budget) + " " + bean.getBalanceStr());

        ImageView iconIv = baseViewHolder.getView(R.id.iconIv);
        TextView tv_state = baseViewHolder.getView(R.id.tv_state);
        // The icon and the badge are looked up inside the row view, so each helper only changes
        // that row's views.
        setArticleIcon(bean.getArticleType(), iconIv);
        setStateLabel(bean.getStatus(), tv_state);
    }

    /**
     * Only the four listed codes set a drawable. Any other value skips every branch and leaves the
     * icon this recycled row last showed.
     */
    private void setArticleIcon(int articleType, ImageView iv) {
        // Article type: 1 image, 2 video, 3 voice, 0 text
        if (articleType == 1) {
            iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_ad_image));
        } else if (articleType == 2) {
            iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_ad_video));
        } else if (articleType == 3) {
            iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_ad_voice));
        } else if (articleType == 0) {
            iv.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.post_icon_moment_ad_text));
        }
    }

    /**
     * Each branch sets text, text color and background together, so a recycled badge does not mix
     * two states. Rejected and stopped share red, review is yellow, active is green, and
     * completed, under appeal, owing money and banned share gray. A code outside the listed ones
     * changes nothing, so the badge keeps whatever the row last displayed.
     */
    private void setStateLabel(int state, TextView tv_state) {
        // Status: 11 rejected, 1 review, 2 active, 4 completed, 3 stopped, 13 under appeal, 12 owing money, 14 banned
        if (state == 11) {
            tv_state.setText(StringUtils2.getString(R.string.post_txt_ad_state_rejected));
            tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red));
            tv_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_radius4_red));
        } else if (state == 1) {
            tv_state.setText(StringUtils2.getString(R.string.post_txt_ad_state_review));
            tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_yellow));
            tv_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_radius4_yellow));
        } else if (state == 2) {
            tv_state.setText(StringUtils2.getString(R.string.post_txt_ad_state_active));
            tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_green_light));
            tv_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_radius4_green));
        } else if (state == 4) {
            tv_state.setText(StringUtils2.getString(R.string.post_txt_ad_state_completed));
            tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_gray_ad_history));
            tv_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_radius4_gary));
        } else if (state == 3) {
            tv_state.setText(StringUtils2.getString(R.string.post_txt_ad_state_stop));
            tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_red));
            tv_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_radius4_red));
        } else if (state == 13) {
            tv_state.setText(StringUtils2.getString(R.string.post_txt_ad_state_under_appeal));
            tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_gray_ad_history));
            tv_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_radius4_gary));
        } else if (state == 12) {
            tv_state.setText(StringUtils2.getString(R.string.post_txt_ad_state_owing_money));
            tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_gray_ad_history));
            tv_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_radius4_gary));
        } else if (state == 14) {
            tv_state.setText(StringUtils2.getString(R.string.post_txt_ad_state_banned));
            tv_state.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_gray_ad_history));
            tv_state.setBackground(ContextCompat.getDrawable(mContext, R.drawable.post_bg_radius4_gary));
        }
    }
}
