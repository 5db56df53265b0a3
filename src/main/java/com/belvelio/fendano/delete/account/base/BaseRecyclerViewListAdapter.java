/*
 * RecyclerView adapter base that holds a list of items with an optional header view and footer
 * view. getItemCount and getItemViewType decide the slots, with type 0 for the header, 2 for the
 * footer and 1 for items. createHolder wraps the header, the footer or a subclass view in one
 * holder class, and every holder is bound through bindItemView. In a grid, header rows span the
 * full width.
 */
package com.belvelio.fendano.delete.account.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewListAdapter<T> extends RecyclerView.Adapter {

    /**
     * Replaced wholesale by setItems, and subclasses read it by adapter position.
     */
    public List<T> items = new ArrayList<>();
    public Context context;
    private View headerView;
    private View footerView;

    public BaseRecyclerViewListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder returns only this holder class.
        bindHolder(((BaseListViewList3Holder) holder), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public BaseListViewList3Holder createHolder(@NonNull ViewGroup parent, int viewType) {
        if (headerView != null && viewType == 0) {
            return new BaseListViewList3Holder(headerView);
        }

        if (footerView != null && viewType == 2) {
            return new BaseListViewList3Holder(footerView);
        }

        // Any other type gets a subclass view, including 0 or 2 when no header or footer is set.
        return new BaseListViewList3Holder(createItemView(parent, viewType));
    }

    protected abstract View createItemView(@NonNull ViewGroup parent, int viewType);


    public void bindHolder(@NonNull BaseListViewList3Holder holder, int position) {
        // The adapter position is passed unchanged, so with a header set, position 1 is the first
        // non-header slot. Header and footer holders also come through here.
        bindItemView(holder.itemView, position);
    }

    protected abstract void bindItemView(View itemView, int position);

    @Override
    public int getItemViewType(int position) {
        if (this.headerView == null && this.footerView == null) {
            return 1;
        } else if (this.headerView != null && position == 0) {
            return 0;
        } else {
            // Example: with a footer, no header and 3 items, the count is 4, so position 3 is type
            // 2.
            if (this.footerView != null && position == this.getItemCount() - 1) {
                return 2;

            } else return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // One slot is added when a header is set, otherwise one when a footer is set. For example,
        // a header and 5 items give 6.
        int count = items.size();
        if (headerView != null) {
            count += 1;
            return count;
        }
        if (footerView != null) {
            count += 1;
        }
        return count;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header rows take every span, and all other rows take one.
                    return BaseRecyclerViewListAdapter.this.getItemViewType(position) == 0 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setItems(List<T> items) {
        // Keeps the caller's list itself, then redraws every row.
        this.items = items;
        notifyDataSetChanged();
    }

    public static class BaseListViewList3Holder extends RecyclerView.ViewHolder {
        public BaseListViewList3Holder(View itemView) {
            super(itemView);
        }
    }

}
