/*
 * Binds a list of call members to rows that show an avatar and a nickname, and passes row taps to
 * an optional listener. The adapter keeps the list reference it was given, so changes made through
 * that reference are what it shows after a notify. The listener is read when a row is clicked, so
 * it can be set after binding.
 */
package com.belvelio.sasa.video.business;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.List;

public class VideoMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<VideoRoomUserBean> members;
    private Context context;
    /**
     * Created once from the constructor's context and reused for every row.
     */
    LayoutInflater inflater = null;

    private OnMemberClickListener onMemberClickListener;

    public interface OnMemberClickListener {
        void onMemberClick(VideoRoomUserBean member);
    }

    public VideoMemberAdapter(List<VideoRoomUserBean> members, Context context) {
        this.members = members;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MemberRecyclerView(inflater.inflate(R.layout.av_meeting_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // For a null entry the holder is not rebound, so a recycled row keeps its previous content
        // and click listener.
        VideoRoomUserBean member = members.get(position);
        if (null != member) {
            MemberRecyclerView memberRecycleView = (MemberRecyclerView) holder;
            // The avatar is loaded from both the user id and the image value.
            ImageUtils.loadAvatar(memberRecycleView.avatarView, member.getUserId(), member.getImage());
            memberRecycleView.nameView.setText(member.getNickName());
            memberRecycleView.memberItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at click time, so a tap before setOnMemberClickListener does
                    // nothing.
                    if (onMemberClickListener != null) {
                        onMemberClickListener.onMemberClick(member);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Caches the row's views once per holder. The clickable container id comes from the video
     * module's R, and the avatar and name ids come from chatm's R.
     */
    public class MemberRecyclerView extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        protected RelativeLayout memberItemView;

        public MemberRecyclerView(@NonNull View itemView) {
            super(itemView);
            memberItemView = itemView.findViewById(com.belvelio.sasa.video.R.id.member_item_view);
            avatarView = itemView.findViewById(R.id.frienduri);
            nameView = itemView.findViewById(R.id.friendname);
        }
    }

    public void setOnMemberClickListener(OnMemberClickListener listener) {
        this.onMemberClickListener = listener;
    }

}
