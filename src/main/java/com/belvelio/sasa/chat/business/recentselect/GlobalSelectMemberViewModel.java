/*
 * Supplies the member picker with recent chats, a sorted friend list and keyword search over
 * friends and groups. A search clears the results and raises a generation number under the
 * searchResults lock, then runs a friend step and a group step in sequence. Each step loads its
 * source on first use and filters only if its generation is still current. On completion the
 * keyword is posted so the activity reads getSearchResults. Friend reloads are sorted and posted
 * through friendsLiveData, the activity passes them back with setFriends, and mergeChats builds a
 * growing pool for the selection bar.
 */
package com.belvelio.sasa.chat.business.recentselect;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.business.contact.FriendComparator;
import com.belvelio.sasa.chat.business.recent.RecentChatRepository;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;

public class GlobalSelectMemberViewModel extends AbsViewModel<RecentChatRepository> {

    /**
     * Values posted to loadingState. The activity shows loading only on START and hides it for the
     * other two.
     */
    static final int STATE_SEARCH_START = 1;
    static final int STATE_SEARCH_FINISH = 2;
    static final int STATE_SEARCH_EXCEPTION = 3;

    private MutableLiveData<Integer> loadingState = new MutableLiveData<>();

    private MutableLiveData<String> searchKeyword = new MutableLiveData<>();

    private List<IChat> searchResults = new ArrayList<>();

    // Guarded by searchResults. Only the search holding the latest value may add results.
    private int searchGeneration;

    /**
     * Created on the first loadRecentChats call and reused afterwards.
     */
    private MediatorLiveData<Resource<List<RecentChat>>> recentChatsLiveData;

    /**
     * Whether recent chats, friends and groups, in that order, have already been added to
     * mergedChats.
     */
    private boolean[] sourceLoadedFlags = new boolean[] {false, false, false};

    /**
     * Pool returned by mergeChats. The same list is returned on every call and is never cleared.
     */
    private List<IChat> mergedChats = new ArrayList<>();

    /**
     * Replaced by setFriends with the activity's list. A search loads it itself when it is empty.
     */
    private List<Friend> friends = new ArrayList<>();
    /**
     * Filled only by a search that finds it empty.
     */
    private List<GroupBean> groups = new ArrayList<>();


    public GlobalSelectMemberViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Integer> getLoadingState() {
        return loadingState;
    }

    public MutableLiveData<String> getSearchKeyword() {
        return searchKeyword;
    }

    public List<IChat> getSearchResults() {
        return searchResults;
    }


    /**
     * Appends each source only the first time it is non-empty, so later changes to a source are
     * not reflected. For example, if friends arrive after the first call, the second call appends
     * them after the recent chats.
     */
    public List<IChat> mergeChats(List<IChat> recentChats) {
        if (!sourceLoadedFlags[0]) {
            if (recentChats != null && recentChats.size() > 0) {
                sourceLoadedFlags[0] = true;
                mergedChats.addAll(recentChats);
            }
        }

        if (!sourceLoadedFlags[1]) {
            if (friends != null && friends.size() > 0) {
                sourceLoadedFlags[1] = true;
                mergedChats.addAll(friends);
            }
        }

        if (!sourceLoadedFlags[2]) {
            if (groups != null && groups.size() > 0) {
                sourceLoadedFlags[2] = true;
                mergedChats.addAll(groups);
            }
        }

        return mergedChats;
    }


    public void setFriends(List<Friend> friends) {
        this.friends = friends;
    }

