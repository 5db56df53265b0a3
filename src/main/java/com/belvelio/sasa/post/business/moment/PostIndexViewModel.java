/*
 * Backs the moment screens' profile, follow, account and chat actions. Each public load or action
 * method builds an HttpRequest (or, for chat, a TCP packet), sends it through getModel(), and
 * routes the response to a handler that posts results to LiveData. Observers read those results
 * through getters, while failures go to the inherited error channels (getErrorLiveData,
 * getErrorMessage) or to reportMessage. Methods that post true to getLoadingLiveData before
 * sending post false as the first step of their callback; the others ask the request itself to
 * show loading. Many requests carry the user type from PostPrefs and are marked silent.
 */
package com.belvelio.sasa.post.business.moment;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.UserInfo;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.nio.PacketFactory;
import com.belvelio.sasa.common.nio.TcpObserver;
import com.belvelio.sasa.common.nio.proto.client.ProtoMessage2;
import com.belvelio.sasa.common.nio.packet.ReceivePacket;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.ErrorCodes;
import com.belvelio.sasa.post.base.BasePostViewModel;
import com.belvelio.sasa.post.base.BasePostModel;
import com.belvelio.sasa.post.business.bean.FollowReqBean;
import com.belvelio.sasa.post.business.bean.PostEditHistoryBean;
import com.belvelio.sasa.post.business.bean.PostEditHistoryReq;
import com.belvelio.sasa.post.business.bean.PublicAccountRegisterInfoBean;
import com.belvelio.sasa.post.business.bean.PublicAccountUserIndexBean;
import com.belvelio.sasa.post.business.bean.PublicAccountUserStatisticsBean;
import com.belvelio.sasa.post.business.bean.UserIndexBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as the view model of both the topic-moments and the edit-history activities, each of which
 * observes only part of it.
 */
public class PostIndexViewModel extends BasePostViewModel<BasePostModel> {

    /**用户信息*/
    private MutableLiveData<UserInfo> userInfo;
    /**关注成功事件*/
    private MutableLiveData<Integer> followResult;
    /**取消关注事件*/
    private MutableLiveData<String> unfollowId;
    private MutableLiveData<UserIndexBean> userIndex;
    private MutableLiveData<PublicAccountUserIndexBean> publicAccountUserIndex;
    private MutableLiveData<PublicAccountUserStatisticsBean> publicAccountStatistics;
    private MutableLiveData<Integer> reportResult;
    private MutableLiveData<PublicAccountRegisterInfoBean> registerInfo;
    /**
     * Holds only the list taken out of the edit-history response wrapper, not the wrapper itself.
     */
    private MutableLiveData<List<PostEditHistoryBean>> editHistory;
    /**
     * Carries 1 or 0, matching the requested toggle state, on success and null on failure; see
     * onShareResponse.
     */
    private MutableLiveData<Integer> toastResult;
    /**
     * Created eagerly, unlike the other LiveData fields, which their getters create on first use;
     * it only receives the message from a failed report decision.
     */
    private final MutableLiveData<String> reportMessage = new MutableLiveData<>();


    public PostIndexViewModel(Application application) {
        super(application);
    }


    public MutableLiveData<String> getReportMessage() {
        return reportMessage;
    }

    /**
     * Each getter below creates its LiveData on first call, so observers and response handlers
     * share the same instance afterwards.
     */
    public MutableLiveData<Integer> getToastResult() {
        if(toastResult == null) {
            toastResult = new MutableLiveData<>();
        }
        return toastResult;
    }

    public MutableLiveData<Integer> getReportResult() {
        if(reportResult == null) {
            reportResult = new MutableLiveData<>();
        }
        return reportResult;
    }

    public MutableLiveData<PublicAccountRegisterInfoBean> getRegisterInfo() {
        if(registerInfo == null) {
            registerInfo = new MutableLiveData<>();
        }
        return registerInfo;
    }

    public MutableLiveData<PublicAccountUserIndexBean> getPublicAccountUserIndex() {
        if(publicAccountUserIndex == null) {
            publicAccountUserIndex = new MutableLiveData<>();
        }
        return publicAccountUserIndex;
    }

