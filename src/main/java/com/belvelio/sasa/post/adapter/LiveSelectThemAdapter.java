/*
 * Single-choice theme list: each row shows a theme name and a selected or unselected icon taken
 * from the item's boolean flag. A click moves the flag from the previously selected position to
 * the clicked one and redraws the list.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.SelectThemBean;

import java.util.List;

public class LiveSelectThemAdapter extends RecyclerView.Adapter<LiveSelectThemAdapter.ViewHolder> {

    private Context context;
    private List<SelectThemBean> themes;
    // 当前选中的位置，-1 表示未选中
    private int selectedPosition = -1;

    public LiveSelectThemAdapter(Context context, List<SelectThemBean> themes) {
        this.context = context;
        this.themes = themes;
    }

    public List<SelectThemBean> getThemes() {
        return themes;
    }


    /**
     * Sets only the index, not the items' flags, so the caller must keep it matching the item
     * whose flag is true; otherwise the next click leaves the old flag set.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * selectedPosition is kept, so it must still be a valid index in the new list.
     */
    public void setThemes(List<SelectThemBean> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindTheme(holder, position);
    }

    @Override
    public int getItemCount() {
        return themes == null ? 0 : themes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        ImageView selectIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_user_name);
            selectIcon = itemView.findViewById(R.id.iv_select);
        }
    }

    @NonNull
    public ViewHolder newViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_select_them_item, parent, false));
    }

    /**
     * RequiresApi is needed because Context.getDrawable exists from API 21.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void bindTheme(@NonNull ViewHolder holder, int position) {

        holder.nameText.setText(themes.get(position).getTheme());

        if (themes.get(position).getBoolean()) {
            holder.selectIcon.setBackground(context.getDrawable(R.drawable.common_icon_select_hover));
        } else {
            holder.selectIcon.setBackground(context.getDrawable(R.drawable.common_icon_no_select_hover));
        }

        // The listener captures the position bound at this moment; every click redraws all rows,
        // which rebinds them with fresh positions.
        holder.itemView.setOnClickListener(v -> {
            onItemClick(position, v);
        });
    }

    /**
     * With position 2 selected, a click on 5 clears item 2, sets item 5, stores 5 and redraws. A
     * second click on 5 returns at once.
     */
    private void onItemClick(int position, View v) {

        if (selectedPosition == position) {
            return;// 选中的位置是相同的，就不刷新了
        }

        if (selectedPosition >= 0) {
            themes.get(selectedPosition).setBoolean(false);
        }
        themes.get(position).setBoolean(true);

        selectedPosition = position;  // 只是更新最新的变化位置

        notifyDataSetChanged();
    }

}
