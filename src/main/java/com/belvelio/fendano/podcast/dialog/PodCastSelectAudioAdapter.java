/*
 * Binds audio records to numbered rows that show the audio title and its formatted duration. A tap
 * on a row forwards its record and position to the listener set through setListener.
 */
package com.belvelio.fendano.podcast.dialog;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.arialyy.aria.core.RecordsBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.fendano.podcast.R;

public class PodCastSelectAudioAdapter extends BaseQuickAdapter {

    private OnAudioClickListener listener;

    public PodCastSelectAudioAdapter() {
        super(R.layout.podcast_dialog_audio_adapter_item);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, Object item) {
        // Items must be RecordsBean objects, because convert casts them.
        bindItem(helper, (RecordsBean) item);
    }

    @SuppressLint("SetTextI18n")
    protected void bindItem(@NonNull BaseViewHolder helper, RecordsBean audioBean) {
        AppCompatTextView noTV = helper.getView(R.id.tv_serial_number);
        AppCompatTextView nameTV = helper.getView(R.id.tv_item_content);
        AppCompatTextView timeTV = helper.getView(R.id.tv_time);

        nameTV.setText(audioBean.getAudioTitle() == null ? "" : audioBean.getAudioTitle());
        timeTV.setText(TimeUtil.formatDuration(audioBean.getDuration()));
        // The number is the one-based layout position with a 0 in front, so the first row shows 01
        // and the third shows 03.
        noTV.setText("0" + (helper.getLayoutPosition() + 1));

        // The position is read again at tap time, not captured at bind time, so it matches the
        // row's place after later moves.
        helper.itemView.setOnClickListener(v -> onItemClick(audioBean, helper, v));
    }

    private void onItemClick(RecordsBean detailsBean, BaseViewHolder helper, View view) {
        // Taps made before setListener is called are ignored.
        if (listener != null) {
            listener.onAudioClick(detailsBean, helper.getLayoutPosition());
        }
    }

    public void setListener(OnAudioClickListener listener) {
        this.listener = listener;
    }

    public interface OnAudioClickListener {
        void onAudioClick(RecordsBean audioBean, int position);
    }
}
