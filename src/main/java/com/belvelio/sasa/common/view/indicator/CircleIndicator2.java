package com.belvelio.sasa.common.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Page dots for a horizontal RecyclerView paged by a SnapHelper. Register getAdapterDataObserver
 * on the adapter so the dot count follows the data.
 */
public class CircleIndicator2 extends BaseCircleIndicator {
    private RecyclerView recyclerView;
    private SnapHelper snapHelper;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            int position = getSnapPosition(rv.getLayoutManager());
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectIndicator(position);
            lastPosition = position;
        }
    };

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (recyclerView == null || recyclerView.getAdapter() == null) {
                return;
            }
            int count = recyclerView.getAdapter().getItemCount();
            if (count == getChildCount()) {
                return;
            }
            lastPosition = lastPosition < count ? getSnapPosition(recyclerView.getLayoutManager()) : RecyclerView.NO_POSITION;
            createIndicators();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }
    };

    public CircleIndicator2(Context context) {
        super(context);
    }

    public CircleIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleIndicator2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void attachToRecyclerView(@NonNull RecyclerView recyclerView, @NonNull SnapHelper snapHelper) {
        this.recyclerView = recyclerView;
        this.snapHelper = snapHelper;
        lastPosition = -1;
        createIndicators();
        recyclerView.removeOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(scrollListener);
    }

    public RecyclerView.AdapterDataObserver getAdapterDataObserver() {
        return dataObserver;
    }

    /** Adapter position of the snapped item, or NO_POSITION. */
    public int getSnapPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null || snapHelper == null) {
            return RecyclerView.NO_POSITION;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return RecyclerView.NO_POSITION;
        }
        return layoutManager.getPosition(snapView);
    }

    // Names the wallet pay-method view calls (minified build of this class).
    public void a(@NonNull RecyclerView recyclerView, @NonNull SnapHelper snapHelper) {
        attachToRecyclerView(recyclerView, snapHelper);
    }

    public int a(RecyclerView.LayoutManager layoutManager) {
        return getSnapPosition(layoutManager);
    }

    private void createIndicators() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        createIndicators(count, getSnapPosition(recyclerView.getLayoutManager()));
    }
}
