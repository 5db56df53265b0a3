/*
 * Shows one participant's tile in a group video call: their video, or a stub image with avatar or
 * nickname while no video is shown, plus mute, speaker and progress indicators. Callers drive it
 * with integer codes through setState, and fill the stub through setIdentity, setImage,
 * setNickName or getUserInfoDetails. It registers itself as the listener of the ParticipantView's
 * video view, so the first rendered frame hides the stub and progress bar on the UI thread. The
 * state field is shared by setState, setAvatarState and the runnable posted by hideStubDelayed,
 * which reads it again 2500 ms later before hiding the stub.
 */
package com.fendano.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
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
import com.fendano.video.call.NameAbbreviationUtil;
import com.fendano.video.call.ParticipantManager;
import com.twilio.video.VideoRenderer;

public class VideoSafaceView extends LinearLayout implements VideoRenderer.Listener {
    protected ImageView clearImage;
    protected ImageView noAudioImage;
    protected ParticipantView participantView;
    protected ImageView speakerImage;
    protected CustomRoundAngleImageView stubImage;
    boolean defaultAvatar = true;
    boolean mute = false;
    protected boolean participantConnected = false;
    AVPointProgressBar progressBar;
    protected String identity = "";
    protected String nickName;
    /**
     * "0" here, like an empty string, means there is no avatar, so getUserDetails and showNickName
     * put the nickname text on the stub instead of loading an image.
     */
    protected String image = "0";
    protected boolean hashVideo=false;
    /**
     * When true, setMuted, getUserDetails and showNickName return at once, hideStubDelayed changes
     * nothing, and setSingleMore hides the speaker image; showSelfBackground works only in this
     * mode.
     */
    protected boolean singleMore = false;
    /**
     * Starts at 1, the code that setState treats as pending with the stub visible.
     */
    int state = 1;
    protected boolean speakerHidden = false;
    boolean videoMuted = false;

    public VideoSafaceView(Context context) {
        super(context);
        initView(context);
    }

    public VideoSafaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoSafaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view itself, so the looked-up children are its own. The final
     * step makes this view receive onFirstFrame from the renderer.
     */
    public void initView(Context content) {
        View mView = LayoutInflater.from(content).inflate(R.layout.ty_video_group_item_layout, this);
        this.participantView = (ParticipantView) mView.findViewById(R.id.thumview_video);
        this.stubImage = (CustomRoundAngleImageView) mView.findViewById(R.id.participant_stub_image);
        this.noAudioImage = (ImageView) mView.findViewById(R.id.participant_no_audio);
        this.speakerImage = (ImageView) mView.findViewById(R.id.participant_speaker_img);
        this.clearImage = (ImageView) mView.findViewById(R.id.participant_clear_img);
        this.progressBar = (AVPointProgressBar) mView.findViewById(R.id.ty_video_progressBar);
        // Besides hiding the bar, stopProgress sets participantConnected to true, so from
        // construction on setMuted also hides the speaker image.
        this.stopProgress();
        participantView.getVideoView().setListener(this);
    }

    public void setMuted(boolean muted) {
        if (singleMore) {
            return;
        }

        if (noAudioImage != null) {
            this.noAudioImage.setVisibility(muted ? VISIBLE : GONE);
        }

        // Once connected, the speaker image is hidden whether muted is true or false.
        if (participantConnected) {
            if (speakerImage != null) {
                speakerImage.setVisibility(GONE);
            }
        }
    }

    public void getUserDetails() {
        if (singleMore) {
            return;
        }
        //加载头像
        String image = this.image;
        // The comparison ignores case, so "0" and "" lead to showNickName, while a value such as
        // "a.png" loads the cached avatar keyed by identity and clears defaultAvatar.
        if (!TextUtils.isEmpty(image) && !image.equalsIgnoreCase("0")) {
            defaultAvatar = false;
            ImageUtils.loadCachedAvatar(this.stubImage, identity, this.image);
        } else {
            showNickName();
        }
    }

    /**
     * The new state is stored before the switch so that a pending hideStubDelayed runnable sees
     * it. Codes 0 and 3 schedule hiding the stub, 1 shows the pending stub, 2 only stops the
     * progress bar, 4 loads the avatar or name and starts the progress bar, 6 shows the stub and 7
     * hides it; any other value is only stored.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
            case 3:
                hideStubDelayed(true);
                break;
            case 1:
                showPending();
                break;
            case 2:
                stopProgress();
                break;
            case 4:
                getUserDetails();
                startProgress();
                break;
            case 6:
                showStub();
                break;
            case 7:
                hideStub();
                break;
            default:
                break;
        }
    }

    /**
     * enable means video is on, so the mute icon is hidden; state is returned unchanged.
     */
    public int setVideoMute(boolean enable) {
        if (enable) {
            videoMuted = false;
            setMuted(false);
        } else {
            videoMuted = true;
            setMuted(true);
        }
        return state;
    }

    /**
     * Writes state directly without running setState's actions: true gives 1 with the stub shown;
     * false gives 0, hides the stub, shows the participant view and attaches the identity's video
     * track to it through ParticipantManager. If stubImage is null, state is left as it was.
     */
    public int setAvatarState(boolean enable) {
        if (stubImage != null) {
            if (enable) {
                state = 1;
                stubImage.setVisibility(VISIBLE);
            } else {
                state = 0;
                stubImage.setVisibility(GONE);
                participantView.setVisibility(VISIBLE);
                if (participantView != null) {
                    ParticipantManager.getInstance().addRenderer2(ParticipantManager.getInstance().getVideoTrack(identity),participantView);
                }
            }
        }
        return state;
    }

