/*
 * Shows podcast categories as a multi-select list capped at 20 picks. Each row shows the category
 * name and an icon for its state. A tap flips the selected flag kept on the entity itself, so the
 * entities are the only record of the selection. getSelectedCategories rebuilds the selection by
 * scanning the list. selectedCount caches the number of picks after each tap, and binding reads it
 * to show a disabled icon on unselected rows once 20 are picked.
 */
package com.belvelio.fendano.podcast.profile.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.profile.bean.PodCastCategoryResultEntity;

import java.util.ArrayList;
import java.util.List;

public class PodCastCategoryListAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<PodCastCategoryResultEntity> categories;

    /**
     * Picked-entity count, refreshed only in toggleSelection; it starts at 0, so no row shows the
     * disabled icon before the first tap.
     */
    private int selectedCount;

    /*************************************************
     * Method 公有方法
     **************************************************/

    public List<PodCastCategoryResultEntity> getCategories() {
        return categories;
    }

    /**
     * Returns a new list on each call, built by a linear scan in list order; the local variable
     * hides the field of the same name.
     */
    public List<PodCastCategoryResultEntity> getSelectedCategories() {
        List<PodCastCategoryResultEntity> categories = new ArrayList<>();
        for (int i = 0; i < getCategories().size(); i++) {
            if (getCategories().get(i).isSelected()) {
                categories.add(getCategories().get(i));
            }
        }
        return categories;
    }

    /*************************************************
     * implemention 实现
     **************************************************/

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates ItemViewHolder.
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows.
        return categories == null ? 0 : categories.size();
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_podcast_category_select_item, parent, false));
    }

    public void bindItemViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.titleText.setText(categories.get(position).getName());
        int nor = R.drawable.common_icon_select_nor;
        // At the cap, unselected rows show the disabled icon; selected rows keep the hover icon,
        // so they can still be tapped off.
        if (selectedCount >= 20) {
            nor = R.drawable.common_icon_select_unenable;
        }
        holder.selectIcon.setImageResource(categories.get(position).isSelected() ? com.belvelio.sasa.post.R.drawable.common_icon_select_hover : nor);
        // The lambda captures the position of this bind, and each rebind replaces the listener.
        holder.itemView.setOnClickListener(v -> toggleSelection(position, v));
    }

    private void toggleSelection(int position, View v) {
        // Refuses a 21st pick but always allows unpicking. Example: with 20 picked, tapping an
        // unpicked row returns here, while tapping a picked row drops the count to 19.
        if (!categories.get(position).isSelected() && getSelectedCategories().size() >= 20) {
            return;
        }
        categories.get(position).setSelected(!categories.get(position).isSelected());

        selectedCount = getSelectedCategories().size();

        // At 19 or more, every row's icon may change: going 19→20 disables all unpicked rows, and
        // 20→19 enables them again. Below that, only the tapped row needs a redraw. Example: 17→18
        // refreshes one item, 18→19 refreshes all.
        if (selectedCount >= 19) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(position);
        }

    }

    /*************************************************
     * inner class内部类
     **************************************************/

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public ImageView selectIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }
    }
}
