/*
 * Displays one call member as a tile that shows either an avatar image, a nickname label drawn on
 * rounded views, or a live video view hosted in videoFrame. getUserDetails looks the member up by
 * identity and feeds setNickName and then setImage, which falls back to the nickname label when no
 * image is usable. attachParticipantView moves a ParticipantView into videoFrame and registers
 * this tile as its first-frame listener, so onFrameReady later switches the tile into video mode;
 * detachParticipantView undoes this. The videoShowing flag is shared by these paths and blocks
 * avatar updates while video is up.
 */
package com.fendano.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.belvelio.sasa.chatm.view.AVPointProgressBar;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.user.UserCookies;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.fendano.video.R;
import com.fendano.video.VideoActionListener;
import com.fendano.video.call.NameAbbreviationUtil;

public class BtMemberView extends LinearLayout implements ParticipantView.FirstFrameListener {
    /**
     * Member key used for the friend lookup and avatar loading; an empty value makes
     * getUserDetails return without a lookup.
     */
    String identity = "";
    boolean groupVisible = true;
    /**
     * Last avatar reference applied, or "0" after setImage fell back to the nickname.
     */
    String image = "";
    //没有图片，就显示用户信息上得首字母
    boolean noImage = true;
    /**
     * Cleared by clearText once an image loads, so showNickName becomes a no-op until setNickName
     * is called again.
     */
    private String nickName;//昵称首字符

    protected FrameLayout container;//包裹UI的container
    protected CustomRoundAngleImageView thumbView;//底部群成员得圆角矩形背景
    /**
     * Hidden while a participant view is attached and made visible again on detach.
     */
    protected CustomRoundAngleImageView demoteView;//缩小到小窗口得圆角矩形背景
    protected LinearLayout groupLayout;//包裹背景得layout

    protected ImageView voiceIcon;//声音得图标
    protected int index;//在群成员中得位置

    protected AVPointProgressBar progressBar;//加载提示进度条
    //预览视频
    protected ParticipantView participantView;
    //预览视频得父布局
    protected FrameLayout videoFrame;
    //视频是否在播放
    protected boolean videoShowing = false;
    //视频是否可以播放
    protected boolean ready = false;
    //fragment进行控制
    protected VideoActionListener fragmentController;

    public BtMemberView(Context context) {
        super(context);
        initViews(context);
    }

