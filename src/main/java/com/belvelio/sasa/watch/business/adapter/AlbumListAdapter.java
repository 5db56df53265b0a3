/*
 * Binds album and live rows for a multi-type list. Types 2 and 9 use the album layout, and types 5
 * and 6 a reduced layout that only shows a message in the title view. Only type 9 reads liveState:
 * 0 shows the live badge and viewer count instead of the duration, 1 shows the two tip texts
 * instead of it, and any other value keeps the plain album look.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;

import java.util.List;

public class AlbumListAdapter extends BaseMultiItemQuickAdapter<HomeVideoListResultEntity, BaseViewHolder> {


    public AlbumListAdapter(List<HomeVideoListResultEntity> data) {
        super(data);
        addItemType(2, R.layout.item_album);
        addItemType(5, R.layout.item_album_del);
        addItemType(6, R.layout.item_album_del);
        addItemType(9, R.layout.item_album);

    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HomeVideoListResultEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, HomeVideoListResultEntity entity) {
        // Type 6 and type 5 rows only get a string resource as their title. No image, duration or
        // live views are bound for them.
        if (holder.getItemViewType() == 6) {
            holder.setText(R.id.tv_album_item_title, StringUtils2.getString(R.string.watch_tip_access_cannot));
        } else if (holder.getItemViewType() == 5) {
            holder.setText(R.id.tv_album_item_title, StringUtils2.getString(R.string.watch_wish_item_been_removed));
        } else {
            ImageView imageView = holder.getView(R.id.img_album);
            ImageUtils.loadImageWithDefault(imageView, entity.getCover());
            holder.setText(R.id.tv_album_item_title, entity.getTitle());
            holder.setText(R.id.tv_album_item_duration, TimeUtil.formatDuration(entity.getDuration()));
            // The live and tip views are hidden and the duration shown before the type 9 checks.
            // Holders are reused between items of the same type, and a row that last showed a live
            // item would otherwise keep its badge.
            holder.getView(R.id.tv_live).setVisibility(View.GONE);
            holder.getView(R.id.tv_live_num).setVisibility(View.GONE);
            holder.getView(R.id.tv_text_tip).setVisibility(View.GONE);
            holder.getView(R.id.tv_text_tip_subtitle).setVisibility(View.GONE);
            holder.getView(R.id.tv_album_item_duration).setVisibility(View.VISIBLE);

            if (holder.getItemViewType() == 9) {
                // The live count text is filled for every type 9 row but stays hidden unless
                // liveState is 0. A missing count object shows "0".
                holder.setText(R.id.tv_live_num, entity.getCount() == null ? "0" : StringUtils2.formatCount(entity.getCount().getLiveCount()));


                if (entity.getLiveState() == 0) {// 直播中
                    holder.getView(R.id.tv_live).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_live_num).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_live_num, entity.getCount() == null ? "0" : StringUtils2.formatCount(entity.getCount().getLiveCount()));
                    holder.getView(R.id.tv_album_item_duration).setVisibility(View.GONE);

                } else if (entity.getLiveState() == 1) {
                    holder.getView(R.id.tv_text_tip).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_text_tip_subtitle).setVisibility(View.VISIBLE);
                    holder.getView(R.id.tv_album_item_duration).setVisibility(View.GONE);
                }

            }

        }

    }


}
