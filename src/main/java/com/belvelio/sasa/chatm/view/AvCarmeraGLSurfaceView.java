/*
 * A single video call cell: a RelativeLayout holding a SurfaceView, an avatar image that takes the
 * video's place, two Chronometers, a name text, a point progress bar, a record indicator and a
 * network animation view. Most public methods switch between the avatar and the surface, or show
 * and hide the indicators, based on a numeric broadcast state. Other methods only store per-cell
 * values such as member id, bounds, status and the full and connect flags, for callers to read
 * back. The SurfaceHolder is captured in surfaceCreated. loadAvatar asynchronously looks up a
 * friend through FriendInfoManager, fills the avatar images and the name text, and keeps the
 * friend's target image value in imageTime.
 */
package com.belvelio.sasa.chatm.view;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.bean.Friend;
import com.belvelio.sasa.common.friend.FriendCallback;
import com.belvelio.sasa.common.friend.FriendInfoManager;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.LogUtils;
import com.belvelio.sasa.common.util.TimeUtil2;

import java.util.ArrayList;
import java.util.List;

public class AvCarmeraGLSurfaceView extends RelativeLayout {
    private ImageView selfCallImage;
    private TextView otherCallIsOnText;
    /**
     * Set through setDialogInteface; CallDialogListener declares no methods, so this class only
     * stores the reference.
     */
    CallDialogListener dialogListener;

    public interface CallDialogListener {
    }

    public SurfaceView getSurfaceview() {
        return surfaceView;
    }

