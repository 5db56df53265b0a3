/*
 * Lists the user's own works as rows that can be picked for an album. Each bind draws the
 * thumbnail, the title and a tick from the bean's own selected flag. Tapping a row flips that flag
 * and redraws only that row, so the selection lives in the data list, not in the adapter.
 * getSelectedIds later scans the whole list, so any number of works may be chosen.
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
import com.belvelio.sasa.watch.business.bean.MyWorkBean;

import java.util.ArrayList;
import java.util.List;

public class SelectMyWorkToAlbumAdapter extends BaseQuickAdapter<MyWorkBean, BaseViewHolder> {


    /**
     * 更新item
     */
    @Override
    protected void convert(@NonNull BaseViewHolder holder, MyWorkBean myWorkBean) {
        // The base adapter calls this for each row it binds; all drawing is passed on to bindItem
        // so a subclass can override either one.
        bindItem(holder, myWorkBean);
    }

    public SelectMyWorkToAlbumAdapter() {
        super(R.layout.watch_item_select_video_to_album);
    }

    /**
     * 初始化item
     */
    protected void bindItem(@NonNull BaseViewHolder holder, MyWorkBean videoItem) {

        final AppCompatImageView img_video_thumb = holder.getView(R.id.img_video_thumb);
        final AppCompatImageView img_select = holder.getView(R.id.img_select);
        final AppCompatTextView tv_video_name = holder.getView(R.id.tv_video_name);

        // 图片
        ImageUtils.loadImageWithDefault(img_video_thumb, videoItem.getCover());
        // 内容
        tv_video_name.setText(videoItem.getTitle()==null?"":videoItem.getTitle());

        // The image is set in both branches because recycled row views keep the tick from their
        // previous item.
        if (videoItem.isSelected()) {
            img_select.setImageResource(R.drawable.watch_icon_gray_select_selected);
        } else {
            img_select.setImageResource(R.drawable.watch_icon_gray_select_normal);
        }

        // 设置点击事件
        holder.getView(R.id.v_click).setOnClickListener(v -> onItemClick(holder, v));
    }

    /*****************************/
    /*** 点击事件 ***/
    /*****************************/

    /**
     * 绑定点击事件
     */
    private void onItemClick(BaseViewHolder holder, View v) {
        // The position is read when the click happens, not captured at bind, so it still matches
        // after rows above are inserted or removed.
        toggleSelection(holder.getAdapterPosition());
    }

    /**
     * 选择
     */
    private void toggleSelection(int position) {

        // Ignores clicks that arrive after the list has shrunk, when the position is at or past
        // the end.
        if (position >= getData().size()) return;

        final MyWorkBean videoItem = getItem(position);
        if (videoItem == null) return;

        // Changes the bean in the data list, which is what getSelectedIds reads later; a first tap
        // selects an item and a second tap clears it.
        videoItem.setSelected(!videoItem.isSelected());

        notifyItemChanged(position);
    }

    /**
     * 获取选中的视频
     */
    public String[] getSelectedIds() {
        // Works in two passes: first it gathers the selected beans in list order, then it copies
        // their ids into an array of exactly that size. With nothing selected the result is an
        // empty array, not null.
        final int totalCount = getData().size();

        final List<MyWorkBean> selectId = new ArrayList<>();

        for (int i = 0; i < totalCount; i++) {
            final MyWorkBean videoItemData = getData().get(i);
            if (videoItemData.isSelected()) {
                selectId.add(videoItemData);
            }
        }
        String[] list = new String[selectId.size()];
        for (int j = 0; j < selectId.size(); j++) {
            list[j] = selectId.get(j).getId();
        }
        return list;
    }
}
