/*
 * Shows the user's groups as a sectioned list and, depending on an intent flag, either opens a
 * group's chat or forwards a carried message to it. onCreate reads the extras, builds the list and
 * search bar, then asks the view model to load groups. Each loaded list is split into three titled
 * sections and kept in mData. That list is then copied into mDisplayItems, the only list the
 * adapter draws. Search results, left-group events, picked friends for a new group and the created
 * group all arrive through LiveData observers registered in dataObserver.
 */
package com.belvelio.sasa.chat.business.group;

import androidx.lifecycle.Observer;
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
import com.belvelio.sasa.common.route.RouteHelper;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.ImageLoadUtil;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.common.view.SearchLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupContactActivity extends AbsLifecycleActivity<GroupViewModel> {

    private ListView listView;
    private SearchLayout searchLayout;

    private GroupAdapter mAdapter;
    // 用于联系人列表show item 可变
    private List<Object> mDisplayItems = new ArrayList<>();
    // 未搜索的，原始数据
    private List<Object> mData = new ArrayList<>();
    /**
     * Mode from the intent: 0 shows search and opens a group's chat on click, 1 hides search and
     * forwards messageData on click; any other value hides search and makes clicks do nothing.
     */
    private int type;
    private View rootLayout;
    /**
     * Message carried in for forwarding; it is only read in mode 1, through forwardToGroup, and is
     * null when the caller passed none.
     */
    private TransferMessageData messageData;

    /**
     * The extras are written under "type" and "message", the keys onCreate reads back; data
     * travels as a Serializable extra and is cast back to TransferMessageData.
     */
    public static void start(Context context, int type, TransferMessageData data) {
        Intent intent = new Intent(context, GroupContactActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("message", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_contact);
        // A missing extra falls back to 0, so the screen opens in chat mode.
        type = getIntent().getIntExtra("type", 0);
        messageData = (TransferMessageData) getIntent().getSerializableExtra("message");
        // initViews must come first because observeData calls cancelSearch on the search layout it
        // creates; onErrorMessage then starts the group load.
        initViews();
        observeData();
        onErrorMessage(LiveBusKey.SHARE_MESSAGE_CLOSE_ACTIVITY);
    }

    private void initViews() {
        setTitleText(getString(R.string.chat_txt_groups));
        rootLayout = findViewById(R.id.ll_root);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(mAdapter = new GroupAdapter());
        searchLayout = (SearchLayout) findViewById(R.id.searchLayout);
        if (type != 0) {
            searchLayout.setVisibility(View.GONE);
        }
        searchLayout.setSearchHint(getString(R.string.common_ctrl_search));
        searchLayout.setup(context, new View[]{searchAnchor}, null, new SearchLayout.SearchListener() {
            @Override
            public void onStart() {}

            @Override
            public void onSubmit(String key) {}

            @Override
            public void onTextChanged2(String key) {
                // The filter runs over mData, which still holds the section title strings as well
                // as groups; matches come back through getGroupSearchResult and replace the
                // display.
                viewModel.searchGroups(mData, key);
            }

            @Override
            public void onCancel() {
                // Cancelling restores the full sectioned list without asking the view model again.
                mDisplayItems.clear();
                mDisplayItems.addAll(mData);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Opens friend selection with nothing preselected; the chosen friends return on
        // CONTACTS_MULTIPLE_SELECT_FRIEND_LIST, where dataObserver turns them into a new group.
        if (clickedViewId == R.id.titleRightTv) {
            RouteHelper.startSelectFriends((ArrayList) null);
        }
    }

    private void observeData() {
        searchLayout.cancelSearch();
        viewModel.getGroupList().observe(this, new Observer<Resource<List<GroupBean>>>() {
            @Override
            public void onChanged(Resource<List<GroupBean>> resource) {
                handleResource(resource);
            }

            public void handleResource(Resource<List<GroupBean>> resource) {
                // On failure the message is toasted and the list on screen stays as it was.
                if (!resource.isSuccess()) {
                    ToastUtil.show(resource.getMessage());
                    return;
                }
                groupByType(resource.getData());
            }
        });
    }

    private void groupByType(List<GroupBean> groups) {
        // With no groups, mData and the display are emptied.
        if (groups == null || groups.size() == 0) {
            mData.clear();
            updateList(mData);
            return;
        }
        int size = groups.size();
        List<GroupBean> list1 = new ArrayList<>();
        List<GroupBean> list2 = new ArrayList<>();
        List<GroupBean> list3 = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            GroupBean b = groups.get(i);
            // This local shadows the mode field; groups whose type is not 1, 2 or 3 fall into no
            // list and are not shown.
            int type = b.getType();
            if (type == 1) // 我创建的群
                list1.add(b);
            else if (type == 2) // 我管理的群
                list2.add(b);
            else if (type == 3) // 我加入的群
                list3.add(b);
        }
        // Each section is sorted on its own, so the section order created, managed, joined is kept
        // whatever the names are.
        Collections.sort(list1, new GroupNameComparator());
        Collections.sort(list2, new GroupNameComparator());
        Collections.sort(list3, new GroupNameComparator());
        mData.clear();
        // 我的群
        int s1 = list1.size();
        // A section gets its title only when it has groups; for example, two created groups add
        // one title string holding the count 2, followed by those two beans.
        if(s1 > 0) {
            mData.add(getString(R.string.chat_txt_my_group_size, s1));
            mData.addAll(list1);
        }
        // 管理群
        int s2 = list2.size();
        if(s2 > 0) {
            mData.add(getString(R.string.chat_txt_managed_group_size, s2));
            mData.addAll(list2);
        }
        // 我加入的群
        int s3 = list3.size();
        if(s3 > 0) {
            mData.add(getString(R.string.chat_txt_joined_group_size, s3));
            mData.addAll(list3);
        }
        updateList(mData);
    }

    @Override
    protected void dataObserver() {
        super.dataObserver();

        viewModel.getGroupSearchResult().observe(this, datas -> {
            updateList(datas);
        });
        // Leaving a group triggers a fresh group load, which passes through groupByType again.
        viewModel.getLeftGroupId().observe(this, groupId -> {
            viewModel.observeGroupList();
        });
        LiveBus.getInstance().with(LiveBusKey.CONTACTS_MULTIPLE_SELECT_FRIEND_LIST, List.class)
                .observe(this, friends -> {
                    // A null friend list creates no group.
                    if (friends == null) return;
                    viewModel.createGroup(friends);
                });
        // A newly created group opens its chat, and this screen is finished.
        viewModel.getCreatedGroup().observe(this, group -> {
            openChat(group);
        });
    }

    private void openChat(GroupBean group) {
        ChatActivity.start(context, group);
        finish();
    }

    /**
     * Items are copied, so later edits to the source list do not reach the adapter until the next
     * update; a null source leaves an empty list.
     */
    private void updateList(List<?> datas) {
        mDisplayItems.clear();
        if (datas != null) {
            mDisplayItems.addAll(datas);
        }
        mAdapter.notifyDataSetChanged();
    }

    private final class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDisplayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mDisplayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Object obj = mDisplayItems.get(position);
            if (obj instanceof GroupBean) {
                ViewHolder holder;
                // Title rows are inflated without a tag, so a recycled title view is never reused
                // as a group row and a fresh group row is inflated instead.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(GroupContactActivity.this).inflate(R.layout.activity_group_contact_item, null);
                    holder = new ViewHolder();
                    holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_img);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                    holder.dividerView = convertView.findViewById(R.id.view_spit);
                    convertView.setTag(holder);
                } else
                    holder = (ViewHolder) convertView.getTag();

                GroupBean info = (GroupBean) obj;
                holder.nameView.setText(info.getGroupName());
                holder.descView.setText(getString(R.string.common_ctrl_creation_time_)
                        + TimeUtil.formatDate(info.getTime()));
                // The divider is hidden only under the last row in the list.
                holder.dividerView.setVisibility(position == mDisplayItems.size() - 1
                        ? View.GONE : View.VISIBLE);
                // The default image is set before loadGroupImage so a recycled row starts from the
                // placeholder rather than the previous group's avatar.
                holder.avatarView.setImageResource(R.drawable.common_icon_default_group);
                ImageLoadUtil.loadGroupImage(holder.avatarView, info.getGroupImages());
                convertView.setOnClickListener(v -> {
                    // The mode is read when the row is clicked; modes other than 0 and 1 leave the
                    // click without effect.
                    if (type == 0) {
                        // 打开群聊天界面
                        ChatActivity.start(context, info);
                    } else if (type == 1) {
                        // 转发消息到该群
                        forwardToGroup(info);
                    }
                });
            } else {
                // Any non-group item is treated as a section title String; title rows are inflated
                // anew on every call instead of being recycled.
                convertView = LayoutInflater.from(GroupContactActivity.this)
                        .inflate(R.layout.activity_group_members_item_title, null);
                convertView.findViewById(R.id.view_spit).setVisibility(View.GONE);
                TextView tv = (TextView) convertView.findViewById(R.id.tv_title);
                tv.setText((String) obj);
            }
            return convertView;
        }
    }

    private static final class ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView descView;
        View dividerView;
    }

    private class GroupNameComparator implements Comparator<GroupBean> {
        @Override
        public int compare(GroupBean u1, GroupBean u2) {
            String name1 = u1.getGroupName();
            String name2 = u2.getGroupName();
            // Names get a rank of 3 when they start with a letter, 2 when they start with a digit
            // and 1 otherwise; for "abc" (3) against "9x" (2), c2 - c1 = -1, so "abc" sorts first.
            int c1 = 1, c2 = 1;
            if (name1.matches("^\\d.*$"))
                c1 = 2;
            else if (name1.matches("^[a-zA-Z].*$"))
                c1 = 3;
            if (name2.matches("^\\d.*$"))
                c2 = 2;
            else if (name2.matches("^[a-zA-Z].*$"))
                c2 = 3;
            //排序：字母开头在前，其次数字，其余在后
            int value = c2 - c1;
            // Names of equal rank are ordered by comparing them without regard to case.
            if (value == 0) return name1.compareToIgnoreCase(name2);
            return value;
        }
    }

    // 转发消息到群
    private void forwardToGroup(GroupBean group) {
        // The clicked group is put into messageData before the share dialog opens on rootLayout
        // with it, so messageData must be set, as it is in mode 1 when passed in.
        messageData.addChatAfterClear(group);
        new ShareDialog(context, rootLayout, messageData).show();
    }

    private void onErrorMessage(String errorMessage) {
        // Requests the group list whose result the observer in observeData turns into sections.
        viewModel.observeGroupList();
    }
}
