/*
 * Keeps local friend data in step with the server, both from the server friend list and from the
 * phone contacts. loadFriendList fetches the list, stores it on the work thread and answers on the
 * main thread. syncContacts hashes the contacts and, when they changed, saves them and uploads the
 * pending numbers encrypted with the user token. The encrypted reply marks which contacts are
 * registered and the upload repeats page by page. The pass ends with all contacts rebuilt as
 * friends and handed to every waiting callback.
 */
package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.IVideoService;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.MobileContact;
import com.belvelio.sasa.common.bean.UploadMobileBean;
import com.belvelio.sasa.common.bean.WhoRegisterBean;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.MobileContactDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.router.RouteNavigator;
import com.belvelio.sasa.common.user.KeyboardHeightCache;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AesCryptor;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.MD5Utils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendManager extends BackgroundHandler {
    private static class InstanceHolder {
        private static final FriendManager INSTANCE = new FriendManager();
    }

    private Gson gson;

    private Gson getGson() {
        if (gson == null)
            gson = new Gson();
        return gson;
    }

    public static FriendManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the same shared instance as getInstance; the handlers were already built by the
     * inherited constructor.
     */
    public static FriendManager initHandlers() {
        return InstanceHolder.INSTANCE;
    }

    public void loadFriendList(FriendListCallback friendListCallback) {
        // lastUpdateTime is fixed at "0", so each call sends the same timestamp regardless of
        // earlier loads.
        HttpRequest request = HttpRequest.create("/friend/friendList")
                .addParam("lastUpdateTime", (Object) "0");
        HttpClient.getInstance().post(request, resp -> {
            onFriendListResponse(friendListCallback, resp);
        });
    }

    private void onFriendListResponse(FriendListCallback friendListCallback, BaseResp resp) {
        // Non-OK responses never reach the callback.
        if (resp.isOk()) {
            getWorkHandler().post(() -> {
                applyFriendList(resp, friendListCallback);
            });
        }
    }

    private void applyFriendList(BaseResp resp, FriendListCallback friendListCallback) {
        // The parsed list is written to both stores first. deleteRemovedFriends then rewrites the
        // recent-chat entry of each deleted friend with a phone-based nickname.
        List<Friend> friendList = (List<Friend>) resp.getList(new TypeToken<List<Friend>>() {
        }.getType());
        //先保存好友数据到数据库
        FriendDao.getInstance().syncFriendsFromFendano(friendList);

        RecentChatDao.getInstance().saveFriends(friendList);

        //处理已删除的好友
        deleteRemovedFriends(friendList);

        //回调到UI
        mainHandler.post(() -> {
            // Runs on the main thread only after every write on the work thread has finished.
            notifyCallback(friendListCallback, friendList);
        });
    }

    private static void notifyCallback(FriendListCallback friendListCallback, List<Friend> friendList) {
        if (friendListCallback != null) {
            friendListCallback.onFriendsLoaded(false, friendList);
        }
    }

    /**
     * Pending contact-sync callbacks keyed by a running sequence number, so each registration keeps
     * its own entry.
     */
    private HashMap<Long, FriendListCallback> callbacks = new HashMap<>();

    /**
     * Only ever increases, so keys do not repeat within a process run.
     */
    private long callbackSeq;

    public void syncContacts(final List<MobileContact> mobileContacts, FriendListCallback friendListCallback) {
        // An empty map means no sync is running, so this call starts one. Otherwise the callback
        // waits for the running sync to deliver its result. A null callback still starts a sync
        // but is not registered.
        if (callbacks.size() == 0) {
            if (friendListCallback != null)
                callbacks.put(callbackSeq++, friendListCallback);
            getWorkHandler().post(() -> {
                uploadContacts(mobileContacts);
            });
        } else {
            if (friendListCallback != null)
                callbacks.put(callbackSeq++, friendListCallback);
        }
    }

    private void uploadContacts(final List<MobileContact> mobileContacts) {
        String data = getGson().toJson(mobileContacts);
        String cacheHash = MD5Utils.md5(data);
        boolean sameData = false;
        try {
            // Slot 1 holds the contact-list hash stored when a sync-driven reply came back with no
            // pending uploads. An identical list skips saving and only asks the server again, with
            // no pending numbers.
            if (StringUtils2.isNotEmpty(cacheHash) && cacheHash.equals(KeyboardHeightCache.getInstance().getCache(1))) {
                sameData = true;
                requestRegistration(null, null, false);
                // The return still runs the finally block, where sameData being true keeps the
                // contacts from being saved again.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (!sameData) {
                // When saving completes, queryContacts fetches the numbers still pending upload
                // and sends them.
                MobileContactDao.getInstance().saveContacts(mobileContacts, (fromCache) -> {
                    onContactsSaved(mobileContacts, fromCache);
                });
            }
        }
    }

    private void onContactsSaved(List<MobileContact> mobileContacts, boolean fromCache) {
        queryContacts(mobileContacts);
    }

    private void queryContacts(final List<MobileContact> mobileContacts) {
        MobileContactDao.getInstance().getPendingUploads((uploads) -> {
            saveAndRegister(mobileContacts, uploads);
        });
    }

    private void saveAndRegister(List<MobileContact> mobileContacts, List<UploadMobileBean> uploads) {
        requestRegistration(mobileContacts, uploads, true);
    }

    /**
     * A null or empty list is encrypted as an empty string, with the user token as the key.
     */
    private String encryptMobiles(List<UploadMobileBean> uploads) {
        String dataJson = "";
        if (uploads != null && uploads.size() > 0)
            dataJson = getGson().toJson(uploads);
        return AesCryptor.getInstance().encryptString(dataJson, UserCookies.getUserInfo().getToken());
    }

    private void requestRegistration(List<MobileContact> mobileContacts, List<UploadMobileBean> uploads, boolean isBySyncContact) {
        HttpRequest request = HttpRequest.create("/friend/getRegistration")
                .addParam("device", (Object) DeviceUtils.getDevice())
                .addParam("mobiles", (Object) encryptMobiles(uploads))
                .addParam("lastUpdateTime", (Object) "0");
        // Passes the request context into the reply handler, so it knows whether this was a
        // contact-driven page.
        HttpClient.getInstance().post(request, resp -> {
            onRegistrationResponse(isBySyncContact, uploads, mobileContacts, resp);
        });
    }

    private void onRegistrationResponse(boolean isBySyncContact, List<UploadMobileBean> uploads, List<MobileContact> mobileContacts, BaseResp resp) {
        getWorkHandler().post(() -> {
            handleRegistration(resp, isBySyncContact, uploads, mobileContacts);
        });
    }

    private void handleRegistration(BaseResp resp, boolean isBySyncContact, List<UploadMobileBean> uploads, List<MobileContact> mobileContacts) {
        if (resp.isOk()) {
            WhoRegisterBean registerResult = resp.getData(WhoRegisterBean.class);
            String txt = registerResult.getMobiles();
            String hash = MD5Utils.md5(txt);
            if (StringUtils2.isNotEmpty(hash) && KeyboardHeightCache.getInstance().getCache(2).equals(hash)) {
                //比较结果未使用
            }
            //非根据通讯录回调成功，不保存
            if (isBySyncContact && (uploads == null || uploads.size() == 0)) {
                // Marks a finished sync: with no uploads left, the contact-list hash goes into
                // slot 1, so the next identical list takes the shortcut in uploadContacts.
                String dataJson = getGson().toJson(mobileContacts);
                String cacheHash = MD5Utils.md5(dataJson);
                KeyboardHeightCache.getInstance().putCache(1, cacheHash);
            }
            // Slot 2 is overwritten with the hash of the latest encrypted reply on every OK
            // response.
            KeyboardHeightCache.getInstance().putCache(2, MD5Utils.md5(txt));
            List<WhoRegisterBean.RegisterFriend> registers = new ArrayList<>();
            // The reply is decrypted with the same token that encrypted the upload. An empty
            // result leaves registers empty.
            String mobilesJson = AesCryptor.getInstance().decryptString(txt, UserCookies.getUserInfo().getToken());
            if (StringUtils2.isNotEmpty(mobilesJson))
                registers.addAll(getGson().fromJson(mobilesJson, new TypeToken<List<WhoRegisterBean.RegisterFriend>>() {
                }.getType()));

            // Because success is passed as true, notifyIfNeeded goes on to reload contacts
            // whatever needNotify is.
            boolean needNotify = isBySyncContact || (uploads != null && uploads.size() > 0);
            MobileContactDao.getInstance().updateRegisterStatus(uploads, registers, (count) -> {
                onSyncStep(needNotify, true, count);
            });

            // A full page, at least AppConfig.pageSize pending entries, means more may remain, so
            // the next batch is queried and sent.
            if (isBySyncContact && uploads != null && uploads.size() >= AppConfig.pageSize) {
                queryContacts(mobileContacts);
            }
        } else {
            // On failure success is false, so contacts are reloaded only if callbacks are waiting
            // or this request carried uploads.
            notifyIfNeeded(uploads != null && uploads.size() > 0, false);
        }
    }

    private void onSyncStep(boolean isBySyncContact, boolean success, int count) {
        notifyIfNeeded(isBySyncContact, success);
    }

    private void notifyIfNeeded(boolean isBySyncContact, boolean success) {
        // Example: a failed shortcut request, with null uploads and no waiting callbacks, gives
        // false, false, and nothing runs.
        if (callbacks.size() != 0 || isBySyncContact || success) {
            MobileContactDao.getInstance().getAllContacts(mobileContacts -> {
                dispatchContacts(isBySyncContact, success, mobileContacts);
            });
        }
    }

    private void dispatchContacts(boolean isBySyncContact, boolean success, List<MobileContact> mobileContacts) {
        getWorkHandler().post(() -> {
            buildFriends(mobileContacts, isBySyncContact, success);
        });
    }

    private void buildFriends(List<MobileContact> mobileContacts, boolean isBySyncContact, boolean success) {
        List<Friend> newFriendData = new ArrayList<>();
        for (MobileContact contact : mobileContacts) {
            Friend friend = toFriend(contact);
            newFriendData.add(friend);
        }
        // Friend rows built from contacts are written only for a sync-driven or successful pass;
        // callbacks are served either way.
        if (isBySyncContact || success)
            FriendDao.getInstance().syncFriendsFromMobile(newFriendData);
        mainHandler.post(() -> {
            notifyAllCallbacks(newFriendData);
        });
    }

    private void notifyAllCallbacks(List<Friend> newFriendData) {
        try {
            // Each callback is removed as it is called, so the map empties and the next
            // syncContacts call starts a fresh sync. A callback that throws ends the loop and
            // leaves the later entries in the map.
            Iterator<Map.Entry<Long, FriendListCallback>> iterator = callbacks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, FriendListCallback> entry = iterator.next();
                FriendListCallback cb = entry.getValue();
                if (cb != null)
                    cb.onFriendsLoaded(false, newFriendData);
                iterator.remove();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Friend toFriend(MobileContact contact) {
        Friend friend = new Friend();
        // String concatenation turns a null field into the text "null" rather than leaving it
        // null.
        friend.setContactId(contact.getMobileContactId() + "");
        friend.setContactName(contact.getMobileContactName() + "");
        friend.setContactMobile(contact.getMobileContactPhone() + "");
        // Only contacts linked to a user id get type 0 and the user fields; others keep only the
        // contact fields.
        if (StringUtils2.isNotEmpty(contact.getUserId())) {
            friend.setType(0);
            friend.setUserId(contact.getUserId());
            friend.setNickname(contact.getUserNickname());
            friend.setImage(contact.getUserImage());
            friend.setRemarkName("");
        }
        return friend;
    }

    public void deleteRemovedFriends(List<Friend> friendList) {
        for (Friend friend : friendList) {
            if (friend.getIsDeleted() == 1) {
                String contactName = "";
                String mobile = friend.getMobile();
                String mobileCode = friend.getMobileCode();
                if (StringUtils2.isNotEmpty(mobile) && StringUtils2.isNotEmpty(mobileCode)) {
                    // Example: code "1" and number "5550100" give "+1 5550100"; if either part is
                    // empty, the nickname becomes empty.
                    contactName = "+" + mobileCode + " " + mobile;
                }
                friend.setNickname(contactName);
                RecentChatDao.getInstance().saveFriend(friend);
                IVideoService iVideoService = RouteNavigator.getRouter().navigation(IVideoService.class);
                FriendDao.getInstance().resetFriendStatus(friend.getUserId());
                // Passes the user id and 1 to the video service obtained through the router, after
                // the friend status was reset.
                iVideoService.playVideo(friend.getUserId(), 1);
            }
        }
    }
}
