package com.belvelio.sasa.post.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.groupedadapter.holder.BaseViewHolder;

/**
 * RecyclerView adapter over groups: each group is an optional header, its children and an optional
 * footer, laid out one after another. Positions are worked out from the subclass's counts on every
 * call, so the subclass only has to keep its data and call the notify methods.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int KIND_HEADER = 0;
    private static final int KIND_FOOTER = 1;
    private static final int KIND_CHILD = 2;

    /** View types used when a subclass doesn't choose its own; kept clear of small subclass types. */
    private static final int DEFAULT_HEADER_TYPE = 1001;
    private static final int DEFAULT_FOOTER_TYPE = 1002;
    private static final int CHILD_TYPE = 1003;

    protected Context context;
    /** Position of the last getItemViewType call; onCreateViewHolder picks the layout by its kind. */
    private int lastTypePosition;
    /** The kind each view type was handed out for (RecyclerView may ask other positions' types before creating a holder). */
    private final android.util.SparseIntArray typeKinds = new android.util.SparseIntArray();

    public GroupedRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return DEFAULT_HEADER_TYPE;
    }

    public int getFooterViewType(int groupPosition) {
        return DEFAULT_FOOTER_TYPE;
    }

    // ---------- positions ----------

    private int groupItemCount(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    private int groupStart(int groupPosition) {
        int start = 0;
        for (int g = 0; g < groupPosition; g++) {
            start += groupItemCount(g);
        }
        return start;
    }

    /** {group, kind, child index} of an adapter position; group -1 when out of range. */
    private int[] locate(int position) {
        int start = 0;
        int groups = getGroupCount();
        for (int g = 0; g < groups; g++) {
            int count = groupItemCount(g);
            if (position < start + count) {
                int offset = position - start;
                if (hasHeader(g)) {
                    if (offset == 0) {
                        return new int[]{g, KIND_HEADER, -1};
                    }
                    offset--;
                }
                if (offset < getChildrenCount(g)) {
                    return new int[]{g, KIND_CHILD, offset};
                }
                return new int[]{g, KIND_FOOTER, -1};
            }
            start += count;
        }
        return new int[]{-1, KIND_CHILD, -1};
    }

    /** The group an adapter position falls in, or -1 when out of range. */
    public int getGroupPositionForPosition(int position) {
        return locate(position)[0];
    }

    /** The child index of an adapter position within the group, or -1 when it is no child of it. */
    public int getChildPositionForPosition(int groupPosition, int position) {
        int[] at = locate(position);
        return at[0] == groupPosition && at[1] == KIND_CHILD ? at[2] : -1;
    }

    @Override
    public int getItemCount() {
        return groupStart(getGroupCount());
    }

    @Override
    public int getItemViewType(int position) {
        lastTypePosition = position;
        int[] at = locate(position);
        int type = CHILD_TYPE;
        if (at[1] == KIND_HEADER) {
            type = getHeaderViewType(at[0]);
        } else if (at[1] == KIND_FOOTER) {
            type = getFooterViewType(at[0]);
        }
        typeKinds.put(type, at[1]);
        return type;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int kind = typeKinds.get(viewType, locate(lastTypePosition)[1]);
        int layout;
        if (kind == KIND_HEADER) {
            layout = getHeaderLayout(viewType);
        } else if (kind == KIND_FOOTER) {
            layout = getFooterLayout(viewType);
        } else {
            layout = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[0] < 0) {
            return;
        }
        if (at[1] == KIND_HEADER) {
            onBindHeaderViewHolder(holder, at[0]);
        } else if (at[1] == KIND_FOOTER) {
            onBindFooterViewHolder(holder, at[0]);
        } else {
            onBindChildViewHolder(holder, at[0], at[2]);
        }
    }

    // ---------- notifications ----------

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyHeaderChanged(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < getGroupCount() && hasHeader(groupPosition)) {
            notifyItemChanged(groupStart(groupPosition));
        }
    }

    public void notifyGroupChanged(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            notifyItemRangeChanged(groupStart(groupPosition), groupItemCount(groupPosition));
        }
    }

    /** Call after groups were appended: every item from groupPosition to the end is new. */
    public void notifyGroupsInsertedFrom(int groupPosition) {
        int start = groupStart(groupPosition);
        int count = getItemCount() - start;
        if (count > 0) {
            notifyItemRangeInserted(start, count);
        }
    }

    /** Call after a child was inserted at childPosition of the group. */
    public void notifyChildInserted(int groupPosition, int childPosition) {
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            int position = groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
            notifyItemInserted(position);
        }
    }
}