    private void showStub() {
        stubImage.setVisibility(VISIBLE);
        stopProgress();
        speakerImage.setVisibility(GONE);
        // A shown stub is treated as muted, so the no-audio icon appears unless singleMore is set.
        setMuted(true);
        getUserDetails();
    }

    private void hideStub() {
        stubImage.setVisibility(GONE);
        stopProgress();
        speakerImage.setVisibility(GONE);
        setMuted(true);
    }

    private void showPending() {
        stopProgress();
        stubImage.setVisibility(VISIBLE);
        if (!singleMore) {
            if (speakerHidden) {
                speakerImage.setVisibility(GONE);
            }
        }
        getUserDetails();
    }
    /**
     * f is true when called from setState and false from onFirstFrame; when false, the speaker
     * image and mute icon are left alone. The delayed check hides the stub only if state is then 0
     * or 7, so setState(0) followed by setState(1) within 2.5 seconds leaves the stub visible.
     */
    private void hideStubDelayed(boolean f) {
        if (!singleMore) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (state == 0 || state == 7) {
                        stubImage.setVisibility(GONE);
                    }
                }
            }, 2500);
        }
        if (!singleMore) {
            if (speakerHidden && f) {
                speakerImage.setVisibility(GONE);
            }
        }
        if (f) {
            setMuted(false);
        }
    }

    // 开始进度条
    public void startProgress() {
        if (progressBar != null) {
            this.progressBar.setVisibility(View.VISIBLE);
            this.progressBar.startAnimation();
            this.progressBar.startAnimation();
        }
    }

    // 停止进度条
    public void stopProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.stopAnimation();
            progressBar.stopAnimation();
            // Ending the progress animation also counts as connected, which is the flag setMuted
            // uses to hide the speaker image.
            participantConnected = true;
        }
    }

    public void setSingleMore(boolean single) {
        this.singleMore = single;
        // In single mode the speaker image is hidden in every case; otherwise only when
        // speakerHidden is set.
        if (singleMore) {
            speakerImage.setVisibility(View.GONE);
        } else {
            if (speakerHidden) {
                speakerImage.setVisibility(View.GONE);
            }
            participantConnected = true;
        }
    }

    public ImageView getParticipantSpeakerImg() {
        return speakerImage;
    }

    public void resetSpeaker() {
        if (speakerHidden) {
            speakerImage.setVisibility(View.GONE);
        }
        participantConnected = true;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
        if (participantView != null) {
            participantView.setIdentity(identity);
        }
    }

    public void setMute(boolean enabled) {
        this.mute = enabled;
    }

    public ParticipantView getParticipantView() {
        return participantView;
    }

    public int getState() {
        return state;
    }

    @Override
    public void onFirstFrame() {
        // The renderer may call this away from the UI thread, so the view changes are posted to
        // the view's own thread.
        LogUtils.logFormattedWithTag("demoVideoView",this.image+"--onFirstFrame-------"+nickName+"--------------"+state);

        post(new Runnable() {
            @Override
            public void run() {
                stubImage.setVisibility(View.GONE);
                hashVideo = true;
                participantConnected = true;
                // The speaker image is hidden only while the state is 0 or 1.
                if (state == 0 || state == 1) {
                    speakerImage.setVisibility(View.GONE);
                }
                stopProgress();
                // Passing false schedules the delayed stub check without touching the mute or
                // speaker icons.
                hideStubDelayed(false);
                stubImage.setVisibility(GONE);
                getParticipantView().setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onFrameDimensionsChanged(int i, int i1, int i2) {

    }

    public void setMirror(boolean enabled) {
        this.participantView.setMirror(enabled);
    }

    public String getIdentity() {
        // Reads the identity from participantView rather than the field; the two match when it is
        // set through setIdentity.
        return participantView.getIdentity();
    }

    public ImageView getClearimage() {
        return clearImage;
    }

    public void setParticipantConnected(boolean enable) {
        participantConnected = enable;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickname) {
        this.nickName = nickname;
    }

    /**
     * Text is set only when the image is empty or "0" in any case, i.e. when there is no avatar.
     */
    public void showNickName() {
        if (singleMore) {
            return;
        }
        String nickName = this.nickName;
        if (!TextUtils.isEmpty(nickName) && (TextUtils.isEmpty(image) || image.equalsIgnoreCase("0"))) {
            this.stubImage.setText(nickName);
        }
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void showSelfBackground() {
        // Only in single mode does this show the signed-in user's own avatar, taken from
        // UserCookies, on the stub.
        if (!singleMore) {
            return;
        }
        LogUtils.logFormattedWithTag("demoVideoView",this.image+"--setSingleMyselfBg---2----"+nickName);
        ImageUtils.loadCachedAvatar(this.stubImage, UserCookies.getUserInfo().getUserId(), UserCookies.getUserInfo().getImage());
    }

    public boolean isHashVideo() {
        return hashVideo;
    }

    public void setHashVideo(boolean hashVideo) {
        this.hashVideo = hashVideo;
    }

    // 根据identity查询用户昵称头像等
    public void getUserInfoDetails() {
        if (TextUtils.isEmpty(identity)) return;
        // The lookup is asynchronous; a null result is ignored, otherwise the abbreviated remark
        // or nickname and the image are stored, and the avatar is loaded using the identity held
        // when the result arrives.
        FriendInfoManager.initHandlers().findFriend(identity, new FriendCallback() {
            @Override
            public void onResult(Friend f) {

                if (f == null) return;
                setNickName(NameAbbreviationUtil.abbreviate(f.getRemarkOrNickName()));
                setImage(f.getTargetImage());
                ImageUtils.loadCachedAvatar(stubImage, identity, image);
            }
        });
    }
}
