/*
 * Flattens WalletAirtimeBundlesCheckBean categories into one list in which each category object is
 * followed by its OptionBean entries. Categories are shown as headings and options as selectable
 * chips. The runtime class of each element decides its view type, its holder and how it is bound,
 * so positions count headings and options alike. A tap on an option moves the single mark kept in
 * selectedStates and selectedPosition and reports the option through OnOptionClickListener.
 * setData must run before any binding, since it is what creates selectedStates.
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
import com.belvelio.sasa.wallet.bean.WalletAirtimeBundlesCheckBean;

import java.util.ArrayList;
import java.util.List;

public class AirtimeBundlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ItemType {TITLE_TYPE, ITEM_CONTENT}

    private OnOptionClickListener listener;
    private SparseBooleanArray selectedStates;   // 记录每个位置是否被选择
    private int selectedPosition = -1;
    /**
     * Holds category and option objects side by side, which is why the element type is Object.
     */
    private List<Object> items;
    private Context context;

    public AirtimeBundlesAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setData(List<WalletAirtimeBundlesCheckBean> items) {
        this.items.clear();
        int count = 0;
        // Example: categories with 2 and 3 options give [cat1, o1, o2, cat2, o3, o4, o5], so count
        // is 5 and positions run from 0 to 6.
        for (WalletAirtimeBundlesCheckBean item : items) {
            this.items.add(item);
            this.items.addAll(item.getOption());
            count += item.getOption().size();
        }
        // count only sets the initial capacity; marks are still keyed by position in the full
        // list, headings included.
        selectedStates = new SparseBooleanArray(count);
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Headings map to type 0 and options to type 1; any other element yields -1, which
        // onCreateViewHolder handles like a content row.
        if (items.get(position) instanceof WalletAirtimeBundlesCheckBean)
            return ItemType.TITLE_TYPE.ordinal();
        if (items.get(position) instanceof WalletAirtimeBundlesCheckBean.OptionBean)
            return ItemType.ITEM_CONTENT.ordinal();
        return -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.TITLE_TYPE.ordinal()) {
            return new AirTitleTypoViewHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_title, parent, false));
        }
        return new AirContentAltViewHolder(LayoutInflater.from(context).inflate(R.layout.view_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AirTitleTypoViewHolder) {
            AirTitleTypoViewHolder h = (AirTitleTypoViewHolder) holder;
            WalletAirtimeBundlesCheckBean item = (WalletAirtimeBundlesCheckBean) items.get(position);
            // A heading row shows only the category text.
            h.titleText.setText(item.getCategory());
        }
        if (holder instanceof AirContentAltViewHolder) {
            AirContentAltViewHolder h = (AirContentAltViewHolder) holder;
            WalletAirtimeBundlesCheckBean.OptionBean item = (WalletAirtimeBundlesCheckBean.OptionBean) items.get(position);
            h.contentText.setText(item.getText());
            // A true mark gives a solid green chip with white text, and an unmarked chip gets the
            // green outline with main-color text.
            h.contentText.setBackground(context.getResources().getDrawable(selectedStates.get(position) ? R.drawable.bg_corner_solid_green : R.drawable.bg_corner_stroke_green));
            h.contentText.setTextColor(context.getResources().getColor(selectedStates.get(position) ? R.color.white : R.color.color_main));
            // The handler is attached to contentText rather than the whole row, so only a tap on
            // the chip text selects it.
            h.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected option returns early, so the listener is not
                    // called again.
                    if (selectedPosition == position) return;

                    selectedStates.put(position,true);
                    if (listener != null) {
                        listener.onItemClick(item, position);
                    }

                    // 之前选择与此次选择不同的Item进行状态取消
                    if (selectedPosition > -1) {
                        selectedStates.put(selectedPosition, false);
                        notifyItemChanged(selectedPosition);
                    }

                    // Example: with option 2 marked, tapping 5 leaves states {2: false, 5: true}
                    // and selectedPosition 5.
                    selectedPosition = position;
                    // This redraws all rows so the new mark shows; the call above only refreshes
                    // the old row.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface OnOptionClickListener {
        void onItemClick(WalletAirtimeBundlesCheckBean.OptionBean bean, final int position);
    }
}
