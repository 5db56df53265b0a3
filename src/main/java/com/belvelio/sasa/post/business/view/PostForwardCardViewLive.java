/*
 * Renders a forwarded live-stream post. bindForward stores the root size and checks the forward
 * with the base class handleState. On success it shows the live root, lets the base bind the
 * forward and calls bindLive. bindLive takes the first article info entry, sizes the cover to the
 * stored root size and fills it. It then hides every live badge and shows only those that match
 * the entry's live state.
 */
package com.belvelio.sasa.post.business.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelio.sasa.common.bean.post.PostArticleInfoBean;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.MomentBean;

public class PostForwardCardViewLive extends PostForwardCardViewBase {

    private Context context;

    public PostForwardCardViewLive(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostForwardCardViewLive(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context, attrs);
    }

    private void inflateLayout(Context context, AttributeSet attrs) {

        this.context = context;

        LayoutInflater.from(getContext()).inflate(R.layout.view_post_moment_base_item_forward_live, this, true);
    }

    /**
     * Root width from bindForward, used as the cover image width.
     */
    private int width;

    public void bindForward(MomentBean.ForwardBean forward, int rootWidth, int rootHeight) {

        width = rootWidth;
        height = rootHeight;

        if (handleState(forward)) {
            setViewVisible(R.id.cl_live_root, true);
            bind(forward);
            bindLive(forward);
        } else {
            setViewVisible(R.id.cl_live_root, false);
        }
    }

    /**
     * Root height from bindForward, used as the cover image height.
     */
    private int height;

    private void bindLive(MomentBean.ForwardBean forward){

        // The first entry is read without a size check, so bindLive requires a non-empty article
        // info list.
        PostArticleInfoBean articleBean = forward.getArticleInfo().get(0);

        TextView tvLiveNum = findViewById(R.id.tv_live_num);
        tvLiveNum.setText(forward.getLiveCount()+"");
        ImageView ivLivePic = findViewById(R.id.iv_live_image);
        ivLivePic.getLayoutParams().height = height;
        ivLivePic.getLayoutParams().width = width;
        // Live state 1 shows a black colour resource instead of the cover; the other states load
        // getImgUrl through loadImageWithDefault.
        if (articleBean.getLiveSate() == 1){
            ivLivePic.setImageResource(R.color.black);
        }else if (articleBean != null){
            ImageUtils.loadImageWithDefault(ivLivePic, articleBean.getImgUrl());
        }

        TextView tvLive = findViewById(R.id.tv_live);
        // All five badges are hidden first, so badges from an earlier binding of this view do not
        // linger. A state other than 0, 1 or 2 ends with all of them hidden.
        findViewById(R.id.tv_live).setVisibility(GONE);
        findViewById(R.id.tv_live_num).setVisibility(GONE);
        findViewById(R.id.tv_text_tip_subtitle).setVisibility(GONE);
        findViewById(R.id.tv_text_tip).setVisibility(GONE);
        findViewById(R.id.iv_live_play).setVisibility(GONE);

        // State 0 shows the state label, the viewer count and the play icon. State 1 shows the two
        // tip texts, and state 2 shows only the play icon.
        if (articleBean.getLiveSate() == 0){ //直播中
            tvLive.setText(StringUtils2.getString(R.string.post_txt_live_state));
            findViewById(R.id.tv_live).setVisibility(VISIBLE);
            findViewById(R.id.tv_live_num).setVisibility(VISIBLE);
            findViewById(R.id.iv_live_play).setVisibility(VISIBLE);
        }else if (articleBean.getLiveSate() ==1){ //直播预约
            findViewById(R.id.tv_text_tip_subtitle).setVisibility(VISIBLE);
            findViewById(R.id.tv_text_tip).setVisibility(VISIBLE);
        }else if (articleBean.getLiveSate() ==2){ //直播回放
            findViewById(R.id.iv_live_play).setVisibility(VISIBLE);
        }

    }
}
