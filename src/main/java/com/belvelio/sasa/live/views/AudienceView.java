/*
 * Builds the viewer's live overlay: a horizontal strip of seven expression icons backed by
 * LiveAudienceExpressionAdapter, which also receives the stream's LiveAnchorBeginBean. Clicks
 * reported by the adapter go through an inner OnLiveActionListener. It forwards each of its four
 * callbacks to whatever listener setExpressionListener last stored, so the outer listener can be
 * set or swapped after initViews has run.
 */
package com.belvelio.sasa.live.views;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.live.R;
import com.belvelio.sasa.live.adapter.LiveAudienceExpressionAdapter;
import com.belvelio.sasa.live.bean.LiveAnchorBeginBean;
import com.belvelio.sasa.live.interfaces.OnLiveActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 观众直播操作界面
 */

public class AudienceView extends BaseView {

    private LiveAnchorBeginBean anchorBean;
    private RecyclerView bottomRecycler;
    private LiveAudienceExpressionAdapter expressionAdapter;
    private OnLiveActionListener expressionListener;

    public AudienceView(Context context, ViewGroup parent, Object... param) {
        super(context, parent ,param);
    }

    @Override
    protected void setParams(Object... param) {
        super.setParams(param);
        // The first parameter must be a LiveAnchorBeginBean. initViews hands it to the adapter, so
        // it has to be in place before the views are built.
        anchorBean = (LiveAnchorBeginBean) param[0];
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_live_audience;
    }

    @Override
    public void initViews() {
        bottomRecycler = (RecyclerView) findView(R.id.recyclerView_bottom);
        bottomRecycler.setHasFixedSize(true);
        bottomRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        expressionAdapter = new LiveAudienceExpressionAdapter(context, buildExpressionList(), anchorBean);
        bottomRecycler.setAdapter(expressionAdapter);
        // Forwarding reads expressionListener at click time rather than here, so a listener set
        // after initViews still receives clicks. setExpressionListener must still be called before
        // the first click.
        expressionAdapter.setOnExpressionClickListener(new OnLiveActionListener() {
            @Override
            public void onIndexAction(int postion) {
                expressionListener.onIndexAction(postion);
            }

            @Override
            public void onPrimaryAction() {
                expressionListener.onPrimaryAction();
            }

            @Override
            public void onSecondaryAction() {
                expressionListener.onSecondaryAction();
            }

            @Override
            public void onDismissAction() {
                expressionListener.onDismissAction();
            }
        });
    }

    /**
     * Returns a fresh list of the seven expression drawables; this order is the order the adapter
     * is given.
     */
    private List<Integer> buildExpressionList() {
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.icon_live_audience_expression01);
        list.add(R.drawable.icon_live_audience_expression02);
        list.add(R.drawable.icon_live_audience_expression03);
        list.add(R.drawable.icon_live_audience_expression04);
        list.add(R.drawable.icon_live_audience_expression05);
        list.add(R.drawable.icon_live_audience_expression06);
        list.add(R.drawable.icon_live_audience_expression07);
        return list;
    }

    public void setExpressionListener(OnLiveActionListener expressionListener) {
        this.expressionListener = expressionListener;
    }
}
