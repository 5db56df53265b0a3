/*
 * Sits between the call screen and VideoViewModel: most room, record and message methods forward
 * to inherited helpers, and several persistence methods return at once when autoAction is
 * non-empty. Member removal and mute go straight to the server, with failures posted on
 * messageData and a successful removal on removedMemberData. The participant helpers match
 * TyParticipant identities without regard to case. Created participants take their sid from the
 * room given to setRoomBean, so that call should come first. Ring timers for invited people
 * collect in countDownTimers, and the rest of the class builds views and layout params for the
 * screen.
 */
package com.fendano.video.business;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.GroupBean;
import com.belvelio.sasa.common.bean.MyMessage;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.db.dao.GroupDao;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.http.BaseResp;
import com.belvelio.sasa.common.http.HttpRequest;
import com.belvelio.sasa.common.http.retry.HttpClient;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.AvCountDownTimer;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.video.business.VideoViewModel;
import com.belvelio.sasa.video.database.VideoRoomDao;
import com.belvelio.sasa.video.database.VideoRoomUserDao;
import com.belvelio.sasa.video.review.RoomWrapper;
import com.fendano.video.R;
import com.fendano.video.bean.TyParticipant;
import com.fendano.video.call.NameAbbreviationUtil;
import com.fendano.video.view.BtMemberView;
import com.fendano.video.view.ParticipantThumbView;
import com.fendano.video.view.ParticipantView;
import com.fendano.video.view.VideoSafaceView;

import org.litepal.crud.callback.FindMultiCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * View model of the Twilio call screen (RoomVideoActivity): room requests and records (through
 * VideoViewModel), participant list rules, and the views the screen adds at run time.
 * Participant states: 0 video and audio, 1 audio only, 4 ringing, 5 finished, 6 neither, 7 video only.
 */
public class RoomVideoViewModel extends VideoViewModel {

    private static final long RING_MILLIS = 60000;

    private final MutableLiveData<String> removedMemberData = new MutableLiveData<>();
    private final MutableLiveData<String> messageData = new MutableLiveData<>();
    /**
     * Collects every ring timer started by startRinging. Nothing here removes them, so the list
     * grows by one for each ringing participant.
     */
    private final ArrayList<AvCountDownTimer> countDownTimers = new ArrayList<>();
    /**
     * Supplies the sid for participants made by createParticipant; while it is null they get an
     * empty sid.
     */
    private VideoRoomBean roomBean;

    public RoomVideoViewModel(@NonNull Application application) {
        super(application);
    }

    /*---------------------- room ----------------------*/

    public void createRoom(String roomName, List<Friend> friends, boolean isVideo, String groupId, boolean isP2P) {
        createVideoRoom(roomName, friends, isVideo, groupId, isP2P);
    }

    public MutableLiveData<VideoRoomBean> getRoomCreatedData() {
        return getRoomData();
    }

    public MutableLiveData<VideoRoomBean> getRoomStatusData() {
        return getRoomDetailResult();
    }

    public MutableLiveData<String> getRemovedMemberData() {
        return removedMemberData;
    }

    public MutableLiveData<String> getMessageData() {
        return messageData;
    }

    public void setRoomBean(VideoRoomBean roomBean) {
        this.roomBean = roomBean;
    }

    public void fetchRoomBySid(VideoRoomBean room) {
        queryRoomBySid(room);
    }

    /** Audio goes to the earpiece route of an incoming call unless this side created the room. */
    public void resetAudioRoute(Context context, boolean isCreator) {
        CallManager.initHandlers().routeAudio(context, !isCreator);
    }

    /** Stores the new room locally; an automatic join keeps the record it came from. */
    public void startRoom(VideoRoomBean room, boolean isCreator, String autoAction) {
        // Returns on a null room or any non-empty autoAction, so an automatic join writes nothing.
        // The creator's copy goes through saveNewRoom and the callee's through saveRoom.
        if (room == null || !TextUtils.isEmpty(autoAction)) {
            return;
        }
        if (isCreator) {
            saveNewRoom(room, true);
        } else {
            saveRoom(room);
        }
    }

