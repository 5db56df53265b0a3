/*
 * Binds Friend records to version-two contact rows. It uses the same header scheme as the other
 * contact adapter: a row's section is the char code of its spelling's first character, and a row
 * shows its header only when getPositionForSection finds it is the first row in that section. Each
 * row shows a label image chosen by isFriend and a chat icon that opens a chat. Tapping the row
 * opens the user profile screen. Headers appear once per group only when rows sharing a first
 * character sit together in the list.
 */
package com.belvelio.sasa.chat.business.contact;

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
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.List;

public class ContactsV2Adapter extends BaseAdapter implements SectionIndexer {
    protected Context context;
    /**
     * The list is held by reference, not copied; a null list gives a count of zero.
     */
    protected List<Friend> friends;

    public ContactsV2Adapter(Context context, List<Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (friends == null)
            return null;

        if (position >= friends.size())
            return null;

        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id follows the position, not the friend.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactV2ViewHolder viewHolder;
        final Friend data = friends.get(position);
        // A new row is inflated and its child views are cached in the tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            viewHolder = new ContactV2ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_list_item_v2, parent, false);
            viewHolder.catalogText = convertView.findViewById(R.id.catalog);
            viewHolder.avatar = convertView.findViewById(R.id.frienduri);
            viewHolder.labelIcon = convertView.findViewById(R.id.friendLabel);
            viewHolder.nameText = convertView.findViewById(R.id.friendname);
            viewHolder.phoneText = convertView.findViewById(R.id.friendphone);

            viewHolder.chatIcon = convertView.findViewById(R.id.contacts_item_chat);
            viewHolder.inviteText = convertView.findViewById(R.id.contacts_item_invite);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactV2ViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        // The section lookup scans from the top of the list, so binding a row costs time in
        // proportion to its position.
        if (position == getPositionForSection(section)) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            // Header text: a spelling that StringUtils2 counts as starting with a letter gives its
            // upper-cased first character, e.g. "li" gives "L". A spelling equal to the u_2605
            // string gets chat_start_desc appended. Anything else shows "#".
            String p = data.getFirstSpelling();
            if (!TextUtils.isEmpty(p)) {
                if (StringUtils2.startsWithLetter(p)) {
                    p = String.valueOf(p.toUpperCase().charAt(0));
                    if (p.equals(StringUtils2.getString(R.string.u_2605))) {
                        p = StringUtils2.getString(R.string.u_2605) + " " + StringUtils2.getText(R.string.chat_start_desc);
                    }
                } else {
                    if (p.equals(StringUtils2.getString(R.string.u_2605))) {
                        p = StringUtils2.getString(R.string.u_2605) + " " + StringUtils2.getText(R.string.chat_start_desc);
                    } else {
                        p = "#";
                    }
                }
            }

            viewHolder.catalogText.setText(p);
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
        }

        viewHolder.nameText.setText(data.getRemarkOrNickName());
        ImageUtils.loadAvatar(viewHolder.avatar, data.getUserId(), data.getImage());

        // The label image is set on every bind, because a recycled row keeps the image from its
        // previous friend.
        if (data.isFriend()) {
            viewHolder.labelIcon.setImageResource(R.drawable.contacts_icon_label_fendano);
        } else {
            viewHolder.labelIcon.setImageResource(R.drawable.contacts_icon_label_mobile);
        }
        // INVISIBLE, not GONE, so the invite text still takes its space and the row layout stays
        // the same.
        viewHolder.inviteText.setVisibility(View.INVISIBLE);
        viewHolder.chatIcon.setVisibility(View.VISIBLE);
        viewHolder.chatIcon.setOnClickListener(v -> openChat(data, v));
        // Both listeners are set again on each bind so they capture this row's friend. A tap on
        // the clickable chat icon is handled by the icon's listener, not by the row's.
        convertView.setOnClickListener(v -> openProfile(data, v));
        return convertView;
    }

    private void openChat(Friend friend, View view) {
        ChatActivity.startWithFriend(context, friend);
    }

    private void openProfile(Friend friend, View view) {
        // Opens the profile screen for the friend from the adapter's context; the tapped view is
        // not used.
        V2UserProfileActivity.start(context, friend);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 when no spelling starts with the given char code, so no row position matches.
        int pos = -1;
        for (int i = 0; i < getCount(); i++) {
            Friend propertyModel = friends.get(i);
            String firstChar = propertyModel.getFirstSpelling();
            char firstC = firstChar.charAt(0);
            if (firstC == sectionIndex) {
                pos = i;
                break;
            }
        }
        return pos;
    }


    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getSectionForPosition(int position) {
        Friend propertyModel = friends.get(position);
        // The section is the char value itself, e.g. 'B' gives 66.
        return propertyModel.getFirstSpelling().charAt(0);
    }

    public final static class ContactV2ViewHolder {
        public TextView catalogText;
        public CircleImageView avatar;
        public ImageView labelIcon;
        public TextView nameText;
        public TextView phoneText;

        public ImageView chatIcon;
        public TextView inviteText;
    }
}