    /**
     * Makes the bar visible and then starts its animation.
     */
    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.startAnimation();
            progressBar.startAnimation();
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            progressBar.stopAnimation();
            progressBar.stopAnimation();
        }
    }

    /**
     * Makes the name visible even if setConnectingState(true) hid it earlier.
     */
    public void setConnectName(String name) {
        connectText.setText(name);
        connectText.setVisibility(VISIBLE);
    }

    SurfaceView surfaceView;
    private TextView connectText;
    private Chronometer otherTimer;
    private Chronometer selfTimer;

    private AVPointProgressBar progressBar;
    private ImageView recordView;
    private AvAutoNetView netView;
    private SurfaceHolder surfaceHolder;

    /**
     * The four bounds are only stored and returned through the Bleft/Btop/Bright/Bbottom
     * accessors; this class never uses them for layout.
     */
    private int boundLeft;
    private int boundTop;
    private int boundRight;
    private int boundBottom;
    /**
     * 0 means no member has been assigned yet, and setMemberId loads the avatar only while it is
     * still 0.
     */
    long memberId = 0;
    private long status = 1;
    /**
     * setFull sets this flag and adds margins, setFullNoBg sets only the flag, and
     * setOtherCallIsOnVisible reads it.
     */
    private boolean full = false;
    private View netWord1;
    private View netWord2;
    private View netWord3;
    private View netWord4;
    private List<View> netWordViews = new ArrayList<View>();
    private RelativeLayout surfaceContainer;

    public AvCarmeraGLSurfaceView(Context context) {
        super(context);
        initViews();

    }

    public AvCarmeraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AvCarmeraGLSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.av_carmera_sureface_layout, this);
        surfaceContainer = (RelativeLayout) this.findViewById(R.id.rlsurface);
        recordView = (ImageView) this.findViewById(R.id.recordView);
        surfaceView = (SurfaceView) this.findViewById(R.id.mAVSurfaceview);
        connectText = (TextView) this.findViewById(R.id.tvInvite);
        otherTimer = (Chronometer) this.findViewById(R.id.avTvTimeTer);
        selfTimer = (Chronometer) this.findViewById(R.id.avMySelfTvTime);
        progressBar = (AVPointProgressBar) this.findViewById(R.id.pointPrgressBar);
        netView = (AvAutoNetView) this.findViewById(R.id.mAvAutoNetView);
        selfCallImage = (ImageView) this.findViewById(R.id.onePersonSelfCallImg);
        otherCallIsOnText = (TextView) this.findViewById(R.id.otherCallIsOnTv);

        // The network animation starts hidden, and its loop is stopped at the end of initViews.
        netView.setVisibility(View.GONE);
        // Cells start in the connecting state, with the timer and the name hidden.
        setConnectingState(true);
        this.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.logWithTag("AvSendVideoActivity", "viewGroup-------surfaceCreated------");
                // getSurfaceHolder returns null until this callback has run, unless
                // setSurfaceHolder was called first.
                surfaceHolder = holder;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtils.logWithTag("AvSendVideoActivity", "viewGroup-------surfaceChanged------");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.logWithTag("AvSendVideoActivity", "viewGroup-------surfaceDestroyed------");

            }

        });

        // On newer Android versions this type is deprecated and set automatically, so the call has
        // effect only on old platforms.
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        /*******************网络**********************/

        netWord1 = findViewById(R.id.netWord1);
        netWord2 = findViewById(R.id.netWord2);
        netWord3 = findViewById(R.id.netWord3);
        netWord4 = findViewById(R.id.netWord4);
        netWordViews.add(netWord1);
        netWordViews.add(netWord2);
        netWordViews.add(netWord3);
        netWordViews.add(netWord4);
        // Removes any pending refresh posts of the network view so that no animation loop is
        // running after construction.
        stopNetRefresh();
    }

    /**
     * @param b true 时隐藏计时和连接名
     */
    public void setConnectingState(boolean b) {
        // true hides the timer and the name and stops the progress animation; false shows the
        // timer and the name but leaves the progress bar as it is.
        if (b) {
            otherTimer.setVisibility(GONE);
            connectText.setVisibility(GONE);
            progressBar.stopAnimation();
        } else {
            otherTimer.setVisibility(VISIBLE);
            connectText.setVisibility(VISIBLE);
        }
    }

    public void stopNetRefresh() {
        if (netView != null) {
            netView.stopRefresh();
        }
    }

    public long getMemberId() {
        return memberId;
    }


    public void setMemberId(long memberId) {
        // The avatar is fetched only on the first assignment; for example setMemberId(42) from 0
        // loads the avatar for "42", while a later setMemberId(43) only stores the id.
        if (this.memberId == 0) {
            loadAvatar(selfCallImage, null, memberId + "");
        }
        this.memberId = memberId;
    }

    /**
     * Stores the id without triggering an avatar load.
     */
    public void setMemberIdNoBg(long memberId) {
        this.memberId = memberId;
    }

    public void requestSurfaceLayout() {
        // Layout is requested on both this cell and the SurfaceView so the surface is measured
        // again too.
        requestLayout();
        surfaceView.requestLayout();
    }

    /**
     * Without setBase the chronometer counts from whatever base it already has.
     */
    public void startOtherTimer() {
        if (otherTimer != null) {
            otherTimer.setVisibility(VISIBLE);
            otherTimer.start();
        }
    }

    public void startOtherTimerFrom(long base) {
        if (otherTimer != null) {
            // Chronometer bases use the SystemClock.elapsedRealtime time base, so base should come
            // from that clock.
            otherTimer.setBase(base);
            otherTimer.setVisibility(VISIBLE);
            otherTimer.start();
        }
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void hideRecordView() {
        recordView.setVisibility(View.GONE);
    }

    public void showRecordView() {
        if (recordView != null) {
            recordView.setVisibility(View.VISIBLE);
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    long broadcastState = 0;

    /**
     * The SurfaceView stays visible in every case. States 2 and 3 add the avatar on top, states 1
     * and 3 show the record indicator, and any state other than 3 hides the other-call text; for
     * example state 3 shows the avatar, the surface and the record indicator and leaves the text
     * as it is.
     */
    public void setuBrocastState(long uBrocastState) {
        this.broadcastState = uBrocastState;

        if (this.broadcastState == 2 || this.broadcastState == 3) {
            selfCallImage.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(VISIBLE);
        } else {
            selfCallImage.setVisibility(View.GONE);
            surfaceView.setVisibility(VISIBLE);
        }
        if (uBrocastState == 1 || uBrocastState == 3) {
            showRecordView();
        } else {
            hideRecordView();
        }
        if (uBrocastState != 3) {
            otherCallIsOnText.setVisibility(GONE);
        }
    }

    /**
     * Same avatar and surface handling as setuBrocastState, but the record indicator is left
     * untouched.
     */
    public void setuBrocastStateIsFull(long uBrocastState) {
        this.broadcastState = uBrocastState;
        if (this.broadcastState == 2 || this.broadcastState == 3) {
            selfCallImage.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(VISIBLE);
        } else {
            selfCallImage.setVisibility(View.GONE);
            surfaceView.setVisibility(VISIBLE);
        }
        if (uBrocastState != 3) {
            otherCallIsOnText.setVisibility(GONE);
        }
    }

    /**
     * Only state 2 swaps the surface for the avatar; state 3 falls into the else branch and shows
     * the surface with no avatar.
     */
    public void setuBrocastStateGone(long uBrocastState) {
        this.broadcastState = uBrocastState;
        if (this.broadcastState == 2) {
            selfCallImage.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(GONE);
        } else {
            selfCallImage.setVisibility(View.GONE);
            surfaceView.setVisibility(VISIBLE);
        }
        if (uBrocastState != 3) {
            otherCallIsOnText.setVisibility(GONE);
        }
    }

    public long getuBrocastState() {
        return broadcastState;
    }

    public int getBleft() {
        return boundLeft;
    }

    public void setBleft(int bleft) {
        this.boundLeft = bleft;
    }

    public int getBtop() {
        return boundTop;
    }

    public void setBtop(int btop) {
        this.boundTop = btop;
    }

    public int getBright() {
        return boundRight;
    }

    public void setBright(int bright) {
        this.boundRight = bright;
    }

    public int getBbottom() {
        return boundBottom;
    }

    public void setBbottom(int bbottom) {
        this.boundBottom = bbottom;
    }

    public boolean isFull() {
        return full;
    }

    /**
     * Passing false only clears the flag; margins added by an earlier true call stay in place.
     */
    public void setFull(boolean full) {
        this.full = full;
        if (this.full) {
            // 满屏时设置上下边距
            int x = (int) getResources().getDimension(R.dimen.av_v_t_b_h);
            setViewMargins(surfaceView, 0, x, 0, x);
        }
    }


    public void showSelfTimer(long selfTimerBase) {
        if (selfTimer != null) {
            // A base of 0 means the chronometer keeps its current base and simply resumes.
            if (selfTimerBase != 0) {
                selfTimer.setBase(selfTimerBase);
            }
            selfTimer.setVisibility(VISIBLE);
            selfTimer.start();
        }
    }

    public void resetSelfTimer() {
        if (selfTimer != null) {
            selfTimer.setBase(TimeUtil2.parseElapsedTime("00:00:00"));
            selfTimer.setVisibility(VISIBLE);
            selfTimer.start();
        }
    }

    public void clearSelfTimer() {
        if (selfTimer != null) {
        }
    }

    /**
     * The avatar and the surface are shown as alternatives; setSelfCallVisible(true) has the same
     * effect.
     */
    public void showSelfCallImage() {
        selfCallImage.setVisibility(View.VISIBLE);
        surfaceView.setVisibility(View.GONE);
    }

    public void showSurfaceView() {
        selfCallImage.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    boolean connect = true;

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public void setSelfCallVisible(boolean visible) {
        if (visible) {
            selfCallImage.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.GONE);
        } else {
            selfCallImage.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
        }
    }

    Dialog dialog = null;
    private boolean callComing = false;

    /**
     * A null friend leaves every view unchanged. Either image may be null and is then skipped, and
     * the name text is replaced with the friend's remark or nickname.
     */
    protected void loadAvatar(final ImageView first, final ImageView second, final String id) {
        FriendInfoManager.initHandlers().findFriend(id, new FriendCallback() {
            @Override
            public void onResult(Friend friend) {
                if (null == friend) return;
                // Keeps the friend's target image value so getImageTime can return it later.
                imageTime = friend.getTargetImage();
                if (first != null) {
                    ImageUtils.loadAvatar(first, id, friend.getTargetImage());
                }
                if (second != null) {
                    ImageUtils.loadAvatar(second, id, friend.getTargetImage());
                }
                if (connectText != null) {
                    connectText.setText(friend.getRemarkOrNickName());
                }
            }
        });
    }

    public Chronometer getAvMySelfTvTime() {
        return selfTimer;
    }

    public void reset() {
    }

    /**
     * Only changes the avatar's background and shows it; the surface's visibility is left as it
     * is.
     */
    public void showVoiceCallBg() {
        if (selfCallImage != null) {
            selfCallImage.setBackgroundResource(R.drawable.av_voice_comm_bg);
            selfCallImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Unlike setuBrocastStateGone, state 3 here also hides the surface and shows the avatar.
     */
    public void setuBrocastStateVideoView(long uBrocastState) {
        this.broadcastState = uBrocastState;

        if (this.broadcastState == 2 || this.broadcastState == 3) {
            selfCallImage.setVisibility(View.VISIBLE);
            surfaceView.setVisibility(GONE);
        } else {
            selfCallImage.setVisibility(View.GONE);
            surfaceView.setVisibility(VISIBLE);
        }
        if (uBrocastState != 3) {
            otherCallIsOnText.setVisibility(GONE);
        }
    }

    /**
     * Stores the state without changing the visibility of any view.
     */
    public void setuBrocastStateOnly(long uBrocastState) {
        this.broadcastState = uBrocastState;
    }

    public void setOtherCallIsOnVisible(long state) {
        // The text appears only for state 3 in full mode; state 3 without full mode leaves its
        // visibility unchanged.
        if (state == 3) {
            if (full) {
                otherCallIsOnText.setVisibility(VISIBLE);
            }
        } else {
            otherCallIsOnText.setVisibility(GONE);
        }
    }

    public void setDialogInteface(CallDialogListener ListenerCallDialogListener) {
        this.dialogListener = ListenerCallDialogListener;
    }

    public void setCallComing(boolean callComing) {
        this.callComing = callComing;
    }

    public boolean isCallComing() {
        return callComing;
    }

    private String imageTime = "";

    public void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params are not MarginLayoutParams are left as they are.
        if (view.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
            // Changing the margins alone does not trigger a new layout, so one is requested here.
            view.requestLayout();
        }
    }

    /**
     * Unlike setFull, this sets the flag without adding any margins.
     */
    public void setFullNoBg(boolean full) {
        this.full = full;
    }

    public String getImageTime() {
        return imageTime;
    }

    public void setImageTime(String imageTime) {
        this.imageTime = imageTime;
    }
}
