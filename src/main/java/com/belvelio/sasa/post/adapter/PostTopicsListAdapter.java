/*
 * Binds hot topic rows, each with the topic name and a formatted heat count followed by a singular
 * or plural label.
 */
package com.belvelio.sasa.post.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.StringUtils2;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.HotTopicBean;

public class PostTopicsListAdapter extends BaseQuickAdapter<HotTopicBean, BaseViewHolder> {
    private Context context;

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, HotTopicBean bean) {
        bindTopic(baseViewHolder, bean);
    }

    public PostTopicsListAdapter(Context context) {
        super(R.layout.view_post_hot_search_head_item);
        this.context = context;
    }

    protected void bindTopic(@NonNull BaseViewHolder holder, HotTopicBean item) {
        holder.setText(R.id.tv_topic_name, item.getName());
        // Counts above 1 take the plural string, while 1, 0 and negative counts take the singular
        // one; for example, 2 gets the plural label and 1 the singular.
        if(item.getAllHot() > 1) {
            holder.setText(R.id.tv_topic_num, StringUtils2.formatCount(item.getAllHot())+" "+
                    StringUtils2.getString(R.string.post_txt_posts_hot_nums));
        } else {
            holder.setText(R.id.tv_topic_num, StringUtils2.formatCount(item.getAllHot())+" "+
                    StringUtils2.getString(R.string.post_txt_posts_hot_num));
        }
    }
}
