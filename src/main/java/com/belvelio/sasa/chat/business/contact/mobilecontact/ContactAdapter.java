/*
 * Binds Friend rows for a contact ListView and maps letters to row positions for an alphabet side
 * bar. A row's section is the first char of its first spelling, and a catalog header shows only on
 * the first row with that section, so the list must already be sorted by spelling for groups to
 * stay contiguous. In simpleMode a row shows only name and mobile; otherwise it adds an avatar
 * plus either a chat button or an invite label. The adapter keeps the caller's list object, so the
 * caller's changes appear after notifyDataSetChanged.
 */
package com.belvelio.sasa.chat.business.contact.mobilecontact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * Stored by reference from the constructor; getCount treats null as empty and getItem returns
     * null past the end.
     */
    private List<Friend> friends;
    private Context context;
    private boolean simpleMode;

    public ContactAdapter(Context ctx, boolean isSimpleMode, List<Friend> objects) {
        this.context = ctx;
        this.simpleMode = isSimpleMode;
        this.friends = objects;
    }

    public int getCount() {
        return (friends != null) ? friends.size() : 0;
    }

    public Object getItem(int position) {
        if (friends == null)
            return null;
        else if (position >= friends.size())
            return null;
        else
            return friends.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        final Friend friend = friends.get(position);
        if (convertView == null) {
            holder = new ViewHolder2();

            // Inflate only when no recycled view is given, and cache the child views in the tag so
            // later binds skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_mobile_contact_item, parent, false);

            holder.lineView = convertView.findViewById(R.id.lineLL);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.frienduri);
            holder.nameText = (TextView) convertView.findViewById(R.id.friendname);
            holder.phoneText = (TextView) convertView.findViewById(R.id.friendphone);
            holder.inviteStateText = (TextView) convertView.findViewById(R.id.stateTv);
            holder.chatButton = (ImageView) convertView.findViewById(R.id.contacts_item_chat);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // 获得position对应的转义成char以后的字符
        int section = getSectionForPosition(position);
        // Example: spellings A, A, B give sections 65, 65, 66. Position 1 maps to section 65,
        // whose first position is 0, so its header is hidden. Position 2 is the first row of
        // section 66 and shows a B header.
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            String head = friend.getFirstSpelling();
            if (!TextUtils.isEmpty(head)) {
                // Spellings that are not letters all collapse into one # header; letters show as
                // their upper-cased first char. An empty spelling is left as it is.
                if (!StringUtils2.isAlphabetic(head)) {
                    head = "#";
                } else {
                    head = String.valueOf(head.toUpperCase().charAt(0));
                }
            }
            holder.catalog.setText(head);

        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        // The divider line is hidden above the first row only.
        if (position == 0) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // Phone-book mode shows the name and getMobile only, with the avatar, invite label and
        // chat button hidden. The other branch shows getContactMobile instead.
        if (simpleMode) {
            holder.avatar.setVisibility(View.GONE);
            holder.inviteStateText.setVisibility(View.GONE);
            holder.chatButton.setVisibility(View.GONE);
            //Phone contacts
            holder.nameText.setText(friends.get(position).getContactName());
            holder.phoneText.setText(friends.get(position).getMobile());

        } else {
            if (StringUtils2.isEmpty(friends.get(position).getImage())) {
                holder.avatar.setImageResource(R.drawable.common_icon_default_avatar);
            } else {
                ImageUtils.loadAvatar(holder.avatar, friends.get(position).getUserId(), friends.get(position).getImage());
            }
            holder.nameText.setText(friends.get(position).getContactName());
            holder.phoneText.setText(friends.get(position).getContactMobile());

            // Both are reset before choosing because a recycled row may have had either one
            // visible.
            holder.inviteStateText.setVisibility(View.GONE);
            holder.chatButton.setVisibility(View.GONE);
            // Friends for which hasUserId is true get a chat button, whose listener captures this
            // position and is replaced on every bind. Other friends get the invite label styled as
            // a white-text button.
            if (StringUtils2.hasUserId(friends.get(position).getUserId())) {
                holder.chatButton.setVisibility(View.VISIBLE);
                holder.chatButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ChatActivity.startWithFriend(context, friends.get(position));
                    }
                });
            } else {
                holder.inviteStateText.setVisibility(View.VISIBLE);
                holder.inviteStateText.setText(StringUtils2.getStringRes(R.string.common_ctrl_invite));
                holder.inviteStateText.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_confirm_circle));
                holder.inviteStateText.setTextColor(context.getResources().getColor(R.color.text_color_white));
            }
        }

        return convertView;
    }

    public Object[] getSections() {
        // Sections are the chars from getSectionForPosition rather than entries in this array; the
        // side bar calls getPositionForSection directly.
        return new Object[0];
    }

    public int getPositionForSection(int section) {
        // Scans linearly for the first row whose spelling starts with the section char. It returns
        // -1 when no row does, and the side bar checks for that before scrolling.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = friends.get(i).getFirstSpelling().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Returns the first char widened to int; for example, 'A' gives 65.
        return friends.get(position).getFirstSpelling().charAt(0);
    }

    final static class ViewHolder2 {
        TextView catalog;
        CircleImageView avatar;
        TextView nameText;
        TextView phoneText;
        TextView inviteStateText;
        ImageView chatButton;

        View lineView;
    }

}
