/*
 * Sends the group-management request that transfers ownership, raising the loading flag before the
 * call and lowering it in the callback.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;

import androidx.annotation.NonNull;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class SwitchGroupOwnerViewModel extends AbsViewModel<ContactListRepository> {
    public SwitchGroupOwnerViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * type is sent as a string parameter. On success the same type is posted on the size LiveData,
     * which the activity compares to 1; on failure the server message goes to the toast LiveData.
     */
    public void transferOwner(String gid, String gmId, int type) {
        getLoadingLiveData().postValue(true);
        getModel().request(HttpRequest.build("/group/management")
                        .withToken(true)
                        .addParam("gid", (Object) gid) // 群ID
                        .addParam("gmid", (Object) gmId) // 群成员ID
                        .addParam("type", (Object) String.valueOf(type)) // 管理员操作 1.转让群主
                , resp -> {
                    getLoadingLiveData().postValue(false);
                    if (resp.isOk()) {
                        getSizeLiveData().postValue(type);
                    } else {
                        getToastLiveData().postValue(resp.getMsg());
                    }
                });
    }
}
