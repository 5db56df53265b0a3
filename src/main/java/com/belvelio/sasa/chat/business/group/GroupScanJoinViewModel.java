/*
 * Backs the scan-to-join screen with one HTTP lookup that turns a QR token into group info, plus
 * two TCP packet calls that submit a join. Each call raises the loading flag before sending and
 * lowers it in its callback. Success is published through groupCodeData or the inherited size
 * LiveData (value 10), and failure through the toast LiveData with the server message. All updates
 * use postValue, so the callbacks may run off the main thread.
 */
package com.belvelio.sasa.chat.business.group;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.chat.contacts.ContactListRepository;
import com.belvelio.sasa.chat.bean.group.GroupCodeResp;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.base.AbsViewModel;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.google.gson.Gson;

public class GroupScanJoinViewModel extends AbsViewModel<ContactListRepository> {
    /**
     * Holds the latest resolved group, which the activity observes.
     */
    private MutableLiveData<GroupCodeResp> groupCodeData = new MutableLiveData<>();

    public GroupScanJoinViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<GroupCodeResp> getGroupCodeData() {
        return groupCodeData;
    }


    public void fetchGroupCode(String groupToken) {
        getLoadingLiveData().postValue(true);
        // The request carries the auth token and sends the scanned value as the "qrCode"
        // parameter.
        getModel().request(HttpRequest.build("/group/codeGet")
                .withToken(true)
                .addParam("qrCode", (Object) groupToken), this::onGroupCodeResult);
    }

    private void onGroupCodeResult(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if (resp.isOk()) {
            GroupCodeResp groupCodeResp = resp.getData(GroupCodeResp.class);
            // The image list is serialized to a JSON string and stored as groupImages. That string
            // is the form the activity passes to loadGroupAvatar and GroupBean.
            String json = new Gson().toJson(groupCodeResp.getImages());
            groupCodeResp.setGroupImages(json);
            getGroupCodeData().postValue(groupCodeResp);
        } else {
            // On failure groupCodeData is left untouched, so the activity stays open and shows
            // only the toast.
            getToastLiveData().postValue(resp.getMsg());
        }
    }

    public void joinGroupDirectly(String gid, String gName, String referrerId) {
        getLoadingLiveData().postValue(true);
        // Builds a friendApplyPacket from group id, name and inviter. On success it posts 10,
        // which onJoinStatusChanged matches.
        getModel().sendPacket(PacketFactory.friendApplyPacket(gid, gName, referrerId), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(10);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

    public void applyToJoinGroup(String gid, String gName, String referrerId) {
        getLoadingLiveData().postValue(true);
        // Same packet and callback handling as joinGroupDirectly; the activity picks between the
        // two by auth value.
        getModel().sendPacket(PacketFactory.friendApplyPacket(gid, gName, referrerId), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if (resp.isOk()) {
                    getSizeLiveData().postValue(10);
                } else {
                    getToastLiveData().postValue(resp.getMsg());
                }
            }
        });
    }

}
