package com.belvelio.sasa.post;

/**
 * Every callback of the player interface is an empty no-op. Subclasses override only the callbacks
 * they need, and unhandled ones are silently dropped.
 */
public abstract class VideoLogger implements com.shuyu.gsyvideoplayer.listener.VideoAllCallBack {

    @Override
    public void onStartPrepared(String tag, Object... msg) {

    }

    @Override
    public void onPrepared(String tag, Object... msg) {

    }

    @Override
    public void onClickStartIcon(String tag, Object... msg) {

    }

    @Override
    public void onClickStartError(String tag, Object... msg) {

    }

    @Override
    public void onClickStop(String tag, Object... msg) {

    }

    @Override
    public void onClickStopFullscreen(String tag, Object... msg) {

    }

    @Override
    public void onClickResume(String tag, Object... msg) {

    }

    @Override
    public void onClickResumeFullscreen(String tag, Object... msg) {

    }

    @Override
    public void onClickSeekbar(String tag, Object... msg) {

    }

    @Override
    public void onClickSeekbarFullscreen(String tag, Object... msg) {

    }

    @Override
    public void onEnterFullscreen(String tag, Object... msg) {

    }

    @Override
    public void onQuitFullscreen(String tag, Object... msg) {

    }

    @Override
    public void onQuitSmallWidget(String tag, Object... msg) {

    }

    @Override
    public void onEnterSmallWidget(String tag, Object... msg) {

    }

    @Override
    public void onTouchScreenSeekVolume(String tag, Object... msg) {

    }

    @Override
    public void onTouchScreenSeekPosition(String tag, Object... msg) {

    }

    @Override
    public void onTouchScreenSeekLight(String tag, Object... msg) {

    }

    @Override
    public void onPlayError(String tag, Object... msg) {

    }

    @Override
    public void onClickStartThumb(String tag, Object... msg) {

    }

    @Override
    public void onClickBlank(String tag, Object... msg) {

    }

    @Override
    public void onClickBlankFullscreen(String tag, Object... msg) {

    }
}
