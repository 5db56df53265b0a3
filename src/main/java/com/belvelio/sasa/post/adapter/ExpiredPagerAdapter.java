/*
 * Pages over a fixed list of prebuilt Views: each page is added to and removed from the container
 * directly, and removed views that no longer have a parent go back to ArticleViewPool.
 * notifyDataSetChanged forces every page to be rebuilt by making the next getCount() calls to
 * getItemPosition return POSITION_NONE.
 */
package com.belvelio.sasa.post.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.belvelio.sasa.post.ArticleViewPool;

import java.util.List;

public class ExpiredPagerAdapter extends PagerAdapter {

    private List<View> views;

    private int refreshCount = 0;//刷新个数

    //传递过来View视图
    public ExpiredPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The view must not already have a parent, or addView throws IllegalStateException.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the View itself, so an identity check is enough to match them.
        return view == object;
    }

    //销毁条目并回收其View
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        // 从容器中移除该View
        container.removeView(view);
        // 没有父容器时才回收
        if (view.getParent() == null) {
            Log.i("mmm", "save...");
            ArticleViewPool.getInstance().recycleView(view);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // With 3 views, refreshCount becomes 3: the next three getItemPosition calls return
        // POSITION_NONE, and later calls fall back to the default result.
        refreshCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (refreshCount > 0) {
            refreshCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }
}
