package com.belvelio.sasa.chat.business.recent;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.db.dao.FriendDao;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.mvvm.base.Resource;
import com.belvelio.sasa.common.util.ContactRepository;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class RecentChatViewModel extends AbsViewModel<RecentChatRepository> {

    //获取群资料
    private MediatorLiveData<Resource<List<GroupBean>>> groupsLiveData;
    private MediatorLiveData<Resource<List<RecentChat>>> chatsLiveData;
    private MutableLiveData<List<RecentChat>> searchResult = new MutableLiveData<>();
    private ContactRepository pinyinHelper;
    private Gson gson = new Gson();

    public RecentChatViewModel(@NonNull Application application) {
        super(application);
        pinyinHelper = ContactRepository.getInstance();
    }

    public LiveData<Resource<List<GroupBean>>> getGroups() {
        if (groupsLiveData == null) {
            groupsLiveData = getModel().loadGroups();
        }
        return groupsLiveData;
    }
    public MediatorLiveData<Resource<List<RecentChat>>> getRecentChats(boolean searchEmpty) {
        if (chatsLiveData == null) {
            chatsLiveData = getModel().createChatSource(searchEmpty, false);
        }
        return chatsLiveData;
    }
    public void loadChats() {
        MediatorLiveData<Resource<List<RecentChat>>> source = getModel().getChats(false, false);
        chatsLiveData.addSource(source, new Observer<Resource<List<RecentChat>>>() {

            @Override
            public void onChanged(@Nullable Resource<List<RecentChat>> resource) {
                postChatsResult(resource);
            }

            public void postChatsResult(@Nullable Resource<List<RecentChat>> resource) {
                chatsLiveData.postValue(resource);
            }
        });
    }
    public MutableLiveData<List<RecentChat>> getSearchResult() {
        return searchResult;
    }
    public void search(String key) {
        if (chatsLiveData == null || chatsLiveData.getValue() == null) {
            return;
        }
        List<RecentChat> datas = chatsLiveData.getValue().getData();
        List<RecentChat> datas2 = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(key)) {
                getSearchResult().postValue(datas);
            } else {
                datas2.clear();
                for (RecentChat recentChat : datas) {
                    String title = recentChat.getTargetName();
                    String pinyin = "";
                    try {
                        pinyin = pinyinHelper.toPinyin(title).toUpperCase();
                    } catch (Exception e) {
                        //拼音转换失败时忽略
                    }
                    if (contains(title, key) || contains(pinyin, key.toUpperCase())) {
                        datas2.add(recentChat);
                    }
                }
                getSearchResult().postValue(datas2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getSearchResult().postValue(datas);
        }
    }
    private boolean contains(String title, String key) {
        try {
            if (title.contains(key)) {
                return true;
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }
    public void deleteChat(RecentChat recentChat) {
        //删除
        RecentChatDao.getInstance().deleteChat(recentChat.getTargetId(), recentChat.getTargetType());
        //取消置顶
        if (recentChat.getTop() > 0) {
            recentChat.setTop(0);
            if (recentChat.getTargetType() == 1) {
                sendFriendOperation(recentChat.getTargetId(), 6, 0);
                FriendDao.getInstance().updateTopAndMute(recentChat.getTargetId(), 0, -1);
            }
            if (recentChat.getTargetType() == 2) {
                sendGroupSetting(recentChat.getTargetId(), 8, 0);
                GroupDao.getInstance().updateToppingAndMute(recentChat.getTargetId(), 0, -1);
            }
        }
    }
    public void updateTop(RecentChat recentChat) {
        RecentChatDao.getInstance().updateTop(recentChat);
        if (recentChat.getTargetType() == 1) {
            sendFriendOperation(recentChat.getTargetId(), 6, recentChat.getTop());
            FriendDao.getInstance().updateTopAndMute(recentChat.getTargetId(), recentChat.getTop(), -1);
        }
        if (recentChat.getTargetType() == 2) {
            sendGroupSetting(recentChat.getTargetId(), 8, recentChat.getTop());
            GroupDao.getInstance().updateToppingAndMute(recentChat.getTargetId(), recentChat.getTop(), -1);
        }
    }
    public void updateChat(RecentChat recentChat) {
        RecentChatDao.getInstance().updateUnreadCount(recentChat);
    }
    public void insertChat(RecentChat recentChat) {
        RecentChatDao.getInstance().clearUnreadCount(recentChat);
    }
    public void updateMute(RecentChat recentChat) {
        RecentChatDao.getInstance().updateMute(recentChat);
        if (recentChat.getTargetType() == 1) {
            sendFriendOperation(recentChat.getTargetId(), 3, recentChat.getMute());
            FriendDao.getInstance().updateTopAndMute(recentChat.getTargetId(), -1, recentChat.getMute());
        }
        if (recentChat.getTargetType() == 2) {
            sendGroupSetting(recentChat.getTargetId(), 6, recentChat.getMute());
            GroupDao.getInstance().updateToppingAndMute(recentChat.getTargetId(), -1, recentChat.getMute());
        }
    }
    public void sendFriendOperation(String targetId, int operation, int operationValue) {
        List<String> ids = new ArrayList<>();
        ids.add(targetId);
        HttpRequest req = HttpRequest.create("/friend/operation").setAuth(true)
                .addParam("friendIds", ids)
                .addParam("operation", (Object) ("" + operation))
                .addParam("operationValue", Integer.valueOf(operationValue));
        getModel().request(req, resp -> handleFriendResult(resp));
    }
    ///<摘要>群设置</摘要>
    public void sendGroupSetting(String groupId, int type, int value) {
        HttpRequest req = HttpRequest.create("/group/setInformation").setAuth(true)
                .addParam("type", (Object) ("" + type))
                .addParam("value", Integer.valueOf(value))
                .addParam("gid", (Object) groupId);
        getModel().request(req, resp -> handleGroupResult(resp));
    }
    private static void handleFriendResult(BaseResp resp) {
    }
    private static void handleGroupResult(BaseResp resp) {
    }
}
