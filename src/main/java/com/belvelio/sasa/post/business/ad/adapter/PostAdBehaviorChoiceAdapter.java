/*
 * A single-choice list of behavior strings that keeps its selection like the audience list.
 * selectBehavior adds side effects: two fixed positions open the add-website screen and leave the
 * selection unchanged. Choosing any other row marks it and passes an empty website string to the
 * shared ad draft from AdDraftStore. setSelectedPosition only moves the check, without touching
 * the screen or the draft.
 */
package com.belvelio.sasa.post.business.ad.adapter;

import android.util.SparseBooleanArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.ad.AdDraftStore;
import com.belvelio.sasa.post.business.ad.PostAdAddWebsiteActivity;

public class PostAdBehaviorChoiceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    private int selectedPosition = -1;
    private SparseBooleanArray checkedStates;

    public PostAdBehaviorChoiceAdapter(int size) {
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

        // A position with no stored flag reads false, so rows that were never selected show the
        // unchecked icon.
        int position = baseViewHolder.getAdapterPosition();
        arrowIv.setImageResource(checkedStates.get(position) ?
                R.drawable.common_icon_select_hover : R.drawable.icon_post_unchecked);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * For example, with row 0 selected, calling this with 4 sets flag 4, clears flag 0, then
     * redraws rows 0 and 4; calling it again with 4 returns at once.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition == position) return;

        checkedStates.put(position, true);
        if (selectedPosition > -1) {
            checkedStates.put(selectedPosition, false);
            notifyItemChanged(selectedPosition);
        }

        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public void selectBehavior(int position) {
        // Positions 2 and 3 need a website, so they open the add-website screen instead
        if (position == 2 ||
                position == 3) {

            // No flag or index changes on this path, so the previously checked row stays checked.
            PostAdAddWebsiteActivity.start(mContext);
        } else {
            // Tapping the row that is already selected returns here, so the draft is not written a
            // second time.
            if (selectedPosition == position) return;

            checkedStates.put(position, true);
            if (selectedPosition > -1) {
                checkedStates.put(selectedPosition, false);
                notifyItemChanged(selectedPosition);
            }

            selectedPosition = position;
            notifyItemChanged(selectedPosition);

            // This branch is reached only for positions other than 2 and 3, so each new selection
            // here calls addWebsite on the current draft with an empty string.
            if (selectedPosition != 2 &&
                    selectedPosition != 3) {
                AdDraftStore.getInstance().getDraft().addWebsite("");
            }
        }
    }
}
