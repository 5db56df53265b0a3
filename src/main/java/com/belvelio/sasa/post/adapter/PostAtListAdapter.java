/*
 * Binds each RemindBean to a row with the followed user's name and avatar, using a fixed item
 * layout.
 */
package com.belvelio.sasa.post.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.RemindBean;
import com.belvelio.sasa.post.business.view.HeadImageView;

import java.util.List;

public class PostAtListAdapter extends BaseQuickAdapter<RemindBean, BaseViewHolder> {

    public PostAtListAdapter(List<RemindBean> data) {
        super(R.layout.activity_post_at_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RemindBean item) {
        bindAtItem(helper, item);
    }

    protected void bindAtItem(BaseViewHolder helper, RemindBean item) {
        // The avatar takes the user type, follow id, picture and active type, in the same order
        // used by the like list.
        helper.setText(R.id.tv_user_name, item.getFollowName());
        ((HeadImageView) helper.getView(R.id.header_img)).setHeadImage(item.getUserType(), item.getFollowId(), item.getFollowPic(), item.getActiveType());
    }

}
