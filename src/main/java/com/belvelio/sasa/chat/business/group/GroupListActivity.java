/*
 * Lists the user's groups in sections. In type 0 a tap opens a group chat, and in type 1 a tap
 * picks the group to forward a message to. The view model's group resource is split by GroupBean
 * type into my, managed and joined lists. Each list is sorted by name and placed after a header
 * string in displayGroups, which mixes strings and beans. groups is the copy the adapter shows: a
 * search replaces it with filter results, and cancelling restores it from displayGroups. LiveBus
 * events for removing a recent chat, and the view model's close signal, reload the groups.
 */
package com.belvelio.sasa.chat.business.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.dialog.ShareDialog;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SearchLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Group list
 */
public class GroupListActivity extends AbsLifecycleActivity<GroupListViewModel> {

    /**
     * 0 opens chats and shows the search box, and 1 forwards transferData. Any other value hides
     * the search and ignores taps.
     */
    private int listType;
    private TransferMessageData transferData;
    private View rootView;
    private SearchLayout searchLayout;
    private ListView listView;
    private GroupAdapter adapter;
    /**
     * Raw lists, because they hold header strings as well as GroupBean rows. The adapter tells the
     * two apart with instanceof.
     */
    private List groups = new ArrayList();
    /**
     * The full sectioned list, which is the base that search filters and that cancel restores.
     */
    private List displayGroups = new ArrayList();


    public static void start(Context ctx, int listType, TransferMessageData data) {
        Intent intent = new Intent(ctx, GroupListActivity.class);
        intent.putExtra("type", listType);
        intent.putExtra("message", data);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_contact);

        listType = getIntent().getIntExtra("type", 0);
        // Null when no message extra was passed. It is read only when a row is tapped in type 1.
        transferData = (TransferMessageData) getIntent().getSerializableExtra("message");

        initViews();
        // Must follow initViews, because observeGroups uses searchLayout.
        observeGroups();
        // Starts the first load. This call must come after observeGroups, because loadGroups needs
        // the mediator that getGroups creates. The key argument is ignored.
        onCloseRequested(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY);

