/*
 * Backs a RecyclerView list of categories in which each row toggles a selected flag stored on its
 * CategoryResultEntity, up to 20 selections. The list can be loaded with a preselection given
 * either as entities or as ids, both matched by id. selectedCount decides the row icons: once it
 * reaches the limit, unselected rows show a disabled icon and taps on them are ignored.
 * getSelectedItems rebuilds the selection from the flags each time it is called.
 */
package com.belvelio.sasa.watch.business.profile.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.CategoryResultEntity;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CategoryResultEntity> items;
    /**
     * Upper bound on selected categories. Once it is reached, rows can only be deselected.
     */
    private final int maxSelectCount = 20;
    /**
     * Compared with maxSelectCount during binding to pick the icon for unselected rows. It is
     * recomputed from the flags on each tap and increased once for each id match when items are
     * loaded.
     */
    private int selectedCount;

    public CategoryListAdapter(Context context) {
        this.context = context;
    }

    public List<CategoryResultEntity> getItems() {
        return this.items;
    }

    /**
     * 取已选择分类
     */
    public List<CategoryResultEntity> getSelectedItems() {
        // Returns a new list in item order, or an empty one when no items have been set.
        List<CategoryResultEntity> selectedItems = new ArrayList<>();
        if (this.getItems() == null) {
            return selectedItems;
        }
        for (int i = 0; i < this.getItems().size(); i++) {
            if (this.getItems().get(i).isSelected()) {
                selectedItems.add(this.getItems().get(i));
            }
        }
        return selectedItems;
    }

    /**
     * 以已选择分类设置数据源
     *
     * @param items    分类列表
     * @param selected 已选择分类
     */
    public void setItemsWithSelection(List<CategoryResultEntity> items, List<CategoryResultEntity> selected) {
        // The selected flags are set on the given entities themselves, so the passed list is
        // changed in place. A null or empty selection only installs the items.
        this.items = items;
        if (selected != null && selected.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < selected.size(); j++) {
                    // Entities are matched by id rather than by reference, so a selection taken
                    // from another list instance still applies.
                    if (items.get(i).getId().equals(selected.get(j).getId())) {
                        items.get(i).setSelected(true);
                        selectedCount++;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 以已选择分类设置数据源
     *
     * @param items 分类列表
     * @param ids   已选择分类的id列表
     */
    public void setItemsWithIds(List<CategoryResultEntity> items, List<String> ids) {
        this.items = items;
        if (ids != null && ids.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                for (int j = 0; j < ids.size(); j++) {
                    if (items.get(i).getId().equals(ids.get(j))) {
                        items.get(i).setSelected(true);
                        selectedCount++;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @NonNull
    public CategoryViewHolder buildViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_watch_category_select_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder baseViewHolder, int i) {
        bindItem((CategoryViewHolder) baseViewHolder, i);
    }

    public void bindItem(@NonNull CategoryViewHolder holder, int position) {
        holder.titleView.setText(this.items.get(position).getName());
        // With the limit of 20: when 20 are selected, every unselected row gets the disabled icon,
        // and with 19 or fewer they get the normal one. Selected rows always show the hover icon.
        int selectedRes = R.drawable.common_icon_select_nor;
        if (selectedCount >= maxSelectCount) {
            selectedRes = R.drawable.common_icon_select_unenable;
        }
        holder.selectView.setImageResource(this.items.get(position).isSelected() ? com.belvelio.sasa.post.R.drawable.common_icon_select_hover : selectedRes);

        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View v) {
        // Deselecting is always allowed, but selecting is refused once 20 are already selected.
        if (!this.items.get(position).isSelected() && getSelectedItems().size() >= maxSelectCount) {
            return;
        }
        this.items.get(position).setSelected(!this.items.get(position).isSelected());
        selectedCount = getSelectedItems().size();
        // Moving between 19 and 20 changes the icon of every unselected row, so from 19 upwards
        // the whole list is redrawn. For example, with 19 selected, tapping an unselected row
        // gives 20 and a full redraw shows the disabled icons. Tapping a selected row at 20 gives
        // 19, and a full redraw brings the normal icons back. Below 19 only the tapped row is
        // redrawn.
        if(selectedCount >= (maxSelectCount - 1)) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 until items are set, so no row is bound before data arrives.
        return this.items == null ? 0 : this.items.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView selectView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            selectView = itemView.findViewById(R.id.iv_select);
        }
    }
}
