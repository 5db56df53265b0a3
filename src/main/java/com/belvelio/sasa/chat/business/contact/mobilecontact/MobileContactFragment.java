/*
 * Lists phone contacts with search, an alphabet side bar and row actions, after asking for the
 * contacts permission. initData reads the select_phone and just_invite flags, builds the views and
 * requests READ_CONTACTS. When it is granted, loadContacts shows placeholder rows. In select mode
 * it then reads the phone book directly; otherwise it shows locally stored contacts first and
 * replaces them with the server's matched list. Each loaded batch rebuilds and sorts allFriends,
 * copies it into displayFriends and calls refreshList. displayFriends is the list object the
 * ContactAdapter renders, so search and reloads only mutate it and notify the adapter. A row tap
 * returns a number through LiveBus, opens a profile or starts an SMS invite.
 */
package com.belvelio.sasa.chat.business.contact.mobilecontact;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MobileContact;
import com.belvelio.sasa.common.db.dao.MobileContactDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.FriendManager;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleFragment;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.ContactsHelper;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.IconFontTextView;
import com.belvelio.sasa.common.view.SearchLayout;
import com.belvelio.sasa.common.view.pinyin.SideBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

public class MobileContactFragment extends AbsLifecycleFragment<MobileContactViewModel> {
    private ListView listView;
    private ContactAdapter adapter;
    private MobileContactAdapter placeholderAdapter;
    private IconFontTextView groupDialog;
    private TextView noFriendTip;
    private SideBar sideBar;
    private SearchLayout searchLayout;
    private boolean selectPhone, justInvite;
    private View appSettingLayout;
    /**
     * Full sorted result of the last load. Filtering reads from it and never changes it.
     */
    private List<Friend> allFriends = new ArrayList<>();
    /**
     * Set true by the server sync callback. It is volatile so that write is visible wherever the
     * local database callback runs, and a local result arriving after the server's is then
     * dropped.
     */
    private volatile boolean serverMatched = false;
    /**
     * The filtered list on screen. The adapter holds this exact object, so it is cleared and
     * refilled in place and never reassigned.
     */
    private List<Friend> displayFriends = new ArrayList<>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_mobile_contact;
    }

    @Override
    protected boolean isViewModelEnabled() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Both flags come from the bundle passed to initData and default to false when absent.
        selectPhone = savedInstanceState.getBoolean("select_phone", false);
        justInvite = savedInstanceState.getBoolean("just_invite", false);
        initViews();
        requestContactPermission();
    }

    @Override
    public void onResume() {
        super.onResume();
        // groupDialog is the view handed to the side bar in initViews; it is hidden each time the
        // screen resumes.
        if (groupDialog != null){
            groupDialog.setVisibility(View.INVISIBLE);
        }

        // Only the app-settings row sets this flag. Asking once more on return picks up a
        // permission the user may have granted in system settings.
        if (needRecheckPermission) {
            needRecheckPermission = false;
            requestContactPermission();
        }
    }

    private void requestContactPermission() {
        if (activity == null || activity.isActivityDestroyed()) {
            return;
        }

        // Select mode always asks for the permission. List mode asks only when ContactsHelper
        // allows contact upload; otherwise nothing loads and the empty tip from initViews stays
        // visible.
        if (selectPhone) {
            XXPermissions.with(activity)
                    .permission(Manifest.permission.READ_CONTACTS)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // 读取联系人信息
                            appSettingLayout.setVisibility(View.GONE);
                            loadContacts();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            // A denial shows the settings row; clicking it opens app settings and
                            // flags a recheck on resume.
                            appSettingLayout.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            if (ContactsHelper.isContactUploadAllowed()) {
                XXPermissions.with(activity)
                        .permission(Manifest.permission.READ_CONTACTS)
                        .request(new OnPermission() {
                            @Override
                            public void hasPermission(List<String> granted, boolean isAll) {
                                // 读取联系人信息
                                appSettingLayout.setVisibility(View.GONE);
                                loadContacts();
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                appSettingLayout.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
    }

    private void loadContacts() {
        // Placeholder rows fill the list until the first refreshList swaps in the real adapter.
        if (placeholderAdapter == null) {
            initPlaceholderAdapter();
        }

        try {
            if (selectPhone) {
                viewModel.getLoadingLiveData().postValue(true);
                ContactsHelper.loadContacts(true, contacts -> onMobileContactsLoaded(contacts));
            } else {
                viewModel.getLoadingLiveData().postValue(true);
                // Reset before both requests start, so a local result is ignored only if this
                // load's server result came first.
                serverMatched = false;
                //先显示本地的，再同步服务器比对
                MobileContactDao.getInstance().getAllContacts(new FindMultiCallback<MobileContact>() {
                    @Override
                    public void onFinish(List<MobileContact> contacts) {
                        // The server list wins: if it already arrived, the local copy would
                        // overwrite it with older data.
                        if (serverMatched) {
                            return;
                        }
                        //MobileContact -> Friend
                        List<Friend> friendList = new ArrayList<>();
                        for (MobileContact contact : contacts) {
                            friendList.add(FriendManager.initHandlers().toFriend(contact));
                        }
                        onFriendsLoaded(friendList);
                    }
                });
                // Issued right after the local read without waiting for it; its contacts go
                // through matchContactsWithServer to onFriendsLoaded.
                ContactsHelper.loadContacts(true, contacts -> matchContactsWithServer(contacts));
            }
        } catch (Exception e) {
            ToastUtil.showCustomToastRes(R.string.chat_tip_read_contact_error);
        }
    }

    @SuppressWarnings("unchecked")
    private void onMobileContactsLoaded(List contacts) {
        // Empty phone book: the loading dialog is hidden and a message is shown, and the
        // placeholder rows stay in the list.
        if (contacts == null || contacts.size() <= 0) {
            DialogHelper.hideLoading();
            DialogHelper.showMessage(context, StringUtils2.getStringRes(R.string.chat_tip_contact_empty));
            return;
        }

        allFriends.clear();
        for (MobileContact contact : (List<MobileContact>) contacts) {
            //MobileContact -> Friend
            Friend f = new Friend();
            f.setContactName(contact.getMobileContactName());
            f.setMobile(contact.getMobileContactPhone());
            // The first letter of the name drives grouping and sorting; these rows carry no user
            // id and are not given the group marker here.
            f.setFirstSpelling(StringUtils2.getFirstLetter(f.getContactName()));
            allFriends.add(f);
        }

        try {
            // If sorting throws, for example on a null name in the comparator, the error is
            // reported through CrashReport and the list is still shown in the order it reached.
            Collections.sort(allFriends, SpellingComparator.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

        displayFriends.clear();
        displayFriends.addAll(allFriends);

        refreshList();
    }

    private void matchContactsWithServer(List contacts) {
        // Marks the server result as arrived before showing it, so a later local callback returns
        // early.
        FriendManager.initHandlers().syncContacts(contacts, (success, friends) -> {
            serverMatched = true;
            onFriendsLoaded(friends);
        });
    }

    public void initViews( ) {
        searchLayout = (SearchLayout) findView(R.id.searchLayout);

        appSettingLayout = findView(R.id.ll_app_setting);
        appSettingLayout.setVisibility(View.GONE);
        // Hidden until a permission denial.
        appSettingLayout.setOnClickListener(v -> onAppSettingClick(v));

        listView = (ListView)findView( R.id.listview);
        noFriendTip = (TextView)findView( R.id.show_no_friend);
        groupDialog = (IconFontTextView)findView( R.id.group_dialog);
        sideBar = (SideBar)findView( R.id.sidrbar);
        sideBar.setTextView(groupDialog);
        // Visible until refreshList finds rows to show.
        noFriendTip.setVisibility(View.VISIBLE);
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
        });

        searchLayout.setSearchHint(StringUtils2.getStringRes(R.string.chat_txt_search_phone_name));
        searchLayout.setup(activity, new View[]{activity.titleBar, sideBar}, null, new SearchLayout.SearchListener() {
            @Override
            public void onStart() {
            }

            // Each text change refilters from allFriends, and cancelling passes an empty key,
            // which restores the full list.
            @Override
            public void onTextChanged2(String key) {
                filterContacts(key);
            }

            @Override
            public void onCancel() {
                filterContacts("");
            }

            @Override
            public void onSubmit(String text) {
            }
        });
    }

    boolean needRecheckPermission = false;

    private void onAppSettingClick(View v) {
        needRecheckPermission = true;
        ContactsHelper.openAppSettings(context);
    }


    private void initPlaceholderAdapter() {
        if (placeholderAdapter != null) {
            return;
        }

        // Two rows under the R.string.u_2605 marker and ten under A give the placeholder list its
        // grouped shape; they have no names.
        List<Friend> placeholders = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Friend item = new Friend();
            item.setFirstSpelling(StringUtils2.getString(R.string.u_2605));
            placeholders.add(item);
        }
        for (int i = 0; i < 10; i++) {
            Friend item = new Friend();
            item.setFirstSpelling("A");
            placeholders.add(item);
        }

        placeholderAdapter = new MobileContactAdapter(getActivity(), selectPhone, placeholders);
        listView.setAdapter(placeholderAdapter);
        // Clicks are cleared so placeholder rows cannot be selected; refreshList attaches the real
        // click listener.
        listView.setOnItemClickListener(null);
        listView.setOnItemLongClickListener(null);
    }

    private void filterContacts(String key) {
        displayFriends.clear();
        // An empty key copies the whole list back without matching.
        if (TextUtils.isEmpty(key)) {
            displayFriends.addAll(allFriends);

            refreshList();
        } else {
            // The key is normalized with normalizeKeyword and each phone with normalizePhone
            // before matching; nickname and contact name are passed as stored.
            String formattedSearchKey = StringUtils2.normalizeKeyword(key);
            for (Friend friend : allFriends) {
                try {
                    String friendMobile = StringUtils2.normalizePhone(friend.getContactMobile());
                    String friendContactName = friend.getContactName();
                    String friendNickname = friend.getNickname();

                    if (StringUtils2.matchesAny(formattedSearchKey, new String[]{friendMobile, friendNickname, friendContactName})) {
                        displayFriends.add(friend);
                    }

                } catch (Exception e) {
                    // A friend that throws during matching is skipped, so the rest are still
                    // filtered.
                    e.printStackTrace();
                }
            }
            refreshList();
        }
    }

    /**
     * 更新通讯录列表
     * @param friends  List<Friend>
     */
    private void onFriendsLoaded(List<Friend> friends) {
        allFriends.clear();
        for (int i = 0; i < friends.size(); i++) {
            // Friends with a user id get the R.string.u_2605 marker as their spelling, and
            // NicknameComparator sorts that group ahead of every letter. The others group by the
            // first letter of the contact name. The friend objects passed in are changed in place.
            if (StringUtils2.hasUserId(friends.get(i).getUserId())) {
                //置顶，好友标题
                friends.get(i).setFirstSpelling(StringUtils2.getString(R.string.u_2605));

            } else {
                friends.get(i).setFirstSpelling(StringUtils2.getFirstLetter(friends.get(i).getContactName()));
            }
            if (justInvite) {
                //邀请页面，只显示手机上有而系统里没有的联系人
                if (!StringUtils2.hasUserId(friends.get(i).getUserId())) {
                    allFriends.add(friends.get(i));
                }
            } else {
                allFriends.add(friends.get(i));
            }
        }

        try {
            Collections.sort(allFriends, NicknameComparator.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

        displayFriends.clear();
        displayFriends.addAll(allFriends);

        refreshList();
    }

    private void refreshList() {
        // The loading dialog is hidden on every refresh, including refreshes caused by filtering.
        DialogHelper.hideLoading();
        if (null == displayFriends || displayFriends.size() <= 0) {
            sideBar.setVisibility(View.GONE);
            noFriendTip.setVisibility(View.VISIBLE);

        } else {
            sideBar.setVisibility(View.VISIBLE);
            noFriendTip.setVisibility(View.GONE);
        }
        // The adapter is created once around displayFriends, which also replaces the placeholder
        // adapter. Later refreshes only notify, since the list object stays the same.
        if (adapter == null) {
            adapter = new ContactAdapter(activity, selectPhone, displayFriends);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        } else
            adapter.notifyDataSetChanged();

    }

    @SuppressWarnings("rawtypes")
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        onContactSelected(position);
        LogUtils.logMessage("" + position);
    }

    public void onContactSelected(int position) {
        // position indexes displayFriends, the list the adapter shows, so it still matches the
        // right row after filtering.
        Friend friend = displayFriends.get(position);
        if (selectPhone) {
            // Posts two events, the number alone and a name and number pair, before closing the
            // activity.
            LiveBus.getInstance().post(LiveBusKey.MOBILE_CONTACTS_SELECT_PHONE_SUCCESS, friend.getMobile());
            LiveBus.getInstance().post(LiveBusKey.MOBILE_CONTACTS_SELECT_PHONE_AND_NAME_SUCCESS, new String[]{friend.getContactName(), friend.getMobile()});
            activity.finish();
        } else {
            // Friends with a user id open their profile. Others get an SMS composer addressed to
            // the contact's number with the invite text.
            if (StringUtils2.hasUserId(friend.getUserId())) {
                V2UserProfileActivity.start(context, friend.getUserId());
            } else {
                String inviteUrl = "http://spread.example:8768/im";
                String text = StringUtils2.getString(R.string.common_invite_friend, new Object[]{inviteUrl});
                Intent intent2 = new Intent(Intent.ACTION_SENDTO);
                intent2.setData(Uri.parse("smsto:" + friend.getContactMobile()));
                intent2.putExtra("sms_body", text);
                startActivity(intent2);
            }
        }
    }
}
