/*
 * Backs a friend picker: initFriends fills the shared mFriendList from a supplied list, sorts it
 * and posts it along with any preselected friends, and the other methods read and change that same
 * list. A friend counts as selected while its selectTime is above zero. The toggle methods flip
 * that value, rebuild the selected list and repost the friend list so observers redraw.
 * filterFriends posts a keyword-filtered copy without touching mFriendList, and isSelectionFull
 * caps new selections against maxSelectCount. Separate LiveData carry repository friends, recent
 * chats read from the database, and an unread-notice count.
 */
package com.belvelio.sasa.chatm;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.chat.bean.group.GroupCreateResp;
import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.NetworkBoundResource;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.util.ContactRepository;
import com.belvelio.sasa.common.view.pinyin.FriendSpellingComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.callback.CountCallback;

public class AvRecentViewModel extends AbsViewModel<ContactListRepository> {

    /**
     * Relays every Resource emitted by the repository sources added in loadRecentChats; each call
     * to that method adds one more source.
     */
    private MediatorLiveData<Resource<List<Friend>>> friendsSourceLiveData = new MediatorLiveData<>();

    /**
     * Master list that selection, filtering and limit checks all work on; it is empty until
     * initFriends runs, so those methods see no friends before that.
     */
    private List<Friend> mFriendList = new ArrayList<>();

    private MutableLiveData<List<Friend>> friendsLiveData= new MutableLiveData<List<Friend>>();

    private MutableLiveData<List<Friend>> selectedfriendsLiveData= new MutableLiveData<List<Friend>>();

    private MutableLiveData<Integer> countLiveData5 = new MutableLiveData<>();

    private MutableLiveData<GroupCreateResp> groupCreateLiveData = new MutableLiveData<>();

    /**
     * Upper bound that isSelectionFull combines with the caller's already-selected count;
     * setMaxSelectCount replaces it.
     */
    int maxSelectCount = 4;//最大可选人数限制

    private MutableLiveData<GroupInfoBean> groupInfoLiveData = new MutableLiveData<>();

    private ContactRepository commonHelper;

    private FriendSpellingComparator pinyinComparator;

    public AvRecentViewModel(@NonNull Application application) {
        super(application);
        commonHelper = ContactRepository.getInstance();
        pinyinComparator = FriendSpellingComparator.getInstance();
    }

    public void loadRecentChats(boolean forceUpdate) {
        MediatorLiveData<Resource<List<Friend>>> source = getModel().getFriends(forceUpdate);
        // Each emission of the repository source (loading, success or error) is copied unchanged
        // into friendsSourceLiveData.
        friendsSourceLiveData.addSource(source, new Observer<Resource<List<Friend>>>() {
            @Override
            public void onChanged(@Nullable Resource<List<Friend>> listResource) {
                postFriends(listResource);
            }

            private void postFriends(@Nullable Resource<List<Friend>> listResource) {
                friendsSourceLiveData.postValue(listResource);
            }
        });
    }

    public MutableLiveData<List<Friend>> getFriendsLiveData() {
        return friendsLiveData;
    }


    public MutableLiveData<List<Friend>> getSelectedFriendsLiveData() {
        return selectedfriendsLiveData;
    }

    //根据关键字过滤好友
    public void filterFriends(String likeStr) {
        List<Friend> mFriendList2 = new ArrayList<>();
        try {
            // An empty or null keyword posts the full list itself; otherwise matches go into a
            // fresh list, so mFriendList keeps every friend for the next search.
            if (TextUtils.isEmpty(likeStr)) {
                getFriendsLiveData().postValue(mFriendList);
            } else {
                mFriendList2.clear();
                String key = StringUtils2.toSearchKey(likeStr);
                for (Friend friend : mFriendList) {
                    if (StringUtils2.matchesKeyword(key, friend))
                        mFriendList2.add(friend);
                }
                getFriendsLiveData().postValue(mFriendList2);
            }
        } catch (Exception e) {
            // Any failure while building the key or matching falls back to showing the full list.
            e.printStackTrace();
            getFriendsLiveData().postValue(mFriendList);
        }
    }

    /**
     * Flips one friend's selection by userId and, in the same pass, collects every friend still
     * selected in list order. For example, with A selected and B not, toggling B stamps it with
     * the current time and posts [A, B]; toggling A then clears it to 0 and posts [B].
     */
    public void toggleSelected(Friend friend) {
        List<Friend> selectedList = new ArrayList<>();
        for(int i=0;i<mFriendList.size();i++){
            if(mFriendList.get(i).getUserId().equals(friend.getUserId())){
                if (mFriendList.get(i).getSelectTime() > 0) {
                    mFriendList.get(i).setSelectTime(0);
                } else {
                    mFriendList.get(i).setSelectTime(System.currentTimeMillis());
                }
            }
            if(mFriendList.get(i).getSelectTime() > 0){
                selectedList.add(mFriendList.get(i));
            }
        }
        getSelectedFriendsLiveData().postValue(selectedList);
        // The Friend objects were changed in place, so the current list is posted again to make
        // observers redraw the checked states.
        getFriendsLiveData().postValue(getFriendsLiveData().getValue());
    }


    public MutableLiveData<Integer> getCountLiveData5(){
        return countLiveData5;
    }

    public void queryCallCount(){
        // Counts unread notices asynchronously and posts the count to countLiveData5 when the
        // database query finishes.
        NoticeDao.getInstance().countUnreadNotices(new CountCallback() {
            @Override
            public void onFinish(int count) {
                getCountLiveData5().postValue(count);
            }
        });
    }

