/*
 * Runs a bottom mini-player bar for podcast audio. It shows the current record's cover, author,
 * title and total time, hosts the shared PodCastGsyPlayer view, and passes play, previous, next
 * and playlist taps to a bound audio service. setRecords stores the list and finds the current
 * index from the saved audio id, then attachPlayer binds the service, registers a broadcast
 * receiver and moves the singleton player into this layout before refreshing the display. Progress
 * arrives by broadcast, goes through updateProgress and is written back into the current record.
 * releasePlayer or notifyAndRelease must be called to undo the binding and the receiver
 * registration.
 */
package com.belvelio.fendano.podcast.home.play.bottomplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.arialyy.aria.core.RecordsBean;
import com.belvelio.sasa.common.config.SwitchConfig;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.fendano.podcast.PodCastAudioPlaySerVice;
import com.belvelio.fendano.podcast.PodCastPrefs;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.dialog.PodCastSelectAudioDialog;
import com.belvelio.fendano.podcast.home.play.PodCastGsyPlayer;
import com.belvelio.fendano.podcast.home.play.PodCastPlayerDetailsActivity;
import com.belvelio.fendano.podcast.util.PodCastUtils;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.video.base.CustomClickListener;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.util.List;

public class PodCastBottomPlayerViewTwo extends LinearLayout {
    private Context context;
    private ImageView coverView;
    private TextView authorView;
    private TextView titleView;
    private TextView totalTimeView;
    private ImageView playButton;
    private ProgressBar progressBar;
    private LinearLayout rootLayout;
    private SeekBar seekBar;
    private PodCastGsyPlayer player;
    private PodCastPrefs playlistManager;
    private PlayStateReceiver playStateReceiver;
    private PodCastAudioPlaySerVice.PodCastBinder serviceBinder;
    /**
     * Null when there is no data, and many methods return early in that case. currentIndex always
     * points into this list.
     */
    private List<RecordsBean> records;

    /**
     * Holds the result of bindService, so the service is bound and unbound at most once per attach
     * and release cycle.
     */
    private boolean serviceBound = false;
    /**
     * Stays true while the user drags the seek bar, so broadcast updates do not move the thumb
     * under the finger.
     */
    private boolean tracking = false;
    private int currentIndex = 0;
    /**
     * Both values are in seconds (seekTo multiplies by 1000) and are the last values passed to
     * updateProgress. progress is reported to the listener.
     */
    private int duration;
    private int progress;
    private com.belvelio.fendano.podcast.home.play.bottomplay.PodCastBottomPlayerViewTwo.OnPlayListener listener;

