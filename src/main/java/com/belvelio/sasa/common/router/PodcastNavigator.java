/*
 * Opens podcast screens. On entry it chooses between the podcast home and a tag-selection page,
 * using the welcome switch stored in PodCastPrefs. It extends RouteNavigator so it can call the
 * inherited static getRouter() directly. The audio id given to openPodcastEntry is kept in a
 * static field, so the openPodcastPage call that follows can attach it to the home route.
 */
package com.belvelio.sasa.common.router;

import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.R;
import com.belvelio.sasa.common.activity.WebParamsBuilder;
import com.belvelio.sasa.common.friend.ModuleUnReadCountManager;
import com.belvelio.sasa.common.user.PodCastPrefs;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;

/**
 * 路由导航工具
 */
public class PodcastNavigator extends RouteNavigator {
    /**
     * Shared by all callers and never cleared. It holds the id from the latest openPodcastEntry
     * call.
     */
    private static String currentAudioId;

    public static void openPodcastEntry(String audioId) {
        currentAudioId = audioId;
        boolean isWelcomeSwitchOn = PodCastPrefs.getInstance().isWelcomeSwitchOn();
        if (!isWelcomeSwitchOn) {
            openPodcastPage("PodCastMain");
        } else {
            openPodcastPage("TagSelect");
        }
    }

    /**
     * Only the exact string PodCastMain opens the home page with currentAudioId. Any other value,
     * including null, opens tag selection, which takes no audio id. If this is called directly
     * before any entry call, the home route gets a null audio_id.
     */
    public static void openPodcastPage(String page) {
        if ("PodCastMain".equals(page)) {
            getRouter().build("/podCast/index/activity")
                    .withString("audio_id", currentAudioId).navigation();
        } else {
            getRouter().build("/podCast/select/tag/activity").navigation();
        }
    }

    public static void toAuthorDetails(String creatorId) {
        getRouter().build("/podCast/author/details").withString("creatorId", creatorId).navigation();
    }

    public static void toAlbumDescription(String albumId) {
        getRouter().build("/podCast/audio/album/des")
                .withString("albumId", albumId).navigation();
    }

    public static void toPlayerDetails(String albumId, String mAudioId, String creatorID) {
        getRouter().build("/podCast/player/details").withString("albumId", albumId).withString("audioId", mAudioId).withString("creatorId", creatorID).navigation();
    }

    public static void toNoticeWebView() {
        // The podcast unread count is reset to 0 before the page opens, not after it is viewed.
        ModuleUnReadCountManager.getInstance().sendPodCastUnReadCount(0);
        // For user id u1, the URL becomes imageCacheDir +
        // "/#/notice?login_user_id=u1&noticeTab=1".
        WebParamsBuilder webParamsBuilder = WebParamsBuilder.getInstance().setTitle(StringUtils2.getString(R.string.watch_notifications))
                .setMenuTypeOnclick(3).setType(3).setRightTitle(StringUtils2.getString(R.string.podvast_text_rigtitle_clear))
                .setLoadUrl(AppConfig.imageCacheDir + "/#/notice" + "?login_user_id=" + UserCookies.getUserInfo().getUserId() + "&noticeTab=1");
        // The web screen receives the whole builder as a single serializable params extra.
        getRouter().build("/podcast/webview").withSerializable("params", webParamsBuilder).navigation();
    }
}