    public MutableLiveData<GroupCreateResp> getGroupCreateLiveData(){
        return groupCreateLiveData;
    }

    //设置时间 用作判断 是否选中
    public void toggleSelectWithLimit(Friend friend, Context context, int hadSelectNum) {

        // Only a new selection (selectTime 0) is checked against the limit, so deselecting always
        // goes through; when the limit is reached a toast is shown and nothing changes.
        if(friend.getSelectTime() == 0 && isSelectionFull(hadSelectNum)){
            ToastUtil.showCustomToastRes(com.belvelio.sasa.chat.R.string.av_more_then_five_bt);
            return;
        }

        // From here on the steps are the same as in toggleSelected.
        List<Friend> selectedList = new ArrayList<>();
        for(int i=0;i<mFriendList.size();i++){
            if(mFriendList.get(i).getUserId().equals(friend.getUserId())){
                if (mFriendList.get(i).getSelectTime() > 0) {
                    mFriendList.get(i).setSelectTime(0);
                } else {
                    mFriendList.get(i).setSelectTime(System.currentTimeMillis());
                }
            }

            if(mFriendList.get(i).getSelectTime() > 0){
                selectedList.add(mFriendList.get(i));
            }

        }

        getSelectedFriendsLiveData().postValue(selectedList);
        getFriendsLiveData().postValue(getFriendsLiveData().getValue());
    }

    public boolean isSelectionFull(int hadSelectNum){
        List<Friend> selectedList = new ArrayList<>();
        for(int i=0;i<mFriendList.size();i++){
            if(mFriendList.get(i).getSelectTime() > 0){
                selectedList.add(mFriendList.get(i));
            }

        }
        // Counts friends with selectTime above zero and reports full when that count exceeds
        // maxSelectCount minus hadSelectNum. With the default 4 and hadSelectNum 1, three selected
        // gives 3 > 3, which is false; four selected gives true.
        return selectedList.size() > (maxSelectCount - hadSelectNum);
    }

    public void setMaxSelectCount(int maxCount) {
        maxSelectCount = maxCount;
    }

    //初始化好友
    public void initFriends(int selectType,List<Friend> friends,List<String> alSelectFriendsIds,List<String> alDisSelectFriendsIds) {

        List<Friend> selectedList = new ArrayList<>();

        // An earlier list is cleared first, so a second call (the recent chats delivered again)
        // does not append every friend a second time.
        if(!mFriendList.isEmpty()){
            mFriendList.clear();
        }

        // The passed Friend objects themselves are modified (first spelling and selectTime), so
        // the caller's list sees these changes.
        for (int i = 0; i < friends.size(); i++) {
            // Friends with isLike set get one fixed header string instead of the first letter of
            // their remark or nickname.
            if (friends.get(i).isLike()) {
                friends.get(i).setFirstSpelling(StringUtils2.getString(com.belvelio.sasa.chat.R.string.u_2605));
            } else {
                friends.get(i).setFirstSpelling(StringUtils2.getFirstSpelling(friends.get(i).getRemarkOrNickName()));
            }



            // This check runs before the exclusion below, so an id in both lists appears in the
            // selected list but not in mFriendList.
            if(alSelectFriendsIds != null){
                if (alSelectFriendsIds.contains(friends.get(i).getUserId())) {
                    // Preselected ids get selectTime 1, which counts as selected just like any
                    // positive timestamp.
                    friends.get(i).setSelectTime(1);

                    selectedList.add(friends.get(i));
                }
            }

            // A null exclusion list keeps every friend.
            if (alDisSelectFriendsIds == null) {
                mFriendList.add(friends.get(i));
            } else {
                if (!alDisSelectFriendsIds.contains(friends.get(i).getUserId())) {
                    mFriendList.add(friends.get(i));
                }
            }
        }

        //排序（实现这个接口的compare方法）
        Collections.sort(mFriendList, pinyinComparator);
        // mFriendList itself is posted, so later in-place changes by the toggle methods show up in
        // the same list object that observers hold.
        getFriendsLiveData().postValue(mFriendList);
        getSelectedFriendsLiveData().postValue(selectedList);
    }


    private MediatorLiveData<Resource<List<RecentChat>>> recentChatsLiveData;

    public MediatorLiveData<Resource<List<RecentChat>>> getRecentChatsLiveData(boolean forceRefresh,List<String> alSelectUserIds,List<String> alDisplayUserIds) {
        // Built on the first call; later calls return that same instance, so forceRefresh only
        // matters the first time.
        if (recentChatsLiveData == null) {
            recentChatsLiveData = createRecentChatSource(forceRefresh);
        }

        return recentChatsLiveData;
    }

    public MediatorLiveData<Resource<List<RecentChat>>> createRecentChatSource(boolean forceRefresh) {
        return new NetworkBoundResource<List<RecentChat>>() {
            @Override
            protected boolean shouldFetch(@Nullable List<RecentChat> data) {
                // Returns false for any data, so the resource is asked for no network fetch; its
                // data comes from the recent-chat DAO query below.
                return false;
            }

            @NonNull
            @Override
            protected LiveData<List<RecentChat>> loadFromDb() {
                return RecentChatDao.getInstance().getRecentChats(forceRefresh, true);
            }

            @NonNull
            @Override
            protected LiveData<BaseResp> createCall() {
                return null;
            }

            @Override
            protected void saveCallResult(@NonNull BaseResp item) {}

        }.getResult();
    }
}
