/*
 * Shows a contact list whose behaviour depends on the integer type argument: 0 browses contacts
 * with header shortcuts and a count footer, 1 picks one friend and posts it on the event bus, 2 to
 * 4 toggle a multi-selection shown in a strip, and 5 forwards a carried message. readArguments
 * wires the views, then the observers, then starts loading. Friend data flows from the model's
 * LiveData through the view model's updateFriends filter into friendsLiveData, which refills the
 * shared friends list that the adapter reads. Selection changes come back through selectedLiveData
 * as user ids, and these are merged into includeIds on each reload so picks survive a refresh.
 */
package com.belvelio.sasa.chatm.contact;

import androidx.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupCreateResp;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.ContactsAdapter;
import com.belvelio.sasa.chat.business.contact.ContactsViewModel;
import com.belvelio.sasa.chat.business.contact.mobilecontact.MobileContactActivity;
import com.belvelio.sasa.chat.business.contact.newfriend.NewFriendActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.business.group.GroupContactActivity;
import com.belvelio.sasa.chat.dialog.ShareDialog;
import com.belvelio.sasa.chat.pinyin.SideBar;
import com.belvelio.sasa.chat.view.IconFontTextView;
import com.belvelio.sasa.chat.view.SelectMemberView;
import com.belvelio.sasa.common.app.AppServices;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.TransferMessageData;
import com.belvelio.sasa.common.dialog.ConfirmDialog;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.LogUtil;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.view.SearchLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SelectMemberFragment extends AbsLifecycleFragment<ContactsViewModel> {

    private SearchLayout searchLayout;
    private ListView listView;
    private View headerView;
    private TextView noFriendTip;
    private TextView numberTextView;
    private NumberLayout numberLayout;
    private View footerView;
    private IconFontTextView groupDialog;
    private SideBar sideBar;
    /**
     * 0, 1, 2 to 4 and 5 are the values handled below; any other value shows the list with no
     * header and no click action.
     */
    private int contactType = 0; // 列表类型，由 arguments 中的 type 传入
    private SelectMemberView selectView;//显示选中联系人的view
    private ContactsAdapter contactAdapter;
    /**
     * Read from the dismiss_submit key, which SelectMemberActivity does not set, so it stays false
     * when the fragment is launched from there.
     */
    private boolean dismissSubmit = false;//为 true 时选中好友不弹确认框
    /**
     * The adapter is created over this same instance, so it must be cleared and refilled in place,
     * never reassigned, for notifyDataSetChanged to show new data.
     */
    private List<Friend> friends = new ArrayList<>();
    /**
     * Ids are appended from selectedIds on every successful reload without any check for
     * duplicates.
     */
    private List<String> includeIds = new ArrayList<>();//需要包含的ids
    private List<String> excludeIds = new ArrayList<>();//需要排除的ids
    /**
     * User ids of the current selection, rebuilt from selectedLiveData on each change.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * Message forwarded in type 5; it is null when the launch supplied none.
     */
    private TransferMessageData transferMessage;
    private String flag;
    private View rootView;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_contacts_list;
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        contactType = arguments.getInt("type", 0);
        dismissSubmit = arguments.getBoolean("dismiss_submit", false);
        ArrayList<String> includes = arguments.getStringArrayList("ids_include");
        if (includes != null) {
            includeIds.addAll(includes);
        }
        // Unlike includeIds, this replaces the field with the argument's own list, which is null
        // when the key is absent.
        excludeIds = arguments.getStringArrayList("ids_exclude");
        transferMessage = (TransferMessageData)arguments.getSerializable("message");
        flag = arguments.getString("flag");
        initViews(contentView);
        observeViewModel();
        observeFriendList();

        //获取好友列表,初始化UI
        if (contactType == 0) {
            // Only the browse list loads the friend count that feeds the header badge.
            viewModel.loadFriendCount();
        }
    }

    private void initViews(View view) {
        searchLayout = view.findViewById(R.id.searchLayout);
        selectView = view.findViewById(R.id.select_view);
        listView = view.findViewById(R.id.listview);
        noFriendTip = view.findViewById(R.id.show_no_friend);
        rootView = view.findViewById(R.id.ll_root);
        groupDialog = view.findViewById(R.id.group_dialog);
        sideBar = view.findViewById(R.id.sidrbar);
        noFriendTip.setVisibility(View.GONE);
        sideBar.setTextView(groupDialog);

        // The browse list gets the header of shortcuts for new friends, groups and tags (the phone
        // entry is hidden) plus a footer for the contact count.
        if (contactType == 0) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contacts_list_header, null);
            numberLayout = headerView.findViewById(R.id.numberLayout);
            RelativeLayout re_newfriends = headerView.findViewById(R.id.re_newfriends);
            RelativeLayout re_group = headerView.findViewById(R.id.re_group);
            RelativeLayout re_tags = headerView.findViewById(R.id.re_tags);
            RelativeLayout re_mobile = headerView.findViewById(R.id.re_mobile);
            re_newfriends.setOnClickListener(this);
            re_group.setOnClickListener(this);
            re_tags.setOnClickListener(this);
            re_mobile.setOnClickListener(this);

            re_mobile.setVisibility(View.GONE);

            listView.addHeaderView(headerView);

            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contacts_list_footer, null);
            numberTextView = footerView.findViewById(R.id.numberTv);
            numberTextView.setVisibility(View.GONE);
            listView.addFooterView(footerView);
            // The real adapter is attached in updateUi when the first friend list arrives.
            listView.setAdapter(null);
            selectView.setVisibility(View.GONE);
        } else if (5 == contactType) {
            //分享给好友
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_contacts_list_header, null);
            // Share mode reuses the same header but keeps only the group entry, and only that
            // entry gets a click listener.
            RelativeLayout re_newfriends = headerView.findViewById(R.id.re_newfriends);
            RelativeLayout re_group = headerView.findViewById(R.id.re_group);
            RelativeLayout re_tags = headerView.findViewById(R.id.re_tags);
            RelativeLayout re_mobile = headerView.findViewById(R.id.re_mobile);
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
                // The letter maps to the first data row of its section, and the header count is
                // added because ListView positions include header rows; with one header and the
                // section at data index 7, the list scrolls to row 8.
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        });

        searchLayout.setSearchHint(getString(R.string.chat_txt_search_phone_name));
        // The title bar and side bar go to the search layout with the listener, and every text
        // change reruns the view model's filter.
        searchLayout.setup(activity, new View[]{
                activity.titleBar,
                sideBar
        }, null, new SearchLayout.SearchListener() {

            @Override
            public void onSubmit(String text) {
            }

            @Override
            public void onTextChanged2(String text) {
                searchFriends(text);
            }

            @Override
            public void onStart() {
                // In browse mode the header is removed while searching so it doesn't sit above
                // results; cancel re-adds it and clears the filter with an empty key.
                if (contactType == 0) {
                    listView.removeHeaderView(headerView);
                }
            }

            @Override
            public void onCancel() {
                if (contactType == 0) {
                    listView.addHeaderView(headerView);
                }
                searchFriends("");
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The letter popup is hidden on every visibility change; the null check covers calls made
        // before initViews has bound it.
        if (this.groupDialog != null) {
            this.groupDialog.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Dispatch uses clickedViewId, read after the base class has handled the click.
        if (clickedViewId == R.id.re_newfriends) {
            // Opening new friends resets the header badge to zero first.
            numberLayout.setValue(0);
            openActivity(NewFriendActivity.class);
        } else if (clickedViewId == R.id.re_group) {
            //群组
            if (5 == contactType) {//分享给好友，转发单聊群组
                // In share mode the group list is opened with 1 and the carried message instead of
                // plainly.
                GroupContactActivity.start(context, 1, transferMessage);
            } else {
                openActivity(GroupContactActivity.class);
            }
        } else if (clickedViewId == R.id.re_tags) {
            // 标签入口暂无操作
        } else if (clickedViewId == R.id.re_mobile) {
            //Mobile
            MobileContactActivity.launchSelectPhone(context, false);
        }
    }

    /**
     * Registers another observer on the model's friend LiveData; each registered observer runs
     * updateFriends when data arrives.
     */
    private void refreshList() {
        observeFriendList();
    }

    private void searchFriends(String key) {
        viewModel.filterFriends(key);
    }

    /**
     * 监听好友列表并显示让其联动
     */
    public void observeFriendList() {
        // getFriends is passed true only for the browse list.
        viewModel.getModel().getFriends(contactType == 0).observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                onFriendsLoaded((Resource<List<Friend>>) o);
            }

            public void onFriendsLoaded(Resource<List<Friend>> resource) {
                if (resource.isSuccess()) {
                    // The current selection is merged into includeIds before filtering so friends
                    // already picked remain listed after a reload.
                    if (selectedIds != null && selectedIds.size() > 0) {
                        includeIds.addAll(selectedIds);
                    }
                    // The filtered result arrives through friendsLiveData, not here; on failure
                    // only a toast with the resource message is shown.
                    viewModel.updateFriends(resource.getData(), contactType, includeIds, excludeIds);
                } else {
                    ToastUtil.show(resource.getMessage());
                }
            }
        });

    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        //刷新联系人列表
        LiveBus.get().with(LiveBusKey.CONTACTS_UPDATE_LIST, Boolean.class)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        refresh(aBoolean);
                    }

                    public void refresh(Boolean aBoolean) {
                        // Only a true value on the contacts-update bus reloads the list.
                        if (aBoolean) {
                            refreshList();
                        }
                    }
                });
        viewModel.getCountLiveData2().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                setNumber(integer);
            }

            public void setNumber(Integer number) {
                numberLayout.setValue(number);
            }
        });
        viewModel.getFriendsLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                setFriends((List) o);
            }

            public void setFriends(List<Friend> friendList) {
                // The adapter holds this list instance, so it is refilled in place; a null list
                // leaves it empty, which shows the no-friend tip.
                friends.clear();
                if (friendList != null) {
                    friends.addAll(friendList);
                }
                updateUi();
            }
        });
        viewModel.getSelectedLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                updateSelectedIds((List) o);
            }

            public void updateSelectedIds(List<Friend> list) {
                // The ids of the selected friends replace the old selection entirely.
                selectedIds.clear();
                for (int i = 0; i < list.size(); i++) {
                    selectedIds.add(list.get(i).getUserId());
                }
                // Types 2 and 3 always pass the list to the strip, even when empty; type 4 passes
                // it only when non-empty and otherwise just hides the strip; other types leave the
                // strip untouched.
                if (contactType == 2 || contactType == 3) {
                    selectView.setSelectedFriends(list);
                    if (list != null && list.size() > 0) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.INVISIBLE);
                    }
                } else if (contactType == 4) {
                    if (list != null && list.size() > 0) {
                        selectView.setSelectedFriends(list);
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        viewModel.getGroupLiveData().observe(this, new Observer<GroupCreateResp>() {
            @Override
            public void onChanged(GroupCreateResp groupCreateResp) {
                openGroupChat(groupCreateResp);
            }

            public void openGroupChat(GroupCreateResp resp) {
                // A created group opens its chat with id, name and images copied into a GroupBean,
                // then this screen finishes.
                if (resp != null) {
                    GroupBean groupBean = new GroupBean();
                    groupBean.setGId(resp.getGid());
                    groupBean.setGroupName(resp.getGroupName());
                    groupBean.setGroupImages(resp.getGroupImages());
                    ChatActivity.start(activity, groupBean);
                    activity.finish();
                }
            }
        });
        selectView.setOnSelectCallback(new SelectMemberView.OnSelectCallback() {
            @Override
            public void onFriendClick(Friend friend) {
                viewModel.toggleSelect(friend);
            }

            @Override
            public void onSelectionDone(List<Friend> friends) {
                // A non-empty flag means the selection is shared directly and the screen closes;
                // otherwise the friends go back to the caller as a serializable extra under result
                // code 1001.
                if (!TextUtils.isEmpty(flag)) {
                    AppServices.shareToFriends(friends, "");
                    sendShareResult(5L);
                    getActivity().finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("friends", (Serializable) friends);
                    getActivity().setResult(1001, intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Runs after each refill of friends: it toggles the empty tip and builds the adapter and click
     * handlers once, and on later calls it only notifies the adapter.
     */
    private void updateUi() {
        LogUtil.d("ui", "update-ui:" + friends.size());
        if (friends != null && friends.size() > 0) {
            noFriendTip.setVisibility(View.GONE);
        } else {
            noFriendTip.setVisibility(View.VISIBLE);
        }
        sideBar.setVisibility(View.VISIBLE);
        if (contactAdapter == null) {
            contactAdapter = new ContactsAdapter(getActivity(), contactType, friends);
            listView.setAdapter(contactAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Friend friend = null;
                    try {
                        // A click on a header or footer gives an index outside friends, for
                        // example -1 for row 0 with one header; the exception is swallowed and the
                        // click is ignored.
                        friend = friends.get(toDataPosition(position));
                    } catch (Exception e) {
                    }
                    if (friend == null) {
                        return;
                    }
                    if (contactType == 0) {
                        // In browse mode, entries of type 0 open a profile and any other entry
                        // opens a chat directly.
                        if (friend.getType() == 0) {
                            V2UserProfileActivity.start(activity, friend.getUserId());
                        } else {
                            //群组
                            ChatActivity.start(context, friend);
                        }
                    } else if (contactType == 1) {
                        // The picked friend is posted on the select-success bus and the screen
                        // closes, at once when dismissSubmit is true, otherwise only after the
                        // user confirms the send prompt.
                        if (dismissSubmit) {
                            LiveBus.get().post(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, friends.get(toDataPosition(position)));
                            getActivity().finish();
                        } else {
                            // Captured in a final local so the anonymous confirm listener can use
                            // it.
                            final Friend picked = friend;
                            new ConfirmDialog(context).setContent(getString(R.string.common_ctrl_send) + friend.getRemarkOrNickName() + "?").setListener(new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onOkClick(ConfirmDialog dialog) {
                                    LiveBus.get().post(LiveBusKey.CONTACTS_SELECT_FRIEND_SUCCESS, picked);
                                    getActivity().finish();
                                }

                                @Override
                                public void onCancelClick(ConfirmDialog dialog) {

                                }
                            }).create().show();
                        }
                    } else if (contactType == 2 || contactType == 3 || contactType == 4) {
                        // Multi-select types only toggle the friend, and the result returns
                        // through selectedLiveData.
                        viewModel.toggleSelect(friend);
                    } else if (contactType == 5) {
                        //分享给好友
                        forwardToChat(friend);
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning true consumes long presses, so no further handling or click
                    // follows.
                    return true;
                }
            });
        } else {
            // The adapter already references friends, so a notification is enough.
            contactAdapter.notifyDataSetChanged();
        }

        // 联系人数量
        if (numberTextView != null) {
            // The count footer exists only in browse mode, and it is hidden during a search so the
            // count is not shown for filtered results.
            if (!searchLayout.isSearching()) {
                numberTextView.setText(getString(R.string.chat_tip_contact_size, friends.size()));
                numberTextView.setVisibility(View.VISIBLE);
            } else {
                numberTextView.setVisibility(View.GONE);
            }
        }
    }

    private int toDataPosition(int idx) {
        // With one header, list position 3 maps to friends index 2.
        return idx - listView.getHeaderViewsCount();
    }

    private void forwardToChat(Friend targetFriend) {
        //转发消息
        transferMessage.addChatAfterClear(targetFriend);
        new ShareDialog(getActivity(), rootView, transferMessage).show();
    }

    protected void sendShareResult(long result) {
        // No service in the app takes a share result (IUserLoginSCMService has no such call), so
        // the result is not reported anywhere.
    }

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

}
