/*
 * Renders an audio or video call log entry in the chat list. onBind first writes the status text
 * through setMsgTxtDefault, then picks the call icon from the same call state and the video flag,
 * hides the sending and resend widgets, and attaches click handlers. Both the text and the icon
 * depend on getAvAduioState and on which side of the conversation this holder was built for, so
 * the two mappings must be kept in step when a state is added.
 */
package cn.jiguang.imui.messages.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.R;
import cn.jiguang.imui.messages.MessageListStyle;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.db.model.IMessage;
import com.belvelio.sasa.common.util.AppState;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.util.TimeUtil2;

/**
 * onBind and setMsgTxtDefault both cast the message to MyMessage, so any message bound here must
 * be that type or the cast throws ClassCastException.
 */
public class ItemAVCallLogViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> implements MsgListAdapter.DefaultMessageViewHolder {
    private TextView mMsgTv;
    private ImageView mVoiceCallBg;

    public ItemAVCallLogViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);
        this.mIsSender = isSender;
        mMsgTv = (TextView) itemView.findViewById(R.id.aurora_tv_msgitem_message);
        mVoiceCallBg = (ImageView) itemView.findViewById(R.id.mVoiceCallbg);
    }

    @Override
    public void onBind(final MESSAGE message) {
        super.onBind(message);
        setMsgTxtDefault(message);
        MyMessage imsg = (MyMessage) message;
        int state = imsg.getAvAduioState();
        int isVideo = imsg.isVideo();
        // State 0 always gets the missed-call icon. States 2 and 3 get it only on the receiving
        // side, while the sender sees the normal icon. Every other state, including 1, 4, 5 and 6,
        // gets the normal icon.
        if (state == 0 || state == 2 || state == 3) {
            if (state == 2 || state == 3) {
                if (mIsSender) {
                    changeNormalImgBg(isVideo);
                } else {
                    //对方取消通话,我的方 未接通话
                    changeMissEdCallImgBg(isVideo);
                }
            } else {
                changeMissEdCallImgBg(isVideo);
            }
        } else {
            changeNormalImgBg(isVideo);
        }
        if (mSendingPb != null) {
            mSendingPb.setVisibility(View.GONE);
        }
        if (mResendIb != null) {
            mResendIb.setVisibility(View.GONE);
        }
        // Listeners are set again on each bind so the lambda captures the message shown now, not
        // one from an earlier bind of this reused holder.
        mMsgTv.setOnClickListener(v -> {
            if (mMsgClickListener != null) {
                mMsgClickListener.onMessageClick(message);
            }
        });

        mMsgTv.setOnLongClickListener(v -> {
            if (mMsgLongClickListener != null) {
                mMsgLongClickListener.onMessageLongClick(v, message);
            }
            return true;
        });
    }

    /**
     * An isVideo of 1 selects a video drawable and any other value an audio one. The sender and
     * the receiver each get a different drawable of that kind.
     */
    protected void changeNormalImgBg(int isVideo) {
        if (isVideo == 1) {
            if (mIsSender) {
                mVoiceCallBg.setImageResource(R.drawable.chat_icon_av_video_receive);
            } else {
                mVoiceCallBg.setImageResource(R.drawable.chat_icon_av_video_send);
            }
        } else {
            if (mIsSender) {
                mVoiceCallBg.setImageResource(R.drawable.chat_icon_av_audio_receive);
            } else {
                mVoiceCallBg.setImageResource(R.drawable.chat_icon_av_audio_send);
            }
        }
    }


    protected void changeMissEdCallImgBg(int isVideo) {
        if (isVideo == 1) {
            mVoiceCallBg.setImageResource(R.drawable.av_video_miss_bg);
        } else {
            mVoiceCallBg.setImageResource(R.drawable.av_voice_miss_bg);
        }
    }


    /**
     * Chooses a string resource from the call state and the side; state 4 shows the duration text
     * instead. A state with no branch, or an empty result, falls back to message.getText().
     */
    protected void setMsgTxtDefault(MESSAGE message) {
        MyMessage imsg = (MyMessage) message;
        int state = imsg.getAvAduioState();
        String resultTxt = "";
        LogUtils.logFormattedWithTag("AvCallLogText", imsg.getDuringText());
        if (state == 0) {
            if (mIsSender) {
                resultTxt = StringUtils2.getString(R.string.video_user_call_failed_text);
            } else {
                resultTxt = StringUtils2.getString(R.string.av_call_status_misscall);
            }
        } else if (state == 1) {
            if (mIsSender) {
                resultTxt = StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_info);
            } else {
                resultTxt = StringUtils2.getString(R.string.av_invite_text_meeting_othe_refuse_issende_info);
            }
        } else if (state == 2) {
            if (mIsSender) {
                resultTxt = StringUtils2.getString(R.string.av_invite_text_meeting_othe_cancel_issender_info);
            } else {
                resultTxt = StringUtils2.getString(R.string.av_call_status_misscall);
            }
        } else if (state == 3) {
            if (mIsSender) {
                resultTxt = StringUtils2.getString(R.string.av_invite_text_meeting_no_answer_issender_info);
            } else {
                resultTxt = StringUtils2.getString(R.string.av_call_status_misscall);
            }
        } else if (state == 5) {
            resultTxt = StringUtils2.getString(R.string.video_user_busy_text);
        } else if (state == 6) {
            resultTxt = StringUtils2.getString(R.string.video_user_call_failed_text);
        } else if (state == 4) {
            String during = imsg.getDuringText();
            resultTxt = during;
            // Example: a duration text of "125" is parsed to 125, passed to
            // TimeUtil2.formatDuration, and prefixed with the during-info label and a space. A
            // non-numeric, non-empty text is shown as it stands, and an empty one falls through to
            // getText().
            if (!TextUtils.isEmpty(during) && AppState.isNumeric(during)) {
                String duringStr = TimeUtil2.formatDuration(Long.parseLong(during));
                resultTxt = StringUtils2.getString(R.string.av_invite_meeting_during_info) + " " + duringStr;
            }
        }
        if (!TextUtils.isEmpty(resultTxt)) {
            mMsgTv.setText(resultTxt);
        } else {
            mMsgTv.setText(message.getText());
        }
        if (mResendIb != null) {
            mResendIb.setVisibility(View.GONE);
        }
    }

    @Override
    public void applyStyle(MessageListStyle style) {
        super.applyStyle(style);
    }
}
