/*
 * Shows a contact or group-member list for picking people for calls and meetings, with the
 * behaviour chosen by an integer mode read from the arguments. parseArguments reads the bundle,
 * then builds the views, registers observers and starts loading, in that order, because the
 * observers and select-bar callbacks use views that initViews creates. The view model loads,
 * filters and tracks the selection. Its friends LiveData refills friendList, which refreshList
 * draws, and its selection LiveData feeds the bottom select bar. A tap on a list row acts by mode:
 * it opens a profile or chat, posts one chosen friend, toggles selection, or goes to
 * onFriendChosen.
 */
package com.belvelio.sasa.chatm;

import android.annotation.SuppressLint;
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
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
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
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.IconFontTextView;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.view.pinyin.SideBar;

import java.util.ArrayList;
import java.util.List;

public class AvMemberFragment extends AbsLifecycleFragment<AvContactsViewModel> {
    /**
     * List mode from the "type" argument: 0 shows the full contacts header and footer, 1 picks a
     * single friend, 2 to 4 toggle multi-selection, and 5 shows only the group-chat header row.
     */
    protected int type = 0;
    /**
     * When true, a mode 1 pick is posted at once without a confirmation dialog.
     */
    protected boolean dismissSubmit = false;

    //头部布局，用于一些分类项展示
    protected View headerView;
    protected View footerView;
    protected TextView footerCount;
    protected NumberLayout numberLayout;//新的朋友右边的数字布局
    protected ListView listView;
    protected TextView emptyView;
    protected IconFontTextView groupDialog;
    protected SideBar sideBar;
    protected VSearchLayout searchLayout;
    protected View rootLayout;
    protected AVSelectMemberView selectView;

