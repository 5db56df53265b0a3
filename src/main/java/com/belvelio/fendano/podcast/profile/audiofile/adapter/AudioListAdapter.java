/*
 * RecyclerView adapter that shows audio files by name and duration and keeps at most one row
 * marked as chosen. setNewData or setAudioList replaces the list and clears the selection.
 * bindItem draws each row from the shared selection map, and a row click reports the file to
 * OnItemSelectListener and moves the mark from the previous row to the clicked one.
 */
package com.belvelio.fendano.podcast.profile.audiofile.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.profile.bean.AudioData;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

public class AudioListAdapter extends BaseQuickAdapter {

    /**
     * Keyed by adapter position; only the currently selected position maps to true.
     */
    private SparseBooleanArray selectedPositions;
    private List<AudioData> audioList;
    /**
     * -1 means no row has been selected since the last list was set.
     */
    private int selectedPosition = -1;

    private Context context;

    private OnItemSelectListener itemSelectListener;

    public AudioListAdapter(Context context) {
        super(R.layout.adapter_audio_list_item);
        this.context = context;
    }

    public void setOnItemSelectListener(OnItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public void setNewData(@Nullable List data) {
        super.setNewData(data);
        assert data != null;
        setAudioList(data);
    }

    public void setAudioList(List<AudioData> list) {
        this.audioList = list;
        selectedPositions = new SparseBooleanArray(audioList == null ? 0 : audioList.size());
        selectedPosition = -1;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, Object o) {
        bindItem(holder, (AudioData) o);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, AudioData audio) {
        final int position = holder.getAdapterPosition();

        TextView tvName = holder.getView(R.id.tv_name);
        TextView tvTime = holder.getView(R.id.tv_time);
        ImageView imgSelect = holder.getView(R.id.img_select);

        tvName.setText(audio.getFileName());

        // Formatting in GMT makes the millisecond value read as elapsed time, so 3723000 becomes
        // "01:02:03".
        SimpleDateFormat simply = new SimpleDateFormat("HH:mm:ss");
        simply.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        tvTime.setText(simply.format(audio.getDuration()));

        if (selectedPositions.get(position)) {
            imgSelect.setBackground(context.getResources().getDrawable(R.drawable.common_icon_select_hover));
        } else {
            imgSelect.setBackground(context.getResources().getDrawable(R.drawable.common_icon_select_unenable));
        }
        holder.itemView.setOnClickListener(v -> {
            onItemClick(audio, position, v);
        });
    }

    private void onItemClick(AudioData audioData, int position, View view) {
        // The listener is called on every click, including a click on the row already selected,
        // and must be set before any row is clicked.
        itemSelectListener.onListener(audioData.getFilePath(), audioData.getDuration());
        if (this.selectedPosition == position) {
            return;
        }
        // Example: with row 2 selected, clicking row 5 sets 5 to true and 2 to false, then rebinds
        // both rows so their icons change.
        selectedPositions.put(position, true);
        if (this.selectedPosition > -1) {
            selectedPositions.put(this.selectedPosition, false);
            notifyItemChanged(this.selectedPosition);
        }
        this.selectedPosition = position;
        notifyItemChanged(this.selectedPosition);
    }

    public interface OnItemSelectListener{
        void onListener(String filePath, long duration);
    }
}
