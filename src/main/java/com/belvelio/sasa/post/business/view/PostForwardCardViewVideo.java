package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.adapter.MomentVideoHelper;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.view.video.CustomItemGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.c.h;

import java.util.List;

/**
 * 带视频信息的转发卡片
 */

public class PostForwardCardViewVideo extends PostForwardCardViewBase {

    private int height;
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

    private int width;

    /**
     * rootWidth and rootHeight are stored before bindVideo, which passes them to the playback
     * helper.
     */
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

        List<PostArticleInfoBean> videoList = forward.getArticleInfo();
        CustomItemGSYVideoPlayer player = findViewById(R.id.detail_forward_player);

        // Every override of h is empty, so the player's callbacks do nothing here.
        player.setVideoAllCallBack(new h() {
            @Override
            public void a(String url, Object... objects) {
            }

            @Override
            public void b(String url, Object... objects) {

            }

            @Override
            public void c(String url, Object... objects) {

            }

            @Override
            public void d(String url, Object... objects) {

            }

            @Override
            public void e(String url, Object... objects) {

            }

            @Override
            public void f(String url, Object... objects) {

            }


            @Override
            public void g(String url, Object... objects) {

            }

            @Override
            public void h(String url, Object... objects) {

            }

            @Override
            public void i(String url, Object... objects) {

            }

            @Override
            public void j(String url, Object... objects) {

            }

            @Override
            public void k(String url, Object... objects) {

            }

            @Override
            public void l(String url, Object... objects) {

            }

            @Override
            public void m(String url, Object... objects) {

            }

            @Override
            public void n(String url, Object... objects) {

            }

            @Override
            public void o(String url, Object... objects) {

            }

            @Override
            public void p(String url, Object... objects) {

            }

            @Override
            public void q(String url, Object... objects) {

            }

            @Override
            public void r(String url, Object... objects) {

            }

            @Override
            public void s(String url, Object... objects) {

            }

            @Override
            public void t(String url, Object... objects) {

            }

            @Override
            public void u(String url, Object... objects) {

            }

            @Override
            public void v(String url, Object... objects) {

            }
        });

        // Note the order: height comes before width in this call. The article id goes with them,
        // and the last argument is null.
        MomentVideoHelper momentVideoHelper = new MomentVideoHelper(context,0,player,videoList,height,width,
                forward.getArticleId(),null);

        // Playback starts on every bind that handleState accepts.
        momentVideoHelper.startPlayback();


    }

}