    protected ContactsAdapter contactAdapter;
    protected TransferMessageData messageData;
    protected String groupId;
    /**
     * Friends passed in under the "friends" key. They lower the select bar's capacity and are
     * added to the callee list when a call starts.
     */
    protected List<Friend> friends;
    // 好友列表数据
    protected List<Friend> friendList = new ArrayList<>();
    /**
     * The include and exclude id lists are forwarded to both kinds of load. The size of the
     * exclude list also counts as members already selected.
     */
    protected List<String> includeIds = new ArrayList<>();
    protected List<String> excludeIds = new ArrayList<>();
    /**
     * Gets the user id of every friend in each list the selection LiveData emits.
     */
    protected List<String> userIds = new ArrayList<>();
    protected String flag = "";
    protected long meetingType = 0;
    protected String msgId = "";
    /**
     * The value "Y", in any case, switches initViews to the recent-member capacity rules.
     */
    protected String fromRecentMember = "";
    /**
     * Group mode sets the view model's cap to 19 with middle mode and changes the select bar's
     * capacity.
     */
    boolean isGroup = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_member_list;
    }

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

    @Override
    public void parseArguments(Bundle savedInstanceState) {
        super.parseArguments(savedInstanceState);
        type = savedInstanceState.getInt("type", 0);
        flag = savedInstanceState.getString("flag");
        groupId = savedInstanceState.getString("groupID", "");
        fromRecentMember = savedInstanceState.getString("isFromRecentMember");
        dismissSubmit = savedInstanceState.getBoolean("dismiss_submit", false);
        List<String> includes = savedInstanceState.getStringArrayList("ids_include");
        if (includes != null) {
            this.includeIds.addAll(includes);
        }
        excludeIds = savedInstanceState.getStringArrayList("ids_exclude");
        // A missing list falls back to empty because initViews reads excludeIds.size() right away.
        if (excludeIds == null) {
            excludeIds = new ArrayList<>();
        }
        messageData = (TransferMessageData) savedInstanceState.getSerializable("message");
        friends = (List<Friend>) savedInstanceState.getSerializable("friends");
        msgId = savedInstanceState.getString("msgId");
        meetingType = savedInstanceState.getLong("meetingType");
        isGroup = savedInstanceState.getBoolean("isGroup");
        LogUtils.logWithTag("kecaiInvitMsg", "------------邀请人-------------" + isGroup);
        // Location mode with a flag other than "middle" (compared without case) sets the view
        // model's selection cap to 19. Group mode sets the same value, so when both apply the
        // result does not change.
        if (AppConfig.enableLocation && !TextUtils.isEmpty(flag) && !flag.equalsIgnoreCase("middle")) {
            viewModel.setMaxSelectCount(19);
        }
        if (isGroup) {
            viewModel.setMaxSelectCount(19);
            viewModel.setMiddleMode(true);
        }

        // Views must exist before observeViewModel runs, because it attaches the select bar
        // callback and observers that write to numberLayout and the list.
        initViews(contentView);
        observeViewModel();

        loadFriends();
        if (type == 0) {
            //获取未处理的朋友请求数，如果有则显示数字
            viewModel.fetchFriendCount();
        }
        // The flag string becomes the view model's mode after loading has already been requested.
        viewModel.setMode(flag);
    }


    protected void initViews(View contentView) {
        searchLayout = (VSearchLayout) contentView.findViewById(R.id.searchLayout);
        selectView = (AVSelectMemberView) contentView.findViewById(R.id.select_view);
        // Members that are already excluded are counted by the select bar as taken.
        selectView.setHasSelect(excludeIds.size());
        listView = (ListView) contentView.findViewById(R.id.listview);
        emptyView = (TextView) contentView.findViewById(R.id.show_no_friend);
        rootLayout = contentView.findViewById(R.id.ll_root);
        groupDialog = (IconFontTextView) contentView.findViewById(R.id.group_dialog);
        sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
        emptyView.setVisibility(View.GONE);
        sideBar.setTextView(groupDialog);
        LayoutInflater inflater = null;
        // Mode 0 gets the full header (new friends, groups and tags, with the phone-contacts row
        // hidden), plus a footer for the contact count, and it hides the select bar.
        if (type == 0) {
            inflater = LayoutInflater.from(getActivity());
            headerView = inflater.inflate(R.layout.fragment_contacts_list_header, null);

            numberLayout = (NumberLayout) headerView.findViewById(R.id.numberLayout);


            RelativeLayout re_newfriends = (RelativeLayout) headerView.findViewById(R.id.re_newfriends);//新的朋友
            RelativeLayout re_group = (RelativeLayout) headerView.findViewById(R.id.re_group);//群聊
            RelativeLayout re_tags = (RelativeLayout) headerView.findViewById(R.id.re_tags);//标签列表
            RelativeLayout re_mobile = (RelativeLayout) headerView.findViewById(R.id.re_mobile);//通讯录好友


            re_newfriends.setOnClickListener(this);
            re_group.setOnClickListener(this);
            re_tags.setOnClickListener(this);
            re_mobile.setOnClickListener(this);

            re_mobile.setVisibility(View.GONE);

            listView.addHeaderView(headerView);

            footerView = inflater.inflate(R.layout.fragment_contacts_list_footer, null);
            footerCount = (TextView) footerView.findViewById(R.id.numberTv);
            footerCount.setVisibility(View.GONE);
            listView.addFooterView(footerView);

            // Header and footer are attached while no adapter is set. refreshList installs the
            // real ContactsAdapter when the first data arrives.
            listView.setAdapter(null);
            selectView.setVisibility(View.GONE);

        } else if (5 == type) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contacts_list_header, null);
            RelativeLayout re_newfriends = (RelativeLayout) headerView.findViewById(R.id.re_newfriends);//新的朋友
            RelativeLayout re_group = (RelativeLayout) headerView.findViewById(R.id.re_group);//群聊
            RelativeLayout re_tags = (RelativeLayout) headerView.findViewById(R.id.re_tags);//标签列表
            RelativeLayout re_mobile = (RelativeLayout) headerView.findViewById(R.id.re_mobile);//通讯录好友

            re_group.setOnClickListener(this);
            re_newfriends.setVisibility(View.GONE);
            re_tags.setVisibility(View.GONE);
            re_mobile.setVisibility(View.GONE);

            listView.addHeaderView(headerView);
        }

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (contactAdapter == null) {
                    return;
                }
                //该字母首次出现的位置
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection returns -1 when no contact falls under that letter, and
                // then the list is left where it is.
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        searchLayout.setSearchHint(StringUtils2.getString(R.string.chat_txt_search_phone_name));
        // Query changes go to the view model. The filtered result comes back through the friends
        // LiveData and refreshList.
        searchLayout.bind(activity, new View[]{activity.titleBar}
                , null, new VSearchLayout.SearchListener() {
                    @Override
                    public void onQueryChanged(String query) {//搜索执行
                        filterFriends(query);
                    }

                    @Override
                    public void onSubmit(String query) {
                    }

                    @Override
                    public void onClear() {
                        // In mode 0 the header is removed while a search is active. Cancel adds it
                        // back and restores the full list by filtering on an empty string.
                        if (type == 0) {
                            listView.removeHeaderView(headerView);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (type == 0) {
                            listView.addHeaderView(headerView);
                        }
                        filterFriends("");//清空搜索
                    }
                });

        selectView.setSelectVisible(flag);
        // Select bar capacity: coming from recent members in location mode (flag not "middle")
        // allows 19. Recent members in group mode allow 19 minus the passed friends, other
        // recent-member cases allow 5 minus them, and plain group mode allows 20 minus them. For
        // example, with 3 passed friends, recent-member group mode gives 16 and plain group mode
        // gives 17.
        if (!TextUtils.isEmpty(fromRecentMember) && fromRecentMember.equalsIgnoreCase("Y")) {
            if (AppConfig.enableLocation && !TextUtils.isEmpty(flag) && !flag.equalsIgnoreCase("middle")) {
                selectView.setMaxMember(19);
            } else if (isGroup) {
                selectView.setMaxMember(19 - friends.size());
            } else {
                selectView.setMaxMember(5 - friends.size());
            }
        } else if (isGroup) {
            selectView.setMaxMember(20 - friends.size());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the floating letter bubble whenever the visibility hint changes, so a letter shown
        // by the side bar does not stay on screen.
        if (groupDialog != null) groupDialog.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        //新的朋友
        if (clickedId == R.id.re_newfriends) {
            // Opening new friends resets the badge to 0.
            numberLayout.setValue(0);

        } else if (clickedId == R.id.re_group) {
            if (type == 5) {
            }
            //标签列表
        } else if (clickedId == R.id.re_tags) {

            //通信录好友
        } else if (clickedId == R.id.re_mobile) {
        }
    }

    private void refreshFriends() {
        // The boolean tells the view model whether this is the full contacts mode (type 0).
        viewModel.loadFriends(type == 0);
    }

    private void filterFriends(String filter) {
        viewModel.filterFriends(filter);
    }

    public void loadFriends() {
        // An empty groupId, which is the default when the argument is missing, loads the user's
        // contacts; any other value loads that group's members. Both paths pass the include and
        // exclude lists.
        if (TextUtils.isEmpty(groupId)) {
            viewModel.loadContacts(includeIds, excludeIds);
        } else {
            loadGroupMembers();
        }
    }

    public void loadGroupMembers() {
        viewModel.loadGroupMembers(groupId, includeIds, excludeIds);
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        // A true value posted on CONTACTS_UPDATE_LIST reloads the list, and false is ignored.
        LiveBus.getInstance().observe(LiveBusKey.CONTACTS_UPDATE_LIST, Boolean.class).subscribe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {//刷新好友列表
                    refreshFriends();
                }
            }
        });

        //注册角标更新显示
        viewModel.getCountLiveData4().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                // numberLayout is inflated only in mode 0, which is also the only mode that asks
                // for this count.
                numberLayout.setValue(integer);
            }
        });

        viewModel.getFriendsLiveData().observe(this, new Observer<List<Friend>>() {
            @Override
            public void onChanged(@Nullable List<Friend> friends) {
                // The list is refilled in place, not replaced, because the adapter was built with
                // this same instance and later refreshes only call notifyDataSetChanged. A null
                // emission leaves it empty, so the no-friends text shows.
                friendList.clear();
                if (friends != null) friendList.addAll(friends);
                refreshList();
            }
        });
        viewModel.getSelectedLiveData().observe(this, new Observer<List<Friend>>() {
            @Override
            public void onChanged(@Nullable List<Friend> friends) {
                for (int i = 0; i < friends.size(); i++) {
                    userIds.add(friends.get(i).getUserId());
                }
                // Modes 2 and 3 always push the selection into the select bar and show the bar
                // only when the selection is not empty. Mode 4 updates the bar only for a
                // non-empty selection and otherwise just hides it.
                if (type == 2 || type == 3) {
                    selectView.setMembersAndLabel(friends, flag);
                    if (friends != null && friends.size() > 0) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                } else if (type == 4) {
                    if (friends != null && friends.size() > 0) {
                        selectView.setMembersAndLabel(friends, flag);
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                }
                if (selectView.getFriendList().size() == 1) {
                    long callType = AppState.value;

                }
            }
        });
        viewModel.getCreateResultLiveData().observe(this, new Observer<GroupCreateResp>() {
            @Override
            public void onChanged(@Nullable GroupCreateResp data) {
                // A successful group creation builds a GroupBean from the response's id, name and
                // images, opens that group's chat and closes this screen. A null result does
                // nothing.
                if (data != null) {
                    GroupBean groupBean = new GroupBean();
                    groupBean.setGId(data.getGid());
                    groupBean.setGroupName(data.getGroupName());
                    groupBean.setGroupImages(data.getGroupImages());
                    ChatActivity.startWithGroup(activity, groupBean);
                    activity.finish();
                }
            }
        });

        selectView.setOnSelectCallback(new AVSelectMemberView.SelectCallback() {
            @Override
            public void onRemoveMember(final Friend friend) {
                // Removing a member from the select bar toggles it off through the view model
                // instead of editing the bar directly.
                viewModel.toggleFriendSelection(friend);
            }


            /**
             * 开始或者邀请到会议中
             */
            @Override
            public void onDoneSelected(final List<Friend> friends) {
                //邀请人回调
                LogUtils.logWithTag("inviteFriendList", "---inviteFriendList--from--");
                // The chosen friends are posted on the "video_add_user" key, and then the host
                // activity closes.
                LiveBus.getInstance().post("video_add_user", friends);
                getActivity().finish();
            }

            @Override
            public void onVoiceCallClick(View view, List<Friend> friends) {
                // Friends passed in through the arguments are added to the chosen list so that
                // they are called too. This is the voice path (video flag false), and the activity
                // finishes in either branch.
                if (AvMemberFragment.this.friends != null) {
                    friends.addAll(AvMemberFragment.this.friends);
                }
                if (friends != null) {
                    CallManager.initHandlers().startGroupVideoCall(activity, friends, false, "");
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_please_select_member_to_call));
                }

                getActivity().finish();

            }

            @Override
            public void onVideoCallClick(View view, List<Friend> friends) {
                // Same as the voice path, but the call starts with the video flag set to true.
                if (AvMemberFragment.this.friends != null) {
                    friends.addAll(AvMemberFragment.this.friends);
                }
                if (friends != null) {
                    CallManager.initHandlers().startGroupVideoCall(activity, friends, true, "");
                } else {
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_please_select_member_to_call));
                }

                getActivity().finish();
            }
        });
    }


    @SuppressLint("StringFormatInvalid")
    private void refreshList() {
        LogUtils.debugWithTag("ui", "update-ui:" + friendList.size());
        if (friendList != null && friendList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        // The alphabet side bar is hidden on every refresh.
        sideBar.setVisibility(View.GONE);
        // The adapter and both click listeners are created once, on the first data. Later
        // refreshes only notify the adapter.
        if (contactAdapter == null) {
            contactAdapter = new ContactsAdapter(getActivity(), type, friendList);
            listView.setAdapter(contactAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                    Friend friend = null;
                    try {
                        // Header rows shift positions. In mode 0, which has one header, a tap on
                        // position 0 maps to index -1 and a footer tap maps past the end of the
                        // list. Both throw, the exception is swallowed, friend stays null, and the
                        // tap is ignored.
                        friend = friendList.get(toFriendIndex(position));
                    } catch (Exception e) {
                    }
                    if (friend == null) return;
                    // Mode 0 opens the profile for a friend of type 0 and a chat for any other
                    // type.
                    if (type == 0) {
                        if (friend.getType() == 0) {
                            V2UserProfileActivity.start(activity, friend.getUserId());
                        } else {
                            ChatActivity.startWithFriend(context, friend);
                        }
                    } else if (type == 1) {
                        // With dismissSubmit the pick is posted right away. Otherwise a
                        // confirmation dialog asks first, and the friend tapped is posted when OK
                        // is tapped.
                        if (dismissSubmit) {
                            LiveBus.getInstance().post(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, friendList.get(toFriendIndex(position)));
                            getActivity().finish();
                        } else {
                            final Friend picked = friend;
                            DialogHelper.showConfirmWithCallback(context, StringUtils2.getString(R.string.common_ctrl_send)
                                            + friend.getRemarkOrNickName() + "?",
                                    new DialogHelper.OkCancelCallback() {
                                        @Override
                                        public void onOk() {
                                            LiveBus.getInstance().post(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, picked);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                    } else if (type == 2 || type == 3 || type == 4) {
                        // The count passed to selectFriend starts from the number of excluded
                        // members, and location mode with a flag other than "middle" adds one. For
                        // example, 3 excluded ids give 4.
                        if (AppConfig.enableLocation && !TextUtils.isEmpty(flag) && !flag.equalsIgnoreCase("middle")) {
                            viewModel.selectFriend(friend, getContext(), excludeIds.size() + 1);
                        } else {
                            viewModel.selectFriend(friend, getContext(), excludeIds.size());
                        }
                    } else if (type == 5) {
                        onFriendChosen(friend);
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    // Returning true consumes a long press, so it has no further effect.
                    return true;
                }
            });
        } else {
            contactAdapter.notifyDataSetChanged();
        }

        // Only mode 0 has a footer. The contact count shows only while not searching; for example,
        // 42 loaded friends put 42 into chat_tip_contact_size.
        if (footerCount != null) {
            if (!searchLayout.isSearching()) {
                footerCount.setText(StringUtils2.formatString(R.string.chat_tip_contact_size, friendList.size()));
                footerCount.setVisibility(View.VISIBLE);
            } else {
                footerCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 修正头部布局的偏移
     */
    private int toFriendIndex(int position) {
        // With one header view, list position 4 becomes friendList index 3.
        return position - listView.getHeaderViewsCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void onFriendChosen(Friend f) {
    }


}
