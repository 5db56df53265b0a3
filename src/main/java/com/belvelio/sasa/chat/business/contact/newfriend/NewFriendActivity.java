/*
 * Runs the new-friends screen: shortcut rows, a user search, and a list of friend notices supplied
 * by `NewFriendViewModel`. On creation it marks notices read and clears type-3 unread chats, then
 * observes the view model's notice `LiveData`. Each successful result replaces `notices` and
 * rebuilds `displayItems`, which is the mixed list shown by `NewFriendAdapter`. Deletion is a
 * round trip: a delete click stores `pendingMsgId` and asks the view model, which posts 105 back;
 * the size observer then deletes from the database and rebuilds without that notice. Accept and
 * reject go out through `handleNotice` and come back on the accepted and rejected `LiveData`,
 * which remove the notice locally.
 */
package com.belvelio.sasa.chat.business.contact.newfriend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.inavite.InviteActivity;
import com.belvelio.sasa.chat.business.contact.mobilecontact.MobileContactActivity;
import com.belvelio.sasa.chat.business.contact.searchfriend.SearchUserAdapter;
import com.belvelio.sasa.chat.business.contact.userprofile.V2UserProfileActivity;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.base.BaseListAdapter;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.mvvm.base.AbsLifecycleActivity;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.SoundPlayer;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.SearchLayout;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * 新朋友Activity
 */
public class NewFriendActivity extends AbsLifecycleActivity<NewFriendViewModel> {
    private SearchLayout searchLayout;
    private View itemLayout;
    private View searchUserLayout;
    private TextView searchUserResultText;
    private ListView searchUserList;
    private SearchUserAdapter searchFriendAdapter;

    private View newFriendLayout;
    private TextView newFriendResultText;
    private ListView newFriendList;
    private NewFriendAdapter newFriendAdapter;

    /**
     * `notices` is the full set from the last successful load. `displayItems` is derived from it
     * by `buildDisplayList`, and it is cleared and refilled in place rather than reassigned,
     * because this same list object is handed to the adapter.
     */
    private List<MyNotice> notices = new ArrayList<>();
    /**
     * A raw list because it mixes three kinds of entries: an `Integer` count, a fixed marker
     * `String`, and `MyNotice` items.
     */
    private List displayItems = new ArrayList<>();
    /**
     * Set by a delete click, skipped and removed from `notices` by `buildDisplayList`, and reset
     * to "" by `refreshNoticeAdapter`, so each pending delete is applied once.
     */
    private String pendingMsgId;//待删除的Id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend_list);
        // Views must be bound before observing notices, because the observer goes through
        // `buildDisplayList` into `refreshNoticeAdapter`, which uses `newFriendList`.
        initViews();

