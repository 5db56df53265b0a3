/*
 * Builds the discovery screen's header: a horizontally swiping banner list with a dot indicator,
 * plus a message line that scrolls as a marquee. Every constructor funnels into the three-argument
 * one, which inflates activity_explore_head_banner, finds the three child views and then
 * configures the list and the marquee in that order. Banner pages snap one at a time through
 * PagerSnapHelper. The indicator follows both the scrolling, through that same snap helper, and
 * changes to the banner data, through the adapter's data observer. The adapter is public so that
 * callers outside the view can reach it.
 */
package com.belvelio.sasa.discovery.business.main.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.common.view.indicator.CircleIndicator2;
import com.belvelio.sasa.discovery.R;
import com.belvelio.sasa.discovery.business.main.adapter.ExploreBannerAdapter;

public class DiscoveryHeaderView extends LinearLayout {
    public ExploreBannerAdapter adapter;
    private RecyclerView recyclerView;
    private CircleIndicator2 indicator;
    private TextView msgView;

    public DiscoveryHeaderView(Context context) {
        this(context, null);
    }

    public DiscoveryHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DiscoveryHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context){
        // Inflated with attachToRoot false and then added explicitly, so the inflated view becomes
        // a child of this LinearLayout.
        View topView = LayoutInflater.from(context).inflate(R.layout.activity_explore_head_banner, this, false);
        addView(topView);
        recyclerView = topView.findViewById(R.id.rv_ex_banner);
        indicator = topView.findViewById(R.id.indicator_ex);
        msgView = topView.findViewById(R.id.tv_ex_msg);

        setupRecycler();
    }


    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The indicator receives the same snap helper that drives paging, so both use the same
        // idea of which page is current.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        indicator.attachToRecyclerView(recyclerView, snapHelper);

        adapter = new ExploreBannerAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Registered after setAdapter so that later inserts or changes in the banner data reach
        // the indicator and it can redraw its dots.
        adapter.registerAdapterDataObserver(indicator.getAdapterDataObserver());

        setupMarquee();
    }

    /**
     * 设置跑马灯属性
     */
    private void setupMarquee() {
        // A repeat limit of Integer.MAX_VALUE keeps the text cycling for practical purposes
        // without end.
        msgView.setMarqueeRepeatLimit(Integer.MAX_VALUE);
        msgView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        msgView.setSingleLine();
        // A TextView marquee only runs while the view is selected or focused, so selecting it
        // starts scrolling without it needing focus.
        msgView.setSelected(true);
        msgView.setFocusable(true);
        msgView.setFocusableInTouchMode(true);
        msgView.setHorizontallyScrolling(true);
    }
}
