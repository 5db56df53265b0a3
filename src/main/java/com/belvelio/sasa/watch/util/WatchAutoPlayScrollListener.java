/*
 * Drives auto-play in a RecyclerView feed: scroll-state changes pause or resume Glide image
 * loading and send a play or pause command to one video row. onScrolled records how many rows are
 * visible, and dispatchTag scans that many children for the first one whose video root is fully
 * visible; only that row's player gets the command. Auto-play fetches a token for the row's proId
 * and, if the reply still matches the row, builds the player with AutoPlayVideoLoader and starts
 * it, while pausing stops and hides the player.
 */
package com.belvelio.sasa.watch.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.PostPrefs;
import com.belvelio.sasa.common.util.NetInfoUtil;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.HomeVideoListResultEntity;
import com.belvelio.sasa.watch.business.bean.WatchVideoAutoPlayBean;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class WatchAutoPlayScrollListener extends RecyclerView.OnScrollListener {

    /**
     * This is last minus first visible position plus one, the visible row count. For example,
     * positions 3 to 5 give 3, and dispatchTag then checks children 0, 1 and 2.
     */
    private int visibleItemCount = 0;
    /**
     * Used for Glide and passed to AutoPlayVideoLoader; a null context only skips the Glide calls.
     */
    private Context context;
    /**
     * Rows whose view lacks this container id are skipped by dispatchTag.
     */
    private int videoRootId = R.id.fl_video_root;
    /**
     * Id of the CustomItemGSYVideoPlayer looked up within each row, supplied by the caller.
     */
    private int playerViewId;

    public WatchAutoPlayScrollListener(Context context, int playerViewId) {
        super();
        this.playerViewId = playerViewId;
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // IDLE resumes image loading and dispatches auto-play; dragging and settling pause image
        // loading.
        switch (newState) {
            /**
             * 滚动停止
             */
            case RecyclerView.SCROLL_STATE_IDLE:
                //重新获取图片加载
                try {
                    // Glide errors are only logged, so the auto-play dispatch below still runs.
                    if (context != null)
                        Glide.with(context).resumeRequests();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dispatchTag(recyclerView, VideoTagEnum.TAG_AUTO_PLAY_VIDEO);
                break;
            /**
             * 正在滚动
             */
            case RecyclerView.SCROLL_STATE_DRAGGING:
            /**
             * 快速滚动
             */
            case RecyclerView.SCROLL_STATE_SETTLING:
                //停止获取图片加载
                try {
                    if (context != null)
                        Glide.with(context).pauseRequests();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // This runs after the switch for every state except IDLE, which keeps its auto-play.
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            // Because dragging and settling reach this point, the first fully visible row's player
            // is paused as soon as scrolling starts.
            dispatchTag(recyclerView, VideoTagEnum.TAG_PAUSE_VIDEO);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Other layout managers leave the count unchanged; it stays 0 until onScrolled runs with a
        // LinearLayoutManager, and dispatchTag does nothing meanwhile.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // With nothing visible, both positions are NO_POSITION (-1), which gives a count of 1.
            visibleItemCount = linearLayoutManager.findLastVisibleItemPosition() - firstItemPosition + 1;
        }
    }

    private void dispatchTag(RecyclerView recyclerView, VideoTagEnum videoTagEnum) {
        for (int i = 0; i < visibleItemCount; i++) {
            // Child i is the i-th attached view in layout order, not adapter position i.
            if (recyclerView == null || recyclerView.getChildAt(i) == null || recyclerView.getChildAt(i).findViewById(videoRootId) == null) {
                continue;
            }
            FrameLayout flVideoRoot = (FrameLayout) recyclerView.getChildAt(i).findViewById(videoRootId);
            CustomItemGSYVideoPlayer gsyVideoPlayer = (CustomItemGSYVideoPlayer) recyclerView.getChildAt(i).findViewById(playerViewId);
            Rect videoRootRect = new Rect();
            flVideoRoot.getLocalVisibleRect(videoRootRect);
            int flVideoRootHeight = flVideoRoot.getHeight();
            // A container counts only if its visible rect spans 0 to its full height. A 300 px
            // container with 40 px scrolled off the top has top 40 and is skipped, as is any
            // container of height 0.
            if (videoRootRect.top != 0 || videoRootRect.bottom != flVideoRootHeight || flVideoRootHeight == 0) {
                continue;
            }
            applyTagToPlayer(videoTagEnum, gsyVideoPlayer);
            // Breaking here means each dispatch reaches at most one player, the first fully
            // visible one.
            break;
        }
    }

    /**
     * Auto-play does nothing in CURRENT_STATE_PLAYING. Otherwise it plays on Wi-Fi, or on any network when the
     * app post flag is false. In both cases it first fetches a token for the item's proId.
     */
    private void applyTagToPlayer(VideoTagEnum videoTagEnum, CustomItemGSYVideoPlayer gsyVideoPlayer) {
        switch (videoTagEnum) {
            case TAG_AUTO_PLAY_VIDEO:
                if (gsyVideoPlayer.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
                    break;
                }
                if (NetInfoUtil.isWifiConnected(gsyVideoPlayer.getContext()) || !PostPrefs.getInstance().isAppPostFlag()) {
                    // The player's tag must be a WatchVideoAutoPlayBean; a null tag skips
                    // auto-play.
                    WatchVideoAutoPlayBean autoPlayBean = (WatchVideoAutoPlayBean) gsyVideoPlayer.getTag();
                    if (autoPlayBean != null) {
                        HomeVideoListResultEntity itemEntity = autoPlayBean.getItemData();
                        // Only subType 0 items auto-play; any other subType stops here with no
                        // request.
                        if (itemEntity.getSubType() != 0) {
                            break;
                        }
                        String proId = itemEntity.getProId();
                        if (StringUtils2.isNotEmpty(proId)) {
                            HttpRequest request = HttpRequest.create("/watch-file/v1.0/cloud/aes/token/v1").usePost()
                                    .put("proId", (Object) proId);
                            HttpClient.getInstance().request(request, new Observer() {
                                @Override
                                public void onChanged(Object o) {
                                    handleResponse((BaseResp) o);
                                }

                                public void handleResponse(BaseResp resp) {
                                    if (resp.isOk()) {
                                        String description = (String) resp.getBasicValue("description");
                                        // The description echoes the requested proId and is
                                        // compared with the bean's item read now, so a reply for
                                        // an item the row no longer holds is dropped.
                                        if (!autoPlayBean.getItemData().getProId().equals(description)) {
                                            return;
                                        }
                                        gsyVideoPlayer.setVisibility(View.VISIBLE);
                                        String token = (String) resp.getBasicValue("data");
                                        // A positive preview duration caps playback, so 30 calls
                                        // applySubscribeLimit(true, 30); zero or less removes the
                                        // cap by passing false and -1.
                                        if (itemEntity.getPreDuration() > 0) {
                                            gsyVideoPlayer.applySubscribeLimit(true, itemEntity.getPreDuration());
                                        } else {
                                            gsyVideoPlayer.applySubscribeLimit(false, -1);
                                        }
                                        // A new loader is built on every auto-play and replaces
                                        // the player's options before startPlayLogic begins
                                        // playback.
                                        new AutoPlayVideoLoader(context, autoPlayBean.getPosition(), gsyVideoPlayer, itemEntity.getUrl(), itemEntity.getCover(),
                                                autoPlayBean.getPreviewHeight(),
                                                autoPlayBean.getPreviewWidth(),
                                                token).setupPlayer();
                                        gsyVideoPlayer.startPlayLogic();
                                    }
                                }
                            });
                        }
                    }
                }

                break;
            case TAG_PAUSE_VIDEO:
                // Pausing also hides the player, except in CURRENT_STATE_PAUSE.
                if (gsyVideoPlayer.getCurrentState() != GSYVideoView.CURRENT_STATE_PAUSE) {
                    gsyVideoPlayer.onVideoPause();
                    gsyVideoPlayer.setVisibility(View.GONE);
                }
                break;
        }
    }

    private enum VideoTagEnum {
        TAG_AUTO_PLAY_VIDEO, TAG_PAUSE_VIDEO
    }
}
