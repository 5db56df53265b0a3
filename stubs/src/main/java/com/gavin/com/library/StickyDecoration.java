// Stand-in for StickyDecoration of gavin's RecyclerView sticky-header library (JitPack only, not
// served by Maven Central): group headers (a coloured band with the group name) above the first
// row of each group, the current one pinned at the top and pushed up by the next.
package com.gavin.com.library;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.group.GroupNameProvider;

/**
 * Decorates grouped RecyclerView rows. getItemOffsets reserves groupHeight above each row in a
 * group's first grid row, plus 1 px below when dividers are on. onDrawOver paints the first
 * visible row's group header pinned at the top, pushed up by the next visible group's rows, and a
 * header above every other group's first visible row. Groups are found only by comparing the
 * provider's names for neighbouring positions, so groupStart walks back one row at a time. Rows
 * whose name is null get no offset and no header.
 */
public class StickyDecoration extends RecyclerView.ItemDecoration {
    private final GroupNameProvider provider;
    private final Paint backgroundPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private int groupHeight;
    private int textSideMargin;
    private boolean drawDivider;
    private int spanCount = 1;

    private StickyDecoration(GroupNameProvider provider) {
        this.provider = provider;
        float density = Resources.getSystem().getDisplayMetrics().density;
        groupHeight = (int) (30 * density);
        textSideMargin = (int) (10 * density);
        backgroundPaint.setColor(0xFF48BDFF);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(15 * density);
    }

    public static class Builder {
        private final StickyDecoration decoration;

        private Builder(GroupNameProvider provider) {
            decoration = new StickyDecoration(provider);
        }

        public static Builder init(GroupNameProvider provider) {
            return new Builder(provider);
        }

        public Builder setGroupBackground(int color) {
            decoration.backgroundPaint.setColor(color);
            return this;
        }

        /** In px. */
        public Builder setGroupHeight(int height) {
            decoration.groupHeight = height;
            return this;
        }

        public Builder setGroupTextColor(int color) {
            decoration.textPaint.setColor(color);
            return this;
        }

        /** In px. */
        public Builder setGroupTextSize(int size) {
            decoration.textPaint.setTextSize(size);
            return this;
        }

        /** A 1 px line under each row inside a group. */
        public Builder setDivideColor(int color) {
            decoration.dividerPaint.setColor(color);
            decoration.drawDivider = true;
            return this;
        }

        /** Every group starts on a new grid row. */
        public Builder resetSpan(RecyclerView recyclerView, final GridLayoutManager manager) {
            decoration.spanCount = manager.getSpanCount();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    int count = adapter == null ? 0 : adapter.getItemCount();
                    boolean lastOfGroup = position == count - 1 || decoration.isFirstInGroup(position + 1);
                    if (!lastOfGroup) {
                        return 1;
                    }
                    int indexInGroup = position - decoration.groupStart(position);
                    int used = indexInGroup % decoration.spanCount;
                    return decoration.spanCount - used;
                }
            });
            return this;
        }

        public StickyDecoration build() {
            return decoration;
        }
    }

    private String name(int position) {
        return position < 0 ? null : provider.getGroupName(position);
    }

    private boolean isFirstInGroup(int position) {
        return position == 0 || !TextUtils.equals(name(position - 1), name(position));
    }

    private int groupStart(int position) {
        int start = position;
        while (start > 0 && !isFirstInGroup(start)) {
            start--;
        }
        return start;
    }

    private boolean isInFirstRow(int position) {
        return position - groupStart(position) < spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || name(position) == null) {
            return;
        }
        if (isInFirstRow(position)) {
            outRect.top = groupHeight;
        }
        if (drawDivider) {
            outRect.bottom = 1;
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        String pinnedGroup = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || name(position) == null) {
                continue;
            }
            if (drawDivider) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, dividerPaint);
            }
            if (pinnedGroup == null) {
                // The top row's group is pinned; the next group's header pushes it up.
                pinnedGroup = name(position);
                int bottom = Math.max(groupHeight, child.getTop());
                for (int j = i + 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition != RecyclerView.NO_POSITION && !TextUtils.equals(name(nextPosition), pinnedGroup)) {
                        bottom = Math.min(bottom, next.getTop() - groupHeight);
                        break;
                    }
                }
                drawHeader(c, pinnedGroup, left, right, bottom);
            } else if (isFirstInGroup(position)) {
                drawHeader(c, name(position), left, right, child.getTop());
            }
        }
    }

    private void drawHeader(Canvas c, String group, int left, int right, int bottom) {
        int top = bottom - groupHeight;
        c.drawRect(left, top, right, bottom, backgroundPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = top + (groupHeight - fm.bottom - fm.top) / 2f;
        c.drawText(group, left + textSideMargin, baseline, textPaint);
    }
}
