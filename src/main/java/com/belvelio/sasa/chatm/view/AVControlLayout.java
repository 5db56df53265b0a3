/*
 * Call-control bar that inflates one fixed layout of buttons for microphone, camera, speaker,
 * camera switch and hang-up, and passes each tap to a single ControlCallback. The microphone,
 * camera and speaker states are kept in fields here. A tap flips the field, swaps the button image
 * and reports the new value. Two flags gate taps: while accepted is false, every button except
 * hang-up shows a connecting toast instead, and while callComing is true the microphone and camera
 * buttons show a busy toast. The show and hide methods change which buttons are visible, and two
 * of them also reset the camera state to off.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.util.ToastUtil;

public class AVControlLayout extends LinearLayout implements View.OnClickListener,View.OnTouchListener {
    LinearLayout voiceLayout;
    ImageView voiceImage;

    LinearLayout videoLayout;
    ImageView videoImage;

    LinearLayout  louderLayout;
    ImageView louderImage;

    LinearLayout switchLayout;
    ImageView switchImage;

    LinearLayout handUpLayout;
    ImageView  handUpImage;


    protected LinearLayout controlLayout;
    /**
     * All three start true; showVideoCallControls and showAllControls force cameraOn to false.
     */
    protected boolean voiceOn = true, speakerOn = true, cameraOn = true;
    protected boolean group = false;
    private boolean callComing = false;
    /**
     * Starts true, so every button works until setAccpet(false) is called.
     */
    private boolean accepted = true;

    protected ControlCallback controlListener;

    public interface ControlCallback {
        void onHangUp2();
        /**
         * mute is true only when both the microphone and the camera are off after the toggle.
         */
        void onVoiceToggled(boolean on, boolean mute);
        void onCameraToggled(boolean on);
        void onSpeakerToggled(boolean on);
        void onSwitchCamera(boolean on);
    }

    public AVControlLayout(Context context) {
        super(context);
        initViews();
    }

    public AVControlLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AVControlLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @Override
    public boolean onTouchEvent( MotionEvent event) {
        return true;
    }

    private void initViews() {
        // Inflating with this as root attaches the layout's children, so the findViewById calls
        // below can find them; every other method relies on these fields being set here.
        inflate(getContext(), R.layout.av_control_btn_layout, this);
        voiceLayout =  findViewById(R.id.av_voice_LL);
        videoLayout =  findViewById(R.id.av_vedio_LL);
        louderLayout =  findViewById(R.id.av_louder_LL);
        switchLayout=  findViewById(R.id.av_swith_LL);
        handUpLayout = findViewById(R.id.av_handup_LL);

        voiceImage =  findViewById(R.id.av_voice_img);
        videoImage =  findViewById(R.id.av_vedio_img);
        handUpImage= findViewById(R.id.av_handup_img);

        louderImage =  findViewById(R.id.av_louder_img);
        switchImage =  findViewById(R.id.av_swith_img);

        controlLayout= (LinearLayout) findViewById(R.id.av_controll_ll);


        voiceLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        louderLayout.setOnClickListener(this);
        handUpLayout.setOnClickListener(this);
        switchLayout.setOnClickListener(this);

    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by the id of the tapped container; hang-up is the only branch without the
        // accepted check.
        if (v.getId() == R.id.av_voice_LL) {

            if(!accepted){
                ToastUtil.showCustomToastRes(R.string.av_connecting_info);
                return ;
            }

            if(callComing){
                ToastUtil.showCustomToastRes(R.string.av_phone_is_online);
                return;
            }

            if (controlListener != null) {
                // The state flips only when a listener is set, so without one the field and the
                // image stay as they are. Example: with voiceOn true and cameraOn false, a tap
                // makes voiceOn false and sends mute as true.
                voiceOn = !voiceOn;
                boolean mute = (!voiceOn && !cameraOn);
                controlListener.onVoiceToggled(voiceOn, mute);

                if(!voiceOn) {
                    voiceImage.setImageResource(R.drawable.av_micro_off_bg);
                }else{
                    voiceImage.setImageResource(R.drawable.av_micro_off_on);
                }
            }
        } else if (v.getId() == R.id.av_vedio_LL) {
            if(!accepted){
                ToastUtil.showCustomToastRes(R.string.av_connecting_info);
                return ;
            }


            if(callComing){
                ToastUtil.showCustomToastRes(R.string.av_phone_is_online);
                return ;
            }


            if (controlListener != null) {
                // Unlike the microphone, the camera reports only its new state, with no combined
                // mute flag.
                cameraOn = !cameraOn;
                controlListener.onCameraToggled(cameraOn);
                if(!cameraOn) {
                    videoImage.setImageResource(R.drawable.av_camera_off_bg);
                }else{
                    videoImage.setImageResource(R.drawable.av_camera_on_bg);
                }
            }

        } else if (v.getId() == R.id.av_louder_LL) {
            if(!accepted){
                ToastUtil.showCustomToastRes(R.string.av_connecting_info);
                return ;
            }


            if (controlListener != null) {
                // The speaker has no callComing check, and its image is updated before the
                // callback, not after it.
                speakerOn = !speakerOn;
                if(speakerOn) {
                    louderImage.setImageResource(R.drawable.av_handsfree_on_bg);
                }else{
                    louderImage.setImageResource(R.drawable.av_handsfree_off_bg);
                }
                controlListener.onSpeakerToggled(speakerOn);

            }

        } else if (v.getId() == R.id.av_swith_LL) {

            if(!accepted){
                ToastUtil.showCustomToastRes(R.string.av_connecting_info);
                return ;
            }

            if (controlListener != null) {
                // Always passes false, and no local state changes, so the callback decides which
                // camera is in use.
                controlListener.onSwitchCamera(false);
            }

        } else if (v.getId() == R.id.av_handup_LL) {

            if (controlListener != null) {
                controlListener.onHangUp2();
            }

        }
    }

    public void setControlOnClick(ControlCallback onclick) {
        controlListener = onclick;
    }

    public void setHandUpVisible(boolean visible){
        if(visible){
            handUpLayout.setVisibility(View.INVISIBLE);
        }else{
            handUpLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Leaves the microphone button as it is and resets the camera to off with a matching image,
     * without calling onCameraToggled.
     */
    public void showVideoCallControls() {
        videoLayout.setVisibility(VISIBLE);
        switchLayout.setVisibility(VISIBLE);
        louderLayout.setVisibility(VISIBLE);
        videoImage.setImageResource(R.drawable.av_camera_off_bg);
        cameraOn = false;
    }

    /**
     * Syncs the state and the image from outside without calling onSpeakerToggled, so the callback
     * does not hear its own change echoed back.
     */
    public void setSpeerOn(boolean speeerOn) {
        this.speakerOn = speeerOn;
        if(speakerOn) {
            louderImage.setImageResource(R.drawable.av_handsfree_on_bg);
        }else{
            louderImage.setImageResource(R.drawable.av_handsfree_off_bg);
        }
    }

    /**
     * GONE removes the buttons from layout, so the hang-up button that remains is laid out alone.
     */
    public void hideControls() {
        videoLayout.setVisibility(GONE);
        louderLayout.setVisibility(GONE);
        switchLayout.setVisibility(GONE);
        voiceLayout.setVisibility(GONE);
    }

    /**
     * Unlike showAllControls, this leaves cameraOn and its image unchanged.
     */
    public void showVoiceCallControls() {
        voiceLayout.setVisibility(VISIBLE);
        louderLayout.setVisibility(VISIBLE);
        switchLayout.setVisibility(VISIBLE);
        videoLayout.setVisibility(VISIBLE);
    }

    public void showAllControls() {
        voiceLayout.setVisibility(VISIBLE);
        videoLayout.setVisibility(VISIBLE);
        switchLayout.setVisibility(VISIBLE);
        louderLayout.setVisibility(VISIBLE);
        videoImage.setImageResource(R.drawable.av_camera_off_bg);
        cameraOn = false;
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public boolean isVoiceOn() {
        return voiceOn;
    }

    public LinearLayout getAv_controll_ll(){
        return controlLayout;
    }

    public void setCallCome(boolean call){
        // While true, the microphone and camera taps only show a toast.
        callComing = call;
    }

    public boolean isCallComing(){
        return callComing;
    }

    public void setAccpet(boolean  acc){
        this.accepted = acc;
    }


    public void setGroup(boolean isGroup){
            this.group = isGroup;
        // Passing false does not make the hidden views visible again.
        if(group){
            videoImage.setVisibility(GONE);
            switchLayout.setVisibility(GONE);
        }
    }


    // shows the camera-off image again after a short delay
    public void setCameraOffImageDelayed() {
        if (videoImage == null) return;

        // The runnable goes onto the view's message queue and runs on the UI thread 500 ms later;
        // only the image changes, and cameraOn keeps its value.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoImage == null) return;

                videoImage.setImageResource(R.drawable.av_camera_off_bg);
            }
        }, 500);
    }
}
