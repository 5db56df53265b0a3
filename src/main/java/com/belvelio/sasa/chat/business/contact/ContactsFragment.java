/*
 * Shows the user's friends in a sectioned ListView and lets the contact type from the arguments
 * decide what a tap does. Type 0 opens a profile or chat, 1 picks one friend, 2 to 4 multi-select,
 * 5 forwards and 6 opens moments. initData reads the arguments, binds views, subscribes to the
 * view model and bus, then loads friends from FriendDao into the view model. The view model sends
 * back the filtered list and the current selection through LiveData, and these drive the adapter,
 * the title and the selection bar. The selected ids are kept in pageUserIds and merged into
 * includeIds on each later load.
 */
package com.belvelio.sasa.chat.business.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupCreateResp;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.mobilecontact.MobileContactActivity;
import com.belvelio.sasa.chat.business.contact.newfriend.NewFriendActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.business.group.GroupListActivity;
import com.belvelio.sasa.chat.dialog.ShareDialog;
import com.belvelio.sasa.chat.view.SelectMemberView;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.FriendListCallback;
import com.belvelio.sasa.common.friend.FriendManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.MomentNavigator;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.IconFontTextView;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.view.SearchLayout;
import com.belvelio.sasa.common.view.pinyin.SideBar;

import java.util.ArrayList;
import java.util.List;

//联系人列表页
public class ContactsFragment extends AbsLifecycleFragment<ContactsViewModel> {
    private NumberLayout numberLayout;
    private View headerView;
    private View footerView;
    private TextView footerCountText;
    private TextView noFriendText;
    private SelectMemberView selectMemberView;
    private SideBar sideBar;
    private IconFontTextView groupDialogText;
    private SearchLayout searchLayout;
    private ListView listView;
    private ContactsAdapter contactsAdapter;
    private View rootLayout;
    private TransferMessageData transferData;

    /**
     * Set once in initData and read by nearly every method to choose headers, load flags, click
     * actions and selection behaviour.
     */
    private int contactType = 0;//联系人类型
    private boolean dismissSubmit = false;
    /**
     * The list the adapter is built on. It is mutated in place, never replaced, so the adapter
     * keeps seeing the current data.
     */
    private List<Friend> friends = new ArrayList<>();
    /**
     * Ids passed in as already included. Each reload also appends the current selection, and in
     * type 4 the list locks members in the selection bar.
     */
    private List<String> includeIds = new ArrayList<>();
    private List<String> excludeIds = new ArrayList<>();
    /**
     * Mirrors the user ids of the view model's current selection and is rebuilt on every selection
     * change.
     */
    private List<String> pageUserIds = new ArrayList<>();
    /**
     * Filled only in type 4, from the initial include list. Tapping these members shows a toast
     * instead of toggling them.
     */
    private List<String> nonRemovableIds = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_contacts_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The keys match those ContactsActivity puts into the fragment's arguments. Their defaults
        // give a plain type-0 list with no include or exclude ids.
        contactType = savedInstanceState.getInt("type", 0);
        dismissSubmit = savedInstanceState.getBoolean("dismiss_submit", false);
        ArrayList<String> temp1 = savedInstanceState.getStringArrayList("ids_include");
        if (temp1 != null) {
            includeIds.addAll(temp1);
            if (contactType == 4) {
                nonRemovableIds.clear();
                nonRemovableIds.addAll(temp1);
            }
        }
        excludeIds = savedInstanceState.getStringArrayList("ids_exclude");
        transferData = (TransferMessageData) savedInstanceState.getSerializable("message");

