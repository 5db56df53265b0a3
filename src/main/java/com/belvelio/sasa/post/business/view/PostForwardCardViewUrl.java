/*
 * Renders a forwarded post that links to a URL. setData checks the forward with the base class
 * handleState and toggles the link view to match. On success it lets the base bind the forward,
 * and bindUrl then fills the link view. bindUrl uses only the first article info entry, passing
 * its title, URL, image URL and image width to PostUrlLinkViewV2.bind.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;

/**
 * 带url信息的转发卡片
 */

public class PostForwardCardViewUrl extends PostForwardCardViewBase {

    public PostForwardCardViewUrl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardViewUrl (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_post_moment_base_item_forward_url, this, true);

    }

    public void setData(MomentBean.ForwardBean forward) {
        if (handleState(forward)) {
            setViewVisible(R.id.url_forward_link_view, true);
            bind(forward);
            bindUrl(forward);
        } else {
            // On rejection only the link view is hidden.
            setViewVisible(R.id.url_forward_link_view, false);
        }
    }

    /**
     * 画面初期化
     */
    private void bindUrl(MomentBean.ForwardBean forward) {
        PostUrlLinkViewV2 urlLink = findViewById(R.id.url_forward_link_view);

        // A null or empty list, or a null first entry, skips the bind call, so the visible link
        // view keeps whatever it showed before.
        if (forward.getArticleInfo() != null && forward.getArticleInfo().size() > 0){
            PostArticleInfoBean articleInfo = forward.getArticleInfo().get(0);
            if (articleInfo != null){
                urlLink.bind(articleInfo.getTitle(), articleInfo.getUrl(), articleInfo.getImgUrl(),articleInfo.getImgWidth());
            }
        }
    }


}
