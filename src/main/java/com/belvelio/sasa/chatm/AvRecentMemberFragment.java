/*
 * Lists the people from recent one-to-one chats so that members can be picked for an audio or
 * video call. The fragment also handles other modes, chosen by the type argument. parseArguments
 * reads the bundle, builds the views, attaches the view-model observers and then starts observing
 * recent chats. Each successful chat list is turned into Friend objects and passed to the view
 * model. The view model's friends stream then refills the shared friends list shown by
 * ContactsAdapter, and its selected-friends stream drives the AVSelectMemberView. A selection ends
 * in one of three ways: it is returned as an activity result, it starts a group call, or it is
 * handed to the contacts picker.
 */
package com.belvelio.sasa.chatm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.dialog.ShareDialog;
import com.belvelio.sasa.chatm.view.AVSelectMemberView;
import com.belvelio.sasa.chatm.view.VSearchLayout;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.IconFontTextView;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.view.pinyin.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * desc 视频通话 选中成员支持
 */
public class AvRecentMemberFragment extends AbsLifecycleFragment<AvRecentViewModel> {

    /**
     * Holds the ll_root view, which sendToChat uses as the anchor for ShareDialog; initView's
     * parameter shadows this name, so it assigns through this.rootView.
     */
    private View rootView;
    private View headerView, footerView;
    private NumberLayout headerNumberLayout;
    private TextView footerNumberTv;
    private IconFontTextView groupDialog;
    private ListView listView;
    private VSearchLayout searchLayout;
    private SideBar sideBar;
    private ContactsAdapter contactAdapter;
    private TextView noFriendTv;
    /**
     * Taken from the "message" argument; only the type 5 path (sendToChat) reads it, so it must be
     * non-null in that mode.
     */
    private TransferMessageData transferMessage;
    /**
     * 0: 通讯录
     * 1: 选择好友发送消息等
     */
    private int type = 0;
    private String groupId;
    /**
     * When true in type 1, a tapped friend is posted at once, without the confirmation dialog.
     */
    private boolean dismissSubmit = false;

    /**
     * The same list instance is given to ContactsAdapter, so it is cleared and refilled in place
     * and notifyDataSetChanged is enough to redraw.
     */
    private List<Friend> friends = new ArrayList<>();


    //排除已有的人员
    private List<String> excludeIds = new ArrayList<>();
    //需要包含的人员
    private List<String> includeIds = new ArrayList<>();
    private View recentView;
    private RelativeLayout contactLayout;
    /**
     * Collects the user ids from every selected-friends emission; it is appended to and never
     * cleared.
     */
    private List<String> allSelectedIds = new ArrayList<>();

