/*
 * Binds a horizontal strip of home items. Types 2, 9 and 11 share the banner layout, and types 5
 * and 6 a reduced layout that is left as inflated. Every bound banner image gets the height passed
 * to the constructor. Type 11 shows its video number and no play icon, types 2 and 9 show an album
 * marker only when albumId is not empty, and type 9 switches between live, ended and plain looks
 * by liveState.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.util.PremiereHelper;

import java.util.List;

public class HomeHorizontalListAdapter extends BaseMultiItemQuickAdapter<HomeVideoListResultEntity, BaseViewHolder> {
    /**
     * Height given to each banner image's layout params in bindItem.
     */
    int itemHeight;

    public HomeHorizontalListAdapter(List<HomeVideoListResultEntity> data, int itemHeight) {
        super(data);
        this.itemHeight = itemHeight;
        addItemType(2, R.layout.item_home_banner_list);
        addItemType(5, R.layout.item_home_horizontal_list_del);
        addItemType(6, R.layout.item_home_horizontal_list_del);
        addItemType(9, R.layout.item_home_banner_list);
        addItemType(11, R.layout.item_home_banner_list);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HomeVideoListResultEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, HomeVideoListResultEntity entity) {
        // Types 5 and 6 bind nothing; their layout is shown as inflated.
        if (holder.getItemViewType() == 6 || holder.getItemViewType() == 5) {

        } else {
            if (holder.getItemViewType() == 11) {
                holder.getView(R.id.tv_pre_nub).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_pre_nub, "" + entity.getVideoNumber());
            } else {
                // setGone with false hides the album marker when albumId is empty, and true shows
                // it otherwise.
                if(StringUtils2.isEmpty(entity.getAlbumId())){
                    holder.setGone(R.id.img_video_album, false);
                }else {
                    holder.setGone(R.id.img_video_album, true);
                }
            }
            ImageView imageView = holder.getView(R.id.img_album);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Only the height is set. The width stays as the layout gives it.
            params.height = itemHeight;

            // Any bound item with liveState 1 gets a black image instead of its cover, whatever
            // its type.
            if (entity.getLiveState() == 1) {
                imageView.setImageResource(R.color.black);
            } else {
                ImageUtils.loadImageWithDefault(imageView, entity.getCover());
            }
            holder.setText(R.id.tv_album_item_title, entity.getTitle());
            PremiereHelper.setPremiereIcon((ImageView) holder.getView(R.id.iv_watch_icon_premiere), entity.getPayCondition(), entity.getSubState());
            // The live badge, count and end tips are hidden and the play icon shown first. Holders
            // are reused between items of the same type and would otherwise keep the previous
            // item's live look.
            holder.getView(R.id.tv_live).setVisibility(View.GONE);
            holder.getView(R.id.tv_live_num).setVisibility(View.GONE);

            holder.getView(R.id.ll_live_end_tips).setVisibility(View.GONE);

            holder.getView(R.id.iv_play).setVisibility(View.VISIBLE);
            if (holder.getItemViewType() == 9) {

                holder.setText(R.id.tv_live_num, entity.getCount() == null ? "0" : StringUtils2.formatCount(entity.getCount().getLiveCount()));

                if (entity.getLiveState() == 0) {// 直播中
                    holder.getView(R.id.tv_live).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_live_num).setVisibility(View.VISIBLE);

                } else if (entity.getLiveState() == 1) {
                    // An ended live item shows the end tips and drops the play icon. liveState 0
                    // shows the badge and count instead.
                    holder.getView(R.id.ll_live_end_tips).setVisibility(View.VISIBLE);
                    holder.getView(R.id.iv_play).setVisibility(View.GONE);
                }

            } else {
                if (holder.getItemViewType() == 11) {
                    holder.getView(R.id.iv_play).setVisibility(View.GONE);

                }
            }

        }

    }


}
