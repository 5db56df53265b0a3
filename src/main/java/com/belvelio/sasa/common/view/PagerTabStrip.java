/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager builds one tab per adapter page
 * and registers a page listener. While the pager scrolls, that listener stores the page and
 * fraction and redraws. When a page is selected, the listener goes through setCurrentPosition,
 * which also recolours the tabs, and tab taps take the same path. onDraw turns the stored position
 * and fraction into an underline that slides between tabs.
 */
package com.belvelio.sasa.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvelio.sasa.common.R;

/**
 * Tab row for a ViewPager: one equal-width tab per page title, the selected tab in the main colour
 * with an underline; tapping a tab turns to its page.
 */
public class PagerTabStrip extends HorizontalScrollView {
    /**
     * Holds the tab TextViews; with fill-viewport on and weight 1 on each tab, they share the
     * strip's width equally.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private ViewPager viewPager;
    /**
     * During a swipe, currentPosition is the left of the two pages shown and currentOffset is how
     * far (0 to 1) the swipe has moved toward the next one; onDraw reads both.
     */
    private int currentPosition;
    private float currentOffset;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;

    public PagerTabStrip(Context context) {
        this(context, null);
    }

    public PagerTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        // ViewGroups skip onDraw by default; without this call the underline would never be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 2 dp converted to pixels and truncated; at density 3 this gives 6 px.
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.color_main));
    }

    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called many times during a swipe and only redraws the underline, so tab colours
                // change when onPageSelected fires, not mid-swipe.
                currentPosition = position;
                currentOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentPosition(position);
            }
        });
        buildTabs();
        // Syncs the highlight with the page already shown; the indices match, so the pager itself
        // is not moved.
        setCurrentPosition(pager.getCurrentItem());
    }

    /** Marks the tab selected (and turns the pager to it). */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        currentOffset = 0;
        // The check breaks a loop: a tab tap sets the pager, whose onPageSelected calls back here
        // with the same position and then skips this branch.
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        updateTabStyles();
        invalidate();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    private void buildTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // No adapter gives no tabs; viewPager must already be set, which holds because
        // setViewPager stores it before calling this.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPosition(position);
                }
            });
            // Width 0 with weight 1 splits the row evenly, e.g. three tabs in 300 px get 100 px
            // each.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    private void updateTabStyles() {
        int selected = ContextCompat.getColor(getContext(), R.color.color_main);
        int normal = ContextCompat.getColor(getContext(), R.color.text_color_gray_dark);
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setTextColor(i == currentPosition ? selected : normal);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before any tabs exist or when the stored position is past the last tab.
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // Blends toward the next tab by the swipe fraction: tabs at 0–100 and 100–200 with offset
        // 0.25 give an underline from 25 to 125. The last tab has no next tab, so it is drawn
        // unblended.
        if (currentOffset > 0 && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = left + (next.getLeft() - left) * currentOffset;
            right = right + (next.getRight() - right) * currentOffset;
        }
        int height = getHeight();
        // The underline sits on the bottom edge and is indicatorHeight pixels tall.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
