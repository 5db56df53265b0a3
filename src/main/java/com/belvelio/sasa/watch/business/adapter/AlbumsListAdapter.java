/*
 * Binds album rows into a layout chosen by the caller, with one item type for every row. Each row
 * shows the title, description and cover, plus an update-time line built from getTime through
 * TimeUtil.formatSmart. It also shows the video and subscriber counts through
 * StringUtils2.formatCount, and the premiere icon that PremiereHelper picks from payCondition and
 * subState.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.util.PremiereHelper;

public class AlbumsListAdapter extends BaseQuickAdapter<AlbumSubscriptionResultEntity, BaseViewHolder> {

    /**
     * The layout id passed here must contain every view id that bindItem looks up.
     */
    public AlbumsListAdapter(int lay) {
        super(lay);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlbumSubscriptionResultEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, AlbumSubscriptionResultEntity entity) {

        holder.setText(R.id.tv_title, entity.getTitle());
        holder.setText(R.id.tv_desc, entity.getDesc());

        ImageUtils.loadImageWithDefault((ImageView) holder.getView(R.id.img_video), entity.getCover());

        holder.setText(R.id.tv_time, StringUtils2.getFormattedString(R.string.watch_album_updata_time, TimeUtil.formatSmart(entity.getTime() + "", false)));
        holder.setText(R.id.tv_albums_count, StringUtils2.formatCount(entity.getVideoNumber()));
        holder.setText(R.id.tv_album_subscribed, StringUtils2.formatCount(entity.getSubNumber()));
        PremiereHelper.setPremiereIcon((ImageView) holder.getView(R.id.iv_watch_icon_premiere),entity.getPayCondition(),entity.getSubState());


    }


}
