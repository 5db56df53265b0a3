/*
 * A RecyclerView adapter for subscription options where only one can be selected. bindItem shows
 * the title and price and styles each row from its selected flag. Clicking a row calls selectItem,
 * which flags only that row, stores it and redraws the whole list.
 */
package com.belvelio.sasa.watch.business.home;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.WatchSubscriptionBean;

import java.util.List;

public class WatchSubscriptionAdapter extends BaseQuickAdapter {
    /**
     * Null until selectItem runs, even when the data arrives with an item already flagged as
     * selected.
     */
    WatchSubscriptionBean selectedItem;
    @Override
    protected void convert(@NonNull BaseViewHolder holder, Object o) {
        // The list must contain only WatchSubscriptionBean objects; any other type throws
        // ClassCastException.
        bindItem(holder,(WatchSubscriptionBean)o);
    }

    public WatchSubscriptionAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
    }

    protected void bindItem(@NonNull BaseViewHolder holder, WatchSubscriptionBean item) {
        holder.setText(R.id.tv_name, item.getTitle());
        // For example, price 9.99 with currency "USD" shows as "9.99 USD".
        holder.setText(R.id.tv_price, item.getPrice() + " " + item.getCurrency());
        if (item.isSelected()) {
            showSelected(holder);
        } else {
            showUnselected(holder);
        }
       holder.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the row's position when clicked, not when bound, so it stays correct after
                // the list changes.
                selectItem(holder.getLayoutPosition());
            }
        });
    }

    private void showSelected(BaseViewHolder holder) {
        RelativeLayout ll_item = (RelativeLayout) holder.getView(R.id.rl_root);
        ll_item.setBackgroundResource(R.drawable.watch_bg_btn_subscription_green);
        holder.getView(R.id.iv_select).setVisibility(View.VISIBLE);
    }

    private void showUnselected(BaseViewHolder holder) {
        RelativeLayout ll_item = (RelativeLayout) holder.getView(R.id.rl_root);
        ll_item.setBackgroundResource(R.drawable.watch_bg_btn_subscription_gary);
        holder.getView(R.id.iv_select).setVisibility(View.GONE);
    }

    public void selectItem(int position) {
        List<WatchSubscriptionBean> list = getData();
        // A position outside the list clears every flag and leaves selectedItem unchanged.
        for (int i = 0; i < list.size(); i++) {
            if (position == i) {
                selectedItem = list.get(i);
                selectedItem.setSelected(true);
            } else {
                list.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }
    public WatchSubscriptionBean getSelectedItem() {
        return selectedItem;
    }
}
