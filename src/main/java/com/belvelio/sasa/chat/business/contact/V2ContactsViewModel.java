/*
 * Loads friends from the local database, gives each one a section key, sorts them into allFriends
 * and signals the fragment through stateLiveData2. The signal is 1 after a load and 2 after a
 * search, whose matches go into filteredFriends. Both lists are created once and only cleared and
 * refilled, so callers that hold them see each update. loadCount posts the unread notice count to
 * countLiveData3.
 */
package com.belvelio.sasa.chat.business.contact;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2ContactsViewModel extends AbsViewModel<ContactListRepository> {

    private MutableLiveData<Integer> countLiveData3 = new MutableLiveData<>();
    private MutableLiveData<Integer> stateLiveData2 = new MutableLiveData<>();

    private List<Friend> allFriends = new ArrayList<>();
    private List<Friend> filteredFriends = new ArrayList<>();

    private FriendComparator pinyinComparator;

    public V2ContactsViewModel(@NonNull Application application) {
        super(application);

        pinyinComparator = FriendComparator.getInstance();
    }

    public MutableLiveData<Integer> getCountLiveData3() {
        return countLiveData3;
    }

    public void loadCount() {
        NoticeDao.getInstance().countUnreadNotices(i -> {
            postCount(i);
        });
    }

    private void postCount(int count) {
        getCountLiveData3().postValue(count);
    }

    public MutableLiveData<Integer> getStateLiveData2() {
        return stateLiveData2;
    }

    public List<Friend> getAllFriends() {
        return allFriends;
    }

    public List<Friend> getFilteredFriends() {
        return filteredFriends;
    }

    public void loadContacts() {
        FriendDao.getInstance().findFriends(true, true, list -> onContactsLoaded(list));
    }

    private void onContactsLoaded(List list) {
        // The list is rebuilt while holding the lock on allFriends.
        synchronized (allFriends) {
            sortFriends(list);
        }
    }

    private void sortFriends(List<Friend> list) {
        allFriends.clear();

        // Liked friends get the R.string.u_2605 text as their section key and others the first
        // spelling of their remark or nickname, so the comparator keeps each section together.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isLike()) {
                list.get(i).setFirstSpelling(StringUtils2.getString(R.string.u_2605));
            } else {
                list.get(i).setFirstSpelling(StringUtils2.getFirstSpelling(list.get(i).getRemarkOrNickName()));
            }
        }

        allFriends.addAll(list);

        Collections.sort(allFriends, pinyinComparator);

        getStateLiveData2().postValue(1);
    }

    /**
     * An empty pattern leaves filteredFriends empty and still posts 2, so the search list shows
     * nothing. If matching throws, the friends matched so far stay in the list and 2 is posted
     * anyway. Example: a key that matches two of ten friends leaves those two, in allFriends
     * order.
     */
    public void filterFriends(String patten) {
        filteredFriends.clear();

        try {
            if (TextUtils.isEmpty(patten)) {
                getStateLiveData2().postValue(2);
            } else {
                String key = StringUtils2.toSearchKey(patten);
                for (Friend friend : allFriends) {
                    if (StringUtils2.matchContact(key, friend)) {
                        filteredFriends.add(friend);
                    }
                }

                getStateLiveData2().postValue(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getStateLiveData2().postValue(2);
        }
    }
}
