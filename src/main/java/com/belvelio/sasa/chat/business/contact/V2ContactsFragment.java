/*
 * Shows the user's contacts as a sectioned list with a header of shortcuts, a letter side bar, a
 * footer count and a search mode that has its own list. A skeleton adapter fills the list until
 * V2ContactsViewModel posts state 1, which builds ContactsV2Adapter over the view model's own
 * allFriends list. Typing in search calls filterFriends, and its state 2 shows filteredFriends in
 * the second ListView. Both adapters wrap the view model's lists, so later updates only need
 * notifyDataSetChanged. The first full display also loads the friend list and asks whether to
 * upload phone contacts, and LiveBus events reload the data.
 */
package com.belvelio.sasa.chat.business.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.chat.ChatActivity;
import com.belvelio.sasa.chat.business.contact.newfriend.NewFriendActivity;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.chat.business.group.GroupListActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.friend.FriendListCallback;
import com.belvelio.sasa.common.friend.FriendManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ContactsHelper;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.IconFontTextView;
import com.belvelio.sasa.common.view.NumberLayout;
import com.belvelio.sasa.common.view.SearchLayout;
import com.belvelio.sasa.common.view.pinyin.SideBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

public class V2ContactsFragment extends AbsLifecycleFragment<V2ContactsViewModel> {

    private SearchLayout searchLayout;
    private View appSettingView;
    private ListView listView;
    private ListView filterListView;

    private View headerView;
    private View footerView;

    private TextView noFriendTv;
    private SideBar sideBar;
    private IconFontTextView groupDialog;

    private ContactsV2Adapter contactAdapter;
    private SkeletonAdapter sectionAdapter;

    private ContactsV2Adapter filterAdapter;
    private TextView numberTv;
    private NumberLayout numberLayout;

    /**
     * Set when the user leaves for the app settings screen, so onResume checks the contacts
     * permission again on return.
     */
    boolean needReload = false;
    private boolean contactsRequested = false;
    /**
     * Guards the one-time friend list load and contact upload prompt in showContacts.
     * refreshAndScrollTop clears it to allow another prompt.
     */
    boolean permissionRequested = false;

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contacts_list_v2;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Views are bound before the observers are attached and the first load starts, because the
        // observers' callbacks write to these views.
        super.initViews(savedInstanceState);
        bindViews(rootView);
        observeViewModel();
        refreshData();
        viewModel.loadCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On return from settings, if contact upload is allowed and the permission was granted,
        // the settings banner is hidden and contacts are loaded and synced. If upload is allowed
        // but the permission is still missing, the banner is shown again.
        if (needReload) {
            needReload = false;
            if (ContactsHelper.isContactUploadAllowed() && appSettingView != null) {
                if (XXPermissions.isHasPermission(context, Permission.READ_CONTACTS)) {
                    appSettingView.setVisibility(View.GONE);
                    ContactsHelper.loadContacts(true, (list) -> syncContacts(list));
                } else {
                    appSettingView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindViews(View view) {
        searchLayout = view.findViewById(R.id.searchLayout);
        searchLayout.setVisibility(View.GONE);

        appSettingView = view.findViewById(R.id.ll_app_setting);
        appSettingView.setVisibility(View.GONE);
        appSettingView.setOnClickListener(V -> {
            needReload = true;
            ContactsHelper.openAppSettings(context);
        });

        listView = view.findViewById(R.id.listview);
        filterListView = view.findViewById(R.id.listview4filter);
        noFriendTv = view.findViewById(R.id.show_no_friend);
        sideBar = view.findViewById(R.id.sidrbar);
        groupDialog = view.findViewById(R.id.group_dialog);

        noFriendTv.setVisibility(View.GONE);
        sideBar.setTextView(groupDialog);
        // The touched letter is mapped to the first row of its section, in the real adapter or in
        // the skeleton one before data arrives. A result of -1 means no such section, and the list
        // stays where it is. The header count is added because ListView positions include the
        // header row.
        sideBar.setOnTouchingLetterChangedListener(s -> {
            if (contactAdapter != null) {
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            } else if (sectionAdapter != null) {
                int position = sectionAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position + listView.getHeaderViewsCount());
                }
            }
        });

        initHeaderAndFooter();
        initSearch();
        loadPlaceholderData();
    }

    /**
     * Builds placeholder rows: two in the R.string.u_2605 section and ten under "A", so the side
     * bar's section lookup works before real data arrives. Click listeners are cleared so
     * placeholder rows do nothing.
     */
    private void loadPlaceholderData() {
        List<Friend> list = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            Friend friend = new Friend();
            friend.setFirstSpelling(StringUtils2.getString(R.string.u_2605));
            list.add(friend);
        }

        for (int i = 0; i < 10; i++) {
            Friend friend = new Friend();
            friend.setFirstSpelling("A");
            list.add(friend);
        }

        sectionAdapter = new SkeletonAdapter(getActivity(), list);
        listView.setAdapter(sectionAdapter);
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hides the side bar's letter popup whenever visibility to the user changes, so it does
        // not linger on screen.
        if (groupDialog != null) {
            groupDialog.setVisibility(View.INVISIBLE);
        }
    }

