/*
 * Models one participant in a video room: identity, room sid, display name with its abbreviation,
 * avatar image, a response state, a microphone flag and an optional countdown timer. setName keeps
 * defaultName in step by abbreviating any non-empty name. getUserDetails looks the identity up
 * through FriendInfoManager, copies the friend's name and image into this object and refreshes a
 * passed adapter. It then persists name and image for the room through
 * updateVideoRoomUserNameAndImgBySidAndUserId, which inserts a VideoRoomUserBean row when none
 * exists for the sid and user, or updates the existing one.
 */
package com.fendano.video.bean;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.video.database.VideoRoomUserDao;
import com.fendano.video.call.NameAbbreviationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class TyParticipant implements Serializable {
    /**
     * Business unique identifier
     */
    private String identity;
    /**
     * Room unique identifier
     */
    private String sid;
    /**
     * Real nickname
     */
    private String name;
    /**
     * Abbreviation of the name
     */
    private String defaultName;
    /**
     * Profile picture
     */
    private String image;
    /**
     * Responding status, default 4
     */
    private int state = 4;
    /**
     * Current microphone status
     */
    private boolean voiceState;
    /**
     * Null until setCountDownTimer is called; startTimerCount, cancelTimer and setTimerOutListener
     * all do nothing while it is null.
     */
    private AvCountDownTimer countDownTimer = null;

    public TyParticipant(String identity, String sid, String image) {
        this.identity = identity;
        this.sid = sid;
        this.image = image;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isVoiceState() {
        return voiceState;
    }

    public void setVoiceState(boolean voiceState) {
        this.voiceState = voiceState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // A null or empty name leaves the previous defaultName in place rather than clearing it.
        if (!TextUtils.isEmpty(name)) {
            setDefaultName(NameAbbreviationUtil.abbreviate(name));
        }
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public AvCountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(AvCountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    public void startTimerCount() {
        // Skips a timer that is already running, so repeated calls do not restart it.
        if (countDownTimer != null && !countDownTimer.isRunning()) {
            countDownTimer.start();
        }
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Cleared after cancelling, so a later startTimerCount does nothing until a new timer
            // is set.
            countDownTimer = null;
        }
    }

    /**
     * Attaches only to the current timer, so call it after setCountDownTimer; a timer set later
     * will not carry this listener.
     */
    public void setTimerOutListener(AvCountDownTimer.TimeListener listener) {
        if (countDownTimer != null) {
            countDownTimer.setTimeListener(listener);
        }
    }

    public void getUserDetails(RecyclerView.Adapter adapter) {
        // Without an identity there is nothing to look up, so no lookup, adapter refresh or save
        // happens.
        if (TextUtils.isEmpty(identity)) {
            return;
        }
        FriendInfoManager.initHandlers().findFriend(identity, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                // An unknown friend leaves name, image and the stored row untouched.
                if (friend == null) return;
                setName(friend.getRemarkOrNickName());
                //设置名字
                name =friend.getRemarkOrNickName();
                image = friend.getTargetImage();
                // Refreshes the whole list, because this object holds no adapter position of its
                // own.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                //保存数据库
                updateVideoRoomUserNameAndImgBySidAndUserId(sid, identity, friend.getRemarkOrNickName(), friend.getImage(),"");
            }
        });
    }


    /**
     * Saves the user of the room, or updates the nickname and image of an already saved one.
     */
    public synchronized void updateVideoRoomUserNameAndImgBySidAndUserId(final String roomSid, final String userId, final String nickName, final String image, final String mobile) {
        // Without a room sid there is no key for the row, so nothing is read or written.
        if (TextUtils.isEmpty(roomSid)) {
            return;
        }
        VideoRoomUserDao.getInstance().findUserInRoom(roomSid, userId, new FindMultiCallback<VideoRoomUserBean>() {
            @Override
            public void onFinish(List<VideoRoomUserBean> connectionLogsBeans) {
                // With no row yet for this sid and user, one is inserted from the given id,
                // nickname, image and sid; the mobile argument is stored on neither path.
                if (connectionLogsBeans == null || connectionLogsBeans.size() == 0) {
                    ArrayList<VideoRoomUserBean> actorList = new ArrayList<>();
                    actorList.add(new VideoRoomUserBean(userId, nickName, image, roomSid));
                    VideoRoomUserDao.getInstance().saveUsers(actorList);
                } else {
                    // An existing row has only its nickname and image updated; the affected-row
                    // count is ignored.
                    VideoRoomUserDao.getInstance().updateNickNameAndImage(roomSid, userId, nickName, image, new UpdateOrDeleteCallback() {
                        @Override
                        public void onFinish(int rowsAffected) {
                        }
                    });
                }
            }
        });
    }

}
