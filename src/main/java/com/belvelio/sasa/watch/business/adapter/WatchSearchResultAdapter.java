/*
 * Renders mixed search results in one list: section headers, authors, videos, live videos, albums
 * and premium collections, each chosen by item type and bound in bindItem. Every item arrives as a
 * HeaderItemEntity and is cast to a concrete class by its type, so an item whose type and class
 * disagree fails with a ClassCastException. setKeyword stores the lowercased search term that
 * highlightKeyword colours in titles and names, and setShowMore drives the header's "more" link.
 * Neither setter refreshes, so their effect appears on the next bind. View type 0 is also handed
 * to FullSpanUtil when the list and each row attach.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.business.bean.HeaderItemEntity;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.PremiumResultEntity;
import com.belvelio.sasa.watch.business.bean.VideoDetailsUserBean;
import com.oushangfeng.pinnedsectionitemdecoration.utils.FullSpanUtil;

import hubert.guide.util.ScreenUtils;

import java.util.List;

public class WatchSearchResultAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Set in onCreateViewHolder because converting 8dp needs a Context. A holder is always created
     * before it is bound, so album rows read a filled value. Example: at a screen density of 2.0
     * it is 16 px.
     */
    private int cornerRadiusPx;
    private String keyword;
    private boolean showMore = false;

    /**
     * Type numbers map to layouts: 0 header, 1 author, 2 and 9 video, 3 album, 11 premium. A type
     * without a mapping here has no layout to inflate.
     */
    public WatchSearchResultAdapter(List data) {
        super(data);
        addItemType(0, R.layout.watch_search_result_header_item);
        addItemType(2, R.layout.watch_search_result_video_item);
        addItemType(1, R.layout.watch_search_result_author_item);
        addItemType(3, R.layout.watch_search_result_album_item);
        // bindItem binds type 9 the same way as type 2.
        addItemType(9, R.layout.watch_search_result_video_item);

        addItemType(11, R.layout.item_watch_premium_list);
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 圆角半径，8dp 转为 px
        cornerRadiusPx = ScreenUtils.dp2px(parent.getContext(), 8);
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // RecyclerView calls this raw-holder version, and the cast forwards it to the
        // BaseViewHolder overload below, so the full-span handling runs for every attached row.
        onViewAttachedToWindow((BaseViewHolder) holder);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, Object o) {
        HeaderItemEntity itemBean = (HeaderItemEntity) o;
        bindItem(baseViewHolder, itemBean);
    }

    /**
     * The argument must be non-null because it is lowercased here. Trimming is left to
     * highlightKeyword, so surrounding spaces stay stored.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword.toLowerCase();
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    protected void bindItem(@NonNull BaseViewHolder helper, HeaderItemEntity itemBean) {
        switch (helper.getItemViewType()) {
            case 0: {//头
                helper.setText(R.id.tv_title, itemBean.getHeaderName());
                // The one adapter-wide showMore flag applies to every header, so all sections show
                // or hide the "more" link together.
                helper.setGone(R.id.tv_more, !showMore);
            }
            break;
            case 2:
            case 9: {//视频
                HomeVideoListResultEntity item = (HomeVideoListResultEntity) itemBean;
                helper.setText(R.id.tv_title, highlightKeyword(item.getTitle()));
                helper.setText(R.id.tv_count, TimeUtil.formatDuration(item.getDuration()));
                ImageUtils.loadImageWithDefault(((ImageView) helper.getView(R.id.img_sub)), item.getCover());
                helper.getView(R.id.iv_watch_icon_premiere).setVisibility(item.getPayCondition()== 1 ? View.VISIBLE : View.GONE);
            }
            break;
            case 11:
                // Premium rows need a non-null user, whose name and avatar are read below.
                PremiumResultEntity.ListBean premiumItemBean = (PremiumResultEntity.ListBean) itemBean;
                ImageUtils.loadImageWithDefault(((ImageView) helper.getView(R.id.img_sub)), premiumItemBean.getCover());
                helper.setText(R.id.tv_title, highlightKeyword(premiumItemBean.getTitle()));
                helper.setText(R.id.tv_content_desc, highlightKeyword(premiumItemBean.getDesc()));
                helper.setText(R.id.tv_aut_name, highlightKeyword(premiumItemBean.getUser().getName()));
                // The video count is written as a plain number, while album counts go through
                // formatCount.
                helper.setText(R.id.tv_count, premiumItemBean.getVideoNumber() + "");
                helper.getView(R.id.iv_watch_icon_premiere).setVisibility(premiumItemBean.getPayCondition() == 1? View.VISIBLE : View.GONE);
                ImageUtils.loadAvatar(helper.getView(R.id.img_user_icon), premiumItemBean.getUser().getFendanoId(), premiumItemBean.getUser().getHead());
                break;
            case 3: {//专辑
                AlbumSubscriptionResultEntity item = (AlbumSubscriptionResultEntity) itemBean;
                helper.setText(R.id.tv_album_title, highlightKeyword(item.getTitle()));
                // Only the album title is highlighted; the description is shown as stored.
                helper.setText(R.id.tv_album_desc, item.getDesc());
                helper.setText(R.id.tv_album_count, StringUtils2.formatCount(item.getVideoCount()));
                // The timestamp from getT() is formatted with the fixed pattern MM/dd/yyyy.
                helper.setText(R.id.tv_album_time, TimeUtil.formatMillis(item.getT(), "MM/dd/yyyy"));

                ImageView ivAlbum = ((ImageView) helper.getView(R.id.img_album));
                ImageUtils.loadImageRounded(ivAlbum, item.getCover(), cornerRadiusPx, cornerRadiusPx, cornerRadiusPx, cornerRadiusPx);
                helper.getView(R.id.iv_watch_icon_premiere).setVisibility(item.getPayCondition()== 1 ? View.VISIBLE : View.GONE);
            }
            break;
            case 1: {//作者
                VideoDetailsUserBean item = (VideoDetailsUserBean) itemBean;
                // For authors, only the name is highlighted, and the avatar is keyed by
                // getFendanoId().
                helper.setText(R.id.tv_user_name, highlightKeyword(item.getName()));
                ImageUtils.loadAvatar(((ImageView) helper.getView(R.id.img_user_icon)), item.getFendanoId(), item.getHead());
            }
            break;
        }
    }

    /**
     * 高亮关键字
     */
    private SpannableString highlightKeyword(String target) {
        // The keyword is trimmed and compared with the target ignoring case.
        String findKey = keyword;
        if (StringUtils2.isNotEmpty(keyword)) {
            findKey = keyword.trim();
        }
        SpannableString spannableString = new SpannableString(target);
        // Example: target "Cooking Tips" with the stored keyword " tip " gives findKey "tip" and a
        // match at index 8, so characters 8 to 11 ("Tip") get the fixed colour. The search runs
        // once from 0, so only the first match is coloured.
        int index = StringUtils2.indexOfIgnoreCase(target, findKey, 0);
        // index stays -1 when there is no match, which leaves the text uncoloured.
        if (index >= 0 && index <= target.length()) {
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#15AF9F")), index, index + findKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Hands header type 0 to FullSpanUtil when the list attaches; the per-row call comes in
        // onViewAttachedToWindow below.
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, 0);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        FullSpanUtil.onViewAttachedToWindow(holder, this, 0);
    }
}
