/*
 * Shows QueryAirtimeVoiceBean entries as tappable chips and keeps at most one chip highlighted.
 * setData replaces the list and creates the selectedStates array, so it must run before any bind
 * or clearSelection. onBindViewHolder paints each row from its mark and installs a click handler
 * that moves the mark and reports the picked entry through ItemSelectListener. selectedPosition
 * names the marked row, and selectedStates holds the per-position flags that binding reads.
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
import com.belvelio.sasa.wallet.bean.QueryAirtimeVoiceBean;

import java.util.ArrayList;
import java.util.List;

public class AirtimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The ordinals of this enum are the view type codes, so TITLE_TYPE is 0 and ITEM_CONTENT is 1.
     */
    public enum ItemType {TITLE_TYPE, ITEM_CONTENT}

    private ItemSelectListener listener;
    private SparseBooleanArray selectedStates;
    /**
     * -1 means nothing is selected; any other value is the index of the row whose mark is true.
     */
    private int selectedPosition = -1;
    private List<QueryAirtimeVoiceBean> items;
    private Context context;

    public AirtimeAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The title type is returned only while the list is empty; in any non-empty list every row
        // gets the content type.
        if (items.size()<=0) return ItemType.TITLE_TYPE.ordinal();
        return ItemType.ITEM_CONTENT.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.TITLE_TYPE.ordinal()) {
            return new AirTitleViewHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_voice_blank_airtime, parent, false));
        }
        return new AirContentViewHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_voice_airtime, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        QueryAirtimeVoiceBean item = items.get(position);
        if (holder instanceof AirTitleViewHolder) {
           AirTitleViewHolder h = (AirTitleViewHolder) holder;
           h.titleText.setText("NODE");
        }
        if (holder instanceof AirContentViewHolder) {
            AirContentViewHolder h = (AirContentViewHolder) holder;
            h.contentText.setText(item.getDisplayText());
            // A true mark gives a solid green background with white text, and an unmarked row gets
            // the green outline with main-color text.
            h.contentText.setBackground(context.getResources().getDrawable(selectedStates.get(position)?R.drawable.bg_corner_solid_green:R.drawable.bg_corner_stroke_green));
            h.contentText.setTextColor(context.getResources().getColor(selectedStates.get(position)?R.color.white:R.color.color_main));
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, so the listener is
                    // not told twice about the same choice.
                    if (selectedPosition==position) return;
                    selectedStates.put(position, true);
                    if(listener != null){
                        listener.onItemSelected(item, position);
                    }
                    // Example: with row 2 selected, tapping row 5 sets 5 to true, clears 2 and
                    // ends with selectedPosition 5.
                    if(selectedPosition>-1){
                        selectedStates.put(selectedPosition, false);
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = position;
                    // This redraws every row so the new mark shows; notifyItemChanged above only
                    // refreshes the old row.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setData(List<QueryAirtimeVoiceBean> items) {
        this.items.clear();
        this.items.addAll(items);
        // A new list starts with no marked positions and no selected position.
        // clearSelection resets both.
        selectedStates = new SparseBooleanArray(items.size());
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Drops all marks but keeps the list; setData must have run first, because selectedStates is
     * null until then.
     */
    public void clearSelection() {
        selectedStates.clear();
        selectedPosition = -1;
        notifyDataSetChanged();
    }



    public interface ItemSelectListener {
        void onItemSelected(QueryAirtimeVoiceBean item, int position);
    }
}
