/*
 * Controls video playback in a RecyclerView as it scrolls. While the list is dragged or settling
 * it pauses Glide image requests, and it resumes them once scrolling stops. onScrolled records how
 * many positions a LinearLayoutManager shows. When the scroll goes idle, playVisibleVideo walks
 * that many child views and finds the first player view, looked up by the id given to the
 * constructor, that is fully on screen. It hands that player to handleVideoTag, which starts it
 * directly or through MobileDataPlayHelper, depending on the PostPrefs flag.
 */
package com.belvelio.sasa.common.gsyvideoplayer;

import android.content.Context;
import android.graphics.Rect;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.user.PostPrefs;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class AutoPlayScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Used for the Glide pause and resume calls and passed on to MobileDataPlayHelper. When it is
     * null, the Glide calls are skipped.
     */
    private Context context;
    //可见的item 数
    private int visibleItemCount = 0;
    /**
     * Each examined child is searched for this id. The view found is assigned to
     * BaseNormalGSYVideoPlayer, so it must be of that type.
     */
    private int playerViewId; //播放器的id

    public AutoPlayScrollListener(Context context, int playerViewId) {
        this.playerViewId = playerViewId;
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // DRAGGING and SETTLING share the pause branch, and IDLE resumes loading and picks a
        // video. Any other state does nothing.
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING: {
                // Exceptions from Glide are printed and swallowed so that the scroll callback
                // still completes.
                try {
                    if (context != null) {
                        Glide.with(context).pauseRequests();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case RecyclerView.SCROLL_STATE_IDLE:
                try {
                    if (context != null) {
                        Glide.with(context).resumeRequests();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A video is chosen only after scrolling is idle, using the count saved by the
                // last onScrolled call. If onScrolled has never run, the count is 0 and no child
                // is examined.
                playVisibleVideo(recyclerView, VideoTagEnum.TAG_AUTO_PLAY_VIDEO);
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Other layout managers leave visibleItemCount as it was, either 0 or the last linear
        // count.
        if (lm instanceof LinearLayoutManager) {
            LinearLayoutManager llm = (LinearLayoutManager) lm;
            int mFirstVisibleItemPosition = llm.findFirstVisibleItemPosition();
            int mLastVisibleItemPosition = llm.findLastVisibleItemPosition();
            // For example, first 3 and last 5 give 3, so child indexes 0, 1 and 2 are examined. With
            // no visible items both positions are -1, which gives 1.
            visibleItemCount = mLastVisibleItemPosition - mFirstVisibleItemPosition + 1;
        }
    }

    /**
     * Selects which action handleVideoTag takes on the chosen player.
     */
    private enum VideoTagEnum {
        TAG_AUTO_PLAY_VIDEO,
        TAG_PAUSE_VIDEO
    }

    /**
     * i is a child index in the RecyclerView, not an adapter position, so children 0 to
     * visibleItemCount-1 are the ones checked. The break stops the loop at the first fully visible
     * player, so at most one player is acted on per call.
     */
    private void playVisibleVideo(RecyclerView recyclerView, VideoTagEnum vte) {
        for (int i = 0; i < visibleItemCount; i++) {// 遍历可见Item中的每一项 找出视频所在Item
            if (recyclerView != null && recyclerView.getChildAt(i) != null && recyclerView.getChildAt(i).findViewById(playerViewId) != null) {
                //获取当前Item
                BaseNormalGSYVideoPlayer videoPlay = recyclerView.getChildAt(i).findViewById(playerViewId);
                //获取当前视频的可见高度
                Rect rect = new Rect();
                // The rectangle is in the player's own coordinates. A 300-pixel player with its
                // top 50 pixels scrolled off gives top 50 and bottom 300, so it is skipped. A
                // fully shown one gives top 0 and bottom 300.
                videoPlay.getLocalVisibleRect(rect);
                // A player that has not been laid out has height 0 and could match top 0 and
                // bottom 0, so the non-zero check excludes it.
                int videoHeight = videoPlay.getHeight();
                //判断当前Item是否完整的出现在屏幕上，当视频全部出现时则播放
                if (rect.top == 0 && rect.bottom == videoHeight && videoHeight != 0) {
                    handleVideoTag(vte, videoPlay);
                    break;
                }
            }
        }
    }

    private void handleVideoTag(VideoTagEnum vte, BaseNormalGSYVideoPlayer videoPlay) {
        switch (vte) {
            case TAG_AUTO_PLAY_VIDEO:
                // Does nothing when the player's state is CURRENT_STATE_PLAYING.
                if (videoPlay.getCurrentState() != GSYVideoView.CURRENT_STATE_PLAYING) {
                    // With the PostPrefs flag off, playback starts at once. Otherwise
                    // MobileDataPlayHelper decides, and it may show a dialog instead of playing.
                    if (!PostPrefs.getInstance().isAppPostFlag()) {
                        videoPlay.startPlayLogic();
                    } else {
                        MobileDataPlayHelper.playWithNetworkCheck(context, videoPlay);
                    }
                    // The event is posted after either path, even when the helper did not actually
                    // start playback.
                    LiveBus.getInstance().post("post_list_auto_play_video", 0);
                }
                break;
            case TAG_PAUSE_VIDEO:
                // onVideoPause is skipped when the player already reports the paused state.
                if (videoPlay.getCurrentState() != GSYVideoView.CURRENT_STATE_PAUSE)
                    videoPlay.onVideoPause();
                break;
        }
    }
}
