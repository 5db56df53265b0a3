/*
 * Lists labels by name, binding each LabelBean's name into tv_label_name with a single layout.
 * convert delegates to bindItem so subclasses can change the binding.
 */
package com.belvelio.sasa.post.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.LabelBean;

import java.util.List;

public class PostLabelListAdapter extends BaseQuickAdapter<LabelBean, BaseViewHolder> {
    public PostLabelListAdapter(List<LabelBean> data) {
        super(R.layout.activity_post_label_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LabelBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, LabelBean item) {
        helper.setText(R.id.tv_label_name, item.getLabelName());
    }
}
