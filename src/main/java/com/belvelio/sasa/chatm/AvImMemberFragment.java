/*
 * Shows a list of contacts or group members and lets the user open one, send to one, or pick
 * several for a group voice or video call. `initData` reads its settings from the given Bundle,
 * builds the views, registers observers and then asks the view model for the list. Results come
 * back through LiveData: the friend list refills `friendList` and redraws the adapter, selection
 * updates drive the bottom select bar, and a group creation result opens the chat. The `type`
 * value picks the header layout, the footer and what a row tap does.
 */
package com.belvelio.sasa.chatm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.bean.group.GroupCreateResp;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.ContactsAdapter;
import com.belvelio.sasa.chat.business.contact.newfriend.NewFriendActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.business.group.GroupListActivity;
import com.belvelio.sasa.chatm.view.AVSelectMemberView;
import com.belvelio.sasa.chatm.view.VSearchLayout;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.IconFontTextView;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.view.pinyin.SideBar;

import java.util.ArrayList;
import java.util.List;

public class AvImMemberFragment extends AbsLifecycleFragment<AvContactsViewModel> {

    /**
     * Mode switch used across the class: 0 shows the full contacts header, footer and count; 1
     * sends a single friend; 2, 3 and 4 build a multi-selection; 5 shows only the group entry in
     * the header.
     */
    protected int type = 0;
    /**
     * Only read for type 1: when true a tap posts the friend at once, with no confirm dialog.
     */
    protected boolean dismissSubmit = false;

    protected View rootLayout;
    protected TextView footerNumberText;
    protected SideBar sideBar;
    protected IconFontTextView groupDialogText;
    protected ListView listView;
    protected View headerView, footerView;
    protected TextView noFriendText;
    protected VSearchLayout searchLayout;
    protected NumberLayout numberLayout;

    protected AVSelectMemberView selectView;

    /**
     * Backing list handed to `ContactsAdapter` once; the friends observer clears and refills this
     * same instance so that `notifyDataSetChanged` picks up new data, so replacing the reference
     * would detach the adapter.
     */
    protected List<Friend> friendList = new ArrayList<>();

    protected ContactsAdapter contactsAdapter;

    protected String groupId;

    protected TransferMessageData messageData;

    protected List<String> idsInclude = new ArrayList<>();
    protected List<String> idsExclude = new ArrayList<>();
    protected List<String> selectedIds = new ArrayList<>();

    protected String flag = "";

    protected List<Friend> passedFriends;

    protected int count = 0;

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // These keys match the ones `AvMemberActivity.createFragment` writes into fragment
        // arguments; `idsInclude` is appended to, while `idsExclude` is replaced by the Bundle's
        // list.
        type = savedInstanceState.getInt("type", 0);
        flag = savedInstanceState.getString("flag");
        groupId = savedInstanceState.getString("groupID", "");
        dismissSubmit = savedInstanceState.getBoolean("dismiss_submit", false);
        ArrayList<String> ids1 = savedInstanceState.getStringArrayList("ids_include");
        if (ids1 != null) idsInclude.addAll(ids1);
        idsExclude = savedInstanceState.getStringArrayList("ids_exclude");

        messageData = (TransferMessageData) savedInstanceState.getSerializable("message");

        passedFriends = (List<Friend>) savedInstanceState.getSerializable("friends");

        // With location enabled the selection is capped at 19 and the `flag` string is passed on
        // as the view model's mode.
        if (AppConfig.enableLocation) {
            viewModel.setMaxSelectCount(19);
            viewModel.setMode(flag);
        }

        // `initView` must run before `observeViewModel`, because the observers and the select
        // callback use `selectView` and `numberLayout`; the load request comes last, after the
        // observers are registered.
        initView(rootView);
        observeViewModel();

        loadFriends();

