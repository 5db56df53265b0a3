// Stand-in for GSYVideoPlayer's GSYVideoManager (not served by Maven Central): the one shared player behind
// every player view.
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.cache.CacheFactory;
import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.File;
import java.util.List;
import java.util.Map;

public class GSYVideoManager {
    private static GSYVideoManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IPlayerManager player;
    private GSYMediaPlayerListener listener;
    private GSYMediaPlayerListener lastListener;
    private String playTag = "";
    private int playPosition = -22;
    private boolean needMute;
    private List<com.shuyu.gsyvideoplayer.model.VideoOptionModel> optionModelList;
    private int currentVideoWidth;
    private int currentVideoHeight;
    private Surface surface;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public static void releaseAllVideos() {
        GSYVideoManager m = instance();
        if (m.listener != null) {
            m.listener.onCompletion();
        }
        m.releaseMediaPlayer();
    }

    public static void onPause() {
        if (instance().listener != null) {
            instance().listener.onVideoPause();
        }
    }

    public static void onResume() {
        if (instance().listener != null) {
            instance().listener.onVideoResume();
        }
    }

    /** Leaves fullscreen if the activity shows a fullscreen player; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = findActivity(context);
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View full = content == null ? null : content.findViewById(GSYVideoPlayer.FULLSCREEN_ID);
        if (full != null && instance().lastListener != null) {
            instance().lastListener.onBackFullscreen();
            return true;
        }
        return false;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Opens url in a new player; events go to the current listener on the main thread. */
    public void prepare(String url, Map<String, String> headers, boolean looping, float speed, boolean cache,
                        File cachePath, String overrideExtension) {
        // The library sends prepare to its own background handler thread, but this stub releases,
        // builds and initializes the player directly on the calling thread. Only the callbacks are
        // moved to the main thread.
        releaseMediaPlayer();
        if (url == null) {
            return;
        }
        Context context = listener instanceof View ? ((View) listener).getContext().getApplicationContext() : null;
        String source = cache && context != null ? CacheFactory.getCacheManager().doCacheLogic(context, url, cachePath) : url;
        final IPlayerManager newPlayer = PlayerFactory.getPlayManager();
        player = newPlayer;
        try {
            newPlayer.initVideoPlayer(context, source, headers, looping, speed, new IPlayerManager.Callback() {
                @Override
                public void onPrepared() {
                    post(newPlayer, () -> {
                        newPlayer.setNeedMute(needMute);
                        if (surface != null) {
                            newPlayer.showDisplay(surface);
                        }
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    });
                }

                @Override
                public void onCompletion() {
                    post(newPlayer, () -> {
                        if (listener != null) {
                            listener.onAutoCompletion();
                        }
                    });
                }

                @Override
                public void onBufferingUpdate(int percent) {
                    post(newPlayer, () -> {
                        if (listener != null) {
                            listener.onBufferingUpdate(percent);
                        }
                    });
                }

                @Override
                public void onSeekComplete() {
                    post(newPlayer, () -> {
                        if (listener != null) {
                            listener.onSeekComplete();
                        }
                    });
                }

                @Override
                public void onError(int what, int extra) {
                    post(newPlayer, () -> {
                        if (listener != null) {
                            listener.onError(what, extra);
                        }
                    });
                }

                @Override
                public void onInfo(int what, int extra) {
                    post(newPlayer, () -> {
                        if (listener != null) {
                            listener.onInfo(what, extra);
                        }
                    });
                }

                @Override
                public void onVideoSizeChanged(int width, int height) {
                    post(newPlayer, () -> {
                        currentVideoWidth = width;
                        currentVideoHeight = height;
                        if (listener != null) {
                            listener.onVideoSizeChanged();
                        }
                    });
                }
            });
        } catch (Exception e) {
            post(newPlayer, () -> {
                if (listener != null) {
                    listener.onError(-1, -1);
                }
            });
        }
    }

    private void post(IPlayerManager from, Runnable r) {
        mainHandler.post(() -> {
            if (player == from) {
                r.run();
            }
        });
    }

    public void releaseMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        playTag = "";
        playPosition = -22;
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.showDisplay(surface);
        }
    }

    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void seekTo(long time) {
        if (player != null) {
            player.seekTo(time);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getBufferedPercentage() {
        return player != null ? player.getBufferedPercentage() : 0;
    }

    public IPlayerManager getPlayer() {
        return player;
    }

    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        if (player != null) {
            player.setNeedMute(needMute);
        }
    }

    public boolean isNeedMute() {
        return needMute;
    }

    /**
     * The list is only stored here and never reaches any player. The library instead hands these
     * options to the player it creates.
     */
    public void setOptionModelList(List<com.shuyu.gsyvideoplayer.model.VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public GSYMediaPlayerListener listener() {
        return listener;
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener;
    }

    public GSYMediaPlayerListener lastListener() {
        return lastListener;
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public int getVideoWidth() {
        return currentVideoWidth;
    }

    public int getVideoHeight() {
        return currentVideoHeight;
    }

    public void setCurrentVideoWidth(int width) {
        currentVideoWidth = width;
    }

    public void setCurrentVideoHeight(int height) {
        currentVideoHeight = height;
    }
}