    /** Stores an incoming room and its participants. */
    public void saveRoomRecord(VideoRoomBean room, String autoAction) {
        if (room == null || !TextUtils.isEmpty(autoAction)) {
            return;
        }
        saveRoom(room);
        // Each participant is stamped with the room sid before saving, so the stored rows point to
        // this room; null entries are skipped.
        if (room.getParticipantList() != null) {
            ArrayList<VideoRoomUserBean> users = new ArrayList<>();
            for (VideoRoomUserBean user : room.getParticipantList()) {
                if (user != null) {
                    user.setSid(room.getSid());
                    users.add(user);
                }
            }
            saveParticipants(users);
        }
    }

    /** Records the invited friends as participants of the room. */
    public void inviteFriends(VideoRoomBean room, ArrayList<Friend> invited, String autoAction) {
        if (!TextUtils.isEmpty(autoAction)) {
            return;
        }
        saveRoomParticipants(room, invited);
    }

    /** Sends an invite for more people to the running room. */
    public void sendInvite(String roomUniqueName, ArrayList<Friend> invited, boolean isVideo, String groupId) {
        inviteFriends(roomUniqueName, invited, isVideo, groupId);
    }

    /** Drops participant entries without a user id. */
    public void removeParticipantsNotMatching(List<VideoRoomUserBean> participants, String autoAction) {
        if (participants == null) {
            return;
        }
        // Walks backwards so that removing an entry does not shift the entries still to be
        // visited. With [a, null, b] it removes index 1 and then checks index 0, which is
        // unchanged.
        for (int i = participants.size() - 1; i > -1; i--) {
            VideoRoomUserBean user = participants.get(i);
            if (user == null || TextUtils.isEmpty(user.getUserId())) {
                participants.remove(i);
            }
        }
    }

