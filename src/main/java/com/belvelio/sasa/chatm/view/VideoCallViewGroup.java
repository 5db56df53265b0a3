/*
 * Lays out member camera views as a main view plus a grid: tracked views from index 1 fill
 * two-column cells of cellWidth by itemHeight at the top, and the view at index 0 spans the full
 * width below the last grid row. onMeasure gives the first child the parent's specs and the rest
 * exact cell sizes, storing cellWidth for onLayout, so layout relies on a measure pass having run.
 * setMoreVideoViewLayout adds a view, passes its surface to ConferenceMgr, tracks it and asks
 * every tracked view to relayout its surface.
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

public class VideoCallViewGroup extends ViewGroup {

    private int verticalSpacing = 0;   // 垂直间距
    private int horizontalSpacing = 0; // 水平间距
    private int columnCount = 2;       // 列数 (其中，‘图片总数’ / 列数 = 行数)；
    private int cellWidth = 0;
    private int cellHeight = 0;

    int screenWidth;
    int screenHeight;
    private int itemHeight;

    protected long meetingId;
    /**
     * Copy-on-write, so refreshViews iterates a snapshot; index 0 holds the first view added,
     * which becomes the main view.
     */
    private List<AvCarmeraGLSurfaceView> surfaceViews = new CopyOnWriteArrayList<>();

    public VideoCallViewGroup(Context context) {
        super(context);
        getWithAndHeight();
    }

    public VideoCallViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        getWithAndHeight();
    }

    public VideoCallViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getWithAndHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (surfaceViews.size() > 0) {
            if (surfaceViews.size() > 1) {
                // Indexes surfaceViews with the child count, so each child is expected to be
                // tracked at the same index, as setMoreVideoViewLayout keeps it.
                int childCount = (getChildCount());


                // Grid cells skip index 0: with width 1080, index 1 lands at (0, 0), index 2 at
                // (540, 0) and index 3 at (0, itemHeight).
                for (int i = 1; i < childCount; i++) {
                    //计算行
                    int line = (i - 1) / columnCount;
                    //计算列
                    int row = (i - 1) % columnCount;
                    int pwidth = row * (cellWidth + horizontalSpacing);
                    int pheight = line * (itemHeight + verticalSpacing);
                    surfaceViews.get(i).layout(pwidth, pheight, pwidth + cellWidth, pheight + itemHeight);
                    LogUtils.logFormattedWithTag("onLayout", pwidth + "-----基数----onLayout--" + pheight + "---------" + cellWidth + "--------viewHeight-------" + itemHeight);
                    LogUtils.logFormattedWithTag("onLayout", l + "-----基数----i--" + t + "----i1-----" + r + "--------i2-------" + b);
                }
            }
            // The main tile starts below the grid rows: with 3 views, (3 - 1) / 2 = 1 row, so it
            // starts at itemHeight (the row count rounds up, so 2 views also give 1 row).
            int line = (surfaceViews.size() - 1 + columnCount - 1) / columnCount ;
            // Uses the l, r and b passed to onLayout, so the main view stretches to the group's
            // full width and down to its bottom edge.
            surfaceViews.get(0).layout(l, line * itemHeight, r, b);
        }
    }

    public List<AvCarmeraGLSurfaceView> getGlSurfaceViews() {
        return surfaceViews;
    }

    private AvCarmeraGLSurfaceView createView(long memberId) {
        AvCarmeraGLSurfaceView view = new AvCarmeraGLSurfaceView(getContext());
        view.setMemberId(memberId);
        addView(view);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int selfWidth = getMeasuredWidth();
        int selfHeight = getMeasuredHeight();

        int width = 0;
        int height = 0;
        int selfWidth1 = View.MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight1 = View.MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();
        //遍历子类，让子类进行measure
        for (int i = 0; i < getChildCount(); i++) {
            //获取子view
            View itemView = getChildAt(i);
            // The first child, the main view, may take the whole space the parent allows.
            if (i == 0) {
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
            } else {
                // 每一个元素的宽度
                cellWidth = (selfWidth1 - (columnCount - 1) * horizontalSpacing) / columnCount;
                cellHeight = itemHeight;
                width = count < columnCount ? (cellHeight + verticalSpacing) * count : selfWidth1;
                int rowCount = count / this.columnCount + (count % this.columnCount != 0 ? 1 : 0); // 计算行数
                height = (cellHeight * rowCount) + (rowCount > 0 ? (rowCount - 1) * verticalSpacing : 0);
                // Example: a width spec of 1080 gives cellWidth 540, so each grid view is measured
                // exactly 540 by itemHeight; with only one child cellWidth is not computed.
                itemView.measure(View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(cellHeight, View.MeasureSpec.EXACTLY));
            }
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
        refreshViews();

    }

    /**
     * Only views added through setMoreVideoViewLayout are in the list walked here.
     */
    public void refreshViews() {
        for (AvCarmeraGLSurfaceView surfaceView : surfaceViews) {
            surfaceView.requestSurfaceLayout();
        }
    }

}
