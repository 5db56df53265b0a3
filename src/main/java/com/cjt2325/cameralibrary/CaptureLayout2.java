/*
 * Inflates the capture panel and wires its parts: a CaptureButton2, a tip row, an album button, a
 * control row, and a done row with back and confirm buttons. Button callbacks are relayed to the
 * outer CaptureListener. Two of them also switch panels: recordStart shows the tip and hides the
 * album, and recordEnd shows the done row. The back button resets every panel and sends cancel to
 * the TypeListener, confirm sends confirm, and the album image calls the left ClickListener. Each
 * outer listener is optional and checked for null before use.
 */
package com.cjt2325.cameralibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.CaptureListener;
import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ReturnListener;
import com.cjt2325.cameralibrary.listener.TypeListener;

public class CaptureLayout2 extends LinearLayout {


    private CaptureButton2 btn_capture;
    private RelativeLayout rl_done;
    private LinearLayout ll_tip;
    private RelativeLayout rl_album;
    private RelativeLayout rl_ctrl;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;
    private ImageView iv_album;
    private TextView txt_tip;

    private CaptureListener captureLisenter;
    private TypeListener typeLisenter;
    private ReturnListener returnListener;


    /**
     * Stays true until startAlphaAnimation first runs, so the tip fades out only once per layout
     * instance.
     */
    private boolean isFirst = true;

    public CaptureLayout2(Context context) {
        super(context);
        initView();
    }

    public CaptureLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CaptureLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public void setTypeLisenter(TypeListener typeLisenter) {
        this.typeLisenter = typeLisenter;
    }

    public void setCaptureLisenter(CaptureListener captureLisenter) {
        this.captureLisenter = captureLisenter;
    }

    public void setReturnLisenter(ReturnListener returnListener) {
        this.returnListener = returnListener;
    }

    /**
     * Goes straight to showDone, so the done row replaces the tip and controls without any
     * animation.
     */
    public void startTypeBtnAnimator() {
        showDone();
    }

    public void setButtonFeatures(int state) {

    }

    private void initView() {
        // Attaching with true adds the inflated children to this layout, so the findViewById calls
        // below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_capture_layout2, this, true);
        txt_tip = (TextView) findViewById(R.id.capture_tip);
        btn_capture = (CaptureButton2) findViewById(R.id.capture_button);
        rl_done = (RelativeLayout) findViewById(R.id.rl_done);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        rl_album = (RelativeLayout) findViewById(R.id.rl_album);
        rl_ctrl = (RelativeLayout) findViewById(R.id.rl_ctrl);
        iv_album = (ImageView) findViewById(R.id.iv_album);
        // onClickListener is already assigned here because field initializers run before the
        // constructor body calls initView.
        findViewById(R.id.capture_back).setOnClickListener(onClickListener);
        findViewById(R.id.capture_done).setOnClickListener(onClickListener);
        findViewById(R.id.iv_album).setOnClickListener(onClickListener);

        // Wraps the outer listener so panel changes can happen alongside; recordStart and
        // recordEnd are the only callbacks here that touch views.
        btn_capture.setCaptureLisenter(new CaptureListener() {
            @Override
            public void takePictures() {
                if (captureLisenter != null) {
                    captureLisenter.takePictures();
                }
            }

            @Override
            public void recordShort(long time) {
                if (captureLisenter != null) {
                    captureLisenter.recordShort(time);
                }

            }

            @Override
            public void recordStart() {
                if (captureLisenter != null) {
                    captureLisenter.recordStart();
                }
                // While recording, the tip row appears and the album button is removed from
                // layout.
                ll_tip.setVisibility(VISIBLE);
                rl_album.setVisibility(GONE);

            }

            @Override
            public void recordEnd(long time) {
                if (captureLisenter != null) {
                    captureLisenter.recordEnd(time);
                }

                // A finished take switches the panel to the back and confirm choice.
                showDone();
            }

            @Override
            public void recordZoom(float zoom) {
                if (captureLisenter != null) {
                    captureLisenter.recordZoom(zoom);
                }
            }

            @Override
            public void recordError() {
                if (captureLisenter != null) {
                    captureLisenter.recordError();
                }
            }

            @Override
            public void recordProgress(long time) {
                if (captureLisenter != null) {
                    captureLisenter.recordProgress(time);
                }
            }
        });
    }

    public View getTipView() {
        return ll_tip;
    }

    public ImageView getAlbumView() {
        return iv_album;
    }

    /**
     * Returns every panel to its starting look: button idle, done and tip rows hidden, controls
     * and album shown. Tip alpha goes back to 1 in case a fade left it transparent.
     */
    public void resetCaptureLayout() {
        btn_capture.resetState();
        rl_done.setVisibility(GONE);
        ll_tip.setVisibility(GONE);
        rl_ctrl.setVisibility(VISIBLE);
        txt_tip.setAlpha(1.0f);
        rl_album.setVisibility(VISIBLE);
        btn_capture.setVisibility(VISIBLE);
    }

    public void startAlphaAnimation() {
        if (isFirst) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(txt_tip, "alpha", 1f, 0f);
            animator.setDuration(500);
            animator.start();
            isFirst = false;
        }
    }

    public void setTextWithAnimation(String tip) {
        txt_tip.setText(tip);
        // The keyframes 0, 1, 1, 0 split 2500 ms evenly into about 833 ms each: fade in, hold,
        // then fade out.
        ObjectAnimator animator = ObjectAnimator.ofFloat(txt_tip, "alpha", 0f, 1f, 1f, 0f);
        animator.setDuration(2500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After the fade, the text reverts to 00:00 at full opacity, replacing the
                // temporary message.
                txt_tip.setText("00:00");
                txt_tip.setAlpha(1);
            }
        });
        animator.start();
    }

    /**
     * Leaves only the done row visible; the tip row and control row are hidden.
     */
    public void showDone() {
        ll_tip.setVisibility(GONE);
        rl_ctrl.setVisibility(GONE);
        rl_done.setVisibility(VISIBLE);
    }

    /**
     * The reverse of showDone, which also resets the tip text to 00:00.
     */
    public void showStart() {
        txt_tip.setText("00:00");
        ll_tip.setVisibility(VISIBLE);
        rl_ctrl.setVisibility(VISIBLE);
        rl_done.setVisibility(GONE);

    }

    public void setDuration(int duration) {
        btn_capture.setDuration(duration);
    }

    public void setTip(String tip) {
        txt_tip.setText(tip);
    }

    public void showTip() {
        txt_tip.setVisibility(VISIBLE);
    }

    public void setTipRed(String tip) {
        // setTextSize(float) takes scaled pixels, so this sets 18sp.
        txt_tip.setTextSize(18);
        txt_tip.setText(tip);
    }

    public void setLeftClickListener(ClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    public void setRightClickListener(ClickListener clickListener) {
        this.rightClickListener = clickListener;
    }

    /**
     * One listener serves all three buttons and dispatches by view id. Back resets the layout
     * before telling the TypeListener to cancel, so the panels are already restored when cancel
     * runs.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.capture_back) {
                resetCaptureLayout();
                if (typeLisenter != null) {
                    typeLisenter.cancel();
                }
            } else if (id == R.id.capture_done) {
                if (typeLisenter != null) {
                    typeLisenter.confirm();
                }
            } else if (id == R.id.iv_album) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }

        }
    };
}