        // This calls `viewModel.getNotices`, which creates the mediator that `onResume`'s
        // `loadNotices` adds sources to. Since `onCreate` runs before `onResume`, that mediator
        // already exists.
        loadNotices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume by adding a fresh query as a source of the existing mediator.
        // Results reach the same observer registered in `loadNotices`.
        viewModel.loadNotices(false);
    }

    protected void initViews() {
        setTitleText(StringUtils2.getString(R.string.contacts_txt_new_friends));

        itemLayout = findViewById(R.id.itemLL);
        findViewById(R.id.itemScanLL).setOnClickListener(this);
        findViewById(R.id.itemMobileLL).setOnClickListener(this);
        findViewById(R.id.itemCodeLL).setOnClickListener(this);
        findViewById(R.id.itemInviteLL).setOnClickListener(this);

        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setSearchHint(StringUtils2.getString(R.string.contacts_txt_search_phone_number_or_sasa_id));
        // `onStart` clears old results and sets `loading` to true, which the loading observer
        // turns into showing the search panel. `onCancel` sets it back to false to return to the
        // notice panel.
        searchLayout.setup(activity, new View[]{titleBar2, itemLayout}, null, new SearchLayout.SearchListener() {

            @Override
            public void onSubmit(String text) {
                onSearchKeyword(text);
            }

            @Override
            public void onStart() {
                viewModel.getSearchResults().postValue(null);
                viewModel.getLoading().postValue(true);
            }

            @Override
            public void onCancel() {
                viewModel.getLoading().postValue(false);
            }

            @Override
            public void onTextChanged2(String s) {
            }
        });

        searchUserLayout = findViewById(R.id.searchUserLL);
        searchUserResultText = findViewById(R.id.searchUserResultTv);
        searchUserList = findViewById(R.id.searchUserLv);
        searchUserResultText.setVisibility(View.GONE);
        searchFriendAdapter = new SearchUserAdapter(context);
        searchUserList.setAdapter(searchFriendAdapter);
        searchFriendAdapter.setOnItemClickListener(new BaseListAdapter.ItemClickListener<Friend>() {
            @Override
            public boolean onClick2(Friend item, int position) {
                V2UserProfileActivity.start(context, item.getUserId());
                return false;
            }
        });

        newFriendLayout = findViewById(R.id.newFriendLL);
        newFriendResultText = findViewById(R.id.newFriendResultTv);
        newFriendList = findViewById(R.id.newFriendLv);
        // The "no match" text stays hidden until a search with a non-empty key returns nothing.
        newFriendResultText.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // `clickedId` is not declared here; it is read only after `super.onClick(view)` has run.
        if (clickedId == R.id.itemScanLL) {
            RouteNavigator.navigate("/user/code/scan");
        } else if (clickedId == R.id.itemMobileLL) {
            MobileContactActivity.launchSelectPhone(context, false);
        } else if (clickedId == R.id.itemCodeLL) {
            RouteNavigator.navigate("/user/code");
        } else if (clickedId == R.id.itemInviteLL) {
            launchActivity(InviteActivity.class);
        }
    }

    public void loadNotices() {
        // Read flags and the type-3 unread count are cleared before observing, so opening this
        // screen counts as viewing the notices.
        NoticeDao.getInstance().markNoticesRead(false);
        NoticeDao.getInstance().markNoticesRead(true);
        RecentChatDao.getInstance().clearUnreadByType(3);   //清除未读消息
        // The observer acts only on successful results; a failed load leaves `notices` and the
        // displayed list as they were.
        viewModel.getNotices(false).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleNotices((Resource<List<MyNotice>>) o);
            }

            public void handleNotices(@Nullable Resource<List<MyNotice>> data) {
                if (data.isSuccess()) {
                    // Each success replaces the whole list. An empty or null data list still
                    // reaches `buildDisplayList`, which then clears `displayItems`.
                    notices.clear();
                    if (data.getData() != null && data.getData().size() > 0) notices.addAll(data.getData());
                    buildDisplayList();
                }
            }
        });
    }

    public void onSearchKeyword(String s) {
        viewModel.searchUser(s);
    }

    @Override
    protected void initObservers() {
        super.initObservers();
        // Only one panel is visible at a time: true shows search results and hides the notices,
        // false does the reverse.
        viewModel.getLoading().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleLoading((Boolean) o);
            }

            public void handleLoading(@Nullable Boolean loading) {
                if (loading) {
                    searchUserLayout.setVisibility(View.VISIBLE);
                    newFriendLayout.setVisibility(View.GONE);
                } else {
                    searchUserLayout.setVisibility(View.GONE);
                    newFriendLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        viewModel.getSearchResults().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResults((List<Friend>) o);
            }

            public void handleResults(@Nullable List<Friend> data) {
                showSearchResults(data);
            }
        });

        viewModel.getSizeLiveData().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleSize((Integer) o);
            }

            public void handleSize(@Nullable Integer flag) {
                // Reacts only to 105 while a delete is pending, so 105 posted without a pending id
                // does nothing here.
                if (flag == 105 && StringUtils2.isNotEmpty(pendingMsgId)) {
                    // The database delete runs asynchronously and its completion is ignored. The
                    // screen updates right away because `buildDisplayList` drops the pending
                    // notice from `notices` by itself.
                    NoticeDao.getInstance().deleteNoticeAsync(pendingMsgId, new UpdateOrDeleteCallback() {
                        @Override
                        public void onFinish(int i) {

                        }
                    });
                    // This must come before `refreshNoticeAdapter`, because that call resets
                    // `pendingMsgId` and the pending notice would no longer be skipped.
                    buildDisplayList();
                    refreshNoticeAdapter();
                    SoundPlayer.getInstance().playDeleteTone(context);
                }
            }
        });

        viewModel.getAcceptedNotice().observe(this, notice -> onNoticeAccepted(notice));
        viewModel.getRejectedNotice().observe(this, notice -> dismissNotice(notice));
    }

    private void onNoticeAccepted(MyNotice notice) {
        // On accept, the notice is deleted from the database and the lists, then two `LiveBus`
        // events let other contact screens react to the handled request and the changed contact
        // list.
        ToastUtil.showCustomToastRes(R.string.common_tip_success);

        NoticeDao.getInstance().deleteNotice(notice.getMsgId());
        removeNotice(notice);

        LiveBus.getInstance().post(LiveBusKey.CONTACTS_ADD_FRIEND_HANDLE_APPLY, true);
        LiveBus.getInstance().post(LiveBusKey.CONTACTS_UPDATE_LIST, true);
    }

    private void dismissNotice(MyNotice notice) {
        // On reject, the notice is removed the same way, but with no toast and no bus events.
        NoticeDao.getInstance().deleteNotice(notice.getMsgId());
        removeNotice(notice);
    }

    private void removeNotice(MyNotice notice) {
        MyNotice tmpNotice = null;
        // The match is by `msgId` within `displayItems` only. A type-140 notice beyond the two
        // that are shown is not found, so `notices` keeps it until the next load, though the
        // adapter is still refreshed.
        for (Object obj : displayItems) {
            if (obj instanceof MyNotice) {
                MyNotice myNotice = (MyNotice) obj;
                if (myNotice.getMsgId().equals(notice.getMsgId())) {
                    tmpNotice = myNotice;
                    break;
                }
            }
        }
        if (tmpNotice != null) {
            displayItems.remove(tmpNotice);
            notices.remove(tmpNotice);
            // Rebuilding recomputes the unhandled count and the two-item cap from the remaining
            // notices.
            buildDisplayList();
        }
        refreshNoticeAdapter();
    }

    /**
     * Splits notices into type 140 and all others. It skips the pending-delete notice and counts
     * type-140 notices whose `checkTime` is 0. Example: A(140, check 0), B(140, checked), C(140,
     * check 0), D(other) gives [2, A, B, marker, D]. The count covers all three type-140 notices
     * even though only two are listed.
     */
    public void buildDisplayList() {
        int unHandleCount = 0;
        int removedIndex = -1;
        List<MyNotice> subList = new ArrayList<>();
        List<MyNotice> other = new ArrayList<>();
        for (int i = 0; i < notices.size(); i++) {
            MyNotice tmp = notices.get(i);
            // The matching index is removed after the loop, so the indices used during iteration
            // do not shift. If several notices share the id, only the last one matched is removed.
            if (tmp.getMsgId().equals(pendingMsgId)) {
                removedIndex = i;
                continue;
            }
            if (notices.get(i).getType() == 140) {
                if (notices.get(i).getCheckTime() == 0) {
                    unHandleCount++;
                }
                subList.add(notices.get(i));
            } else other.add(notices.get(i));
        }
        // Removing the pending notice from `notices` here makes the delete visible without waiting
        // for the database callback.
        if (removedIndex >= 0) notices.remove(removedIndex);
        displayItems.clear();
        if (subList.size() > 0) {
            displayItems.add(unHandleCount);//先写未处理的个数int
            // At most the first two type-140 notices are listed, in their loaded order.
            if (subList.size() > 2) {
                displayItems.addAll(subList.subList(0, 2));
            } else displayItems.addAll(subList);
        }
        if (other.size() > 0) {
            // A fixed string entry is placed before the other notices, and only when at least one
            // exists.
            displayItems.add("\u8fd9\u662f\u4e00\u4e2a\u795e\u5947\u7684\u4ee3\u7801");
            displayItems.addAll(other);
        }
        refreshNoticeAdapter();
    }

    public void refreshNoticeAdapter() {
        pendingMsgId = "";
        // The adapter is created on the first build because it needs the list view and
        // `displayItems`. Later calls only notify it, since the list object is shared.
        if (newFriendAdapter == null) {
            newFriendAdapter = new NewFriendAdapter(context, displayItems);
            newFriendList.setAdapter(newFriendAdapter);
            newFriendAdapter.setActionListener(new NewFriendAdapter.ActionListener() {
                @Override
                public void onItemClick(NewFriendAdapter adapter, View v, MyNotice notice) {
                    // Any open search is cancelled first. Type-140 notices open the profile by
                    // sender id alone; other notices also pass the notice itself to the profile.
                    searchLayout.cancelSearch();

                    if (notice.getType() == 140)
                        V2UserProfileActivity.start(context, notice.getFromId());
                    else V2UserProfileActivity.start(context, notice.getFromId(), notice);
                }

                @Override
                public void onDeleteClick(NewFriendAdapter adapter, View v, MyNotice notice) {
                    // The id must be stored before `requestDelete`, because the size observer
                    // reads `pendingMsgId` when 105 arrives.
                    pendingMsgId = notice.getMsgId();
                    viewModel.requestDelete(notice);
                }

                @Override
                public void onConfirmClick(NewFriendAdapter adapter, View v, MyNotice notice) {
                    // Checks the sender's first type-"1" recent chat. If it is marked deleted, a
                    // toast is shown instead of sending; otherwise the notice is accepted with
                    // action 0.
                    RecentChatDao.getInstance().findChatsByIdAndType(notice.getFromId(), "1", new FindMultiCallback<RecentChat>() {
                        @Override
                        public void onFinish(List<RecentChat> list) {
                            if (list != null && list.size() > 0 && list.get(0).getIsDeleted() == 1)
                                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.del_account_chat_account_not_exit));
                            else
                                viewModel.handleNotice(notice, 0);
                        }
                    });
                }

                @Override
                public void onRejectClick(NewFriendAdapter adapter, View v, MyNotice notice) {
                    // Same check as confirm, but a live account is rejected with action 1.
                    RecentChatDao.getInstance().findChatsByIdAndType(notice.getFromId(), "1", new FindMultiCallback<RecentChat>() {
                        @Override
                        public void onFinish(List<RecentChat> list) {
                            if (list != null && list.size() > 0 && list.get(0).getIsDeleted() == 1)
                                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.del_account_chat_account_not_exit));
                            else viewModel.handleNotice(notice, 1);
                        }
                    });
                }
            });
        } else {
            newFriendAdapter.notifyDataSetChanged();
        }
    }

    public void showSearchResults(List<Friend> friends) {
        // Results replace the list instead of appending to it.
        searchFriendAdapter.clear();
        searchFriendAdapter.addAll(friends);
        searchFriendAdapter.notifyDataSetChanged();

        // An empty search key hides the message. Otherwise "no match" shows only when the adapter
        // ends up with zero rows.
        if (TextUtils.isEmpty(searchLayout.getKey())) {
            searchUserResultText.setText("");
            searchUserResultText.setVisibility(View.GONE);
        } else {
            searchUserResultText.setText(StringUtils2.getString(R.string.chat_tip_no_match_user));
            searchUserResultText.setVisibility(searchFriendAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