        // Remove recent chat
        LiveBus.getInstance().observe(LiveBusKey.CHAT_RECENT_CHAT_ITEM_REMOVE_RESULT, String.class)
                .observe(this, s -> onRecentChatRemoved(s));
    }

    private void onRecentChatRemoved(String conversationId) {
        // The shown list is emptied and refreshed at once, then refilled when the reload delivers
        // a new resource through handleResource.
        groups.clear();

        // Reload
        viewModel.loadGroups();
        adapter.notifyDataSetChanged();
    }

    private void initViews() {

        // title
        setTitle(StringUtils2.getString(R.string.chat_txt_groups));

        // view
        rootView = findViewById(R.id.ll_root);

        // Main view list
        listView = findViewById(R.id.listview);
        listView.setAdapter(adapter = new GroupAdapter());

        // Search box
        searchLayout = findViewById(R.id.searchLayout);
        // Search is offered only in chat-opening mode.
        if (listType != 0) {
            searchLayout.setVisibility(View.GONE);
        }

        // Setting
        searchLayout.setSearchHint(StringUtils2.getString(R.string.common_ctrl_Search_group_name));
        searchLayout.setup(hostActivity, new View[]{titleBar}, null, new SearchLayout.SearchListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onTextChanged2(String searchText) {

                // Filters the full sectioned list rather than the shown one, so each keystroke
                // searches all groups. Matches come back on the group-list LiveData and replace
                // groups without headers.
                viewModel.filterGroups(displayGroups, searchText);
            }

            @Override
            public void onSubmit(String searchText) {

            }

            @Override
            public void onCancel() {
                // Restores the full list, headers included.
                groups.clear();
                groups.addAll(displayGroups);
                adapter.notifyDataSetChanged();
            }
        });

    }


    private void observeGroups() {
        searchLayout.cancelSearch();
        // getGroups creates the mediator on its first call, and later reloads only swap the
        // mediator's source, so this one observer keeps receiving results.
        viewModel.getGroups().observe(this, this::handleResource);
    }

    private void handleResource(Resource resource) {
        if (resource.isSuccess()) {
            // Staged and sorted according to group types
            List<GroupBean> list = (List) resource.getData();
            categorizeGroups(list);

        } else {
            ToastUtil.showCustomToastText(resource.getMessage());
        }
    }

    /**
     * Staged and sorted according to group types
     *
     * @param groupBeans groups to split into sections
     */
    private void categorizeGroups(List<GroupBean> groupBeans) {

        // A null result leaves the shown list as it was.
        if (groupBeans == null) {
            return;
        }

        int size = groupBeans.size();
        List<GroupBean> myGroupList = new ArrayList<GroupBean>();
        List<GroupBean> belongGroupList = new ArrayList<GroupBean>();
        List<GroupBean> joinGroupList = new ArrayList<GroupBean>();

        // Groups whose type is not 1, 2 or 3 are left out of every section.
        for (int i = 0; i < size; i++) {
            GroupBean g = groupBeans.get(i);
            int type = g.getType();
            if (type == 1) {
                myGroupList.add(g);
            } else if (type == 2) {
                belongGroupList.add(g);
            } else if (type == 3) {
                joinGroupList.add(g);
            }
        }

        // Each section is sorted on its own, so headers stay above their rows.
        Collections.sort(myGroupList, new GroupNameComparator());
        Collections.sort(belongGroupList, new GroupNameComparator());
        Collections.sort(joinGroupList, new GroupNameComparator());

        // Cleared only after the new sections are ready. updateList then copies displayGroups into
        // groups, so later searches and cancels still start from the full list.
        displayGroups.clear();

        int gSize = myGroupList.size();
        if (gSize > 0) {
            // Example: three type-1 groups give one header formatted with 3, followed by those
            // three rows. An empty section adds no header.
            displayGroups.add(StringUtils2.getString(R.string.chat_txt_my_group_size, gSize));
            displayGroups.addAll(myGroupList);
        }

        gSize = belongGroupList.size();
        if (gSize > 0) {
            displayGroups.add(StringUtils2.getString(R.string.chat_txt_managed_group_size, gSize));
            displayGroups.addAll(belongGroupList);
        }

        gSize = joinGroupList.size();
        if (gSize > 0) {
            displayGroups.add(StringUtils2.getString(R.string.chat_txt_joined_group_size, gSize));
            displayGroups.addAll(joinGroupList);
        }

        // Show results
        updateList(displayGroups);

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // Search results arrive here and replace the shown list.
        viewModel.getGroupListLiveData().observe(this, list -> onGroupsChanged(list));
        viewModel.getCloseSignal().observe(this, s -> onCloseRequested(s));
        // A selected group opens its chat and closes this list.
        viewModel.getSelectedGroup().observe(this, group -> openChat(group));
    }

    private void onGroupsChanged(List list) {
        updateList(list);
    }

    /**
     * The key is unused, so every call simply reloads.
     */
    private void onCloseRequested(String key) {
        // Reload
        viewModel.loadGroups();
    }

    private void openChat(GroupBean bean) {

        ChatActivity.startWithGroup(hostActivity, bean);
        finish();
    }

    private void updateList(List<GroupBean> list) {
        // groups is emptied first, so a null list leaves the screen empty.
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }

        adapter.notifyDataSetChanged();
    }


    private void shareToGroup(GroupBean bean) {
        // Needs transferData from the intent, which is null when the screen was started without a
        // message.
        transferData.addChatAfterClear(bean);

        new ShareDialog(hostActivity, rootView, transferData).show();
    }


    /**
     * Group name sorting
     */
    private class GroupNameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            GroupBean left = (GroupBean) o1;
            GroupBean right = (GroupBean) o2;
            return compareGroupName(left, right);
        }

        public int compareGroupName(GroupBean left, GroupBean right) {
            String srcName = left.getGroupName();
            String tarName = right.getGroupName();

            int lweigh = 1;
            int rweigh = 1;

            // Letters first, then digits, then others
            lweigh = srcName.matches("^\\d.*$") ? 2 : srcName.matches("^[a-zA-Z].*$") ? 3 : 1;
            rweigh = tarName.matches("^\\d.*$") ? 2 : tarName.matches("^[a-zA-Z].*$") ? 3 : 1;
            // Higher weight sorts first. Example: "abc" (3) against "9x" (2) gives 2 − 3 = −1, so
            // "abc" comes first. On a tie, case-insensitive order decides, so "alpha" comes before
            // "Beta".
            int result = rweigh - lweigh;
            if (result == 0) {
                // Alphabetical order
                result = srcName.compareToIgnoreCase(tarName);
            }

            return result;
        }
    }

    private final class GroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Object data = groups.get(position);
            View rowView = convertView;
            ViewHolder2 holder;
            // Header strings and group rows use different layouts.
            if (data instanceof GroupBean) {
                // Group
                if (rowView == null || rowView.getTag() == null) {
                    rowView = LayoutInflater.from(GroupListActivity.this).inflate(R.layout.activity_group_contact_item, null);

                    holder = new ViewHolder2();
                    holder.avatarView = rowView.findViewById(R.id.iv_img);
                    holder.nameView = rowView.findViewById(R.id.tv_name);
                    holder.descView = rowView.findViewById(R.id.tv_desc);
                    holder.splitView = rowView.findViewById(R.id.view_spit);
                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder2) rowView.getTag();
                }

                GroupBean bean = (GroupBean) data;
                // bind
                holder.nameView.setText(bean.getGroupName());
                holder.descView.setText(StringUtils2.getString(R.string.common_ctrl_creation_time_) + TimeUtil.formatDate(bean.getTime()));
                // The divider is hidden only under the last row of the whole list, not at the end
                // of each section.
                holder.splitView.setVisibility(position != groups.size() - 1 ? View.VISIBLE : View.GONE);

                // The default image is set first, so a recycled row does not keep the previous
                // group's avatar.
                holder.avatarView.setImageResource(R.drawable.common_icon_default_group);
                ImageUtils.loadGroupAvatar(holder.avatarView, bean.getGroupImages());

                // item click event
                rowView.setOnClickListener(v -> onGroupItemClick(bean, v));

            } else {
                // header bar
                rowView = LayoutInflater.from(GroupListActivity.this).inflate(R.layout.activity_group_members_item_title, null);
                // Header rows are inflated on every call and never tagged, which keeps the group
                // branch from reusing them.
                TextView textView = rowView.findViewById(R.id.tv_title);
                rowView.findViewById(R.id.view_spit).setVisibility(View.GONE);
                textView.setText((String) data);
            }

            return rowView;
        }

        private void onGroupItemClick(GroupBean bean, View view) {

            // Depending on the way to enter
            if (listType == 0) {
                ChatActivity.startWithGroup(hostActivity, bean);
            } else if (listType == 1) {
                // Forward the message
                shareToGroup(bean);
            }
        }
    }

    private static final class ViewHolder2 {
        CircleImageView avatarView;
        TextView nameView;
        TextView descView;
        View splitView;
    }
}
