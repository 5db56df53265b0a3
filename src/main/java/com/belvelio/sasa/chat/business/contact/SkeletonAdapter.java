/*
 * Fills a contact list with placeholder rows, one per Friend in the given list, using a skeleton
 * row layout. Headers follow the contact adapters' scheme: the section is the char code of the
 * spelling's first character. getView shows the spelling as the header only on the first row of
 * its section. The row at position 0 shows a progress layout in place of its skeleton line, and
 * every later row shows the line.
 */
package com.belvelio.sasa.chat.business.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.common.bean.Friend;

import java.util.List;

public class SkeletonAdapter extends BaseAdapter implements SectionIndexer {
    protected Context context;
    protected List<Friend> friends;

    public SkeletonAdapter(Context context, List<Friend> friends) {
        this.context = context;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        // A null list gives a count of zero, so the list shows no placeholders.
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
        // The row index doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SkeletonViewHolder viewHolder = null;
        final Friend data = friends.get(position);
        // Child views are looked up only when a new row is inflated; a recycled row reuses the
        // holder kept in its tag.
        if (convertView == null) {
            viewHolder = new SkeletonViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_list_item_v2_skeleton, parent, false);
            viewHolder.catalogText = convertView.findViewById(R.id.catalog);
            viewHolder.skeletonLine = convertView.findViewById(R.id.iv_skeleton_line);
            viewHolder.progressLayout = convertView.findViewById(R.id.progressLL);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SkeletonViewHolder) convertView.getTag();
        }

        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.catalogText.setVisibility(View.VISIBLE);
            // Unlike the contact adapters, the spelling is shown unchanged, with no upper-casing
            // and no "#" fallback.
            viewHolder.catalogText.setText(data.getFirstSpelling());
        } else {
            viewHolder.catalogText.setVisibility(View.GONE);
        }

        // Both views are set on every bind, so a recycled row never keeps its old position's
        // state. INVISIBLE keeps each row the same height whichever view is showing.
        if (position == 0) {
            viewHolder.skeletonLine.setVisibility(View.INVISIBLE);
            viewHolder.progressLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.skeletonLine.setVisibility(View.VISIBLE);
            viewHolder.progressLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Returns -1 when no spelling starts with the given char code; the scan runs from the top
        // on each call.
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
        // The section is the char value itself, e.g. 'C' gives 67.
        return propertyModel.getFirstSpelling().charAt(0);
    }

    /**
     * Holds the header text, skeleton line and progress layout of one inflated row.
     */
    public final static class SkeletonViewHolder {
        public TextView catalogText;
        public View skeletonLine;
        public View progressLayout;
    }
}
