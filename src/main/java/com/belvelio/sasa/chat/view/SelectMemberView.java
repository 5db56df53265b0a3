/*
 * Shows the chosen friends as a scrolling row of avatar tiles with a done button.
 * setSelectedFriends rebuilds the row and selectedFriends together, and setLockedUserIds lists
 * friends that cannot be removed. Tapping a tile passes the friend to
 * OnSelectCallback.onFriendClick, or shows a cannot-remove toast if the friend is locked. Done
 * passes the current selection list to onSelectionDone, and both calls are skipped while no
 * callback is set.
 */
package com.belvelio.sasa.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberView extends LinearLayout {
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView doneView;
    private List<Friend> selectedFriends = new ArrayList<>();
    /**
     * User ids whose tiles refuse removal; compared by equals against each tapped friend's user
     * id.
     */
    private List<String> lockedUserIds = new ArrayList<>();
    private OnSelectCallback callback;

    public SelectMemberView(Context context) {
        super(context);
        initView();
    }

    public SelectMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_select_member, this);

        contentLayout = findViewById(R.id.ll_content);
        scrollView = findViewById(R.id.hsv);
        doneView = findViewById(R.id.done);
        doneView.setOnClickListener(v -> onDoneClick(v));
    }

    private void onDoneClick(View v) {
        if (callback != null) {
            // Passes the view's own list rather than a copy, so later changes to the selection are
            // seen by the receiver.
            callback.onSelectionDone(selectedFriends);
        }
    }

    /**
     * Adds only the tile; selectedFriends is unchanged, so a caller using this directly must keep
     * the list in step.
     */
    public void addFriendItem(Friend friend) {
        FriendPartView partView = new FriendPartView(getContext(), friend, itemClickListener);
        contentLayout.addView(partView);
        // The scroll is posted so it runs after layout and brings the newest tile into view on the
        // right.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_RIGHT));
    }

    public void setLockedUserIds(List<String> userIds) {
        lockedUserIds.clear();
        // Copies the ids into the view's own list, so later changes to the caller's list have no
        // effect.
        lockedUserIds.addAll(userIds);
    }

    /**
     * Tiles are added one per friend in list order, then the whole list is copied into
     * selectedFriends, so row and list match.
     */
    public void setSelectedFriends(List<Friend> selectedFriends) {
        contentLayout.removeAllViews();
        this.selectedFriends.clear();
        for (Friend friend : selectedFriends) {
            addFriendItem(friend);
        }
        this.selectedFriends.addAll(selectedFriends);
    }

    public void setOnSelectCallback(OnSelectCallback callback) {
        this.callback = callback;
    }

    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                Friend friend = (Friend) v.getTag();
                // A plain scan of the locked ids; with none locked, every tap reaches the
                // callback.
                boolean canRemove = true;
                for (String userId : lockedUserIds) {
                    if (userId.equals(friend.getUserId())) {
                        canRemove = false;
                        break;
                    }
                }
                if (canRemove) {
                    callback.onFriendClick(friend);
                } else {
                    // A locked friend only gets a toast; the callback is never told about the tap.
                    ToastUtil.showCustomToastRes(R.string.chat_ctrl_can_not_remove);
                }
            }
        }
    };

    public interface OnSelectCallback {
        void onSelectionDone(List<Friend> selectedFriends);

        void onFriendClick(Friend friend);
    }

    /**
     * One friend's tile; the click listener and the friend tag sit on the badge view, so taps
     * elsewhere on the tile do nothing.
     */
    static class FriendPartView extends LinearLayout {
        private ImageView ruleView;
        private CircleImageView avatarView;
        private View.OnClickListener clickListener;

        public FriendPartView(Context context, Friend friend, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
            initView(friend);
        }

        private void initView(Friend friend) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_select_member_part, this, true);
            avatarView = findViewById(R.id.iv_img);
            ruleView = findViewById(R.id.iv_rule);
            bindFriend(friend);
            ruleView.setOnClickListener(clickListener);
            ruleView.setTag(friend);
        }

        private void bindFriend(Friend friend) {
            // A null friend loads no avatar, but the badge still gets the listener with a null
            // tag.
            if (friend == null) {
                return;
            }
            ImageUtils.loadAvatar(avatarView, friend.getUserId(), friend.getImage());
        }
    }
}
