/*
 * Shows QueryAirtimeDataBean entries as selectable chips and keeps at most one marked. setData
 * copies the entries into the adapter's own list and creates selectedStates, so it must run before
 * binding or clearSelection. Each bound row reads its flag to choose its look. A tap marks the
 * row, reports it through OnDataSelectListener, unmarks the previous row and records the new
 * selectedPosition.
 */
package com.belvelio.sasa.wallet.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.QueryAirtimeDataBean;

import java.util.ArrayList;
import java.util.List;

public class AirtimeDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ItemType {TITLE_TYPE, ITEM_CONTENT}

    private OnDataSelectListener listener;
    private SparseBooleanArray selectedStates;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private List<QueryAirtimeDataBean> items;
    private Context context;

    public AirtimeDataAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setListener(OnDataSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the blank type only for an empty list; every row of a non-empty list is a
        // content row.
        if (items.size()<=0) return ItemType.TITLE_TYPE.ordinal();
        return ItemType.ITEM_CONTENT.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.TITLE_TYPE.ordinal()) {
            // PlainViewHolder gets no data in onBindViewHolder; only content holders are filled.
            return new PlainViewHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_data_blank_airtime, parent, false));
        }
        return new AirContentCopyViewHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_content_airtime, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QueryAirtimeDataBean item = items.get(position);
        if (holder instanceof AirContentCopyViewHolder) {
            AirContentCopyViewHolder h = (AirContentCopyViewHolder) holder;
            h.contentText.setText(item.getDisplayText());
            // A true mark gives a solid green background with white text; an unmarked row shows
            // the green outline and main-color text.
            h.contentText.setBackground(context.getResources().getDrawable(selectedStates.get(position)?R.drawable.bg_corner_solid_green:R.drawable.bg_corner_stroke_green));
            h.contentText.setTextColor(context.getResources().getColor(selectedStates.get(position)?R.color.white:R.color.color_main));
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A second tap on the selected row returns at once, so the listener fires only
                    // on a real change.
                    if (selectedPosition == position) return;
                    selectedStates.put(position, true);
                    if (listener != null) {
                        listener.onItemSelected(item, position);
                    }
                    if (selectedPosition > -1) {
                        // 之前的被选择项设置为false
                        selectedStates.put(selectedPosition, false);
                        // 更新Item
                        notifyItemChanged(selectedPosition);
                    }
                    // Example: with row 1 selected, tapping row 3 ends with row 3 marked, row 1
                    // cleared and selectedPosition 3.
                    selectedPosition = position;
                    // This redraws every row so the newly marked one repaints.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setData(List<QueryAirtimeDataBean> items) {
        this.items.clear();
        this.items.addAll(items);
        // New data starts with no marks and no selected position.
        selectedStates = new SparseBooleanArray(items.size());
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Clears marks but keeps the data; it relies on setData having created selectedStates.
     */
    public void clearSelection() {
        selectedStates.clear();
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public interface OnDataSelectListener {
        void onItemSelected(QueryAirtimeDataBean item, int position);
    }
}
