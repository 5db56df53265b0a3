/*
 * Places child views left to right in rows and wraps to a new row when the next child would pass
 * the padded width. Each child is pulled left by spWidth so that neighbours overlap. onMeasure and
 * onLayout repeat the same row arithmetic: onMeasure sizes the group when it is not given an exact
 * size, and onLayout rebuilds allLineViews and lineHeights before placing each child. setUrls and
 * setOneUrls append user entries, and refreshItems then replaces all children with one inflated
 * avatar per entry. Both passes need every child to carry MarginLayoutParams, which
 * generateLayoutParams supplies for inflated items.
 */
package com.belvelio.sasa.watch.business.view.pilelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.view.CircleImageView;
import com.belvelio.sasa.watch.R;
import com.belvelio.sasa.watch.business.bean.VideoDetailsUserBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlowLayout extends ViewGroup {
    private Context context;
    /**
     * Grows across setUrls and setOneUrls calls and is never cleared here, so each refresh
     * rebuilds avatars for every entry added so far.
     */
    private List<VideoDetailsUserBean> urls = new ArrayList<>();
    /**
     * When true, onLayout reverses the order of the views within each row before placing them.
     */
    private boolean flag = false; // 是否需要逆序排列
    /**
     * Pixels each child overlaps the one before it. It is subtracted in the width sums of both
     * passes and in child placement.
     */
    private int spWidth = 20; // 控件间距

    /**
     * Filled only by onLayout and cleared at the start of each pass; lineHeights holds one height
     * per row, in the same order.
     */
    private List<List<View>> allLineViews = new ArrayList<>();
    private List<Integer> lineHeights = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
        this.context = context;
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();
        int linewidth = 0;
        int useheight = 0;
        int maxlinewidth = 0;
        int lineheight = 0;

        // With no children the loop never runs, so width and height stay 0 unless the spec is
        // EXACTLY.
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            //对子view进行测量
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams margin = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth() + margin.leftMargin + margin.rightMargin;
            int childHeight = childView.getMeasuredHeight() + margin.topMargin + margin.bottomMargin;

            // 换行
            if (linewidth + childWidth > widthSize - getPaddingLeft() - getPaddingRight()) {
                useheight += lineheight;

                // Closing a row adds one spWidth back, because the last child in the row is not
                // overlapped on its right. The new row starts at this child's width minus spWidth.
                maxlinewidth = Math.max(maxlinewidth, linewidth + spWidth);
                linewidth = childWidth - spWidth;
                lineheight = childHeight;

            } else {
                // Example: two 60px children with no margins and spWidth 20 take linewidth to 40
                // and then 80, and the final row width is 80+20=100, which is 60 plus 40 for the
                // overlapped second child.
                linewidth = linewidth + childWidth - spWidth;
                //取最大的
                lineheight = Math.max(lineheight, childHeight);
            }

            // The last child closes the final row, adding its height and offering its width as the
            // maximum.
            if (i == childCount - 1) {
                maxlinewidth = Math.max(linewidth + spWidth, maxlinewidth);
                useheight += lineheight;
            }
        }

        // wrap_content
        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : maxlinewidth,
                heightMode == MeasureSpec.EXACTLY ? heightSize : useheight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 清空所有缓存数据
        allLineViews.clear();
        lineHeights.clear();

        int width = getWidth();
        int childCount = getChildCount();
        int lineWidth = 0; // 每行宽度
        int lineHeight = 0; // 每行高度
        List<View> lineViews = new ArrayList<>(); // 保存每一行的view
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            MarginLayoutParams margin = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            
            // 换行 
            if ((childWidth + lineWidth + margin.leftMargin + margin.rightMargin)
                    > (width - getPaddingRight() - getPaddingLeft())) {
                // 当前行高度 
                lineHeights.add(lineHeight);
                allLineViews.add(lineViews);

                lineWidth = 0;
                lineHeight = margin.topMargin + childHeight + margin.bottomMargin;
                lineViews = new ArrayList<>();
            }
            // 累加宽度
            lineWidth += childWidth + margin.leftMargin + margin.rightMargin - spWidth;
            lineHeight = Math.max(lineHeight, childHeight + margin.topMargin + margin.bottomMargin);
            lineViews.add(childView);

        }

        // 处理最后一行
        lineHeights.add(lineHeight);
        allLineViews.add(lineViews);

        // 遍历布局
        int left = getPaddingLeft();//左边第一个点
        int top = getPaddingTop(); //上边第一个点

        int lineNum = allLineViews.size();//行的个数

        for (int rowIndex = 0; rowIndex < lineNum; rowIndex++) {
            List<View> lineViews1 = allLineViews.get(rowIndex);
            lineHeight = lineHeights.get(rowIndex);
            // The row list is reversed in place. Rows are rebuilt on every pass, so the reversal
            // does not build up over repeated layouts.
            if (flag) {
                Collections.reverse(lineViews1);
            }

            for (int viewIndex = 0; viewIndex < lineViews1.size(); viewIndex++) {
                View childView = lineViews1.get(viewIndex);
                // A GONE child is skipped here, but it was still counted in the row widths and
                // wrap checks above.
                if (childView.getVisibility() == GONE) {
                    continue;
                }
                MarginLayoutParams margin = (MarginLayoutParams) childView.getLayoutParams();
                int lc = left + margin.leftMargin;
                int tc = top + margin.topMargin;
                int rc = lc + childView.getMeasuredWidth();
                int bc = tc + childView.getMeasuredHeight();

                childView.layout(lc, tc, rc, bc);

                // The next child starts spWidth before this child's right edge including margins;
                // for 60px children with no margins, the left edges are at 0, 40 and 80.
                left += childView.getMeasuredWidth() + margin.leftMargin + margin.rightMargin - spWidth;
            }

            left = getPaddingLeft();
            top += lineHeight;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Both layout passes cast to MarginLayoutParams, and items inflated with this view as
        // parent get their params from here.
        return new MarginLayoutParams(getContext(), attrs);
    }

    public void setSpWidth(int width) {
        this.spWidth = width;
    }

    public void setFlag(boolean f) {
        flag = f;
    }

    /**
     * Appends at most the first five entries; a list of 8 adds entries 0 to 4, and the rest are
     * dropped.
     */
    public void setUrls(List<VideoDetailsUserBean> list) {
        List<VideoDetailsUserBean> newList = null;
        if (list.size() > 5) {
            newList = list.subList(0, 5);
        }
        if (newList != null) {
            urls.addAll(newList);
        } else {
            urls.addAll(list);
        }

        refreshItems();
    }


    public void setOneUrls(VideoDetailsUserBean user) {
        urls.add(user);
        refreshItems();
    }



    /**
     * Rebuilds every child from urls, so the avatar order follows the order in which entries were
     * appended.
     */
    private void refreshItems() {
        // 移除之前的View
        removeAllViews();

        // 加上要添加的View
        for (int i = 0; i < urls.size(); i++) {
            // Inflating with this view as parent gives the item MarginLayoutParams. The cast below
            // needs the item's root to be a CircleImageView.
            View root = LayoutInflater.from(context).inflate(R.layout.view_item_praise, this, false);
            CircleImageView iv = (CircleImageView) root;
            ImageUtils.loadCachedAvatar(iv, urls.get(i).getFendanoId(), urls.get(i).getHead());
            addView(iv);
        }
    }
}
