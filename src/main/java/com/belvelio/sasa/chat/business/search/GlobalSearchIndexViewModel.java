/*
 * Runs a keyword search over several local sources (friends, phone contacts, groups, chat
 * messages) plus a "new friend" entry, and collects each category with matches into searchResults
 * as a GlobalSearchData tagged with a type code. search() cancels any running search, clears the
 * results and calls searchWithTypes, which builds one Observable per source and runs the selected
 * ones one after another with concatArray, so entries are appended in that order. Friend, contact
 * and group lists are cached in fields after their first load and reused by later searches, while
 * messages are queried again each time. Progress goes out through status (1 when a search starts,
 * 2 when it finishes or the keyword is empty, 3 on error) and tip (the keyword searched).
 * searchUser separately looks up an account over HTTP and publishes the first match through
 * friendResult.
 */
package com.belvelio.sasa.chat.business.search;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.GlobalSearchData;
import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MobileContact;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.dao.MobileContactDao;
import com.belvelio.sasa.common.friend.FriendManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局搜索视图模型
 */
public class GlobalSearchIndexViewModel extends AbsViewModel<ContactListRepository> {

    /**
     * The same list instance is handed out by getSearchResults and filled in place, so callers see
     * it grow as each step finishes; it is cleared only at the start of a search with a non-empty
     * keyword.
     */
    private List<GlobalSearchData> searchResults = new ArrayList<>();

    /**
     * Subscription of the running concatArray chain, set in onSubscribe; disposing it makes
     * pending loader callbacks see emitter.isDisposed() and stop before they append to
     * searchResults.
     */
    private Disposable disposable;
    private MutableLiveData<Integer> status = new MutableLiveData<>();

    public List<GlobalSearchData> getSearchResults() {
        return searchResults;
    }

    public MutableLiveData<Integer> getStatus() {
        return status;
    }

    public MutableLiveData<String> getTip() {
        return tip;
    }

    /**
     * Holds the keyword of the last finished search, or "" after an empty keyword.
     */
    private MutableLiveData<String> tip = new MutableLiveData<>();

    //好友列表
    private List<Friend> friends = new ArrayList<>();

    //过滤后的好友列表
    private List<Friend> matchedFriends = new ArrayList<>();

    //手机联系人列表
    private List<Friend> mobileContacts = new ArrayList<>();

    //群列表
    private List<GroupBean> groups = new ArrayList<>();

    //消息分组列表
    private List<List<MyMessage>> messageGroups = new ArrayList<>();

    public GlobalSearchIndexViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * types holds category codes (1 friends, 2 phone contacts, 3 new friend, 4 groups, 5
     * messages); null or empty selects all of them.
     */
    public void search(final String strKeyWord, ArrayList types) {
        // Cancel the previous search first, so its late callbacks do not add entries to the list
        // cleared below.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        // An empty keyword ends here with status 2 and no query; searchResults keeps whatever it
        // held before.
        if (StringUtils2.isEmpty(strKeyWord)) {
            getTip().postValue("");
            getStatus().postValue(2);
            return;
        }
        getStatus().postValue(1);
        searchResults.clear();
        searchWithTypes(strKeyWord, types);
    }

