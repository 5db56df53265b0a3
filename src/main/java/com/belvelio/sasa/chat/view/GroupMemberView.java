/*
 * Builds one group-member tile with avatar, nickname and role badge from a GroupMemberBean,
 * inflating its own layout with a 5 dp right margin. The badge shows owner for power 1, manager
 * for other values, and is hidden for power 3. Tapping the tile opens that member's profile,
 * passing the group id, unless the member is the current user.
 */
package com.belvelio.sasa.chat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.common.view.CircleImageView;

public class GroupMemberView extends LinearLayout {
    private CircleImageView avatarView;
    private ImageView ruleView;
    private TextView nameView;

    public GroupMemberView(Context context, String groupId, GroupMemberBean member) {
        super(context);
        // Everything is bound at construction, so a tile shows exactly one member and cannot be
        // rebound later.
        initView(groupId, member);
    }

    private void initView(String groupId, GroupMemberBean member) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_group_member, this, true);
        avatarView = findViewById(R.id.iv_img);
        ruleView = findViewById(R.id.iv_rule);
        nameView = findViewById(R.id.tv_name);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, ScreenUtil.dpToPx(5.0F), 0);
        // Wrap-content size with a right margin only, which spaces tiles laid out in a row.
        setLayoutParams(layoutParams);
        bindMember(groupId, member);
    }

    private void bindMember(String groupId, GroupMemberBean member) {
        // A null member leaves the inflated views empty and sets no click listener, so the tile
        // does nothing when tapped.
        if (member == null) {
            return;
        }
        ImageUtils.loadAvatar(avatarView, member.getUserId(), member.getThumbnail());
        nameView.setText(member.getNickName());
        // INVISIBLE rather than GONE keeps the badge's space, so tiles stay the same size whether
        // or not a badge shows.
        ruleView.setVisibility(member.getPower() == 3 ? View.INVISIBLE : View.VISIBLE);
        // Any power other than 1 gets the manager icon; for power 3 it is set but not visible.
        ruleView.setImageResource(member.getPower() == 1 ? R.drawable.chat_group_rule_owner : R.drawable.chat_group_rule_manager);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against the signed-in user's id so tapping your own tile does nothing.
                if (!member.getUserId().equals(UserCookies.getUserInfo().getUserId())) {
                    V2UserProfileActivity.start(getContext(), member.getUserId(), member.getNickName(), member.getEntryMode(), groupId);
                }
            }
        });
    }
}