    public MutableLiveData<PublicAccountUserStatisticsBean> getPublicAccountStatistics() {
        if(publicAccountStatistics == null) {
            publicAccountStatistics = new MutableLiveData<>();
        }
        return publicAccountStatistics;
    }

    public MutableLiveData<UserInfo> getUserInfo() {
        if(userInfo == null) {
            userInfo = new MutableLiveData<>();
        }
        return userInfo;
    }

    public MutableLiveData<Integer> getFollowResult() {
        if (followResult == null) {
            followResult = new MutableLiveData<>();
        }
        return followResult;
    }

    public MutableLiveData<String> getUnfollowId() {
        if(unfollowId == null) {
            unfollowId = new MutableLiveData<>();
        }
        return unfollowId;
    }

    public MutableLiveData<UserIndexBean> getUserIndex() {
        if(userIndex == null) {
            userIndex = new MutableLiveData<>();
        }
        return userIndex;
    }

    public MutableLiveData<List<PostEditHistoryBean>> getEditHistory() {
        if(editHistory == null) {
            editHistory = new MutableLiveData<>();
        }
        return editHistory;
    }

    /**
     * 获取用户信息
     */
    public void loadUserInfo() {
        HttpRequest req = HttpRequest.create("/user/getInformation");
        getModel().request(req, resp -> {
            // A result is delivered only when the response is ok and carries a non-null UserInfo;
            // an ok response with no data posts nothing.
            if(resp.isOk()) {
                UserInfo userInfo = resp.getData(UserInfo.class);
                if(userInfo != null) {
                    // The UserInfo is passed through UserCookies.mergeAuthFields before observers
                    // see it.
                    UserCookies.mergeAuthFields(userInfo);
                    getUserInfo().postValue(userInfo);
                }
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        });
    }

    /**
     * 关注用户
     */
    public void follow(String userId, String followName, String followIcon, String codeMobile, int targetUserType) {
        // Loading is driven through the shared LiveData here and is switched off as the first step
        // of the callback, whether or not the request succeeded.
        getLoadingLiveData().postValue(true);
        HttpRequest req = HttpRequest.create("/moment/v1.0/follow")
                .param("followId", (Object) userId)
                .param("followName", (Object) followName)
                .param("followPic", (Object) followIcon)
                .param("codeMobile", (Object) codeMobile)
                .param("targetUserType", targetUserType)
                .param("userType", PostPrefs.getInstance().getUserType())
                .silent(true);
        getModel().request(req, resp -> {
            getLoadingLiveData().postValue(false);
            if(resp.isOk()) {
                // The data field is a status code: 2 and 3 are both posted to followResult so the
                // observer can tell them apart, 1 shows the waiting-acceptance tip instead, and
                // any other value falls back to the response message.
                Integer result = (Integer) resp.getBasicValue("data");
                if(result == 2){
                    getFollowResult().postValue(result);
                } else if(result == 1) {
                    //需要等待审核
                    getErrorLiveData().postValue(StringUtils2.getString(R.string.post_tip_waiting_acceptance));
                }else if(result == 3) {
                    getFollowResult().postValue(result);
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        });
    }

    /**
     * 批量关注用户
     */
    public void followFriends(List<Friend> friends) {
        // Each Friend is mapped, in list order, to a FollowReqBean built from its user id,
        // nickname and image; an empty list still sends the request with an empty followUsers.
        List<FollowReqBean> reqBeans = new ArrayList<>(friends.size());
        for(int i = 0; i < friends.size(); i ++) {
            Friend friend = friends.get(i);
            FollowReqBean reqBean = new FollowReqBean(friend.getUserId(), friend.getNickname(), friend.getImage());
            reqBeans.add(reqBean);
        }

        getLoadingLiveData().postValue(true);
        HttpRequest req = HttpRequest.create("/moment/v1.0/follow/lists")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("followUsers", reqBeans)
                .silent(true);
        // Only failures are reported; a successful batch follow posts nothing beyond clearing the
        // loading state.
        getModel().request(req, resp -> onFollowListResponse(resp));
    }

    /**
     * 取消关注用户
     */
    public void cancelFollow(String userId, int targetUserType) {
        getLoadingLiveData().postValue(true);
        HttpRequest req = HttpRequest.create("/moment/v1.0/cancelFollow")
                .param("followId", (Object) userId)
                .param("targetUserType", targetUserType)
                .param("userType", PostPrefs.getInstance().getUserType())
                .silent(true);

        // userId is captured so the handler can post exactly which user was unfollowed.
        getModel().request(req, resp -> onUncollectResponse(userId, resp));
    }

    /**
     * 获取用户首页展示数据
     */
    public void loadUserIndex(String browsedUserId, int targetUserType) {
        // Loading here is shown by the request itself, so the handler never touches
        // getLoadingLiveData.
        HttpRequest req = HttpRequest.create("/moment/v1.0/account/index")
                .param("browsedUserId", (Object) browsedUserId)
                .param("targetUserType", targetUserType)
                .param("userType", PostPrefs.getInstance().getUserType())
                .showLoading(true)
                .silent(true);
        getModel().request(req, resp -> onUserIndexResponse(resp));
    }

    /**
     * 注册账号
     */
    public void register(int reqType) {
        HttpRequest req = HttpRequest.create("/moment/v1.0/account/register")
                .silent(true)
                .param("timeZone", (Object) DeviceUtils.getTimeZone()); // 时区

        // reqType picks the loading indicator: 1 uses the shared loading LiveData, and any other
        // value lets the request show its own. onRegisterResponse clears the shared one in both
        // cases and stamps reqType on the result, so the observer knows which call it answers.
        if(reqType == 1) {
            getLoadingLiveData().postValue(true);
        } else {
            req.showLoading(true);
        }

        getModel().request(req, resp -> onRegisterResponse(reqType, resp));
    }

    /**
     * 获取公众号的信息
     */
    public void loadProfile(String searchKeywords, int targetUserType) {
        // The keyword is sent unchanged as targetId.
        HttpRequest req = HttpRequest.create("/moment/v1.0/account/profile/get")
                .param("targetId", (Object) searchKeywords)
                .param("targetUserType", targetUserType)
                .param("userType", PostPrefs.getInstance().getUserType())
                .showLoading(true)
                .silent(true);
        getModel().request(req, resp -> onProfileResponse(resp));
    }

    public void loadMainAccount(String accountId, int targetUserType) {
        HttpRequest req = HttpRequest.create("/moment/v1.0/account/main/get")
                .param("targetId", (Object) accountId)
                .param("targetUserType", targetUserType)
                .param("userType", PostPrefs.getInstance().getUserType())
                .showLoading(true)
                .silent(true);
        getModel().request(req, resp -> onMainAccountResponse(resp));
    }

    /**
     * 消息管理信息提示开关
     */
    public void toggleToast(String accountId, int targetType, boolean open) {
        // open is sent as op 1 or 0, and the same flag goes to the handler so the reported result
        // matches what was requested.
        HttpRequest req = HttpRequest.create("/moment/v1.0/account/toast")
                .param("userType", PostPrefs.getInstance().getUserType())
                .param("targetId", (Object) accountId)
                .param("targetType", targetType)
                .param("op", open ? 1 : 0)
                .silent(true);
        getModel().request(req, resp -> onShareResponse(open, resp));
    }

    public void loadEditHistory(String id) {
        HttpRequest req = HttpRequest.create("/moment/v1.0/article/edithistory")
                .param("id", (Object) id)
                .silent(true)
                .showLoading(true);
        getModel().request(req, resp -> onEditHistoryResponse(resp));
    }

    public void decideReport(Integer toBan) {
        // toBan is not sent with the request; it is only echoed to getSizeLiveData on success.
        getModel().request(HttpRequest.create("/moment/v1.0/report/decide").silent(true).showLoading(true), resp -> onReportDecideResponse(toBan, resp));
    }

    //tcp发送聊天消息
    public void sendMessage(Friend friend, String content) {
        // Empty or null content is rejected before any packet is sent or loading is shown, and the
        // enter-a-message tip is posted instead.
        if(TextUtils.isEmpty(content)) {
            getErrorLiveData().postValue(StringUtils2.getString(R.string.chat_tip_please_enter_msg));
            return;
        }

        getLoadingLiveData().postValue(true);
        getModel().sendPacket(PacketFactory.chatEventPacket(friend, content), new TcpObserver() {
            @Override
            public void onResponse(@Nullable BaseResp resp) throws Exception {
                getLoadingLiveData().postValue(false);
                if(resp.isOk()) {
                    ReceivePacket receivePacket = resp.getReceivePacket();
                    // Success needs both an ok response and a packet whose uri is cmdChatTyping. A
                    // parsed code of 200 then posts 103, while a non-200 code or any other packet
                    // posts 101.
                    if(receivePacket != null && receivePacket.getUri() == PacketFactory.cmdChatTyping) {
                        int code = ProtoMessage2.parse(resp.getReceivePacket().getByteArray()).getCode();
                        if(code == 200) {//发送成功
                            getSizeLiveData().postValue(103);
                        } else {
                            getSizeLiveData().postValue(101);
                        }
                    } else {
                        getSizeLiveData().postValue(101);
                    }
                } else {
                    getErrorLiveData().postValue(resp.getMsg());
                }
            }
        });
    }


    private void onFollowListResponse(BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if(!resp.isOk()) {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void onUncollectResponse(String userId, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if(resp.isOk()) {
            getUnfollowId().postValue(userId);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void onRegisterResponse(int reqType, BaseResp resp) {
        getLoadingLiveData().postValue(false);
        if(resp.isOk()) {
            PublicAccountRegisterInfoBean bean = resp.getData(PublicAccountRegisterInfoBean.class);
            // The reqType from register is stored on the bean before posting, so one observer can
            // handle both loading styles.
            bean.setReqType(reqType);
            getRegisterInfo().postValue(bean);
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void onProfileResponse(BaseResp resp) {
        if(resp.isOk()) {
            PublicAccountUserIndexBean bean = resp.getData(PublicAccountUserIndexBean.class);
            getPublicAccountUserIndex().postValue(bean);
        } else if(ErrorCodes.shouldShowMessage(resp.getCode())) {
            getErrorMessage().postValue(resp.getMsg());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void onMainAccountResponse(BaseResp resp) {
        if(resp.isOk()) {
            PublicAccountUserStatisticsBean bean = resp.getData(PublicAccountUserStatisticsBean.class);
            getPublicAccountStatistics().postValue(bean);
        } else {
            // Posting null on failure lets observers clear any statistics shown earlier.
            getPublicAccountStatistics().postValue(null);
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void onShareResponse(boolean open, BaseResp resp) {
        if(resp.isOk()) {
            getToastResult().postValue(open ? 1 : 0);
        } else {
            // Posting null distinguishes failure from the 0 posted when closing succeeded.
            getToastResult().postValue(null);
            // An empty server message is replaced by the common network-not-good string, so the
            // user always sees some text.
            if(StringUtils2.isEmpty(resp.getMsg())) {
                getErrorLiveData().postValue(StringUtils2.getString(com.belvelio.sasa.common.R.string.common_txt_empty_network_not_good));
            } else {
                getErrorLiveData().postValue(resp.getMsg());
            }
        }
    }

    /**
     * 个人主页回应
     */
    private void onUserIndexResponse(BaseResp resp) {
        if(resp.isOk()) {
            UserIndexBean bean = resp.getData(UserIndexBean.class);
            getUserIndex().postValue(bean);
        } else if(ErrorCodes.shouldShowMessage(resp.getCode())) {
            getErrorMessage().postValue(resp.getMsg());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    private void onEditHistoryResponse(BaseResp resp) {
        if(resp.isOk()) {
            PostEditHistoryReq req = resp.getData(PostEditHistoryReq.class);
            // Only the list is posted; the surrounding PostEditHistoryReq is discarded.
            getEditHistory().postValue(req.getList());
        } else {
            getErrorLiveData().postValue(resp.getMsg());
        }
    }

    /**
     * A failure whose code shouldShowMessage rejects posts nothing at all.
     */
    private void onReportDecideResponse(Integer toBan, BaseResp resp) {
        if(resp.isOk()) {
            getSizeLiveData().postValue(toBan);
        } else if(ErrorCodes.shouldShowMessage(resp.getCode())) {
            getReportMessage().postValue(resp.getMsg());
        }
    }


}
