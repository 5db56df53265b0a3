/*
 * Backs a follow-list RecyclerView whose rows show an avatar, a name and an active icon. When
 * showActions is set, rows also get follow, mute and swipe actions. Every click is forwarded to a
 * FollowListListener, and the adapter makes no requests itself. Once the caller finishes an
 * action, it calls updateRelation, toggleMute or removeFollower. Each of these finds the row by
 * user id and type, changes the shared bean list in place and notifies only that position.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.SwipeMenuView;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.viewholder.FollowListViewHolder;
import com.belvelio.sasa.post.business.bean.FollowListBean;

import java.util.List;

public class PostFollowListAdapter extends RecyclerView.Adapter<FollowListViewHolder> {
    /**
     * The caller owns this list. setBeans keeps the reference, getBeans returns it, and the update
     * methods change it in place.
     */
    private List<FollowListBean> beans;
    private Context context;
    /**
     * When false, the follow button and mute icon are hidden and swipe is disabled, but the remove
     * and mute click handlers are still set.
     */
    private boolean showActions;
    private FollowListListener listener;
    /**
     * 列表模式，为 1 时允许左滑菜单
     */
    private int mode;

    public void setListener(FollowListListener listener) {
        this.listener = listener;
    }

    public List<FollowListBean> getBeans() {
        return beans;
    }

    public PostFollowListAdapter(Context context, boolean showActions, int mode) {
        this.context = context;
        this.showActions = showActions;
        this.mode = mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Stores the reference and redraws every row. Null is accepted and gives zero rows.
     */
    public void setBeans(List<FollowListBean> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FollowListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_follow_list_item_sw, parent, false);
        return new FollowListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FollowListViewHolder holder, int position) {
        // beans is non-null here whenever getItemCount reported a positive count.
        FollowListBean followListBean = beans.get(position);
        final String userId = followListBean.getUserId();
        // Captured for the avatar click lambda below.
        final int userType = followListBean.getUserType();
        holder.headImage.setHeadImage(followListBean.getUserType(), userId, followListBean.getFollowPic(), followListBean.getActiveType());
        holder.userName.setText(followListBean.getFollowName());
        holder.activeIcon.setActiveIcon(followListBean.getActiveIcon(), followListBean.getActiveType());

        //显示相关操作
        if (showActions) {
            // Swipe needs all three conditions: showActions, mode 1 and a business user according
            // to PostPrefs.
            if (mode == 1 && PostPrefs.getInstance().isBusinessUser()) {
                holder.swipeMenu.setSwipeEnable(true);
            } else {
                holder.swipeMenu.setSwipeEnable(false);
            }
            if (followListBean.isMute()) {
                holder.muteButton.setText(StringUtils2.getStringRes(R.string.post_txt_follow_unmute));
                holder.muteStateIcon.setVisibility(View.VISIBLE);
            } else {
                holder.muteButton.setText(StringUtils2.getStringRes(R.string.post_txt_follow_mute));
                holder.muteStateIcon.setVisibility(View.GONE);
            }

            holder.followButton.setVisibility(View.VISIBLE);
            // A relation of 2 or 3 counts as followed.
            boolean isFollow = isFollowed(followListBean.getRelation());
            holder.followButton.setText(StringUtils2.getStringRes(isFollow ? R.string.post_txt_unfollow : R.string.post_txt_follow));

            // A user who is not followed and is blocked in either direction gets a disabled grey
            // button. A followed user always gets the normal selectable style, whatever the block
            // flags say.
            if ((!isFollow && followListBean.getBlockByMe() == 1) || (!isFollow && followListBean.getBlockedByTarget() == 1)) {//黑名单灰色
                holder.followButton.setEnabled(false);
                holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.text_color_white));
                holder.followButton.setBackground(ContextCompat.getDrawable(context, R.drawable.post_bg_tv_follow_gary));
            } else {
                holder.followButton.setEnabled(true);
                holder.followButton.setTextColor(ContextCompat.getColorStateList(context, R.color.text_color_post_follow_status));
                holder.followButton.setBackground(ContextCompat.getDrawable(context, R.drawable.post_bg_follow_tv));
                // The selected state carries followed or not-followed into the colour state list.
                holder.followButton.setSelected(isFollow);
            }
            // isFollow is captured at bind time. updateRelation calls notifyItemChanged, so the
            // row is rebound with a fresh value.
            holder.followButton.setOnClickListener(v -> onFollowButtonClick(isFollow, followListBean, v));
        } else {
            holder.followButton.setVisibility(View.GONE);
            holder.swipeMenu.setSwipeEnable(false);
            holder.muteStateIcon.setVisibility(View.GONE);
        }
        holder.headImage.setOnClickListener(v -> onRowClick(userId, userType, v));
        // The remove and mute handlers are set even when showActions is false.
        holder.removeButton.setOnClickListener(v -> onDeleteClick(followListBean, holder, v));
        holder.muteButton.setOnClickListener(v -> onMuteButtonClick(holder, followListBean, v));
    }

    /**
     * Followed users trigger an unfollow callback. Others trigger a follow callback with an empty
     * applyRequestSign.
     */
    private void onFollowButtonClick(boolean isFollow, FollowListBean followListBean, View v) {
        if (listener == null) return;
        if (isFollow) {
            listener.onUnfollowClick(followListBean.getUserId(), followListBean.getUserType());
        } else {
            listener.onFollowClick(followListBean.getUserId(), followListBean.getFollowName(), followListBean.getFollowPic(), "", followListBean.getUserType());
        }
    }

    private void onRowClick(String userId, int userType, View v) {
        if (listener != null) {
            listener.onItemClick(userId, userType);
        }
    }

    private void onDeleteClick(final FollowListBean followListBean, final FollowListViewHolder holder, View v) {
        if (listener != null) {
            // Unlike the mute path, the swipe menu is not closed here; it is handed to the
            // listener as it is.
            listener.onDeleteClick(followListBean, holder.swipeMenu);
        }
    }

    private void onMuteButtonClick(final FollowListViewHolder holder, final FollowListBean followListBean, View v) {
        if (this.listener == null) return;
        // The swipe menu is closed before the listener hears about the mute.
        holder.swipeMenu.close();
        this.listener.onMuteClick(followListBean, holder.swipeMenu);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return beans == null ? 0 : beans.size();
    }

    public interface FollowListListener {
        void onItemClick(String userId, int userType);

        void onFollowClick(String userId, String name, String url, String applyRequestSign, int userType);

        void onUnfollowClick(String userId, int userType);

        void onDeleteClick(FollowListBean followListBean, SwipeMenuView swipeMenuView);

        void onMuteClick(FollowListBean followListBean, SwipeMenuView swipeMenuView);
    }

    /**
     * Flips the stored relation after a follow change. A followed value (2 or 3) becomes 1, and
     * anything else becomes 2; for example 3 becomes 1 and 0 becomes 2. Unknown users are ignored.
     */
    public void updateRelation(String userId, int userType) {
        int position = findPosition(userId, userType);
        if (position != -1) {
            FollowListBean followListBean = this.getBeans().get(position);
            if (isFollowed(followListBean.getRelation())) {
                followListBean.setRelation(1);
            } else {
                followListBean.setRelation(2);
            }
            notifyItemChanged(position);
        }
    }

    /**
     * notifyItemRemoved is issued before the bean is removed. An exception from either call is
     * printed and logged, not rethrown.
     */
    public void removeFollower(String userId, int userType) {
        int position = findPosition(userId, userType);
        if (position != -1) {
            try {
                this.notifyItemRemoved(position);
                this.beans.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logMessage("remove follower error");
            }
        }
    }

    /**
     * Flips getMute between 0 and 1: 0 becomes 1, and any other value becomes 0. Here isMute is
     * true when the current value is 0.
     */
    public void toggleMute(String userId, int userType) {
        int position = findPosition(userId, userType);
        if (position != -1) {
            FollowListBean followListBean = this.getBeans().get(position);
            boolean isMute = followListBean.getMute() == 0;
            if (isMute) {
                followListBean.setMute(1);
            } else {
                followListBean.setMute(0);
            }
            notifyItemChanged(position);
        }
    }

    /**
     * A linear scan that returns the first row whose user id and type both match. It returns -1
     * for an empty id, a null or empty list, or no match. The same id with a different type does
     * not match.
     */
    private int findPosition(String userId, int userType) {
        if (!TextUtils.isEmpty(userId) && getBeans() != null && getBeans().size() > 0) {
            for (int i = 0; i < getBeans().size(); i++) {
                if (userId.equals(getBeans().get(i).getUserId()) && userType == getBeans().get(i).getUserType()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Every value other than 2 and 3, including 0 and 1, counts as not followed.
     */
    private boolean isFollowed(int relation) {
        return relation == 2 || relation == 3;
    }
}
