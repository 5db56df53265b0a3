/*
 * Looks up user profiles and sends each result both to one caller's callback and to every
 * registered View whose R.id.tag_key tag equals the user id. A lookup goes from any data carried
 * by a message, to the local FriendDao, to the /friend/information HTTP endpoint;
 * requestFriendInfo saves network results to the database before notifying. postResult delivers
 * callbacks through the inherited mainHandler. removeDeletedFriend runs after a network result and
 * purges a user flagged as deleted from the local tables.
 */
package com.belvelio.sasa.common.friend;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.IVideoService;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.MobileContactDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.NetworkUtils2;
import com.belvelio.sasa.common.util.StringUtils2;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * Friend info manager
 */
public class FriendInfoManager extends BackgroundHandler {

    /**
     * Each View maps to one callback; a concurrent map lets views bind or unbind while
     * dispatchFriend iterates, and it rejects null views or callbacks.
     */
    Map<View, FriendCallback> viewListeners = new ConcurrentHashMap<>();

    public static FriendInfoManager initHandlers() {
        return SingletonHolder.INSTANCE;
    }

    public static FriendInfoManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final FriendInfoManager INSTANCE = new FriendInfoManager();
    }

    public void bindView(View view, FriendCallback callback) {
        viewListeners.put(view, callback);
    }

    public void unbindView(View view) {
        viewListeners.remove(view);
    }

    public void clearBindings() {
        viewListeners.clear();
    }

    /**
     * One clone is shared by every matching callback, so views do not hold the caller's object. A
     * view without a tag is skipped, and a null friend throws at clone().
     */
    public void dispatchFriend(Friend friend) {
        Friend copy = friend.clone();
        for (Map.Entry<View, FriendCallback> entry : viewListeners.entrySet()) {
            View view = entry.getKey();
            if (view != null && view.getTag(R.id.tag_key) != null && copy.getUserId().equals(view.getTag(R.id.tag_key))) {
                postResult(copy, entry.getValue());
            }
        }
    }

    public void dispatchFriends(List<Friend> list) {
        for (int i = 0; i < list.size(); i++) dispatchFriend(list.get(i));
    }

    /**
     * Load friend from DB; update related views if found
     *
     * @param userId
     */
    @Deprecated
    public Friend loadFriend(String userId) {
        // Unlike the async paths, a miss here returns null and does not fall back to the network.
        if (StringUtils2.isEmpty(userId)) return null;
        Friend friend = FriendDao.getInstance().findFriend(userId);
        if (friend != null) {
            dispatchFriend(friend);
            return friend;
        }
        return null;
    }

    public void requestFriend(String userId, FriendCallback callback) {
        requestFriendWithMessage(userId, (MyMessage) null, callback);
    }

    public void requestFriendFromMessage(MyMessage tag, FriendCallback callback) {
        requestFriendWithMessage(tag.getFromUserId(), tag, callback);
    }

    private void requestFriendWithMessage(String userId, MyMessage tag, FriendCallback callback) {
        if (StringUtils2.isEmpty(userId)) return;
        if (tag != null) {
            Friend friend = new Friend();
            friend.setUserId(tag.getFromUserId());
            friend.setNickname(tag.getFromUserName());
            friend.setImage(tag.getFromUserImage());
            dispatchFriend(friend);
            postResult(friend, callback);
        }

        FriendDao.getInstance().findFriendAsync(userId, (FindCallback<Friend>) friend -> {
            if (friend != null) {
                postResult(friend, callback);
                dispatchFriend(friend);
            } else {
                // A database miss falls through to the network with an empty groupId.
                requestFriendById(userId, callback);
            }
        });
    }

    public void requestFriendById(String userId, FriendCallback callback) {
        requestFriendInfo(userId, "", callback);
    }

    public void requestFriendInfo(String userId, String groupId, FriendCallback callback) {
        // Offline requests only hide the loading dialog; the callback is never invoked.
        if (!NetworkUtils2.isNetworkAvailable()) {
            DialogHelper.hideLoading();
            return;
        }
        HttpRequest request = HttpRequest.of("/friend/information")
                .param("findId", (Object) userId)
                .param("groupId", (Object) groupId);

        HttpClient.getInstance().execute(request, resp -> {
            DialogHelper.hideLoading();
            if (resp.isOk()) {
                Friend friend = resp.getData(Friend.class);
                // The caller and the views hear about the friend only after the database save
                // completes and returns a non-null record.
                FriendDao.getInstance().saveFriend(friend, savedFriend -> {
                    if (savedFriend != null) {
                        postResult(savedFriend, callback);
                        dispatchFriend(savedFriend);
                        removeDeletedFriend(savedFriend);
                    }
                });
            }
        });
    }

    public void postResult(Friend friend, FriendCallback callback) {
        // A null callback, handler or friend drops the result without notice.
        if (callback != null && mainHandler != null && friend != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(friend);
                }
            });
        }
    }

    /**
     * Unlike requestFriend, a database hit here is delivered only to this callback and not
     * dispatched to bound views.
     */
    public void findFriend(String findId, FriendCallback callback) {
        FriendDao.getInstance().findFriendAsync(findId, new FindCallback() {
            @Override
            public void onFinish(Object t) {
                Friend friend = (Friend) t;
                if (friend != null) {
                    postResult(friend, callback);
                } else {
                    if (!NetworkUtils2.isNetworkAvailable()) {
                        DialogHelper.hideLoading();
                        return;
                    }
                    fetchFriendInfo(findId, callback);
                }
            }
        });
    }

    /**
     * Network results from this path are not saved to FriendDao, and a failure or empty payload
     * resets AppState.lastTime to 0 instead of notifying the callback.
     */
    public void fetchFriendInfo(String findId, FriendCallback callback) {
        HttpRequest request = HttpRequest.of("/friend/information")
                .param("findId", (Object) findId);

        HttpClient.getInstance().execute(request, new Observer<BaseResp>() {
            @Override
            public void onChanged(@Nullable BaseResp baseResp) {
                DialogHelper.hideLoading();
                if (baseResp.isOk()) {
                    Friend friend = baseResp.getData(Friend.class);
                    if (friend != null) {
                        postResult(friend, callback);
                        dispatchFriend(friend);
                        removeDeletedFriend(friend);
                    } else {
                        AppState.lastTime = 0L;
                    }
                } else {
                    AppState.lastTime = 0L;
                }
            }
        });
    }

    /**
     * Only isDeleted == 1 triggers removal. The friend and contact deletes run asynchronously, so
     * the RecentChatDao save and the playVideo call that follow do not wait for them.
     */
    public void removeDeletedFriend(Friend friend) {
        //Verify if user is deleted
        if (friend.getIsDeleted() == 1) {
            FriendDao.getInstance().deleteFriend(friend.userId, new UpdateOrDeleteCallback() {
                @Override
                public void onFinish(int rowsAffected) {

                }
            });
            MobileContactDao.getInstance().deleteContactsByUser(friend.userId, new UpdateOrDeleteCallback() {
                @Override
                public void onFinish(int rowsAffected) {
                    LogUtils.logMessage("MobileContactDao-----" + rowsAffected);
                }
            });
            RecentChatDao.getInstance().saveFriend(friend);
            RouteNavigator.getRouter().navigation(IVideoService.class).playVideo(friend.getUserId(),1);

        }

    }
}
