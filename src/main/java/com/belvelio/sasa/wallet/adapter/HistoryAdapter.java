/*
 * Lists BrundyBuyHistoryBean.ListDTO purchase entries and reports taps by position. The list
 * passed to the constructor is held by reference. bindItem fills each row's title, formatted date
 * and price. A tap hands the row position to OnHistoryClickListener, which can then map that
 * position back to its entry through getItems.
 */
package com.belvelio.sasa.wallet.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.wallet.R;
import com.belvelio.sasa.wallet.bean.BrundyBuyHistoryBean;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {
    private Activity activity;

    private int selectedIndex = 0;

    private List<BrundyBuyHistoryBean.ListDTO> items;

    private OnHistoryClickListener listener;

    public HistoryAdapter(Activity activity, List<BrundyBuyHistoryBean.ListDTO> data) {
        this.activity = activity;
        this.items = data;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHistoryViewHolder(parent, viewType);
    }

    @NonNull
    public HistoryViewHolder createHistoryViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHistoryViewHolder is the only place holders are made.
        bindItem((HistoryViewHolder) holder, position);
    }

    public void bindItem(@NonNull HistoryViewHolder holder, int position) {
        BrundyBuyHistoryBean.ListDTO bean = items.get(position);

        holder.title.setText(bean.getTitle());
        // The raw date and a pattern running from year to seconds are handed to TimeUtil to
        // produce the shown text.
        holder.time.setText(TimeUtil.formatWithPattern(bean.getDate(), "yyyy-MM-dd HH:mm:ss"));
        // Currency and price are joined with no space between them, so "$" and "5.00" give
        // "$5.00".
        holder.number.setText(bean.getCurrency() + bean.getPrice());
        holder.itemView.setOnClickListener(view -> {
            // The position is captured when the row is bound, and that value is what the listener
            // receives.
            onItemClicked(position, view);
        });
    }

    private void onItemClicked(int position, View view) {
        // No null check is made here, so setListener must be called before any row can be tapped.
        listener.onItemClick(position);
    }

    @Override
    public int getItemCount() {
        // The constructor's list must be non-null, since size is read without a check.
        return items.size();
    }

    public void setListener(OnHistoryClickListener onHistoryClickListener) {
        this.listener = onHistoryClickListener;
    }

    public interface OnHistoryClickListener {
        void onItemClick(int pos);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView bankName;
        TextView title;
        TextView time;
        TextView number;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            bankName = itemView.findViewById(R.id.tv_bank_name);
            title = itemView.findViewById(R.id.tv_title);
            time = itemView.findViewById(R.id.tv_time);
            number = itemView.findViewById(R.id.tv_number);

        }
    }

    /**
     * Returns the same list object the adapter draws from, so a position from onItemClick indexes
     * straight into it.
     */
    public List<BrundyBuyHistoryBean.ListDTO> getItems() {
        return items;
    }
}
