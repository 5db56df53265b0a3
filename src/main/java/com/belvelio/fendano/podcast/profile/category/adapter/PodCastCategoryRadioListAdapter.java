/*
 * Shows podcast categories as a single-choice list. setCategories marks entries whose id matches a
 * given preselection, setting the flags on the supplied entities themselves. A tap clears every
 * other selected entity, flips the tapped one and redraws all rows, so at most one stays selected
 * after a tap. Because the selection lives on the shared entities, the caller reads it back
 * through getSelectedCategories.
 */
package com.belvelio.fendano.podcast.profile.category.adapter;

import android.annotation.SuppressLint;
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

public class PodCastCategoryRadioListAdapter extends RecyclerView.Adapter {
    private Context context;

    private List<PodCastCategoryResultEntity> categories;

    private int selectedCount;
    /**
     * Starts at -1 for no row; binding and clicks overwrite it with a row index.
     */
    private int selectedPosition = -1;


    /*************************************************
     * Constructor 构造方法
     **************************************************/
    public PodCastCategoryRadioListAdapter(Context context) {
        this.context = context;   //初始化参数
    }

    /*************************************************
     * Method 公有方法
     **************************************************/
    public List<PodCastCategoryResultEntity> getCategories() {
        return categories;
    }

    public List<PodCastCategoryResultEntity> getSelectedCategories() {
        List<PodCastCategoryResultEntity> categories = new ArrayList<>();
        for (int i = 0; i < getCategories().size(); i++) {
            if (getCategories().get(i).isSelected()) {
                categories.add(getCategories().get(i));
            }
        }
        return categories;
    }
    /**
     * Precondition: categories must be non-null whenever selectedCategories is non-empty, and ids
     * must be non-null, because getId().equals is called on them. Matching is a nested scan
     * costing list size times selection size, and selectedCount grows once per matching pair.
     */
    public void setCategories(List<PodCastCategoryResultEntity> categories,List<PodCastCategoryResultEntity> selectedCategories) {
        this.categories = categories;
        // With a null or empty preselection, the entities keep whatever selected flags they
        // already carry.
        if(selectedCategories!=null && selectedCategories.size()>0){
            for (int i = 0; i < categories.size(); i++) {
                for (int j=0;j<selectedCategories.size();j++){
                    if(categories.get(i).getId().equals(selectedCategories.get(j).getId())){
                        categories.get(i).setSelected(true);
                        selectedCount++;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /*************************************************
     * implemention 实现
     **************************************************/

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return createItemViewHolder(parent, viewType);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @NonNull
    public ItemViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_podcast_category_select_item, parent, false));
    }

    @SuppressLint("NotifyDataSetChanged")
    public void bindItemViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.titleText.setText(categories.get(position).getName());
        int nor = R.drawable.common_icon_select_nor;
        // Records the index of the last selected row bound, which follows scroll and bind order.
        if (categories.get(position).isSelected()){
            selectedPosition = position;
        }
        holder.selectIcon.setImageResource(categories.get(position).isSelected() ? com.belvelio.sasa.post.R.drawable.common_icon_select_hover : nor);
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    private void onItemClick(int position, View v) {


        // The scan runs over a fresh copy, so changing flags inside the loop cannot disturb
        // iteration. Entities are compared by identity. For the tapped entity itself, the flag is
        // set to its own value, so only the other entities get cleared.
        for (PodCastCategoryResultEntity categoryResultEntity : getSelectedCategories()) {
            if (categoryResultEntity == categories.get(position)) {
                categoryResultEntity.setSelected(categories.get(position).isSelected());
            }else {
                categoryResultEntity.setSelected(false);
            }
        }
        // Example: B is selected and A is tapped, so B is cleared and A becomes selected. Tapping
        // A again turns it off, leaving nothing selected.
        categories.get(position).setSelected(!categories.get(position).isSelected());

        selectedCount = getSelectedCategories().size();

        // A full refresh is needed because the row that was cleared may be anywhere in the list.
        notifyDataSetChanged();
        selectedPosition = position;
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
