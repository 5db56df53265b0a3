/*
 * Lists every PhotoFilter constant in enum order. Binding turns each constant's name into a
 * readable label. A tap sends the filter at the holder's current position to the FilterListener.
 */
package com.belvelio.sasa.post.business.photoeditor.filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;

import java.util.Locale;

import ja.burhanrashid52.photoeditor.PhotoFilter;

/** The horizontal list of photo filters, one named cell per filter; a tap applies it. */
public class FilterViewAdapter extends RecyclerView.Adapter<FilterViewAdapter.FilterHolder> {
    private final FilterListener listener;
    /**
     * values() returns the constants in declaration order; adapter positions index straight into
     * this array.
     */
    private final PhotoFilter[] filters = PhotoFilter.values();

    public FilterViewAdapter(FilterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_filter_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        // BLACK_WHITE is shown as "Black white".
        String name = filters[position].name().replace('_', ' ').toLowerCase(Locale.ROOT);
        // Locale.ROOT keeps the lowercasing the same whatever the device locale; only the first
        // char is raised back, which needs a non-empty name, and enum names never are empty.
        holder.nameView.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
    }

    @Override
    public int getItemCount() {
        return filters.length;
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        FilterHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtFilterName);
            itemView.setOnClickListener(v -> {
                // NO_POSITION occurs while the item is being removed or before layout, and such
                // taps are dropped.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.onFilterSelected(filters[position]);
                }
            });
        }
    }
}
