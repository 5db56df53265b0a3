package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belvelio.sasa.post.adapter.MomentActionListener;
import com.belvelio.sasa.post.adapter.PostMomentsPicItemAdapter;
import com.belvelio.sasa.post.business.bean.MomentBean;

/**
 * A moment's pictures side by side, one page per picture. A tap on a picture reports the moment
 * and the picture index through onItemClick, a long press through onItemLongClick.
 */
public class PicScrollView extends RecyclerView {

    private final PostMomentsPicItemAdapter adapter = new PostMomentsPicItemAdapter();
    private MomentBean moment;
    private MomentActionListener listener;

    public PicScrollView(Context context) {
        this(context, null);
    }

    public PicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(adapter);
        adapter.setOnItemClickListener((a, view, position) -> {
            if (listener != null && moment != null) {
                listener.onItemClick(moment, position);
            }
        });
        adapter.setOnItemLongClickListener((a, view, position) -> {
            if (listener != null && moment != null) {
                listener.onItemLongClick(moment, position);
            }
            return true;
        });
    }

    /** Shows moment's pictures in cells of width x height pixels; listener may be null. */
    public void bindMoment(MomentBean moment, int width, int height, MomentActionListener listener) {
        this.moment = moment;
        this.listener = listener;
        adapter.setItemWidth(width);
        adapter.setItemHeight(height);
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
        }
        adapter.setNewData(moment.getArticleInfo());
    }
}
