/*
 * Plays voice messages inside the chat list. onBind resets the VoicePlayView to a stopped state,
 * shows the unread badge and the resend button for received messages, and may start an automatic
 * download governed by a stored permission and the network type. Tapping the view calls playVoice,
 * which either downloads a missing file or registers a status callback with the shared
 * PlayAudioManager and starts playback. That callback drives the view and posts play, pause and
 * completion codes on LiveBus, and setProgress lets outside code push playback progress into the
 * view.
 */
package cn.jiguang.imui.messages.viewholder;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;
import cn.jiguang.imui.messages.PlayAudioManager;
import cn.jiguang.imui.messages.ScreenListener;
import cn.jiguang.imui.view.VoicePlayView;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.dao.MessageDao;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.filehttp.core.DownLoadEngine;
import com.belvelio.sasa.common.user.UserAuthoritySp;
import com.belvelio.sasa.common.mvvm.event.LiveBus;
import com.belvelio.sasa.common.mvvm.event.LiveBusKey;
import com.belvelio.sasa.common.util.DeviceUtils;
import com.belvelio.sasa.common.util.FileUtils2;

import java.io.FileInputStream;

public class ItemAudioViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {

    public VoicePlayView voicePlayView;
    public boolean mSetData = false;
    private TextView mUnreadStatusTv;
    private FileInputStream mFIS;
    /**
     * Holds the message from the latest bind. setProgress compares incoming ids against it, so it
     * must be assigned before setProgress runs.
     */
    private MESSAGE voiceMsg;
    private ScreenListener mScreenListener;

