/*
 * Lists the other participants of a logged call room, which arrives as the Serializable
 * "videoRoom" extra, and lets the user call one of them or all of them. The member list passes
 * through four filters in order: self is removed, duplicate ids are dropped, members with empty
 * nicknames are dropped, and deleted accounts are dropped. Tapping a row opens a voice/video sheet
 * for a one-to-one call. The bottom buttons start a group call with the filtered list and the
 * room's group id, then close the screen.
 */
package com.belvelio.sasa.video.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.base.BaseActivity;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.bean.VideoRoomBean;
import com.belvelio.sasa.common.bean.VideoRoomUserBean;
import com.belvelio.sasa.common.dialog.DialogHelper;
import com.belvelio.sasa.common.friend.CallManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class VideoMemberActivity extends BaseActivity {

    protected RecyclerView recyclerView;
    protected TitleBar titleBar;
    VideoMemberAdapter adapter;
    VideoRoomBean videoRoom = null;
    private LinearLayout voiceCallButton, videoCallButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prepareWindow();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.av_meeting_member_layout);
        videoRoom = (VideoRoomBean) getIntent().getSerializableExtra("videoRoom");
        // Without the extra, members stays the empty list from its initializer.
        if (null != videoRoom)
            members = videoRoom.getParticipantList();
        initViews();
    }

    View sendMeetingView, callLayout;

    protected void initViews() {
        titleBar = findViewById(R.id.titleBar);
        titleBar.setLeftIcon(R.drawable.av_icon_back);
        titleBar.setTitle("History Members");
        titleBar.apply();
        voiceCallButton = (LinearLayout) findViewById(R.id.av_select_member_voice_call);
        videoCallButton = (LinearLayout) findViewById(R.id.av_select_member_video_call);
        sendMeetingView = findViewById(R.id.sendMeetingCallView);
        callLayout = findViewById(R.id.callLL);

        recyclerView = findViewById(R.id.avCallLogList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        videoCallText = (TextView) findViewById(com.belvelio.sasa.video.R.id.video_call_tv);

        // Self is removed first so the caller fallback can fill an empty list. The fallback then
        // goes through the other filters, so a caller with an empty nickname is removed again.
        removeSelfFromMembers();
        // The casts are needed because each filter returns a raw List. Each one changes and
        // returns the same list it was given.
        members = (ArrayList) removeDuplicateMembers(members);
        members = (ArrayList) removeEmptyNameMembers(members);
        members = (ArrayList) removeDeletedMembers(members);
        adapter = new VideoMemberAdapter(members, this);
        recyclerView.setAdapter(adapter);
        adapter.setOnMemberClickListener(new VideoMemberAdapter.OnMemberClickListener() {
            @Override
            public void onMemberClick(VideoRoomUserBean member) {
                if (member != null) {
                    showCallOptions(member);
                }
            }
        });
        voiceCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Friend> friendList = buildFriendList();
                // false selects a voice group call. The screen finishes so it does not stay behind
                // the call.
                CallManager.getInstance().startGroupVideoCall(activity, friendList, false, videoRoom.getGroupId());
                finish();
            }
        });
        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Friend> friendList = buildFriendList();
                CallManager.getInstance().startGroupVideoCall(activity, friendList, true, videoRoom.getGroupId());
                finish();
            }
        });
        titleBar.leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE hides the call bar but keeps its space in the layout.
        if (!AppConfig.enableCache)
            callLayout.setVisibility(View.INVISIBLE);

    }

    private ArrayList<VideoRoomUserBean> members = new ArrayList<VideoRoomUserBean>();
    private TextView videoCallText;

    /**
     * Makes one Friend per filtered member. The "" + concatenation yields a String even for a null
     * id, which becomes the text "null".
     */
    protected List<Friend> buildFriendList() {
        List<Friend> friendList = new ArrayList<Friend>();
        for (VideoRoomUserBean member : members) {
            Friend friend = new Friend();
            friend.setImage(member.getImage());
            friend.setUserId("" + member.getUserId());
            friend.setNickname(member.getNickName());
            friendList.add(friend);
        }
        return friendList;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Walks backwards so that a removal does not shift entries not yet visited. If the list ends
     * up empty and the current user was not the sender, the room's caller is added, built from
     * fromId, fromNickname and fromHeadImg.
     */
    protected void removeSelfFromMembers() {
        //make remove self from members list
        for (int i = members.size() - 1; i > -1; i--) {
            VideoRoomUserBean videoRoomUserBean = members.get(i);
            if (null != videoRoomUserBean && !TextUtils.isEmpty(videoRoomUserBean.getUserId()) && videoRoomUserBean.getUserId().equalsIgnoreCase(UserCookies.getUserInfo().getUserId())) {
                members.remove(i);
            }
        }

        if (members.size() == 0) {
            if (null != videoRoom && !videoRoom.isSender()) {
                VideoRoomUserBean videoRoomUserBean = new VideoRoomUserBean(videoRoom.getFromId(), videoRoom.getFromNickname(), videoRoom.getFromHeadImg());
                members.add(videoRoomUserBean);
            }
        }
    }

    /**
     * For each i, scans j from the end down to i+1 and removes later entries whose id equals entry
     * i's ignoring case, so the first occurrence is kept. For example, ids [a, B, A, b] become [a,
     * B, b] at i=0 and [a, B] at i=1. Entries with empty ids never match anything.
     */
    public List removeDuplicateMembers(List<VideoRoomUserBean> userList) {
        if (null == userList) {
            return null;
        }
        for (int i = 0; i < userList.size() - 1; i++) {
            for (int j = userList.size() - 1; j > i; j--) {
                if (!TextUtils.isEmpty(userList.get(i).getUserId()) && !TextUtils.isEmpty(userList.get(j).getUserId()) && userList.get(j).getUserId().equalsIgnoreCase(userList.get(i).getUserId())) {
                    userList.remove(j);
                }
            }
        }
        return userList;
    }

    /**
     * Removes, back to front, members whose nickname is null or empty.
     */
    public List removeEmptyNameMembers(List<VideoRoomUserBean> userList) {
        if (null == userList) {
            return null;
        }
        for (int i = userList.size() - 1; i > -1; i--) {
            if (TextUtils.isEmpty(userList.get(i).getNickName())) {
                userList.remove(i);
            }
        }
        return userList;
    }

    /**
     * Removes, back to front, members flagged with isDeleted 1.
     */
    public List removeDeletedMembers(List<VideoRoomUserBean> userList) {
        if (null == userList) {
            return null;
        }
        for (int i = userList.size() - 1; i > -1; i--) {
            if (userList.get(i).getIsDeleted() == 1) {
                userList.remove(i);
            }
        }
        return userList;
    }

    /**
     * The sheet lists voice at index 0 and video at index 1, which is the index startCall
     * receives.
     */
    protected void showCallOptions(VideoRoomUserBean currentMember) {
        DialogHelper.showActionSheetArray(context, new String[]{StringUtils2.getString(com.belvelio.sasa.video.R.string.av_voice_call_bt), StringUtils2.getString(com.belvelio.sasa.video.R.string.av_video_call_bt)},
                (dialog, which) -> startCall(currentMember, dialog, which));
    }

    private void startCall(VideoRoomUserBean currentMember, String[] dialog, int which) {
        Friend friend = new Friend();
        friend.setUserId(currentMember.getUserId());
        friend.setImage(currentMember.getImage());
        friend.setNickname(currentMember.getNickName());
        boolean isVideo = false;
        // Index 1 is video; 0 and any other index leave isVideo false and start a voice call.
        switch (which) {
            case 0:
                isVideo = false;
                break;
            case 1:
                isVideo = true;
                break;
        }
        CallManager.getInstance().startVideoCall(VideoMemberActivity.this, friend, isVideo);
    }
}
