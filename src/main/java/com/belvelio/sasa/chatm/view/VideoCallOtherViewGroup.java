/*
 * Places member camera views in two-column rows of fixed height, read in pixels from the
 * av_v_pop_h dimension when constructed. Views enter through createView, which adds a child and
 * sets its member id; setMoreVideoViewLayout also passes its surface to ConferenceMgr. Every child
 * is measured with this group's own specs, and onLayout then places tracked views from index 1 on,
 * left half for odd and right half for even indices.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.belvelio.sasa.chatm.R;
import com.belvelio.sasa.common.util.LogUtils;
import com.norvatix.core.ConferenceMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoCallOtherViewGroup extends ViewGroup {


    int screenWidth;
    int screenHeight;
    private int itemHeight;

    protected long meetingId;
    private List<AvCarmeraGLSurfaceView> surfaceViews = new CopyOnWriteArrayList<>();

    public VideoCallOtherViewGroup(Context context) {
        super(context);
        getWithAndHeight();
    }

    public VideoCallOtherViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        getWithAndHeight();
    }

    public VideoCallOtherViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getWithAndHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The view at index 0 is never positioned by this method.
        if (surfaceViews.size() > 0) {
            if (surfaceViews.size() > 1) {
                for (int i = 1; i < surfaceViews.size(); i++) {
                    if (i % 2 != 0) {
                        // Integer division pairs the views per row: index 1 gets top 0 to
                        // itemHeight on the left, index 2 the same row on the right, index 3 the
                        // second row on the left.
                        surfaceViews.get(i).layout(0, (i - 1) / 2 * itemHeight, r / 2, ((i + 1) / 2) * itemHeight);
                    } else {
                        surfaceViews.get(i).layout(r / 2, (i - 1) / 2 * itemHeight, r, (i / 2) * itemHeight);
                    }
                }

            }
            LogUtils.logFormattedWithTag("onLayout", "---------onLayout-----------" + surfaceViews.size());
        }
    }

    /**
     * Returns the tracked list itself, not a copy.
     */
    public List<AvCarmeraGLSurfaceView> getGlSurfaceViews() {
        return surfaceViews;
    }

    private AvCarmeraGLSurfaceView createView(long memberId) {
        AvCarmeraGLSurfaceView view = new AvCarmeraGLSurfaceView(getContext());
        view.setMemberId(memberId);
        addView(view);
        return view;
    }

    public void setVideoViewLayout(long memberId) {
        AvCarmeraGLSurfaceView surfaceView = createView(memberId);
        surfaceViews.add(surfaceView);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int selfWidth = getMeasuredWidth();
        int selfHeight = getMeasuredHeight();
        //遍历子类，让子类进行measure
        for (int i = 0; i < getChildCount(); i++) {
            //获取子view
            View childView = getChildAt(i);
            // Children receive the parent's full specs here; onLayout alone decides the cell they
            // fill.
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    protected void getWithAndHeight() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        // getDimension returns pixels as a float; the cast truncates any fraction.
        itemHeight = (int) getContext().getResources().getDimension(R.dimen.av_v_pop_h);
    }


    public void setMeetingId(long meetingId) {
        this.meetingId = meetingId;
    }

    public void setMoreVideoViewLayout(long memberId) {
        AvCarmeraGLSurfaceView surfaceView = createView(memberId);
        ConferenceMgr.MeetingSetSurface(surfaceView.getSurfaceview().getHolder().getSurface(), memberId);
        surfaceViews.add(surfaceView);
        // requestLayout on the child also asks this group for a new layout pass.
        surfaceView.requestLayout();
    }

}
