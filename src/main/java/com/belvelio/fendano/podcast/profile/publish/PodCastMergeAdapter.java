/*
 * Shows a list of audio clips, one row per clip with its file name and length, plus a delete
 * button and a sort handle. Taps on delete go through the base adapter's child click handling,
 * while touching the handle passes the row's holder to the listener set with setListener.
 */
package com.belvelio.fendano.podcast.profile.publish;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.profile.bean.AudioData;

import java.util.List;

public class PodCastMergeAdapter extends BaseQuickAdapter<AudioData, BaseViewHolder> {

    public PodCastMergeAdapter(List<AudioData> data) {
        super(R.layout.activity_podcast_merge_item, data);
    }

    /**
     * Receives the holder of the row whose sort handle was pressed.
     */
    public interface OnHolderTouchListener {
        void onHolderTouch(RecyclerView.ViewHolder sourceHolder);
    }

    private OnHolderTouchListener listener;

    public void setListener(OnHolderTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder holder, AudioData item) {
        bindAudioItem(holder, item);
    }

    protected void bindAudioItem(BaseViewHolder holder, AudioData bean) {
        holder.setText(R.id.tv_file_name, bean.getFileName());
        // Duration is in milliseconds and is divided by 1000 with integer division, so 95,500 ms
        // becomes 95 seconds.
        int time = (int) bean.getDuration();
        holder.setText(R.id.tv_time, TimeUtil.formatMinSecInt(time/1000));

        holder.addOnClickListener(R.id.btn_del);
        holder.getView(R.id.btn_sore).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only the initial press is reported; setListener must be called before any
                    // handle is touched.
                    listener.onHolderTouch(holder);
                }
                // Returning false leaves the touch unconsumed so other handlers still receive it.
                return false;
            }
        });
    }
}
