/*
 * Drives a mixed list in which any item that is not a SetupParticipant is shown as a header with
 * its String.valueOf text. Member rows first show the raw user id and an avatar with an empty
 * image, then replace both once the asynchronous friend lookup returns. Whether a member counts as
 * on the call depends on the headers above it. That decides whether the mute button is shown and
 * which status is passed on long click. Voice, remove and long-click actions report the current
 * adapter position and the user id to the two listeners.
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

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;
import com.fendano.video.R;
import com.fendano.video.bean.SetupParticipant;

import java.util.List;

/**
 * Members of the call settings sheet: String items are section headers, SetupParticipant items
 * are members (status 1 = muted). Names and avatars are looked up from the friend cache. Members
 * after the "not on call" header are reported with member status 2, those on the call with 0.
 */
public class SetingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_MEMBER = 1;

    private final List<Object> items;
    private final Context context;
    private OnMemberActionListener memberListener;
    private OnMemberLongClickListener longClickListener;

    public SetingAdapter(List<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setMemberListener(OnMemberActionListener memberListener) {
        this.memberListener = memberListener;
    }

    public void setLongClickListener(OnMemberLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on class alone, so any non-member object becomes a header, not only a
        // String.
        return items.get(position) instanceof SetupParticipant ? TYPE_MEMBER : TYPE_TITLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MEMBER) {
            return new MemberHolder(inflater.inflate(R.layout.ty_video_setting_item, parent, false));
        }
        return new TitleHolder(inflater.inflate(R.layout.ty_video_setting_title_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).title.setText(String.valueOf(item));
            return;
        }
        final MemberHolder memberHolder = (MemberHolder) holder;
        final SetupParticipant participant = (SetupParticipant) item;
        final String userId = participant.getUserId();
        // The holder remembers which user it was bound for, so the lookup callback can tell when
        // the row has since been recycled for someone else.
        memberHolder.userId = userId;
        memberHolder.name.setText(userId);
        // These are reset before the lookup, so a long click that comes first passes empty strings
        // rather than the previous occupant's name and image.
        memberHolder.nickName = "";
        memberHolder.image = "";
        ImageUtils.loadAvatar(memberHolder.avatar, userId, memberHolder.image);
        FriendInfoManager.initHandlers().findFriend(userId, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                // The result is dropped when the friend is unknown or the holder now shows another
                // user. The view update is posted to the row's view so it runs on the UI thread
                // whatever thread the callback uses.
                if (friend == null || !userId.equals(memberHolder.userId)) {
                    return;
                }
                memberHolder.nickName = friend.getRemarkOrNickName();
                memberHolder.image = friend.getTargetImage();
                memberHolder.itemView.post(() -> {
                    memberHolder.name.setText(memberHolder.nickName);
                    ImageUtils.loadAvatar(memberHolder.avatar, userId, memberHolder.image);
                });
            }
        });
        final boolean onCall = isOnCall(position);
        // Status 1 (muted) shows the unmute picture; any other status shows the mute picture.
        memberHolder.voice.setImageResource(participant.getStatus() == 1 ? R.drawable.ty_setup_unmute_bg : R.drawable.ty_dialog_mute_bg);
        memberHolder.voice.setVisibility(onCall ? View.VISIBLE : View.GONE);
        memberHolder.voice.setOnClickListener(v -> {
            if (memberListener != null) {
                memberListener.onVoiceToggle(memberHolder.getAdapterPosition(), userId);
            }
        });
        memberHolder.remove.setOnClickListener(v -> {
            if (memberListener != null) {
                memberListener.onMemberRemove(memberHolder.getAdapterPosition(), userId);
            }
        });
        memberHolder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                // Passes the holder's current name and image, which stay empty until the lookup
                // has returned.
                longClickListener.onMemberLongClick(memberHolder.getAdapterPosition(), userId, memberHolder.nickName, memberHolder.image,
                        onCall ? 0 : 2, participant.getStatus());
            }
            return true;
        });
    }

    /** A member is on the call unless the nearest header above it is the second one. */
    private boolean isOnCall(int position) {
        // Counts the headers from the top down to and including this position. With items [on-call
        // header, A, B, second header, C], position 2 sees one header and is on the call, while
        // position 4 sees two and is not. If the list does not open with the on-call header text,
        // no member counts as on the call. The scan costs time in proportion to the position on
        // every bind.
        int headers = 0;
        boolean firstHeaderIsOnCall = items.size() > 0 && !(items.get(0) instanceof SetupParticipant)
                && String.valueOf(items.get(0)).equals(context.getString(R.string.ty_video_oncall));
        for (int i = 0; i <= position; i++) {
            if (!(items.get(i) instanceof SetupParticipant)) {
                headers++;
            }
        }
        return headers == 1 && firstHeaderIsOnCall;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return items == null ? 0 : items.size();
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TitleHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.ty_setting_title);
        }
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final CircleImageView avatar;
        final TextView name;
        final ImageView voice;
        final ImageView remove;
        String userId;
        String nickName;
        String image;

        MemberHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.ty_setting_member_avatar);
            name = itemView.findViewById(R.id.ty_setting_member_name);
            voice = itemView.findViewById(R.id.ty_setting_member_voice);
            remove = itemView.findViewById(R.id.ty_setting_member_remove);
        }
    }

    public interface OnMemberActionListener {
        void onVoiceToggle(int position, String userId);

        void onMemberRemove(int position, String userId);
    }

    public interface OnMemberLongClickListener {
        void onMemberLongClick(int position, String userId, String actionType, String extra, int status, int eType);
    }
}
