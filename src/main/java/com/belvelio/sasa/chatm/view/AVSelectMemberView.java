/*
 * Member-selection strip that shows the chosen friends as avatar chips in a horizontal scroll row,
 * with a count label and either a confirm bar or voice and video call buttons. The selected Friend
 * objects are kept in selectedFriends. setSelectedMembers and setMembersAndLabel rebuild both the
 * chips and that list, and every button passes the same list to the registered SelectCallback. A
 * chip's remove icon only reports its Friend through onRemoveMember, and the strip changes only
 * when the caller sets a new list.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.AppConfig;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.common.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AVSelectMemberView extends LinearLayout{

    private RelativeLayout rootLayout;

    private LinearLayout contentLayout;
    private HorizontalScrollView scrollView;
    private TextView doneText;
    private SelectCallback callback;
    private LinearLayout voiceCallLayout,sureLayout;
    private LinearLayout videoCallLayout,callLayout;
    protected TextView videoCallText;
    private TextView memberNumText;

    private int fixedMaxMember = 5;

    private int hasSelect = 0; //subtracted from the maximum member count

    /**
     * getFriendList returns this list itself, and setFriendList replaces it without rebuilding the
     * chips, so the chips and the list can differ.
     */
    private List<Friend> selectedFriends = new ArrayList<>();

    public AVSelectMemberView(Context context) {
        super(context);
        initViews();
    }

    public AVSelectMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AVSelectMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.av_view_select_member, this);

        rootLayout= (RelativeLayout) findViewById(R.id.av_select_member_rl);

        contentLayout = (LinearLayout) findViewById(R.id.av_ll_content);
        scrollView = (HorizontalScrollView) findViewById(R.id.av_hsv);

        doneText = (TextView) findViewById(R.id.av_done);
        // Confirming hands over the current list through onDoneClick.
        doneText.setOnClickListener(this::onDoneClick);

        voiceCallLayout = (LinearLayout) findViewById(R.id.av_select_member_voice_call);
        videoCallLayout = (LinearLayout) findViewById(R.id.av_select_member_video_call);
        videoCallText= (TextView) findViewById(R.id.video_call_tv);
        memberNumText= (TextView) findViewById(R.id.member_num_tv);

        sureLayout = (LinearLayout)findViewById(R.id.sureLL);
        callLayout= (LinearLayout) findViewById(R.id.callLL);



        voiceCallLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    // The callback receives the live list, not a copy.
                    callback.onVoiceCallClick(view,selectedFriends);
                }
            }
        });

        videoCallLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.onVideoCallClick(view,selectedFriends);
                }
            }
        });

    }


    //on sure click listener
    private void onDoneClick(View v){
        if(callback != null){
            callback.onDoneSelected(selectedFriends);
        }

    }

    public void addMember(Friend friend) {
        // Adds only a chip and leaves selectedFriends unchanged. The scroll is posted so it runs
        // after layout, once the row includes the new chip's width.
        contentLayout.addView(new SelectedMemberItem(getContext(), friend, itemClickListener));
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_RIGHT));
    }

    public void setSelectedMembers(List<Friend> friends) {
        contentLayout.removeAllViews();
        // friends must not be the list from getFriendList, because clearing it here would empty it
        // before the loop.
        selectedFriends.clear();

        for (Friend friend : friends) {
            // This writes the remark name into the caller's own Friend object when it has no
            // nickname.
            if(StringUtils2.isEmpty(friend.getNickname()) && StringUtils2.isNotEmpty(friend.getRemarkName())){
                    friend.setNickname(friend.getRemarkName());
                }

            addMember(friend);

        }
        selectedFriends.addAll(friends);

        // Once enableLocation is set, the limit becomes 20 on every call, overriding any value
        // given to setMaxMember.
        if(AppConfig.enableLocation){
            maxMember = 20;
        }

        // Example: with 3 friends, hasSelect 2 and maxMember 20, the label reads "3/18".
        memberNumText.setText(selectedFriends.size() + "/" + (maxMember - hasSelect));
    }

    /**
     * Rebuilds the same way as setSelectedMembers, but leaves maxMember unchanged.
     */
    public void setMembersAndLabel(List<Friend> friends,String voiceLabel) {
        contentLayout.removeAllViews();
        selectedFriends.clear();

        for (Friend friend : friends) {
            if(StringUtils2.isEmpty(friend.getNickname()) && StringUtils2.isNotEmpty(friend.getRemarkName())){
                friend.setNickname(friend.getRemarkName());
            }
            addMember(friend);

        }
        selectedFriends.addAll(friends);

        memberNumText.setText(selectedFriends.size()+"/" + (maxMember - hasSelect) );
    }



    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                // The tag is the Friend that bindView stored on the chip's remove icon.
                Friend member = (Friend) v.getTag();
                callback.onRemoveMember(member);
            }
        }
    };


    public void setOnSelectCallback(SelectCallback callback) {
        this.callback = callback;
    }


    public interface SelectCallback {

        void onVoiceCallClick(View v, List<Friend> friends);

        void onRemoveMember(Friend member);

        void onDoneSelected(List<Friend> friends);

        void onVideoCallClick(View v, List<Friend> friends);
    }




    //"middle" shows the confirm bar, anything else shows the call buttons
    public void setSelectVisible(String cType){
        // A null or empty type falls through to the call buttons, and the match ignores case.
        if(!TextUtils.isEmpty(cType)&&cType.equalsIgnoreCase("middle")){

            sureLayout.setVisibility(View.VISIBLE);
            callLayout.setVisibility(View.GONE);
        }else{
            callLayout.setVisibility(View.VISIBLE);
            sureLayout.setVisibility(View.GONE);
        }
    }




    /**
     * One avatar chip with a remove icon; clicks go to the strip's shared itemClickListener.
     */
    static class SelectedMemberItem extends LinearLayout {

        private CircleImageView avatarImage;

        private ImageView removeButton;

        private OnClickListener clickListener;

        public SelectedMemberItem(Context context, Friend member, OnClickListener clickListener) {
            super(context);
            this.clickListener = clickListener;
            bindView(member);
        }

        private void bindView(Friend member) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With attachToRoot true, the chip's views become children of this item, so the
            // findViewById calls below can find them.
            inflater.inflate(R.layout.av_view_select_member_part, this,true);
            avatarImage = (CircleImageView) findViewById(R.id.iv_img);
            removeButton = (ImageView) findViewById(R.id.iv_rule);

            loadAvatar(member);

            removeButton.setOnClickListener(clickListener);
            // The tag carries the Friend so that one shared listener can tell which chip was
            // tapped.
            removeButton.setTag(member);
        }

        private void loadAvatar(Friend member) {
            // A null member still yields an inflated chip, but no avatar is loaded.
            if (member == null) {
                return;
            }
            ImageUtils.loadAvatar(avatarImage,member.getUserId(), member.getImage());
        }
    }



    public int getHasSelect() {
        return hasSelect;
    }

    public void setHasSelect(int hasSelect) {
        this.hasSelect = hasSelect;
    }

    public List<Friend> getFriendList() {
        return selectedFriends;
    }

    public void setFriendList(List<Friend> selectFriends) {
        this.selectedFriends  = selectFriends;
    }

    /**
     * Defaults to 5, and setSelectedMembers may raise it to 20.
     */
    private int maxMember = 5;

    /**
     * The label uses the new limit only on the next call to setSelectedMembers or
     * setMembersAndLabel.
     */
    public void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }
}