    /**
     * Shows the chosen members and raises the remove, done, voice-call and video-call callbacks
     * handled in observeViewModel.
     */
    private AVSelectMemberView selectView;
    /**
     * Bundle.getString returns null for a missing key, so this empty default is replaced by null
     * when "flag" is absent.
     */
    private String flag = "";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_list;
    }

    @Override
    public void parseArguments(Bundle savedInstanceState) {
        // The order below matters. Arguments are read first because initView branches on type and
        // reads excludeIds. initView must come before observeViewModel, which registers callbacks
        // on selectView. Observers are attached before loadData so that the first emissions are
        // handled.
        super.parseArguments(savedInstanceState);
        // Going by the branches in this class: 0 is browsing with a header and footer, 1 picks one
        // friend to send to, 2 to 4 are multi-select, and 5 shares a message to a chat.
        type = savedInstanceState.getInt("type", 0);
        flag = savedInstanceState.getString("flag");
        groupId = savedInstanceState.getString("groupID", "");
        dismissSubmit = savedInstanceState.getBoolean("dismiss_submit", false);

        // Included ids are appended to the existing list, whereas the excluded-id list below
        // replaces the field with the bundle's list reference.
        ArrayList<String> includeList = savedInstanceState.getStringArrayList("ids_include");
        if (includeList != null) {
            includeIds.addAll(includeList);
        }

        excludeIds = savedInstanceState.getStringArrayList("ids_exclude");

        transferMessage = (TransferMessageData) savedInstanceState.getSerializable("message");

        // The cap of 20 is set only when enableLocation is on; otherwise whatever limit the view
        // model already holds is kept.
        if (AppConfig.enableLocation) {
            // 最多可以选择20人
            viewModel.setMaxSelectCount(20);
        }

        initView(contentView);
        observeViewModel();
        loadData();

        if (type == 0) {
            // In browse mode this call count reaches getCountLiveData5, whose observer writes it
            // into the header badge.
            viewModel.queryCallCount();
        }
    }

    private void initView(View rootView) {
        searchLayout = rootView.findViewById(R.id.searchLayout);

        selectView = rootView.findViewById(R.id.select_view);
        // The number of already-excluded members is shown alongside the selection count.
        selectView.setHasSelect(excludeIds.size());
        listView = rootView.findViewById(R.id.listview);
        noFriendTv = rootView.findViewById(R.id.show_no_friend);
        this.rootView = rootView.findViewById(R.id.ll_root);
        groupDialog = rootView.findViewById(R.id.group_dialog);
        sideBar = rootView.findViewById(R.id.sidrbar);
        noFriendTv.setVisibility(View.GONE);
        sideBar.setTextView(groupDialog);
        recentView = rootView.findViewById(R.id.recentView);
        recentView.setVisibility(View.VISIBLE);
        contactLayout = (RelativeLayout) rootView.findViewById(R.id.contactLL);

        // header&footer
        if (type == 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            headerView = inflater.inflate(R.layout.fragment_contacts_list_header, null);
            headerNumberLayout = headerView.findViewById(R.id.numberLayout);
            RelativeLayout reNewFriends = headerView.findViewById(R.id.re_newfriends);
            RelativeLayout reGroup = headerView.findViewById(R.id.re_group);
            RelativeLayout reTags = headerView.findViewById(R.id.re_tags);
            RelativeLayout reMobile = headerView.findViewById(R.id.re_mobile);
            reNewFriends.setOnClickListener(this);
            reGroup.setOnClickListener(this);
            reTags.setOnClickListener(this);
            reMobile.setOnClickListener(this);
            reMobile.setVisibility(View.GONE);
            listView.addHeaderView(headerView);
            footerView = inflater.inflate(R.layout.fragment_contacts_list_footer, null);
            footerNumberTv = footerView.findViewById(R.id.numberTv);
            footerNumberTv.setVisibility(View.GONE);
            listView.addFooterView(footerView);

            listView.setAdapter(null);

            // Browse mode is not a selection screen, so the member bar is hidden.
            selectView.setVisibility(View.GONE);
        } else if (5 == type) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contacts_list_header, null);
            RelativeLayout reNewFriends = headerView.findViewById(R.id.re_newfriends);
            RelativeLayout reGroup = headerView.findViewById(R.id.re_group);
            RelativeLayout reTags = headerView.findViewById(R.id.re_tags);
            RelativeLayout reMobile = headerView.findViewById(R.id.re_mobile);

            reGroup.setOnClickListener(this);
            reNewFriends.setVisibility(View.GONE);
            reTags.setVisibility(View.GONE);
            reMobile.setVisibility(View.GONE);
            listView.addHeaderView(headerView);
        }

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter exists only after the first friends emission reaches updateUi.
                if (contactAdapter == null) return;

                // A result of -1 means no entry starts with the touched letter, so the list is
                // left where it is.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        searchLayout.setSearchHint(StringUtils2.getString(R.string.chat_txt_search_phone_name));
        // Typing filters through the view model, and results come back through the friends stream.
        // In browse mode, clearing removes the header and cancelling restores it, and cancelling
        // also resets the filter with an empty query.
        searchLayout.bind(activity, new View[]{activity.titleBar}, null, new VSearchLayout.SearchListener() {
            @Override
            public void onQueryChanged(String query) {
                search(query);
            }

            @Override
            public void onClear() {
                if (type == 0) {
                    listView.removeHeaderView(headerView);
                }
            }

            @Override
            public void onCancel() {
                if (type == 0) {
                    listView.addHeaderView(headerView);
                }

                search("");
            }

            @Override
            public void onSubmit(String query) {
            }
        });

        selectView.setSelectVisible(flag);

        // Rebuilds excludeIds from the current selection, opens the picker in mode 4 with the
        // selected friends and finishes this activity.
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing must come first because getSelectedFriends appends to excludeIds;
                // without it, ids would be duplicated.
                excludeIds.clear();
                includeIds.clear();
                List<Friend> friends = getSelectedFriends();
                RouteNavigator.toAvMemberListRecent(4, (ArrayList<String>) includeIds, (ArrayList<String>) excludeIds, null, "", (ArrayList<Friend>) friends);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Has a side effect: each selected friend's id is added to excludeIds, so callers clear that
     * list first when they want only the current selection.
     */
    protected List<Friend> getSelectedFriends() {
        List<Friend> friends = selectView.getFriendList();
        for (Friend friend : friends) {
            excludeIds.add(friend.getUserId());
        }
        return friends;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Any letter popup left from the side bar is hidden whenever the visibility hint changes.
        if (groupDialog != null) {
            groupDialog.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Of the header entries, only the new-friends entry acts here, resetting its badge to 0.
        if (clickViewId == R.id.re_newfriends) {
            headerNumberLayout.setValue(0);
        } else if (clickViewId == R.id.re_group) {

        } else if (clickViewId == R.id.re_tags) {

        } else if (clickViewId == R.id.re_mobile) {

        }
    }

    private void refreshContactList() {
        // Reloads recent chats, passing true only in browse mode; this is triggered by the
        // contacts-update bus event.
        viewModel.loadRecentChats(type == 0);
    }

    private void search(String query) {
        viewModel.filterFriends(query);
    }


    public void loadData() {
        observeRecentChats();
    }

    public void observeRecentChats() {
        // Only successful resources are handled, and failed or loading states are ignored. The
        // include and exclude lists are passed by reference.
        viewModel.getRecentChatsLiveData(true, includeIds, excludeIds)
                .observe(this, new Observer<Resource<List<RecentChat>>>() {
                    @Override
                    public void onChanged(@Nullable Resource<List<RecentChat>> listResource) {
                        if (listResource.isSuccess()) {
                            onRecentChatsChanged(listResource.getData());
                        }
                    }
                });
    }

    public void onRecentChatsChanged(List<RecentChat> data) {
        // Only one-to-one chats (target type 1) become Friends. The display name is stored as the
        // remark name and also used for the first spelling. For example, chats of target types 1,
        // 2 and 1 yield two friends.
        if (data == null) return;

        // 过滤出单聊的集合
        List<Friend> friends = new ArrayList<>();

        for (RecentChat chat : data) {
            if (chat.getTargetType() == 1) {
                Friend friend = new Friend();

                friend.setUserId(chat.getTargetId());
                friend.setRemarkName(chat.getTargetNameOrDefaultName());
                friend.setImage(chat.getTargetImage());
                friend.setFirstSpelling(StringUtils2.getFirstSpelling(chat.getTargetNameOrDefaultName()));

                friends.add(friend);
            }
        }

        // Mode 4 is passed here whatever this fragment's type is.
        viewModel.initFriends(4, friends, includeIds, excludeIds);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        LiveBus.getDefault().subscribe(LiveBusKey.CONTACTS_UPDATE_LIST, Boolean.class).observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                // Only a true event triggers a reload; false is ignored.
                if (aBoolean) {
                    refreshContactList();
                }
            }
        });

        viewModel.getCountLiveData5().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer count) {
                // The header badge is written here; headerNumberLayout is assigned only in browse
                // mode.
                headerNumberLayout.setValue(count);
            }
        });

        viewModel.getFriendsLiveData().observe(this, new Observer<List<Friend>>() {
            @Override
            public void onChanged(@Nullable List<Friend> data) {
                // The list is cleared and refilled rather than reassigned, keeping the adapter's
                // list reference valid.
                friends.clear();

                if (data != null) {
                    friends.addAll(data);
                }

                updateUi();
            }
        });

        viewModel.getSelectedFriendsLiveData().observe(this, new Observer<List<Friend>>() {
            @Override
            public void onChanged(@Nullable List<Friend> data) {
                // Types 2 and 3 always pass data to the bar, while type 4 passes it only when it
                // is non-null. In both cases the bar is hidden when the selection is empty, and
                // other types only record ids.
                for (int i = 0; data != null && i < data.size(); i++) {
                    allSelectedIds.add(data.get(i).getUserId());
                }

                if ((type == 2 || type == 3)) {
                    selectView.setSelectedMembers(data);
                    if (data != null && data.size() > 0) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }

                } else if (type == 4) {
                    if (data != null && data.size() > 0) {
                        selectView.setSelectedMembers(data);
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        if (data != null) {
                            selectView.setSelectedMembers(data);
                        }
                        selectView.setVisibility(View.GONE);
                    }
                }
            }
        });

        viewModel.getGroupCreateLiveData().observe(this, new Observer<GroupCreateResp>() {
            @Override
            public void onChanged(@Nullable GroupCreateResp groupCreateResp) {
                // A created group is opened as a group chat and this activity is finished.
                if (groupCreateResp != null) {
                    GroupBean groupBean = new GroupBean();
                    groupBean.setGId(groupCreateResp.getGid());
                    groupBean.setGroupName(groupCreateResp.getGroupName());
                    groupBean.setGroupImages(groupCreateResp.getGroupImages());

                    ChatActivity.startWithGroup(activity, groupBean);
                    activity.finish();
                }
            }
        });

        selectView.setOnSelectCallback(new AVSelectMemberView.SelectCallback() {
            @Override
            public void onRemoveMember(Friend friend) {
                // Removing a member from the bar toggles it off in the view model, which re-emits
                // the selection.
                viewModel.toggleSelected(friend);
            }

            @Override
            public void onDoneSelected(List<Friend> selectedMembers) {
                // Returns the selection under "friends" with result code 1001. The cast needs the
                // given list to be Serializable, otherwise a ClassCastException is thrown.
                Intent intent = new Intent();
                intent.putExtra("friends", (Serializable) selectedMembers);
                getActivity().setResult(1001, intent);
                closeActivity();
            }

            @Override
            public void onVoiceCallClick(View view, List<Friend> friends) {
                // Only a null list shows the toast; a non-null empty list is still passed on. The
                // third argument is false here and true in onVideoCallClick.
                if (friends != null) {
                    com.belvelio.sasa.common.friend.CallManager.initHandlers().startGroupVideoCall(activity, friends, false, "");
                    closeActivity();
                } else {
                    ToastUtil.showCustomToastRes(R.string.av_please_select_member_to_call);
                }
            }

            @Override
            public void onVideoCallClick(View view, List<Friend> friends) {
                if (friends != null) {
                    CallManager.initHandlers().startGroupVideoCall(activity, friends, true, "");
                    closeActivity();
                } else {
                    ToastUtil.showCustomToastRes(R.string.av_please_select_member_to_call);
                }
            }

        });
    }

    protected void closeActivity() {
        // getActivity is null once the fragment is detached, so finish is skipped then.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void updateUi() {
        LogUtils.logWithTag("ui", "update-ui:" + friends.size());

        // The empty-state text shows whenever the filtered list is empty, including after a search
        // with no match.
        if (friends != null && friends.size() > 0) {
            noFriendTv.setVisibility(View.GONE);
        } else {
            noFriendTv.setVisibility(View.VISIBLE);
        }

        // The letter index is always hidden on this screen, so its listener never fires here.
        sideBar.setVisibility(View.GONE);

        // The adapter is created once, on the shared friends list, and later updates only notify
        // it.
        if (contactAdapter == null) {
            contactAdapter = new ContactsAdapter(getActivity(), type, friends);
            listView.setAdapter(contactAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    Friend friend = null;
                    try {
                        // List positions include headers, so toListPosition subtracts them: with
                        // one header, position 3 maps to index 2. A header tap gives a negative
                        // index and a footer tap gives one past the end; the caught exception
                        // leaves friend null, and the click is ignored.
                        friend = friends.get(toListPosition(position));
                    } catch (Exception e) {

                    }
                    if (friend == null) {
                        return;
                    }

                    if (type == 0) {
                        // A friend of type 0 opens the profile screen; any other type opens a
                        // chat.
                        if (friend.getType() == 0) {
                            V2UserProfileActivity.start(activity, friend.getUserId());
                        } else {
                            ChatActivity.startWithFriend(context, friend);
                        }
                    } else if (type == 1) {
                        if (dismissSubmit) {
                            LiveBus.getDefault().post(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, friends.get(toListPosition(position)));
                            getActivity().finish();
                            return;
                        }

                        // Sends the friend only after the user confirms; cancelling does nothing.
                        DialogHelper.showConfirmWithCallback(context,
                                StringUtils2.getString(R.string.common_ctrl_send) + friend.getRemarkOrNickName() + "?",
                                new DialogHelper.OkCancelCallback() {
                                    @Override
                                    public void onOk() {
                                        LiveBus.getDefault().post(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, friends.get(toListPosition(position)));
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else if (type == 2 || type == 3 || type == 4) {
                        // Passing excludeIds.size() lets members who are already present count
                        // against the selection limit.
                        viewModel.toggleSelectWithLimit(friend, getContext(), excludeIds.size());
                    } else if (type == 5) {
                        // Share mode adds this one friend to the message and shows the share
                        // dialog.
                        sendToChat(friend);
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes the long press, so no other handling follows.
                    return true;
                }
            });
        } else {
            contactAdapter.notifyDataSetChanged();
        }

        // The footer exists only in browse mode, and the count is hidden while a search is active.
        if (footerNumberTv != null) {
            if (!searchLayout.isSearching()) {
                footerNumberTv.setText(StringUtils2.formatString(R.string.chat_tip_contact_size, friends.size()));
                footerNumberTv.setVisibility(View.VISIBLE);
            } else {
                footerNumberTv.setVisibility(View.GONE);
            }
        }
    }

    private int toListPosition(int adapterPosition) {
        // Converts an adapter position into an index into friends by removing the header count;
        // the footer needs no adjustment, since it comes after all items.
        return adapterPosition - listView.getHeaderViewsCount();
    }

    private void sendToChat(Friend userInfo) {
        // The message's chat targets are set to this friend after clearing any previous ones, so
        // each tap shares to exactly one chat.
        transferMessage.addChatAfterClear(userInfo);
        new ShareDialog(getActivity(), rootView, transferMessage).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

}