    /**
     * Each task emits one label string and completes; the label is only logged, and the real
     * output is the side effect on searchResults.
     */
    private void searchWithTypes(final String keyword, ArrayList types) {
        Observable<String> friendDbTask = Observable.create(emitter -> searchFriends(keyword, emitter));

        Observable<String> mobileDbTask = Observable.create(emitter -> searchMobileContacts(keyword, emitter));

        Observable<String> newFriendTask = Observable.create(emitter -> searchNewFriends(keyword, emitter));

        // LiveData.observeForever must be called on the main thread, which is why this task and
        // the message task subscribe on the main thread; that inner subscribeOn takes precedence
        // over the outer Schedulers.io() for these two sources.
        Observable<String> groupDbTask = Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (groups != null && groups.size() > 0) {
                    filterGroups(keyword);
                    emitter.onNext("searchGroup");
                    emitter.onComplete();
                } else {
                    final LiveData<List<GroupBean>> data = GroupDao.getInstance().getGroupListLive();
                    data.observeForever(new Observer<List<GroupBean>>() {
                        @Override
                        public void onChanged(@Nullable List<GroupBean> groupBeans) {
                            onGroupsLoaded(groupBeans);
                        }

                        // The observer removes itself on the first delivery, so later database
                        // changes do not re-run the filter. The group cache is filled even when
                        // the search was cancelled, so the next search can reuse it.
                        public void onGroupsLoaded(@Nullable List<GroupBean> groupBeans) {
                            // 查询一次以后移除观察者
                            data.removeObserver(this);
                            groups.clear();
                            groups.addAll(groupBeans);
                            if (emitter.isDisposed()) {
                                return;
                            }

                            filterGroups(keyword);
                            emitter.onNext("searchGroup");
                            emitter.onComplete();
                        }
                    });
                }
            }

        }).subscribeOn(AndroidSchedulers.mainThread());

        Observable<String> msgDbTask = Observable.create(new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The message query depends on the keyword, so unlike friends and groups it is
                // never cached and runs on every search.
                final LiveData<List<MyMessage>> data = MessageDao.getInstance().searchAllMessages(1, keyword);
                data.observeForever(new Observer<List<MyMessage>>() {
                    @Override
                    public void onChanged(@Nullable List<MyMessage> myMessages) {
                        onMessagesLoaded(myMessages);
                    }

                    public void onMessagesLoaded(@Nullable List<MyMessage> myMessages) {
                        // 查询一次以后移除观察者
                        data.removeObserver(this);
                        if (emitter.isDisposed()) {
                            return;
                        }
                        groupMessages(myMessages);

                        emitter.onNext("searchMessage");
                        emitter.onComplete();
                    }
                });

            }
        }).subscribeOn(AndroidSchedulers.mainThread());

        // With no types, tasks run in the fixed order new friend, friends, contacts, groups,
        // messages. Otherwise they follow the order of the codes in types: [4, 1] runs groups
        // first, then friends. Unknown codes are skipped and a repeated code adds its task twice.
        // Elements are compared with equals against a boxed Integer, so a Long 3 would not match.
        List<ObservableSource<String>> ds = new ArrayList<>();
        if (types == null || types.size() == 0) {
            ds.add(newFriendTask);
            ds.add(friendDbTask);
            ds.add(mobileDbTask);
            ds.add(groupDbTask);
            ds.add(msgDbTask);
        } else {
            for (int i = 0; types != null && i < types.size(); i++) {
                if (types.get(i).equals(3)) {
                    ds.add(newFriendTask);
                } else if (types.get(i).equals(1)) {
                    ds.add(friendDbTask);
                } else if (types.get(i).equals(2)) {
                    ds.add(mobileDbTask);
                } else if (types.get(i).equals(4)) {
                    ds.add(groupDbTask);
                } else if (types.get(i).equals(5)) {
                    ds.add(msgDbTask);
                }
            }
        }

        // concatArray takes an array, so the list is copied into a raw ObservableSource array.
        ObservableSource[] ws = new ObservableSource[ds.size()];
        ds.toArray(ws);

        // If no task was selected (for example types held only unknown codes), the search finishes
        // at once with status 2.
        if (ws.length > 0) {
            //利用“concatArray()”操作符来合并两个/个以上的被观察者，合并后按发送顺序串行执行
            //先发送搜素新的朋友，再搜索好友信息，再手机联系人，再搜索群，最后是聊天记录
            Observable.concatArray(ws)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.Observer<String>() {
                        // Keeps the chain's disposable so the next search() can cancel it.
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposable = d;
                        }

                        // onNext fires once per finished step; only logging happens here, since
                        // each step has already written its results.
                        @Override
                        public void onNext(@NonNull String value) {
                            logSearchStep(value);
                        }

                        private void logSearchStep(@NonNull String value) {
                            LogUtils.logFormattedWithTag("Global_Search", value);
                        }

                        // A failing step ends the chain with status 3; entries added by steps that
                        // finished earlier stay in searchResults.
                        @Override
                        public void onError(@NonNull Throwable e) {
                            getTip().postValue(keyword);
                            getStatus().postValue(3);
                        }

                        // Runs after every selected step has completed.
                        @Override
                        public void onComplete() {
                            getTip().postValue(keyword);
                            getStatus().postValue(2);
                        }
                    });
        } else {
            getTip().postValue(keyword);
            getStatus().postValue(2);
        }
    }

    /**
     * 搜索好友列表
     *
     * @param keyword 搜索关键词
     * @param emitter 可观察对象发送者
     * @throws Exception 异常
     */
    private void searchFriends(final String keyword, ObservableEmitter<String> emitter) throws Exception {
        // Once loaded, the friend list is reused for later searches of this view model instead of
        // being read again.
        if (friends != null && friends.size() > 0) {
            filterFriends(keyword);
            emitter.onNext("searchFriend");
            emitter.onComplete();
        } else {
            FriendDao.getInstance().findFriends(true, false, friendBeans -> onFriendsLoaded(keyword, emitter, friendBeans));
        }
    }

    /**
     * The cache is filled before the disposed check so a cancelled search still leaves the loaded
     * list for the next one.
     */
    private void onFriendsLoaded(String keyword, ObservableEmitter<String> emitter, List<Friend> friendBeans) {
        friends.clear();
        friends.addAll(friendBeans);
        if (emitter.isDisposed()) {
            return;
        }
        filterFriends(keyword);
        emitter.onNext("searchFriend");
        emitter.onComplete();
    }

    /**
     * 搜索手机联系人
     *
     * @param keyword 关键词
     * @param emitter 可观察对象发送者
     * @throws Exception 异常
     */
    private void searchMobileContacts(final String keyword, ObservableEmitter<String> emitter) throws Exception {
        if (mobileContacts != null && mobileContacts.size() > 0) {
            filterMobileContacts(keyword);
            emitter.onNext("searchMobileContact");
            emitter.onComplete();
        } else {
            MobileContactDao.getInstance().getAllContacts(mobileContacts -> onMobileContactsLoaded(keyword, emitter, mobileContacts));
        }
    }

    /**
     * Each MobileContact is converted to a Friend through FriendManager so the same matcher used
     * for friends can be applied. The lambda parameter shadows the field, hence the explicit
     * this.mobileContacts.
     */
    private void onMobileContactsLoaded(String keyword, ObservableEmitter<String> emitter, List<MobileContact> mobileContacts) {
        List<Friend> friendList = new ArrayList<>();
        for (MobileContact contact : mobileContacts) {
            friendList.add(FriendManager.initHandlers().toFriend(contact));
        }
        this.mobileContacts.clear();
        this.mobileContacts.addAll(friendList);
        if (emitter.isDisposed()) {
            return;
        }
        filterMobileContacts(keyword);
        emitter.onNext("searchMobileContact");
        emitter.onComplete();
    }

    /**
     * 搜索新的朋友
     *
     * @param keyword 关键词
     * @param emitter 可观察对象发送者
     * @throws Exception 异常
     */
    private void searchNewFriends(final String keyword, ObservableEmitter<String> emitter) throws Exception {
        // Runs synchronously and always adds its entry, whether or not anything matches.
        addNewFriendSection(keyword);
        emitter.onNext("searchNewFriend");
        emitter.onComplete();
    }

    /**
     * 过滤好友列表
     *
     * @param strKeyWord 关键词
     */
    private void filterFriends(final String strKeyWord) {
        // The entry holds matchedFriends itself, so the next call clears and refills the list that
        // an earlier entry points to.
        if (friends == null || friends.size() == 0)
            return;

        GlobalSearchData data = new GlobalSearchData();
        data.setType(1);
        matchedFriends.clear();

        // The keyword is normalized before matching; filterGroups passes the raw keyword instead.
        String filterKeyword = StringUtils2.normalizeKeyword(strKeyWord);
        Friend friendBean;
        for (int i = 0; i < friends.size(); i++) {
            friendBean = friends.get(i);
            if (StringUtils2.matchesKeyword(filterKeyword, friendBean)) {
                matchedFriends.add(friendBean);
            }
        }
        data.setList(matchedFriends);
        if (matchedFriends.size() > 0) {
            searchResults.add(data);
        }
    }

    /**
     * 过滤手机联系人列表
     *
     * @param strKeyWord 关键词
     */
    private void filterMobileContacts(final String strKeyWord) {
        // Unlike filterFriends, each call builds a fresh result list, so earlier entries keep
        // their own matches.
        if (mobileContacts == null || mobileContacts.size() == 0)
            return;

        GlobalSearchData data = new GlobalSearchData();
        data.setType(2);
        List<Friend> results = new ArrayList<>();

        String filterKeyword = StringUtils2.normalizeKeyword(strKeyWord);
        Friend friendBean;
        for (int i = 0; i < mobileContacts.size(); i++) {
            friendBean = mobileContacts.get(i);
            if (StringUtils2.matchesKeyword(filterKeyword, friendBean)) {
                results.add(friendBean);
            }
        }
        data.setList(results);
        if (results.size() > 0) {
            searchResults.add(data);
        }
    }

    /**
     * 添加新的朋友
     *
     * @param strKeyWord 关键词
     */
    private void addNewFriendSection(final String strKeyWord) {
        // Carries the keyword itself rather than a list, and is added without any match check.
        GlobalSearchData data = new GlobalSearchData();
        data.setType(3);
        data.setSearchKey(strKeyWord);
        searchResults.add(data);
    }

    /**
     * 过滤群列表
     *
     * @param strKeyWord 关键词
     */
    private void filterGroups(final String strKeyWord) {
        // Matches against the keyword as typed, without the normalizeKeyword step used for friends
        // and contacts.
        if (groups == null || groups.size() == 0)
            return;
        GlobalSearchData data = new GlobalSearchData();
        data.setType(4);
        List<GroupBean> results = new ArrayList<>();
        GroupBean groupBean;
        for (int i = 0; i < groups.size(); i++) {
            groupBean = groups.get(i);
            if (StringUtils2.matchesKeyword(strKeyWord, groupBean)) {
                results.add(groupBean);
            }
        }
        data.setList(results);
        if (results.size() > 0) {
            searchResults.add(data);
        }
    }

    /**
     * 分组消息
     *
     * @param results 搜索到的消息
     */
    private void groupMessages(List<MyMessage> results) {
        // Messages are bucketed by target id. Target ids A, B, A give two groups, [A1, A2] and
        // [B1], each keeping the query order. Because a HashMap is used, the order of the groups
        // is not defined. A null or empty result returns early without touching messageGroups or
        // adding an entry.
        if (results == null || results.size() == 0) {
            return;
        }
        Map<String, List<MyMessage>> groupMsgs = new HashMap<>();
        for (int i = 0; i < results.size(); i++) {
            MyMessage msg = results.get(i);
            if (groupMsgs.containsKey(msg.getTargetId())) {
                List<MyMessage> list = groupMsgs.get(msg.getTargetId());
                list.add(results.get(i));
            } else {
                List<MyMessage> list = new ArrayList<>();
                list.add(results.get(i));
                groupMsgs.put(msg.getTargetId(), list);
            }
        }
        // messageGroups is the list stored in the entry, so a later search refills the list an
        // older entry points to.
        messageGroups.clear();
        for (Map.Entry<String, List<MyMessage>> entry : groupMsgs.entrySet()) {
            messageGroups.add(entry.getValue());
        }
        GlobalSearchData data = new GlobalSearchData();
        data.setType(5);
        data.setList(messageGroups);
        if (messageGroups.size() > 0) {
            searchResults.add(data);
        }
    }

    private MutableLiveData<Friend> friendResult = new MutableLiveData<>();

    public MutableLiveData<Friend> getFriendResult() {
        return friendResult;
    }

    /**
     * 根据账号搜索用户
     *
     * @param account 账号
     */
    public void searchUser(final String account) {
        // Loading is turned on before the request and off as the first step of the response
        // handler.
        getLoadingLiveData().postValue(true);
        HttpRequest httpRequest = HttpRequest.post("/friend/findUser")
                .withToken(true)
                .addParam("account", (Object) account);
        getModel().request(httpRequest, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp resp) {
                onUserResult(resp);
            }

            public void onUserResult(@Nullable BaseResp resp) {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    // The anonymous TypeToken subclass keeps the generic List<Friend> type for
                    // Gson to parse into.
                    List<Friend> list = resp.getList(new TypeToken<List<Friend>>() {

                    }.getType());
                    List<Friend> results = new ArrayList<Friend>(list.size());
                    for (int i = 0; i < list.size(); i++) {
                        Friend friendBean = list.get(i);
                        friendBean.setType(0);
                        results.add(friendBean);
                    }
                    // Only the first matching user is published; an empty list posts a "no result"
                    // message to the error LiveData instead.
                    if (list.size() > 0) {
                        getFriendResult().postValue(list.get(0));
                    } else {
                        getErrorLiveData().postValue(StringUtils2.getString(R.string.common_tip_no_result));
                    }

                } else {
                    // A failed response forwards the server's message unchanged.
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }
}
