/*
 * A two-row grid of up to four AvCarmeraGLSurfaceView cells. setMainVisiblePosition sizes the grid
 * from the size of the list it is given. Fewer than two entries hides both rows and all cells.
 * Exactly two shows the first row with cells one and two, and three or more shows both rows with
 * cells one to three, plus cell four at four or more. Apart from the below-two case, cells are
 * only ever made visible, so cells shown by earlier calls stay visible. Every cell's progress bar
 * is then shown.
 */
package com.belvelio.sasa.chatm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belvelio.sasa.chatm.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AvCellGroupView extends LinearLayout {
    protected AvCarmeraGLSurfaceView viewOne, viewTwo, viewThree, viewFour;
    /**
     * Holds the cells in the order one to four, which are the positions setListViewVisible uses.
     */
    protected List<AvCarmeraGLSurfaceView> surfaceViews = new CopyOnWriteArrayList<>();
    protected LinearLayout oneLineLayout, twoLineLayout;

    public AvCellGroupView(Context context) {
        super(context);
        initViews();
    }

    public AvCellGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AvCellGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.av_group_other_v_layout, this);
        oneLineLayout = (LinearLayout) findViewById(R.id.oneLine);
        twoLineLayout = (LinearLayout) findViewById(R.id.twoLine);
        viewOne = (AvCarmeraGLSurfaceView) findViewById(R.id.mGLSurfaceViewOne);
        viewTwo = (AvCarmeraGLSurfaceView) findViewById(R.id.mGLSurfaceViewTwo);
        viewThree = (AvCarmeraGLSurfaceView) findViewById(R.id.mGLSurfaceViewthree);
        viewFour = (AvCarmeraGLSurfaceView) findViewById(R.id.mGLSurfaceViewFour);
        surfaceViews.add(viewOne);
        surfaceViews.add(viewTwo);
        surfaceViews.add(viewThree);
        surfaceViews.add(viewFour);
    }

    protected void setOnlyVisibleLine(int line) {
        if (line == 0) {
            oneLineLayout.setVisibility(View.VISIBLE);
            twoLineLayout.setVisibility(View.GONE);
        } else {
            oneLineLayout.setVisibility(View.VISIBLE);
            twoLineLayout.setVisibility(View.VISIBLE);
        }
    }

    public AvCarmeraGLSurfaceView getOneView() {
        return viewOne;
    }

    public AvCarmeraGLSurfaceView getTwoView() {
        return viewTwo;
    }

    public AvCarmeraGLSurfaceView getThreeView() {
        return viewThree;
    }

    public AvCarmeraGLSurfaceView getFourView() {
        return viewFour;
    }

    public void setListViewVisible(int position) {
        // Positions of 4 or more are ignored, while a negative position makes get throw.
        if (position < surfaceViews.size()) {
            surfaceViews.get(position).setVisibility(VISIBLE);
        }
    }

    public void setMainVisiblePosition(List infolist) {

        // For example, a list of size 3 skips this branch: both rows and cells one to three become
        // visible, and cell four keeps whatever visibility it had.
        if (infolist.size() < 3) {
            if (infolist.size() < 2) {
                this.oneLineLayout.setVisibility(View.GONE);
                this.twoLineLayout.setVisibility(View.GONE);
                this.viewOne.setVisibility(View.GONE);
                this.viewTwo.setVisibility(View.GONE);
                this.viewThree.setVisibility(View.GONE);
                this.viewFour.setVisibility(View.GONE);

            } else {
                setOnlyVisibleLine(0);
                if (infolist.size() == 1) {
                    this.viewOne.setVisibility(View.VISIBLE);
                } else {
                    this.viewOne.setVisibility(View.VISIBLE);
                    this.viewTwo.setVisibility(View.VISIBLE);
                }
            }
        } else {
            setOnlyVisibleLine(1);
            this.viewOne.setVisibility(View.VISIBLE);
            this.viewTwo.setVisibility(View.VISIBLE);
            if (infolist.size() < 4) {
                this.viewThree.setVisibility(View.VISIBLE);
            } else {
                this.viewThree.setVisibility(View.VISIBLE);
                this.viewFour.setVisibility(View.VISIBLE);
            }
        }
        // Progress bars are shown on all four cells whatever the list size, hidden cells included.
        this.viewOne.showProgressBar();
        this.viewTwo.showProgressBar();
        this.viewThree.showProgressBar();
        this.viewFour.showProgressBar();

    }

    /**
     * Returns the backing list itself rather than a copy, so callers see the same four cells in
     * order.
     */
    public List<AvCarmeraGLSurfaceView> getAllView() {
        return surfaceViews;
    }

}
