/*
 * Lists editing tools in a RecyclerView, one inflated row_editing_tools row per ToolItem showing
 * its label and icon, and reports a tapped row's ToolType to an optional listener. Rows are bound
 * by adapter position, while a tap reads the item at the holder's layout position from the same
 * tools list, so the list must match what is on screen.
 */
package com.belvelio.sasa.post.business.photoeditor.tools;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;

import java.util.ArrayList;
import java.util.List;

public class EditingToolsAdapter extends RecyclerView.Adapter<EditingToolsAdapter.ToolViewHolder> {

    /**
     * May stay null; taps are then ignored.
     */
    private OnToolSelectedListener listener;
    private List<ToolItem> tools = new ArrayList<>();

    class ToolItem {
        private String label;
        private int iconRes;
        private ToolType toolType;
    }

    public interface OnToolSelectedListener {
        void onToolSelected(ToolType toolType);
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_editing_tools, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        // position indexes tools directly, so getItemCount must report the list's current size.
        ToolItem item = tools.get(position);
        holder.titleView.setText(item.label);
        holder.iconView.setImageResource(item.iconRes);
    }

    @Override
    public int getItemCount() {
        return tools.size();
    }

    class ToolViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        /**
         * The click listener is set once per holder, and the item is looked up when the tap
         * happens, so a recycled holder reports the row it shows now.
         */
        ToolViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.imgToolIcon);
            titleView = itemView.findViewById(R.id.txtTool);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onToolSelected(tools.get(getLayoutPosition()).toolType);
                    }
                }
            });
        }
    }
}
