/*
 * Shows the user's subscribed albums as swipeable rows, filling each row from an
 * AlbumSubscriptionResultEntity. Tapping a row's content opens the album detail screen for that
 * album id. The delete icon does not remove anything itself: it hands the item and its
 * SwipeMenuView to the OnDeleteListener set by the host, which can later call removeAlbumById to
 * drop the row by id.
 */
package com.belvelio.sasa.watch.business.profile.albums;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.AlbumSubscriptionResultEntity;
import com.belvelio.sasa.watch.util.PremiereHelper;

/**
 * 我的专辑
 */
public class MyAlbumsAdapter extends BaseQuickAdapter<AlbumSubscriptionResultEntity, BaseViewHolder> {
    /**
     * Receives delete taps; it stays null until setOnDeleteListener is called, and taps are
     * ignored while it is null.
     */
    private OnDeleteListener listener;

    /**
     * BaseQuickAdapter calls this for each row it binds; all of the per-row work is in bindItem.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, AlbumSubscriptionResultEntity commonEntity) {
        bindItem(baseViewHolder, commonEntity);
    }

    public MyAlbumsAdapter() {
        super(R.layout.activity_my_albums_item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, AlbumSubscriptionResultEntity item) {
        SwipeMenuView swipeMenuView = holder.getView(R.id.swipeMenuView);
        View clTip = holder.getView(R.id.cl_content);
        ImageView ivLogo = holder.getView(R.id.iv_logo);
        TextView tvCount = holder.getView(R.id.tv_count);
        TextView tvTitle = holder.getView(R.id.tv_title);
        TextView tvContentDesc = holder.getView(R.id.tv_content_desc);
        TextView tvWatchTime = holder.getView(R.id.tv_watch_time);
        ImageView ivDel = holder.getView(R.id.iv_del);

        ImageUtils.loadImageWithDefault(ivLogo, item.getCover());

        tvTitle.setText(item.getTitle());
        tvContentDesc.setText(item.getDesc());
        // The text is the localized subscribers label, a colon and a space, then the subscriber
        // count as formatted by formatCount.
        tvWatchTime.setText(String.format("%s: %s", StringUtils2.getString(R.string.post_txt_subscribers), StringUtils2.formatCount(item.getSubNumber())));
        tvCount.setText(StringUtils2.formatCount(item.getVideoNumber()));

        // Both listeners are set again on every bind, so a recycled row always acts on the item it
        // currently shows.
        clTip.setOnClickListener(v -> openDetail(holder, item, v));
        ivDel.setOnClickListener(v -> onDeleteClick(item, swipeMenuView, v));

        /*Premiere Show*/
        ImageView imgPremiere = holder.getView(R.id.iv_watch_icon_premiere);
        PremiereHelper.setPremiereIcon(imgPremiere, item.getPayCondition(), item.getSubState());
    }

    //跳转到专辑详情页
    private static void openDetail(BaseViewHolder holder, AlbumSubscriptionResultEntity item, View view){
        // Only the album id is passed to the detail screen, which is started from the row's own
        // context.
        AlbumDetailActivity.start(holder.itemView.getContext(), item.getId());
    }

    private void onDeleteClick(AlbumSubscriptionResultEntity item, SwipeMenuView swipeMenuView, View view) {
        if(listener != null) {
            listener.onDelete(item, swipeMenuView);
        }
    }

    /**
     * Removes only the first row whose id equals Id and then redraws the whole list. Id must not
     * be null because equals is called on it. An id with no match leaves the data unchanged and
     * triggers no redraw.
     */
    public void removeAlbumById(String Id) {
        for(int i=0; i<this.getData().size(); i++) {
            if(Id.equals(this.getData().get(i).getId())) {
                this.getData().remove(i);
                notifyDataSetChanged();
                // Stopping at the first match means the loop never goes on reading indexes that
                // shifted after the remove.
                break;
            }
        }
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host screen; it gets the tapped item together with that row's
     * SwipeMenuView.
     */
    public interface OnDeleteListener{
        void onDelete(AlbumSubscriptionResultEntity itemVideo, SwipeMenuView swipeMenuView);
    }
}