    /**
     * Any call, even one with an empty keyword, invalidates earlier searches, because the
     * generation rises before the empty check.
     */
    public void search(String keyword) {
        final int generation;
        synchronized (searchResults) {
            searchResults.clear();
            generation = ++searchGeneration;
        }
        // Empty text posts "" right away without touching the loading state, which brings back the
        // activity's sections.
        if (StringUtils2.isEmpty(keyword)) {
            getSearchKeyword().postValue("");
            return;
        }
        getLoadingState().postValue(STATE_SEARCH_START);
        // concatArray subscribes to the group step only after the friend step completes, so
        // friends always come before groups in the results.
        Observable.concatArray(Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        // When no friends are cached, they are loaded first, and the step
                        // completes only from the load callback.
                        if (friends == null || friends.size() <= 0) {
                            FriendDao.getInstance().findFriends(true, false, new FindMultiCallback<Friend>() {
                                @Override
                                public void onFinish(List<Friend> list) {
                                    friends.clear();
                                    friends.addAll(list);
                                    synchronized (searchResults) {
                                        // A search that was superseded while its friends were
                                        // loading adds nothing here.
                                        if (generation == searchGeneration) {
                                            filterFriends(keyword);
                                        }
                                    }
                                    emitter.onNext("searchFriend");
                                    emitter.onComplete();
                                }
                            });
                        } else {
                            synchronized (searchResults) {
                                if (generation == searchGeneration) {
                                    filterFriends(keyword);
                                }
                            }
                            emitter.onNext("searchFriend");
                            emitter.onComplete();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()),
                Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        if (groups == null || groups.size() <= 0) {
                            // The group list is read once: the observer removes itself on its
                            // first value.
                            LiveData<List<GroupBean>> data = GroupDao.getInstance().getGroupListLive();
                            data.observeForever(new Observer<List<GroupBean>>() {
                                @Override
                                public void onChanged(@Nullable List<GroupBean> groupBeans) {
                                    data.removeObserver(this);
                                    groups.clear();
                                    groups.addAll(groupBeans);
                                    synchronized (searchResults) {
                                        if (generation == searchGeneration) {
                                            filterGroups(keyword);
                                        }
                                    }
                                    emitter.onNext("searchGroup");
                                    emitter.onComplete();
                                }
                            });
                        } else {
                            synchronized (searchResults) {
                                if (generation == searchGeneration) {
                                    filterGroups(keyword);
                                }
                            }
                            emitter.onNext("searchGroup");
                            emitter.onComplete();
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        logSearchStep((String) o);
                    }

                    public void logSearchStep(String step) {
                        LogUtils.logWithTag("Global_Search", step);
                    }

                    // On error, an empty keyword and the exception state are posted.
                    @Override
                    public void onError(Throwable e) {
                        getSearchKeyword().postValue("");
                        getLoadingState().postValue(STATE_SEARCH_EXCEPTION);
                    }

                    @Override
                    public void onComplete() {
                        // Posting the keyword is the activity's cue to copy getSearchResults. The
                        // activity ignores it if the search text has changed since.
                        getSearchKeyword().postValue(keyword);
                        getLoadingState().postValue(STATE_SEARCH_FINISH);
                    }
                });
    }

    /**
     * Callers hold the searchResults lock. A friend matches on the converted search key and must
     * also have a target id at least AppConfig.MIN_TARGET_ID_LENGTH characters long.
     */
    private void filterFriends(String keyword) {
        if (friends == null || friends.size() == 0) {
            return;
        }

        String key = StringUtils2.toSearchKey(keyword);
        for (int i = 0; i < friends.size(); i++) {
            Friend friend = friends.get(i);
            if (StringUtils2.matches(key, friend) && friend.getTargetId().length() >= AppConfig.MIN_TARGET_ID_LENGTH) {
                searchResults.add(friend);
            }
        }
    }

    /**
     * Called under the searchResults lock. Unlike filterFriends, it matches on the raw keyword.
     */
    private void filterGroups(String keyword) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            GroupBean group = groups.get(i);
            if (StringUtils2.matches(keyword, group)) {
                searchResults.add(group);
            }
        }
    }

    /**
     * The flags matter only on the first call; later calls return the cached LiveData whatever
     * they pass.
     */
    public MediatorLiveData<Resource<List<RecentChat>>> loadRecentChats(boolean isContainStrangers, boolean isContainFuns) {
        if (recentChatsLiveData == null) {
            recentChatsLiveData = getModel().getChats(isContainStrangers, isContainFuns);
        }

        return recentChatsLiveData;
    }

    private MutableLiveData<List<Friend>> friendsLiveData = new MutableLiveData<>();
    /**
     * Loads friends and hands them to the sorter, which posts the result to friendsLiveData.
     */
    public void refreshFriends() {
        FriendDao.getInstance().findFriends(false, true, new FindMultiCallback<Friend>()
        {
            @Override
            public void onFinish(List<Friend> friends)
            {
                onFriendsLoaded(friends);
            }
        });
    }

    private List<Friend> sortedFriends = new ArrayList<>();
    private FriendComparator friendComparator = FriendComparator.getInstance();
    private void onFriendsLoaded(List friends) {
        synchronized (sortedFriends) {
            sortFriends(friends);
        }
    }
    public MutableLiveData<List<Friend>> getFriendsLiveData() {
        return friendsLiveData;
    }
    /**
     * Gives each friend a sort heading: a fixed resource string for liked friends, otherwise the
     * first letter of the remark or nickname. It then sorts with FriendComparator. The same
     * sortedFriends instance is posted on every load and is cleared and refilled by the next one.
     */
    private void sortFriends(List<Friend> friends) {
        sortedFriends.clear();

        // 设置排序用的首字母
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).isLike()) {
                friends.get(i).setFirstSpelling(StringUtils2.formatString(R.string.u_2605));
            } else {
                friends.get(i).setFirstSpelling(StringUtils2.getFirstLetter(friends.get(i).getRemarkOrNickName()));
            }
        }

        sortedFriends.addAll(friends);
        Collections.sort(sortedFriends, friendComparator);

        getFriendsLiveData().postValue(sortedFriends);
    }
}