        // The views must be bound before observeViewModel, which uses selectMemberView, and before
        // loadContacts, whose callback reaches the list views.
        bindViews(rootView);
        observeViewModel();
        loadContacts(true);
        // The friend count feeds numberLayout, which exists only in type 0 because only that mode
        // inflates the header.
        if (contactType == 0) {
            viewModel.loadFriendCount();
        }
    }

    private void bindViews(View view) {
        searchLayout = view.findViewById(R.id.searchLayout);
        selectMemberView = view.findViewById(R.id.select_view);
        listView = view.findViewById(R.id.listview);
        noFriendText = view.findViewById(R.id.show_no_friend);
        rootLayout = view.findViewById(R.id.ll_root);
        groupDialogText = view.findViewById(R.id.group_dialog);
        sideBar = view.findViewById(R.id.sidrbar);

        noFriendText.setVisibility(View.GONE);
        sideBar.setTextView(groupDialogText);

        // Type 0 gets the full header with its new friends, groups and tags rows and a count
        // footer. Type 5 gets the same header with only the groups row, and other types get no
        // header at all.
        if (contactType == 0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            headerView = inflater.inflate(R.layout.fragment_contacts_list_header, null);
            numberLayout = headerView.findViewById(R.id.numberLayout);

            RelativeLayout reNewFriends = headerView.findViewById(R.id.re_newfriends);
            RelativeLayout reGroups = headerView.findViewById(R.id.re_group);
            RelativeLayout reTags = headerView.findViewById(R.id.re_tags);
            RelativeLayout reMobile = headerView.findViewById(R.id.re_mobile);
            reNewFriends.setOnClickListener(this);
            reGroups.setOnClickListener(this);
            reTags.setOnClickListener(this);
            reMobile.setOnClickListener(this);

            reMobile.setVisibility(View.GONE);

            listView.addHeaderView(headerView);

            footerView = inflater.inflate(R.layout.fragment_contacts_list_footer, null);
            footerCountText = footerView.findViewById(R.id.numberTv);
            footerCountText.setVisibility(View.GONE);
            listView.addFooterView(footerView);
            // A null adapter is set right after adding the header and footer. refreshList later
            // installs the real adapter once the first data arrives.
            listView.setAdapter(null);

            selectMemberView.setVisibility(View.GONE);
        } else if (5 == contactType) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contacts_list_header, null);
            RelativeLayout reNewFriends = headerView.findViewById(R.id.re_newfriends);
            RelativeLayout reGroups = headerView.findViewById(R.id.re_group);
            RelativeLayout reTags = headerView.findViewById(R.id.re_tags);
            RelativeLayout reMobile = headerView.findViewById(R.id.re_mobile);
            reGroups.setOnClickListener(this);

            reNewFriends.setVisibility(View.GONE);
            reTags.setVisibility(View.GONE);
            reMobile.setVisibility(View.GONE);
            listView.addHeaderView(headerView);
        }

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (contactsAdapter == null) {
                    return;
                }
                // Maps the touched letter to its first list row. For example, with one header and
                // the section starting at data index 7, the list jumps to row 8. A result of -1
                // means no friend has that letter, and the list stays put.
                int position = contactsAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        });

        searchLayout.setSearchHint(StringUtils2.getString(R.string.chat_txt_search_phone_name));
        searchLayout.setup(activity, new View[]{activity.titleBar, sideBar},
                null, new SearchLayout.SearchListener() {
                    @Override
                    public void onStart() {
                        // While searching, the side index is hidden and, in type 0, the header is
                        // detached so filtered results start at the top. onCancel re-attaches the
                        // header and clears the filter with an empty keyword.
                        sideBar.setVisibility(View.GONE);
                        if (contactType == 0) {
                            listView.removeHeaderView(headerView);
                        }
                    }

                    @Override
                    public void onTextChanged2(String s) {
                        search(s);
                    }

                    @Override
                    public void onSubmit(String text) {
                    }

                    @Override
                    public void onCancel() {
                        sideBar.setVisibility(View.VISIBLE);
                        if (contactType == 0) {
                            listView.addHeaderView(headerView);
                        }
                        search("");
                    }
                });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Keeps the large letter overlay from lingering after the page is shown or hidden.
        if (groupDialogText != null) {
            groupDialogText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (clickedViewId == R.id.re_newfriends) {
            // Opening the new-friends page resets the header badge to zero.
            numberLayout.setValue(0);
            openActivity(NewFriendActivity.class);
        } else if (clickedViewId == R.id.re_group) {
            // In forward mode the group list gets mode 1 and the message being forwarded, so a
            // group can be picked as the target.
            if (5 == contactType) {
                GroupListActivity.start(context, 1, transferData);
            } else {
                openActivity(GroupListActivity.class);
            }
        } else if (clickedViewId != R.id.re_tags && clickedViewId == R.id.re_mobile) {
            MobileContactActivity.launchSelectPhone(context, false);
        }
    }

    private void search(String keyword) {
        viewModel.filterFriends(keyword);
    }

    private void refreshContacts() {
        // Asks FriendManager to reload the friend list with no callback. The fresh list reaches
        // this screen through the bus events observed below.
        FriendManager.initHandlers().loadFriendList((FriendListCallback) null);
    }

    public void loadContacts(final Boolean needThrottle) {
        // The two flags passed to findFriends depend on the mode. Types 0 and 6 set the first, and
        // types 4 and 6 set the second, so type 6 gets both and types 1, 2, 3 and 5 get neither.
        boolean includeDeleted = contactType == 0 || contactType == 6;
        boolean includeBlocked = contactType == 6 || contactType == 4;
        FriendDao.getInstance().findFriends(includeDeleted, includeBlocked, friends -> onContactsLoaded(needThrottle, friends));
    }

    private void onContactsLoaded(Boolean needThrottle, List friends) {
        // The current selection is folded into includeIds before the view model rebuilds the list.
        // This way a reload keeps what the user already ticked.
        if (pageUserIds != null && pageUserIds.size() > 0) {
            includeIds.addAll(pageUserIds);
        }
        viewModel.updateFriends(friends, contactType, includeIds, excludeIds);
        if (contactType == 4) {
            // In type 4 the selection bar gets includeIds as locked ids, so pre-included members
            // cannot be dropped there.
            selectMemberView.setLockedUserIds(includeIds);
        }
        // Only a throttled load triggers a remote refresh. The reloads from the two refer events
        // pass false, so they read the DAO again without requesting another refresh.
        if (needThrottle) {
            refreshContacts();
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // A true CONTACTS_UPDATE_LIST only requests a remote refresh. The two refer events with
        // true then reload from the DAO and rebuild the list.
        LiveBus.getInstance().with(LiveBusKey.CONTACTS_UPDATE_LIST, Boolean.class)
                .observe(this, needThrottle -> onContactsUpdate(needThrottle));
        LiveBus.getInstance().with(LiveBusKey.REFER_FRIEND_LIST_FROM_FENDANO_SUCCESS, Boolean.class)
                .observe(this, aBoolean -> onReferFendanoSuccess(aBoolean));

        LiveBus.getInstance().with(LiveBusKey.REFER_FRIEND_LIST_FROM_MOBILE_SUCCESS, Boolean.class)
                .observe(this, needThrottle -> onReferMobileSuccess(needThrottle));

        viewModel.getCountLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                numberLayout.setValue(integer);
            }
        });

        viewModel.getFriendsLiveData().observe(this, new Observer<List<Friend>>() {
            @Override
            public void onChanged(@Nullable List<Friend> friends) {
                // The new data is copied into the existing list rather than assigned, so the
                // adapter holding that list sees it on notifyDataSetChanged.
                ContactsFragment.this.friends.clear();
                if (friends != null) {
                    ContactsFragment.this.friends.addAll(friends);
                }
                refreshList();
            }
        });

        viewModel.getSelectedLiveData().observe(this, new Observer<List<Friend>>() {
            @Override
            public void onChanged(@Nullable List<Friend> friends) {
                // Rebuilds pageUserIds and the title from the new selection. The title reads as
                // new group once two or more friends are selected, and as new chat otherwise.
                pageUserIds.clear();

                for (int i = 0; i < friends.size(); i++) {
                    pageUserIds.add(friends.get(i).getUserId());
                }
                updateTitle(friends.size());

                if (contactType == 2 || contactType == 3) {
                    selectMemberView.setSelectedFriends(friends);
                    // In types 2 and 3 the bar uses the given list even when it is empty. The bar
                    // turns invisible rather than gone, so the list layout does not shift.
                    selectMemberView.setVisibility(friends == null || friends.size() <= 0 ? View.INVISIBLE : View.VISIBLE);
                } else if (contactType == 4) {
                    if (friends != null && friends.size() > 0) {
                        selectMemberView.setSelectedFriends(friends);
                        selectMemberView.setVisibility(View.VISIBLE);
                    } else {
                        selectMemberView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });


        viewModel.getGroupLiveData().observe(this, new Observer<GroupCreateResp>() {
            @Override
            public void onChanged(@Nullable GroupCreateResp groupCreateResp) {
                // A created group opens its chat directly and closes this screen. A null response
                // leaves the page as it is.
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

        selectMemberView.setOnSelectCallback(new SelectMemberView.OnSelectCallback() {
            @Override
            public void onFriendClick(Friend friend) {
                viewModel.toggleSelect(friend);
            }

            @Override
            public void onSelectionDone(List<Friend> friends) {
                if (contactType == 2 || contactType == 3) {
                    submitSelectedFriends(friends);
                } else if (contactType == 4) {
                    // For example, if includeIds holds A and B but the shown list has only A, B is
                    // looked up in FriendDao and appended to the outgoing list. An id with no
                    // stored friend is skipped.
                    if (includeIds != null) {
                        // 不在联系人列表中的已包含成员从数据库补充
                        for (String userId : includeIds) {
                            boolean has = false;
                            for (Friend friend : ContactsFragment.this.friends) {
                                if (friend.getUserId().equals(userId)) {
                                    has = true;
                                    break;
                                }
                            }
                            if (!has) {
                                Friend friend = FriendDao.getInstance().findFriend(userId);
                                if (friend != null) {
                                    friends.add(friend);
                                }
                            }
                        }
                    }
                    // Exactly one chosen person opens a one-to-one chat. Two or more go to
                    // createGroup, whose result comes back through the group LiveData observer
                    // above.
                    if (friends.size() == 1) {
                        ChatActivity.startWithFriend(context, friends.get(0));
                        getActivity().finish();
                    } else {
                        viewModel.createGroup(friends);
                    }
                }
            }

        });
    }

    private void onContactsUpdate(Boolean needThrottle) {
        if (needThrottle) {
            refreshContacts();
        }
    }

    private void onReferFendanoSuccess(Boolean aBoolean) {
        if (aBoolean) {
            loadContacts(false);
        }
    }

    private void onReferMobileSuccess(Boolean needThrottle) {
        if (needThrottle) {
            loadContacts(false);
        }
    }

    private void updateTitle(int size) {
        // Selection updates can arrive while the host is closing, so the title is left alone then.
        // It changes only when the host is ContactsActivity.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            return;
        }
        if (getActivity() instanceof ContactsActivity) {
            ((ContactsActivity) getActivity()).setTitleText(StringUtils2.getString(size >= 2 ? R.string.chat_title_contacts_list_new_group : R.string.chat_title_contacts_list_new_chat));
        }
    }

    //刷新联系人列表
    private void refreshList() {
        // The empty-state text shows whenever the current list, filtered or not, has no friends.
        if (friends != null && friends.size() > 0) {
            noFriendText.setVisibility(View.GONE);
        } else {
            noFriendText.setVisibility(View.VISIBLE);
        }

        // The adapter and the click listeners are created once, on the first data. Later updates
        // only notify the adapter, which shares the friends list.
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(getActivity(), contactType, friends);
            listView.setAdapter(contactsAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    final Friend friend;
                    try {
                        // List positions include header rows, so they are shifted to data indexes.
                        // A tap on a header or footer gives an out-of-range index, which the catch
                        // turns into a no-op.
                        friend = friends.get(toDataPosition(position));
                    } catch (Exception e) {
                        return;
                    }
                    if (friend == null) {
                        return;
                    }
                    // In type 0, friends whose type is 0 open their profile and all others open a
                    // chat. This check sits outside the chain below, but that chain has no branch
                    // for type 0.
                    if (contactType == 0) {
                        if(friend.getType() == 0) {
                            V2UserProfileActivity.start(activity,friend.getUserId());
                        }else {
                            ChatActivity.startWithFriend(context, friend);
                        }
                    }
                    if (contactType == 6) {
                        MomentNavigator.toUserMoments(friend);
                    } else if (contactType == 1) {
                        // With dismissSubmit the tapped friend is posted at once. Otherwise a
                        // confirm dialog naming the friend comes first, and posting and closing
                        // happen only on OK.
                        if (dismissSubmit) {
                            LiveBus.getInstance().post(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, friends.get(toDataPosition(position)));
                            getActivity().finish();
                        } else {
                            DialogHelper.showConfirmWithCallback(context,
                                    StringUtils2.getString(R.string.common_ctrl_send) + " " + friend.getRemarkOrNickName() + "'s " + StringUtils2.getString(R.string.chat_contact_txt),
                                    new DialogHelper.OkCancelCallback() {
                                        @Override
                                        public void onOk() {
                                            // the friend the dialog names: the list may have been reloaded meanwhile
                                            LiveBus.getInstance().post(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, friend);
                                            getActivity().finish();
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                        }
                    } else if (contactType == 2 || contactType == 3 || contactType == 4) {
                        // Type 4 blocks deselecting members in nonRemovableIds and shows a toast.
                        // Types 2 and 3, and type 4 for anyone else, toggle the selection in the
                        // view model.
                        if (contactType == 4) {
                            boolean canLeave = true;
                            for (String nonRemovableId : nonRemovableIds) {
                                if (nonRemovableId.equals(friend.getUserId())) {
                                    canLeave = false;
                                    break;
                                }
                            }
                            if (!canLeave) {
                                ToastUtil.showCustomToastRes(R.string.chat_ctrl_can_not_remove);
                                return;
                            }
                        }
                        viewModel.toggleSelect(friend);
                    } else if (contactType == 5) {
                        forwardToFriend(friend);
                    }
                }
            });

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes long presses, so they trigger nothing else and do
                    // not fall through to the item click.
                    return true;
                }
            });
        } else {
            contactsAdapter.notifyDataSetChanged();
        }

        // footerCountText exists only in type 0. The count is shown only outside search, so it
        // always reflects the full list.
        if (footerCountText != null) {
            if (!searchLayout.isSearching()) {
                footerCountText.setText(StringUtils2.formatString(R.string.chat_tip_contact_size, friends.size()));
                footerCountText.setVisibility(View.VISIBLE);
            } else {
                footerCountText.setVisibility(View.GONE);
            }
        }
    }

    private int toDataPosition(int defPosition) {
        // For example, with one header view, list position 3 maps to friends index 2. A header
        // position gives a negative index.
        return defPosition - listView.getHeaderViewsCount();
    }


    //选择联系人（群建）
    private void submitSelectedFriends(List<Friend> friends) {
        // Both the id list and the friend list are posted, on separate bus keys, so listeners can
        // take either form. The screen then closes.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < friends.size(); i++) {
            ids.add(friends.get(i).getUserId());
        }
        LiveBus.getInstance().post(LiveBusKey.CONTACTS_MULTIPLE_SELECT_FRIEND_IDS, ids);
        LiveBus.getInstance().post(LiveBusKey.CONTACTS_MULTIPLE_SELECT_FRIEND_LIST, friends);
        getActivity().finish();
    }
//转发朋友
    private void forwardToFriend(Friend friend) {
        // The chosen friend goes into the transfer data through addChatAfterClear before the share
        // dialog opens over rootLayout for that message.
        transferData.addChatAfterClear(friend);
        ShareDialog shareDialog = new ShareDialog(getActivity(), rootLayout, transferData);
        shareDialog.show();
    }

}
