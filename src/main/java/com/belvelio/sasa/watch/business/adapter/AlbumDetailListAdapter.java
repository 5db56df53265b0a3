/*
 * Binds the rows of an album's video list into one layout that holds a swipe menu with delete and
 * move buttons and a click area that opens the video. Delete and move taps go to a listener set
 * through setListener, together with the entity and that row's SwipeMenuView; the adapter changes
 * no data itself. An item with state 5 shows a transcoding label instead of its upload time, and
 * tapping it does nothing.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.home.VideoDetailActivity;

public class AlbumDetailListAdapter extends BaseQuickAdapter<HomeVideoListResultEntity, BaseViewHolder> {

    public AlbumDetailListAdapter() {
        super(R.layout.watch_item_album_detail_list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, HomeVideoListResultEntity item) {
        bindItem(holder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, HomeVideoListResultEntity entity) {
        AppCompatImageView img_video_thumb = holder.getView(R.id.img_video_thumb);
        AppCompatTextView tv_video_duration = holder.getView(R.id.tv_video_duration);
        AppCompatTextView tv_video_name = holder.getView(R.id.tv_video_name);
        AppCompatTextView tv_upload_time = holder.getView(R.id.tv_upload_time);
        AppCompatTextView tv_like_num = holder.getView(R.id.tv_like_num);
        AppCompatTextView tv_comment_num = holder.getView(R.id.tv_comment_num);
        AppCompatTextView tv_transmit_num = holder.getView(R.id.tv_transmit_num);
        SwipeMenuView smv_menu = holder.getView(R.id.smv_menu);
        // Listeners are set again on every bind, so a recycled holder always acts on the entity it
        // now shows and not on the one it showed before.
        holder.getView(R.id.img_del).setOnClickListener(view -> handleDeleteClick(entity, smv_menu, view));
        holder.getView(R.id.img_move).setOnClickListener(view -> handleMoveClick(entity, smv_menu, view));
        holder.getView(R.id.v_click).setOnClickListener(view -> openVideoDetail(entity, view));
        ImageUtils.loadImageWithDefault(img_video_thumb, entity.getCover());

        tv_video_duration.setText(StringUtils2.formatDuration((int) entity.getDuration()));

        tv_video_name.setText(entity.getTitle() == null ? "" : entity.getTitle());

        // State 5 replaces the upload time with the transcoding string. Every other state shows
        // the upload-time label followed by the value of getT, turned into a string and passed to
        // TimeUtil.formatSmart.
        if (entity.getState() == 5) {
            tv_upload_time.setText(StringUtils2.getString(R.string.watch_transcoding));
        } else {
            tv_upload_time.setText(StringUtils2.getString(R.string.watch_upload_time) + TimeUtil.formatSmart(entity.getT() + "", false));
        }

        // With no count object, all three counters show "0". Otherwise the like, comment and share
        // counts each go through StringUtils2.formatCount.
        if (entity.getCount() == null) {
            tv_like_num.setText("0");
            tv_comment_num.setText("0");
            tv_transmit_num.setText("0");
        } else {
            tv_like_num.setText(StringUtils2.formatCount(entity.getCount().getLike()));
            tv_comment_num.setText(StringUtils2.formatCount(entity.getCount().getComment()));
            tv_transmit_num.setText(StringUtils2.formatCount(entity.getCount().getShare()));

        }
    }

    /**
     * The tap is dropped when no listener has been set.
     */
    private void handleDeleteClick(HomeVideoListResultEntity entity, SwipeMenuView smv_menu, View btn) {
        if (listener != null) {
            listener.onDelete(entity, smv_menu);
        }
    }

    private void handleMoveClick(HomeVideoListResultEntity entity, SwipeMenuView smv_menu, View btn) {
        if (listener != null) {
            listener.onMove(entity, smv_menu);
        }
    }

    private void openVideoDetail(HomeVideoListResultEntity entity, View view) {
        // The same state 5 that shows the transcoding label also blocks the detail screen, so
        // tapping such a row does nothing.
        if (entity.getState() == 5) {
            return;
        }
        // mContext comes from the base adapter. The detail screen gets the entity's screen width
        // and height along with its id and proId.
        VideoDetailActivity.startWithScreen(mContext, entity.getScreenWide(), entity.getScreenHigh(), entity.getId(), entity.getProId());
    }

    private OnMenuClickListener2 listener;

    public void setListener(OnMenuClickListener2 listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the swipe menu buttons. Each one gets the tapped item and the SwipeMenuView of
     * its row.
     */
    public interface OnMenuClickListener2 {
        void onDelete(HomeVideoListResultEntity item, SwipeMenuView view);

        void onMove(HomeVideoListResultEntity item, SwipeMenuView view);
    }
}
