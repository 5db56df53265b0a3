/*
 * Backs a contact picker for calls. Friends come either from the local friend table (loadContacts)
 * or from a group's member list fetched over HTTP (loadGroupMembers). Both paths rebuild
 * allFriends, sort it by spelling and post it to friendsLiveData, together with the pre-checked
 * entries in selectedLiveData. A friend counts as selected while its selectTime is above zero;
 * each toggle sets it to the current time or back to zero, rebuilds the selection list from
 * allFriends and re-posts the friend list so views redraw. filterFriends narrows the posted list
 * without changing allFriends, and selectFriend refuses new picks once isSelectionFull reports the
 * limit.
 */
package com.belvelio.sasa.chatm;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.chat.R;
import com.belvelio.sasa.chat.bean.group.GroupCreateResp;
import com.belvelio.sasa.chat.bean.group.GroupInfoBean;
import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupMemberBean;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.util.ContactRepository;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.sasa.common.view.pinyin.FriendSpellingComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.callback.CountCallback;

public class AvContactsViewModel extends AbsViewModel<ContactListRepository> {

    /**
     * Collects the repository sources added by loadFriends; whether it holds a value also decides
     * whether applyGroupMembers clears allFriends.
     */
    private MediatorLiveData<Resource<List<Friend>>> mediatorResult = new MediatorLiveData<>();

    /**
     * Master list that filtering and selection work from. This same instance is posted to
     * friendsLiveData, so selection changes on its elements show through the posted value.
     */
    private List<Friend> allFriends = new ArrayList<>(); //全部好友
    private MutableLiveData<List<Friend>> friendsLiveData = new MutableLiveData<>();//所有好友

    private MutableLiveData<List<Friend>> selectedLiveData = new MutableLiveData<>();//已选好友

    /**
     * Receives the count posted by fetchFriendCount.
     */
    private MutableLiveData<Integer> countLiveData4 = new MutableLiveData<>();

    private MutableLiveData<GroupCreateResp> createResultLiveData = new MutableLiveData<>();

    //最多选择人数
    int maxSelectCount = 4;

    //呼叫模式
    protected String mode = "";

    /**
     * maxSelectCount (default 4) minus the call type sets the limit. Only mode "middle", in any
     * case, lets this flag choose between the two limit messages in selectFriend.
     */
    boolean middleMode = false;

    private MutableLiveData<GroupInfoBean> groupInfoLiveData = new MutableLiveData<>();
    private ContactRepository contactRepository = ContactRepository.getInstance();
    private FriendSpellingComparator pinyinComparator = FriendSpellingComparator.getInstance();

    public AvContactsViewModel(@NonNull Application application) {
        super(application);
    }

    @SuppressWarnings("unchecked")
    public void loadFriends(boolean loadCacheFirst) {
        // Every value the new source emits is posted unchanged to mediatorResult; sources added by
        // earlier calls stay attached.
        MediatorLiveData<Resource<List<Friend>>> newSource = getModel().getFriends(loadCacheFirst);
        // 再关联新的源
        mediatorResult.addSource(newSource, new Observer() {


            @Override
            public void onChanged(@Nullable Object object) {
                postResult((Resource<List<Friend>>) object);
            }

            public void postResult(@Nullable Resource<List<Friend>> result) {
                // 关联上新源后，先增加其数据
                mediatorResult.postValue(result);
            }

        });
    }


    public MutableLiveData<List<Friend>> getFriendsLiveData() {
        return friendsLiveData;
    }

    public MutableLiveData<List<Friend>> getSelectedLiveData() {
        return selectedLiveData;
    }

    /*
     * 加载联系人：标记已勾选的，排除不可选的
     * */
    @SuppressWarnings("unchecked")
    public void loadContacts(List<String> checkedIds, List<String> uncheckableIds) {
        // The two flags go to the DAO unchanged; the rows arrive through the callback in
        // onContactsFetched.
        FriendDao.getInstance().findFriends(false, true, list ->
                onContactsFetched(checkedIds, uncheckableIds, list));
    }

    private void onContactsFetched(List<String> checkedIds, List<String> uncheckableIds, List<Friend> list) {
        // Only this rebuild takes the allFriends lock; the other methods read and change the list
        // without it.
        synchronized (allFriends) {
            applyContacts(list, checkedIds, uncheckableIds);
        }
    }


