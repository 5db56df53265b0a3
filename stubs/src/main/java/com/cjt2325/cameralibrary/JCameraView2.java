// Stand-in for the cameralibrary fork's JCameraView2 (video recording view; not served, a camera is
// a device): JCameraView plus the external switch/close buttons, the album thumbnail, the timer
// tip and the "too short" tip. Its camera is JCameraView's stand-in, which records no video.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class JCameraView2 extends JCameraView {
    private final TextView shortTipView;
    private View switchView;
    private View closeView;

    public JCameraView2(Context context) {
        this(context, null);
    }

    public JCameraView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        shortTipView = new TextView(context);
        shortTipView.setTextColor(Color.WHITE);
        shortTipView.setText(R.string.cjt_tip_record_short);
        shortTipView.setVisibility(GONE);
        addView(shortTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** The switch and close buttons live in the fragment's layout; the device view hid them while recording. */
    public void setSwitchCamera(View view) {
        switchView = view;
    }

    public void setCloseView(View view) {
        closeView = view;
    }

    public ImageView getAlbumView() {
        return captureLayout.getAlbumView();
    }

    public View getTipView() {
        return captureLayout.getTipView();
    }

    public View getShortTipView() {
        return shortTipView;
    }
}