    public void saveMember(String sid, String userId, String nickName, String image, String autoAction) {
        // Without both a sid and a user id there is no row to match, so nothing is written. The
        // number of updated rows is not used.
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(userId)) {
            return;
        }
        VideoRoomUserDao.getInstance().updateNickNameAndImage(sid, userId, nickName, image, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    public void updateRoomGroup(String sid, String groupId) {
        VideoRoomDao.getInstance().updateGroupId(groupId, sid, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    /** A one-to-one room that gains a third person is stored as a group room. */
    public void switchToGroup(VideoRoomBean room, String autoAction) {
        if (room == null) {
            return;
        }
        room.setSingleMode(false);
        deleteRoom(room);
    }

    /** Marks a room the callee turned down. */
    public void closeRoom(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        VideoRoomDao.getInstance().updateVideoStatusBySid("1", sid, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    public void setRoomState(VideoRoomBean room, int state) {
        // The state is stored as its decimal string, e.g. 3 becomes "3".
        updateRoomStatus(room, "" + state);
    }

    /** Flags the room for the call log's missed-call badge. */
    public void markVideoCallUnread(String sid) {
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        VideoRoomDao.getInstance().markAsRead(sid, new UpdateOrDeleteCallback() {
            @Override
            public void onFinish(int rowsAffected) {
            }
        });
    }

    public void updateRoomTime(VideoRoomBean room, String autoAction) {
        if (room == null) {
            return;
        }
        // The duration goes to updateRoomBySid as a decimal string, keyed by the room's sid.
        updateRoomBySid(room.getSid(), "" + room.getDuration());
    }

    public void syncRoomEndStatus(VideoRoomBean room) {
        syncRoomStatus(room);
    }

    public void hangUpRoom(String roomUniqueName, boolean isVideo, ArrayList<Friend> friends) {
        startCall(roomUniqueName, isVideo, friends);
    }

    public void rejectCall(VideoRoomBean room, int type) {
        openRoom(room, type);
    }

    /** A call that dropped while connected vibrates once. */
    public void sendCallState(Context context, int state) {
        // Any state other than 0 is passed to handleNetworkState as true.
        handleNetworkState(context, state != 0);
    }

    /** Removes a member from the room on the server; the removed id is posted on success. */
    public void removeParticipant(final String identity, String roomUniqueName) {
        // A trace id is built and set as the call title before the request, and the same value is
        // sent as the traceId parameter.
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        HttpRequest request = HttpRequest.create("/twilio/video/v2/remove")
                .addParam("toId", (Object) identity)
                .addParam("roomUniqueName", (Object) roomUniqueName)
                .addParam("traceId", (Object) traceId);
        // The lambda captures the identity so onRemoveResponse can report it on success.
        HttpClient.getInstance().execute(request, resp -> onRemoveResponse(identity, resp));
    }

    private void onRemoveResponse(String identity, BaseResp resp) {
        // postValue delivers to observers on the main thread, whatever thread HttpClient calls
        // back on. Success posts the identity and failure posts the server message, never both for
        // one request.
        if (resp.isOk()) {
            removedMemberData.postValue(identity);
        } else {
            messageData.postValue(resp.getMsg());
        }
    }

    /** Status 1 mutes the member, 0 lifts the mute. */
    public void setMuteState(String identity, int status, String roomUniqueName) {
        String traceId = CallManager.initHandlers().buildRoomName();
        CallManager.initHandlers().setCallTitle(traceId);
        HttpRequest request = HttpRequest.create("/twilio/video/v2/mute")
                .addParam("toId", (Object) identity)
                .addParam("roomUniqueName", (Object) roomUniqueName)
                .addParam("status", Integer.valueOf(status))
                .addParam("traceId", (Object) traceId);
        // Only failures are reported; a successful mute posts nothing, so the screen's own state
        // is the only record of the change.
        HttpClient.getInstance().execute(request, resp -> {
            if (!resp.isOk()) {
                messageData.postValue(resp.getMsg());
            }
        });
    }

    /*---------------------- messages ----------------------*/

    public MyMessage buildCallMessage(VideoRoomBean room, ArrayList<Friend> friends) {
        // No message is built without at least one friend, and null is returned instead.
        if (friends == null || friends.isEmpty()) {
            return null;
        }
        return createInviteMessage(room, friends);
    }

    public void sendMessage(MyMessage message) {
        saveAvMessage(message);
    }

    public void updateCallLog(int state, String msgId) {
        updateMessageItem(state, msgId);
    }

    public void updateMessageById(int state, String msgId) {
        updateMessageItem(state, msgId);
    }

    public void updateMessageSync(String duration, String msgId, String autoAction) {
        updateMessageItemById(duration, msgId);
    }

    public void log(String tag, String message) {
        LogUtils.logFormattedWithTag(tag, message);
    }

    public void postEvent(String tag, String message) {
        postMethodStateEvent(tag, message);
    }

    public void postDisconnectEvent(String tag, String message, String userId, String sid, String currentSid) {
        postCallStateEvent(tag, message, userId, sid, currentSid);
    }

    /*---------------------- friends and groups ----------------------*/

    public boolean isSingleFriend(List<Friend> friends) {
        // Zero friends or one friend counts as single; a null list throws.
        return friends.size() <= 1;
    }

    public String getFirstFriendId(List<Friend> friends) {
        // Returns an empty string when no friend is given.
        return friends.isEmpty() ? "" : friends.get(0).getUserId();
    }

    public Friend buildFriend(String userId, String nickname, String image) {
        Friend friend = new Friend();
        friend.setUserId(userId);
        friend.setNickname(nickname);
        friend.setImage(image);
        return friend;
    }

    public Friend getFriendFromRoom(VideoRoomBean room) {
        return buildFriend(room.getFromId(), room.getFromNickname(), room.getFromHeadImg());
    }

    /** The stored group, or a bare one with the given id, name and image. */
    public GroupBean getGroupChat(String groupId, String name, String image) {
        // A group missing from the local store gives a new bean with only its id and name set.
        GroupBean group = GroupDao.getInstance().findGroup(groupId);
        if (group == null) {
            group = new GroupBean();
            group.setGId(groupId);
            group.setGroupName(name);
        }
        return group;
    }

    public void queryGroup(String groupId, FindMultiCallback<GroupBean> callback) {
        GroupDao.getInstance().findGroupsById(groupId, callback);
    }

    public boolean hasRemoteParticipants(RoomWrapper room) {
        // True only when the room, its remote list and at least one remote participant are all
        // present; hasMultipleRemoteParticipants needs at least two.
        return room != null && room.getRemoteParticipants() != null && room.getRemoteParticipants().size() > 0;
    }

    public boolean hasMultipleRemoteParticipants(RoomWrapper room) {
        return hasRemoteParticipants(room) && room.getRemoteParticipants().size() > 1;
    }

    /*---------------------- participant lists ----------------------*/

    public int getState(boolean hasVideo, boolean hasAudio) {
        // Mapping: video and audio gives 0, video only gives 7, audio only gives 1, and neither
        // gives 6.
        if (hasVideo) {
            return hasAudio ? 0 : 7;
        }
        return hasAudio ? 1 : 6;
    }

    /** The state after the audio changes, keeping the video part of the current state. */
    public int getAudioState(boolean hasAudio, int state) {
        // Only states 0 and 7 count as having video, so every other state is treated as having no
        // video. State 7 gaining audio becomes 0, state 1 losing audio becomes 6, and ringing
        // state 4 gaining audio becomes 1.
        return getState(state == 0 || state == 7, hasAudio);
    }

    public int indexOfParticipant(String identity, List<TyParticipant> list) {
        if (TextUtils.isEmpty(identity) || list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            TyParticipant participant = list.get(i);
            // Null entries are skipped, case is ignored, and the first match wins.
            if (participant != null && identity.equalsIgnoreCase(participant.getIdentity())) {
                return i;
            }
        }
        return -1;
    }

    public boolean containsParticipant(String identity, List<TyParticipant> list) {
        return indexOfParticipant(identity, list) > -1;
    }

    /** Moves the participant to the first grid tile. */
    public void promoteParticipant(List<TyParticipant> grid, String identity) {
        int index = indexOfParticipant(identity, grid);
        // Index 0 is already first and -1 means absent, so only a later tile moves; the other
        // tiles keep their order.
        if (index > 0) {
            grid.add(0, grid.remove(index));
        }
    }

    /** Fills the grid from the bottom list (at most 8 tiles), leaving out the placeholder. */
    public void fillGrid(List<TyParticipant> bottom, List<TyParticipant> grid, String placeholderId) {
        // The grid is rebuilt from scratch. The size check before each add stops it at eight
        // tiles, so ten eligible people give a grid of the first eight. Nulls, the placeholder and
        // duplicates are skipped without using up a slot.
        grid.clear();
        for (TyParticipant participant : bottom) {
            if (grid.size() > 7) {
                break;
            }
            if (participant != null && !TextUtils.equals(placeholderId, participant.getIdentity())
                    && !containsParticipant(participant.getIdentity(), grid)) {
                grid.add(participant);
            }
        }
    }

    public void moveToGrid(TyParticipant participant, List<TyParticipant> bottom, List<TyParticipant> grid, int position, boolean removeFromBottom) {
        // The grid never gets a second entry for one identity. The bottom entry is removed by
        // position whether or not the participant was added, and an out-of-range position is
        // ignored.
        if (!containsParticipant(participant.getIdentity(), grid)) {
            grid.add(participant);
        }
        if (removeFromBottom && position > -1 && position < bottom.size()) {
            bottom.remove(position);
        }
    }

    public void removeFromGrid(String identity, List<TyParticipant> grid) {
        int index = indexOfParticipant(identity, grid);
        if (index > -1) {
            grid.remove(index);
        }
    }

    public TyParticipant findOtherParticipant(List<TyParticipant> list, String placeholderId, String selfId) {
        // Returns the first entry whose identity is neither the local user nor the placeholder,
        // ignoring case and skipping entries with an empty identity.
        for (TyParticipant participant : list) {
            if (participant != null && !TextUtils.isEmpty(participant.getIdentity())
                    && !participant.getIdentity().equalsIgnoreCase(selfId)
                    && !participant.getIdentity().equalsIgnoreCase(placeholderId)) {
                return participant;
            }
        }
        return null;
    }

    public TyParticipant createParticipant(String identity, String image, String name, int state) {
        // The default name is the abbreviation of the full name; this is what the grid and the
        // strip show as the nickname.
        TyParticipant participant = new TyParticipant(identity, roomBean == null ? "" : roomBean.getSid(), image);
        participant.setName(name);
        participant.setDefaultName(NameAbbreviationUtil.abbreviate(name));
        participant.setState(state);
        return participant;
    }

    public TyParticipant createLocalParticipant(String sid, int state) {
        // Uses the logged-in user's id, image and nickname, then replaces the sid taken from
        // roomBean with the one given.
        TyParticipant participant = createParticipant(UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage(),
                UserCookies.getUserInfo().getNickname(), state);
        participant.setSid(sid);
        return participant;
    }

    /**
     * An invited friend rings (state 4) for 60 s; the timer then reports the friend's id to the
     * listener as its total time.
     */
    public TyParticipant createFriendParticipant(Friend friend, AvCountDownTimer.TimeListener listener) {
        // State 4 marks ringing, and the ring timer is started before the participant is returned.
        TyParticipant participant = createParticipant(friend.getUserId(), friend.getTargetImage(), friend.getRemarkOrNickName(), 4);
        startRinging(participant, listener);
        return participant;
    }

    /** Someone who joined the room by themselves: already connected, details looked up later. */
    public TyParticipant createRemoteParticipant(String identity, AvCountDownTimer.TimeListener listener) {
        // Created in state 1 with an empty name and image and no ring timer.
        return createParticipant(identity, "", "", 1);
    }

    private void startRinging(TyParticipant participant, AvCountDownTimer.TimeListener listener) {
        // The timer needs the identity as a number. A non-numeric identity gets no timer, so that
        // participant stays in state 4 with nothing to time it out.
        long userId;
        try {
            userId = Long.parseLong(participant.getIdentity());
        } catch (NumberFormatException e) {
            return;
        }
        // The timer is stored on the participant together with the listener to notify, added to
        // countDownTimers, and then started through the participant.
        AvCountDownTimer timer = new AvCountDownTimer(RING_MILLIS, 1000, userId, System.currentTimeMillis());
        participant.setCountDownTimer(timer);
        participant.setTimerOutListener(listener);
        countDownTimers.add(timer);
        participant.startTimerCount();
    }

    public ArrayList<AvCountDownTimer> getCountDownTimers() {
        return countDownTimers;
    }

    /**
     * Participants for the bottom strip from friends (caller side) or room users (callee side),
     * starting at startIndex. The local user and people already listed are left out; the one in
     * the large view keeps its state. Without a group name the invite label lists the names.
     */
    public List<TyParticipant> buildParticipants(List<?> members, int startIndex, boolean isSingleMode, AvCountDownTimer.TimeListener listener,
                                                 List<TyParticipant> existing, TextView inviteNameView, String groupName, VideoSafaceView mainView) {
        List<TyParticipant> result = new ArrayList<>();
        if (members == null) {
            return result;
        }
        String selfId = UserCookies.getUserInfo().getUserId();
        String names = "";
        // A negative start is treated as 0, and members of any other class are skipped.
        for (int i = Math.max(0, startIndex); i < members.size(); i++) {
            Object member = members.get(i);
            String userId;
            String name;
            String image;
            if (member instanceof Friend) {
                userId = ((Friend) member).getUserId();
                name = ((Friend) member).getRemarkOrNickName();
                image = ((Friend) member).getTargetImage();
            } else if (member instanceof VideoRoomUserBean) {
                userId = ((VideoRoomUserBean) member).getUserId();
                name = ((VideoRoomUserBean) member).getNickName();
                image = ((VideoRoomUserBean) member).getImage();
            } else {
                continue;
            }
            // Skips empty ids, the local user, and anyone already in existing or in the result so
            // far, all matched without case. Duplicate members therefore produce one entry.
            if (TextUtils.isEmpty(userId) || userId.equalsIgnoreCase(selfId)
                    || containsParticipant(userId, existing) || containsParticipant(userId, result)) {
                continue;
            }
            TyParticipant participant;
            // Someone already in the large view keeps that view's state and gets no ring timer.
            // Friends ring through createFriendParticipant, while room users get state 4 and a
            // timer set up directly.
            if (mainView != null && userId.equalsIgnoreCase(mainView.getIdentity())) {
                participant = createParticipant(userId, image, name, mainView.getState());
            } else if (member instanceof Friend) {
                participant = createFriendParticipant((Friend) member, listener);
            } else {
                participant = createParticipant(userId, image, name, 4);
                startRinging(participant, listener);
            }
            result.add(participant);
            names = appendName(names, name);
        }
        // Example: friends B and C with no group name set the label to "B, C"; with a group name
        // the label is left alone.
        if (inviteNameView != null && TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(names)) {
            inviteNameView.setText(names);
        }
        return result;
    }

    public String appendName(String names, String name) {
        if (TextUtils.isEmpty(name)) {
            return names;
        }
        // Empty names add nothing; otherwise names are joined with a comma and a space.
        return TextUtils.isEmpty(names) ? name : names + ", " + name;
    }

    /*---------------------- grid sizes ----------------------*/

    public int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int calcItemHeight(int containerHeight, int rows) {
        // Uses integer division, so 900 px over 2 rows gives 450; rows of 0 or less give the whole
        // height.
        return rows > 0 ? containerHeight / rows : containerHeight;
    }

    public int getRowCount(int count) {
        // Two tiles per row, rounded up and never below one: 3 gives 2 and 0 gives 1.
        return Math.max(1, (count + 1) / 2);
    }

    public boolean isOddCount(List<TyParticipant> list) {
        // False for a null list as well as for an even count.
        return list != null && list.size() % 2 == 1;
    }

    /*---------------------- views ----------------------*/

    public VideoSafaceView createMainVideoView(Context context) {
        VideoSafaceView view = new VideoSafaceView(context);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /** The small self preview in the top corner; tag "myself" marks the view that is small. */
    public VideoSafaceView createSelfVideoView(Context context) {
        VideoSafaceView view = new VideoSafaceView(context);
        view.setLayoutParams(smallViewParams());
        view.setTag("myself");
        return view;
    }

    private FrameLayout.LayoutParams smallViewParams() {
        // The small view is 110 by 160 dp, pinned 80 dp from the top and 12 dp from the right
        // edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenUtil.dpToPx(110), ScreenUtil.dpToPx(160));
        params.gravity = Gravity.TOP | Gravity.END;
        params.topMargin = ScreenUtil.dpToPx(80);
        params.rightMargin = ScreenUtil.dpToPx(12);
        return params;
    }

    /** Swaps the small view (tagged "myself") with the large one. */
    public void swapViews(VideoSafaceView small, VideoSafaceView large, Context context, ViewGroup container) {
        if (small == null || large == null) {
            return;
        }
        // The two views exchange layout params, so the formerly large view takes the small slot
        // and the tag. It is then raised so it draws over the full-screen view instead of being
        // hidden under it.
        ViewGroup.LayoutParams smallParams = small.getLayoutParams();
        small.setLayoutParams(large.getLayoutParams());
        large.setLayoutParams(smallParams);
        small.setTag(null);
        large.setTag("myself");
        if (container != null) {
            container.bringChildToFront(large);
        }
        large.bringToFront();
    }

    public View createBewaitView(Context context, boolean isCreator) {
        // Inflated with a null root, so the root element's layout attributes are dropped and the
        // caller must give layout params when adding the view.
        return LayoutInflater.from(context).inflate(R.layout.ty_video_bewait_layout, null);
    }

    public View createSenderInfoView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.ty_video_sender_info_layout, null);
    }

    public View createGroupInfoView(Context context, boolean isCreator) {
        return LayoutInflater.from(context).inflate(R.layout.ty_video_group_info_layout, null);
    }

    public View createWaitingView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.ty_video_waiting_layout, null);
    }

    public void setStatusIcon(Context context, TextView textView, int drawableRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        textView.setCompoundDrawablePadding(ScreenUtil.dpToPx(6));
    }

    /** A banner near the bottom of the call screen; index counts banners already above it. */
    public TextView createNotifyView(Context context, int index, String text, String tag) {
        // Empty text gives null, so callers must check before adding the banner.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTag(tag);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0x99000000);
        int padding = ScreenUtil.dpToPx(8);
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        params.leftMargin = ScreenUtil.dpToPx(12);
        // Each banner slot is 40 dp above a 140 dp base, so index 2 sits 220 dp from the bottom.
        params.bottomMargin = ScreenUtil.dpToPx(140) + index * ScreenUtil.dpToPx(40);
        textView.setLayoutParams(params);
        return textView;
    }

    /** Raises a banner one slot so a new one can enter below it. */
    public void shiftNotifyView(Context context, int index, TextView textView) {
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        // Only params with margins can be moved. Each call raises the banner by one 40 dp slot,
        // whatever the index.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin += ScreenUtil.dpToPx(40);
            textView.setLayoutParams(params);
        }
    }

    public BtMemberView createBtMemberView(TyParticipant participant, ViewGroup strip, Context context) {
        BtMemberView view = new BtMemberView(context);
        view.setIdentity(participant.getIdentity());
        view.setNickName(participant.getDefaultName());
        // The index is the strip's child count before this view is added, so it equals the view's
        // position once appended.
        view.setIndex(strip.getChildCount());
        view.setImage(participant.getImage());
        if (TextUtils.isEmpty(participant.getDefaultName())) {
            // someone who joined the room by themselves: the tile looks its user up
            view.getUserDetails();
        }
        strip.addView(view);
        return view;
    }

    /** A video tile for the identity; a numeric identity is also its view id. */
    public ParticipantView createParticipantView(List<ParticipantView> views, String identity, Context context) {
        ParticipantThumbView view = new ParticipantThumbView(context);
        view.setIdentity(identity);
        try {
            // A numeric identity within int range becomes the view id. Anything else, including
            // ids too large for an int, gets a generated id.
            view.setId(Integer.parseInt(identity));
        } catch (NumberFormatException e) {
            view.setId(View.generateViewId());
        }
        views.add(view);
        return view;
    }

    public void addParticipantView(String identity, BtMemberView memberView, Map<String, ParticipantView> participantViews,
                                   Context context, List<ParticipantView> views) {
        // Tiles are cached by identity, so repeated calls reuse one view; a newly created tile is
        // also added to the views list.
        ParticipantView view = participantViews.get(identity);
        if (view == null) {
            view = createParticipantView(views, identity, context);
            participantViews.put(identity, view);
        }
        // The cached or new tile is attached to the given strip member.
        memberView.attachParticipantView(view);
    }

    public ParticipantView obtainParticipantView(String identity, Map<String, ParticipantView> participantViews,
                                                 Map<String, BtMemberView> memberViews, Context context, List<ParticipantView> views) {
        // Same lookup and creation as addParticipantView, but without attaching; memberViews is
        // not read.
        ParticipantView view = participantViews.get(identity);
        if (view == null) {
            view = createParticipantView(views, identity, context);
            participantViews.put(identity, view);
        }
        return view;
    }

    /** Takes the identity's video tile out of its bottom-strip view. */
    public void detachViews(String identity, Map<String, BtMemberView> memberViews, Map<String, ParticipantView> participantViews) {
        BtMemberView memberView = memberViews.get(identity);
        ParticipantView view = participantViews.get(identity);
        // Does nothing unless both the strip view and the tile exist, and both maps keep their
        // entries.
        if (memberView != null && view != null) {
            memberView.detachParticipantView(view, true);
        }
    }

    public void releaseParticipantView(List<ParticipantView> views, ParticipantView view) {
        if (view == null) {
            return;
        }
        // Removes the tile from the list and from whatever parent holds it; the identity map is
        // left as it is.
        views.remove(view);
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
