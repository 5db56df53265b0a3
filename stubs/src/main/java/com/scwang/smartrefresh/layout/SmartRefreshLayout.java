// Stand-in for SmartRefreshLayout 1.x (not served by Maven Central): a layout that wraps one content
// view, shows a ClassicsHeader above it while refreshing and a ClassicsFooter below it while loading
// more, starts either by a pull gesture, by scrolling a list to its end, or from code (autoRefresh /
// autoLoadMore), and calls the OnRefreshListener / OnLoadMoreListener.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;

/**
 * The library's layout extends ViewGroup and takes pulls as a NestedScrollingParent; this stub
 * extends FrameLayout and reads raw touches in onInterceptTouchEvent and onTouchEvent only, so
 * nested scrolls from the content never move it.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING = 2;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private int state = STATE_NONE;
    private int drag = DRAG_NONE;
    private float downY;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean manualLoadMore = false;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollDrag = false;
    private int reboundDuration = 300;
    private int headerHeight;
    private int footerHeight;
    private final int touchSlop;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private ClassicsHeader header;
    private ClassicsFooter footer;
    private RecyclerView watchedList;

    private final RecyclerView.OnScrollListener listEndWatcher = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && enableAutoLoadMore && !recyclerView.canScrollVertically(1)) {
                autoLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        headerHeight = (int) (60 * density);
        footerHeight = (int) (50 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureIndicators();
    }

    /** Takes a header/footer declared in XML, or adds the classic ones beneath the content. */
    private void ensureIndicators() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof ClassicsHeader) {
                header = (ClassicsHeader) child;
            } else if (footer == null && child instanceof ClassicsFooter) {
                footer = (ClassicsFooter) child;
            }
        }
        if (header == null) {
            header = new ClassicsHeader(getContext());
            addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        }
        if (footer == null) {
            footer = new ClassicsFooter(getContext());
            addView(footer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight, Gravity.BOTTOM));
        }
        header.setVisibility(INVISIBLE);
        footer.setVisibility(INVISIBLE);
    }

    /** The wrapped view: the first child that is neither header nor footer. */
    private View content() {
        if (header == null) {
            ensureIndicators();
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /** The scrolling view inside the content, which decides whether a pull may start. */
    private View scrollable() {
        View content = content();
        if (content == null) {
            return null;
        }
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(content);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view.getVisibility() == VISIBLE && (view instanceof RecyclerView || view instanceof AbsListView
                    || view instanceof ScrollView || view instanceof NestedScrollView || view instanceof WebView)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return content;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View view = scrollable();
        if (view instanceof RecyclerView && view != watchedList) {
            watchedList = (RecyclerView) view;
            watchedList.addOnScrollListener(listEndWatcher);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (watchedList != null) {
            watchedList.removeOnScrollListener(listEndWatcher);
            watchedList = null;
        }
        super.onDetachedFromWindow();
    }

    // ---- gestures ----

    private boolean canPullDown() {
        View view = scrollable();
        return (enableRefresh || enableOverScrollDrag) && view != null && !view.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        View view = scrollable();
        return (enableLoadMore || enableOverScrollDrag) && view != null && !view.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || state != STATE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown()) {
                    drag = DRAG_DOWN;
                } else if (dy < -touchSlop && canPullUp()) {
                    drag = DRAG_UP;
                }
                break;
            default:
                break;
        }
        return drag != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != STATE_NONE) {
            return super.onTouchEvent(ev);
        }
        float offset = (ev.getY() - downY) / 2;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    if (offset > 0 && canPullDown()) {
                        drag = DRAG_DOWN;
                    } else if (offset < 0 && canPullUp()) {
                        drag = DRAG_UP;
                    }
                }
                if (drag == DRAG_DOWN) {
                    offset = Math.max(0, offset);
                    header.setVisibility(VISIBLE);
                    header.setState(offset >= headerHeight && enableRefresh ? ClassicsHeader.REFRESH_HEADER_RELEASE : ClassicsHeader.REFRESH_HEADER_PULLING, false);
                    moveContent(offset);
                } else if (drag == DRAG_UP) {
                    offset = Math.min(0, offset);
                    footer.setVisibility(VISIBLE);
                    footer.setState(-offset >= footerHeight && enableLoadMore ? ClassicsFooter.REFRESH_FOOTER_RELEASE : ClassicsFooter.REFRESH_FOOTER_PULLING, false);
                    moveContent(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int released = drag;
                drag = DRAG_NONE;
                if (released == DRAG_DOWN && enableRefresh && offset >= headerHeight) {
                    startRefresh();
                } else if (released == DRAG_UP && enableLoadMore && -offset >= footerHeight) {
                    startLoadMore();
                } else {
                    reset(0);
                }
                return true;
            default:
                return true;
        }
    }

    private void moveContent(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
    }

    private void animateContent(float offset, long delay, Runnable end) {
        View content = content();
        if (content == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        content.animate().cancel();
        content.animate().translationY(offset).setStartDelay(delay).setDuration(reboundDuration)
                .withEndAction(end).start();
    }

    private void reset(long delay) {
        animateContent(0, delay, () -> {
            if (state == STATE_NONE) {
                header.setVisibility(INVISIBLE);
                footer.setVisibility(INVISIBLE);
            }
        });
    }

    // ---- refresh and load more ----

    private void startRefresh() {
        if (header == null) {
            ensureIndicators();
        }
        state = STATE_REFRESHING;
        header.setVisibility(VISIBLE);
        header.setState(ClassicsHeader.REFRESH_HEADER_REFRESHING, true);
        animateContent(headerHeight, 0, null);
        post(() -> {
            if (state == STATE_REFRESHING && refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        });
    }

    private void startLoadMore() {
        if (footer == null) {
            ensureIndicators();
        }
        state = STATE_LOADING;
        footer.setVisibility(VISIBLE);
        footer.setState(ClassicsFooter.REFRESH_FOOTER_LOADING, true);
        animateContent(-footerHeight, 0, null);
        post(() -> {
            if (state == STATE_LOADING && loadMoreListener != null) {
                loadMoreListener.onLoadMore(this);
            }
        });
    }

    public boolean autoRefresh() {
        if (state != STATE_NONE || !enableRefresh) {
            return false;
        }
        startRefresh();
        return true;
    }

    public boolean autoLoadMore() {
        if (state != STATE_NONE || !enableLoadMore || loadMoreListener == null) {
            return false;
        }
        startLoadMore();
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == STATE_REFRESHING) {
            state = STATE_NONE;
            header.setState(success ? ClassicsHeader.REFRESH_HEADER_FINISH : ClassicsHeader.REFRESH_HEADER_FAILED, false);
            reset(reboundDuration);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    public SmartRefreshLayout finishLoadMore(boolean success) {
        if (state == STATE_LOADING) {
            state = STATE_NONE;
            footer.setState(success ? ClassicsFooter.REFRESH_FOOTER_FINISH : ClassicsFooter.REFRESH_FOOTER_FAILED, false);
            reset(reboundDuration);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    // ---- settings ----

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        this.enableLoadMore = enableLoadMore || (!manualLoadMore && listener != null);
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        this.enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        this.manualLoadMore = true;
        this.enableLoadMore = enabled;
        return this;
    }

    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        this.enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        this.enableOverScrollDrag = enabled;
        return this;
    }

    /**
     * This only sets the View flag on the layout itself. Because the stub never consumes nested
     * scrolls, the setting changes nothing about pulling here, unlike the library, where it
     * decides whether pulls arrive through nested scrolling.
     */
    @Override
    public SmartRefreshLayout setEnableNestedScrolling(boolean enabled) {
        setNestedScrollingEnabled(enabled);
        return this;
    }

    @Override
    public SmartRefreshLayout setReboundDuration(int duration) {
        this.reboundDuration = duration;
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderHeight(int heightDp) {
        this.headerHeight = (int) (heightDp * getResources().getDisplayMetrics().density);
        if (header != null && header.getLayoutParams() != null) {
            header.getLayoutParams().height = headerHeight;
            header.requestLayout();
        }
        return this;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }
}
