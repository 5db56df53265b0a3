/*
 * Binds audio records to album-detail rows: title, formatted duration, optional publish date, a
 * two-digit serial number, and a highlight for the record whose audio id matches the one stored in
 * PodCastPrefs. Taps on a row and on its delete button are forwarded to two optional listeners set
 * from outside, and swiping can be switched off for every row through setSwipeEnabled.
 */
package com.belvelio.fendano.podcast.home.albumdes.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.PodCastPrefs;

public class PodCastAlbumDetailsAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {

    /**
     * Adapter-wide; when false, convert disables swiping on each bound row, and when true the
     * row's swipe state is left as its view already has it.
     */
    private boolean isSwipeEnabled = false;

    public void setSwipeEnabled(boolean swipeEnabled) {
        isSwipeEnabled = swipeEnabled;
    }

    public PodCastAlbumDetailsAdapter() {
        super(R.layout.adapter_album_des_item);
    }

    public interface AudioClickListener {
        void clickListener(RecordsBean bean, int position);
    }

    private AudioClickListener clickListener;

    public void setClickListener(AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called when a row's delete button is tapped, with the record and that row's SwipeMenuView.
     */
    public interface DeleteAudioListener {
        void setDeleteAudioListener(RecordsBean bean, SwipeMenuView swipeMenuView);
    }


    private DeleteAudioListener deleteListener;

    public void setDeleteListener(DeleteAudioListener deleteListener) {
        this.deleteListener = deleteListener;
    }


    @Override
    protected void convert(@NonNull BaseViewHolder helper, RecordsBean item) {

        SwipeMenuView swipeMenuView = helper.getView(R.id.smv_audio_item_view);
        if (!isSwipeEnabled) {
            swipeMenuView.setSwipeEnable(false);
        }
        ConstraintLayout ctl_audio_item_view = helper.getView(R.id.ctl_audio_item_view);
        AppCompatTextView tv_serial_number = helper.getView(R.id.tv_serial_number);
        ImageView iv_audio_play = helper.getView(R.id.iv_audio_play);
        AppCompatTextView tv_item_content = helper.getView(R.id.tv_item_content);
        AppCompatTextView tv_time = helper.getView(R.id.tv_time);
        AppCompatTextView tv_create_time = helper.getView(R.id.tv_create_time);

        tv_item_content.setText(item.getAudioTitle() == null ? "" : item.getAudioTitle());
        tv_time.setText(TimeUtil.formatDuration(item.getDuration()));
        // The date line is hidden when StringUtils2.isNotEmpty rejects the publish date.
        tv_create_time.setVisibility(StringUtils2.isNotEmpty(item.getPublishDate()) ? View.VISIBLE : View.GONE);
        tv_create_time.setText(item.getPublishDate());

        ImageUtils.loadResourceWithListener(iv_audio_play, R.drawable.icon_audio_status_gif);

        int position = helper.getLayoutPosition();
        position += 1;
        // Layout position is zero-based, so it is shifted to one-based and padded to two digits
        // below 10: position 0 shows 01, 8 shows 09, 9 shows 10.
        if (position < 10) {
            tv_serial_number.setText("0" + position);
        } else {
            tv_serial_number.setText(String.valueOf(position));
        }

        helper.getView(R.id.ctl_audio_item_view).setOnClickListener(v -> {
            if (clickListener != null) {
                // The position is read when the click happens, not when the row was bound, so it
                // reflects any later moves.
                clickListener.clickListener(item, helper.getLayoutPosition());
            }
        });


        helper.getView(R.id.iv_del).setOnClickListener(v -> {
            if (deleteListener != null) {
                deleteListener.setDeleteAudioListener(item, swipeMenuView);
            }
        });

        // TextUtils.equals treats two nulls as equal, so a record without an audio id is
        // highlighted when no audio id is stored either. Both branches set every visibility and
        // style, since recycled rows would otherwise keep the previous item's look.
        if (TextUtils.equals(item.getAudioId(), PodCastPrefs.getInstance().getAudioId())) {
            tv_serial_number.setVisibility(View.INVISIBLE);
            iv_audio_play.setVisibility(View.VISIBLE);
            applyPlaySelectedItemUI(ctl_audio_item_view, tv_item_content, true);
        } else {
            tv_serial_number.setVisibility(View.VISIBLE);
            iv_audio_play.setVisibility(View.GONE);
            applyPlaySelectedItemUI(ctl_audio_item_view, tv_item_content, false);
        }

    }


    /**
     * 当前播放音频条目的高光显示样式
     */
    private void applyPlaySelectedItemUI(ConstraintLayout itemRoot, AppCompatTextView tvContent, boolean highlighted) {
        if (highlighted) {
            tvContent.setTextColor(mContext.getResources().getColor(R.color.text_color_green_light));
        } else {
            tvContent.setTextColor(mContext.getResources().getColor(R.color.text_color_gray14));
        }
        itemRoot.setBackgroundResource(highlighted ? R.color.text_color_gray19 : R.color.bg_white);
    }

}
