/*
 * Exposes the stored messages of one chat as observable resource data. It builds a
 * NetworkBoundResource whose data source is the local message table, and adds only this one query
 * to ContactListRepository.
 */
package com.belvelio.sasa.chat.business.chat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.base.NetworkBoundResource;
import com.belvelio.sasa.common.mvvm.base.Resource;

import java.util.List;

public class ChatMessageViewModel extends ContactListRepository {

    /**
     * Each call builds a new resource and a new query for the given chatId, so two calls give two
     * independent LiveData streams.
     */
    public MediatorLiveData<Resource<List<MyMessage>>> getMessages(String chatId) {
        return new NetworkBoundResource<List<MyMessage>>() {
            @NonNull
            @Override
            protected LiveData<List<MyMessage>> loadFromDb() {
                return MessageDao.getInstance().getChatMessages(chatId);
            }

            @Override
            protected boolean shouldFetch(@Nullable List<MyMessage> data) {
                // Answers false for any data, so the resource does not go to the network and the
                // database rows are the result.
                return false;
            }

            @NonNull
            @Override
            protected LiveData<BaseResp> createCall() {
                return null;
            }

            @Override
            protected void saveCallResult(@NonNull BaseResp resp) {

            }
        }.getResult();
    }
}
