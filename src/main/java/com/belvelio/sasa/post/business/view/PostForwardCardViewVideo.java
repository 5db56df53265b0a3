/*
 * Renders a forwarded post that carries a video. bindForward stores the root size and checks the
 * forward with the base class handleState, toggling the player view to match. On success it lets
 * the base bind the forward, and bindVideo then sets up the player. bindVideo installs a callback
 * object on the player and builds a MomentVideoHelper from the stored context, the player, the
 * full article info list, the stored height and width, and the article id. It then calls
 * startPlayback on that helper. Each successful bind creates a new helper, and this class keeps no
 * reference to it.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.MomentVideoHelper;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.util.List;

/**
 * 带视频信息的转发卡片
 */

public class PostForwardCardViewVideo extends PostForwardCardViewBase {

    /**
     * Root height from bindForward, passed to MomentVideoHelper.
     */
    private int height;
    /**
     * Context kept by inflateLayout and handed to MomentVideoHelper when the video is bound.
     */
    private Context context;

    public PostForwardCardViewVideo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardViewVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {

        this.context = context;

        LayoutInflater.from(getContext()).inflate(R.layout.view_post_moment_base_item_forward_video, this, true);
    }

    /**
     * Root width from bindForward; it is set before bindVideo runs because bindForward assigns it
     * first.
     */
    private int width;

    public void bindForward(MomentBean.ForwardBean forward, int rootWidth, int rootHeight) {

        width = rootWidth;
        height = rootHeight;

        if (handleState(forward)) {
            setViewVisible(R.id.detail_forward_player, true);
            bind(forward);
            bindVideo(forward);
        } else {
            setViewVisible(R.id.detail_forward_player, false);
        }
    }


    private void bindVideo(MomentBean.ForwardBean forward){

        // The whole list is passed on without a null or size check here, so how an empty list
        // behaves depends on MomentVideoHelper.
        List<PostArticleInfoBean> videoList = forward.getArticleInfo();
        CustomItemGSYVideoPlayer player = findViewById(R.id.detail_forward_player);

        // Every override of VideoAllCallBack is empty, so the player's callbacks do nothing here.
        player.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
            }

            @Override
            public void onPrepared(String url, Object... objects) {

            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {

            }

            @Override
            public void onClickStartError(String url, Object... objects) {

            }

            @Override
            public void onClickStop(String url, Object... objects) {

            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {

            }


            @Override
            public void onClickResume(String url, Object... objects) {

            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {

            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {

            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {

            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {

            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {

            }

            @Override
            public void onPlayError(String url, Object... objects) {

            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {

            }

            @Override
            public void onClickBlank(String url, Object... objects) {

            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {

            }

            @Override
            public void onAutoComplete(String url, Object... objects) {

            }
        });

        // Height is passed before width in this call; keep that order when editing it.
        MomentVideoHelper momentVideoHelper = new MomentVideoHelper(context,0,player,videoList,height,width,
                forward.getArticleId(),null);

        // Playback starts during binding, after the callback has been installed on the player.
        momentVideoHelper.startPlayback();


    }

}
