/*
 * Drives the podcast player's ongoing notification: a lazily created singleton builds a custom
 * RemoteViews layout, wires its buttons to broadcast PendingIntents, binds to
 * PodCastAudioPlaySerVice and listens for player-state broadcasts. Public calls forward play,
 * pause and next to the service binder, first capturing the current position in seconds; state
 * broadcasts then swap the play icon, report listening history and move the stored audio id to the
 * new record. setRecords must supply the playlist before progress or history code runs, since that
 * code indexes into it by the audio id kept in PodCastPrefs. pauseTrack tears everything down half
 * a second later and clears the singleton, so the next getInstance starts fresh.
 */
package com.belvelio.fendano.podcast.home.play.notice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

import com.arialyy.aria.core.RecordsBean;
import com.bumptech.glide.Glide;
import com.belvelio.sasa.common.base.BaseApplication;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpClient;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.user.UserSettings;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.ToastUtil;
import com.belvelio.fendano.podcast.PodCastAudioPlaySerVice;
import com.belvelio.fendano.podcast.PodCastPrefs;
import com.belvelio.fendano.podcast.R;
import com.belvelio.fendano.podcast.api.HttpRequestFactory;
import com.belvelio.fendano.podcast.home.play.PodCastGsyPlayer;
import com.belvelio.fendano.podcast.util.PodCastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("ViewConstructor")
public class NoticeController {
    private final BaseApplication app;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile NoticeController instance;
    private RemoteViews remoteViews;
    private String lastCoverUrl = "";
    private PodCastAudioPlaySerVice.PodCastBinder binder;

    /**
     * Position in whole seconds captured by the last playNextTrack or playCurrent, later sent as
     * the history duration.
     */
    private int progressSeconds;
    private List<RecordsBean> records;

    private NoticeController() {
        app = BaseApplication.getInstance();

        // The layout must exist before buildPendingIntents, which attaches click handlers to its
        // views.
        if (remoteViews == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                remoteViews = new RemoteViews(app.getPackageName(), R.layout.audio_play_notification);
            } else {
                remoteViews = new RemoteViews(app.getPackageName(), R.layout.audio_play_notification_two);
            }
        }

        buildPendingIntents();

        bindPlayerService();

