/*
 * Exposes a notice query as a Resource stream built on NetworkBoundResource, set up to read the
 * notices from NoticeDao.
 */
package com.belvelio.sasa.chat.business.contact.newfriend;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.bean.MyNotice;
import com.belvelio.sasa.common.db.dao.NoticeDao;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.mvvm.base.NetworkBoundResource;
import com.belvelio.sasa.common.mvvm.base.Resource;

import java.util.List;

public class NewFriendViewModel2 extends ContactListRepository {

    /**
     * Returns the LiveData from getResult. Because shouldFetch returns false for any data, a
     * remote refresh is declined and the notices come from NoticeDao.getNotices with the given
     * sysNotice flag.
     */
    public MediatorLiveData<Resource<List<MyNotice>>> queryNotices(boolean sysNotice) {

        return new NetworkBoundResource<List<MyNotice>>() {
            @Override
            protected boolean shouldFetch(@Nullable List<MyNotice> data) {
                //不需要从远程拉
                return false;
            }

            @NonNull
            @Override
            protected LiveData<List<MyNotice>> loadFromDb() {
                return NoticeDao.getInstance().getNotices(sysNotice);
            }

            @NonNull
            @Override
            protected LiveData<BaseResp> createCall() {
                return null;
            }

            @Override
            protected void saveCallResult(@NonNull BaseResp item) {

            }
        }.getResult();
    }
}
