/*
 * Backs a contact picker that selects friends and creates a group from them. updateFriends gives
 * each contact a section key and splits the contacts into a visible sorted list and a set of
 * pre-selected ones that exceptIds hides, then posts both. filterFriends narrows the visible list,
 * and toggleSelect flips one friend's selection and reposts the combined selection. toggleSelect
 * reads the shared friends and hiddenSelected lists, so updateFriends must run first. createGroup
 * stores a generated name in groupName, and onGroupCreated attaches it to the server response.
 */
package com.belvelio.sasa.chat.business.contact;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupCreateResp;
import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.pinyin.FriendSpellingComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.callback.CountCallback;

public class ContactsViewModel extends AbsViewModel<ContactListRepository> {

    private MutableLiveData<List<Friend>> friendsLiveData = new MutableLiveData<>();
    private MutableLiveData<List<Friend>> selectedLiveData = new MutableLiveData<>();
    private MutableLiveData<Integer> countLiveData2 = new MutableLiveData<>();
    private MutableLiveData<GroupCreateResp> groupLiveData = new MutableLiveData<>();
    private String groupName;

    /**
     * Full sorted list of visible contacts. filterFriends searches it, and toggleSelect rewrites
     * the selection marks on its entries.
     */
    private List<Friend> friends = new ArrayList<>();
    // Pre-selected contacts hidden by `exceptIds`; they stay in the reported selection.
    private List<Friend> hiddenSelected = new ArrayList<>();

    public ContactsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<Friend>> getFriendsLiveData() {
        return friendsLiveData;
    }

    public MutableLiveData<List<Friend>> getSelectedLiveData() {
        return selectedLiveData;
    }

    public void updateFriends(List<Friend> contacts, int type, List<String> selectedIds, List<String> exceptIds) {
        List<Friend> temp = new ArrayList<>();

        // Both lists are cleared, so a repeated call replaces earlier results instead of appending
        // to them.
        friends.clear();
        hiddenSelected.clear();

        for (int i = 0; i < contacts.size(); i++) {
            // Liked contacts get the R.string.u_2605 text as their section key and all others the
            // first spelling of their remark or nickname, so the comparator groups each section
            // together. The entries of the passed list are changed in place.
            if (contacts.get(i).isLike()) {
                contacts.get(i).setFirstSpelling(StringUtils2.getString(R.string.u_2605));
            } else {
                contacts.get(i).setFirstSpelling(StringUtils2.getFirstSpelling(contacts.get(i).getRemarkOrNickName()));
            }

            // A contact in selectedIds is marked with selectTime 1 and added to the posted
            // selection even when exceptIds hides it. A null selectedIds selects nothing, and a
            // null exceptIds hides nothing.
            if (selectedIds != null && selectedIds.contains(contacts.get(i).getUserId())) {
                contacts.get(i).setSelectTime(1);
                temp.add(contacts.get(i));
            }

            if (exceptIds == null || !exceptIds.contains(contacts.get(i).getUserId())) {
                friends.add(contacts.get(i));
            } else if (selectedIds != null && selectedIds.contains(contacts.get(i).getUserId())) {
                hiddenSelected.add(contacts.get(i));
            }
        }

        Collections.sort(friends, FriendSpellingComparator.getInstance());

        //show数据
        getFriendsLiveData().postValue(friends);

        //选中的数据
        getSelectedLiveData().postValue(temp);
    }