    public PodCastBottomPlayerViewTwo(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    /**
     * Used when the view is inflated from XML. init assigns the context field for both
     * constructors.
     */
    public PodCastBottomPlayerViewTwo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setListener(OnPlayListener listener) {
        this.listener = listener;
    }

    private void init(@NonNull Context context) {
        this.context = context;
        // attachToRoot is true, so the layout's children become children of this LinearLayout and
        // findViews can find them.
        LayoutInflater.from(context).inflate(R.layout.dialog_audio_player_two, this, true);
        findViews();
        initSeekBarListener();
    }

    /**
     * Only stores the binder. Until the connection completes, serviceBinder stays null and the
     * play, previous and next taps do nothing.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceBinder = (PodCastAudioPlaySerVice.PodCastBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void findViews() {
        authorView = findViewById(R.id.tv_des_view);
        totalTimeView = findViewById(R.id.tv_time_end);
        playButton = findViewById(R.id.iv_play_start);
        coverView = findViewById(R.id.iv_image_View);
        titleView = findViewById(R.id.tv_audio_name);
        progressBar = findViewById(R.id.pgb_play_start);
        rootLayout = findViewById(R.id.ll_player_root);
        seekBar = findViewById(R.id.seek_bar_progress);

        // Both are singletons shared with other screens. attachPlayer moves the same player view
        // between parents.
        player = PodCastGsyPlayer.getInstance();
        playlistManager = PodCastPrefs.getInstance();

        playButton.setOnClickListener(v -> onPlayClick(v));
        findViewById(R.id.iv_current_list).setOnClickListener(v -> onPlaylistClick(v));
        findViewById(R.id.iv_bt_on_a).setOnClickListener(v -> onPreviousClick(v));
        findViewById(R.id.iv_bt_next_song).setOnClickListener(v -> onNextClick(v));
        // Tapping the bar opens the details screen for the current record's album, which needs an
        // Activity context. Fast repeat clicks are ignored.
        findViewById(R.id.cl_root).setOnClickListener(new CustomClickListener() {
            @Override
            protected void onSingleClick(View v) {
                PodCastPlayerDetailsActivity.start((Activity) context, records.get(currentIndex).getAlbumId(),
                        playlistManager.getAudioId(), playlistManager.isDownloaded());
            }

            @Override
            protected void onFastClick(View v) {

            }
        });
    }


    private void onPlayClick(View view) {
        if (serviceBinder != null) {
            serviceBinder.togglePlay();
        }
    }

    private void onPlaylistClick(View view) {
        showSelectDialog();
    }

    private void onPreviousClick(View view) {
        if (serviceBinder != null) {
            serviceBinder.playOne();
        }
    }

    private void onNextClick(View view) {
        if (serviceBinder != null) {
            serviceBinder.playNext();
        }
    }

    private void initSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //如果异常下载数据为空，严格校验下没有数据不能操作进度
                if (records == null) {
                    return;
                }
                tracking = false;
                // The seek bar works in seconds and the player in milliseconds. For example, a
                // thumb at 42 seeks to 42000, and a thumb at 0 seeks to 1 ms instead of 0.
                player.seekTo(seekBar.getProgress() > 0 ? seekBar.getProgress() * 1000L : 1L);
                // For example, a thumb at 30 with a 120-second duration gives a percent of 25.
                updateProgress(calculateProgressPercent(seekBar.getProgress()), seekBar.getProgress(), duration);
                // Shows the loading spinner and hides the play button until a state broadcast
                // restores them.
                setProgressVisible(false);
            }
        });
        // When the player has no audio playlist and the switch is off, the saved audio id is
        // cleared before any records are set.
        if (!player.audioPlayList() && !SwitchConfig.getInstance().isShootSwitchOn()) {
            PodCastPrefs.getInstance().setAudioId("");
        }
    }

    private void bindPlayService() {
        if (!serviceBound) {
            // BIND_AUTO_CREATE starts the service if it is not running. The boolean result records
            // whether the bind took effect.
            serviceBound = getContext().bindService(new Intent(getContext(), PodCastAudioPlaySerVice.class)
                    , serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindPlayService() {
        if (serviceBound) {
            serviceBound = false;
            getContext().unbindService(serviceConnection);
        }
    }

    private void registerStateReceiver() {
        if (playStateReceiver == null) {
            playStateReceiver = new PlayStateReceiver();
            IntentFilter filter = new IntentFilter();
            // The receiver handles only this one action. The null check above stops a second
            // registration.
            filter.addAction("com.belvelio.fendano.podcast.home.play.UPAUDIOMESBOX_ACTION");
            getContext().registerReceiver(playStateReceiver, filter);
        }
    }

    private void unregisterStateReceiver() {
        if (playStateReceiver != null) {
            getContext().unregisterReceiver(playStateReceiver);
            playStateReceiver = null;
        }
    }

    /**
     * Read from the record, not from the player, in seconds. This value is the divisor in
     * calculateProgressPercent.
     */
    private int getDuration() {
        return records.get(currentIndex).getDuration();
    }

    private int getCurrentPosition() {
        return records.get(currentIndex).getPlayProgress();
    }

    public void setRecords(List<RecordsBean> records) {
        // A null or empty list hides the bar and clears records, and every null check elsewhere
        // depends on that.
        if (records != null && records.size() > 0) {
            //开关关闭的时候判断一下 进入的时候状态是正在播放，不是先不展示。
            if (!SwitchConfig.getInstance().isShootSwitchOn() &&
                    player.getCurrentState() != GSYVideoView.CURRENT_STATE_PLAYING
                    && player.getCurrentState() != GSYVideoView.CURRENT_STATE_PAUSE) {
                // Leaves the previous records and visibility unchanged.
                return;
            }

            this.records = records;
            // The position of the saved audio id decides which record the bar shows.
            currentIndex = PodCastUtils.indexOfAudio(records, playlistManager.getAudioId());

            setVisibility(VISIBLE);
            // attachPlayer does nothing unless the view is VISIBLE, so setVisibility must come
            // first.
            attachPlayer();
        } else {
            this.records = null;
            setVisibility(GONE);
        }
    }

    private void updateCoverAndAuthor() {
        // Converts 5dp to pixels and uses the result for all four corners.
        int radius = hubert.guide.util.ScreenUtils.dp2px(context, 5);
        // An empty cover URL or author leaves whatever the view showed before.
        if (StringUtils2.isNotEmpty(records.get(currentIndex).getCoverUrl())) {
            ImageUtils.loadImageRounded(coverView, records.get(currentIndex).getCoverUrl(),
                    radius, radius, radius, radius);
        }
        if (StringUtils2.isNotEmpty(records.get(currentIndex).getAuthor())) {
            authorView.setText(records.get(currentIndex).getAuthor());
        }
    }

    private void refreshAudioInfo() {
        updateCoverAndAuthor();
        titleView.setText(records.get(currentIndex).getAudioTitle());
        // Resumes from the saved progress only when the switch is on. For example, a saved 75
        // seconds becomes 75000 ms. Otherwise playback starts at 0.
        player.setSeekOnStart(SwitchConfig.getInstance().isShootSwitchOn() && getCurrentPosition() > 0 ? getCurrentPosition() * 1000L : 0L);
        // Shows the play icon in every state except playing.
        setPlayImage(player.getCurrentState() != GSYVideoView.CURRENT_STATE_PLAYING);
        // Writes the shown record's id back to prefs, which the details screen and later
        // setRecords calls read.
        playlistManager.setAudioId(records.get(currentIndex).getAudioId());
        updateProgress(getAudioPlayProgress(), getCurrentPosition(), getDuration());
    }

    /**
     * Takes a percent, a position in seconds and a duration in seconds. The fields are stored
     * before the null check, so they keep the latest values even without records.
     */
    public void updateProgress(int progressPercent, int currentPosition, int duration) {
        this.duration = duration;
        this.progress = currentPosition;

        if (records == null) {
            return;
        }
        if (!tracking) {
            seekBar.setMax(this.duration);
            seekBar.setProgress(progress);
        }
        // For example, with a duration of 200, position 198 gives a percent of 99, so the stored
        // progress becomes 0 and the record restarts next time. The seek bar was already set to
        // 198 above.
        if (progressPercent >= 99 || progress >= this.duration) {
            this.progress = 0;
        }
        totalTimeView.setText(TimeUtil.formatDuration(this.duration));
        // getCurrentPosition reads this value back, so the record remembers its own position.
        records.get(currentIndex).setPlayProgress(progress);
    }

    private void showSelectDialog() {
        PodCastSelectAudioDialog dialog = new PodCastSelectAudioDialog();
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "PodCastSelectAudioDialog");
        // The listener is set after show and receives the index tapped in the dialog.
        dialog.setListener(index -> onAudioSelected(dialog, index));
    }

