// Stand-in for zhpan's BannerViewPager 2.x (not served by Maven Central): a banner on an androidx
// ViewPager. setInterval and setScrollDuration take ms, setRoundCorner px; a(pageMargin, revealWidth)
// (px) shows the neighbouring pages and keeps its obfuscated name, as the library's docs show no one
// method taking both; setOnPageChangeListener gets real positions.
package com.zhpan.bannerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends RelativeLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    /** Loop mode repeats the pages this many times on each side of the start page. */
    private static final int LOOP_MULTIPLE = 500;

    private final ViewPager viewPager;
    private final List<Object> list = new ArrayList<>();
    private final List<ViewPager.OnPageChangeListener> pageListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HolderCreator holderCreator;
    private OnPageClickListener clickListener;
    private boolean canLoop = true;
    private boolean autoPlay = true;
    private boolean playing;
    private boolean resumeAfterTouch;
    private int interval = 3000;
    private int scrollDuration;
    private int roundCorner;
    private ValueAnimator scrollAnimator;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (list.size() > 1 && playing) {
                scrollToNext();
                handler.postDelayed(this, interval);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This stub adds only the ViewPager and draws no page indicator. The library shows an
        // indicator under the pages by default.
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setClipToPadding(false);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (ViewPager.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageScrolled(realPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (ViewPager.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageSelected(realPosition(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (ViewPager.OnPageChangeListener l : new ArrayList<>(pageListeners)) {
                    l.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public BannerViewPager setHolderCreator(HolderCreator creator) {
        holderCreator = creator;
        return this;
    }

    public BannerViewPager setCanLoop(boolean loop) {
        canLoop = loop;
        return this;
    }

    public BannerViewPager setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public BannerViewPager setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager setRoundCorner(int radius) {
        roundCorner = radius;
        if (radius > 0) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), roundCorner);
                }
            });
            setClipToOutline(true);
        } else {
            setClipToOutline(false);
        }
        return this;
    }

    /** Shows the neighbouring pages revealWidth px on each side, pageMargin px apart. */
    public BannerViewPager a(int pageMargin, int revealWidth) {
        viewPager.setPageMargin(pageMargin);
        viewPager.setPadding(revealWidth, 0, revealWidth, 0);
        return this;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListeners.add(listener);
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        clickListener = listener;
    }

    /** Shows the list (replacing the previous one) from its first page, and starts auto-play. */
    public void create(List<?> data) {
        stopLoop();
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        viewPager.setAdapter(new BannerAdapter());
        viewPager.setCurrentItem(startItem(), false);
        startLoop();
    }

    public List<?> getList() {
        return list;
    }

    public int getCurrentItem() {
        return realPosition(viewPager.getCurrentItem());
    }

    /** Starts auto-play (when enabled and there is more than one page). */
    public void startLoop() {
        if (!autoPlay || playing || list.size() <= 1) {
            return;
        }
        playing = true;
        handler.postDelayed(loopRunnable, interval);
    }

    /** Stops auto-play. */
    public void stopLoop() {
        playing = false;
        handler.removeCallbacks(loopRunnable);
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            resumeAfterTouch = playing;
            stopLoop();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && resumeAfterTouch) {
            resumeAfterTouch = false;
            startLoop();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private boolean looping() {
        return canLoop && list.size() > 1;
    }

    private int startItem() {
        return looping() ? LOOP_MULTIPLE * list.size() : 0;
    }

    private int realPosition(int item) {
        return list.isEmpty() ? 0 : item % list.size();
    }

    private void scrollToNext() {
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int next = viewPager.getCurrentItem() + 1;
        if (next >= count) {
            viewPager.setCurrentItem(looping() ? startItem() : 0, false);
            return;
        }
        int pageWidth = viewPager.getWidth() - viewPager.getPaddingLeft() - viewPager.getPaddingRight()
                + viewPager.getPageMargin();
        // When scrollDuration is set, this stub drives auto-play with a fake drag. Page listeners
        // therefore see SCROLL_STATE_DRAGGING during each automatic move. The library instead
        // times the scroll with its own scroller and reports no drag.
        if (scrollDuration <= 0 || pageWidth <= 0 || !viewPager.beginFakeDrag()) {
            viewPager.setCurrentItem(next, true);
            return;
        }
        // A fake drag over scrollDuration ms moves one page at the chosen speed.
        scrollAnimator = ValueAnimator.ofInt(0, pageWidth);
        scrollAnimator.setDuration(scrollDuration);
        final int[] dragged = {0};
        scrollAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            if (viewPager.isFakeDragging()) {
                viewPager.fakeDragBy(-(value - dragged[0]));
            }
            dragged[0] = value;
        });
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
            }
        });
        scrollAnimator.start();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return looping() ? list.size() * LOOP_MULTIPLE * 2 : list.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object instantiateItem(@NonNull ViewGroup container, int item) {
            final int position = realPosition(item);
            ViewHolder holder = holderCreator.createViewHolder();
            View view = LayoutInflater.from(container.getContext()).inflate(holder.getLayoutId(), container, false);
            holder.onBind(view, list.get(position), position, list.size());
            view.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onPageClick(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int item, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
