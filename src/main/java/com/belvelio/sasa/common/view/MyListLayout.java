/*
 * Hosts the ListView from its inflated layout and fills it with ItemData rows through the inner
 * ItemAdapter. Each row is drawn either as an ItemLayout or as an empty spacer. setData stores the
 * list and the click listener, then calls refresh, which builds a new adapter for each distinct
 * list and otherwise only notifies the existing one. The adapter reads hasIcon and the listener
 * when a row is bound, so changes to them appear on the next bind. A row tap can start an
 * activity, report the item id and position, or do both.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.base.BaseListAdapter;
import com.belvelio.sasa.common.base.ViewHolder2;
import com.belvelio.sasa.common.util.ImageUtils;

import java.util.List;

public class MyListLayout extends LinearLayout {
    private boolean hasIcon = true;
    public ListView listView;
    private List<ItemData> items;
    private BaseAdapter adapter;
    private ItemClickListener itemClickListener;

    public MyListLayout(Context context) {
        this(context, null);
    }

    public MyListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public MyListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.view_custom_listlayout, this, true);
        listView = view.findViewById(R.id.mListView);
    }

    public void setData(List<ItemData> items, ItemClickListener listener) {
        this.itemClickListener = listener;
        // This compares references, so passing the same list instance keeps the adapter and
        // refresh only notifies it.
        if (this.items != items) {
            adapter = null;
        }
        this.items = items;
        refresh();
    }

    /**
     * The adapter is built on the first call and again after setData gives a new list. Other calls
     * only notify, so changes must be made to the list last given.
     */
    public void refresh() {
        if (adapter == null) {
            adapter = new ItemAdapter(getContext(), items);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This does not refresh the list, so the change appears only when rows are bound again.
     */
    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    public class ItemAdapter extends BaseListAdapter<ItemData> {
        private Context context;

        /**
         * The context is kept so row taps can start activities.
         */
        public ItemAdapter(Context context, List<ItemData> items) {
            super(context, items);
            this.context = context;
        }

        @Override
        public int getLayoutId() {
            return R.layout.view_custom_listlayout_item;
        }

        @Override
        public void bindItem(ViewHolder2 vh, final ItemData item, final int position, final View rootView) {

            // Row views are recycled, so each branch below sets every state it touches, including
            // visibility, clickability and listeners. Otherwise a reused row would keep the
            // settings of the item it showed before.
            View emptyLL = vh.findView(R.id.emptyLL);
            final ItemLayout itemLayout = (ItemLayout) vh.findView(R.id.itemLayout);

            // An empty item becomes an inert spacer, and its listeners are cleared so a recycled
            // row cannot fire an old handler.
            if (item.isEmptyItem()) {
                emptyLL.setVisibility(VISIBLE);
                itemLayout.setVisibility(GONE);
                emptyLL.setFocusable(false);
                emptyLL.setClickable(false);
                rootView.setClickable(false);
                rootView.setFocusable(false);
                emptyLL.setOnClickListener(null);
                rootView.setOnClickListener(null);
            } else {
                // This restores the clickable state that an earlier empty-item bind of this
                // recycled row may have turned off.
                rootView.setFocusable(true);
                rootView.setClickable(true);
                emptyLL.setVisibility(GONE);
                itemLayout.setVisibility(VISIBLE);
                if (hasIcon) {
                    // When an item has both a resource id and a URL, the resource is set first and
                    // the URL load is started after it.
                    if (item.getIconResId() > 0) {
                        itemLayout.iconView.setImageResource(item.getIconResId());
                    }
                    if (item.getIconSize() > 0) {
                        itemLayout.setIconSize(item.getIconSize());
                    }
                    if (!TextUtils.isEmpty(item.getIconUrl())) {
                        ImageUtils.loadImageWithDefault(itemLayout.iconView, item.getIconUrl());
                    }
                    itemLayout.iconView.setVisibility(VISIBLE);
                } else {
                    itemLayout.iconView.setVisibility(GONE);
                }

                // The divider is shown by default and hidden under the last row or before a
                // spacer. For example, for the list A, B, empty, C: A shows a divider, while B and
                // C hide theirs.
                itemLayout.setLineVisibility(true);
                // The last position is checked first, so reading position + 1 in the next branch
                // cannot go past the end of the list.
                if (position == this.list.size() - 1) {
                    itemLayout.setLineVisibility(false);
                } else if (this.list.get(position + 1).isEmptyItem()) {
                    itemLayout.setLineVisibility(false);
                }
                itemLayout.setArrowVisibility(item.isShowArrow());
                itemLayout.setLabelText(item.getLabel());
                itemLayout.setValue(item.getValue());
                itemLayout.setTag(R.id.tag_key, item.getId());
                // A new listener is made on each bind and captures this item and its position.
                itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These two checks are independent, so one tap can both start the target
                        // activity and notify the listener.
                        if (item.getTargetClass() != null) {
                            Intent intent = new Intent();
                            intent.setClass(context, item.getTargetClass());
                            context.startActivity(intent);
                        }
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item.getId(), position);
                        }
                    }
                });
            }
        }
    }
}
