/*
 * Turns search and media-browsing requests into LiveData queries on the MessageDao singleton. Each
 * call starts a new query, and the caller observes the returned LiveData for the results.
 */
package com.belvelio.sasa.chat.business.search.chathistory;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

import java.util.List;

public class SearchHistoryViewModel extends AbsViewModel<ContactListRepository> {

    public SearchHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<List<MyMessage>> queryMessages(String searchId, int searchType, int msgType, String filterText) {
        // searchType picks the scope: 0 searches all messages, 1 searches a friend's messages with
        // searchId as the friend id, and 2 searches a group's messages with searchId as the chat
        // id. msgType and filterText pass through unchanged. Any other value returns an empty
        // MutableLiveData that never emits, so its observers receive nothing.
        switch (searchType) {
            case 0:
                return queryByType(msgType, filterText);
            case 1:
                return queryByKeyword(msgType, searchId, filterText);
            case 2:
                return queryByChat(msgType, searchId, filterText);
            default:
                return new MutableLiveData<>();
        }
    }

    public LiveData<List<MyMessage>> getMessages(int type, String id) {
        // Type 1 reads the friend media list for id, and any other type reads the group media
        // list, matching the mode passed to SearchHistoryPhotoVideoActivity.start.
        if (type == 1) {
            return queryByImage(id);
        } else {
            return queryByText(id);
        }
    }

    private LiveData<List<MyMessage>> queryByType(int msgType, String filterText) {
        return MessageDao.getInstance().searchAllMessages(msgType, filterText);
    }

    private LiveData<List<MyMessage>> queryByChat(int msgType, String chatId, String filterText) {
        return MessageDao.getInstance().searchGroupMessages(msgType, chatId, filterText);
    }

    private LiveData<List<MyMessage>> queryByKeyword(int msgType, String friendId, String filterText) {
        return MessageDao.getInstance().searchFriendMessages(msgType, friendId, filterText);
    }

    private LiveData<List<MyMessage>> queryByText(String chatId) {
        return MessageDao.getInstance().getGroupMediaMessages(chatId);
    }

    private LiveData<List<MyMessage>> queryByImage(String friendId) {
        return MessageDao.getInstance().getFriendMediaMessages(friendId);
    }
}