    public BtMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BtMemberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this tile and
     * findViewById can resolve them; every constructor runs this, so the group layer starts hidden
     * and the progress bar stopped.
     */
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ty_group_bt_item_layout, this, true);

        container = findViewById(R.id.bt_containter);
        thumbView = findViewById(R.id.remote_thumview_group);
        demoteView = findViewById(R.id.remote_Demote_group);

        groupLayout = findViewById(R.id.ll_group_view);
        voiceIcon = findViewById(R.id.ty_bt_member_voice);
        groupLayout.setVisibility(GONE);

        progressBar = findViewById(R.id.ty_video_progressBar);
        videoFrame = findViewById(R.id.videoFrameLayout);
        hideProgress();
    }


    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** 设置用户的略位图 */
    public void setImage(String image) {
        LogUtils.logFormattedWithTag("onAudioTrack",identity + "----setImage--999999-----"+videoShowing+"======image======" + this.image);
        // While video is showing the call is ignored entirely, so a late avatar result cannot
        // replace the video layer; the image field is left unchanged too.
        if (videoShowing)
            return;
        // An empty value, the literal "0" in any case, or a hidden thumbView all count as no
        // image; for example setImage(null) stores "0" and shows the nickname instead.
        if (TextUtils.isEmpty(image)||image.equalsIgnoreCase("0")||thumbView.getVisibility() != VISIBLE) {
            this.image = "0";
            showNickName();
            return;
        }
        this.image = image;
        // Clearing the label stops CustomRoundAngleImageView from painting its coloured text fill
        // under the loaded avatar.
        clearText();
        // The same image goes into both the bottom thumbnail and the shrunken view so the two stay
        // in step.
        ImageUtils.loadAvatar(thumbView, identity, image);
        ImageUtils.loadAvatar(demoteView, identity, image);
        LogUtils.logFormattedWithTag("onAudioTrack",identity + "----setImage-------" + UserCookies.getUserInfo().getUserId() + "======image======" + image);
        noImage = false;
    }

    protected void clearText() {
        thumbView.setText("");
        demoteView.setText("");
        nickName = "";
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            progressBar.startAnimation();
            progressBar.startAnimation();
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
            progressBar.stopAnimation();
            progressBar.stopAnimation();
        }
    }

    public void setGroupVisible(boolean visible) {
        if (visible) {
            groupVisible = false;
            groupLayout.setVisibility(GONE);
        } else {
            groupLayout.setVisibility(VISIBLE);
            container.bringChildToFront(groupLayout);
            groupVisible = true;
        }
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** 如果图片未加载出来使用昵称替换 */
    public void showNickName(){
        // Does nothing without a nickname or while thumbView is hidden, so calling it before
        // setNickName leaves both views without text.
        if (TextUtils.isEmpty(nickName)||thumbView.getVisibility() != VISIBLE) return;
        LogUtils.logFormattedWithTag("onFirstFrameBt",identity + "----setDefalut-------" + UserCookies.getUserInfo().getUserId() + "======image======" + image);
        thumbView.setText(nickName);
        demoteView.setText(nickName);
    }

    /** 切换视频层与头像层的显示 */
    public void setVideoMode(boolean flag) {
        // true shows videoFrame with the participant view on top; false makes thumbView visible
        // and raises it. In both branches the group layer is raised last so it stays above
        // whichever layer was just brought forward, and the container background is switched to
        // match.
        if (flag) {

            videoShowing = true;
            if (videoFrame != null) {
                videoFrame.setVisibility(VISIBLE);
                videoFrame.setBackgroundResource(R.drawable.video_bt_normal_bg_style);
                if (participantView != null) {
                    videoFrame.bringChildToFront(participantView);
                }
            }
            //群名显示层置顶
            container.bringChildToFront(groupLayout);
            setVideoBackground(true);
        } else {
            videoShowing = false;
            thumbView.setVisibility(VISIBLE);
            if (videoFrame != null) {
                videoFrame.bringChildToFront(thumbView);
                thumbView.bringToFront();
            }
            container.bringChildToFront(groupLayout);
            setVideoBackground(false);
        }
    }

    @Override
    public void onFrameReady(String identity) {
        LogUtils.logFormattedWithTag("onFirstFrameBt","--------------底部栏11111-------------" + nickName);
        // The controller is told at once, with the identity supplied by the ParticipantView rather
        // than this tile's field.
        if (fragmentController != null) {
            fragmentController.onAction(identity);
        }
        // The switch to video mode is deferred by 10 ms through this view's message queue, so it
        // runs on the UI thread.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                videoShowing = true;
                ready = true;
                setVideoMode(true);
                setVideoBackground(true);
            }
        }, 10);
    }

      /** 获取该用户信息 */
      public void getUserDetails(){
        // Without an identity there is nothing to look up.
        if (TextUtils.isEmpty(identity))return;

        FriendInfoManager.initHandlers().findFriend(identity, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                // A null result leaves the tile unchanged.
                if(friend==null){
                    return;
                }
            // The nickname is set before the image because setImage may fall back to showNickName,
            // which needs it.
            setNickName(NameAbbreviationUtil.abbreviate(friend.getRemarkOrNickName()));
            setImage(friend.getTargetImage());
            }
        });
    }

    /**
     * Picks the container background; called from setVideoMode and onFrameReady.
     */
    public void setVideoBackground(boolean hasVideo) {
        if (hasVideo)
            container.setBackgroundResource(R.drawable.participant_bt_has_video_background);
        else
            container.setBackgroundResource(R.drawable.participant_bt_normal_background);
    }
    /** 把参与者的视频视图放入本条目 */
    public void attachParticipantView(ParticipantView participantView) {
        if (videoFrame != null) {
            // Detaching first removes the view from any previous parent, since addView rejects a
            // child that already has one; it also clears the listener and the participantView
            // field, which is why both are set again after it.
            detachParticipantView(participantView, false);
            videoFrame.addView(participantView);
            participantView.setFristFrament(this);
        }
        // demoteView is hidden 10 ms later, after detachParticipantView has just made it visible.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                demoteView.setVisibility(GONE);
            }
        }, 10);
        this.participantView = participantView;
    }

    public void detachParticipantView(ParticipantView participantView, boolean backGround) {
        // The shrunken avatar view comes back before the video view is removed.
        demoteView.setVisibility(VISIBLE);
        ViewParent parent = participantView.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(participantView);
            // Returns to the avatar layer only when asked and only if the view actually had a
            // parent.
            if (backGround) {
                //还原videoFrame背景成虚拟背景
                setVideoMode(false);
            }
        }
        participantView.setFristFrament(null);
        // Cleared unconditionally, even when the passed view is not the one this tile holds.
        this.participantView = null;
    }

    /** Shows the muted mark while the member's microphone is off. */
    public void setAudioEnabled(boolean enabled) {
        if (voiceIcon != null) {
            voiceIcon.setVisibility(enabled ? GONE : VISIBLE);
        }
    }

    public void setFramentControllor(VideoActionListener framentControllor) {
        this.fragmentController = framentControllor;
    }
}
