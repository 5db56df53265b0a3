/*
 * A LinearLayout tile for one call participant: it inflates a layout with a stub avatar, a video
 * frame, mute and speaker icons and a progress bar, and switches their visibility from an integer
 * state code. Callers set identity first, then getUserInfoDetails looks the friend up and loads
 * the avatar into the stub. addParticipantView places a ParticipantView inside the frame and
 * registers this tile as its first-frame listener, so onFrameReady later marks the tile as having
 * video, hides progress and notifies the listener given to setFramentControllor. While singleMore
 * is true, setMuted, loadAvatar and setDefaultName do nothing.
 */
package com.fendano.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.belvelio.sasa.chatm.view.AVPointProgressBar;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.fendano.video.R;
import com.fendano.video.call.NameAbbreviationUtil;
import com.fendano.video.VideoActionListener;

/**
 Video显示单元Item

 调用 **getUserInfoDetails** 必须设置identity

 需要个性化显示，可以调用
 1.**setMuted** 设置是否静音显示图标
 2.**setDefaultName** 设置无头像显示文字
 */
public class FendanoVideoSafaceView extends LinearLayout implements ParticipantView.FirstFrameListener {

    protected RelativeLayout mainContainer;
    protected CustomRoundAngleImageView stubImage; //会议的默认图片
    protected ParticipantView participantView;
    protected ImageView noAudioIcon;
    protected ImageView speakerImage;
    protected ImageView clearImage;
    /**
     * Progress indicator shown for state 4; hideProgress stops it and is what normally sets ready.
     */
    AVPointProgressBar progressBar;

    protected String nickName;
    boolean muted = false;
    boolean muteRequested = false;
    /**
     * "0" is the value loadAvatar and setDefaultName treat like an empty string, meaning no
     * avatar.
     */
    protected String image = "0";
    protected FrameLayout videoFrameLayout;
    protected boolean singleMore = false;

    /**
     * When non-empty this must be a decimal integer string, because findParticipantView passes it
     * to Integer.parseInt as a view id, which throws NumberFormatException otherwise; it is also
     * the key for the friend lookup.
     */
    protected String identity = "";
    protected VideoActionListener fragmentController;
    /**
     * Codes read by setState and onFrameReady; setStubVisible writes 1 when the stub is in front
     * and 0 when the video is.
     */
    int state = 1;
    /**
     * Gates hiding the speaker icon in setMuted; set true by hideProgress, setSingleMore(false)
     * and onFrameReady.
     */
    protected boolean ready = false;
    boolean defaultAvatar = true;
    protected boolean speakerEnabled = false;
    protected boolean hashVideo = false;

    public FendanoVideoSafaceView(Context context) {
        super(context);
        initViews(context);
    }

