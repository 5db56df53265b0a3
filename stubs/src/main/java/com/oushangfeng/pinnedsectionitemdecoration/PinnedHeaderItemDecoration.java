// Stand-in for oushangfeng's PinnedHeaderItemDecoration (not served): keeps the last header row (rows
// of the given view type) above the first visible row drawn at the top of the list, pushed up by the
// next header; a tap on it goes to the OnHeaderClickListener.
package com.oushangfeng.pinnedsectionitemdecoration;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oushangfeng.pinnedsectionitemdecoration.callback.OnHeaderClickListener;

public class PinnedHeaderItemDecoration extends RecyclerView.ItemDecoration {
    private final int headerType;
    private final boolean disableHeaderClick;
    private final OnHeaderClickListener listener;
    private RecyclerView.ViewHolder headerHolder;
    private int headerPosition = -1;
    private int headerTop;
    private RecyclerView attached;

    private PinnedHeaderItemDecoration(Builder builder) {
        headerType = builder.headerType;
        disableHeaderClick = builder.disableHeaderClick;
        listener = builder.listener;
    }

    public static class Builder {
        private final int headerType;
        private boolean disableHeaderClick;
        private OnHeaderClickListener listener;

        public Builder(int headerType) {
            this.headerType = headerType;
        }

        public Builder enableDivider(boolean enableDivider) {
            // The flag is ignored and no divider is ever drawn, whereas the library draws dividers
            // between rows when this is enabled.
            return this;
        }

        public Builder disableHeaderClick(boolean disableHeaderClick) {
            this.disableHeaderClick = disableHeaderClick;
            return this;
        }

        public Builder setHeaderClickListener(OnHeaderClickListener listener) {
            this.listener = listener;
            return this;
        }

        public PinnedHeaderItemDecoration create() {
            return new PinnedHeaderItemDecoration(this);
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        attach(parent);
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter == null || parent.getChildCount() == 0) {
            headerPosition = -1;
            return;
        }
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int pos = first;
        while (pos >= 0 && pos < adapter.getItemCount() && adapter.getItemViewType(pos) != headerType) {
            pos--;
        }
        if (pos < 0 || pos >= adapter.getItemCount()) {
            headerPosition = -1;
            return;
        }
        View header = bindHeader(parent, adapter, pos);
        headerTop = 0;
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int p = parent.getChildAdapterPosition(child);
            if (p != RecyclerView.NO_POSITION && adapter.getItemViewType(p) == headerType) {
                if (child.getTop() < header.getHeight()) {
                    headerTop = child.getTop() - header.getHeight();
                }
                break;
            }
        }
        c.save();
        c.translate(parent.getPaddingLeft(), headerTop);
        header.draw(c);
        c.restore();
    }

    @SuppressWarnings("unchecked")
    private View bindHeader(RecyclerView parent, RecyclerView.Adapter adapter, int pos) {
        if (headerHolder == null) {
            headerHolder = adapter.createViewHolder(parent, headerType);
        }
        if (headerPosition != pos) {
            adapter.bindViewHolder(headerHolder, pos);
            headerPosition = pos;
        }
        View header = headerHolder.itemView;
        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        header.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    private void attach(RecyclerView parent) {
        if (attached == parent) {
            return;
        }
        attached = parent;
        final GestureDetector detector = new GestureDetector(parent.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return notifyClick(e, false);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                notifyClick(e, true);
            }
        });
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                return inHeader(e) && detector.onTouchEvent(e);
            }
        });
    }

    private boolean inHeader(MotionEvent e) {
        return !disableHeaderClick && headerHolder != null && headerPosition >= 0
                && e.getY() >= headerTop && e.getY() <= headerTop + headerHolder.itemView.getHeight();
    }

    private boolean notifyClick(MotionEvent e, boolean longClick) {
        if (!inHeader(e) || listener == null) {
            return false;
        }
        View header = headerHolder.itemView;
        if (longClick) {
            listener.b(header, header.getId(), headerPosition);
        } else {
            listener.a(header, header.getId(), headerPosition);
        }
        return true;
    }
}
