/*
 * Binds a list of Friend records to contact rows, with a header above the first row of each group.
 * A row's section is the char code of the first character of its first spelling. getView shows the
 * header only when getPositionForSection finds that row is the first one with that character, so
 * rows sharing a first character must sit together, as an ordering by FriendComparator gives. The
 * mode passed to the constructor picks which trailing control every row shows.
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
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.List;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    protected Context context;
    /**
     * Picks the trailing control: 0 shows the chat icon, 2, 3 and 4 show the selection icon, 6
     * shows the post view, and any other value shows none of them.
     */
    protected int mode = 0;
    /**
     * The list is held by reference, not copied, so the caller's edits show once the list redraws.
     */
    protected List<Friend> friends;

    public ContactsAdapter(Context context, int mode, List<Friend> friends) {
        this.context = context;
        this.mode = mode;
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

        // A position past the end yields null, and a null list gives a count of zero.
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
        ContactViewHolder viewHolder = null;
        final Friend data = friends.get(position);
        // Child views are looked up only when a new row is inflated; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_list_item, parent, false);
            viewHolder.catalogText = convertView.findViewById(R.id.catalog);
            viewHolder.avatar = convertView.findViewById(R.id.frienduri);
            viewHolder.nameText = convertView.findViewById(R.id.friendname);
            viewHolder.phoneText = convertView.findViewById(R.id.friendphone);

            viewHolder.chatIcon = convertView.findViewById(R.id.contacts_item_chat);
            viewHolder.selectIcon = convertView.findViewById(R.id.contacts_item_select);
            viewHolder.postView = convertView.findViewById(R.id.contacts_item_post);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        // getPositionForSection scans from the top of the list, so binding a row costs time in
        // proportion to how far down the row is.
        if (position == getPositionForSection(section)) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            // A spelling that StringUtils2 counts as starting with a letter shows its upper-cased
            // first character, e.g. "zhang" gives "Z". A spelling equal to the u_2605 string gets
            // chat_start_desc appended. Any other spelling shows "#". An empty spelling is set as
            // it is.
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

        // All three controls are hidden first because a recycled row keeps the visibility from its
        // previous friend; the mode checks below then turn one of them back on.
        viewHolder.selectIcon.setVisibility(View.GONE);
        viewHolder.chatIcon.setVisibility(View.GONE);
        viewHolder.postView.setVisibility(View.GONE);

        // mode 0 shows the chat button
        if (mode == 0) {
            viewHolder.chatIcon.setVisibility(View.VISIBLE);
            // The listener is set again on each bind so the lambda captures this row's friend.
            viewHolder.chatIcon.setOnClickListener(v -> openChat(data, v));
        }

        // modes 2, 3 and 4 show the selection state
        if (mode == 2 || mode == 3 ||
                mode == 4) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
            // A positive select time draws the selected icon; zero or less draws the normal one.
            if (data.getSelectTime() > 0)
                viewHolder.selectIcon.setImageResource(R.drawable.common_icon_select_hover);
            else
                viewHolder.selectIcon.setImageResource(R.drawable.common_icon_select_nor);
        }

        // mode 6 shows the post view
        if (mode == 6) {
            viewHolder.postView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private void openChat(Friend friend, View view) {
        // Opens the chat screen for the friend from the adapter's context; the clicked view is not
        // used.
        ChatActivity.startWithFriend(context, friend);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 when no friend's spelling starts with that char code, and no row position
        // equals -1.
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
        // No section labels are supplied; sections exist here only as char codes.
        return new Object[0];
    }

    @Override
    public int getSectionForPosition(int position) {
        Friend propertyModel = friends.get(position);
        // The section is the char value itself, e.g. a spelling starting with 'A' is section 65.
        return propertyModel.getFirstSpelling().charAt(0);
    }

    /**
     * Keeps a row's child views in the row's tag, so findViewById runs once per inflated row.
     */
    public final static class ContactViewHolder {
        public TextView catalogText;
        public CircleImageView avatar;
        public TextView nameText;
        public TextView phoneText;

        public ImageView chatIcon;
        public ImageView selectIcon;
        public View postView;
    }
}
