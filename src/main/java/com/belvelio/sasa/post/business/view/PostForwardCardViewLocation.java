/*
 * Renders a forwarded post that carries a location. bindForward asks the base class handleState
 * whether the forward can be shown. If it can, it shows the map view and lets the base bind the
 * forward. It then passes the forward's location text and its first article info entry to
 * PostLocationMapView.bindLinkInfo.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;

/**
 * 带地点信息的转发卡片
 */

public class PostForwardCardViewLocation extends PostForwardCardViewBase {



    public PostForwardCardViewLocation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardViewLocation (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_moment_base_item_forward_location, this, true);

    }

    public void bindForward(MomentBean.ForwardBean forward, int rootWidth, int rootHeight) {
        if (handleState(forward)) {
            setViewVisible(R.id.post_location_map_view, true);
            bind(forward);
            bindLocation(forward);
        } else {
            // On rejection only the map view is hidden; the rest of the card keeps its earlier
            // state.
            setViewVisible(R.id.post_location_map_view, false);
        }
    }

    private void bindLocation(MomentBean.ForwardBean forward){
        PostLocationMapView locationView = findViewById(R.id.post_location_map_view);

        // The first entry is read without a size check, so the forward must carry at least one
        // article info entry.
        PostArticleInfoBean articleInfo = forward.getArticleInfo().get(0);
        String mCurrentLocation = forward.getLocation();
        locationView.bindLinkInfo(mCurrentLocation,"",articleInfo);
    }


}
