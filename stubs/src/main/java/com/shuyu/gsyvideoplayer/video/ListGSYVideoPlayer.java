// Stand-in for the app's fork of GSYVideoPlayer's ListGSYVideoPlayer (not served): plays a list in
// order, one item again, or at random (play mode 0, 1, 2), with previous/next and a position listener.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.model.GSYVideoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ListGSYVideoPlayer extends StandardGSYVideoPlayer {
    private static final int PLAY_MODE_LIST = 0;
    private static final int PLAY_MODE_SINGLE = 1;
    private static final int PLAY_MODE_RANDOM = 2;

    /** Told the index of the item that starts playing. */
    public interface OnPlayPositionListener {
        void onPositionChanged(int position);
    }

    protected List<GSYVideoModel> mUriList = new ArrayList<>();
    private int playMode = PLAY_MODE_LIST;
    private OnPlayPositionListener positionListener;
    private final Random random = new Random();

    public ListGSYVideoPlayer(Context context) {
        super(context);
    }

    public ListGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    public ListGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean setUp(List<GSYVideoModel> urls, boolean cacheWithPlay, int position) {
        mUriList = new ArrayList<>(urls);
        if (position < 0 || position >= mUriList.size()) {
            return false;
        }
        mPlayPosition = position;
        GSYVideoModel item = mUriList.get(position);
        return setUp(item.getUrl(), cacheWithPlay, mCachePath, item.getTitle());
    }

    public List<GSYVideoModel> getUriList() {
        return mUriList;
    }

    /** True when a play list is loaded. */
    public boolean audioPlayList() {
        return mUriList != null && !mUriList.isEmpty();
    }

    /** Drops the loaded list and stops playback. */
    public void clearCache() {
        mUriList = new ArrayList<>();
        release();
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setListener(OnPlayPositionListener listener) {
        positionListener = listener;
    }

    public void restartTimerTask() {
        startProgressTimer();
    }

    public void playSelectAudio(int index) {
        if (index < 0 || index >= mUriList.size()) {
            return;
        }
        mPlayPosition = index;
        GSYVideoModel item = mUriList.get(index);
        mSaveChangeViewTIme = 0;
        setUp(item.getUrl(), mCache, mCachePath, item.getTitle());
        if (positionListener != null) {
            positionListener.onPositionChanged(index);
        }
        startPlayLogic();
    }

    /** Plays the previous item (the last one after the first). */
    public void playOna() {
        if (mUriList.isEmpty()) {
            return;
        }
        playSelectAudio(mPlayPosition <= 0 ? mUriList.size() - 1 : mPlayPosition - 1);
    }

    /** Plays the next item (the first one after the last). */
    public void playNext() {
        if (mUriList.isEmpty()) {
            return;
        }
        playSelectAudio(mPlayPosition + 1 >= mUriList.size() ? 0 : mPlayPosition + 1);
    }

    /** Stops and goes back to the start of the current item. */
    public void onVideoReset() {
        release();
        mCurrentPosition = 0;
        mSeekOnStart = -1;
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    @Override
    public void onAutoCompletion() {
        if (mUriList.isEmpty()) {
            super.onAutoCompletion();
            return;
        }
        if (playMode == PLAY_MODE_SINGLE) {
            playSelectAudio(mPlayPosition);
        } else if (playMode == PLAY_MODE_RANDOM) {
            playSelectAudio(random.nextInt(mUriList.size()));
        } else if (mPlayPosition + 1 < mUriList.size()) {
            playSelectAudio(mPlayPosition + 1);
        } else {
            super.onAutoCompletion();
        }
    }
}
