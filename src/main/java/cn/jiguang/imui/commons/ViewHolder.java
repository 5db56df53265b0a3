package cn.jiguang.imui.commons;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the message list: binds one item.
 */
public abstract class ViewHolder<DATA> extends RecyclerView.ViewHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(DATA data);

    /** Called by the adapter when the row is recycled. */
    public void onViewRecycled1(ViewHolder holder) {
    }
}