    public FendanoVideoSafaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FendanoVideoSafaceView(Context context, @Nullable AttributeSet attrs, int defStyAttr) {
        super(context, attrs, defStyAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        // Inflating with this as the root attaches the layout's children straight under this view,
        // so the lookups below search this tile.
        View view = LayoutInflater.from(context).inflate(R.layout.ty_video_item_layout, this);
        mainContainer = view.findViewById(R.id.mainVideoContainer);
        stubImage = view.findViewById(R.id.participant_stub_image);
        noAudioIcon = view.findViewById(R.id.participant_no_audio);
        speakerImage = view.findViewById(R.id.participant_speaker_img);
        clearImage = view.findViewById(R.id.participant_clear_img);
        progressBar = view.findViewById(R.id.ty_video_progressBar);
        videoFrameLayout = findViewById(R.id.videoFrameLayout);
        // Besides hiding the bar, this sets ready to true when the bar exists, so a fresh tile
        // starts ready.
        hideProgress();

    }

    /**
     * Only changes icons; switchMute also records the value in muted.
     */
    public void setMuted(boolean muted) {
        if (singleMore) {
            return;
        }
        if (noAudioIcon != null) {
            noAudioIcon.setVisibility(muted ? VISIBLE : GONE);
        }
        if (ready) {
            if (speakerImage != null) {
                speakerImage.setVisibility(GONE);
            }
        }

    }

    public void loadAvatar(String avatar, String userIdentity, String name) {
        if (singleMore) {
            return;
        }

        // Example: avatar "0" or "" clears the stub image and falls back to the name text; any
        // other value is loaded as an image for userIdentity.
        if (!TextUtils.isEmpty(avatar) && !avatar.equalsIgnoreCase("0")) {
            defaultAvatar = false;
            ImageUtils.loadCachedAvatar(stubImage, userIdentity, avatar);
            LogUtils.logFormattedWithTag("kecaiTurnOff", userIdentity + "========" + avatar + "========getUserDetails=======" + name);
        } else {
            stubImage.setImageDrawable(null);
            setDefaultName(name, avatar);
        }
    }

    /**
     * The code is stored before the switch, so codes without a case (5, or anything above 7) are
     * kept but change no views.
     */
    public void setState(int state) {
        this.state = state;
        LogUtils.logFormattedWithTag("setState", "---------setState-----------" + participantView);
        switch (state) {
            case 1:
                showStubOnly();
                break;
            case 2:
                hideProgress();
                break;
            case 7:
                showDisconnected();
                break;
            case 4:
                showProgress();
                break;
            case 0:
            case 3:
                // Codes 0 and 3 clear the mute icon through updateSpeaker(true).
                updateSpeaker(true);
                break;
            case 6:
                showAvatarOnly();
            default:
                break;

        }
    }

    /*
     *   设置视频状态为显示头像
     * */
    private void showAvatarOnly() {
        stubImage.setVisibility(VISIBLE);
        hideProgress();
        speakerImage.setVisibility(GONE);
        setMuted(true);
    }

    /**
     * Same as showAvatarOnly except that the stub's visibility is left unchanged.
     */
    private void showDisconnected() {
        hideProgress();
        speakerImage.setVisibility(GONE);
        setMuted(true);
    }

    private void showStubOnly() {
        hideProgress();
        stubImage.setVisibility(VISIBLE);
        // The empty branch leaves the speaker icon untouched when singleMore is set or the speaker
        // is disabled.
        if (singleMore || !speakerEnabled) {

        } else {
            speakerImage.setVisibility(GONE);
        }
    }

    /**
     * With infom false neither branch does anything, so the call from onFrameReady has no effect;
     * with true it hides the speaker icon when enabled and not singleMore, then clears the mute
     * icon.
     */
    private void updateSpeaker(boolean infom) {
        if (singleMore || !speakerEnabled) {

        } else {
            if (infom) {
                speakerImage.setVisibility(GONE);
            }
        }
        if (infom) {
            setMuted(false);
        }
    }

    /**
     * enabled true means audio on, so muted is stored as its negation; the returned state is
     * unchanged.
     */
    public int switchMute(boolean enabled) {
        if (enabled) {
            muted = false;
            setMuted(false);
        } else {
            muted = true;
            setMuted(true);
        }
        return state;
    }

    /**
     * visible true sets state 1 and raises the stub to the top of the frame; false sets state 0
     * and raises the participant view instead, leaving the stub VISIBLE but drawn behind the
     * video.
     */
    public int setStubVisible(boolean visible) {
        LogUtils.logFormattedWithTag("kecaiTurnOff", identity + "========" + this.image + "===============" + nickName + "--------------" + visible);

        if (null != stubImage) {
            if (visible) {
                state = 1;
                stubImage.setVisibility(VISIBLE);
                if (null != videoFrameLayout) {
                    videoFrameLayout.bringChildToFront(stubImage);
                }
            } else {
                state = 0;
                findParticipantView();
                if (null != videoFrameLayout && null != participantView) {
                    videoFrameLayout.bringChildToFront(participantView);
                }
                stubImage.setVisibility(VISIBLE);
            }
        }
        return state;
    }


    /**
     * Returns the frame child whose id equals identity as an int, or null for an empty identity or
     * when no child matches.
     */
    protected View findParticipantView() {
        View view;
        if (!TextUtils.isEmpty(identity)) {
            view = videoFrameLayout.findViewById(Integer.parseInt(identity));
        } else {
            view = null;
        }
        return view;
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
            ready = true;
        }
    }

