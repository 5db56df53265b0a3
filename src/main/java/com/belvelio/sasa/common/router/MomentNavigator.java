/*
 * Opens Moments (post feed) screens through the router from RouteNavigator.getRouter(). Each
 * method builds one route path, attaches extras and navigates at once. Every compose entry targets
 * the same /post/send/moment route and tells that screen which kind of post to start with through
 * the integer extra POST_MOMENT_ACTION. Any bean or URL extras carry the content to share. The
 * class keeps no state, and toUserMomentsByType and toMomentAdCenter are the only methods here
 * that choose a route at run time.
 */
package com.belvelio.sasa.common.router;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.post.PostShareAudioBean;
import com.belvelio.sasa.common.bean.post.PostShareImageBean;
import com.belvelio.sasa.common.bean.post.PostShareTextBean;
import com.belvelio.sasa.common.bean.post.PostShareVideoBean;
import com.belvelio.sasa.common.user.PostPrefs;

import java.io.Serializable;

/**
 * 路由导航工具
 */
public class MomentNavigator {
    /**
     * user must be non-null. Only its id travels, under the same userId extra that
     * toUserMomentsByType sends for type 0.
     */
    public static void toUserMoments(Friend user) {
        RouteNavigator.getRouter().build("/post/user/moments/main")
                .withSerializable("userId", (Serializable) user.getUserId())
                .navigation();
    }

    public static void toMomentDetail(String articleId) {
        RouteNavigator.getRouter().build("/post/user/moments/detail")
                .withSerializable("articleId", (Serializable) articleId)
                .navigation();
    }

    /**
     * Action 4 carries a link share as three separate string extras (media link, cover image link
     * and title) rather than as one bean.
     */
    public static void toSendUrlMoment(String mediaUrl, String imageUrl, String title) {
        RouteNavigator.getRouter().build("/post/send/moment")
                .withSerializable("url", (Serializable) mediaUrl)
                .withSerializable("imgUrl", (Serializable) imageUrl)
                .withSerializable("title", (Serializable) title)
                .withSerializable("POST_MOMENT_ACTION", Integer.valueOf(4)).navigation();
    }

    /**
     * The image, video, audio and text variants each send one bean under its own key, with actions
     * 7, 8, 9 and 10 in that order, so the composer gets one content bean per call.
     */
    public static void toSendImageMoment(PostShareImageBean postShareImageBean) {
        RouteNavigator.getRouter().build("/post/send/moment")
                .withSerializable("postShareImageBean", postShareImageBean)
                .withSerializable("POST_MOMENT_ACTION", Integer.valueOf(7)).navigation();
    }

    public static void toSendVideoMoment(PostShareVideoBean postShareVideoBean) {
        RouteNavigator.getRouter().build("/post/send/moment")
                .withSerializable("postShareVideoBean", postShareVideoBean)
                .withSerializable("POST_MOMENT_ACTION", Integer.valueOf(8)).navigation();
    }

    public static void toSendAudioMoment(PostShareAudioBean postShareAudioBean) {
        RouteNavigator.getRouter().build("/post/send/moment")
                .withSerializable("postShareAudioBean", postShareAudioBean)
                .withSerializable("POST_MOMENT_ACTION", Integer.valueOf(9)).navigation();
    }

    public static void toSendTextMoment(PostShareTextBean postShareTextBean) {
        RouteNavigator.getRouter().build("/post/send/moment")
                .withSerializable("postShareTextBean", postShareTextBean)
                .withSerializable("POST_MOMENT_ACTION", Integer.valueOf(10)).navigation();
    }

    /**
     * Action 11 with no content extra opens an empty composer. toSendPlatformMoment sends the same
     * action and differs only by isPlatformPush.
     */
    public static void toSendMoment() {
        RouteNavigator.getRouter().build("/post/send/moment")
                .withSerializable("POST_MOMENT_ACTION", Integer.valueOf(11)).navigation();
    }

    public static void toSendPlatformMoment() {
        RouteNavigator.getRouter().build("/post/send/moment")
                .withSerializable("POST_MOMENT_ACTION", Integer.valueOf(11))
                .withSerializable("isPlatformPush", Boolean.valueOf(true))
                .navigation();
    }

    public static void toTvLive() {
        RouteNavigator.getRouter().build("/tvLive/activity/TvLiveActivity").navigation();
    }
    /**
     * 发帖时谁可以看
     */
    public static void toSendViewable() {
        RouteNavigator.getRouter().build("/post/send/viewable").navigation();
    }

    /**
     * 发帖时追加隐私设置
     */
    public static void toSendPrivacy() {
        RouteNavigator.getRouter().build("/post/send/privacy").navigation();
    }

    /**
     * 用户朋友圈
     */
    public static void toUserMomentsByType(String userId, int targetUserType) {
        // Type 0 reuses the route of toUserMoments and does not send the type. Any other value,
        // for example 2, opens the public moments route and passes 2 on as targetUserType.
        if (targetUserType == 0) {
            RouteNavigator.getRouter().build("/post/user/moments/main")
                    .withSerializable("userId", (Serializable) userId)
                    .navigation();
        } else {
            RouteNavigator.getRouter().build("/post/public/user/moments/main")
                    .withSerializable("userId", (Serializable) userId)
                    .withSerializable("targetUserType", Integer.valueOf(targetUserType))
                    .navigation();
        }
    }

    /**
     * 朋友圈广告中心
     */
    public static void toMomentAdCenter() {
        // The public-account info is read from PostPrefs on each call, so the chosen route follows
        // whatever is stored at that moment.
        if (PostPrefs.getInstance().getPublicAccountInfo() != null) {
            //本身已经是公众号
            RouteNavigator.getRouter().build("/post/moment/ad/center/select").navigation();
        } else {
            //本身不是公众号
            RouteNavigator.getRouter().build("/post/moment/ad/center").navigation();
        }
    }

    /**
     * 朋友圈广告设置
     *
     * @param adType    广告类型
     */
    public static void toMomentAdPowerUp(int adType, String articleId) {
        // Unlike most methods here, the ad type and article id go through withInt and withString,
        // so the screen reads them as a primitive int and a String.
        RouteNavigator.getRouter().build("/post/moment/ad/power/up")
                .withInt("type", adType)
                .withString("articleId", articleId)
                .navigation();
    }

    /**
     * 朋友圈热点搜索
     */
    public static void toMomentHotSearch() {
        RouteNavigator.getRouter().build("/post/moment/hot/search").navigation();
    }

    /** Moments for a guest account: the Moments tab of the main screen, which limits guests itself. */
    public static void toVisitorMoment() {
        RouteNavigator.toMainMoment();
    }
}
