/*
 * Horizontal strip of chosen friends for a video call. addMember appends a friend to the list and
 * adds a FriendItemView whose remove icon carries that friend as its tag. Every remove icon shares
 * one listener: it shows a toast for friends whose user id is in lockedUserIds and otherwise calls
 * onRemove. That listener does not remove the item from the strip, so the callback must update it,
 * for example through setMembers. The done button is hidden at init, and onConfirm is called with
 * the internal list itself.
 */
package com.fendano.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.fendano.video.R;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectMemberView extends LinearLayout {

    private LinearLayout contentLayout;//添加成员容器
    private HorizontalScrollView scrollView;
    private TextView doneButton;
    private OnSelectCallback callback;
    private List<Friend> friends = new ArrayList<>();

    /**
     * Holds the user ids matched against the tagged friend's id; a match blocks removal.
     */
    private List<String> lockedUserIds = new ArrayList<>();
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a callback, clicks do nothing at all, not even the toast for a locked
            // friend.
            if (callback != null) {
                Friend friend = (Friend) v.getTag();
                boolean canRemove = true;
                for (String userId : lockedUserIds) {
                    if (userId.equals(friend.getUserId())) {
                        canRemove = false;
                        break;
                    }
                }
                if (canRemove) {
                    callback.onRemove(friend);
                } else {
                    ToastUtil.showCustomToastRes(R.string.chat_ctrl_can_not_remove);
                }
            }
        }
    };

    public VideoSelectMemberView(Context context) {
        super(context);
        init();
    }

    public VideoSelectMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoSelectMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.ty_video_view_select_member, this);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        scrollView = (HorizontalScrollView) findViewById(R.id.hsv);
        doneButton = (TextView) findViewById(R.id.done);
        doneButton.setVisibility(GONE);
        doneButton.setOnClickListener(this::onDoneClick);
    }

    private void onDoneClick(View view) {
        if (callback != null) {
            callback.onConfirm(friends);
        }
    }

    public void addMember(Friend friend) {
        friends.add(friend);
        contentLayout.addView(new FriendItemView(getContext(), friend, itemClickListener));
        // Posted so the scroll runs after the new item has been laid out, which brings it into
        // view at the right end.
        scrollView.post(() -> scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT));
    }

    public void setMembers(List<Friend> friends) {
        // Both the views and the list are emptied first, so the result holds exactly the given
        // friends in their order.
        contentLayout.removeAllViews();
        this.friends.clear();
        // addMember already appends each friend to the list
        for (Friend friend : friends) {
            addMember(friend);
        }
    }

    public List<Friend> getFriendList() {
        // Returns the live list; changes made to it are not reflected in the displayed items.
        return friends;
    }

    public void setOnSelectCallback(OnSelectCallback callback) {
        this.callback = callback;
    }

    static class FriendItemView extends LinearLayout {

        private CircleImageView avatar;
        private ImageView removeIcon;
        private TextView nameText;
        private OnClickListener clickListener;

        public FriendItemView(Context context, Friend friend, OnClickListener listener) {
            super(context);
            this.clickListener = listener;
            initView(friend);
        }

        private void initView(Friend friend) {
            LayoutInflater.from(getContext()).inflate(R.layout.video_view_select_member_part, this, true);
            avatar = (CircleImageView) findViewById(R.id.iv_img);
            removeIcon = (ImageView) findViewById(R.id.iv_rule);
            nameText = (TextView) findViewById(R.id.iv_name_tv);
            bindData(friend);
            // The tag set next is how the shared listener learns which friend was clicked.
            removeIcon.setOnClickListener(clickListener);
            removeIcon.setTag(friend);
        }

        private void bindData(Friend item) {
            // With a null friend the avatar and name are left empty, but the item is still added
            // and tagged.
            if (item == null) return;
            ImageUtils.loadAvatar(avatar, item.getUserId(), item.getImage());
            nameText.setText(item.getRemarkOrNickName());
        }
    }

    public interface OnSelectCallback {
        void onRemove(Friend friend);

        void onConfirm(List<Friend> friends);
    }
}
