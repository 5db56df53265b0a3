/*
 * Holds the state of one voice call as a chat target: the party on the other end, whether the call
 * is private, voice and speaker flags, meeting id and mode, and an optional countdown timer. It
 * implements IChat so a call can be passed wherever a chat target is expected, with friend type,
 * mute and top fixed at 0. The timer is given in through setCountDownTimer. startTimerCount,
 * cancelTimer and setTimerOutListener each do nothing while no timer is set, so the timer must be
 * set first for them to have any effect.
 */
package com.belvelio.sasa.common.bean;

import com.belvelio.sasa.common.db.model.IChat;
import com.belvelio.sasa.common.util.AvCountDownTimer;

public class VoiceChatB implements IChat {
    public int targetType;
    public String targetId;


    public String targetName;


    public boolean isPrivate;
    public String targetImage;
    /**
     * Defaults for a new call are voice on, speaker off and not connected.
     */
    public boolean isVoiceOn = true;
    public boolean isSpeerOn = false;
    public long meetingId;//电话会议ID
    public String ucMeetingMode;//通讯模式
    public long uBrocastState = 1L;//自己说话状态
    public long baseTime = 0;
    public boolean isConnect = false;
    private AvCountDownTimer countDownTimer = null;//电话会议倒计时Timer


    public VoiceChatB () {
    }

    /**
     * Sets only the target fields; the meeting fields and flags keep their defaults and the timer
     * stays null until setCountDownTimer.
     */
    public VoiceChatB (int targetType, String targetId, String targetName, String targetImage, boolean isPrivate) {
        this.targetType = targetType;
        this.targetId = targetId;

        this.targetName = targetName;

        this.targetImage = targetImage;
        this.isPrivate = isPrivate;
    }

    @Override
    public boolean isPrivate() {
        return isPrivate;
    }

    @Override
    public int getTargetType() {
      return targetType;

    }

    @Override
    public String getTargetId() {
        return targetId;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public String getTargetImage() {
        return targetImage;
    }


    /**
     * Always 0 for a call, as are getMute and getTop.
     */
    @Override
    public int getFriendType() {
        return 0;
    }

    @Override
    public int getMute() {
        return 0;
    }


    @Override
    public int getTop() {
        return 0;
    }


    public AvCountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(AvCountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    //开始计时
    public void startTimerCount() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    //取消计时
    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The listener is dropped when no timer exists yet. It is not stored for later, so a timer set
     * afterwards through setCountDownTimer will not receive it.
     */
    public void setTimerOutListener(AvCountDownTimer.TimeListener onChronometerTickListener) {
        if (countDownTimer != null) {
            countDownTimer.setTimeListener(onChronometerTickListener);
        }
    }

}
