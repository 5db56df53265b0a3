/*
 * Lists albums as rows that work like a radio group, so tapping selects one album at a time. Each
 * row draws the cover, the title and a tick from the entity's selected flag. A tap on an
 * unselected row clears every flag, sets that one and redraws all rows. getSelectedId returns the
 * chosen album's id, or null when none is chosen.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;

public class SelectVideoToAlbumAdapter extends BaseQuickAdapter<AlbumSubscriptionResultEntity, BaseViewHolder> {


    /**
     * 更新item
     */
    @Override
    protected void convert(@NonNull BaseViewHolder holder, AlbumSubscriptionResultEntity item) {
        bindItem(holder, item);
    }

    public SelectVideoToAlbumAdapter() {
        super(R.layout.watch_item_move_video_to_another_album);
    }

    /**
     * 初始化item
     */
    protected void bindItem(@NonNull BaseViewHolder holder, AlbumSubscriptionResultEntity videoItem) {

        final AppCompatImageView img_video_thumb = holder.getView(R.id.img_video_thumb);
        final AppCompatImageView img_select = holder.getView(R.id.img_select);
        final AppCompatTextView tv_video_name = holder.getView(R.id.tv_video_name);

        // 图片
        ImageUtils.loadImageWithDefault(img_video_thumb, videoItem.getCover());

        // 内容
        tv_video_name.setText(videoItem.getTitle()==null?"":videoItem.getTitle());


        // Both branches set the image because row views are recycled.
        if (videoItem.isSelected()) {
            img_select.setImageResource(R.drawable.watch_icon_gray_select_selected);
        } else {
            img_select.setImageResource(R.drawable.watch_icon_gray_select_normal);
        }

        // 设置点击事件
        holder.getView(R.id.v_click).setOnClickListener(v -> onItemClick(holder, v));
    }

    //更改选中状态
    private void onItemClick(BaseViewHolder holder, View v) {
        // The position is read when the click happens, so it reflects any list changes made since
        // the bind.
        selectItem(holder.getAdapterPosition());
    }

    /**
     * 选择
     */
    private void selectItem(int position) {

        if (position >= getData().size()) return;
        // Tapping the row that is already selected does nothing, so the UI can move a selection
        // but cannot clear it.
        if(getItem(position).isSelected()) return;

        // 所有都非选中状态
         clearSelection();
        // 选中
        getItem(position).setSelected(true);
        // 刷新UI
        notifyDataSetChanged();
    }

    /* 清空选中状态 */
    private void clearSelection(){
        // Resets every item so the earlier choice loses its tick wherever it sits in the list.
        // This is why the whole list is redrawn instead of a single row.
        for (int j = 0; j < getData().size(); j++) {
            getItem(j).setSelected(false);
        }
    }

    /**
     * 获取选中的合集
     */
    public String getSelectedId() {
        final int totalCount = getData().size();

        AlbumSubscriptionResultEntity item = null;

        // Returns at the first selected item in list order; if the data marks several items as
        // selected, the later ones are ignored.
        for (int i = 0; i < totalCount; i++) {
            item = getData().get(i);
            if (item.isSelected()) {
                return item.getId();
            }
        }
        return null;
    }
}
