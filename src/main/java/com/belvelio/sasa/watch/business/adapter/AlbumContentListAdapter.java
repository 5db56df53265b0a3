/*
 * Binds video rows for a multi-type list. View types 0 and 2 share a full item layout, while 5 and
 * 6 share a reduced layout that shows only a fixed message instead of the video. The base adapter
 * picks each row's layout from the item type registered in the constructor and calls convert,
 * which passes straight to bindItem.
 */
package com.belvelio.sasa.watch.business.adapter;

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

public class AlbumContentListAdapter extends BaseMultiItemQuickAdapter<HomeVideoListResultEntity, BaseViewHolder> {


    public AlbumContentListAdapter(List<HomeVideoListResultEntity> data) {
        super(data);
        addItemType(0, R.layout.activity_album_content_list_item);
        addItemType(2, R.layout.activity_album_content_list_item);
        addItemType(5, R.layout.activity_album_content_list_item_del);
        addItemType(6, R.layout.activity_album_content_list_item_del);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HomeVideoListResultEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, HomeVideoListResultEntity entity) {
        // Type 6 and type 5 rows only get a string resource in the description view. Their
        // entity's cover, title and counts are never read.
        if (holder.getItemViewType() == 6) {
            holder.setText(R.id.tv_video_desc, StringUtils2.getString(R.string.watch_tip_access_cannot));
        } else if (holder.getItemViewType() == 5) {
            holder.setText(R.id.tv_video_desc, StringUtils2.getString(R.string.watch_wish_item_been_removed));
        } else {
            ImageView  videoRound = holder.getView(R.id.img_video);

            ImageUtils.loadImageWithDefault(videoRound,entity.getCover());

            holder.setText(R.id.tv_video_desc, entity.getTitle());
            // A missing count object reads as zero for both the like and comment counters, so the
            // row shows formatted zeros instead of failing.
            holder.setText(R.id.tv_like, StringUtils2.formatCount(entity.getCount() == null ? 0 : entity.getCount().getLike()));
            holder.setText(R.id.tv_comment, StringUtils2.formatCount(entity.getCount() == null ? 0 : entity.getCount().getComment()));
            holder.setText(R.id.tv_video_duration, TimeUtil.formatDuration(entity.getDuration()));
        }
    }


}