    private void applyContacts(List<Friend> list, List<String> checkedIds, List<String> uncheckableIds) {
        // Rebuilt from scratch on every call, so friends from an earlier load do not remain.
        allFriends.clear();
        List<Friend> selectedFriends = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            if (list.get(i).isLike()) {//设为首位
                // Liked friends get the u_2605 resource string as their first spelling; all others
                // get the first spelling of their remark or nickname.
                list.get(i).setFirstSpelling(StringUtils2.getResString(R.string.u_2605));
            } else
                list.get(i).setFirstSpelling(StringUtils2.getFirstSpelling(list.get(i).getRemarkOrNickName()));

            // 筛选已勾选
            if (checkedIds != null && checkedIds.contains(list.get(i).getUserId())) {
                // A selectTime of 1 marks a pre-checked friend as selected, and it stays lower
                // than any timestamp set later by a toggle.
                list.get(i).setSelectTime(1);
                selectedFriends.add(list.get(i));
            }

            // 排除不可选
            if (uncheckableIds == null || !uncheckableIds.contains(list.get(i).getUserId()))
                allFriends.add(list.get(i));
        }
        // Example: friends A, B, C with checked [B] and uncheckable [C] give allFriends [A, B] and
        // selected [B]. A friend that is both checked and uncheckable ends up only in the selected
        // list.
        Collections.sort(allFriends, pinyinComparator);

