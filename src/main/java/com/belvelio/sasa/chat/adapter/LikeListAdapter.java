/*
 * Shows a list of like records in a RecyclerView, one row per record with an avatar and a name.
 * The list is supplied whole through setItems, which redraws every row. onCreateViewHolder and
 * onBindViewHolder forward to the typed inflateViewHolder and bindItem, so the raw adapter type
 * needs only one cast.
 */
package com.belvelio.sasa.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.nio.proto.model.LikeRecord2;
import com.belvelio.sasa.common.util.ImageUtils;

import java.util.List;

public class LikeListAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied; it is null until setItems is called, and getItemCount reports
     * that as zero rows.
     */
    private List<LikeRecord2> items;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((LikeViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @NonNull
    public LikeViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout; attachToRoot is false since
        // RecyclerView attaches the row itself.
        return new LikeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_fabulous, parent, false));
    }

    public void bindItem(@NonNull LikeViewHolder holder, int position) {
        // The numeric user and avatar ids are turned into strings because the avatar loader takes
        // string keys.
        ImageUtils.loadAvatar(holder.image, String.valueOf(items.get(position).getUserId()), String.valueOf(items.get(position).getAvatarId()));
        holder.text.setText(items.get(position).getName());
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    static class LikeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView text;

        public LikeViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_chat_fabulous_image);
            text = itemView.findViewById(R.id.item_chat_fabulous_text);
        }
    }

    public void setItems(List<LikeRecord2> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