        // Only type 0 builds `numberLayout` in its header, so the friend count is requested only
        // in that mode.
        if (type == 0) {
            viewModel.fetchFriendCount();
        }
    }

    /**
     * The size of `idsExclude` is shown as the number already selected before any row is tapped.
     */
    protected void initView(View rootView) {
        searchLayout = (VSearchLayout) rootView.findViewById(R.id.searchLayout);
        selectView = (AVSelectMemberView) rootView.findViewById(R.id.select_view);
        selectView.setHasSelect(idsExclude.size());
        listView = (ListView) rootView.findViewById(R.id.listview);
        noFriendText = (TextView) rootView.findViewById(R.id.show_no_friend);
        rootLayout = rootView.findViewById(R.id.ll_root);
        groupDialogText = (IconFontTextView) rootView.findViewById(R.id.group_dialog);
        sideBar = (SideBar) rootView.findViewById(R.id.sidrbar);
        noFriendText.setVisibility(View.GONE);
        sideBar.setTextView(groupDialogText);

        // Type 0 gets the four-entry header with the mobile entry hidden, a footer for the contact
        // count and no select bar.
        if (type == 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            headerView = inflater.inflate(R.layout.fragment_contacts_list_header, null);
            numberLayout = (NumberLayout) headerView.findViewById(R.id.numberLayout);

            RelativeLayout reNewFriends = (RelativeLayout) headerView.findViewById(R.id.re_newfriends);
            RelativeLayout reGroup = (RelativeLayout) headerView.findViewById(R.id.re_group);
            RelativeLayout reTags = (RelativeLayout) headerView.findViewById(R.id.re_tags);
            RelativeLayout reMobile = (RelativeLayout) headerView.findViewById(R.id.re_mobile);

            reNewFriends.setOnClickListener(this);
            reGroup.setOnClickListener(this);
            reTags.setOnClickListener(this);
            reMobile.setOnClickListener(this);

            reMobile.setVisibility(View.GONE);

            listView.addHeaderView(headerView);

            footerView = inflater.inflate(R.layout.fragment_contacts_list_footer, null);
            footerNumberText = (TextView) footerView.findViewById(R.id.numberTv);
            footerNumberText.setVisibility(View.GONE);
            listView.addFooterView(footerView);

            listView.setAdapter(null);

            selectView.setVisibility(View.GONE);
        } else if (5 == type) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            headerView = inflater.inflate(R.layout.fragment_contacts_list_header, null);

            RelativeLayout reNewFriends = (RelativeLayout) headerView.findViewById(R.id.re_newfriends);
            RelativeLayout reGroup = (RelativeLayout) headerView.findViewById(R.id.re_group);
            RelativeLayout reTags = (RelativeLayout) headerView.findViewById(R.id.re_tags);
            RelativeLayout reMobile = (RelativeLayout) headerView.findViewById(R.id.re_mobile);

            reGroup.setOnClickListener(this);

            reNewFriends.setVisibility(View.GONE);
            reTags.setVisibility(View.GONE);
            reMobile.setVisibility(View.GONE);

            listView.addHeaderView(headerView);
        }

        // Jumps the list to the first row of the touched letter, using only the first character of
        // the letter string; -1 means no row has that section, so the list stays where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (contactsAdapter == null) return;
                int position = contactsAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        searchLayout.setSearchHint(StringUtils2.getStringRes(R.string.chat_txt_search_phone_name));
        // Each query change is sent to `filterFriends`, and the filtered result arrives through
        // the friends observer. For type 0 the header is removed on clear and added back on
        // cancel, and cancel also resets the filter with an empty query.
        searchLayout.bind(activity, new View[]{ activity.titleBar2 }, null, new VSearchLayout.SearchListener() {

            @Override
            public void onQueryChanged(String query) {
                searchFriends(query);
            }

            @Override
            public void onClear() {

                if (AvImMemberFragment.this.type == 0) {
                    listView.removeHeaderView(headerView);
                }
            }

            @Override
            public void onSubmit(String query) {

            }

            @Override
            public void onCancel() {

                if (AvImMemberFragment.this.type == 0) {
                    listView.addHeaderView(headerView);
                }

                searchFriends("");
            }
        });

        selectView.setSelectVisible(flag);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hides the floating letter bubble whenever visibility changes, once `initView` has
        // created it.
        if (groupDialogText != null) groupDialogText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The branches compare the base class's `viewId` after `super.onClick`. Opening new
        // friends also resets the badge count to 0.
        if (viewId == R.id.re_newfriends) {
            numberLayout.setValue(0);
            openActivity(NewFriendActivity.class);
        } else if (viewId == R.id.re_group) {
            // In type 5 the group list opens in mode 1 and carries the message data, so a group
            // can be the target; otherwise it opens with no extras.
            if (5 == type) {
                GroupListActivity.start(context, 1, messageData);
            } else {
                openActivity(GroupListActivity.class);
            }
        } else if (viewId == R.id.re_tags) {

        } else if (viewId == R.id.re_mobile) {

        }
    }

    private void refreshHeaderVisibility() {
        // Reloads the friends when a `CONTACTS_UPDATE_LIST` event with true arrives, telling the
        // view model whether this is the type 0 contacts view.
        viewModel.loadFriends(type == 0);
    }

    private void searchFriends(String query) {
        viewModel.filterFriends(query);
    }

    public void loadFriends() {
        // A null or empty `groupId` lists the user's contacts. Otherwise that group's members are
        // listed. Both paths pass the include and exclude id lists to the view model.
        if (TextUtils.isEmpty(groupId)) {
            viewModel.loadContacts(idsInclude, idsExclude);
        } else {
            loadGroupMembers();
        }
    }

    public void loadGroupMembers() {
        viewModel.loadGroupMembers(groupId, idsInclude, idsExclude);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        LiveBus.getInstance().getEvent(LiveBusKey.CONTACTS_UPDATE_LIST, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean refresh) {
                if (refresh) refreshHeaderVisibility();
            }
        });

        viewModel.getCountLiveData4().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                numberLayout.setValue(integer);
            }
        });

        viewModel.getFriendsLiveData().observe(this, new Observer<List<Friend>>() {
            @Override
            public void onChanged(@Nullable List<Friend> friends) {
                // A null emission leaves `friendList` empty, which makes `updateList` show the
                // no-friend text.
                friendList.clear();
                if (friends != null) friendList.addAll(friends);

                updateList();
            }
        });

        viewModel.getSelectedLiveData().observe(this, new Observer<List<Friend>>() {
            @Override
            public void onChanged(@Nullable List<Friend> friends) {

                for (int i = 0; i < friends.size(); i++) {
                    selectedIds.add(friends.get(i).getUserId());
                }

                // Types 2 and 3 always pass the selection to `selectView` and show it only when it
                // is non-empty. Type 4 passes only non-empty selections. Other types leave the
                // select bar alone.
                if (type == 2 || type == 3) {
                    selectView.setSelectedMembers(friends);
                    if (friends != null && friends.size() > 0) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                } else if (type == 4) {
                    if (friends != null && friends.size() > 0) {
                        selectView.setSelectedMembers(friends);
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                }
            }
        });

        viewModel.getCreateResultLiveData().observe(this, new Observer<GroupCreateResp>() {
            @Override
            public void onChanged(@Nullable GroupCreateResp resp) {
                // A null response is ignored. Otherwise a `GroupBean` is built from the new
                // group's id, name and images, the group chat is opened, and this activity is
                // finished so that back does not return to the picker.
                if (resp == null) {
                    return;
                }

                GroupBean groupBean = new GroupBean();
                groupBean.setGId(resp.getGid());
                groupBean.setGroupName(resp.getGroupName());
                groupBean.setGroupImages(resp.getGroupImages());
                ChatActivity.startWithGroup(activity, groupBean);

                if (activity != null) {
                    activity.finish();
                }
            }
        });

        selectView.setOnSelectCallback(new AVSelectMemberView.SelectCallback() {
            @Override
            public void onRemoveMember(Friend friend) {
                // Removing a chip in the select bar goes through the same toggle as the view
                // model's selection, so the selection LiveData emits again and the bar redraws.
                viewModel.toggleFriendSelection(friend);
            }

            @Override
            public void onVoiceCallClick(View view, List<Friend> friends) {
                if (friends != null) {
                    // The boolean argument is false here for a voice call and true for a video
                    // call below.
                    CallManager.getInstance().startGroupVideoCall(activity, friends, false, groupId);
                } else {
                    ToastUtil.showCustomToastRes(R.string.av_please_select_member_to_call);
                }
            }

            @Override
            public void onVideoCallClick(View view, List<Friend> friends) {
                // The video path first adds the friends passed in the Bundle to the chosen list.
                // `AvMemberActivity` defaults that extra to an empty list, so this adds no one
                // unless the caller passed some.
                if (passedFriends != null) {
                    friends.addAll(passedFriends);
                }

                if (friends != null) {
                    CallManager.getInstance().startGroupVideoCall(activity, friends, true, groupId);
                } else {
                    ToastUtil.showCustomToastRes(R.string.av_please_select_member_to_call);
                }
            }

            @Override
            public void onDoneSelected(List<Friend> selection) {

            }
        });
    }

    /**
     * The first call creates the adapter and both click listeners. Later calls only notify the
     * adapter, since it shares `friendList`. The side bar is hidden on every call.
     */
    private void updateList() {

        LogUtils.logWithTag("ui", "update-ui:" + friendList.size());

        if (friendList != null && friendList.size() > 0) {
            noFriendText.setVisibility(View.GONE);
        } else {
            noFriendText.setVisibility(View.VISIBLE);
        }

        sideBar.setVisibility(View.GONE);

        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(getActivity(), type, friendList);
            listView.setAdapter(contactsAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // `toListPosition` removes the header offset. With one header, row 1 maps to
                    // index 0. Tapping the header (0 → -1) or the footer (index equal to the list
                    // size) throws; the exception is caught, `friend` stays null and the tap is
                    // ignored.
                    Friend friend = null;
                    try {
                        friend = friendList.get(toListPosition(i));
                    } catch (Exception e) {

                    }
                    if (friend == null) return;

                    if (type == 0) {
                        // In the contacts view, a friend whose type is 0 opens the profile page;
                        // any other type opens a chat directly.
                        if (friend.getType() == 0) {
                            V2UserProfileActivity.start(activity, friend.getUserId());
                        } else {
                            ChatActivity.startWithFriend(context, friend);
                        }
                    } else if (type == 1) {
                        if (dismissSubmit) {
                            LiveBus.getInstance().postEvent(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, friendList.get(toListPosition(i)));
                            if (getActivity() != null) getActivity().finish();
                        } else {
                            // The dialog text is the send label followed by the friend's remark or
                            // nickname and a question mark. Only OK posts
                            // `CONTACTS_SELECT_FRIEND_SUCCESS` and finishes.
                            DialogHelper.showConfirmWithCallback(context,
                                    StringUtils2.getStringRes(R.string.common_ctrl_send) + friend.getRemarkOrNickName() + "?",
                                    new DialogHelper.OkCancelCallback() {
                                        @Override
                                        public void onOk() {
                                            LiveBus.getInstance().postEvent(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, friendList.get(toListPosition(i)));
                                            if (activity != null) {
                                                activity.finish();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }

                    } else if (type == 2 || type == 3 || type == 4) {
                        // Multi-select modes let the view model toggle the friend, passing the
                        // same already-selected count that `initView` gave the select bar.
                        viewModel.selectFriend(friend, getContext(), idsExclude.size());
                    } else if (type == 5) {
                        onFriendSelected(friend);
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Returning true consumes every long press, so nothing else reacts to it.
                    return true;
                }
            });
        } else {
            contactsAdapter.notifyDataSetChanged();
        }

        // The footer shows the contact count only outside search; while filtering it is hidden,
        // because the size would be of the filtered list.
        if (footerNumberText != null) {
            if (!searchLayout.isSearching()) {
                footerNumberText.setText(StringUtils2.getFormattedString(R.string.chat_tip_contact_size, friendList.size()));
                footerNumberText.setVisibility(View.VISIBLE);
            } else {
                footerNumberText.setVisibility(View.GONE);
            }
        }
    }

    private void onFriendSelected(Friend friend) {


    }

    private int toListPosition(int position) {
        // Converts a ListView position into a `friendList` index by subtracting the header views;
        // the footer is not accounted for, so its position maps one past the end.
        return position - listView.getHeaderViewsCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
