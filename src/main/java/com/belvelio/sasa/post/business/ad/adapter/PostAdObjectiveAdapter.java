/*
 * A single-choice list of ad objectives. Each row shows an ObjectiveItem's title and tips text
 * with a checked or unchecked icon. The selection is kept as an index plus per-position flags in
 * checkedStates. Moving it redraws only the old and new rows, and bindItem reads the flag on
 * rebind.
 */
package com.belvelio.sasa.post.business.ad.adapter;

import android.util.SparseBooleanArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.PostAdObjectiveActivity;

public class PostAdObjectiveAdapter extends BaseQuickAdapter<PostAdObjectiveActivity.ObjectiveItem, BaseViewHolder> {
    private int selectedPosition = -1;
    private SparseBooleanArray checkedStates;

    /**
     * size only sets the starting capacity of the flag array and places no limit on the positions
     * that can be flagged.
     */
    public PostAdObjectiveAdapter(int size) {
        super(R.layout.adapter_ad_objective_like_from);

        checkedStates = new SparseBooleanArray(size);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, PostAdObjectiveActivity.ObjectiveItem item) {
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder baseViewHolder, PostAdObjectiveActivity.ObjectiveItem item) {
        TextView titleTv = baseViewHolder.itemView.findViewById(R.id.titleTv);
        TextView subTitleTv = baseViewHolder.itemView.findViewById(R.id.subTitleTv);
        ImageView arrowIv = baseViewHolder.itemView.findViewById(R.id.arrowIv);

        titleTv.setText(item.title);
        subTitleTv.setText(item.tips);

        // The flag is read by adapter position; a position never selected reads false and shows
        // the unchecked icon.
        int position = baseViewHolder.getAdapterPosition();
        arrowIv.setImageResource(checkedStates.get(position) ? R.drawable.common_icon_select_hover : R.drawable.icon_post_unchecked);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // For example, with row 2 selected, choosing 0 sets flag 0, clears flag 2, redraws row 2
        // and then row 0; choosing the current row returns without any redraw.
        if (selectedPosition == position) return;

        checkedStates.put(position, true);
        if (selectedPosition > -1) {
            checkedStates.put(selectedPosition, false);
            notifyItemChanged(selectedPosition);
        }

        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
}
