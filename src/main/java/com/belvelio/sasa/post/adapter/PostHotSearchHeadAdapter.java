/*
 * Renders hot topics as fixed-width cards showing the topic name and a formatted hot count with a
 * singular or plural label.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.HotTopicBean;

import java.util.List;

public class PostHotSearchHeadAdapter extends BaseQuickAdapter<HotTopicBean, BaseViewHolder> {
    private int itemWidth;
    public PostHotSearchHeadAdapter(Context context, List<HotTopicBean> data) {
        super(R.layout.view_post_hot_search_head_item, data);
        // The card width is the screen width minus 34dp, computed once at construction.
        itemWidth = hubert.guide.util.ScreenUtils.getScreenWidth(context)- hubert.guide.util.ScreenUtils.dp2px(context,34);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotTopicBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, HotTopicBean item) {
        LinearLayout llItem = helper.getView(R.id.cl_root_view);
        ViewGroup.LayoutParams layoutParams = llItem.getLayoutParams();
        // The existing layout params object is changed in place, so each bound card takes the same
        // width.
        layoutParams.width = itemWidth;
        helper.setText(R.id.tv_topic_name, item.getName());
        // Counts above 1 use the plural string, and 0 or 1 use the singular string. For example, 1
        // gives the singular label and 2 the plural label.
        if (item.getAllHot() > 1){
            helper.setText(R.id.tv_topic_num, StringUtils2.formatCount(item.getAllHot()) + " " + StringUtils2.getStringRes(R.string.post_txt_posts_hot_nums));
        }else{
            helper.setText(R.id.tv_topic_num, StringUtils2.formatCount(item.getAllHot()) + " " + StringUtils2.getStringRes(R.string.post_txt_posts_hot_num));
        }
    }
}
