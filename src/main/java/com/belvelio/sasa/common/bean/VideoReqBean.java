/*
 * Request body for starting a call room. The constructor builds it entirely, and it exposes no
 * getters.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoReqBean implements Serializable {
    /**
     * userId and token are read from UserCookies when the object is created, before the
     * constructor body runs.
     */
    private String userId = UserCookies.getUserInfo().getUserId();
    private String token = UserCookies.getUserInfo().getToken();
    private String roomUniqueName;
    private String room;
    private int maxParticipants;
    private  String roomType;
    private int isVideo;//1视频2语音
    private String groupId;
    private String traceId;
    private String notBuildGroup;

    private String appVersion;
    private List<VideoRoomUserBean> inviteMembers;

    public VideoReqBean(String roomUniqueName, List<Friend> targetObjs, boolean isVideo, String groupId, boolean isSingle, String traceId) {
        this.roomUniqueName = roomUniqueName;
        // room and roomUniqueName carry the same value.
        this.room = roomUniqueName;
        // The participant cap is fixed at 20 for every request.
        this.maxParticipants = 20;
        // isSingle selects "peer-to-peer"; otherwise the type is "group".
        this.roomType =isSingle? "peer-to-peer":"group";
        this.isVideo = isVideo?1:2;
        this.groupId = groupId;
        this.traceId = traceId;
        this.notBuildGroup = "0";
        this.appVersion = DeviceUtils.getAppVersion(BaseApplication.getAppContext());
        // With a null or empty list, inviteMembers stays null. Otherwise each Friend becomes one
        // VideoRoomUserBean with its id, nickname and image, in list order.
        if (targetObjs != null && targetObjs.size() > 0) {
            if (this.inviteMembers == null) {
                this.inviteMembers = new ArrayList<>();
            }
            for (int i = 0; i < targetObjs.size(); i++) {
                Friend model = targetObjs.get(i);
                this.inviteMembers.add(new VideoRoomUserBean(model.getUserId(), model.getNickname(), model.getImage()));
            }
        }
    }
}
