/*
 * Base for views that show one video track: as a Twilio VideoRenderer it receives frames and
 * forwards them to an inner VideoTextureView, and it switches child visibility by a numeric state.
 * Constructors only read XML attributes into fields; a subclass must inflate a layout, call
 * findViews and then the setters, which push those fields onto the views. The texture view's
 * first-frame callback is relayed to an optional FirstFrameListener, such as BtMemberView, which
 * uses it to switch into video mode.
 */
package com.fendano.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belvelio.sasa.common.mvvm.event.LoganUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.fendano.video.R;
import com.twilio.video.I420Frame;
import com.twilio.video.VideoRenderer;
import com.twilio.video.VideoScaleType;
import com.twilio.video.VideoTextureView;

public abstract class ParticipantView extends FrameLayout
        implements VideoRenderer, VideoRenderer.Listener {

    private static final VideoScaleType DEFAULT_SCALE_TYPE = VideoScaleType.ASPECT_FIT;
    String identity = "";
    /**
     * State 1 is also the attribute default; see setState for what each value shows.
     */
    int state = 1;
    boolean muted;
    boolean mirror = false;
    /**
     * Stored as an ordinal and turned back into a VideoScaleType by setScaleType.
     */
    int scaleType = DEFAULT_SCALE_TYPE.ordinal();
    ConstraintLayout videoLayout;
    TextView identityText;
    VideoTextureView videoView;

    RelativeLayout selectedLayout;
    ImageView qualityImage;
    TextView selectedIdentity;
    ImageView pinIcon;
    /**
     * Set by BtMemberView.attachParticipantView and cleared on detach; while null, first frames
     * are not reported.
     */
    private FirstFrameListener firstFrameListener;

    public ParticipantView(@NonNull Context context) {
        super(context);
        readAttributes(context, null);
        LogUtils.logFormattedWithTag("ParticipantView","-----------生成一个新的1--------------");

    }

    public ParticipantView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        LogUtils.logFormattedWithTag("ParticipantView","-----------生成一个新的2--------------");

    }

    public ParticipantView(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        LogUtils.logFormattedWithTag("ParticipantView","-----------生成一个新的3--------------");

    }

    @TargetApi(21)
    ParticipantView(@NonNull Context context,
                    @Nullable AttributeSet attrs,
                    @AttrRes int defStyleAttr,
                    @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    /**
     * Requires findViews to have run, since both text views are used without a null check.
     */
    public void setIdentity(String identity) {
        this.identity = identity;
        identityText.setText(identity);
        selectedIdentity.setText(identity);
    }

    public String getIdentity() {
        return identity;
    }

    /**
     * 0 and 3 show the active video and unmute; 1 shows the video layout and leaves muted as it
     * was; 2 and 4 show the selected layout over visible video; 6 hides the video behind the
     * placeholder and mutes; 7 keeps video visible but mutes. Any other value is stored but
     * changes no view.
     */
    public void setState(int viewState) {
        this.state = viewState;

        switch (viewState) {
            case 0:
            case 3:
                showActiveVideo();
                break;
            case 1: {
                showVideoLayout();
                break;
            }
            case 2: {
                videoLayout.setVisibility(GONE);
                identityText.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);
                selectedLayout.setVisibility(VISIBLE);
                selectedIdentity.setVisibility(VISIBLE);
                break;
            }
            case 4:
                videoLayout.setVisibility(GONE);
                identityText.setVisibility(GONE);
                videoView.setVisibility(VISIBLE);
                selectedLayout.setVisibility(VISIBLE);
                selectedIdentity.setVisibility(VISIBLE);
                break;
            case 6:
                showPlaceholder();
                break;
            case 7: {
                showMutedVideo();
                break;
            }
            default:
                break;
        }
    }

    private void showPlaceholder() {
        selectedLayout.setVisibility(GONE);
        selectedIdentity.setVisibility(GONE);
        videoLayout.setVisibility(VISIBLE);
        identityText.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the texture view's layout space.
        videoView.setVisibility(INVISIBLE);
        setMuted(true);
    }

    private void showMutedVideo() {
        selectedLayout.setVisibility(GONE);
        selectedIdentity.setVisibility(GONE);
        videoLayout.setVisibility(VISIBLE);
        identityText.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        setMuted(true);
    }

    private void showVideoLayout() {
        selectedLayout.setVisibility(GONE);
        selectedIdentity.setVisibility(GONE);
        identityText.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        videoLayout.setVisibility(VISIBLE);
    }

    private void showActiveVideo() {
        selectedLayout.setVisibility(GONE);
        selectedIdentity.setVisibility(GONE);
        videoLayout.setVisibility(VISIBLE);
        identityText.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        setMuted(false);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        videoView.setMirror(this.mirror);
    }

    void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        // The stored ordinal indexes VideoScaleType.values(); a value outside that range throws
        // ArrayIndexOutOfBoundsException.
        videoView.setVideoScaleType(VideoScaleType.values()[this.scaleType]);
    }

    public void setMuted(boolean muted) {
        // Only records the flag; no view changes here.
        this.muted = muted;
    }

    public void setPinned(boolean pinned) {
        // Tolerates a layout without the pin view.
        if (pinIcon != null) {
            pinIcon.setVisibility(pinned ? VISIBLE : GONE);
        }
    }

    @Override
    public void renderFrame(@NonNull I420Frame frame) {
        // Each frame goes straight to the inner texture view.
        videoView.renderFrame(frame);
    }

    // VideoRenderer.Listener
    @Override
    public void onFrameDimensionsChanged(int frameWidth, int frameHeight, int frameRotation) {
    }

    // VideoRenderer.Listener
    @Override
    public void onFirstFrame() {
        // Nothing happens without a listener, not even the hasVideo update.
        if(firstFrameListener!=null){
        // hasVideo is set through post, so it changes on the UI thread, while the listener below
        // is called directly on the callback's thread and may still see it false.
        post(new Runnable() {
            @Override
            public void run() {
                hasVideo = true;
                LogUtils.logFormattedWithTag("onFirstFrame","=====整改之后第一帧======="+hasVideo);
                LoganUtils.logEvent("onFirstFrame_new_ty","onFirstFrame arrived",identity);
            }
        });
            firstFrameListener.onFrameReady(identity);
        }
    }

    public void findViews() {
        videoLayout = findViewById(R.id.participant_video_layout);
        identityText = findViewById(R.id.participant_video_identity);
        videoView = findViewById(R.id.participant_video);

        selectedLayout = findViewById(R.id.participant_selected_layout);
        qualityImage = findViewById(R.id.network_quality_level_img);
        selectedIdentity = findViewById(R.id.participant_selected_identity);
        pinIcon = findViewById(R.id.participant_pin);

        // Registering as the texture view's listener is what makes onFirstFrame and
        // onFrameDimensionsChanged arrive here.
        if (videoView != null) {
            videoView.setListener(this);
        }
    }

    void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes the field defaults stay.
        if (attrs != null) {
            TypedArray typedArray =
                    context.getTheme().obtainStyledAttributes(attrs, R.styleable.ParticipantView, 0, 0);
            int identityId =
                    typedArray.getResourceId(R.styleable.ParticipantView_identity, -1);

            // The identity attribute holds a string resource id; -1 means absent and yields an
            // empty identity.
            identity = identityId != -1 ? context.getString(identityId) : "";

            state = typedArray.getInt(R.styleable.ParticipantView_state, 1);
            mirror = typedArray.getBoolean(R.styleable.ParticipantView_mirror, false);
            scaleType = typedArray.getInt(R.styleable.ParticipantView_videotype, DEFAULT_SCALE_TYPE.ordinal());
            typedArray.recycle();
        }
    }

    private boolean hasVideo;

    public int getState() {
        return state;
    }

    public VideoTextureView getVideoView() {
        return videoView;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public FirstFrameListener getFristFrament() {
        return firstFrameListener;
    }

    /**
     * Pass null to stop first-frame reports; BtMemberView.detachParticipantView does this.
     */
    public void setFristFrament(FirstFrameListener frament) {
        this.firstFrameListener = frament;
    }
    //第一帧回调

    public interface FirstFrameListener {
        /**
         * Receives the identity of the view whose first frame arrived.
         */
        void onFrameReady(String identity);
    }
}
