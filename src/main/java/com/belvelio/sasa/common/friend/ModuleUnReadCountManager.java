package com.belvelio.sasa.common.friend;

import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.user.UserCookies;

/**
 * Unread badge counts of the modules shown on the discovery and profile pages: IM chats, team
 * talk (call log), moments, watch and podcast notifications.
 * <p>
 * IM and team-talk counts are set by their screens. Moment, watch and podcast counts come from
 * the server (/notice/unReadCount) and grow with the notices pushed over the IM connection; a
 * send*UnReadCount call sets one of them and reports it to the server (/notice/setUnReadCount).
 * Every change is announced with {@link LiveBusKey#UPDATE_FENDANO_MODULE_UNREAD_COUNT}.
 */
public class ModuleUnReadCountManager {
    private static final String MODULE_MOMENT = "moment";
    private static final String MODULE_WATCH = "watch";
    private static final String MODULE_PODCAST = "podcast";

    private static class InstanceHolder {
        private static final ModuleUnReadCountManager INSTANCE = new ModuleUnReadCountManager();
    }

    public static ModuleUnReadCountManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private volatile int imUnReadCount;
    private volatile int teamTalkUnReadCount;
    private volatile int momentUnReadCount;
    private volatile int watchUnReadCount;
    private volatile int podCastUnReadCount;

    public int getImUnReadCount() {
        return imUnReadCount;
    }

    public void setImUnReadCount(int count) {
        imUnReadCount = Math.max(0, count);
    }

    public int getTeamTalkUnReadCount() {
        return teamTalkUnReadCount;
    }

    public void setTeamTalkUnReadCount(int count) {
        teamTalkUnReadCount = Math.max(0, count);
    }

    public int getMomentUnReadCount() {
        return momentUnReadCount;
    }

    public void setMomentUnReadCount(int count) {
        momentUnReadCount = Math.max(0, count);
    }

    public int getWatchUnReadCount() {
        return watchUnReadCount;
    }

    public void setWatchUnReadCount(int count) {
        watchUnReadCount = Math.max(0, count);
    }

    public int getPodCastUnReadCount() {
        return podCastUnReadCount;
    }

    public void setPodCastUnReadCount(int count) {
        podCastUnReadCount = Math.max(0, count);
    }

    public void sendMomentUnReadCount(int count) {
        setMomentUnReadCount(count);
        notifyUnReadCountChanged();
        reportCount(MODULE_MOMENT, count);
    }

    public void sendWatchUnReadCount(int count) {
        setWatchUnReadCount(count);
        notifyUnReadCountChanged();
        reportCount(MODULE_WATCH, count);
    }

    public void sendPodCastUnReadCount(int count) {
        setPodCastUnReadCount(count);
        notifyUnReadCountChanged();
        reportCount(MODULE_PODCAST, count);
    }

    public void notifyUnReadCountChanged() {
        LiveBus.getInstance().post(LiveBusKey.UPDATE_FENDANO_MODULE_UNREAD_COUNT, true);
    }

    /**
     * Replaces the moment, watch and podcast counts with the server's. Nothing changes when the
     * user is logged out or the request fails.
     */
    public void requestUnReadCountSync() {
        if (!UserCookies.isLoggedIn()) {
            return;
        }
        HttpRequest request = HttpRequest.create("/notice/unReadCount")
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId());
        HttpClient.getInstance().post(request, this::onCountsLoaded);
    }

    private void onCountsLoaded(BaseResp resp) {
        if (resp == null || !resp.isOk()) {
            return;
        }
        UnReadCounts counts = resp.getData(UnReadCounts.class);
        if (counts == null) {
            return;
        }
        setMomentUnReadCount(counts.moment);
        setWatchUnReadCount(counts.watch);
        setPodCastUnReadCount(counts.podcast);
        notifyUnReadCountChanged();
    }

    private void reportCount(String module, int count) {
        if (!UserCookies.isLoggedIn()) {
            return;
        }
        HttpRequest request = HttpRequest.create("/notice/setUnReadCount")
                .addParam("userId", (Object) UserCookies.getUserInfo().getUserId())
                .addParam("module", (Object) module)
                .addParam("count", Integer.valueOf(count));
        HttpClient.getInstance().post(request, resp -> {
        });
    }

    /**
     * Body of /notice/unReadCount.
     */
    static class UnReadCounts {
        int moment;
        int watch;
        int podcast;
    }
}
