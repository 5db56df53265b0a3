/*
 * Arranges its children as equal square cells in a grid of columnCount columns, here two with zero
 * spacing. onMeasure derives the cell size from the available width and stores it in cellWidth and
 * cellHeight, which onLayout reuses, so positions depend on the latest measure pass.
 * setMoreVideoViewLayout creates a view for a member, adds it as a child, hands its surface to
 * ConferenceMgr, tracks it and asks every tracked view to lay out its surface again.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.norvatix.core.ConferenceMgr;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AvImageViewGroup extends ViewGroup {

    private int verticalSpacing = 0;   // 垂直间距
    private int horizontalSpacing = 0; // 水平间距
    private int columnCount = 2;       // 列数 (其中，‘图片总数’ / 列数 = 行数)；
    private int cellWidth = 0;
    private int cellHeight = 0;

    protected long meetingId;
    /**
     * Copy-on-write, so refreshViews iterates a snapshot and a view added meanwhile cannot throw
     * ConcurrentModificationException.
     */
    private List<AvCarmeraGLSurfaceView> surfaceViews = new CopyOnWriteArrayList<>();

    public AvImageViewGroup(Context context) {
        super(context);
    }

    public AvImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int selfWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int selfHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        int width = 0;
        int height = 0;
        // 元素的数量
        int itemCount = getChildCount();
        // With no children the size set by super.onMeasure is kept.
        if (itemCount > 0) {
            // 每一个元素的宽度
            cellWidth = (selfWidth - (columnCount - 1) * horizontalSpacing) / columnCount;
            // 因为是正方形，宽高都一样
            cellHeight = cellWidth;
            // Example: width 1080 with two columns and zero spacing gives cells of 540, and every
            // child is measured exactly 540 by 540.
            int cellSpec = View.MeasureSpec.makeMeasureSpec(cellWidth, View.MeasureSpec.EXACTLY);
            for (int i = 0; i < itemCount; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            width = itemCount < columnCount ? (cellHeight + verticalSpacing) * itemCount : selfWidth;
            // Rows round up: 3 children give 1 + 1 = 2 rows, so the height is 2 * 540 = 1080.
            int rowCount = itemCount / this.columnCount + (itemCount % this.columnCount != 0 ? 1 : 0); // 计算行数
            height = (cellHeight * rowCount) + (rowCount > 0 ? (rowCount - 1) * verticalSpacing : 0);
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 排列Child
        int itemCount = getChildCount();

        // Child i goes to grid row i / columnCount and column i % columnCount (held in line and
        // row), so child 3 lands at left 540, top 540; positions are local to this group.
        for (int i = 0; i < itemCount; i++) {
            View child = getChildAt(i);
            //计算行
            int line = i / columnCount;
            //计算列
            int row = i % columnCount;
            int left = row * (cellWidth + horizontalSpacing);
            int top = line * (cellHeight + verticalSpacing);
            int right = left + cellWidth;
            int bottom = top + cellHeight;
            child.layout(left, top, right, bottom);
        }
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

    public void refreshViews() {
        for (AvCarmeraGLSurfaceView surfaceView : surfaceViews) {
            surfaceView.requestSurfaceLayout();
        }
    }

    private AvCarmeraGLSurfaceView createView(long memberId) {
        AvCarmeraGLSurfaceView view = new AvCarmeraGLSurfaceView(getContext());
        view.setMemberId(memberId);
        addView(view);
        return view;
    }

}
