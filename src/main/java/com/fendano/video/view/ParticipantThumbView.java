/*
 * Thumbnail participant video view: it inflates its own layout, keeps references to the switch-off
 * background and icon, then runs the same setup as the primary view.
 */
package com.fendano.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fendano.video.R;

public class ParticipantThumbView extends ParticipantView {
    View offBackground;
    ImageView offIcon;

    public ParticipantThumbView(Context context) {
        super(context);
        initView(context);
    }

    public ParticipantThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ParticipantThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(21)
    public ParticipantThumbView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The four-argument super constructor exists only from API 21, hence the annotation.
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Inflate layout
        View view = LayoutInflater.from(context).inflate(R.layout.participant_view, this);

        offBackground = view.findViewById(R.id.participant_track_switch_off_background);
        offIcon = view.findViewById(R.id.participant_track_switch_off_icon);

        // Standard set up
        findViews();
        // findViews must come first since each of these setters dereferences the found views.
        setIdentity(identity);
        setState(state);
        setMirror(mirror);
        setScaleType(scaleType);
    }

    @Override
    public void setState(int viewState) {
        super.setState(viewState);
    }
}
