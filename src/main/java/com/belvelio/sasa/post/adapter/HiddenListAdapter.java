/*
 * Shows each HiddentData entry as a row with a circular avatar loaded by Glide and a name. The
 * list is null until setData is called, and until then the count is 0.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.viewholder.HiddenListViewHolder;
import com.belvelio.sasa.post.business.bean.HiddentData;

import java.util.List;

/**
 * 隐藏列表
 */
public class HiddenListAdapter extends RecyclerView.Adapter<HiddenListViewHolder> {

    private Context context;
    private List<HiddentData> data;

    public HiddenListAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public HiddenListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed for layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        return new HiddenListViewHolder(LayoutInflater.from(context).inflate(R.layout.activity_post_hidden_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HiddenListViewHolder holder, int position) {

        // The launcher icon shows while loading and the camera icon if the load fails; CircleCrop
        // makes the avatar round.
        Glide.with(context)
                .load(data.get(position).getIcon())
                .apply(new RequestOptions().transform(new CircleCrop()).placeholder(R.mipmap.ic_launcher).error(R.mipmap.bga_pp_ic_camera))
                .into(holder.userIcon);
        holder.userName.setText(data.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Replaces the list reference and redraws every row, since there is no finer change tracking.
     */
    public void setData(List<HiddentData> data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