    private void initHeaderAndFooter() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        headerView = inflater.inflate(R.layout.fragment_contacts_list_header_v2, null);

        numberLayout = headerView.findViewById(R.id.numberLayout);

        View reNewfriends = headerView.findViewById(R.id.re_newfriends);
        reNewfriends.setOnClickListener(V -> {
            // Clears the new friend badge before opening the screen.
            numberLayout.setValue(0);
            openActivity(NewFriendActivity.class);
        });

        View reGroup = headerView.findViewById(R.id.re_group);
        reGroup.setOnClickListener(V -> {
            openActivity(GroupListActivity.class);
        });

        View reNear = headerView.findViewById(R.id.re_near);
        reNear.setOnClickListener(V -> {

        });

        View tagLayout = headerView.findViewById(R.id.re_tags);
        tagLayout.setOnClickListener(V -> {

        });

        // Header and footer are attached before any adapter is set. setAdapter(null) leaves the
        // list empty until loadPlaceholderData sets the skeleton.
        listView.addHeaderView(headerView);

        footerView = inflater.inflate(R.layout.fragment_contacts_list_footer_v2, null);
        numberTv = footerView.findViewById(R.id.numberTv);
        numberTv.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        listView.setAdapter(null);

        View searchTemp = headerView.findViewById(R.id.tempSearchLL);
        searchTemp.setOnClickListener(V -> {
            searchLayout.startSearch();
        });
    }

    private void initSearch() {
        searchLayout.setSearchHint(StringUtils2.getText(R.string.contacts_txt_search_phone_or_sasa_id));

        searchLayout.setup(activity, new View[]{activity.titleBar2, sideBar, numberTv}, null, new SearchLayout.SearchListener() {
            @Override
            public void onTextChanged2(String content) {
                viewModel.filterFriends(content);
            }

            @Override
            public void onStart() {
                // Search mode swaps the main list for the filter list. If the settings banner was
                // visible, that fact is recorded in its tag and the banner is hidden, so onCancel
                // can restore it.
                searchLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                filterListView.setVisibility(View.VISIBLE);
                if (appSettingView.getVisibility() == View.VISIBLE) {
                    appSettingView.setTag(true);
                    appSettingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
                searchLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                filterListView.setVisibility(View.INVISIBLE);
                // The tag is true only when onStart hid the banner; a null tag means it was never
                // hidden. The tag is reset to false once the banner is restored.
                if (appSettingView.getTag() != null && (boolean) appSettingView.getTag()) {
                    appSettingView.setTag(false);
                    appSettingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSubmit(String content) {
            }
        });
    }

    public void refreshData() {
        viewModel.loadContacts();
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();

        // All three bus events reload the contacts, but only when they carry true.
        LiveBus.getInstance().with(LiveBusKey.REFER_FRIEND_LIST_FROM_FENDANO_SUCCESS, Boolean.class)
                .subscribe(this, (flag) -> onContactsRefresh(flag));

        LiveBus.getInstance().with(LiveBusKey.REFER_FRIEND_LIST_FROM_MOBILE_SUCCESS, Boolean.class)
                .subscribe(this, (flag) -> onFriendsReferred(flag));

        LiveBus.getInstance().with(LiveBusKey.CONTACTS_UPDATE_LIST, Boolean.class)
                .subscribe(this, (flag) -> onContactsUpdate(flag));

        viewModel.getCountLiveData3().observe(this, i -> updateNumber(i));
        // State 2 comes from filterFriends and shows the search results. Any other value, such as
        // 1 after a load, shows the full list.
        viewModel.getStateLiveData2().observe(this, i -> onCountChanged(i));
    }

    private void onContactsRefresh(Boolean flag) {
        if (flag) {
            refreshData();
        }
    }

    private void onFriendsReferred(Boolean flag) {
        if (flag) {
            refreshData();
        }
    }

    private void onContactsUpdate(Boolean flag) {
        if (flag) {
            refreshData();
        }
    }

    private void updateNumber(Integer i) {
        numberLayout.setValue(i);
    }

    private void onCountChanged(Integer type) {
        if (type == 2) {
            showFilterContacts();
        } else {
            showContacts();
        }
    }

    private void showContacts() {
        // This is the view model's allFriends object itself, which is cleared and refilled in
        // place. The adapter and click handler below therefore see new data after
        // notifyDataSetChanged without being rebuilt.
        final List<Friend> list = viewModel.getAllFriends();

        if (!permissionRequested) {
            permissionRequested = true;

            // Runs only on the first display after creation or after refreshAndScrollTop.
            FriendManager.initHandlers().loadFriendList((FriendListCallback) null);

            ContactsHelper.requestContactUpload(activity, true, new ContactsHelper.UploadChoiceCallback() {
                @Override
                public void onAccepted(boolean alwaysAllow) {
                    // After the user accepts the upload prompt, the system permission is
                    // requested. If granted, the settings banner is hidden and phone contacts are
                    // synced; if refused, the banner leading to app settings is shown.
                    XXPermissions.with(activity)
                            .permission(Permission.Group.CONTACTS)
                            .request(new OnPermission() {
                                @Override
                                public void hasPermission(List<String> granted, boolean all) {
                                    appSettingView.setVisibility(View.GONE);
                                    ContactsHelper.loadContacts(true, (list) -> syncContacts(list));
                                }

                                @Override
                                public void noPermission(List<String> denied, boolean never) {
                                    appSettingView.setVisibility(View.VISIBLE);
                                }
                            });
                }

                @Override
                public void onDenied() {
                }
            });
        }

        if (contactAdapter == null) {
            contactAdapter = new ContactsV2Adapter(getActivity(), list);
            listView.setAdapter(contactAdapter);

            listView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    // Positions include the header row, so the header count is subtracted. Header
                    // and footer positions fall outside the list, and the exception from get is
                    // caught and ignored.
                    Friend friend = list.get(position - listView.getHeaderViewsCount());

                    openFriend(friend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            listView.setOnItemLongClickListener((parent, view, position, id) -> {
                // Returning true consumes long presses, so they do nothing and no click follows.
                return true;
            });
        } else {
            contactAdapter.notifyDataSetChanged();
        }

        // The footer shows the number of contacts only outside search mode.
        if (numberTv != null) {
            if (!searchLayout.isSearching()) {
                numberTv.setText(StringUtils2.formatString(R.string.chat_tip_contact_size, list.size()));
                numberTv.setVisibility(View.VISIBLE);
            } else {
                numberTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the phone contacts loaded by ContactsHelper to FriendManager for syncing, without a
     * callback.
     */
    private static void syncContacts(List list) {
        FriendManager.initHandlers().syncContacts(list, null);
    }

    private void showFilterContacts() {
        // The filter list is also the view model's own object, cleared and refilled on each
        // search, so the adapter is built once and only notified afterwards.
        final List<Friend> list = viewModel.getFilteredFriends();

        if (filterAdapter == null) {
            filterAdapter = new ContactsV2Adapter(getActivity(), list);
            filterListView.setAdapter(filterAdapter);

            filterListView.setOnItemClickListener((parent, view, position, id) -> {
                try {
                    Friend friend = list.get(position - filterListView.getHeaderViewsCount());

                    openFriend(friend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            filterListView.setOnItemLongClickListener((parent, view, position, id) -> {
                return true;
            });
        } else {
            filterAdapter.notifyDataSetChanged();
        }
    }

    private void openFriend(Friend friend) {
        if (friend == null) {
            return;
        }

        // Type 0 opens the user's profile, and any other type opens a chat with the friend.
        if (friend.getType() == 0) {
            V2UserProfileActivity.start(activity, friend.getUserId());
        } else {
            ChatActivity.startWithFriend(context, friend);
        }
    }

    /**
     * Reloads the contacts and unread count, re-arms the one-time permission prompt for the next
     * showContacts, and jumps to the top of the list, where the header sits.
     */
    public void refreshAndScrollTop() {
        refreshData();
        viewModel.loadCount();
        permissionRequested = false;
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
