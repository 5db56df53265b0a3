/*
 * A single-choice list of audience strings. Each row shows its text and a checked or unchecked
 * icon. The chosen row is tracked twice, as selectedPosition and as a per-position flag in
 * checkedStates. setSelectedPosition and clearSelection update both together and redraw only the
 * rows that changed, and bindItem reads the flag when those rows rebind.
 */
package com.belvelio.sasa.post.business.ad.adapter;

import android.util.SparseBooleanArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.post.R;

public class PostAdAudienceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private SparseBooleanArray checkedStates;

    public PostAdAudienceAdapter(int size) {
        super(R.layout.adapter_ad_behavior_choice);

        checkedStates = new SparseBooleanArray(size);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, String item) {
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder baseViewHolder, String item) {
        TextView titleTv = baseViewHolder.itemView.findViewById(R.id.titleTv);
        ImageView arrowIv = baseViewHolder.itemView.findViewById(R.id.arrowIv);

        titleTv.setText(item);

        // Flags are keyed by adapter position rather than by item, and a key that was never set
        // reads as false, so the row shows unchecked.
        int position = baseViewHolder.getAdapterPosition();
        arrowIv.setImageResource(checkedStates.get(position) ? R.drawable.common_icon_select_hover : R.drawable.icon_post_unchecked);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Reselecting the current row returns before any redraw. For example, with row 1 selected,
        // choosing 3 sets flag 3, clears flag 1, redraws row 1 and then row 3.
        if (selectedPosition == position) return;

        checkedStates.put(position, true);
        if (selectedPosition > -1) {
            checkedStates.put(selectedPosition, false);
            notifyItemChanged(selectedPosition);
        }

        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public void clearSelection() {
        // The old row is unchecked and redrawn before the index resets to -1; with nothing
        // selected, only the reset happens.
        if (selectedPosition > -1) {
            checkedStates.put(selectedPosition, false);
            notifyItemChanged(selectedPosition);
        }

        selectedPosition = -1;
    }
}
