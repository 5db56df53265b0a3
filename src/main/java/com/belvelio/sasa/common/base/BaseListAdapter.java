package com.belvelio.sasa.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * ListView adapter over a list of T: each row inflates getLayoutId() once, keeps its views in a
 * ViewHolder2 and is bound by the subclass (bindItem or bindViewHolder). A click on a row goes to
 * the item click listener.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /** Receives row clicks. */
    public interface ItemClickListener<T> {
        boolean onClick2(T item, int position);
    }

    protected final Context context;
    protected List<T> list;
    private ItemClickListener<T> itemClickListener;

    public BaseListAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    /** Shows items itself: later changes to that list show after notifyDataSetChanged(). */
    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.list = items != null ? items : new ArrayList<>();
    }

    public abstract int getLayoutId();

    /** Binds item to the row; subclasses override this or bindViewHolder. */
    public void bindItem(ViewHolder2 holder, T item, int position, View rootView) {
    }

    public void bindViewHolder(ViewHolder2 holder, T item, int position, View rootView) {
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void clear() {
        list.clear();
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null) list.addAll(items);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        T item = getItem(position);
        if (itemClickListener != null) {
            convertView.setOnClickListener(v -> itemClickListener.onClick2(item, position));
        }
        bindItem(holder, item, position, convertView);
        bindViewHolder(holder, item, position, convertView);
        return convertView;
    }
}
