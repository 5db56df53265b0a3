/*
 * Backs a contact list in which every row inflates the same skeleton layout, so rows are
 * placeholders rather than filled-in friend details. Each friend's section is the character code
 * of the first character of `getFirstSpelling()`. A row shows a letter header only when it is the
 * first row with that character. The first row shows the progress view in place of the skeleton
 * line. Because section lookup scans the list from the start, friends must already be grouped by
 * that first character for headers to appear once per group.
 */
package com.belvelio.sasa.chat.business.contact.mobilecontact;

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

public class MobileContactAdapter extends BaseAdapter implements SectionIndexer {

    private Context context;

    private boolean showSkeleton;
    private List<Friend> friends;

    public MobileContactAdapter(Context context, boolean showSkeleton, List<Friend> friends) {
        this.context = context;
        this.showSkeleton = showSkeleton;
        this.friends = friends;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return friends != null ? friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (friends == null) return null;
        // Positions at or past the end give null instead of an exception.
        if (position >= friends.size()) return null;
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so ids shift whenever friends are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // Unlike `getCount`, this reads `friends` without a null check, so it relies on the list
        // view only asking for positions below `getCount()`.
        Friend item = friends.get(position);
        if (convertView == null) {
            holder = new ContactViewHolder();
            // Every row uses one layout, so a recycled `convertView` can take any position; its
            // holder is stored in the tag and read back in the else branch.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_contacts_list_item_v2_skeleton, parent, false);
            holder.catalogText = convertView.findViewById(R.id.catalog);
            holder.skeletonLine = convertView.findViewById(R.id.iv_skeleton_line);
            holder.progressLayout = convertView.findViewById(R.id.progressLL);
            convertView.setTag(holder);
        } else
            holder = (ContactViewHolder) convertView.getTag();

        //处理分组
        if (position == getPositionForSection(getSectionForPosition(position))) {
            // The header shows only when this row is the first match for its own section. For
            // friends spelled "An", "Bo", "Bi": position 2 has section 'B', the first 'B' is at
            // index 1, so its header is hidden.
            holder.catalogText.setVisibility(View.VISIBLE);
            holder.catalogText.setText(item.getFirstSpelling());
        } else
        {
            holder.catalogText.setVisibility(View.GONE);
        }

        // Visibility is set in both branches because recycled views keep whatever state their
        // previous position left behind.
        if(position == 0){
            holder.skeletonLine.setVisibility(View.INVISIBLE);
            holder.progressLayout.setVisibility(View.VISIBLE);
        }else{
            holder.skeletonLine.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        // An empty array gives fast-scroll indicators no labels, although the other two
        // `SectionIndexer` methods still work on character codes.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // This is a linear scan from index 0, and `getView` calls it once per row. It returns -1
        // when no friend starts with that character. It also requires every first spelling to be
        // non-empty, because `charAt(0)` is read.
        for (int i = 0; i < getCount(); i++) {
            char firstChar = friends.get(i).getFirstSpelling().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The `char` widens to its UTF-16 code value; for example 'B' becomes 66, and that value
        // is passed back into `getPositionForSection`.
        return friends.get(position).getFirstSpelling().charAt(0);
    }

    /**
     * Caches the three views looked up once at inflation, so rebinding a recycled row needs no
     * further `findViewById` calls.
     */
    static final class ContactViewHolder {
        public View skeletonLine;
        public View progressLayout;
        public TextView catalogText;//分组
    }
}
