/*
 * Binds a list of VideoParticipant rows into the ty_video_member_item layout: the name, an avatar
 * loaded through ImageUtils, and a mark image that is set only for picked rows. Each row's click
 * handler looks its item up again when clicked. It reports the item to the listener only when that
 * item is not yet picked.
 */
package com.fendano.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;
import com.fendano.video.R;
import com.fendano.video.bean.VideoParticipant;

import java.util.List;

/**
 * Friends and group members that can be added to a running call. Picked rows show the
 * "added" mark; a tap on an unpicked row is passed to the listener.
 */
public class ParticipantAdapter extends RecyclerView.Adapter<ParticipantAdapter.Holder> {
    private List<VideoParticipant> participants;
    private final Context context;
    private OnItemClickListener listener;

    public ParticipantAdapter(List<VideoParticipant> participants, Context context) {
        this.participants = participants;
        this.context = context;
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter for the list to redraw.
     */
    public void setParticipants(List<VideoParticipant> participants) {
        this.participants = participants;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.ty_video_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final VideoParticipant participant = participants.get(position);
        holder.name.setText(participant.nickName);
        ImageUtils.loadAvatar(holder.avatar, participant.userId, participant.image);
        // Resource 0 clears the image, so a recycled row that was picked before does not keep its
        // mark.
        holder.select.setImageResource(participant.isAdd ? R.drawable.ty_video_add_to_call : 0);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because rows may have moved since they were
            // bound. A value of -1 means the row is being removed, and such clicks are dropped.
            int pos = holder.getAdapterPosition();
            if (listener != null && pos > -1 && !participants.get(pos).isAdd) {
                listener.onItemClick(pos, participants.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return participants == null ? 0 : participants.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final TextView name;
        final ImageView select;

        Holder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ty_member_avatar);
            name = itemView.findViewById(R.id.ty_member_name);
            select = itemView.findViewById(R.id.ty_member_select);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, VideoParticipant participant);
    }
}
