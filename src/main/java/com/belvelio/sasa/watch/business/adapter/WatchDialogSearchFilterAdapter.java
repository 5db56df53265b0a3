/*
 * Shows a filter dialog's options as grouped rows. Each WatchDialogSearchFilterBean becomes one
 * group with a title header, one row per child option and a footer that is never bound.
 * setFilterList replaces the data, the count methods read that same list, and the bind methods
 * fill header and child rows from it. The adapter never changes which option is selected itself: a
 * child tap goes unchanged to childClickListener, so the listener has to update the beans and get
 * the list redrawn.
 */
package com.belvelio.sasa.watch.business.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.belvelio.sasa.post.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.belvelio.sasa.post.groupedadapter.holder.BaseViewHolder;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.WatchDialogSearchFilterBean;

import java.util.List;

public class WatchDialogSearchFilterAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Must be assigned before any child row is tapped, because onChildClick calls it with no null
     * check.
     */
    public ChildClickListener childClickListener;
    private List<WatchDialogSearchFilterBean> filterList;


    /**
     * Keeps the caller's list itself rather than a copy and then refreshes every group. Passing
     * null empties the adapter, because getGroupCount returns 0.
     */
    public void setFilterList(List<WatchDialogSearchFilterBean> filterList) {
        this.filterList = filterList;
        notifyDataChanged();
    }


    public WatchDialogSearchFilterAdapter(Context context) {
        super(context);
    }

    @Override
    public int getGroupCount() {
        return filterList == null ? 0 : filterList.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Unlike getGroupCount, this assumes that filterList and the group's children list are
        // non-null. It is only reached when the group count is above zero.
        return filterList.get(groupPosition).getChildren().size();
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return true;
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_header_dialog_watch_search_view;
    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return R.layout.item_bottom_dialog_watch_search_view;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_child_dialog_watch_search_view;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        WatchDialogSearchFilterBean groupBean = filterList.get(groupPosition);
        holder.setText(R.id.dialog_header_title_text, groupBean.getName());
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, int childPosition) {
        List<WatchDialogSearchFilterBean.ChildrenBean> childList = filterList.get(groupPosition).getChildren();
        holder.setText(R.id.dialog_child_left_text, childList.get(childPosition).getName());
        ImageView rightImage = (ImageView) holder.getView(R.id.dialog_child_right_image_selector);
        // The selected state follows the child's isIsDefault flag, so a rebind after that flag
        // changes is what moves the highlight.
        rightImage.setSelected(childList.get(childPosition).isIsDefault());
        // The listener is replaced on every bind, so a recycled row always reports the group and
        // child it currently shows.
        holder.itemView.setOnClickListener((View view) -> {
            onChildClick(childList, holder, groupPosition, childPosition, view);
        });

    }

    private void onChildClick(List<WatchDialogSearchFilterBean.ChildrenBean> childList, BaseViewHolder holder, int groupPosition, int childPosition, View view) {
        childClickListener.childOnClick(childList, holder, groupPosition, childPosition);
    }


    public interface ChildClickListener {
        void childOnClick(List<WatchDialogSearchFilterBean.ChildrenBean> childList, BaseViewHolder holder, int groupPosition, int childPosition);
    }


    /**
     * Returns the list the adapter holds, not a copy, so a caller's edits change what the next
     * bind shows.
     */
    public List<WatchDialogSearchFilterBean> getFilterList() {
        return filterList;
    }
}
