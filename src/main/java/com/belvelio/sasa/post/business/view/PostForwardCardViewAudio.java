/*
 * An audio-only forward card built on PostForwardCardViewBase, with its own inflated layout.
 * setData calls the base handleState. If the forward can be shown, it fills the header and text
 * and binds the first audio entry; for expired, deleted or offline forwards it hides the player
 * and leaves the base class's exception block showing. The view reported as playing is kept in
 * audioPlayView so stopAudio can stop it.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;
import com.belvelio.sasa.post.business.view.audio.AudioPlayView;

import java.util.List;

public class PostForwardCardViewAudio extends PostForwardCardViewBase {
    /**
     * Null until the playback callback first reports a play; afterwards it holds the last view
     * that started.
     */
    public AudioPlayView audioPlayView;
    public PostForwardCardViewAudio(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardViewAudio(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated after the base constructor, so the base methods find their ids
        // only once this has run.
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_moment_base_item_forward_audio, this, true);
    }


    public void setData(MomentBean.ForwardBean forwardBean) {
        // handleState must run first, because it also hides the exception block when the forward
        // is valid.
        if(handleState(forwardBean)){
            setViewVisible(R.id.audio_forward_play_view,true);
            bind(forwardBean);
            bindAudio(forwardBean);
        }else{
            setViewVisible(R.id.audio_forward_play_view,false);
        }
    }

    /**
     * The tag carries the article id. If a different view starts playing, the callback stops the
     * recorded one first. reset clears the state of a reused player before the first entry loads;
     * an empty list hides the player.
     */
    private void bindAudio(MomentBean.ForwardBean forward) {
        List<PostArticleInfoBean> imgList = forward.getArticleInfo();
        AudioPlayView playView = findViewById(R.id.audio_forward_play_view);
        playView.setTag(forward.getArticleId());
        playView.setCallback(new AudioPlayView.PlaybackCallback() {
            @Override
            public void onPlay(AudioPlayView view) {
                if (audioPlayView == null) {
                    audioPlayView = view;
                }
                if (audioPlayView != view) {
                    stopAudio();
                    audioPlayView = view;
                }
            }
            @Override
            public void onStop() {
            }
        });
        if (imgList != null && imgList.size() > 0) {
            playView.reset();
            playView.setArticleInfo(imgList.get(0), forward.getArticleId());
            playView.setVisibility(VISIBLE);
        } else {
            playView.setVisibility(GONE);
            playView.reset();
        }
    }

    /**
     * Does nothing if no audio has been played through this card yet.
     */
    public void stopAudio() {
        if (audioPlayView != null) {
            audioPlayView.stop();
        }
    }
}
