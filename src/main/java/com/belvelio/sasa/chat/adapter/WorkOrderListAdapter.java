/*
 * Lists work-order records as rows of title and creation time, and turns a tap on a row into a bus
 * event carrying that record. Records arrive in batches through addRecords, which keeps one
 * growing list and redraws all rows. Binding reads from that list by position.
 */
package com.belvelio.sasa.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.WorkListRecord;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;

import java.util.List;

public class WorkOrderListAdapter extends RecyclerView.Adapter {

    private List<WorkListRecord> records;
    /**
     * Used to inflate rows, in place of the parent view's context.
     */
    private final Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((WorkOrderListViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public WorkOrderListAdapter(Context context){
        this.context = context;
    }

    /**
     * The first call keeps the given list itself, so later calls append into that same
     * caller-owned list. For example, two batches of 10 give 20 rows.
     */
    public void addRecords(List<WorkListRecord> records) {
        if (this.records == null) {
            this.records = records;
        } else {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    @NonNull
    public WorkOrderListViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WorkOrderListViewHolder(LayoutInflater.from(context).inflate(R.layout.item_work_order, parent, false));
    }

    public void bindItem(@NonNull WorkOrderListViewHolder holder, int position) {
        String title = this.records.get(position).getTitle();
        // A null or empty title is replaced by an empty string before display; the creation time
        // below gets the same treatment.
        if (TextUtils.isEmpty(title)){
            title = "";
        }
        holder.titleView.setText(title);

        String timeString = this.records.get(position).getCreateTime();
        if (TextUtils.isEmpty(timeString)){
            timeString = "";
        }
        holder.timeView.setText(timeString);

        // The listener is replaced on each bind and reads the record at the position given at bind
        // time. It posts that record under CUSTOMER_SERVICE_REPORTER_SEND for whatever observes
        // that key.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveBus.getInstance().post(LiveBusKey.CUSTOMER_SERVICE_REPORTER_SEND, records.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        if (records == null) {
            return 0;
        }
        return records.size();
    }

    public static class WorkOrderListViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;

        public WorkOrderListViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
        }
    }
}
