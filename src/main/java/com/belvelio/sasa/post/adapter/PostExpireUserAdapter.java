/*
 * Lists users whose content is expiring, one row per user showing an avatar, a nickname and a
 * thumbnail. bindItem clears the thumbnail and then looks only at the first entry of the user's
 * list. A type 1 entry loads the first resource image of that post through bindPost. Any other
 * type shows the user's own head image in the thumbnail instead.
 */
package com.belvelio.sasa.post.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.belvelio.sasa.common.util.ImageLoadHelper;
import com.belvelio.sasa.common.util.ImageUtils;
import com.belvelio.sasa.common.util.ScreenUtil;
import com.belvelio.sasa.post.R;
import com.belvelio.sasa.post.business.bean.ExpireUserInfoListRequestData;
import com.belvelio.sasa.post.business.view.HeadImageView;

import java.util.List;

public class PostExpireUserAdapter extends BaseQuickAdapter<ExpireUserInfoListRequestData.ExpirePostSimpleData, BaseViewHolder> {

    public PostExpireUserAdapter(List<ExpireUserInfoListRequestData.ExpirePostSimpleData> data) {
        super(R.layout.view_post_expireuser_item, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, ExpireUserInfoListRequestData.ExpirePostSimpleData item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, ExpireUserInfoListRequestData.ExpirePostSimpleData item) {

        HeadImageView ivHeader = helper.getView(R.id.header_img);
        // head goes through String.valueOf, so a null head becomes the text "null".
        ivHeader.setHeadImage(item.getUserType(), item.getUserId(), String.valueOf(item.getHead()), item.getActiveType());

        helper.setText(R.id.tv_nick_name, item.getNick());

        List<ExpireUserInfoListRequestData.ExpirePostSimpleData.ListBean> list = item.getList();
        // post_img is cleared first, so with a null or empty list it stays empty.
        helper.<ImageView>getView(R.id.post_img).setImageDrawable(null);
        if (list != null && list.size() > 0) {
            ExpireUserInfoListRequestData.ExpirePostSimpleData.ListBean listBean = list.get(0);
            // Only the first list entry decides what the thumbnail shows.
            if (listBean.getType() == 1) {
                //动态
                bindPost(helper, listBean);
            } else {
                ImageView ivPost = helper.getView(R.id.post_img);
                // The thumbnail is loaded the same way as an avatar, from the user id and head.
                ImageUtils.loadAvatar(ivPost, item.getUserId(), String.valueOf(item.getHead()));
            }
        }
    }

    private void bindPost(BaseViewHolder helper, ExpireUserInfoListRequestData.ExpirePostSimpleData.ListBean item) {
        // A type 1 entry with no resources leaves the thumbnail cleared.
        if (item.getResources() != null && item.getResources().size() > 0) {
            ExpireUserInfoListRequestData.ExpirePostSimpleData.ListBean.ResourcesBean listBean = item.getResources().get(0);
            ImageView ivPost = helper.getView(R.id.post_img);
            // The loader receives the article id and 10dp converted to pixels along with the first
            // resource's URL.
            ImageLoadHelper.loadImagePlaceholder(ivPost, listBean.getUrl(), item.getArticleId(), ScreenUtil.dpToPx(10.0F));
        }
    }
}
