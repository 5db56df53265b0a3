/*
 * A payment method picker like the pay card list, but the selected row also changes its text color
 * and only that row shows a check icon. setNewData swaps the rows and resets the selection. Flags
 * in checkedStates are read by adapter position on every bind to choose both the icon and the
 * color.
 */
package com.belvelio.sasa.post.business.ad.adapter;

import android.util.SparseBooleanArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.AdBankCardBean;

import java.util.List;

public class PostAdSelectPayCardListAdapter extends BaseQuickAdapter<AdBankCardBean, BaseViewHolder> {
    private int selectedPosition = -1;
    /**
     * The array starts empty rather than null, so rows bound before any setNewData all read false
     * and show as unselected.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    public PostAdSelectPayCardListAdapter() {
        super(R.layout.adapter_ad_behavior_choice);
    }

    @Override
    public void setNewData(@Nullable List<AdBankCardBean> data) {
        super.setNewData(data);

        // A non-empty list gets a fresh array, which drops every old flag. A null or empty list
        // keeps the old flags but still resets selectedPosition to -1.
        selectedPosition = -1;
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
            // The credit amount is appended as returned, with no fallback for an empty value.
            titleTv.setText(StringUtils2.getString(R.string.post_txt_ad_credits) + " :$ " + bean.getAdCredits());
        } else {
            titleTv.setText(StringUtils2.getString(R.string.post_txt_ad_card_ending) + " " + bean.getCardNumber());
        }

        int position = baseViewHolder.getAdapterPosition();
        // Resource 0 leaves unselected rows with no image at all, instead of an unchecked icon.
        arrowIv.setImageResource(checkedStates.get(position) ? R.drawable.post_ad_icon_select_ok : 0);
        titleTv.setTextColor(checkedStates.get(position)
                ? ContextCompat.getColor(mContext, R.color.color_main)
                : ContextCompat.getColor(mContext, R.color.text_color_blue_purple));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * For example, with row 0 selected, choosing 2 sets flag 2, clears flag 0, and redraws row 0
     * (no icon, blue-purple text) and then row 2 (check icon, main color).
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