    public ItemAudioViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        this.mIsSender = isSender;
        voicePlayView = (VoicePlayView) itemView.findViewById(R.id.voicePlayView);
        // The unread badge is looked up only for received items, so mUnreadStatusTv stays null on
        // the sender side and the null check in onBind skips it there.
        if (!mIsSender) {
            mUnreadStatusTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_read_status);
        } else {
            mSendingPb = (ProgressBar) itemView.findViewById(R.id.aurora_pb_msgitem_sending);
        }

        mResendIb = (ImageView) itemView.findViewById(R.id.aurora_ib_msgitem_resend);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        this.voiceMsg = message;
        long duration = message.getDuration();
        voicePlayView.setMaxTime((int) duration);
        voicePlayView.setUserDragCallback(message.getMsgId());
        // Progress 0 resets the reused view: setProgress turns off the playing animation and moves
        // the bar back to the start. This call comes after voiceMsg is assigned because
        // setProgress reads that field.
        setProgress(message.getMsgId(), 0);
        if (mUnreadStatusTv != null) {
            if (message.getAudioRead() == 0) {
                mUnreadStatusTv.setVisibility(View.VISIBLE);
            } else {
                mUnreadStatusTv.setVisibility(View.GONE);
            }
        }
        if (!mIsSender) {
            // For received messages, state 202 shows the resend button, which forwards to
            // onStatusViewClick, and state 201 hides it. Any other state leaves the visibility as
            // an earlier bind set it.
            switch (message.getMsgState()) {
                case 201:
                    mResendIb.setVisibility(View.GONE);
                    break;
                case 202:
                    mResendIb.setVisibility(View.VISIBLE);
                    mResendIb.setOnClickListener(v -> {
                        if (mMsgEventClickListener != null) {
                            mMsgEventClickListener.onStatusViewClick(message);
                        }
                    });
                    break;
            }
        }
        voicePlayView.setProgressListener(progress -> {
            Log.i("ccc", "seek progress...." + progress);
            //更新进度
            if (!TextUtils.isEmpty(PlayAudioManager.getInstance().getPlayFilePath())
                    && PlayAudioManager.getInstance().getPlayFilePath().equals(message.getMsgJson().getLocal_url())) {
                PlayAudioManager.getInstance().seekToPosition(progress);
            }

        });
        String localUrl = message.getMsgJson().getLocal_url();
        // 消息接收成功后, 判断是否允许自动下载文件
        if (!mScroll && (TextUtils.isEmpty(localUrl)
                || !FileUtils2.fileExists(localUrl))) {
            boolean agreeDown = false;
            int authorityValue = UserAuthoritySp.getInstance().getAuthorityValue(15);
            if (authorityValue > 0) {
                // 允许自动下载文件
                agreeDown = true;
                int networkType = DeviceUtils.getNetworkType(mContext);
                if (networkType == 0) {
                    agreeDown = false;
                } else if (authorityValue == 1) {
                    // 仅允许Wi-Fi下载
                    if (networkType == 2) {
                        // 流量网络
                        agreeDown = false;
                    }
                }
            }
            if (agreeDown) {
                // 下载接收在文件
                DownLoadEngine.getInstance().doExecutor((MyMessage) message, false);
            }
        }

        voicePlayView.setOnClickListener(v -> playVoice(message));
        voicePlayView.setOnLongClickListener(v -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(v, message);
            }
            return true;
        });
        // 已回复
        if (message.getMsgJson().getIsReply() == 1) {
            // The width is set on both branches because the holder is reused. Replied messages get
            // the general bubble width, and the others get the audio-specific width.
            newMsgLL.setBackgroundResource(message.isSend() ? R.drawable.aurora_text_send_bubble_2 : R.drawable.aurora_text_receive_bubble_2);
            ViewGroup.LayoutParams layoutParams = newMsgLL.getLayoutParams();
            layoutParams.width = newMsgLL.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_width);
            newMsgLL.setLayoutParams(layoutParams);
        } else {
            newMsgLL.setBackgroundResource(message.isSend() ? R.drawable.aurora_text_send_bubble : R.drawable.aurora_text_receive_bubble);
            ViewGroup.LayoutParams layoutParams = newMsgLL.getLayoutParams();
            layoutParams.width = newMsgLL.getResources().getDimensionPixelSize(R.dimen.chat_msg_bubble_width_audio);
            newMsgLL.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only an empty local_url leads to a download. A path that is set but whose file is gone still
     * goes to play().
     */
    public void playVoice(final MESSAGE message) {

        String localFilePath = message.getMsgJson().getLocal_url();
        if (TextUtils.isEmpty(localFilePath)) {
            //文件在本地不存在，尝试下载文件，再播放
            DownLoadEngine.getInstance().doExecutor((MyMessage) message, false);
            // Hands the id to the manager so playback can follow the download; nothing is played
            // here.
            PlayAudioManager.getInstance().setReadyPlayMessageId(message.getMsgId());
        } else {
            // The callback is registered before play() so that onStart reaches this view. LiveBus
            // receives 0 on start, 2 on pause and 1 on completion, and completion also forwards
            // the message to the click listener.
            PlayAudioManager.getInstance().addPlayAudioStatusCallback(new PlayAudioManager.PlayAudioStatusCallback() {
                @Override
                public void onStart(int maxTime) {
                    voicePlayView.setMaxDuration(maxTime);
                    voicePlayView.setType(true);
                    LiveBus.getInstance().post(LiveBusKey.CHAT_AUDIO_PLAY_MESSAGE_SUCCESS_UPDATE_ITEM, 0);
                }

                @Override
                public void onPause() {
                    voicePlayView.setType(false);
                    LiveBus.getInstance().post(LiveBusKey.CHAT_AUDIO_PLAY_MESSAGE_SUCCESS_UPDATE_ITEM, 2);
                }

                @Override
                public void onError() {

                }

                @Override
                public void onComplete() {
                    LiveBus.getInstance().post(LiveBusKey.CHAT_AUDIO_PLAY_MESSAGE_SUCCESS_UPDATE_ITEM, 1);
                    if (mMsgClickListener != null) {
                        mMsgClickListener.onMessageClick(message);
                    }

                }

                @Override
                public void onSeekComplete(int progress) {
                    voicePlayView.setProgress(progress);
                }
            }, localFilePath);

            //更新已读状态
            if (mUnreadStatusTv != null) {
                mUnreadStatusTv.setVisibility(View.GONE);
            }
            // Only received messages change read state. Both the in-memory flag and the stored
            // record are updated, so the badge stays hidden after a rebind.
            if (!message.isSend()) {
                message.setAudioRead(1);
                MessageDao.getInstance().markAudioRead(message.getMsgId());
            }

            PlayAudioManager.getInstance().play(localFilePath);
        }

    }

    public void playVoiceNext(MESSAGE message) {
        playVoice(message);
    }

    /**
     * If the progress belongs to another message while the user drags this bar, the update is
     * dropped so the drag is not overwritten. Otherwise any progress above 0 shows the playing
     * state, and 0 shows stopped.
     */
    public void setProgress(String msgId, int progress) {
        if (!msgId.equals(voiceMsg.getMsgId())) {
            //非同一语音消息进度更新
            if (voicePlayView.isUserDragging()) {
                return;
            }
        }
        //更新播放状态，控制播放动画 true表示播放
        voicePlayView.setType(progress > 0);
        voicePlayView.setProgress(progress);
    }

    public void pauseVoice() {
        mMediaPlayer.pause();
        mSetData = true;
        LiveBus.getInstance().post(LiveBusKey.CHAT_AUDIO_PLAY_MESSAGE_SUCCESS_UPDATE_ITEM, 2);
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }

}
