/*
 * Shows each user in the tag-edit list as a name plus an avatar, using the single
 * item_post_edit_tag_list layout. convert delegates to bindItem so subclasses can change the
 * binding.
 */
package com.belvelio.sasa.post.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.FollowListBean;

import java.util.List;

public class PostEditTagListAdapter extends BaseQuickAdapter<FollowListBean, BaseViewHolder> {
    public PostEditTagListAdapter(List<FollowListBean> data) {
        super(R.layout.item_post_edit_tag_list, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, FollowListBean item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, FollowListBean item) {
        helper.setText(R.id.tv_user_name, item.getFollowName());
        // The user id and the picture URL are passed together to the avatar loader.
        ImageUtils.loadAvatar((ImageView) helper.getView(R.id.img_user_icon), item.getUserId(), item.getFollowPic());
    }
}
