/*
 * Shows the selected chats as a scrolling row of avatars with a done button. selectChats rebuilds
 * both the row and selectedChats from a list of "targetId#targetType" keys. Each avatar carries
 * its IChat as a view tag, so the shared click listener can pass the tapped chat to
 * OnSelectCallback.onChatClick. Done passes the current selection list to onSelectionDone, and
 * both calls are skipped while no callback is set.
 */
package com.belvelio.sasa.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectChatView extends LinearLayout {
    private HorizontalScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView doneView;
    /**
     * Kept in step with the avatars in contentLayout: both are cleared and refilled together in
     * selectChats.
     */
    private List<IChat> selectedChats = new ArrayList<>();
    private OnSelectCallback callback;

    public SelectChatView(Context context) {
        super(context);
        initView();
    }

    public SelectChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_select_member, this);

        contentLayout = findViewById(R.id.ll_content);
        scrollView = findViewById(R.id.hsv);
        doneView = findViewById(R.id.done);
        doneView.setText(StringUtils2.getString(R.string.common_ctrl_done));
        doneView.setOnClickListener(v -> onDoneClick(v));
    }

    private void onDoneClick(View v) {
        if (callback != null) {
            // Passes the view's own list, not a copy, so a later selectChats call changes what the
            // receiver holds.
            callback.onSelectionDone(selectedChats);
        }
    }

    private void addChatItem(IChat chat) {
        ChatPartView partView = new ChatPartView(getContext(), chat, itemClickListener);
        contentLayout.addView(partView);
        // Posting defers the scroll until after layout, so the row scrolls fully right to reveal
        // the avatar just added.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_RIGHT));
    }

    /**
     * Rebuilds from scratch, so each call replaces the previous selection instead of adding to it.
     */
    public void selectChats(List<IChat> allChats, List<String> checkedMembers) {
        contentLayout.removeAllViews();
        selectedChats.clear();

        // Output order follows checkedMembers, not allChats; a key with no matching chat is
        // skipped, and a key listed twice adds its chat twice.
        for (int i = 0; i < checkedMembers.size(); i++) {
            for (int j = 0; j < allChats.size(); j++) {
                String checkedStr = checkedMembers.get(i);
                IChat chat = allChats.get(j);
                // A key is built as target id, '#', target type; for example id 42 with type 1
                // gives "42#1".
                String compStr = chat.getTargetId() + "#" + chat.getTargetType();
                if (checkedStr.equals(compStr)) {
                    addChatItem(allChats.get(j));
                    selectedChats.add(allChats.get(j));
                    // Stops at the first matching chat, so a key adds at most one chat even if
                    // several share it.
                    break;
                }
            }
        }
    }

    public void setOnSelectCallback(OnSelectCallback callback) {
        this.callback = callback;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                // The tag is set to the chat in ChatPartView.initView, so this cast holds for any
                // avatar made by this class.
                IChat chat = (IChat) v.getTag();
                callback.onChatClick(chat);
            }
        }
    };

    public interface OnSelectCallback {
        void onSelectionDone(List<IChat> selectedFriends);

        void onChatClick(IChat chat);
    }

    /**
     * A single avatar for one chat; the click listener and tag are set on the avatar, not on the
     * whole tile.
     */
    static class ChatPartView extends LinearLayout {
        private CircleImageView avatarView;
        private View.OnClickListener clickListener;

        public ChatPartView(Context context, IChat chat, View.OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
            initView(chat);
        }

        private void initView(IChat chat) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_select_member_part, this, true);
            avatarView = findViewById(R.id.iv_img);
            bindChat(chat);
            avatarView.setOnClickListener(clickListener);
            avatarView.setTag(chat);
        }

        private void bindChat(IChat chat) {
            if (chat == null) {
                return;
            }

            // Private chats load a user avatar keyed by target id; every other chat loads a group
            // avatar from the image alone.
            if (chat.isPrivate()) {
                ImageUtils.loadAvatar(avatarView, chat.getTargetId(), chat.getTargetImage());
            } else {
                ImageUtils.loadGroupAvatar(avatarView, chat.getTargetImage());
            }
        }
    }
}
