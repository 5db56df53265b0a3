package com.belvelio.sasa.chatm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;
import com.norvatix.bean.MeetingBaseItem;

import java.util.List;

/**
 * Members of a past meeting: one row per item with the member's avatar and name. The list is
 * the activity's own, so its notifyDataSetChanged shows later changes.
 */
public class MeetingMemberAdapter extends RecyclerView.Adapter<MeetingMemberAdapter.ViewHolder> {
    private final List<MeetingBaseItem> items;
    private final Context context;

    public MeetingMemberAdapter(List<MeetingBaseItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.av_meeting_member_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MeetingBaseItem item = items.get(position);
        holder.nameText.setText(item.getStrCreatorNickName());
        // The member's user id is kept in ulUserLectureID; the avatar is resolved from it.
        ImageUtils.loadAvatar(holder.avatar, String.valueOf(item.getUlUserLectureID()), "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final CircleImageView avatar;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.friendname);
            avatar = itemView.findViewById(R.id.frienduri);
        }
    }
}
