/*
 * Lists friends from a LiveTagListBean list against a post's tag list, each row with an avatar, a
 * name and an Invite/Sent button. A boolean flag on each friend drives the button. bindFriend sets
 * the flag for friends already tagged in the post, a tap on Invite sets it and notifies the
 * OnItemActionListener, and markInvited sets it from outside and refreshes the matching rows. The
 * friends list is used as passed in, so any flag set here is also visible through getFriends.
 */
package com.belvelio.sasa.live.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.post.PostMomentBean;
import com.belvelio.sasa.common.bean.post.PostTagUserBean;
import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.bean.LiveTagListBean;
import com.belvelio.sasa.live.interfaces.OnItemActionListener;
import com.belvelio.sasa.live.views.HeadImageView;

import java.util.List;

public class LiveInviteFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<LiveTagListBean> friends;
    private LayoutInflater inflater;
    /**
     * The listener is public and can also be set through setOnInviteListener. It may be null, in
     * which case a tap only changes the button.
     */
    public OnItemActionListener<LiveTagListBean> listener;
    private PostMomentBean post;

    public LiveInviteFriendsAdapter(Context context, List<LiveTagListBean> friends, PostMomentBean postBean) {
        this.context = context;
        this.friends = friends;
        this.post = postBean;
        inflater = LayoutInflater.from(context);
    }

    public List<LiveTagListBean> getFriends() {
        return friends;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.item_live_tag_friends, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.bindFriend(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override
    public int getItemCount() {
        // friends must be non-null; its size is the row count, with no header row.
        return friends.size();
    }

    public void setOnInviteListener(OnItemActionListener<LiveTagListBean> listener) {
        this.listener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private HeadImageView avatar;
        private TextView inviteButton, nameText;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_head);
            nameText = itemView.findViewById(R.id.tv_name);
            inviteButton = itemView.findViewById(R.id.tv_tag_friends);
        }

        void bindFriend(final int position) {
            itemView.setTag(position);
            nameText.setText(friends.get(position).getFollowName());
            avatar.setAvatar(friends.get(position).getUserType(),friends.get(position).getUserId(), friends.get(position).getFollowPic(), 0);
            // post must be non-null here. Its tag list may be null or empty, in which case the
            // scan is skipped.
            List<PostTagUserBean> tagList = post.getTagList();

            if (tagList != null && tagList.size() > 0) {
                for (int i = 0; i < tagList.size(); i++) {
                    // Only tags whose nick equals the literal "22" count. Each such tag flags
                    // every friend whose user id equals the tag's fendanoId and whose user type
                    // matches. This scan runs for every bound row and makes tags times friends
                    // comparisons.
                    if (tagList.get(i).getNick().equals("22")) {
                        for (int j = 0; j < friends.size(); j++) {
                            if (TextUtils.equals(tagList.get(i).getFendanoId(), friends.get(j).getUserId()) && tagList.get(i).getUserType() == friends.get(j).getUserType()) {
                                friends.get(j).setBoolean(true);
                            }
                        }
                    }
                }
            }

            // Unflagged friends get the Invite text, color and background; flagged friends get the
            // Sent versions.
            if(!friends.get(position).getBoolean()) {
                inviteButton.setText("Invite");
                inviteButton.setTextColor(context.getResources().getColor(R.color.text_color_gray21));
                inviteButton.setBackground(context.getDrawable(R.drawable.bg_live_tag_friends));
            }else{
                inviteButton.setText(" Sent ");
                inviteButton.setTextColor(context.getResources().getColor(R.color.text_color_not_enabled));
                inviteButton.setBackground(context.getDrawable(R.drawable.bg_live_tag_friends_hit));
            }

            // position is the one captured at bind time. A tap on a friend already flagged does
            // nothing, so repeated taps do not call the listener again.
            inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!friends.get(position).getBoolean()) {
                        inviteButton.setText(" Sent ");
                        inviteButton.setTextColor(context.getResources().getColor(R.color.text_color_not_enabled));
                        friends.get(position).setBoolean(true);
                        inviteButton.setBackground(context.getDrawable(R.drawable.bg_live_tag_friends_hit));
                        if (listener != null) {
                            listener.onItemAction(friends.get(position), position);
                        }
                    }
                }
            });

        }
    }

    /**
     * 标记已邀请
     */
    public void markInvited(LiveTagListBean friend) {
        // Every friend that matches both user id and user type is flagged and its row refreshed.
        // friend.getUserId() must be non-null, since equals is called on it.
        for (int i = 0; i < friends.size(); i++) {
            LiveTagListBean fil = friends.get(i);
            if (friend.getUserId().equals(fil.getUserId()) && friend.getUserType() == fil.getUserType()) {
                //标志位
                friends.get(i).setBoolean(true);
                notifyItemChanged(i);
            }
        }
    }

}
