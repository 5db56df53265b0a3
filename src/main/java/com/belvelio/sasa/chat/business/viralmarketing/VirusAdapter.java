/*
 * Binds a list of messages to rows that show the nickname, time and avatar, and forwards avatar
 * and image taps to one listener along with the tapped message. The adapter reads whatever list it
 * currently holds. setMessages only swaps the reference, so the caller has to call
 * notifyDataSetChanged afterwards, as VirusActivity does.
 */
package com.belvelio.sasa.chat.business.viralmarketing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.List;

public class VirusAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * May be null; getItemCount then reports 0 rows.
     */
    private List<MyMessage> messages;
    private OnItemClickListener listener;

    public VirusAdapter(Context context, List<MyMessage> data) {
        this.context = context;
        this.messages = data;
    }

    public void setMessages(List<MyMessage> messages) {
        this.messages = messages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VirusAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.virus_item, parent, false));
    }

    /**
     * Rows have one type and onCreateViewHolder returns only VirusAdapter.ViewHolder, so the cast
     * in this method holds.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ((VirusAdapter.ViewHolder) viewHolder).bind(i);
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Must be set before any row is tapped, since the click handlers call the listener without a
     * null check.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private CircleImageView avatarView;
        private TextView timeView;
        private ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            avatarView = (CircleImageView) itemView.findViewById(R.id.userLogoIv);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            imageView = (ImageView) itemView.findViewById(R.id.iv_imageView);
        }

        /**
         * Reads the message at this position from the current list; the click listeners are reset
         * on every bind, so a recycled row forwards the message it now shows.
         */
        public void bind(int position) {
            nameView.setText(messages.get(position).getMyMessageJson().getNickName());
            // The long time is turned into text with + "" because formatSmart is given a string.
            timeView.setText(TimeUtil.formatSmart(messages.get(position).getTime() + "", false));
            ImageUtils.loadAvatar(avatarView, messages.get(position).getMyMessageJson().getUserId(), messages.get(position).getTargetImage());
            avatarView.setOnClickListener(view -> {
                onAvatarClicked(position, view);
            });
            imageView.setOnClickListener(view -> {
                onItemClicked(position, view);
            });
        }

        /**
         * Looks up the message at click time, using the position captured in bind.
         */
        private void onAvatarClicked(int position, View v) {
            listener.onAvatarClick(messages.get(position));
        }

        private void onItemClicked(int position, View v) {
            listener.onItemClick(messages.get(position));
        }
    }

    public interface OnItemClickListener {

        void onAvatarClick(MyMessage data);

        void onItemClick(MyMessage data);
    }
}
