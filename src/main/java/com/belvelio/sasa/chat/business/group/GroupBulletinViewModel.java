/*
 * Loads one group's notice from the server. loadNotice turns the loading indicator on and sends an
 * authenticated request to /group/notice with the group id. onNoticeLoaded turns the indicator
 * off, then posts either the parsed notice or the value 1 on the position LiveData, which the
 * bulletin screen treats as a signal to close.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.chat.bean.group.GroupNoticeBean;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;

public class GroupBulletinViewModel extends AbsViewModel<ContactListRepository> {

    private MutableLiveData<GroupNoticeBean> noticeLiveData = new MutableLiveData<>();

    public GroupBulletinViewModel(@NonNull Application application) {
        super(application);
    }


    public MutableLiveData<GroupNoticeBean> getNoticeLiveData() {
        return noticeLiveData;
    }

    /**
     * Query group announcement information
     */
    public void loadNotice(String groupId) {

        getLoadingLiveData().postValue(true);

        getModel().sendRequest(HttpRequest.create("/group/notice")
                        .setAuth(true)
                        .addParam("gid", groupId),
                baseResponse -> onNoticeLoaded(baseResponse));
    }

    private void onNoticeLoaded(BaseResp response) {

        // Cleared before the outcome is checked, so the indicator stops on success and failure
        // alike.
        getLoadingLiveData().postValue(false);

        if (response.isOk()) {
            GroupNoticeBean bean = response.getData(GroupNoticeBean.class);
            getNoticeLiveData().postValue(bean);
        } else {
            // The failure branch posts no notice, so the notice views keep whatever they showed
            // before.
            getPositionLiveData().postValue(1);
        }
    }

}
