/*
 * Concrete participant video view that inflates the primary layout into itself and then applies
 * the attribute values read by the ParticipantView constructor.
 */
package com.fendano.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.fendano.video.R;

public class ParticipantPrimaryView extends ParticipantView {

    public ParticipantPrimaryView(Context context) {
        super(context);
        initView(context);
    }

    public ParticipantPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ParticipantPrimaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        // Inflate layout
        LayoutInflater.from(context).inflate(R.layout.participant_view_primary, this);

        // Standard set up
        findViews();
        // These setters run after findViews because each writes to the views it looked up; they
        // push the identity, state, mirror and scale type fields onto those views.
        setIdentity(identity);
        setState(state);
        setMirror(mirror);
        setScaleType(scaleType);
    }

}