        getFriendsLiveData().postValue(allFriends);
        getSelectedLiveData().postValue(selectedFriends);
    }


    /**
     * 按关键字过滤好友
     */
    public void filterFriends(String keyWord) {
        try {

            List<Friend> filteredFriends = new ArrayList<Friend>();
            // An empty or null keyword restores the full list.
            if (TextUtils.isEmpty(keyWord)) {
                getFriendsLiveData().postValue(allFriends);
            } else {
                filteredFriends.clear();
                keyWord = StringUtils2.normalizeKeyword(keyWord);
                for (Friend friend : allFriends) {
                    if (StringUtils2.matchesFriend(keyWord, friend)) {
                        filteredFriends.add(friend);
                    }
                }
                getFriendsLiveData().postValue(filteredFriends);
            }

        } catch (Exception e) {
            // If matching throws, the full list is posted instead of a partial result.
            e.printStackTrace();
            getFriendsLiveData().postValue(allFriends);
        }
    }

    /**
     * 选中好友实现
     */
    public void toggleFriendSelection(Friend friend) {
        List<Friend> selectionList = new ArrayList<>();
        for (int i = 0; i < allFriends.size(); i++) {
            if (allFriends.get(i).getUserId().equals(friend.getUserId())) {
                if (allFriends.get(i).getSelectTime() > 0)
                    allFriends.get(i).setSelectTime(0);
                else
                    allFriends.get(i).setSelectTime(System.currentTimeMillis());
            }
            // The selection list follows the sorted order of allFriends, not the order of picking;
            // the pick time stays in selectTime.
            if (allFriends.get(i).getSelectTime() > 0)
                selectionList.add(allFriends.get(i));
        }

        getSelectedLiveData().postValue(selectionList);
        // Re-posts the current value so observers redraw the changed marks; getValue returns the
        // last delivered value, not a post that is still pending.
        getFriendsLiveData().postValue(getFriendsLiveData().getValue());
    }


    public MutableLiveData<Integer> getCountLiveData4() {
        return countLiveData4;
    }

    public void fetchFriendCount() {
        // Counts unread notices in NoticeDao, not friends; the count arrives in the callback and
        // is posted.
        NoticeDao.getInstance().countUnreadNotices(new CountCallback() {
            @Override
            public void onFinish(int i) {
                getCountLiveData4().postValue(i);
            }
        });
    }

    public MutableLiveData<GroupCreateResp> getCreateResultLiveData() {
        return createResultLiveData;
    }


    public void selectFriend(Friend friend, Context context, int callType) {


        // Only adding a friend is limited; deselecting a friend always passes this check.
        if (friend.getSelectTime() == 0 && isSelectionFull(callType)) {
            // Mode "middle" picks one of two messages based on middleMode; every other mode shows
            // av_more_then_ty_bt.
            if (!TextUtils.isEmpty(mode) && mode.equalsIgnoreCase("middle")) {
                if (middleMode)
                    ToastUtil.showCustomToastText(StringUtils2.getString(com.belvelio.sasa.chat.R.string.av_more_then_ty_bt));
                else
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_more_then_five_bt));
            } else
                ToastUtil.showCustomToastText(StringUtils2.getString(R.string.av_more_then_ty_bt));
            return;
        }

        // Once the limit check passes, this is the same toggle as in toggleFriendSelection.
        List<Friend> selectionList = new ArrayList<>();
        for (int i = 0; i < allFriends.size(); i++) {
            if (allFriends.get(i).getUserId().equals(friend.getUserId())) {
                if (allFriends.get(i).getSelectTime() > 0)
                    allFriends.get(i).setSelectTime(0);
                else
                    allFriends.get(i).setSelectTime(System.currentTimeMillis());
            }
            if (allFriends.get(i).getSelectTime() > 0)
                selectionList.add(allFriends.get(i));
        }

        getSelectedLiveData().postValue(selectionList);
        getFriendsLiveData().postValue(getFriendsLiveData().getValue());
    }

    public boolean isSelectionFull(int callType) {
        List<Friend> selectionList = new ArrayList<>();
        for (int i = 0; i < allFriends.size(); i++) {
            if (allFriends.get(i).getSelectTime() > 0)
                selectionList.add(allFriends.get(i));
        }
        // Example: with maxSelectCount 4 and callType 1, a pick is blocked once 4 friends are
        // selected (4 > 3), so at most 4 can be chosen; callType 0 allows 5.
        if (selectionList.size() > maxSelectCount - callType)
            return true;
        return false;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }


    public void setMiddleMode(boolean middleMode) {
        this.middleMode = middleMode;
    }


    public void setMode(String mode) {
        this.mode = mode;
    }


    public void loadGroupMembers(String groupId, List<String> checkedIds, List<String> uncheckableIds) {
        // Loading stays true until onGroupInfoLoaded sets it false, on success or failure.
        getLoadingLiveData().postValue(true);

        // Sent with the token, with gid set to the group id and lastUpdateTime set to "0".
        getModel().execute(HttpRequest
                .create("/group/info")
                .withToken(true)
                .addParam("gid", (Object) groupId)
                .addParam("lastUpdateTime", (Object) "0"), response -> onGroupInfoLoaded(checkedIds, uncheckableIds, response));
    }

    private void onGroupInfoLoaded(List<String> checkedIds, List<String> uncheckableIds, BaseResp response) {
        getLoadingLiveData().postValue(false);
        if (response.isOk()) {
            GroupInfoBean info = response.getData(GroupInfoBean.class);
            // Each member becomes a Friend: the nickname is stored as the remark name and the
            // thumbnail as the image.
            List<GroupMemberBean> memberList = info.getMembers();
            List<Friend> friends = new ArrayList<>();
            for (GroupMemberBean bean : memberList) {
                Friend friend = new Friend();
                friend.setUserId(bean.getUserId());
                friend.setRemarkName(bean.getNickName());
                friend.setImage(bean.getThumbnail());
                friend.setFirstSpelling(StringUtils2.getFirstSpelling(bean.getNickName()));
                friends.add(friend);
            }

            applyGroupMembers(4, friends, checkedIds, uncheckableIds);
        } else {
            // The failure message goes to the error LiveData; appending "" turns a null message
            // into the string "null".
            getErrorLiveData().postValue(response.getMsg() + "");
        }
    }


    /*
     * 应用群成员：标记已勾选的，排除不可选的
     * */
    public void applyGroupMembers(int maxSelectCount, List<Friend> list, List<String> checkedIds, List<String> uncheckableIds) {
        List<Friend> selectedFriends = new ArrayList<>();

        // Cleared only when mediatorResult already holds a value; otherwise members are appended
        // to whatever allFriends already contains.
        if (mediatorResult != null && mediatorResult.getValue() != null)
            allFriends.clear();


        for (int i = 0; i < list.size(); i++) {

            // The first spelling set in onGroupInfoLoaded is computed again here from
            // getRemarkOrNickName, or taken from u_2605 for liked entries.
            if (list.get(i).isLike()) {
                list.get(i).setFirstSpelling(StringUtils2.getResString(R.string.u_2605));
            } else
                list.get(i).setFirstSpelling(StringUtils2.getFirstSpelling(list.get(i).getRemarkOrNickName()));

            // 筛选已勾选
            if (checkedIds != null && checkedIds.contains(list.get(i).getUserId())) {
                list.get(i).setSelectTime(1);
                selectedFriends.add(list.get(i));
            }

            // 排除不可选
            if (uncheckableIds == null || !uncheckableIds.contains(list.get(i).getUserId()))
                allFriends.add(list.get(i));
        }
        Collections.sort(allFriends, pinyinComparator);

        getFriendsLiveData().postValue(allFriends);
        getSelectedLiveData().postValue(selectedFriends);
    }
}