    /**
     * true hides the speaker icon and turns off avatar, name and mute updates; false hides it only
     * if speakerEnabled and marks the tile ready.
     */
    public void setSingleMore(boolean single) {
        singleMore = single;
        if (singleMore) {
            speakerImage.setVisibility(GONE);
        } else {
            if (speakerEnabled) {
                speakerImage.setVisibility(GONE);
            }
            ready = true;
        }
    }

    public ImageView getParticipantSpeakerImg() {
        return speakerImage;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public boolean isMuted() {
        return this.muted;
    }

    /**
     * Only records the request in muteRequested; no icon changes here.
     */
    public void setMute(boolean muted) {
        this.muteRequested = muted;
    }

    public int getState() {
        return state;
    }

    public ImageView getClearimage() {
        return clearImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String name) {
        nickName = name;
    }

    /**
     * Text is shown only for a non-empty name together with an avatar that is empty or "0".
     */
    public void setDefaultName(String name, String avatar) {
        // singleMore tiles keep whatever the stub already shows.
        if (singleMore) {
            return;
        }
        //表示没头像Stub的显示
        if (!TextUtils.isEmpty(name)) {
            if (TextUtils.isEmpty(avatar) || avatar.equalsIgnoreCase("0")) {
                LogUtils.logFormattedWithTag("kecaiTurnOff", identity + "========" + avatar + "========setDefalut=======" + name);
                stubImage.setText(name);
            }
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * The controller is called on the callback's thread, while the view changes are posted to this
     * view's queue so they run on the UI thread.
     */
    @Override
    public void onFrameReady(String identity) {
        //第一帧回调
        LogUtils.logFormattedWithTag("kecaiTurnOff", image + "--onFirstFrame-上面的------" + nickName + "--------------" + state + "=============" + identity);
        if (fragmentController != null) {
            fragmentController.onAction(identity);
        }
        this.post(new Runnable() {
            @Override
            public void run() {
                hashVideo = true;
                ready = true;
                // In states 0 and 1 the speaker icon is hidden once video arrives.
                if (state == 0 || state == 1) {
                    speakerImage.setVisibility(GONE);
                }
                hideProgress();
                updateSpeaker(false);
            }
        });
    }

    /*
     *
     * @param hasVideo 是否有video的流操作
     * */
    public void setHashVideo(boolean hasVideo) {
        hashVideo = hasVideo;
    }

    /**
     * Does nothing until setIdentity has supplied a non-empty identity; a null friend leaves name
     * and image unchanged.
     */
    public void getUserInfoDetails() {
        if (TextUtils.isEmpty(identity)) {
            return;
        }
        FriendInfoManager.initHandlers().findFriend(identity, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                if (friend == null) {
                    return;
                }
                // Name is abbreviated before storing, and image is set before the load below,
                // which reads the field.
                FendanoVideoSafaceView.this.setNickName(NameAbbreviationUtil.abbreviate(friend.getRemarkOrNickName()));
                setImage(friend.getTargetImage());
                ImageUtils.loadCachedAvatar(stubImage, identity, image);
            }
        });
    }

    public void addParticipantView(ParticipantView view) {
        if (videoFrameLayout != null) {
            // A View can have only one parent and addView throws IllegalStateException otherwise,
            // so the view is removed from any earlier tile first.
            detachFromParent(view, false);
            videoFrameLayout.addView(view);
            LogUtils.logFormattedWithTag("addVideoView", view.getHeight() + "-------" + view.getWidth() + "--------------" + view.getId());
            view.setFristFrament(this);
        }
        // Stored even when the frame is missing, so setMirror still reaches the view.
        this.participantView = view;

    }


    /**
     * clear true also drops this tile's reference to participantView, whatever view was passed.
     */
    public void detachFromParent(View view, boolean clear) {
        final ViewParent parent = view.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) parent;
            group.removeView(view);
        }
        if (clear) {
            participantView = null;
        }
    }

    public void setFramentControllor(VideoActionListener actionListener) {
        fragmentController = actionListener;
    }

    /**
     * Needs addParticipantView to have run first, since participantView starts null.
     */
    public void setMirror(boolean isMiror) {
        participantView.setMirror(isMiror);
    }
}