    /**
     * An empty pattern, or any exception while matching, posts the full list back. Otherwise only
     * friends that StringUtils2.matchFriend accepts for the normalized key are posted, in their
     * sorted order.
     */
    public void filterFriends(String pattern) {
        List<Friend> searchFriends = new ArrayList<Friend>();

        try {
            if (TextUtils.isEmpty(pattern)) {
                getFriendsLiveData().postValue(friends);
            } else {
                searchFriends.clear();

                String key = StringUtils2.toSearchKey(pattern);
                for (Friend friend : friends) {
                    if (StringUtils2.matchFriend(key, friend)) {
                        searchFriends.add(friend);
                    }
                }
                getFriendsLiveData().postValue(searchFriends);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getFriendsLiveData().postValue(friends);
        }
    }

    /**
     * selectTime doubles as the selection flag: 0 means unselected, and any positive value means
     * selected (1 from updateFriends, or the current time set here). Every entry whose userId
     * matches is flipped. The selection is then rebuilt by scanning the whole list, so it also
     * keeps friends selected earlier. Example: A is preselected with 1 and B is tapped, so B gets
     * the current time and the selection becomes A, B, plus hiddenSelected.
     */
    public void toggleSelect(Friend friend) {
        List<Friend> temp = new ArrayList<>();

        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).getUserId().equals(friend.getUserId())) {
                if (friends.get(i).getSelectTime() > 0) {
                    friends.get(i).setSelectTime(0);
                } else {
                    friends.get(i).setSelectTime(System.currentTimeMillis());
                }
            }

            if (friends.get(i).getSelectTime() > 0) {
                temp.add(friends.get(i));
            }
        }

        temp.addAll(hiddenSelected);

        //选中的数据
        getSelectedLiveData().postValue(temp);

        //刷新显示的数据
        List<Friend> list = getFriendsLiveData().getValue();
        getFriendsLiveData().postValue(list);
    }

    public MutableLiveData<Integer> getCountLiveData2() {
        return countLiveData2;
    }

    public void loadFriendCount() {
        NoticeDao.getInstance().countUnreadNotices(new CountCallback() {
            @Override
            public void onFinish(int i) {
                getCountLiveData2().postValue(i);
            }
        });
    }

    public MutableLiveData<GroupCreateResp> getGroupLiveData() {
        return groupLiveData;
    }

    /**
     * Loading is switched on here and switched off in onGroupCreated.
     */
    public void createGroup(List<Friend> friends) {
        getLoadingLiveData().postValue(true);

        // The name is the current user's nickname followed by up to three member nicknames, each
        // followed by a comma. Only list positions 0 to 2 can add a name, and a repeated userId
        // adds neither an id nor a name. Example: user Ann with members Bob, Bob, Cy gives
        // "Ann,Bob,Cy,".
        StringBuilder sb = new StringBuilder();
        sb.append(UserCookies.getUserInfo().getNickname());
        sb.append(",");

        List<String> userIds = new ArrayList<>();

        int size = friends.size();
        for (int i = 0; i < size; i++) {
            Friend friend = friends.get(i);
            //过滤掉重复的用户数据
            if (!userIds.contains(friend.getUserId())) {
                userIds.add(friend.getUserId());

                if (i < 3) {
                    sb.append(friend.getNickname());
                    sb.append(",");
                }
            }
        }

        groupName = sb.toString();
        // The builder always ends with a comma, at least the one after the user's nickname, so
        // dropping the last character never cuts into a name.
        groupName = groupName.substring(0, groupName.length() - 1);

        // The JSON body carries the trimmed name and the deduplicated userIds, and the response
        // goes to onGroupCreated.
        getModel().sendRequest(HttpRequest.create("/group/create")
                .setJsonBody(true)
                .addParam("groupName", (Object) groupName)
                .addParam("groupNumberIds", userIds), (resp) -> onGroupCreated(resp));
    }

    /**
     * On success the returned group data gets the locally built name and is posted to
     * groupLiveData. On failure the server message is posted as a toast. groupName is read from
     * the field, so it holds the name from the latest createGroup call.
     */
    private void onGroupCreated(BaseResp resp) {
        getLoadingLiveData().postValue(false);

        if (resp.isOk()) {
            GroupCreateResp createResp = resp.getData(GroupCreateResp.class);
            createResp.setGroupName(groupName);
            groupLiveData.postValue(createResp);
        } else {
            getToastLiveData().postValue(resp.getMsg());
        }
    }
}
