/*
 * Shows a list of users by name, one item_live_notify_user row per LiveNotificationUserBean in the
 * users list. A tap on a name goes to an OnUserClickListener with the row's adapter position from
 * bind time.
 */
package com.belvelio.sasa.live.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveNotificationUserBean;

import java.util.List;

public class LiveNotificationUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Package-private and read directly by getItemCount and bindUser, so it must be non-null
     * before the RecyclerView asks for the row count.
     */
    List<LiveNotificationUserBean> users;
    private OnUserClickListener listener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The inflater is created once, from the first parent's context, and reused for later
        // rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        View itemView = inflater.inflate(R.layout.item_live_notify_user, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bindUser(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Callback for name taps; it receives the adapter position of the tapped row.
     */
    public interface OnUserClickListener{
        void onUserClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView nameText;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_head);
            nameText = itemView.findViewById(R.id.tv_name);
        }

        void bindUser(final int position) {
            itemView.setTag(position);
            nameText.setText(users.get(position).getUserName());
            // The click handler keeps the position from this bind and does nothing while no
            // listener is set.
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(position);
                    }
                }
            });

        }
    }
}