        registerReceiver();
    }

    public static NoticeController getInstance() {
        if (instance == null) {
            synchronized (NoticeController.class) {
                if (instance == null) {
                    instance = new NoticeController();
                }
            }
        }
        return instance;
    }

    private boolean bound = false;

    /**
     * Runs the teardown that pauseTrack schedules; clearing instance makes the next getInstance
     * rebind, re-register and rebuild the views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            unbindPlayerService();
            unregisterReceiver();
            // Tag and id must match the pair used in showNotification for the cancel to remove the
            // posted notification.
            NotificationChannels.getManager(app).cancel("PODCAST_NOTIFICATION_TAG", 256);
            instance = null;
        }
    };

    private void bindPlayerService() {
        if (!bound) {
            // Binding is asynchronous: binder stays null until onServiceConnected, so the control
            // methods silently do nothing until then.
            bound = BaseApplication.getInstance().bindService(new Intent(app, PodCastAudioPlaySerVice.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void unbindPlayerService() {
        if (bound) {
            app.unbindService(serviceConnection);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (PodCastAudioPlaySerVice.PodCastBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private NoticeBroadcastReceiver receiver;

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new NoticeBroadcastReceiver();
            IntentFilter filter = new IntentFilter();

            filter.addAction("com.belvelio.fendano.podcast.home.play.UPAUDIOMESBOX_ACTION");
            // Delivers the player's state broadcasts to NoticeBroadcastReceiver until the
            // handler's teardown unregisters it.
            app.registerReceiver(receiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (receiver != null) {
            app.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @SuppressLint("HandlerLeak")
    public void playNextTrack() {
        // Capture the position before switching tracks, so the receiver can report how long the
        // outgoing track played.
        progressSeconds = syncProgress();

        if (binder == null)
            return;
        binder.playNext();
    }

    public void togglePlay() {
        if (binder == null)
            return;
        binder.togglePlay();
    }

    public void playCurrent() {
        progressSeconds = syncProgress();

        if (binder == null)
            return;

        binder.playOne();
    }

    public void pauseTrack() {
        if (binder == null) {
            return;
        }
        binder.pause();
        // Pausing also ends the controller: after 500 ms the handler unbinds, unregisters, cancels
        // the notification and drops the singleton.
        handler.sendEmptyMessageDelayed(0, 500);
    }

    // 获取当前音频的播放进度
    private int syncProgress() {
        // Milliseconds from the player, rounded up to seconds below. With the switch on, the
        // current record's stored progress is updated in place; this expects setRecords to have
        // supplied records.
        int playPosition = PodCastGsyPlayer.getInstance().getCurrentPositionWhenPlaying();
        playPosition = toSeconds(playPosition);
        if (UserSettings.getInstance().isShootSwitchOn() && playPosition > 0) {
            RecordsBean bean = records.get(PodCastUtils.indexOfAudio(records, PodCastPrefs.getInstance().getAudioId()));
            // Below 99 percent the position is kept; at 99 percent or more it is kept only while
            // still short of the duration, otherwise reset to 0. Example with duration 3000: 2900
            // gives 96 percent and is kept, 3000 gives 100 percent and is not below 3000, so 0 is
            // stored.
            bean.setPlayProgress(progressPercent(playPosition) < 99 ? playPosition : (playPosition < getDuration() ? playPosition : 0));// 大于99的删除
        }
        return playPosition;
    }

    private void setSeekOnStart(int playProgress) {
        // Stored seconds become milliseconds for the player, e.g. 45 becomes 45000; with the
        // switch off or no progress playback starts at 0.
        long seekOnStart = UserSettings.getInstance().isShootSwitchOn() && playProgress > 0 ? playProgress * 1000L : 0L;// 获取上次的播放历史进度
        PodCastGsyPlayer.getInstance().setSeekOnStart(seekOnStart);
    }

    private int toSeconds(int playPosition) {
        // Rounds up, so 1500 ms gives 2 and 1 ms gives 1.
        return (int) Math.ceil(playPosition / 1000d);
    }

    private long progressPercent(int playPosition) {
        // Integer percent; a zero duration divides by 1 instead, so 30 seconds against duration 0
        // gives 3000.
        return playPosition * 100L / (getDuration() == 0 ? 1 : getDuration());

    }

    private int getDuration() {
        RecordsBean bean = records.get(PodCastUtils.indexOfAudio(records, PodCastPrefs.getInstance().getAudioId()));
        return bean.getDuration();
    }

    private void buildPendingIntents() {
        // FLAG_IMMUTABLE is only added from API 23, where it exists.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // jump
        Intent jump = new Intent("com.belvelio.fendano.podcast.home.play.notice.broadcast.JUMP");
        jump.setComponent(new ComponentName(app.getPackageName(), "com.belvelio.fendano.podcast.home.play.notice.broadcast.JumpBroadcastReceiver"));
        // All five PendingIntents share request code 0 but differ in action and component, so
        // FLAG_UPDATE_CURRENT does not make one replace another.
        PendingIntent intentJump = PendingIntent.getBroadcast(app, 0, jump, flags);
        remoteViews.setOnClickPendingIntent(R.id.rl_notice, intentJump);

        // previous
        Intent previous = new Intent("com.belvelio.fendano.podcast.home.play.notice.broadcast.PREVIOUS");
        previous.setComponent(new ComponentName(app.getPackageName(), "com.belvelio.fendano.podcast.home.play.notice.broadcast.PreviousBroadcastReceiver"));
        PendingIntent intentPrevious = PendingIntent.getBroadcast(app, 0, previous, flags);
        remoteViews.setOnClickPendingIntent(R.id.btn_last_song, intentPrevious);

        // play
        Intent play = new Intent("com.belvelio.fendano.podcast.home.play.notice.broadcast.PLAY");
        play.setComponent(new ComponentName(app.getPackageName(), "com.belvelio.fendano.podcast.home.play.notice.broadcast.PlayBroadcastReceiver"));
        PendingIntent intentPlay = PendingIntent.getBroadcast(app, 0, play, flags);
        remoteViews.setOnClickPendingIntent(R.id.btn_is_play, intentPlay);

        // next
        Intent next = new Intent("com.belvelio.fendano.podcast.home.play.notice.broadcast.NEXT");
        next.setComponent(new ComponentName(app.getPackageName(), "com.belvelio.fendano.podcast.home.play.notice.broadcast.NextBroadcastReceiver"));
        PendingIntent intentNext = PendingIntent.getBroadcast(app, 0, next, flags);
        remoteViews.setOnClickPendingIntent(R.id.btn_next, intentNext);

        // clear
        Intent clear = new Intent("com.belvelio.fendano.podcast.home.play.notice.broadcast.CLEAR");
        clear.setComponent(new ComponentName(app.getPackageName(), "com.belvelio.fendano.podcast.home.play.notice.broadcast.ClearBroadcastReceiver"));
        PendingIntent intentClear = PendingIntent.getBroadcast(app, 0, clear, flags);
        remoteViews.setOnClickPendingIntent(R.id.btn_clear, intentClear);
    }

    private void updatePlayIcon(boolean isPlay) {
        // When playing, the button shows the stop drawable; when paused, the play drawable.
        remoteViews.setImageViewResource(R.id.btn_is_play, isPlay ? R.drawable.icon_music_stop : R.drawable.icon_music_play);
        refreshNotification();
    }

    private void refreshNotification() {
        Notification notification;
        // From API 26 a channel id is required; NotificationChannels creates this channel the
        // first time getManager runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(app, "musicNotification")
                    .setColor(-1)
                    .setSmallIcon(R.drawable.ic_launcher_logo)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setOngoing(true)
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setCustomBigContentView(remoteViews)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notification = new Notification.Builder(app)
                    .setColor(-1)
                    .setSmallIcon(R.drawable.ic_launcher_logo)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setOngoing(true)
                    .setOnlyAlertOnce(false)
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setCustomBigContentView(remoteViews)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .build();
        } else {
            // Before API 24 the layout is set as plain content, since the custom big view setter
            // is unavailable there.
            notification = new Notification.Builder(app)
                    .setSmallIcon(R.drawable.ic_launcher_logo)
                    .setOngoing(true)
                    .setOnlyAlertOnce(false)
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .build();
        }
        showNotification(notification);
    }

    private void showNotification(Notification notification) {
        // Replaces every flag set by the builder with just the ongoing flag, keeping the
        // notification from being swiped away.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationChannels.getManager(app).notify("PODCAST_NOTIFICATION_TAG", 256, notification);
    }

    public void setRecords(List<RecordsBean> records) {
        // The list is stored even when null or empty; only the view binding is skipped then, or
        // when no audio id is saved.
        this.records = records;
        String audioId = PodCastPrefs.getInstance().getAudioId();
        if (records == null || records.size() <= 0 || !StringUtils2.isNotEmpty(audioId)) {
            return;
        }

        bindCurrentRecord(records, audioId);
    }

    private void bindCurrentRecord(List<RecordsBean> records, String audioId) {
        RecordsBean bean = records.get(PodCastUtils.indexOfAudio(records, audioId));
        String coverUrl = bean.getCoverUrl();
        // A blank cover URL becomes an empty string, so loadCover's equality check never meets
        // null.
        loadCover(StringUtils2.isEmpty(coverUrl) ? "" : coverUrl);
        setSinger(bean.getAuthor());
        setTitle(bean.getAudioTitle());
    }

    private void setSinger(String author) {
        remoteViews.setTextViewText(R.id.tv_singer_name, author);
    }

    private void setTitle(String audioTitle) {
        remoteViews.setTextViewText(R.id.tv_title, audioTitle);
    }

    @SuppressLint("all")
    private void loadCover(String coverUrl) {
        // 封面未变化时不重复加载
        if (coverUrl.equals(lastCoverUrl)) {
            // Same URL as last time: no reload, so repeated setRecords calls do not refetch the
            // image.
            lastCoverUrl = coverUrl;
            return;
        }
        lastCoverUrl = coverUrl;

        // Glide's blocking get runs on a new thread, and the result is applied on the main thread
        // after a 700 ms delay.
        Observable.<Bitmap>create(emitter -> {
            try {
                emitter.onNext(Glide.with(app)
                        .asBitmap()
                        .load(coverUrl)
                        .submit(320, 480)
                        .get());
                emitter.onComplete();
            } catch (Exception ex) {
                // On a load failure the launcher icon replaces the cover before the error reaches
                // the subscriber.
                remoteViews.setImageViewResource(R.id.icon_img, R.mipmap.ic_launcher);
                ex.printStackTrace();
                emitter.onError(ex);
            }
        }).delay(700, TimeUnit.MILLISECONDS).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(bitmap -> {
            remoteViews.setImageViewBitmap(R.id.icon_img, bitmap);
            refreshNotification();
        }, throwable -> {
            // Forgetting the URL lets the next setRecords with the same cover try the download
            // again.
            lastCoverUrl = "";
            refreshNotification();
        });
    }


    @SuppressLint("HandlerLeak")
    @SuppressWarnings("all")
    class NoticeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state gives -1 and a missing position gives -22; neither reaches a case,
            // and the position fails the range check.
            int state = intent.getIntExtra("audioState", -1);
            int position = intent.getIntExtra("position", -22);
            switch (state) {
                case 296:
                    // Position must index into records; out of range or no list stops here, before
                    // any history is reported or id changed.
                    if (records == null || position < 0 || position >= records.size()) {
                        return;
                    }
                    String currentAudioId = PodCastPrefs.getInstance().getAudioId();
                    // Reports the audio id still in prefs, which is the outgoing track, before it
                    // is replaced below with the record at position.
                    reportHistory(position, currentAudioId, UserSettings.getInstance().isShootSwitchOn() ? progressSeconds : 0);// 没有开启拍摄锁屏开关，时长重置为0
                    // 更改ID
                    PodCastPrefs.getInstance().setAudioId(records.get(position).getAudioId());
                    break;
                case 292:
                    updatePlayIcon(false);
                    break;
                case 291:
                    updatePlayIcon(true);
                    break;
                case 294:
                    updatePlayIcon(false);
                    //播放失败
                    String txt_sorry_play_failed = StringUtils2.getString(R.string.podcast_txt_sorry_play_failed);
                    ToastUtil.showCustomToastText(txt_sorry_play_failed);
                    break;
                default:
                    break;
            }
        }
    }

    private void reportHistory(int position, String currentAudioId, int duration) {
        // Persists the list, with progress set by syncProgress, only when the switch is on and
        // some time was played.
        if (UserSettings.getInstance().isShootSwitchOn() && duration > 0) {
            PodCastPrefs.getInstance().saveAudioList(records);
        }
        // Prepares the seek for the incoming record from its saved progress before it starts.
        setSeekOnStart(records.get(position).getPlayProgress());

        HttpRequest request = HttpRequestFactory.create("/podcast/app/aPPAddViewAlbumHistory")
                .addParam("audioId", (Object) currentAudioId)// 正在播放的音频的id
                .addParam("duration", Integer.valueOf(duration))
                .setRequestType(5);
        // The reply is ignored; onHistoryReported is empty, so a failed report has no effect here.
        HttpClient.getInstance().enqueue(request, NoticeController::onHistoryReported);
    }

    private static void onHistoryReported(BaseResp resp) {
    }
}
