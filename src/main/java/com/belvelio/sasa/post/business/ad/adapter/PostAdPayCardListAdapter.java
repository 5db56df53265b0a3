/*
 * A payment method list where each row is either the ad credits balance or a saved card, with one
 * row selectable. setNewData replaces the rows and resets the selection. Flags live in
 * checkedStates, keyed by adapter position, and bindItem reads them to pick the icon.
 */
package com.belvelio.sasa.post.business.ad.adapter;

import android.util.SparseBooleanArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdBankCardBean;

import java.util.List;

public class PostAdPayCardListAdapter extends BaseQuickAdapter<AdBankCardBean, BaseViewHolder> {
    private int selectedPosition = -1;
    /**
     * This array is created only in setNewData, so rows must be supplied through setNewData with a
     * non-empty list before any of them bind or get selected.
     */
    private SparseBooleanArray checkedStates;

    public PostAdPayCardListAdapter() {
        super(R.layout.adapter_ad_behavior_choice);
    }

    @Override
    public void setNewData(@Nullable List<AdBankCardBean> data) {
        super.setNewData(data);

        selectedPosition = -1;
        // A null or empty list keeps the previous flag array, while selectedPosition still returns
        // to -1.
        if (null != data && data.size() > 0) {
            checkedStates = new SparseBooleanArray(data.size());
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, AdBankCardBean item) {
        bindItem(baseViewHolder, item);
    }

    protected void bindItem(@NonNull BaseViewHolder baseViewHolder, AdBankCardBean bean) {
        TextView titleTv = baseViewHolder.itemView.findViewById(R.id.titleTv);
        ImageView arrowIv = baseViewHolder.itemView.findViewById(R.id.arrowIv);

        if (bean.isCredits()) {
            String credits = bean.getAdCredits();
            // An empty credit value is shown as zero. For example, "" renders as the credits label
            // followed by " ($0)", while "12.5" gives " ($12.5)".
            if (StringUtils2.isEmpty(credits)) {
                credits = "0";
            }
            titleTv.setText(StringUtils2.getString(R.string.post_txt_ad_credits) + " ($" + credits + ")");
        } else {
            titleTv.setText(StringUtils2.getString(R.string.post_txt_ad_card_ending) + " " + bean.getCardNumber());
        }

        int position = baseViewHolder.getAdapterPosition();
        arrowIv.setImageResource(checkedStates.get(position)
                ? R.drawable.common_icon_select_hover : R.drawable.icon_post_unchecked);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * For example, after setNewData, choosing row 1 sets flag 1 and redraws it; choosing row 0
     * next clears flag 1 and redraws both rows.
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
}
