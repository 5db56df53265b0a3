package com.belvelio.sasa.chat.business.recent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.RecentChat;
import com.belvelio.sasa.common.db.dao.RecentChatDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.base.NetworkBoundResource;
import com.belvelio.sasa.common.mvvm.base.Resource;

import java.util.List;

public class RecentChatRepository extends ContactListRepository {
    public MediatorLiveData<Resource<List<RecentChat>>> getChats(boolean refresh, boolean all) {
        return createChatSource(refresh, all);
    }
    public MediatorLiveData<Resource<List<RecentChat>>> createChatSource(boolean refresh, boolean all) {
        return new NetworkBoundResource<List<RecentChat>>() {

            @NonNull
            @Override protected LiveData<List<RecentChat>> loadFromDb() {
                return RecentChatDao.getInstance().getRecentChats(refresh, all);
            }
            @Override protected boolean shouldFetch(@Nullable List<RecentChat> data) {
                return false;
            }

            @NonNull
            @Override protected LiveData<BaseResp> createCall() {
                return null;
            }
            @Override protected void saveCallResult(@NonNull BaseResp response) {
            }
        }.getResult();
    }
}
