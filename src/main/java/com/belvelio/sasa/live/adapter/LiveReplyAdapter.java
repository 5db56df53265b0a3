/*
 * Shows notification users as rows, each with a default avatar and the user's name, and passes
 * taps on a name to an optional ItemClickListener as an adapter position. The adapter reads the
 * list it was given directly, so that list's size and order define the rows. Each ViewHolder is an
 * inner class, so it reaches the adapter's users and clickListener fields without copies.
 */
package com.belvelio.sasa.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveNotificationUserBean;

import java.util.List;

public class LiveReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<LiveNotificationUserBean> users;
    private LayoutInflater inflater;
    private ItemClickListener clickListener;

    public LiveReplyAdapter(Context context, List<LiveNotificationUserBean> users) {
        this.context = context;
        this.users = users;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView, not the inflater, adds the row to parent; parent
        // is still passed so the layout root's layout params are applied.
        return new LiveReplyAdapter.ViewHolder(inflater.inflate(R.layout.item_live_reply, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder h = (ViewHolder) holder;
        h.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;
        private TextView nameView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_head);
            nameView = itemView.findViewById(R.id.tv_name);
        }

        void bind(int position) {
            // The row's tag records the position as of this bind.
            itemView.setTag(position);
            nameView.setText(users.get(position).getUserName());
            // Every row gets the same default avatar background; no per-user image is loaded here.
            avatarView.setBackgroundResource(R.drawable.common_icon_default_avatar);
            // A new listener is attached on each bind, replacing the one from an earlier bind of
            // this recycled holder, and it reports the position captured at bind time.
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the tap is ignored.
                    if (clickListener != null) {
                        clickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the backing list, so whoever changes that list must also notify the
        // adapter.
        return users.size();
    }

    public interface ItemClickListener {
        public void onItemClick(int position);
    }


}