    private void onAudioSelected(PodCastSelectAudioDialog dialog, int index) {
        dialog.dismiss();
        // Ignores a selection that is already the active, playing position.
        if (records.size() > 0 && records.get(index) != null && !isCurrentAudio(PodCastUtils.indexOfAudio(records, records.get(index).getAudioId()))) {
            // In playlist mode the selected index plays directly. Otherwise startPlayLogic starts
            // the player's current source.
            if (player.audioPlayList()) {
                player.playSelectAudio(index);
            } else {
                player.startPlayLogic();
            }
        }
    }

    private boolean isCurrentAudio(int index) {
        // Counts as current only if the positions match and the GSY manager has a live player
        // instance.
        return player.getPlayPosition() == index && GSYVideoManager.instance().getPlayer() != null;
    }

    private int getAudioPlayProgress() {
        return calculateProgressPercent(getCurrentPosition());
    }

    public void attachPlayer() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        bindPlayService();
        registerStateReceiver();

        // The singleton player may still sit in another layout. Clearing that parent detaches it,
        // along with any other children, so it can be added here.
        LinearLayout parent = (LinearLayout) player.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }

        rootLayout.addView(player);
        // Re-applies the playing state so the player's UI matches after it moves to a new parent.
        if (player.getCurrentState() == GSYVideoView.CURRENT_STATE_PLAYING) {
            player.setStateAndUi(GSYVideoView.CURRENT_STATE_PLAYING);
        }
        refreshAudioInfo();
    }

    private int calculateProgressPercent(int progress) {
        // A duration of 0 is replaced by 1 to avoid dividing by zero. For example, 45 of 180 gives
        // 25, but 3 with a duration of 0 gives 300.
        int duration = getDuration() == 0 ? 1 : getDuration();
        return progress * 100 / duration;
    }

    private int toSeconds(int milliSeconds) {
        return milliSeconds / 1000;
    }

    /**
     * true shows the play icon, meaning playback is not running. false shows the stop icon.
     */
    public void setPlayImage(boolean playOrStop) {
        if (playOrStop) {
            playButton.setImageResource(R.drawable.icon_music_play);
        } else {
            playButton.setImageResource(R.drawable.icon_music_stop);
        }
    }

    /**
     * true hides the spinner and shows the play button. false shows the spinner and hides the
     * button.
     */
    private void setProgressVisible(boolean playOrStop) {
        if (playOrStop)
            progressBar.setVisibility(INVISIBLE);
        else
            progressBar.setVisibility(VISIBLE);
        playButton.setVisibility(playOrStop ? VISIBLE : INVISIBLE);
    }

    /**
     * Unlike notifyAndRelease, this also removes the player view from this bar and does not notify
     * the listener.
     */
    public void releasePlayer() {
        if (rootLayout != null) {
            rootLayout.removeAllViews();
        }
        unbindPlayService();
        unregisterStateReceiver();
    }

    public void playRecords() {
        if (records != null) {
            playlistManager.saveAudioList(records);
        }
    }

    public void notifyAndRelease() {
        if (listener != null && records != null) {
            // Reports the current audio id with the last stored progress in seconds before
            // unbinding.
            listener.OnListener(records.get(currentIndex).getAudioId(), progress);
        }
        unbindPlayService();
        unregisterStateReceiver();
    }

    class PlayStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras fall back to defaults. A state of -1 reaches the default branch, and
            // a position of -22 fails the range check in the last case.
            int audioState = intent.getIntExtra("audioState", -1);
            int position = intent.getIntExtra("position", -22);
            int currentPosition = intent.getIntExtra("currentPosition", 0);
            switch (audioState) {
                case 290:
                    setProgressVisible(false);
                    break;
                // Shows the stop icon, restores the play button, re-enables seeking and has the
                // service save the current list.
                case 291:
                    setPlayImage(false);
                    setProgressVisible(true);
                    seekBar.setEnabled(true);
                    serviceBinder.savePlayList(records);
                    break;
                case 292:
                    setPlayImage(true);
                    setProgressVisible(true);
                    break;
                case 294: /*失败播放*/
                    setPlayImage(true);
                    setProgressVisible(true);
                    ToastUtil.showCustomToastText(StringUtils2.getString(R.string.podcast_txt_sorry_play_failed));
                    seekBar.setEnabled(false);
                    break;
                case 295:/*时间刷新*/
                    if (records == null) {
                        seekBar.setEnabled(false);
                        return;
                    }
                    // Broadcast positions are in milliseconds. For example, 65400 becomes 65
                    // seconds. The duration is the last one stored.
                    updateProgress(calculateProgressPercent(toSeconds(currentPosition)), toSeconds(currentPosition), duration);
                    break;
                case 296:/*自动下一首*/
                    setProgressVisible(false);
                    //如果异常下载数据为空，严格校验下没有数据不能操作进度
                    if (records == null) {
                        return;
                    }
                    if (position < 0 || position >= records.size()) {
                        return;
                    }
                    // The listener hears about the outgoing record before the index moves to the
                    // new one.
                    if (listener != null) {
                        listener.OnListener(records.get(currentIndex).getAudioId(), progress);
                    }

                    // The outgoing record keeps its position only when the switch is on. Otherwise
                    // it is reset to start from the beginning.
                    records.get(currentIndex).setPlayProgress(SwitchConfig.getInstance().isShootSwitchOn() ? progress : 0);

                    currentIndex = position;
                    // Redraws the bar for the record at the broadcast position.
                    refreshAudioInfo();
                    break;
                default:
                    setProgressVisible(true);
                    break;
            }
        }
    }

    /**
     * Receives an audio id and its progress in seconds.
     */
    public interface OnPlayListener {
        void OnListener(String audioId, int progress);
    }
}
